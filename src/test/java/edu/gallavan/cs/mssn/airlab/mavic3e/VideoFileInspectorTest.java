/*
 * Builds a minimal MP4 in memory from hand-made ISO boxes and checks that VideoFileInspector reads
 * its duration and track size, and that it throws IOException for a copy cut short and for a file
 * that is not a run of MP4 boxes. Each test file is created in a JUnit temporary folder, which the
 * rule deletes after the test.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class VideoFileInspectorTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The size counts the 8-byte header (a 4-byte big-endian length, then the 4-byte type) plus
     * all parts, so box("mdat", new byte[64]) is 72 bytes. ISO-8859-1 makes each of the type's
     * four characters a single byte.
     */
    private static byte[] box(String type, byte[]... parts) {
        int size = 8 + Arrays.stream(parts).mapToInt(part -> part.length).sum();
        ByteBuffer out = ByteBuffer.allocate(size).putInt(size).put(type.getBytes(StandardCharsets.ISO_8859_1));
        for (byte[] part : parts) out.put(part);
        return out.array();
    }

    /** A 2.5 s, 1280x720 movie. */
    private static byte[] mp4() {
        // In a version-0 movie header body, offset 12 holds the timescale and offset 16 the
        // duration, so 2500 units at 1000 per second give the 2.5 s expected below.
        byte[] mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, 2500).array();
        // Track header width and height sit at body offsets 76 and 80 in 16.16 fixed point, so
        // 1280 << 16 reads back as 1280 pixels.
        byte[] tkhd = ByteBuffer.allocate(84).putInt(76, 1280 << 16).putInt(80, 720 << 16).array();
        byte[] moov = box("moov", box("mvhd", mvhd), box("trak", box("tkhd", tkhd)));
        return concat(box("ftyp", "isom".getBytes(StandardCharsets.ISO_8859_1), new byte[4]), moov, box("mdat", new byte[64]));
    }

    /**
     * Reuses box to join the parts and then drops its 8-byte header, leaving the plain
     * concatenation.
     */
    private static byte[] concat(byte[]... parts) {
        byte[] boxed = box("none", parts);
        return Arrays.copyOfRange(boxed, 8, boxed.length);
    }

    private File write(byte[] bytes) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * The expected text also fixes the order of the four entries in the result's string form.
     */
    @Test public void readsDurationAndPixelSize() throws IOException {
        assertEquals("{mimeType=video/mp4, durationSeconds=2.5, widthPixels=1280, heightPixels=720}",
                VideoFileInspector.inspect(write(mp4())).toString());
    }

    @Test public void refusesTruncatedAndForeignFiles() throws IOException {
        byte[] movie = mp4();
        // Dropping the last 10 bytes leaves the final mdat box declaring 72 bytes with only 62 of
        // them present.
        File truncated = write(Arrays.copyOf(movie, movie.length - 10));
        assertThrows(IOException.class, () -> VideoFileInspector.inspect(truncated));
        File jpeg = write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0});
        assertThrows(IOException.class, () -> VideoFileInspector.inspect(jpeg));
    }
}
