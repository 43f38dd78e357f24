// Stand-in for the drone SDK's media manager over the simulated aircraft's SD card. The list is
// pulled only in media mode (enable), newest first; each list state change is told to listeners.
package dji.v5.manager.datacenter.media;

import dji.sdk.keyvalue.value.camera.CameraStorageLocation;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.SimulatedAircraft;
import dji.v5.manager.interfaces.IMediaManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaManager implements IMediaManager {
    private final List<MediaFileListStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile MediaFileListDataSource source;
    private volatile boolean enabled;
    private volatile MediaFileListState state = MediaFileListState.IDLE;
    private volatile List<MediaFile> data = new ArrayList<>();

    @Override
    public void setMediaFileDataSource(MediaFileListDataSource source) {
        this.source = source;
    }

    @Override
    public void addMediaFileListStateListener(MediaFileListStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeMediaFileListStateListener(MediaFileListStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void enable(CommonCallbacks.CompletionCallback callback) {
        SimulatedAircraft.post(() -> {
            if (!SimulatedAircraft.connected()) {
                callback.onFailure(SimulatedAircraft.error("Aircraft not connected"));
                return;
            }
            enabled = true;
            callback.onSuccess();
        });
    }

    @Override
    public void disable(CommonCallbacks.CompletionCallback callback) {
        SimulatedAircraft.post(() -> {
            enabled = false;
            data = new ArrayList<>();
            change(MediaFileListState.IDLE);
            callback.onSuccess();
        });
    }

    @Override
    public void pullMediaFileListFromCamera(PullMediaFileListParam param, CommonCallbacks.CompletionCallback callback) {
        SimulatedAircraft.post(() -> {
            if (!enabled || source == null || source.location != CameraStorageLocation.SDCARD) {
                callback.onFailure(SimulatedAircraft.error("Media mode is not enabled for the SD card"));
                return;
            }
            change(MediaFileListState.UPDATING);
            List<MediaFile> files = new ArrayList<>();
            for (MediaFile file : SimulatedAircraft.sdCard())
                if (param.mediaFileIndex < 0 || file.getFileIndex() <= param.mediaFileIndex) files.add(file);
            files.sort(Comparator.comparingInt(MediaFile::getFileIndex).reversed());
            data = param.count < 0 || files.size() <= param.count ? files : new ArrayList<>(files.subList(0, param.count));
            change(MediaFileListState.UP_TO_DATE);
            callback.onSuccess();
        });
    }

    /**
     * Empty in this stub, so a pull that is already posted still runs to the end and reaches
     * UP_TO_DATE, unlike the drone SDK, whose call stops a media list pull that is in progress.
     */
    @Override
    public void stopPullMediaFileListFromCamera() {
    }

    private void change(MediaFileListState next) {
        state = next;
        for (MediaFileListStateListener listener : listeners) listener.onUpdate(next);
    }

    @Override
    public MediaFileListState getMediaFileListState() {
        return state;
    }

    @Override
    public MediaFileListData getMediaFileListData() {
        return new MediaFileListData(data);
    }
}
