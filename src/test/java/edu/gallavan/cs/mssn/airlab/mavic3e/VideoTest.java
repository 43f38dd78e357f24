/*
 * Drives video recording end to end on the Robolectric screen with the simulated aircraft:
 * collection is started, video is started and stopped, and the original is retrieved. The first
 * test checks the operation journal's states and flags, the candidate matched to the SD card's
 * first file, and the record of the retrieved MP4. The second checks that starting is refused
 * while the camera already reports recording. Each wait runs the main looper through Screen.await
 * until its condition holds or 20 seconds pass.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dji.sdk.keyvalue.key.CameraKey;
import dji.v5.manager.SimulatedAircraft;

import edu.gallavan.cs.mssn.airlab.core.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Test public void recordingIsJournaledAndItsMp4Retrieved() {
        try (Screen screen = Screen.connected()) {
            SessionStore session = screen.collect("video");
            screen.click(R.id.start_video);
            // Screen.await keeps polling until exactly one file with this prefix and suffix
            // exists, so a second journal would make the wait time out.
            File journal = screen.await(session, "ALV", ".video-operation.json");
            // The journal is reread on each poll because the app rewrites the same file as the
            // operation's state moves on.
            screen.await("recording", () -> "RECORDING".equals(Screen.read(journal).get("state")));
            screen.click(R.id.stop_video);
            screen.await("finalizing", () -> "FINALIZING".equals(Screen.read(journal).get("state")));
            Map<String, Object> operation = Screen.read(journal);
            assertEquals(true, operation.get("startAcknowledged"));
            assertEquals(true, operation.get("recordingObserved"));

            Map<String, Object> candidate = Screen.read(screen.await(session, "ALV", ".candidate.json"));
            assertEquals(operation.get("operationId"), candidate.get("operationId"));
            // These comparisons expect JSON numbers to come back as Double, so a media index of 1
            // is compared as 1.0.
            assertEquals(1.0, candidate.get("mediaIndex"));
            assertEquals("MP4", candidate.get("mediaType"));
            // The candidate has to carry the SD card file's creation time in the same text form,
            // and that file's name has to end with the operation id, which ties the camera file to
            // this operation.
            assertEquals(SimulatedAircraft.sdCard().get(0).getDate().toString(), candidate.get("cameraCreateTime"));
            assertTrue(SimulatedAircraft.sdCard().get(0).getFileName().endsWith("_" + operation.get("operationId") + ".MP4"));

            screen.click(R.id.retrieve_originals);
            // The record of the retrieved copy carries the kind, the operation id, and the
            // duration and pixel size read from the MP4 itself.
            Map<String, Object> record = Screen.read(screen.await(session, "native-1-", ".MP4.record.json"));
            assertEquals("native_video", record.get("kind"));
            assertEquals(operation.get("operationId"), record.get("operationId"));
            assertTrue((Double) record.get("durationSeconds") >= 1.0);
            assertEquals(1920.0, record.get("widthPixels"));
            assertEquals(1080.0, record.get("heightPixels"));
        }
    }

    @Test public void startIsRefusedWhileTheCameraReportsRecording() {
        try (Screen screen = Screen.connected()) {
            SessionStore session = screen.collect("busy");
            // The camera is set to report recording before the click, and the wait makes sure the
            // app's sdk has seen it, so the refusal is what gets tested.
            Screen.aircraft(CameraKey.KeyIsRecording, true);
            screen.await("camera recording", () -> Boolean.TRUE.equals(screen.activity.sdk.isRecording));
            screen.click(R.id.start_video);
            assertTrue(screen.status(), screen.status().startsWith("Recording requires collection"));
            // A refused start must leave no journal file behind in the session directory.
            assertEquals(0, session.directory.listFiles((d, n) -> n.endsWith(".video-operation.json")).length);
        }
    }
}
