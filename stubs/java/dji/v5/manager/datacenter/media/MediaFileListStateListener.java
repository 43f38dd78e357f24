// Stand-in for the drone SDK's media list state listener.
package dji.v5.manager.datacenter.media;

public interface MediaFileListStateListener {
    void onUpdate(MediaFileListState state);
}
