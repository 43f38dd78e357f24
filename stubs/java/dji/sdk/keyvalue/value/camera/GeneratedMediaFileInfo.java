// Stand-in for the drone SDK's report of a media file that the camera has just written.
package dji.sdk.keyvalue.value.camera;

public class GeneratedMediaFileInfo {
    private final Integer index;
    private final MediaFileType type;
    private final DateTime createTime;
    private final DCFCameraType dcfType;

    public GeneratedMediaFileInfo(Integer index, MediaFileType type, DateTime createTime, DCFCameraType dcfType) {
        this.index = index;
        this.type = type;
        this.createTime = createTime;
        this.dcfType = dcfType;
    }

    public Integer getIndex() {
        return index;
    }

    public MediaFileType getType() {
        return type;
    }

    public DateTime getCreateTime() {
        return createTime;
    }

    public DCFCameraType getDcf_type() {
        return dcfType;
    }
}
