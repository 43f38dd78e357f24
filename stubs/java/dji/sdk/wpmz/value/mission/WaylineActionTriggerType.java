// Stand-in for the drone SDK's WaylineActionTriggerType: only the constants that the app and the simulated aircraft use.
package dji.sdk.wpmz.value.mission;

public enum WaylineActionTriggerType {
    REACH_POINT
}
