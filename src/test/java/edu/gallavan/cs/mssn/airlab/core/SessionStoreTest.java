/*
 * Checks SessionStore's on-disk session folder: its name and manifest on create, that close
 * records the end time once and persists the closed state, and that deliverableFiles needs a
 * closed session and unchanged image bytes.
 */
package edu.gallavan.cs.mssn.airlab.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SessionStoreTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test public void createWritesACollectingManifestNamedLikeItsFolder() throws IOException {
        SessionStore session = SessionStore.create(folder.getRoot(), "run_01", 1_000L);
        // The name is the label, the start time in ms, then eight lowercase hex digits, e.g.
        // run_01-1000-1a2b3c4d, and the manifest's sessionId repeats it.
        assertTrue(session.directory.getName().matches("run_01-1000-[0-9a-f]{8}"));
        assertEquals(session.directory.getName(), SessionStore.readMap(new File(session.directory, "session.json")).get("sessionId"));
        assertEquals(false, session.isClosed());
        // A label starting with a hyphen is refused.
        assertThrows(IllegalArgumentException.class, () -> SessionStore.create(folder.getRoot(), "-run", 1_000L));
    }

    @Test public void closeKeepsTheFirstEndTime() throws IOException {
        SessionStore session = SessionStore.create(folder.getRoot(), "run", 1_000L);
        session.close(2_000L);
        session.close(3_000L);
        // readMap yields numbers as Double, hence 2_000.0; the later close with 3_000 leaves it
        // unchanged.
        assertEquals(2_000.0, SessionStore.readMap(new File(session.directory, "session.json")).get("endedUtcMs"));
        // A fresh SessionStore over the same directory reads the closed state back from disk.
        assertTrue(new SessionStore(session.directory).isClosed());
    }

    @Test public void deliverableFilesRefuseAnOpenSessionAndAChangedImage() throws IOException {
        SessionStore session = SessionStore.create(folder.getRoot(), "run", 1_000L);
        File image = session.commitImage("a.jpg", new byte[] {1, 2, 3}, Collections.singletonMap("kind", "decoded_preview"));
        assertEquals("End collection before delivery",
                assertThrows(IOException.class, session::deliverableFiles).getMessage());
        session.close(2_000L);
        List<File> files = session.deliverableFiles();
        // Order here is the manifest, then the image, then the image's record file.
        assertEquals(Arrays.asList("session.json", "a.jpg", "a.jpg.record.json"),
                files.stream().map(File::getName).collect(java.util.stream.Collectors.toList()));
        // Rewriting one byte of the image after closing is enough for deliverableFiles to refuse
        // the whole list.
        Files.write(image.toPath(), new byte[] {1, 2, 4});
        assertEquals("Image integrity check failed",
                assertThrows(IOException.class, session::deliverableFiles).getMessage());
    }
}
