package edu.gallavan.cs.mssn.airlab.mavic3e;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a downloaded MP4's facts from its box structure: the movie header's duration and the first
 * visual track's pixel size. Only box headers and the moov box are read, so a large file is never
 * loaded whole. A file that does not start with ftyp, whose boxes run past its end, or that lacks
 * a movie header or a visual track throws IOException, as an undecodable JPEG does.
 */
final class VideoFileInspector {
    /** The moov box holds only metadata; a larger one is not a file from this camera. */
    private static final long MAX_MOOV_BYTES = 64L * 1024 * 1024;

    private VideoFileInspector() {}

    static Map<String, Object> inspect(File file) throws IOException {
        ByteBuffer moov = null;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long length = in.length();
            for (long position = 0; position < length; ) {
                in.seek(position);
                if (length - position < 8) throw unreadable("truncated box header");
                long size = in.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                in.readFully(type);
                int header = 8;
                // Size 1 means a 64-bit size follows; size 0 means the box runs to the end of the file.
                if (size == 1) {
                    if (length - position < 16) throw unreadable("truncated box header");
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = length - position;
                }
                String name = new String(type, StandardCharsets.ISO_8859_1);
                if (size < header || size > length - position) throw unreadable("box " + name + " runs past the end of the file");
                if (position == 0 && !name.equals("ftyp")) throw unreadable("no ftyp box");
                if (name.equals("moov")) {
                    if (size - header > MAX_MOOV_BYTES) throw unreadable("moov box too large");
                    byte[] content = new byte[(int) (size - header)];
                    in.readFully(content);
                    moov = ByteBuffer.wrap(content);
                }
                position += size;
            }
        }
        if (moov == null) throw unreadable("no moov box");
        try {
            return facts(moov);
        } catch (BufferUnderflowException | IllegalArgumentException error) {
            throw unreadable("malformed moov box");
        }
    }

    private static Map<String, Object> facts(ByteBuffer moov) throws IOException {
        Double duration = null;
        Integer width = null, height = null;
        for (ByteBuffer box; (box = next(moov)) != null; ) {
            String name = name(box);
            if (name.equals("mvhd")) {
                int version = box.get();
                box.position(box.position() + 3 + (version == 1 ? 16 : 8));
                long timescale = box.getInt() & 0xffffffffL;
                long units = version == 1 ? box.getLong() : box.getInt() & 0xffffffffL;
                if (timescale == 0) throw unreadable("movie header without timescale");
                duration = (double) units / timescale;
            } else if (name.equals("trak") && width == null) {
                for (ByteBuffer child; (child = next(box)) != null; ) {
                    if (!name(child).equals("tkhd")) continue;
                    int version = child.get();
                    // Skips flags, times, track id, duration, reserved words, layer, group,
                    // volume and the matrix; then width and height in 16.16 fixed point.
                    child.position(child.position() + 3 + (version == 1 ? 84 : 72));
                    int w = child.getInt() >>> 16, h = child.getInt() >>> 16;
                    if (w > 0 && h > 0) {
                        width = w;
                        height = h;
                    }
                }
            }
        }
        if (duration == null) throw unreadable("no movie header");
        if (width == null) throw unreadable("no visual track");
        Map<String, Object> facts = new LinkedHashMap<>();
        facts.put("mimeType", "video/mp4");
        facts.put("durationSeconds", duration);
        facts.put("widthPixels", width);
        facts.put("heightPixels", height);
        return facts;
    }

    /** The next child box as a buffer over its content, with its type before the content; null at the end. */
    private static ByteBuffer next(ByteBuffer parent) throws IOException {
        if (!parent.hasRemaining()) return null;
        int start = parent.position();
        long size = parent.getInt() & 0xffffffffL;
        if (size < 8 || size > parent.limit() - start) throw unreadable("nested box runs past its parent");
        ByteBuffer box = parent.duplicate();
        box.limit(start + (int) size).position(start + 4);
        parent.position(start + (int) size);
        return box.slice();
    }

    private static String name(ByteBuffer box) {
        byte[] type = new byte[4];
        box.get(type);
        return new String(type, StandardCharsets.ISO_8859_1);
    }

    private static IOException unreadable(String reason) {
        return new IOException("Downloaded video is not a readable MP4 (" + reason + "); original retained for inspection");
    }
}
