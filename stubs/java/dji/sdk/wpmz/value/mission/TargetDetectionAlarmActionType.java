// Stand-in for the mission-file library's TargetDetectionAlarmActionType (what an alarm action drives), with its wire codes.
package dji.sdk.wpmz.value.mission;

public enum TargetDetectionAlarmActionType {
    SPEAKER(0), SEARCHLIGHT(1), UNKNOWN(0xFFFF);

    private final int value;

    TargetDetectionAlarmActionType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** A code outside the known set is UNKNOWN, never null. */
    public static TargetDetectionAlarmActionType find(int value) {
        for (TargetDetectionAlarmActionType item : values()) if (item.value == value) return item;
        return UNKNOWN;
    }
}
