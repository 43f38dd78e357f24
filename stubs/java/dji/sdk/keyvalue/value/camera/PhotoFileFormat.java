// Stand-in for the drone SDK's PhotoFileFormat: only the constants that the app and the simulated aircraft use.
package dji.sdk.keyvalue.value.camera;

public enum PhotoFileFormat {
    JPEG
}
