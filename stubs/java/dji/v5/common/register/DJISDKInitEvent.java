// Stand-in for the drone SDK's DJISDKInitEvent: only the constants that the app and the simulated aircraft use.
package dji.v5.common.register;

public enum DJISDKInitEvent {
    START_TO_INITIALIZE, INITIALIZE_COMPLETE
}
