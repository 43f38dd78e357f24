// Stand-in for the drone SDK's CameraMode: only the constants that the app and the simulated aircraft use.
package dji.sdk.keyvalue.value.camera;

public enum CameraMode {
    PHOTO_NORMAL
}
