// Stand-in for the drone SDK's battery keys that the app reads.
package dji.sdk.keyvalue.key;

public final class BatteryKey {
    public static final DJIKeyInfo<Integer> KeyChargeRemainingInPercent =
            new DJIKeyInfo<>("Battery", "ChargeRemainingInPercent");

    private BatteryKey() {
    }
}
