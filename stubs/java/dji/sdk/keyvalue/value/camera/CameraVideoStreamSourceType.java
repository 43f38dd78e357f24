// Stand-in for the drone SDK's CameraVideoStreamSourceType: only the constants that the app and the simulated aircraft use.
package dji.sdk.keyvalue.value.camera;

public enum CameraVideoStreamSourceType {
    WIDE_CAMERA
}
