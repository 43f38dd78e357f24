// Stand-in for the drone SDK's registration and product callbacks.
package dji.v5.manager.interfaces;

import dji.v5.common.error.IDJIError;
import dji.v5.common.register.DJISDKInitEvent;

public interface SDKManagerCallback {
    void onInitProcess(DJISDKInitEvent event, int totalProcess);

    void onRegisterSuccess();

    void onRegisterFailure(IDJIError error);

    void onProductDisconnect(int productId);

    void onProductConnect(int productId);

    void onProductChanged(int productId);

    void onDatabaseDownloadProgress(long current, long total);
}
