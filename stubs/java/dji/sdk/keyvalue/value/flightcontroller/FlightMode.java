// Stand-in for the drone SDK's FlightMode: only the constants that the app and the simulated aircraft use.
package dji.sdk.keyvalue.value.flightcontroller;

public enum FlightMode {
    GPS_NORMAL
}
