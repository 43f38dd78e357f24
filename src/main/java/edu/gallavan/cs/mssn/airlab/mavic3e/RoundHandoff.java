/*
 * Builds a read-only snapshot of a finished session and offers it to a separate client app through
 * content URIs, keeping one pending handoff recorded across restarts. send checks that the client
 * activity resolves, then on the collection's control queue either reuses the pending snapshot or
 * prepares a new one, and posts launch to the main thread. launch grants read access to every URI
 * the manifest lists, saves the snapshot directory name as the pending marker, and starts the
 * client for a result. returned and cancel find that marker through pending, then revoke the
 * grants and clear it. The preparing flag spans send through launch, so only one preparation runs
 * at a time and cancel waits for it.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import edu.gallavan.cs.mssn.airlab.core.RoundInventory;
import edu.gallavan.cs.mssn.airlab.core.SessionStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Exposes a completed session snapshot to AirLab client and records the pending grant state so it can be confirmed or cancelled later.
 */
final class RoundHandoff {
    /**
     * Request code passed to startActivityForResult so the client's result can be told apart from
     * other results.
     */
    static final int REQUEST = 1042;
    /**
     * FileProvider authority used both to build every snapshot URI and, in uris, to reject
     * manifest entries that point anywhere else.
     */
    static final String AUTHORITY = "edu.gallavan.cs.mssn.airlab.mavic3e.roundfiles";
    static final String CLIENT = "net.mobileinsight.milab";
    static final String ACTION = CLIENT + ".action.IMPORT_MAVIC_ROUND";

    private final Activity activity;
    /**
     * Holds only the "pending" key, whose value is the snapshot directory name, which is also the
     * exportId UUID.
     */
    private final SharedPreferences preferences;
    private final Consumer<String> status;
    private final BooleanSupplier active;
    /**
     * Set by a successful claim in send and cleared by every early exit, by the control task on
     * failure, or by launch in its finally block.
     */
    private final AtomicBoolean preparing = new AtomicBoolean();
    private final Handler main = new Handler(Looper.getMainLooper());

    RoundHandoff(Activity activity, Consumer<String> status, BooleanSupplier active) {
        this.activity = activity;
        this.status = status;
        this.active = active;
        preferences = activity.getSharedPreferences("client_handoff", Context.MODE_PRIVATE);
    }

    boolean busy() { return preparing.get(); }

    void send(CollectionManager collection) {
        SessionStore selected = collection.session;
        // compareAndSet claims the flag atomically; a null session or a preparation already in
        // progress both return here without touching state.
        if (selected == null || !preparing.compareAndSet(false, true)) {
            status.accept("Select a closed session and wait for handoff preparation");
            return;
        }
        Intent probe = destination();
        // A null result means no installed activity matches the explicit component and action; the
        // claim is released because nothing has been queued yet.
        if (activity.getPackageManager().resolveActivity(probe, 0) == null) {
            preparing.set(false);
            status.accept("Install the AirLab client build with Mavic round import, then retry");
            return;
        }
        // When submitControl reports false the task was not accepted, so the claim is released
        // below, because neither failure path nor launch will run.
        boolean queued = collection.submitControl(() -> {
            try {
                // An existing pending snapshot is reused, so a retry sends the same exportId
                // instead of building a second snapshot.
                File existing = pending();
                File manifest = existing == null ? prepare(activity, selected) : existing;
                // A durable pending marker wins over UI selection, so never replace one session's slot with another.
                Map<String, Object> readback = SessionStore.readMap(manifest);
                // For example, if the marker points to session A's snapshot while session B is
                // selected, this throws, the flag is cleared and no grant is made.
                if (!selected.directory.getName().equals(readback.get("sessionId"))) {
                    throw new IOException("Another session has a pending client handoff; finish or cancel it first");
                }
                // launch runs on the main thread because it starts an activity and checks whether
                // the host is still active.
                main.post(() -> launch(manifest));
            } catch (Exception exception) {
                // Original capture files are never written by this path.
                preparing.set(false);
                status.accept("Client handoff not sent; data retained: " + exception.getMessage());
            }
        });
        if (!queued) preparing.set(false);
    }

