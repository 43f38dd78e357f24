// Stand-in for the drone SDK's WaylineWaypointPitchMode: only the constants that the app and the simulated aircraft use.
package dji.sdk.wpmz.value.mission;

public enum WaylineWaypointPitchMode {
    USE_POINT_SETTING
}
