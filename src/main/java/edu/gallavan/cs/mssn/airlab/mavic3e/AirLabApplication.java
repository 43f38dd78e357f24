package edu.gallavan.cs.mssn.airlab.mavic3e;

import android.app.Application;
import android.content.Context;

import com.cySdkyc.clx.Helper;

public final class AirLabApplication extends Application {
    /**
     * This runs before Application.onCreate, so the helper is installed before any component
     * starts.
     */
    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Install the SDK helper as soon as the base context is attached.
        Helper.install(this);
    }
}
