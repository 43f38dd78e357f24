// Stand-in for the drone SDK's GPSSignalLevel: only the constants that the app and the simulated aircraft use.
package dji.sdk.keyvalue.value.flightcontroller;

public enum GPSSignalLevel {
    LEVEL_5
}
