// Stand-in for the drone SDK's WaylineDroneType: only the constants that the app and the simulated aircraft use.
package dji.sdk.wpmz.value.mission;

public enum WaylineDroneType {
    WM265
}
