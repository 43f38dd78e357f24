// Stand-in for the drone SDK's native-library loader, which needs the aircraft's Android libraries.
// Here there is nothing to load: install only lets the app start.
package com.cySdkyc.clx;

import android.app.Application;

public final class Helper {
    private Helper() {
    }

    public static void install(Application application) {
    }
}
