/*
 * Prepares a three-point route through the screen, uploads it, and checks the packaged KMZ and the
 * mission commands. A start needs the confirm tick and an upload made on the current connection.
 * An accepted start flies exactly the prepared file, after which pause, resume and stop are each
 * acknowledged.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dji.sdk.keyvalue.key.FlightControllerKey;
import dji.v5.manager.aircraft.waypoint3.WaypointMissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class MissionTest {
    /**
     * Three points at speed 5 and height 50, inside RoutePlan's limits, so preparing passes
     * validation.
     */
    private static void prepareAndUpload(Screen screen) {
        screen.type(R.id.route_text, "38.9517,-92.3341\n38.9520,-92.3345\n38.9524,-92.3341");
        screen.type(R.id.route_speed, "5");
        screen.type(R.id.route_height, "50");
        screen.click(R.id.prepare_route);
        screen.awaitStatus("Prepared and WPMZ-validated: 3 points");
        screen.click(R.id.upload_route);
        screen.awaitStatus("Mission uploaded");
    }

    @Test public void confirmedStartFliesTheUploadedRoute() throws Exception {
        try (Screen screen = Screen.connected()) {
            List<String> flown = new ArrayList<>();
            // Collects the file name of every executing-info update, so the list shows which
            // mission the aircraft ran.
            WaypointMissionManager.getInstance().addWaylineExecutingInfoListener(info -> flown.add(info.getMissionFileName()));
            screen.collect("mission");
            prepareAndUpload(screen);
            File kmz = screen.activity.mission.preparedFile();
            try (ZipFile zip = new ZipFile(kmz)) {
                String wayline = new String(zip.getInputStream(zip.getEntry("wpmz/waylines.wpml")).readAllBytes(), StandardCharsets.UTF_8);
                // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts
                // occurrences: 3 placemarks and 3 photo actions, matching the three waypoints.
                assertEquals(3, wayline.split("<Placemark>", -1).length - 1);
                assertEquals(3, wayline.split("<wpml:actionActuatorFunc>TAKE_PHOTO<", -1).length - 1);
            }
            screen.click(R.id.confirm_start);
            screen.click(R.id.start_mission);
            screen.awaitStatus("Start command acknowledged");
            // Exactly one entry, the prepared file's name.
            assertEquals(List.of(kmz.getName()), flown);
            // The running mission reports the camera as in use.
            assertTrue(screen.activity.mission.cameraInUse());
            screen.click(R.id.pause_mission);
            screen.awaitStatus("Pause command acknowledged");
            screen.click(R.id.resume_mission);
            screen.awaitStatus("Resume command acknowledged");
            screen.click(R.id.stop_mission);
            screen.awaitStatus("Stop command acknowledged");
        }
    }

    @Test public void startIsRefusedWithoutTheTickOrAfterAReconnect() {
        try (Screen screen = Screen.connected()) {
            screen.collect("refused");
            prepareAndUpload(screen);
            screen.click(R.id.start_mission);
            screen.awaitStatus("Start rejected: Validate and upload this route on this connection, then confirm Start");

            // The tick is given, but the disconnect and reconnect that follow void the earlier
            // upload, so start is refused again.
            screen.click(R.id.confirm_start);
            Screen.aircraft(FlightControllerKey.KeyConnection, false);
            screen.await("disconnected", () -> !screen.activity.sdk.ready());
            Screen.aircraft(FlightControllerKey.KeyConnection, true);
            // Waits for the link to be ready and the aircraft model check to pass again before
            // trying start.
            screen.await("reconnected", () -> screen.activity.sdk.ready() && screen.activity.sdk.isMavic3E());
            screen.click(R.id.start_mission);
            screen.awaitStatus("Start rejected: Validate and upload this route on this connection, then confirm Start");
        }
    }
}
