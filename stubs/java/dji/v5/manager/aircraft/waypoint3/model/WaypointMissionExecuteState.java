// Stand-in for the drone SDK's WaypointMissionExecuteState: only the constants that the app and the simulated aircraft use.
package dji.v5.manager.aircraft.waypoint3.model;

public enum WaypointMissionExecuteState {
    IDLE, READY, EXECUTING, INTERRUPTED
}
