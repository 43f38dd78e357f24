/*
 * Checks that PartialDownload publishes a file through finish only when exactly the advertised
 * number of bytes has been appended in order. Gaps, writes past the end, an early finish and an
 * existing target name are refused.
 */
package edu.gallavan.cs.mssn.airlab.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PartialDownloadTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test public void publishesOnlyExactlyTheAdvertisedBytes() throws IOException {
        PartialDownload download = new PartialDownload(folder.getRoot(), "a.jpg", 4);
        download.append(new byte[] {1, 2});
        download.append(new byte[] {3, 4});
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(download.finish().toPath()));
    }

    @Test public void gapsOversizeWritesEarlyFinishesAndExistingFilesAreRefused() throws IOException {
        PartialDownload download = new PartialDownload(folder.getRoot(), "b.jpg", 4);
        download.append(new byte[] {1, 2});
        // After two bytes, a write at offset 3 would leave offset 2 empty.
        assertThrows(IOException.class, () -> download.write(new byte[] {4}, 3));
        // Two bytes already written plus three more make 5, past the advertised 4.
        assertThrows(IOException.class, () -> download.append(new byte[] {3, 4, 5}));
        // Finishing with 2 of 4 bytes is refused.
        assertThrows(IOException.class, download::finish);
        // After the refusals the partial file is still there, and nothing is published under the
        // final name.
        assertTrue(download.partial.isFile());
        assertTrue(!new File(folder.getRoot(), "b.jpg").exists());
        download.close();

        assertTrue(new File(folder.getRoot(), "c.jpg").createNewFile());
        // The constructor refuses a target name that already exists.
        assertThrows(IOException.class, () -> new PartialDownload(folder.getRoot(), "c.jpg", 4));
    }
}
