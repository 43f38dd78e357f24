// Stand-in for the drone SDK's manager. init starts from the initial aircraft (values, an empty SD
// card, no mission) and reports INITIALIZE_COMPLETE; registerApp succeeds, then the aircraft
// connects; destroy disconnects it. No app key is checked: there is no DJI server here.
package dji.v5.manager;

import android.content.Context;

import dji.sdk.keyvalue.key.FlightControllerKey;
import dji.sdk.keyvalue.key.KeyTools;
import dji.sdk.keyvalue.key.RemoteControllerKey;
import dji.v5.common.register.DJISDKInitEvent;
import dji.v5.manager.aircraft.waypoint3.WaypointMissionManager;
import dji.v5.manager.interfaces.SDKManagerCallback;

public class SDKManager {
    private static final SDKManager INSTANCE = new SDKManager();
    private volatile SDKManagerCallback callback;
    private volatile boolean registered;

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, SDKManagerCallback callback) {
        this.callback = callback;
        registered = false;
        KeyManager.getInstance().reset();
        SimulatedAircraft.reset();
        WaypointMissionManager.getInstance().reset();
        SimulatedAircraft.post(() -> {
            callback.onInitProcess(DJISDKInitEvent.START_TO_INITIALIZE, 0);
            callback.onInitProcess(DJISDKInitEvent.INITIALIZE_COMPLETE, 100);
        });
    }

    public void registerApp() {
        SimulatedAircraft.post(() -> {
            registered = true;
            callback.onRegisterSuccess();
            connect(true);
            callback.onProductConnect(0);
        });
    }

    public boolean isRegistered() {
        return registered;
    }

    public void destroy() {
        SimulatedAircraft.post(() -> {
            registered = false;
            connect(false);
            callback.onProductDisconnect(0);
        });
    }

    private static void connect(boolean connected) {
        KeyManager.getInstance().setValue(KeyTools.createKey(FlightControllerKey.KeyConnection), connected, null);
        KeyManager.getInstance().setValue(KeyTools.createKey(RemoteControllerKey.KeyConnection), connected, null);
    }
}
