/*
 * Checks the handoff of a closed session to a separate client app. The activity starts the client
 * for a result with a content URI pointing at a JSON manifest, and each listed file is readable
 * through its own URI and matches its SHA-256. A pending marker in shared preferences stays until
 * the client answers with the manifest's exportId, and without an activity answering the action,
 * sending is refused.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import edu.gallavan.cs.mssn.airlab.core.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HandoffTest {
    /**
     * Reads the whole stream behind a content URI, closing it afterwards.
     */
    private static byte[] read(Context context, Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * The pending handoff kept in the client_handoff preferences, null when none is pending.
     */
    private static String pending(Activity activity) {
        return activity.getSharedPreferences("client_handoff", Context.MODE_PRIVATE).getString("pending", null);
    }

    @Test public void closedRoundIsReadByTheClientAndConfirmedByItsExportId() throws Exception {
        try (Screen screen = Screen.connected()) {
            SessionStore session = screen.collect("round");
            screen.click(R.id.take_photo);
            screen.await("photo", () -> screen.file(session, "native-1.generated.json").isFile());
            // Retrieval succeeds here without changing the flying key, so the connected aircraft
            // begins reported as landed.
            screen.click(R.id.retrieve_originals);
            screen.await(session, "native-1-", ".JPG.record.json");
            screen.end(session);

            ComponentName component = new ComponentName(RoundHandoff.CLIENT, RoundHandoff.CLIENT + ".MavicRoundActivity");
            // Registering the client activity with an intent filter for the action lets the
            // package manager resolve it; the refusal test leaves this out.
            shadowOf(screen.activity.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(screen.activity.getPackageManager()).addIntentFilterForActivity(component, new IntentFilter(RoundHandoff.ACTION));
            screen.click(R.id.send_round);
            ShadowActivity client = shadowOf(screen.activity);
            screen.await("client started", () -> client.peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult sent = client.getNextStartedActivityForResult();
            assertEquals(RoundHandoff.ACTION, sent.intent.getAction());
            Map<?, ?> manifest = SessionStore.JSON.fromJson(new String(read(screen.activity, sent.intent.getData()), "UTF-8"), Map.class);
            assertEquals(session.directory.getName(), manifest.get("sessionId"));
            List<?> files = (List<?>) manifest.get("files");
            // The manifest lists as many files as deliverableFiles returns for the session.
            assertEquals(session.deliverableFiles().size(), files.size());
            for (Object entry : files) {
                Map<?, ?> file = (Map<?, ?>) entry;
                byte[] bytes = read(screen.activity, Uri.parse((String) file.get("uri")));
                // The hash is compared as lowercase hex, as HexFormat.of() formats it.
                assertEquals(file.get("filename").toString(), file.get("sha256"),
                        HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)));
            }
            assertNotNull(pending(screen.activity));

            // A result with a different exportId leaves the handoff pending; only the matching id
            // clears it and posts the import status.
            client.receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("exportId", "another-export"));
            assertNotNull(pending(screen.activity));
            client.receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("exportId", (String) manifest.get("exportId")));
            assertNull(pending(screen.activity));
            screen.awaitStatus("AirLab client imported the complete round");
        }
    }

    @Test public void sendingWithoutTheClientIsRefused() {
        try (Screen screen = Screen.connected()) {
            SessionStore session = screen.collect("alone");
            screen.end(session);
            screen.click(R.id.send_round);
            assertEquals("Install the AirLab client build with Mavic round import, then retry", screen.status());
        }
    }
}
