/*
 * Checks that delivering a closed session holding a native video record to a remote HTTPS server
 * fails with an IOException whose message asks for the video limit, when the last Config value is
 * empty.
 */
package edu.gallavan.cs.mssn.airlab.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.util.Collections;

public class SessionDeliveryTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test public void videoToARemoteServerWithoutAConfirmedLimitIsRefusedBeforeSending() throws IOException {
        SessionStore session = SessionStore.create(folder.getRoot(), "video", 1_000L);
        session.commitImage("native-1-DJI_0001.MP4", new byte[] {0, 0, 0, 8}, Collections.singletonMap("kind", "native_video"));
        session.close(2_000L);
        // The host does not resolve, so an attempt to send would fail differently.
        SessionDelivery.Config config = new SessionDelivery.Config(
                "https://tasklog.invalid", "T-1", "1", "round-1", "pilot", "");
        IOException refused = assertThrows(IOException.class,
                () -> SessionDelivery.deliver(session, config, () -> false, (name, done, total) -> { }));
        assertEquals("Video delivery disabled: confirm MP4/H.264 acceptance and maximum file bytes for this exact task registration",
                refused.getMessage());
    }
}
