// Stand-in for the drone SDK's WaylineAltitudeMode: only the constants that the app and the simulated aircraft use.
package dji.sdk.wpmz.value.mission;

public enum WaylineAltitudeMode {
    RELATIVE_TO_START_POINT
}
