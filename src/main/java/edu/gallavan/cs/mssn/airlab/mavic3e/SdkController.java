/*
 * Drives DJI SDK initialization and registration, then tracks aircraft connection, mirroring key
 * values into a TelemetryStore and volatile fields that other threads read. SDK callbacks and key
 * listeners post onto the main looper, where closed and generation are checked before any state
 * changes. Each connection change increments generation, cancels the listeners held under
 * keysOwner, clears identity fields and, on connect, installs watches stamped with the new
 * generation so late values from an earlier connection are dropped. Connection listeners use a
 * separate owner and are installed once after registration; close cancels both owners, destroys
 * the SDK and drops queued posts.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import dji.sdk.keyvalue.key.BatteryKey;
import dji.sdk.keyvalue.key.CameraKey;
import dji.sdk.keyvalue.key.DJIKey;
import dji.sdk.keyvalue.key.FlightControllerKey;
import dji.sdk.keyvalue.key.KeyTools;
import dji.sdk.keyvalue.key.ProductKey;
import dji.sdk.keyvalue.key.RemoteControllerKey;
import dji.sdk.keyvalue.value.camera.CameraType;
import dji.sdk.keyvalue.value.camera.GeneratedMediaFileInfo;
import dji.sdk.keyvalue.value.common.ComponentIndexType;
import dji.sdk.keyvalue.value.product.ProductType;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.common.error.IDJIError;
import dji.v5.common.register.DJISDKInitEvent;
import dji.v5.manager.KeyManager;
import dji.v5.manager.SDKManager;
import dji.v5.manager.interfaces.SDKManagerCallback;

import edu.gallavan.cs.mssn.airlab.core.TelemetryStore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Owns DJI SDK registration, listener ownership and telemetry updates on the main looper.
 */
final class SdkController {
    private final Context context;
    private final Events events;
    private final Handler main = new Handler(Looper.getMainLooper());
    final TelemetryStore telemetry = new TelemetryStore();
    /**
     * Token passed to listen so every per-connection key listener can be cancelled in one
     * cancelListen call.
     */
    private final Object keysOwner = new Object();
    /**
     * Separate token for the connection listeners, which must survive reconnects and are cancelled
     * only by close.
     */
    private final Object connectionOwner = new Object();
    final ComponentIndexType camera = ComponentIndexType.LEFT_OR_MAIN;
    /**
     * Incremented by setConnected and close; watches capture it and update compares it to discard
     * stale callbacks.
     */
    private long generation;
    private boolean started;
    /**
     * Set on the main thread after INITIALIZE_COMPLETE; start uses it to choose between
     * re-registering and reporting progress.
     */
    private volatile boolean initialized;
    private volatile boolean closed;
    private boolean listenersInstalled;

    /**
     * Last status text passed to emit.
     */
    volatile String phase = "SDK not initialized";
    /**
     * These fields are cleared on every connection change and filled again by the matching
     * watches.
     */
    volatile ProductType productType;
    volatile CameraType cameraType;
    volatile String serial;
    volatile Boolean controllerConnected;
    volatile Boolean isFlying;
    volatile Boolean isRecording;
    volatile String streamSource = "unavailable";

    /**
     * Callbacks to the host for connection, status text, newly generated media and recording
     * changes.
     */
    interface Events {
        void connection(boolean connected);
        void status(String text);
        void generated(GeneratedMediaFileInfo generatedMedia, Map<String, Object> telemetry, String serial);
        default void recording(Boolean value) {}
    }

    SdkController(Context context, Events events) {
        this.context = context;
        this.events = events;
    }

    /**
     * The first call starts initialization, whose completion triggers registration; later calls
     * re-register once initialized or report that init is still running, and after close nothing
     * happens.
     */
    void start() {
        if (closed) return;
        if (started) {
            if (initialized) SDKManager.getInstance().registerApp();
            else emit("SDK is still initializing");
            return;
        }
        started = true;
        emit("Initializing DJI Mobile SDK V5.18.0");
        SDKManager.getInstance().init(context, new SDKManagerCallback() {
            public void onInitProcess(DJISDKInitEvent event, int progress) {
                message("SDK " + event + " " + progress);
                // Registration waits until initialization completes and runs on the main thread
                // only if not closed.
                if (event == DJISDKInitEvent.INITIALIZE_COMPLETE) main.post(() -> {
                    if (!closed) {
                        initialized = true;
                        SDKManager.getInstance().registerApp();
                    }
                });
            }
            public void onRegisterSuccess() {
                main.post(() -> {
                    if (closed) return;
                    emit("DJI SDK registered; waiting for aircraft");
                    // Connection listeners go in after registration succeeds; the flag inside
                    // keeps repeated successes from adding duplicates.
                    installConnectionListeners();
                });
            }
            public void onRegisterFailure(IDJIError error) {
                message("Registration failed: " + error.description());
            }
            public void onProductConnect(int id) {
                main.post(() -> setConnected(true));
            }
            public void onProductChanged(int id) {
                main.post(() -> {
                    // Forcing a disconnect first resets generation and the fields; since
                    // setConnected ignores an unchanged value, this lets the following true
                    // rebuild the watches for the new product.
                    setConnected(false);
                    installConnectionListeners();
                    Boolean value = KeyManager.getInstance().getValue(KeyTools.createKey(
                            FlightControllerKey.KeyConnection));
                    if (Boolean.TRUE.equals(value)) setConnected(true);
                });
            }
            public void onProductDisconnect(int id) {
                main.post(() -> setConnected(false));
            }
            public void onDatabaseDownloadProgress(long current, long total) {
                message("DJI database " + current + "/" + total);
            }
        });
    }

