// Stand-in for the mission-file library's WaylineActionSearchlightOperateType (searchlight operation), with its wire codes.
package dji.sdk.wpmz.value.mission;

public enum WaylineActionSearchlightOperateType {
    ON(0), OFF(1), FLASH(2), UNKNOWN(0xFFFF);

    private final int value;

    WaylineActionSearchlightOperateType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** A code outside the known set is UNKNOWN, never null. */
    public static WaylineActionSearchlightOperateType find(int value) {
        for (WaylineActionSearchlightOperateType item : values()) if (item.value == value) return item;
        return UNKNOWN;
    }
}
