/*
 * Writes a download into a uniquely named .part file next to its destination, accepting bytes only
 * in order. Once the received count equals the expected size, finish renames the partial file to
 * the destination. Callers write or append, then finish; close alone releases the handle without
 * publishing. Every failed check throws and leaves the partial file on disk.
 */
package edu.gallavan.cs.mssn.airlab.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/** Publishes a downloaded file only when exactly all advertised bytes are present. */
public final class PartialDownload implements AutoCloseable {
    private final long expectedSize;
    private final File destination;
    public final File partial;
    private final RandomAccessFile output;
    private long received;
    private boolean closed;

    public PartialDownload(File sessionDirectory, String filename, long expectedBytes) throws IOException {
        expectedSize = expectedBytes; destination = new File(sessionDirectory, SessionStore.safeName(filename));
        if (expectedSize <= 0 || destination.exists()) throw new IOException("Invalid size or destination already exists");
        // The random UUID keeps repeated downloads of the same filename from sharing one partial
        // file.
        partial = new File(sessionDirectory, filename + "." + UUID.randomUUID() + ".part");
        output = new RandomAccessFile(partial, "rw");
    }

    /** Accepts only writes that continue exactly at the received offset and stay within the expected size. */
    public void write(byte[] bytes, long byteOffset) throws IOException {
        // With 100 bytes expected and 60 received, a write at offset 60 of up to 40 bytes passes,
        // while offset 50 or 41 bytes throws. The subtraction form avoids overflowing received
        // plus length.
        if (closed || byteOffset != received || bytes.length > expectedSize - received) throw new IOException("Non-contiguous or oversized media download; partial retained");
        output.write(bytes); received += bytes.length;
    }

    public void append(byte[] bytes) throws IOException { write(bytes, received); }

    public File finish() throws IOException {
        if (closed || received != expectedSize) throw new IOException("Incomplete media download; partial retained");
        // Bytes are forced to storage and the handle closed before the rename; closing also sets
        // closed, so later writes fail.
        output.getFD().sync(); close();
        if (destination.exists() || !partial.renameTo(destination)) throw new IOException("Cannot publish media; partial retained");
        return destination;
    }

    @Override public void close() throws IOException { if (!closed) { closed = true; output.close(); } }
}
