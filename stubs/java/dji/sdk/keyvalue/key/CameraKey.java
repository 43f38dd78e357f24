// Stand-in for the drone SDK's camera keys that the app reads, sets and performs. Actions are keys
// whose value is the action's result.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.camera.CameraMode;
import dji.sdk.keyvalue.value.camera.CameraType;
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType;
import dji.sdk.keyvalue.value.camera.CustomExpandNameSettings;
import dji.sdk.keyvalue.value.camera.GeneratedMediaFileInfo;
import dji.sdk.keyvalue.value.camera.PhotoFileFormat;
import dji.sdk.keyvalue.value.common.EmptyMsg;

public final class CameraKey {
    private static final String COMPONENT = "Camera";
    public static final DJIKeyInfo<CameraType> KeyCameraType = new DJIKeyInfo<>(COMPONENT, "CameraType");
    public static final DJIKeyInfo<CameraVideoStreamSourceType> KeyCameraVideoStreamSource =
            new DJIKeyInfo<>(COMPONENT, "CameraVideoStreamSource");
    public static final DJIKeyInfo<Boolean> KeyIsRecording = new DJIKeyInfo<>(COMPONENT, "IsRecording");
    public static final DJIKeyInfo<Integer> KeyRecordingTime = new DJIKeyInfo<>(COMPONENT, "RecordingTime");
    public static final DJIKeyInfo<GeneratedMediaFileInfo> KeyNewlyGeneratedMediaFile =
            new DJIKeyInfo<>(COMPONENT, "NewlyGeneratedMediaFile");
    public static final DJIKeyInfo<CameraMode> KeyCameraMode = new DJIKeyInfo<>(COMPONENT, "CameraMode");
    public static final DJIKeyInfo<PhotoFileFormat> KeyPhotoFileFormat = new DJIKeyInfo<>(COMPONENT, "PhotoFileFormat");
    public static final DJIKeyInfo<CustomExpandNameSettings> KeyCustomExpandFileNameSettings =
            new DJIKeyInfo<>(COMPONENT, "CustomExpandFileNameSettings");
    /**
     * In this stub, the action keys are plain DJIKeyInfo values with a single type. In the SDK
     * they are action key infos, which carry both a parameter type and a result type.
     */
    public static final DJIKeyInfo<EmptyMsg> KeyStartShootPhoto = new DJIKeyInfo<>(COMPONENT, "StartShootPhoto");
    public static final DJIKeyInfo<EmptyMsg> KeyStartRecord = new DJIKeyInfo<>(COMPONENT, "StartRecord");
    public static final DJIKeyInfo<EmptyMsg> KeyStopRecord = new DJIKeyInfo<>(COMPONENT, "StopRecord");

    private CameraKey() {
    }
}
