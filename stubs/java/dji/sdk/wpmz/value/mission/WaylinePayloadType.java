// Stand-in for the drone SDK's WaylinePayloadType: only the constants that the app and the simulated aircraft use.
package dji.sdk.wpmz.value.mission;

public enum WaylinePayloadType {
    WM265E
}
