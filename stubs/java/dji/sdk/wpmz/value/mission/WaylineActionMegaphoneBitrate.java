// Stand-in for the mission-file library's WaylineActionMegaphoneBitrate (megaphone audio bitrate), coded like the committed MegaphoneTTSRole.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WaylineActionMegaphoneBitrate implements JNIProguardKeepTag {
    BITRATE_16K(0),
    BITRATE_32K(1),
    UNKNOWN(0xFFFF);

    private int value;

    WaylineActionMegaphoneBitrate(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public boolean equals(int b) {
        return this.value == b;
    }

    private static final WaylineActionMegaphoneBitrate[] allValues = values();

    /** Any code outside the known set yields UNKNOWN carrying that code, never null. */
    public static WaylineActionMegaphoneBitrate find(int value) {
        WaylineActionMegaphoneBitrate result = null;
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
