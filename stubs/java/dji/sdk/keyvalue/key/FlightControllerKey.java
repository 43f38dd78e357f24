// Stand-in for the drone SDK's flight-controller keys that the app reads.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.common.LocationCoordinate2D;
import dji.sdk.keyvalue.value.flightcontroller.FlightMode;
import dji.sdk.keyvalue.value.flightcontroller.GPSSignalLevel;

public final class FlightControllerKey {
    private static final String COMPONENT = "FlightController";
    public static final DJIKeyInfo<Boolean> KeyConnection = new DJIKeyInfo<>(COMPONENT, "Connection");
    public static final DJIKeyInfo<String> KeySerialNumber = new DJIKeyInfo<>(COMPONENT, "SerialNumber");
    public static final DJIKeyInfo<LocationCoordinate2D> KeyAircraftLocation =
            new DJIKeyInfo<>(COMPONENT, "AircraftLocation");
    public static final DJIKeyInfo<Boolean> KeyGPSIsValid = new DJIKeyInfo<>(COMPONENT, "GPSIsValid");
    public static final DJIKeyInfo<Integer> KeyGPSSatelliteCount = new DJIKeyInfo<>(COMPONENT, "GPSSatelliteCount");
    public static final DJIKeyInfo<GPSSignalLevel> KeyGPSSignalLevel = new DJIKeyInfo<>(COMPONENT, "GPSSignalLevel");
    public static final DJIKeyInfo<Double> KeyAltitude = new DJIKeyInfo<>(COMPONENT, "Altitude");
    public static final DJIKeyInfo<Double> KeyCompassHeading = new DJIKeyInfo<>(COMPONENT, "CompassHeading");
    public static final DJIKeyInfo<Boolean> KeyIsFlying = new DJIKeyInfo<>(COMPONENT, "IsFlying");
    public static final DJIKeyInfo<FlightMode> KeyFlightMode = new DJIKeyInfo<>(COMPONENT, "FlightMode");

    private FlightControllerKey() {
    }
}
