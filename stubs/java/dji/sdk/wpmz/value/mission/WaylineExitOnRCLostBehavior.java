// Stand-in for the drone SDK's WaylineExitOnRCLostBehavior: only the constants that the app and the simulated aircraft use.
package dji.sdk.wpmz.value.mission;

public enum WaylineExitOnRCLostBehavior {
    EXCUTE_RC_LOST_ACTION
}
