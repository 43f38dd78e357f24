package edu.gallavan.cs.mssn.airlab.mavic3e;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import dji.sdk.keyvalue.key.DJIKeyInfo;
import dji.sdk.keyvalue.key.KeyTools;
import dji.v5.manager.KeyManager;

import edu.gallavan.cs.mssn.airlab.core.SessionStore;
import edu.gallavan.cs.mssn.airlab.core.TelemetryStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The app's screen under Robolectric, with the stand-in aircraft behind it. */
final class Screen implements AutoCloseable {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();

    /** Starts the app and waits until the aircraft's identity and state are known. */
    static Screen connected() {
        Screen screen = new Screen();
        screen.await("aircraft connected", () -> screen.activity.sdk.ready() && screen.activity.sdk.isMavic3E()
                && screen.activity.sdk.serial != null && screen.activity.sdk.isFlying != null
                && screen.activity.sdk.isRecording != null);
        return screen;
    }

    /** Runs the main looper until the condition holds, as background work comes in. */
    void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for " + what + "; status: " + status());
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void awaitStatus(String part) {
        await("status containing " + part, () -> status().contains(part));
    }

    /** Lets the screen's clock run, for timers such as the telemetry sampler. */
    void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    String status() {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Changes the simulated aircraft, as flying, landing or disconnecting does. */
    static <T> void aircraft(DJIKeyInfo<T> key, T value) {
        KeyManager.getInstance().setValue(KeyTools.createKey(key), value, null);
    }

    Object sample(String field) {
        Map<?, ?> samples = (Map<?, ?>) activity.sdk.snapshot().get("samples");
        TelemetryStore.Sample sample = (TelemetryStore.Sample) samples.get(field);
        return sample == null ? null : sample.value;
    }

    /** Starts a collection session and waits until it is collecting. */
    SessionStore collect(String label) {
        type(R.id.session_label, label);
        click(R.id.start_collection);
        await("collecting", () -> activity.collection.collecting);
        return activity.collection.session;
    }

    /** Ends collection and waits until the session is closed on disk. */
    void end(SessionStore session) {
        click(R.id.end_collection);
        await("session closed", () -> state(session).equals("closed"));
    }

    static String state(SessionStore session) {
        try {
            return String.valueOf(SessionStore.readMap(new File(session.directory, "session.json")).get("state"));
        } catch (IOException e) {
            return "unreadable";
        }
    }

    File file(SessionStore session, String name) {
        return new File(session.directory, name);
    }

    /** Waits for the one file of the session whose name starts and ends so. */
    File await(SessionStore session, String prefix, String suffix) {
        File[] found = new File[1];
        await(prefix + "*" + suffix, () -> {
            File[] files = session.directory.listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(suffix));
            found[0] = files != null && files.length == 1 ? files[0] : null;
            return found[0] != null;
        });
        return found[0];
    }

    static Map<String, Object> read(File file) {
        try {
            return SessionStore.readMap(file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override public void close() {
        controller.pause().stop().destroy();
    }
}
