// Stand-in for the drone SDK's WaylineActionsRelationType: only the constants that the app and the simulated aircraft use.
package dji.sdk.wpmz.value.mission;

public enum WaylineActionsRelationType {
    SEQUENCE, LEAF
}
