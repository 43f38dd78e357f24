/*
 * Exercises the activity against the simulated aircraft under Robolectric, and each test opens a
 * connected Screen in try-with-resources, starts a collection session, clicks buttons and waits
 * for files or status. A preview capture becomes a decodable 160x120 JPEG whose record carries a
 * telemetry snapshot. A native photo produces a generated record with the aircraft serial and SD
 * card date. Original retrieval waits for a landed report and then fetches each new original once.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dji.sdk.keyvalue.key.FlightControllerKey;
import dji.v5.manager.SimulatedAircraft;

import edu.gallavan.cs.mssn.airlab.core.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * The serial the simulated aircraft reports, checked inside saved records.
     */
    private static final String SERIAL = "1ZNBJ7R0030042";

    @Test public void capturedPreviewIsADecodableJpegWithItsTelemetry() throws Exception {
        try (Screen screen = Screen.connected()) {
            SessionStore session = screen.collect("preview");
            screen.click(R.id.capture_preview);
            File record = screen.await(session, "preview-", ".jpg.record.json");
            Map<String, Object> metadata = Screen.read(record);
            assertEquals("decoded_preview", metadata.get("kind"));
            // The serial sits at telemetry.samples.aircraftSerial.value, the nested snapshot saved
            // with the capture.
            Map<?, ?> serial = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) metadata.get("telemetry")).get("samples")).get("aircraftSerial");
            assertEquals(SERIAL, serial.get("value"));
            BufferedImage image = ImageIO.read(screen.file(session, (String) metadata.get("filename")));
            assertEquals(160, image.getWidth());
            assertEquals(120, image.getHeight());
        }
    }

    @Test public void nativePhotoIsRecordedWithTheAircraftsSerialAndCreateTime() {
        try (Screen screen = Screen.connected()) {
            SessionStore session = screen.collect("photo");
            screen.click(R.id.take_photo);
            // Generated records are numbered by photo, native-1 for the first photo taken in the
            // session.
            File generated = screen.file(session, "native-1.generated.json");
            screen.await("generated photo record", generated::isFile);
            Map<String, Object> record = Screen.read(generated);
            assertEquals("native_photo", record.get("kind"));
            assertEquals(SERIAL, record.get("aircraftSerial"));
            // The create time is the first SD card entry's date in its toString form.
            assertEquals(SimulatedAircraft.sdCard().get(0).getDate().toString(), record.get("cameraCreateTime"));
            assertEquals("WIDE", record.get("nativeDcfCameraType"));
        }
    }

    @Test public void retrievalAfterLandingFetchesEachOriginalOnce() throws Exception {
        try (Screen screen = Screen.connected()) {
            SessionStore session = screen.collect("survey");
            screen.click(R.id.take_photo);
            screen.await("first photo", () -> screen.file(session, "native-1.generated.json").isFile());

            Screen.aircraft(FlightControllerKey.KeyIsFlying, true);
            screen.await("flying", () -> Boolean.TRUE.equals(screen.activity.sdk.isFlying));
            screen.click(R.id.retrieve_originals);
            // The refusal status is set during the click, so it is read without waiting.
            assertEquals("Original retrieval requires a selected session, connected Mavic 3E, and reported landed state",
                    screen.status());
            Screen.aircraft(FlightControllerKey.KeyIsFlying, false);
            screen.await("landed", () -> Boolean.FALSE.equals(screen.activity.sdk.isFlying));

            screen.click(R.id.retrieve_originals);
            File first = screen.await(session, "native-1-", ".JPG.record.json");
            Map<String, Object> record = Screen.read(first);
            assertEquals("native_photo", record.get("kind"));
            // Numbers read back as Double, so the 320x240 original size is compared as 320.0 and
            // 240.0.
            assertEquals(320.0, record.get("widthPixels"));
            assertEquals(240.0, record.get("heightPixels"));
            // The record's sha256 matches the fetched bytes rehashed with SessionStore.sha256.
            assertEquals(SessionStore.sha256(screen.file(session, (String) record.get("filename"))), record.get("sha256"));
            screen.await("retrieval offered again", () -> screen.activity.findViewById(R.id.retrieve_originals).isEnabled());

            screen.click(R.id.take_photo);
            screen.await("second photo", () -> screen.file(session, "native-2.generated.json").isFile());
            screen.click(R.id.retrieve_originals);
            screen.await(session, "native-2-", ".JPG.record.json");
            screen.awaitStatus("Original retrieval finished");
            // After the second retrieval the first record still equals the map read earlier, so
            // native-1 was not fetched again.
            assertEquals(record, Screen.read(first));
            assertTrue(screen.activity.findViewById(R.id.retrieve_originals).isEnabled());
        }
    }
}