    private void launch(File manifest) {
        // When the host is no longer active the snapshot stays on disk; if it was freshly prepared
        // no marker exists yet, so a later send prepares another.
        if (!active.getAsBoolean()) {
            preparing.set(false);
            status.accept("Session prepared; return to AirLab and retry sending to the client");
            return;
        }
        try {
            // Grants are made before the marker is saved, so a failed save below is undone by the
            // catch block's revoke.
            grant(activity, manifest);
            // commit writes synchronously, so the marker is stored before the client starts;
            // pending later turns this directory name back into the manifest path.
            if (!preferences.edit().putString("pending", manifest.getParentFile().getName()).commit()) {
                throw new IOException("Cannot save pending handoff; retry with writable controller storage");
            }
            Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, manifest);
            Intent intent = destination()
                    .setDataAndType(uri, "application/vnd.airlab.mavic-round+json")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The manifest URI rides in both the data and the ClipData with the read flag; the
            // listed files rely on the explicit grants above.
            intent.setClipData(ClipData.newRawUri("Completed AirLab session", uri));
            activity.startActivityForResult(intent, REQUEST);
            status.accept("Read-only session sent to AirLab client; select its registered task and task round there");
        } catch (Exception exception) {
            // If revoke throws, the marker removal is skipped, so the marker stays for a later
            // cancel, and the revocation error is attached as suppressed.
            try {
                revoke(activity, manifest);
                preferences.edit().remove("pending").apply();
            } catch (IOException revocation) {
                exception.addSuppressed(revocation);
            }
            status.accept("Client handoff failed; original data retained: " + exception.getMessage());
        } finally {
            // Cleared on success and on failure, ending the claim made in send.
            preparing.set(false);
        }
    }

    /**
     * Confirms only when the result is OK and the client echoes the same exportId; any other
     * result leaves the grants and marker in place for a retry or cancel.
     */
    void returned(int result, Intent data) {
        try {
            File manifest = pending();
            // No marker means nothing is pending, so the result is ignored.
            if (manifest == null) return;
            Object expected = SessionStore.readMap(manifest).get("exportId");
            if (result == Activity.RESULT_OK && data != null
                    && expected.equals(data.getStringExtra("exportId"))) {
                revoke(activity, manifest);
                preferences.edit().remove("pending").apply();
                status.accept("AirLab client imported the complete round; use its Mavic rounds screen to upload. Originals retained");
            } else {
                status.accept("Client import not confirmed; session retained. Retry sending or cancel the pending handoff");
            }
        } catch (IOException exception) {
            status.accept("Pending handoff retained: " + exception.getMessage());
        }
    }

    void cancel() {
        // Refused during preparation so it cannot clear a marker that launch is about to write.
        if (preparing.get()) {
            status.accept("Wait for handoff preparation before cancelling");
            return;
        }
        try {
            File manifest = pending();
            // A marker whose manifest is missing makes pending throw, so the marker is kept and
            // the error is reported instead.
            if (manifest != null) revoke(activity, manifest);
            preferences.edit().remove("pending").apply();
            status.accept("Client read grants cancelled; source files and handoff snapshot retained");
        } catch (IOException exception) {
            status.accept("Cannot cancel handoff grants: " + exception.getMessage());
        }
    }

    /**
     * Maps the marker to filesDir/handoffs/<id>/manifest.json; the pattern admits only 36 hex
     * digits or hyphens, the shape UUID.toString produces, so no path separator can enter. Bad or
     * missing data throws instead of returning null, so callers keep the marker.
     */
    private File pending() throws IOException {
        String id = preferences.getString("pending", null);
        if (id == null) return null;
        if (!id.matches("[0-9a-f-]{36}")) throw new IOException("Invalid saved handoff identifier");
        File out = new File(new File(new File(activity.getFilesDir(), "handoffs"), id), "manifest.json");
        if (!out.isFile()) throw new IOException("Pending handoff metadata missing; source session is retained");
        return out;
    }

    private static Intent destination() {
        // The explicit component limits delivery to that package's activity, not any handler of
        // the action.
        return new Intent(ACTION).setComponent(new ComponentName(CLIENT, CLIENT + ".MavicRoundActivity"));
    }

    /**
     * Creates handoffs/<random UUID>, copies each non-media file into it, hashes every exposed
     * file and writes the manifest atomically; media entries point at the original files. The
     * space check needs a 16 MiB margin (0x1000000 = 16,777,216 bytes) plus all non-media lengths,
     * for example 16,780,216 bytes for metadata files of 1,000 and 2,000 bytes.
     */
    static File prepare(Context context, SessionStore session) throws IOException {
        List<File> inventory = RoundInventory.files(session);
        // Large media stays in place; only lightweight metadata is copied into the snapshot.
        File root = new File(context.getFilesDir(), "handoffs");
        String exportId = UUID.randomUUID().toString();
        File directory = new File(root, exportId);
        if (!directory.mkdirs()) throw new IOException("Cannot create handoff snapshot");
        long required = 0x1000000L;
        for (File file : inventory) if (!media(file)) {
            // Stops the running sum from overflowing a long before it is added.
            if (file.length() > Long.MAX_VALUE - required) throw new IOException("Session is too large");
            required += file.length();
        }
        if (directory.getUsableSpace() < required) {
            throw new IOException("Not enough space for session metadata; original media remains retained");
        }
        List<Map<String, Object>> entries = new ArrayList<>();
        for (File original : inventory) {
            File selected = original;
            // Media files are not copied; their entry keeps the original file, so its URI and hash
            // describe the capture itself.
            if (!media(original)) {
                selected = new File(directory, original.getName());
                copy(original, selected);
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("filename", original.getName());
            // Length, hash and MIME type come from the exposed file: the copy for metadata, the
            // original for media.
            entry.put("byteLength", selected.length());
            entry.put("sha256", SessionStore.sha256(selected));
            entry.put("mimeType", mime(selected));
            // Stored as a string; uris later parses it and checks scheme and authority before
            // granting.
            entry.put("uri", FileProvider.getUriForFile(context, AUTHORITY, selected).toString());
            entries.add(entry);
        }
        Map<String, Object> manifest = new LinkedHashMap<>();
        manifest.put("schemaVersion", 1);
        manifest.put("applicationId", "edu.gallavan.cs.mssn.airlab.mavic3e");
        manifest.put("exportId", exportId);
        // Compared by send against the selected session's directory name to decide whether a
        // pending snapshot belongs to it.
        manifest.put("sessionId", session.directory.getName());
        manifest.put("files", entries);
        File out = new File(directory, "manifest.json");
        SessionStore.atomicJson(out, manifest);
        // Checked after writing, so an oversized snapshot directory stays on disk when this
        // throws.
        if (out.length() > 1_048_576L) {
            throw new IOException("Handoff manifest exceeds 1 MiB; split the collection into smaller rounds");
        }
        return out;
    }

    /**
     * createNewFile fails if the name exists, for example two inventory files with the same name.
     * After an fsync, the byte count, an unchanged source length and equal SHA-256 hashes must all
     * hold, which detects a source changed during the copy.
     */
    private static void copy(File source, File target) throws IOException {
        if (!target.createNewFile()) throw new IOException("Handoff metadata filename collision");
        long expected = source.length();
        long copied = 0;
        try (InputStream input = new FileInputStream(source); FileOutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[65536];
            for (int count; (count = input.read(buffer)) != -1;) {
                output.write(buffer, 0, count);
                copied += count;
            }
            output.getFD().sync();
        }
        if (copied != expected || source.length() != expected
                || !SessionStore.sha256(source).equals(SessionStore.sha256(target))) {
            throw new IOException("Session metadata changed or copy was incomplete; source retained");
        }
    }

    /**
     * Grants read on each manifest URI to the client package; any runtime failure revokes every
     * URI again and is rethrown as an IOException with cleanup errors suppressed.
     */
    static void grant(Context context, File manifest) throws IOException {
        try {
            for (Uri uri : uris(context, manifest)) {
                context.grantUriPermission(CLIENT, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (RuntimeException exception) {
            IOException wrapped = new IOException("Cannot grant completed session to installed AirLab client", exception);
            try {
                revoke(context, manifest);
            } catch (IOException cleanup) {
                wrapped.addSuppressed(cleanup);
            }
            throw wrapped;
        }
    }

    /**
     * Rereads the manifest from disk and caps its list at 512 entries, so at most 513 URIs are
     * returned; each listed URI must use the content scheme and this provider's authority.
     */
    private static List<Uri> uris(Context context, File manifest) throws IOException {
        List<Uri> out = new ArrayList<>();
        // The manifest URI comes first, followed by every file URI it lists.
        out.add(FileProvider.getUriForFile(context, AUTHORITY, manifest));
        Object raw = SessionStore.readMap(manifest).get("files");
        if (!(raw instanceof List) || ((List<?>) raw).size() > 512)
            throw new IOException("Invalid handoff file inventory");
        for (Object value : (List<?>) raw) {
            if (!(value instanceof Map) || !(((Map<?, ?>) value).get("uri") instanceof String)) {
                throw new IOException("Invalid handoff URI");
            }
            Uri uri = Uri.parse((String) ((Map<?, ?>) value).get("uri"));
            if (!"content".equals(uri.getScheme()) || !AUTHORITY.equals(uri.getAuthority()))
                throw new IOException("Unexpected handoff URI authority");
            out.add(uri);
        }
        return out;
    }

    /**
     * From API 26 the grant is revoked for the client package only; older releases use the form
     * that revokes the permission from every holder.
     */
    private static void revoke(Context context, File manifest) throws IOException {
        try {
            for (Uri uri : uris(context, manifest)) {
                if (Build.VERSION.SDK_INT >= 26) context.revokeUriPermission(CLIENT, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                else context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (RuntimeException exception) {
            throw new IOException("Cannot revoke client read access; pending snapshot retained", exception);
        }
    }

    private static boolean media(File file) {
        // Lowercased with Locale.ROOT so "PHOTO.JPG" counts as media under any device locale.
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".mp4");
    }

    /**
     * Chooses by lowercased extension, with application/octet-stream for anything unlisted; copies
     * keep the original name, so the type matches the source file.
     */
    static String mime(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jsonl")) return "application/x-ndjson";
        if (name.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }
}
