// Stand-in for the drone SDK's key manager. It keeps one value per key for the simulated aircraft,
// starting from the table in reset(). setValue stores a value and tells the key's listeners
// (old, new); it is also how a host changes the aircraft (telemetry, flying, disconnect). Callbacks
// and notifications come on the SDK's own thread.
package dji.v5.manager;

import dji.sdk.keyvalue.key.BatteryKey;
import dji.sdk.keyvalue.key.CameraKey;
import dji.sdk.keyvalue.key.DJIKey;
import dji.sdk.keyvalue.key.DJIKeyInfo;
import dji.sdk.keyvalue.key.FlightControllerKey;
import dji.sdk.keyvalue.key.KeyTools;
import dji.sdk.keyvalue.key.ProductKey;
import dji.sdk.keyvalue.key.RemoteControllerKey;
import dji.sdk.keyvalue.value.camera.CameraMode;
import dji.sdk.keyvalue.value.camera.CameraType;
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType;
import dji.sdk.keyvalue.value.camera.PhotoFileFormat;
import dji.sdk.keyvalue.value.common.EmptyMsg;
import dji.sdk.keyvalue.value.common.LocationCoordinate2D;
import dji.sdk.keyvalue.value.flightcontroller.FlightMode;
import dji.sdk.keyvalue.value.flightcontroller.GPSSignalLevel;
import dji.sdk.keyvalue.value.product.ProductType;
import dji.v5.common.callback.CommonCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyManager {
    private static final KeyManager INSTANCE = new KeyManager();
    private final Map<DJIKey<?>, Object> values = new HashMap<>();
    private final List<Listening<?>> listeners = new ArrayList<>();

    private static final class Listening<T> {
        final DJIKey<T> key;
        final Object owner;
        final CommonCallbacks.KeyListener<T> listener;

        Listening(DJIKey<T> key, Object owner, CommonCallbacks.KeyListener<T> listener) {
            this.key = key;
            this.owner = owner;
            this.listener = listener;
        }
    }

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    /** The aircraft as it is at start: on the ground, not yet connected, not recording. */
    synchronized void reset() {
        values.clear();
        put(FlightControllerKey.KeyConnection, false);
        put(RemoteControllerKey.KeyConnection, false);
        put(ProductKey.KeyProductType, ProductType.DJI_MAVIC_3_ENTERPRISE_SERIES);
        put(CameraKey.KeyCameraType, CameraType.M3E);
        put(FlightControllerKey.KeySerialNumber, "1ZNBJ7R0030042");
        put(FlightControllerKey.KeyAircraftLocation, new LocationCoordinate2D(38.9517, -92.3341));
        put(FlightControllerKey.KeyGPSIsValid, true);
        put(FlightControllerKey.KeyGPSSatelliteCount, 18);
        put(FlightControllerKey.KeyGPSSignalLevel, GPSSignalLevel.LEVEL_5);
        put(FlightControllerKey.KeyAltitude, 0.0);
        put(FlightControllerKey.KeyCompassHeading, 90.0);
        put(BatteryKey.KeyChargeRemainingInPercent, 87);
        put(FlightControllerKey.KeyIsFlying, false);
        put(FlightControllerKey.KeyFlightMode, FlightMode.GPS_NORMAL);
        put(CameraKey.KeyCameraVideoStreamSource, CameraVideoStreamSourceType.WIDE_CAMERA);
        put(CameraKey.KeyIsRecording, false);
        put(CameraKey.KeyRecordingTime, 0);
        put(CameraKey.KeyCameraMode, CameraMode.PHOTO_NORMAL);
        put(CameraKey.KeyPhotoFileFormat, PhotoFileFormat.JPEG);
    }

    private <T> void put(DJIKeyInfo<T> info, T value) {
        values.put(KeyTools.createKey(info), value);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getValue(DJIKey<T> key) {
        return (T) values.get(key);
    }

    /** A key without a value fails, as a read from an absent component does. */
    public <T> void getValue(DJIKey<T> key, CommonCallbacks.CompletionCallbackWithParam<T> callback) {
        T value = getValue(key);
        SimulatedAircraft.post(() -> {
            if (value == null) callback.onFailure(SimulatedAircraft.error("No value for " + key));
            else callback.onSuccess(value);
        });
    }

    public <T> void setValue(DJIKey<T> key, T value, CommonCallbacks.CompletionCallback callback) {
        T old;
        List<Listening<?>> told = new ArrayList<>();
        synchronized (this) {
            old = getValue(key);
            values.put(key, value);
            for (Listening<?> listening : listeners) if (listening.key.equals(key)) told.add(listening);
        }
        for (Listening<?> listening : told) {
            @SuppressWarnings("unchecked")
            Listening<T> typed = (Listening<T>) listening;
            SimulatedAircraft.post(() -> {
                // A listener cancelled after the change was made is not told of it.
                synchronized (this) {
                    if (!listeners.contains(typed)) return;
                }
                typed.listener.onValueChange(old, value);
            });
        }
        if (callback != null) SimulatedAircraft.post(callback::onSuccess);
    }

    public synchronized <T> void listen(DJIKey<T> key, Object owner, CommonCallbacks.KeyListener<T> listener) {
        listeners.add(new Listening<>(key, owner, listener));
    }

    public synchronized void cancelListen(Object owner) {
        listeners.removeIf(listening -> listening.owner == owner);
    }

    /** Camera actions; their result is an EmptyMsg. */
    @SuppressWarnings("unchecked")
    public <T> void performAction(DJIKey<T> key, CommonCallbacks.CompletionCallbackWithParam<T> callback) {
        SimulatedAircraft.post(() -> SimulatedAircraft.perform(key.getKeyName(),
                (CommonCallbacks.CompletionCallbackWithParam<EmptyMsg>) callback));
    }
}
