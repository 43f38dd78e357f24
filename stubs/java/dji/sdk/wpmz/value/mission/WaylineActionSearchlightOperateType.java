// Stand-in for the mission-file library's WaylineActionSearchlightOperateType (searchlight operation), coded like the committed MegaphoneTTSRole.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WaylineActionSearchlightOperateType implements JNIProguardKeepTag {
    ON(0),
    OFF(1),
    FLASH(2),
    UNKNOWN(0xFFFF);

    private int value;

    WaylineActionSearchlightOperateType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public boolean equals(int b) {
        return this.value == b;
    }

    private static final WaylineActionSearchlightOperateType[] allValues = values();

    /** Any code outside the known set yields UNKNOWN carrying that code, never null. */
    public static WaylineActionSearchlightOperateType find(int value) {
        WaylineActionSearchlightOperateType result = null;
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
