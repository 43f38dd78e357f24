/*
 * Starts the activity against the simulated aircraft and checks the telemetry it first reports. A
 * collection session must write telemetry.jsonl lines tagged with the session id while connected,
 * and a malformed label must neither start collecting nor create a session folder.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.gallavan.cs.mssn.airlab.core.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test public void startsAndReachesTheConnectedAircraft() {
        try (Screen screen = Screen.connected()) {
            assertEquals("1ZNBJ7R0030042", screen.sample("aircraftSerial"));
            // Position is a map of latitude and longitude in degrees, compared within 1e-9.
            Map<?, ?> position = (Map<?, ?>) screen.sample("positionWgs84Degrees");
            assertEquals(38.9517, (Double) position.get("latitude"), 1e-9);
            assertEquals(-92.3341, (Double) position.get("longitude"), 1e-9);
            assertTrue(screen.status(), screen.status().contains("Aircraft connected"));
        }
    }

    @Test public void collectionSessionSamplesTelemetryUntilEnded() throws Exception {
        try (Screen screen = Screen.connected()) {
            SessionStore session = screen.collect("run_01");
            // Advances the screen's clock by three seconds, then waits until the telemetry file is
            // not empty.
            screen.advance(Duration.ofSeconds(3));
            File telemetry = screen.file(session, "telemetry.jsonl");
            screen.await("telemetry lines", () -> telemetry.length() > 0);
            screen.end(session);
            List<String> lines = Files.readAllLines(telemetry.toPath());
            assertFalse(lines.isEmpty());
            for (String line : lines) {
                Map<?, ?> sample = SessionStore.JSON.fromJson(line, Map.class);
                assertEquals(session.directory.getName(), sample.get("sessionId"));
                assertEquals(true, sample.get("aircraftConnected"));
            }
            assertEquals("run_01", SessionStore.readMap(screen.file(session, "session.json")).get("label"));
        }
    }

    @Test public void badLabelIsRefusedAndLeavesNoFolder() {
        try (Screen screen = Screen.connected()) {
            // A leading hyphen breaks the label rule, the same label SessionStore.create refuses.
            screen.type(R.id.session_label, "-run");
            screen.click(R.id.start_collection);
            screen.awaitStatus("Session label: 1–64 letters, digits, hyphens or underscores");
            assertFalse(screen.activity.collection.collecting);
            File[] sessions = new File(screen.activity.getFilesDir(), "sessions").listFiles();
            // The sessions directory may not exist at all, so both null and empty count as no
            // folder.
            assertTrue(sessions == null || sessions.length == 0);
        }
    }
}
