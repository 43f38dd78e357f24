package edu.gallavan.cs.mssn.airlab.mavic3e;

import edu.gallavan.cs.mssn.airlab.core.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the screen under Robolectric with the stand-in aircraft,
 * runs the main looper until the aircraft is connected, then prints the status line and the
 * telemetry snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test public void start() {
        try (Screen screen = Screen.connected()) {
            System.out.println("Status: " + screen.status());
            System.out.println("Telemetry: " + SessionStore.JSON.toJson(screen.activity.sdk.snapshot()));
        }
    }
}
