// Stand-in for the drone SDK's pulled media list.
package dji.v5.manager.datacenter.media;

import java.util.List;

public class MediaFileListData {
    private final List<MediaFile> data;

    public MediaFileListData(List<MediaFile> data) {
        this.data = data;
    }

    public List<MediaFile> getData() {
        return data;
    }
}
