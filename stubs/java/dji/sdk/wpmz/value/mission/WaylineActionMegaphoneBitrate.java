// Stand-in for the mission-file library's WaylineActionMegaphoneBitrate (megaphone audio bitrate), with its wire codes.
package dji.sdk.wpmz.value.mission;

public enum WaylineActionMegaphoneBitrate {
    BITRATE_16K(0), BITRATE_32K(1), UNKNOWN(0xFFFF);

    private final int value;

    WaylineActionMegaphoneBitrate(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** A code outside the known set is UNKNOWN, never null. */
    public static WaylineActionMegaphoneBitrate find(int value) {
        for (WaylineActionMegaphoneBitrate item : values()) if (item.value == value) return item;
        return UNKNOWN;
    }
}
