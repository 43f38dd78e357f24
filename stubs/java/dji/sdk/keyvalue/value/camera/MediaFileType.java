// Stand-in for the drone SDK's MediaFileType: only the constants that the app and the simulated aircraft use.
package dji.sdk.keyvalue.value.camera;

public enum MediaFileType {
    JPEG, MP4
}
