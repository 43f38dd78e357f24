// Stand-in for the drone SDK's WaylineWaypointTurnMode: only the constants that the app and the simulated aircraft use.
package dji.sdk.wpmz.value.mission;

public enum WaylineWaypointTurnMode {
    TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE
}
