// Stand-in for the drone SDK's media manager interface: the calls the app makes.
package dji.v5.manager.interfaces;

import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.datacenter.media.MediaFileListData;
import dji.v5.manager.datacenter.media.MediaFileListDataSource;
import dji.v5.manager.datacenter.media.MediaFileListState;
import dji.v5.manager.datacenter.media.MediaFileListStateListener;
import dji.v5.manager.datacenter.media.PullMediaFileListParam;

public interface IMediaManager {
    void setMediaFileDataSource(MediaFileListDataSource source);

    void addMediaFileListStateListener(MediaFileListStateListener listener);

    void removeMediaFileListStateListener(MediaFileListStateListener listener);

    void enable(CommonCallbacks.CompletionCallback callback);

    void disable(CommonCallbacks.CompletionCallback callback);

    void pullMediaFileListFromCamera(PullMediaFileListParam param, CommonCallbacks.CompletionCallback callback);

    void stopPullMediaFileListFromCamera();

    MediaFileListState getMediaFileListState();

    MediaFileListData getMediaFileListData();
}
