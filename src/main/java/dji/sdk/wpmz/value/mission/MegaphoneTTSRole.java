/*
 * Maps integer codes to speaker text-to-speech role constants and back; find scans a cached values
 * array and falls back to UNKNOWN for any unmatched code, so callers never get null.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

/**
 * 喊话器 - 角色类型设置
 */
public enum MegaphoneTTSRole implements JNIProguardKeepTag {

    /**
     * 男性
     */
    MALE(0),

    /**
     * 女性
     */
    FEMALE(1),

    /**
     * 未知
     */
    UNKNOWN(0xFFFF);

    private int value;

    MegaphoneTTSRole(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public boolean equals(int b) {
        return this.value == b;
    }

    /**
     * Cached once so find does not copy the values array on every call.
     */
    private static final MegaphoneTTSRole[] allValues = values();

    public static MegaphoneTTSRole find(int value) {
        MegaphoneTTSRole result = null;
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
