// Stand-in for the mission-file library's WaylineActionMegaphoneOperateType (megaphone operation), with its wire codes.
package dji.sdk.wpmz.value.mission;

public enum WaylineActionMegaphoneOperateType {
    PLAY(0), STOP(1), UNKNOWN(0xFFFF);

    private final int value;

    WaylineActionMegaphoneOperateType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** A code outside the known set is UNKNOWN, never null. */
    public static WaylineActionMegaphoneOperateType find(int value) {
        for (WaylineActionMegaphoneOperateType item : values()) if (item.value == value) return item;
        return UNKNOWN;
    }
}
