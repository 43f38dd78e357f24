/*
 * Checks the refusals RoundInventory.files gives before a session can be handed off: the session
 * is still open, it has no photograph, preview or video, a finalizing recording lacks its
 * downloaded video, or a media file's length differs from its record. Each refusal is compared by
 * its exact message.
 */
package edu.gallavan.cs.mssn.airlab.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class RoundInventoryTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates an open session holding one committed three-byte preview image.
     */
    private SessionStore withPreview() throws IOException {
        SessionStore session = SessionStore.create(folder.getRoot(), "round", 1_000L);
        session.commitImage("preview.jpg", new byte[] {1, 2, 3}, Collections.singletonMap("kind", "decoded_preview"));
        return session;
    }

    private static String refusal(SessionStore session) {
        // Returns the refusal's message, so each test can compare the exact wording.
        return assertThrows(IOException.class, () -> RoundInventory.files(session)).getMessage();
    }

    @Test public void openAndMetadataOnlySessionsAreRefused() throws IOException {
        SessionStore open = withPreview();
        // The same session is refused while open and accepted once closed.
        assertEquals("End collection before delivery", refusal(open));
        open.close(2_000L);
        assertEquals(3, RoundInventory.files(open).size());

        SessionStore empty = SessionStore.create(folder.getRoot(), "empty", 1_000L);
        // A closed session with no media is refused, even though its own files exist.
        empty.close(2_000L);
        assertEquals("No completed photograph, preview image or video is available for this task round", refusal(empty));
    }

    @Test public void finalizingRecordingWithoutItsVideoIsRefused() throws IOException {
        SessionStore session = withPreview();
        VideoOperation operation = new VideoOperation("S1", session.directory.getName(), 1_000L, false);
        // Dispatched, acknowledged, seen recording and then stopped, the operation is finalizing,
        // so the round needs its native video.
        operation.dispatched();
        operation.acknowledged();
        operation.reported(true);
        operation.reported(false);
        // Journaled under the same name VideoController uses, which is where the inventory finds
        // the operation.
        session.event(operation.id + ".video-operation", operation.record(2_000L, "stopped"));
        session.close(3_000L);
        assertEquals("Download the native video for operation " + operation.id + " before handoff", refusal(session));
    }

    @Test public void mediaWhoseSizeDiffersFromItsRecordIsRefused() throws IOException {
        SessionStore session = withPreview();
        File record = new File(session.directory, "preview.jpg.record.json");
        Map<String, Object> metadata = SessionStore.readMap(record);
        // The image has three bytes, so a recorded length of 4 no longer matches it.
        metadata.put("byteLength", 4);
        SessionStore.atomicJson(record, metadata);
        session.close(2_000L);
        assertEquals("Invalid preview.jpg.record.json: completed media length does not match its record", refusal(session));
    }
}