    /**
     * Controller connection only updates controllerConnected, while flight controller connection
     * drives setConnected; each key gets a listener plus one read of its current value.
     */
    private void installConnectionListeners() {
        if (closed || listenersInstalled) return;
        listenersInstalled = true;
        KeyManager.getInstance().listen(KeyTools.createKey(RemoteControllerKey.KeyConnection), connectionOwner,
                (oldValue, newValue) -> main.post(() -> {
                    if (!closed) controllerConnected = newValue;
                }));
        KeyManager.getInstance().getValue(KeyTools.createKey(RemoteControllerKey.KeyConnection),
                new CommonCallbacks.CompletionCallbackWithParam<Boolean>() {
                    public void onSuccess(Boolean value) {
                        main.post(() -> {
                            if (!closed) controllerConnected = value;
                        });
                    }
                    public void onFailure(IDJIError error) {
                        main.post(() -> {
                            // A failed read records null, meaning the controller state is unknown
                            // rather than disconnected.
                            if (!closed) controllerConnected = null;
                        });
                    }
                });
        KeyManager.getInstance().listen(KeyTools.createKey(FlightControllerKey.KeyConnection), connectionOwner,
                (oldValue, newValue) -> main.post(() -> {
                    if (!closed) setConnected(Boolean.TRUE.equals(newValue));
                }));
        KeyManager.getInstance().getValue(KeyTools.createKey(FlightControllerKey.KeyConnection),
                new CommonCallbacks.CompletionCallbackWithParam<Boolean>() {
                    public void onSuccess(Boolean value) {
                        main.post(() -> setConnected(Boolean.TRUE.equals(value)));
                    }
                    public void onFailure(IDJIError error) {
                        message("Aircraft connection unavailable");
                    }
                });
    }

    /**
     * Does nothing when the value matches the current state, so a repeated true never installs a
     * second set of watches.
     */
    private void setConnected(boolean value) {
        if (closed || value == telemetry.connected()) return;
        generation++;
        // Old listeners are cancelled after the generation bump, so callbacks they already posted
        // are rejected by update.
        KeyManager.getInstance().cancelListen(keysOwner);
        telemetry.connection(value);
        productType = null;
        cameraType = null;
        serial = null;
        isFlying = null;
        isRecording = null;
        streamSource = "unavailable";
        if (value) {
            watch(KeyTools.createKey(ProductKey.KeyProductType), "aircraftType", product -> {
                productType = product;
                return name(product);
            });
            watch(KeyTools.createKey(FlightControllerKey.KeySerialNumber), "aircraftSerial", text -> {
                serial = text;
                return text;
            });
            watch(KeyTools.createKey(FlightControllerKey.KeyAircraftLocation), "positionWgs84Degrees", location -> {
                // Treat missing, non-finite or out-of-range coordinates as unavailable.
                if (location == null || location.getLatitude() == null || location.getLongitude() == null
                        || !Double.isFinite(location.getLatitude()) || !Double.isFinite(location.getLongitude())
                        || Math.abs(location.getLatitude()) > 90 || Math.abs(location.getLongitude()) > 180) {
                    return null;
                }
                // LinkedHashMap keeps the JSON field order.
                Map<String, Double> out = new LinkedHashMap<>();
                out.put("latitude", location.getLatitude());
                out.put("longitude", location.getLongitude());
                return out;
            });
            watch(KeyTools.createKey(FlightControllerKey.KeyGPSIsValid), "gpsValid", reading -> reading);
            watch(KeyTools.createKey(FlightControllerKey.KeyGPSSatelliteCount), "gpsSatelliteCount", reading -> reading);
            watch(KeyTools.createKey(FlightControllerKey.KeyGPSSignalLevel), "gpsSignalLevel", SdkController::name);
            watch(KeyTools.createKey(FlightControllerKey.KeyAltitude), "altitudeRelativeTakeoffM", reading -> reading);
            watch(KeyTools.createKey(FlightControllerKey.KeyCompassHeading), "headingDegreesNorth0", reading -> reading);
            watch(KeyTools.createKey(BatteryKey.KeyChargeRemainingInPercent), "batteryPercent", reading -> reading);
            watch(KeyTools.createKey(FlightControllerKey.KeyIsFlying), "isFlying", flying -> {
                isFlying = flying;
                return flying;
            });
            watch(KeyTools.createKey(FlightControllerKey.KeyFlightMode), "flightMode", SdkController::name);
            watch(KeyTools.createKey(CameraKey.KeyCameraType, camera), "cameraType", capability -> {
                cameraType = capability;
                return name(capability);
            });
            watch(KeyTools.createKey(CameraKey.KeyCameraVideoStreamSource, camera), "cameraSource", videoSource -> {
                streamSource = name(videoSource);
                return name(videoSource);
            });
            watch(KeyTools.createKey(CameraKey.KeyIsRecording, camera), "isRecording", recording -> {
                isRecording = recording;
                events.recording(recording);
                return recording;
            });
            watch(KeyTools.createKey(CameraKey.KeyRecordingTime, camera), "recordingTimeSeconds", seconds -> seconds);
            // The generated-media listener captures the generation itself and ignores null, stale
            // or disconnected events, passing the telemetry snapshot and serial current when it
            // fires.
            long listenGeneration = generation;
            KeyManager.getInstance().listen(KeyTools.createKey(CameraKey.KeyNewlyGeneratedMediaFile, camera),
                    keysOwner, (oldValue, generated) -> main.post(() -> {
                        if (!closed && listenGeneration == generation && telemetry.connected() && generated != null) {
                            events.generated(generated, snapshot(), serial);
                        }
                    }));
        }
        // Status and the connection event come last, after the watches are installed.
        emit(value ? "Aircraft connected; identity/telemetry pending" : "Aircraft disconnected; telemetry cleared");
        events.connection(value);
    }

