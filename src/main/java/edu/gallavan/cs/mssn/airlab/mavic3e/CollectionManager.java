/*
 * Runs a local collection session by turning start, end, telemetry samples, native-photo events
 * and preview frames into jobs on one writer thread, so all SessionStore disk work runs in queue
 * order. An epoch counter and stateLock keep start and end consistent when end arrives before a
 * queued start finishes. Data jobs go through submit, capped at 32 outstanding; control jobs use
 * submitControl and are never capped. A native photo is reserved with expectNativePhoto and bound
 * to a session when its generated callback arrives.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import edu.gallavan.cs.mssn.airlab.core.SessionStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

final class CollectionManager {
    interface Job { void run() throws Exception; }
    /**
     * One thread with an unbounded queue runs jobs in submission order; AbortPolicy throws only
     * after shutdown, which submitControl turns into false.
     */
    final ThreadPoolExecutor io = new ThreadPoolExecutor(
            1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
            r -> new Thread(r, "airlab-collection-io"),
            new ThreadPoolExecutor.AbortPolicy());
    /**
     * Counts data jobs queued or running, so a 33rd concurrent request is refused rather than
     * growing the queue.
     */
    private final Semaphore dataSlots = new Semaphore(32);
    private final Object stateLock = new Object();
    /**
     * Bumped by every start and end; a start job compares its token to learn whether end came
     * after it was queued.
     */
    private final AtomicLong epoch = new AtomicLong();
    volatile SessionStore session;
    volatile boolean collecting;
    volatile boolean starting;
    /**
     * Guarded by stateLock and set or cleared together with pendingPhotoSession; non-null means a
     * native photo awaits its generated callback.
     */
    private String pendingPhotoSerial;
    private SessionStore pendingPhotoSession;
    private final File root;
    private final Consumer<String> status;

    CollectionManager(File root, Consumer<String> status) {
        this.root = root;
        this.status = status;
    }

    boolean submit(Job job) {
        // The slot is released in the wrapper's finally whether the job succeeds or throws, or
        // right away if queueing fails.
        if (!dataSlots.tryAcquire()) {
            status.accept("Collection writer busy; request was not queued");
            return false;
        }
        if (submitControl(() -> {
            try {
                job.run();
            } finally {
                dataSlots.release();
            }
        })) return true;
        dataSlots.release();
        return false;
    }

    boolean submitControl(Job job) {
        try {
            io.execute(() -> {
                try {
                    job.run();
                } catch (Exception error) {
                    // Errors are reported and swallowed so one failed write doesn't stop later
                    // jobs on the writer thread.
                    status.accept("Collection I/O failed; data retained: " + error.getMessage());
                }
            });
            return true;
        } catch (RejectedExecutionException closed) {
            status.accept("Collection writer closed; request was not queued");
            return false;
        }
    }

    void start(String label) {
        if (starting || collecting) {
            status.accept("End the current collection first");
            return;
        }
        // Set before queueing so a second start is refused while the store is still being created
        // on the writer thread.
        starting = true;
        long token = epoch.incrementAndGet();
        if (!submitControl(() -> {
            try {
                // A stale token means end ran after this job was queued, so no store is created.
                if (token != epoch.get()) return;
                SessionStore candidate = SessionStore.create(
                        root, label, System.currentTimeMillis());
                // Rechecked under stateLock because end may bump the epoch while create runs; then
                // the new store is closed instead of marked collecting.
                synchronized (stateLock) {
                    session = candidate;
                    if (token == epoch.get()) {
                        collecting = true;
                        status.accept("Collecting locally: " + candidate.directory.getName());
                    } else {
                        candidate.close(System.currentTimeMillis());
                    }
                }
            } finally {
                // Only the current start clears starting; a stale job leaves it to end or a newer
                // start.
                if (token == epoch.get()) starting = false;
            }
        })) starting = false;
    }

    void end() {
        synchronized (stateLock) {
            epoch.incrementAndGet();
            collecting = false;
            starting = false;
        }
        // Queued behind earlier jobs, so data already submitted is written before the store
        // closes, and a full data queue cannot refuse it.
        submitControl(() -> {
            SessionStore active = session;
            if (active != null) {
                active.close(System.currentTimeMillis());
                status.accept("Collection closed; local data retained");
            }
        });
    }

    void sample(Map<String, Object> telemetry) {
        SessionStore active = session;
        // The session is read once, so the write targets the store current at sampling time;
        // samples while not collecting are dropped.
        if (collecting && active != null) submit(() -> active.appendTelemetry(telemetry));
    }

    boolean expectNativePhoto(String aircraftSerial) {
        synchronized (stateLock) {
            if (!collecting || session == null || aircraftSerial == null
                    || aircraftSerial.trim().isEmpty() || pendingPhotoSession != null) {
                return false;
            }
            pendingPhotoSession = session;
            pendingPhotoSerial = aircraftSerial;
            return true;
        }
    }

    void cancelNativePhoto() {
        synchronized (stateLock) {
            pendingPhotoSession = null;
            pendingPhotoSerial = null;
        }
    }

    boolean generated(
            int mediaIndex,
            String mediaType,
            String eventSerial,
            Object createTime,
            Map<String, Object> telemetry,
            String liveCameraSource,
            String nativeCameraSource
    ) {
        synchronized (stateLock) {
            // A pending reservation wins, even after collection ended; without one, the event is
            // kept only while collecting, with the callback's serial.
            SessionStore owner = pendingPhotoSession != null ? pendingPhotoSession
                    : collecting ? session : null;
            String serial = pendingPhotoSession != null ? pendingPhotoSerial : eventSerial;
            if (owner == null || serial == null || serial.trim().isEmpty()) return false;
            // A null event serial is accepted, but a different non-null serial is refused and the
            // reservation kept.
            if (pendingPhotoSession != null && eventSerial != null && !serial.equals(eventSerial)) {
                status.accept("Generated photo aircraft does not match pending capture; inspect the SD card");
                return false;
            }
            Map<String, Object> metadata = metadata(
                    "native_photo", "media_generated_callback", telemetry, liveCameraSource);
            metadata.put("sessionId", owner.directory.getName());
            metadata.put("mediaIndex", mediaIndex);
            metadata.put("mediaType", mediaType);
            metadata.put("aircraftSerial", serial);
            metadata.put("cameraCreateTime", createTime);
            metadata.put("cameraTimeZone", "not provided by SDK");
            metadata.put("nativeDcfCameraType", nativeCameraSource);
            metadata.put("dimensions", "pending original JPEG download");
            if (!submitControl(() -> owner.event("native-" + mediaIndex + ".generated", metadata))) {
                return false;
            }
            // Keep the association until submission so a failed handoff remains repairable.
            cancelNativePhoto();
            return true;
        }
    }

    void preview(byte[] nv21, int width, int height, Map<String, Object> telemetry, String cameraSource) {
        SessionStore active = session;
        if (!collecting || active == null) {
            status.accept("Start a local collection session first");
            return;
        }
        Map<String, Object> metadata = metadata("decoded_preview", "preview_callback", telemetry, cameraSource);
        metadata.put("widthPixels", width);
        metadata.put("heightPixels", height);
        metadata.put("encoding", "JPEG quality 95");
        // Encoding runs later on the writer thread, so the caller's nv21 array is read after
        // preview returns.
        submit(() -> {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                if (!new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                        .compressToJpeg(new Rect(0, 0, width, height), 95, out)) {
                    throw new IOException("Preview JPEG conversion failed");
                }
                String filename = "preview-" + System.currentTimeMillis() + "-"
                        + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
                active.commitImage(filename, out.toByteArray(), metadata);
                status.accept("Saved decoded preview " + width + "×" + height
                        + "; this is not a native photograph");
            }
        });
    }

    /**
     * The telemetry map is stored by reference, not copied.
     */
    static Map<String, Object> metadata(
            String kind, String association, Map<String, Object> telemetry, String cameraSource) {
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("schemaVersion", 1);
        metadata.put("kind", kind);
        metadata.put("cameraIndex", "LEFT_OR_MAIN");
        metadata.put("cameraSource", cameraSource);
        metadata.put("cameraSourceMeaning",
                "selected live-view source at callback; native source also recorded as nativeDcfCameraType");
        metadata.put("association", association);
        metadata.put("cameraExposureSynchronized", false);
        metadata.put("telemetry", telemetry);
        return metadata;
    }

    void close() {
        // Shutdown still runs queued jobs, so the close queued by end completes; later submissions
        // are rejected with a status message.
        end();
        io.shutdown();
    }
}
