/*
 * Maps integer codes to speaker text-to-speech language constants and back; find scans a cached
 * values array and returns UNKNOWN when no constant matches, so it never returns null.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

/**
 * 喊话器 - 语言类型设置
 */
public enum MegaphoneTTSLanguage implements JNIProguardKeepTag {

    /**
     * 中文
     */
    CHINESE(0),

    /**
     * 英文
     */
    ENGLISH(1),

    /**
     * 未知
     */
    UNKNOWN(0xFFFF);

    private int value;

    MegaphoneTTSLanguage(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Compares by integer code only; this overload is the one find uses, not Object.equals.
     */
    public boolean equals(int b) {
        return this.value == b;
    }

    private static final MegaphoneTTSLanguage[] allValues = values();

    public static MegaphoneTTSLanguage find(int value) {
        MegaphoneTTSLanguage result = null;
        for (int i = 0; i < allValues.length; i++) {
            if (allValues[i].equals(value)) {
                result = allValues[i];
                break;
            }
        }
        if (result == null) {
            result = UNKNOWN;
        }
        return result;
    }
}