    /**
     * Listens for changes and also reads the current value once; both paths go through update with
     * the generation captured here.
     */
    private <T> void watch(DJIKey<T> key, String field, Function<T, Object> transform) {
        long owner = generation;
        KeyManager.getInstance().listen(key, keysOwner,
                (oldValue, value) -> main.post(() -> update(owner, field, transform, value)));
        KeyManager.getInstance().getValue(key, new CommonCallbacks.CompletionCallbackWithParam<T>() {
            public void onSuccess(T value) {
                main.post(() -> update(owner, field, transform, value));
            }
            public void onFailure(IDJIError error) {
                // A failed read records null so absence stays explicit.
                main.post(() -> update(owner, field, transform, null));
            }
        });
    }

    /**
     * Drops values from an older generation: a watch stamped 3 is ignored once a reconnect has
     * made generation 4. Accepted values are stored with wall-clock and elapsed-realtime times.
     */
    private <T> void update(long owner, String field, Function<T, Object> transform, T value) {
        if (!closed && generation == owner) {
            Object converted = transform.apply(value);
            telemetry.update(field, converted, System.currentTimeMillis(), SystemClock.elapsedRealtime());
        }
    }

    Map<String, Object> snapshot() {
        Map<String, Object> out = telemetry.snapshot(System.currentTimeMillis(), SystemClock.elapsedRealtime());
        out.put("controllerConnected", controllerConnected);
        // Marks that no measurement time from the source is included in the snapshot.
        out.put("sourceMeasurementTimestampAvailable", false);
        return out;
    }

    /**
     * All four conditions must hold: started, not closed, SDK registered and aircraft connected.
     */
    boolean ready() { return started && !closed && SDKManager.getInstance().isRegistered() && telemetry.connected(); }
    /**
     * True only when both the reported product type and camera type equal the expected enum
     * values; both are null until their watches report.
     */
    boolean isMavic3E() { return productType == ProductType.DJI_MAVIC_3_ENTERPRISE_SERIES && cameraType == CameraType.M3E; }

    private static String name(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Runs on the caller's thread, updating phase and forwarding the same text.
     */
    private void emit(String text) {
        phase = text;
        events.status(text);
    }
    /**
     * Moves status text from SDK threads onto the main looper and drops it after close.
     */
    private void message(String text) { main.post(() -> {
        if (!closed) emit(text);
    }); }

    /**
     * Runs only once; the generation bump invalidates anything already posted, listeners and the
     * SDK are released only if start ran, and queued main-thread posts are removed.
     */
    void close() {
        if (closed) return;
        closed = true;
        generation++;
        telemetry.connection(false);
        if (started) {
            KeyManager.getInstance().cancelListen(keysOwner);
            KeyManager.getInstance().cancelListen(connectionOwner);
            SDKManager.getInstance().destroy();
        }
        main.removeCallbacksAndMessages(null);
    }
}
