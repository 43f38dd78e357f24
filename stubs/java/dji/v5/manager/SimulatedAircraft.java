// Stand-in only, no SDK class: the one simulated aircraft behind the drone SDK stand-in. It owns the
// SDK's callback thread, the camera's actions and the SD card. A photo is a real JPEG; a recording
// is a small valid MP4 (ftyp, moov/mvhd/trak/tkhd, mdat) whose name ends in _<custom expand name>
// when one was set before it started. Each new file is published as newly generated media.
package dji.v5.manager;

import dji.sdk.keyvalue.key.CameraKey;
import dji.sdk.keyvalue.key.DJIKey;
import dji.sdk.keyvalue.key.DJIKeyInfo;
import dji.sdk.keyvalue.key.FlightControllerKey;
import dji.sdk.keyvalue.key.KeyTools;
import dji.sdk.keyvalue.value.camera.CustomExpandNameSettings;
import dji.sdk.keyvalue.value.camera.DCFCameraType;
import dji.sdk.keyvalue.value.camera.DateTime;
import dji.sdk.keyvalue.value.camera.GeneratedMediaFileInfo;
import dji.sdk.keyvalue.value.camera.MediaFileType;
import dji.sdk.keyvalue.value.common.EmptyMsg;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.common.error.IDJIError;
import dji.v5.manager.datacenter.media.MediaFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class SimulatedAircraft {
    private static final ExecutorService THREAD = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "dji-sdk-callbacks");
        thread.setDaemon(true);
        return thread;
    });
    private static final List<MediaFile> SD_CARD = new ArrayList<>();
    private static int nextIndex = 1;
    private static LocalDateTime recordingSince;
    private static String recordingExpandName;

    private SimulatedAircraft() {
    }

    /** Runs a callback on the SDK's own thread, in order, never on the caller's. */
    public static void post(Runnable task) {
        THREAD.execute(task);
    }

    public static IDJIError error(String text) {
        return () -> text;
    }

    public static boolean connected() {
        return Boolean.TRUE.equals(value(FlightControllerKey.KeyConnection));
    }

    public static synchronized List<MediaFile> sdCard() {
        return new ArrayList<>(SD_CARD);
    }

    static synchronized void reset() {
        SD_CARD.clear();
        nextIndex = 1;
        recordingSince = null;
    }

    private static <T> T value(DJIKeyInfo<T> info) {
        return KeyManager.getInstance().getValue(KeyTools.createKey(info));
    }

    private static <T> void update(DJIKeyInfo<T> info, T value) {
        KeyManager.getInstance().setValue(KeyTools.createKey(info), value, null);
    }

    /** Runs on the SDK's thread. */
    static void perform(String action, CommonCallbacks.CompletionCallbackWithParam<EmptyMsg> callback) {
        boolean recording = Boolean.TRUE.equals(value(CameraKey.KeyIsRecording));
        if (!connected()) {
            callback.onFailure(error("Aircraft not connected"));
        } else if (action.equals("StartShootPhoto") && !recording) {
            MediaFile file = store(MediaFileType.JPEG, expandName(), "JPG", jpeg(), LocalDateTime.now());
            callback.onSuccess(new EmptyMsg());
            publish(file);
        } else if (action.equals("StartRecord") && !recording) {
            recordingSince = LocalDateTime.now();
            recordingExpandName = expandName();
            update(CameraKey.KeyIsRecording, true);
            callback.onSuccess(new EmptyMsg());
        } else if (action.equals("StopRecord") && recording) {
            long seconds = Math.max(1, Duration.between(recordingSince, LocalDateTime.now()).getSeconds());
            update(CameraKey.KeyIsRecording, false);
            MediaFile file = store(MediaFileType.MP4, recordingExpandName, "MP4", mp4(seconds), recordingSince);
            callback.onSuccess(new EmptyMsg());
            publish(file);
        } else {
            callback.onFailure(error(action + " is not possible now"));
        }
    }

    /** The custom expand name applies to the next file only. */
    private static String expandName() {
        DJIKey<CustomExpandNameSettings> key = KeyTools.createKey(CameraKey.KeyCustomExpandFileNameSettings);
        CustomExpandNameSettings settings = KeyManager.getInstance().getValue(key);
        KeyManager.getInstance().setValue(key, null, null);
        return settings == null ? null : settings.getCustomContent();
    }

    private static synchronized MediaFile store(
            MediaFileType type, String expandName, String extension, byte[] data, LocalDateTime time) {
        int index = nextIndex++;
        String name = String.format("DJI_%s_%04d_W%s.%s", time.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")),
                index, expandName == null ? "" : "_" + expandName, extension);
        MediaFile file = new MediaFile(index, name, type, new DateTime(time), data);
        SD_CARD.add(file);
        return file;
    }

    private static void publish(MediaFile file) {
        KeyManager.getInstance().setValue(KeyTools.createKey(CameraKey.KeyNewlyGeneratedMediaFile),
                new GeneratedMediaFileInfo(file.getFileIndex(), file.getFileType(), file.getDate(), DCFCameraType.WIDE),
                null);
    }

    /**
     * The photo is a 320x240 image filled with one flat colour, not a picture taken by a camera.
     */
    private static byte[] jpeg() {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D canvas = image.createGraphics();
        canvas.setColor(new Color(70, 130, 180));
        canvas.fillRect(0, 0, 320, 240);
        canvas.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return out.toByteArray();
    }

    /** A 1920x1080 track of the given length, with a millisecond timescale. */
    private static byte[] mp4(long seconds) {
        try {
            ByteArrayOutputStream moov = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(moov);
            box(out, "mvhd", 108);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt((int) (seconds * 1000));
            out.writeInt(0x00010000);
            out.writeShort(0x0100);
            out.write(new byte[10]);
            matrix(out);
            out.write(new byte[24]);
            out.writeInt(2);
            box(out, "trak", 8 + 92);
            box(out, "tkhd", 92);
            out.writeInt(3);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1);
            out.writeInt(0);
            out.writeInt((int) (seconds * 1000));
            out.write(new byte[16]);
            matrix(out);
            out.writeInt(1920 << 16);
            out.writeInt(1080 << 16);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataOutputStream whole = new DataOutputStream(file);
            box(whole, "ftyp", 24);
            whole.writeBytes("isom");
            whole.writeInt(0x200);
            whole.writeBytes("isommp41");
            box(whole, "moov", 8 + moov.size());
            moov.writeTo(whole);
            // The mdat holds 96 KiB of a repeating byte pattern instead of encoded video, and the
            // trak has only a tkhd, unlike a recording made by a real camera.
            byte[] media = new byte[96 * 1024];
            for (int i = 0; i < media.length; i++) media[i] = (byte) (i * 31);
            box(whole, "mdat", 8 + media.length);
            whole.write(media);
            return file.toByteArray();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    private static void box(DataOutputStream out, String type, int size) throws IOException {
        out.writeInt(size);
        out.writeBytes(type);
    }

    private static void matrix(DataOutputStream out) throws IOException {
        int[] unity = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : unity) out.writeInt(value);
    }
}
