// Stand-in for the drone SDK's SD-card media file. Pulling the original streams its bytes in chunks
// on the SDK's thread: onStart, then onRealtimeDataUpdate and onProgress per chunk, then onFinish.
package dji.v5.manager.datacenter.media;

import dji.sdk.keyvalue.value.camera.DateTime;
import dji.sdk.keyvalue.value.camera.MediaFileType;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.SimulatedAircraft;

import java.util.Arrays;

public class MediaFile {
    private static final int CHUNK = 64 * 1024;
    private final int index;
    private final String name;
    private final MediaFileType type;
    private final DateTime date;
    private final byte[] data;
    private volatile boolean pulling;

    public MediaFile(int index, String name, MediaFileType type, DateTime date, byte[] data) {
        this.index = index;
        this.name = name;
        this.type = type;
        this.date = date;
        this.data = data;
    }

    public int getFileIndex() {
        return index;
    }

    public String getFileName() {
        return name;
    }

    public long getFileSize() {
        return data.length;
    }

    public MediaFileType getFileType() {
        return type;
    }

    public DateTime getDate() {
        return date;
    }

    public String getFrameRate() {
        return type == MediaFileType.MP4 ? "RATE_30FPS" : null;
    }

    public String getResolution() {
        return type == MediaFileType.MP4 ? "RESOLUTION_1920x1080" : null;
    }

    public String getVideoEncodeType() {
        return type == MediaFileType.MP4 ? "H264" : null;
    }

    /**
     * This is always 0 in this stub, as if no recording were ever split into segments; the SDK
     * gives the segment number of a split recording.
     */
    public int getSegSubIndex() {
        return 0;
    }

    public void pullOriginalMediaFileFromCamera(long offset, MediaFileDownloadListener listener) {
        pulling = true;
        SimulatedAircraft.post(() -> {
            listener.onStart();
            send((int) offset, listener);
        });
    }

    private void send(int position, MediaFileDownloadListener listener) {
        if (!pulling) return;
        if (!SimulatedAircraft.connected()) {
            listener.onFailure(SimulatedAircraft.error("Aircraft disconnected during download"));
        } else if (position >= data.length) {
            pulling = false;
            listener.onFinish();
        } else {
            int end = Math.min(data.length, position + CHUNK);
            listener.onRealtimeDataUpdate(Arrays.copyOfRange(data, position, end), position);
            listener.onProgress(data.length, end);
            // One chunk per turn, so a stop can come in between.
            SimulatedAircraft.post(() -> send(end, listener));
        }
    }

    public void stopPullOriginalMediaFileFromCamera(CommonCallbacks.CompletionCallback callback) {
        pulling = false;
        if (callback != null) SimulatedAircraft.post(callback::onSuccess);
    }
}
