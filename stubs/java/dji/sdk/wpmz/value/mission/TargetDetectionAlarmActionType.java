// Stand-in for the mission-file library's TargetDetectionAlarmActionType (what an alarm action drives), coded like the committed MegaphoneTTSRole.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

public enum TargetDetectionAlarmActionType implements JNIProguardKeepTag {
    SPEAKER(0),
    SEARCHLIGHT(1),
    UNKNOWN(0xFFFF);

    private int value;

    TargetDetectionAlarmActionType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public boolean equals(int b) {
        return this.value == b;
    }

    private static final TargetDetectionAlarmActionType[] allValues = values();

    /** Any code outside the known set yields UNKNOWN carrying that code, never null. */
    public static TargetDetectionAlarmActionType find(int value) {
        TargetDetectionAlarmActionType result = null;
        for (int i = 0; i < allValues.length; i++) {
            if (allValues[i].equals(value)) {
                result = allValues[i];
                break;
            }
        }
        if (result == null) {
            result = UNKNOWN;
            result.value = value;
        }
        return result;
    }
}
