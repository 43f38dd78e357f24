// Stand-in for the drone SDK's remote-controller keys that the app reads.
package dji.sdk.keyvalue.key;

public final class RemoteControllerKey {
    public static final DJIKeyInfo<Boolean> KeyConnection = new DJIKeyInfo<>("RemoteController", "Connection");

    private RemoteControllerKey() {
    }
}
