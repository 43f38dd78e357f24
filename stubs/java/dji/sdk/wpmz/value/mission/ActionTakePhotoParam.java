// Stand-in for the mission-file library's photo action: which payload, which lenses, and the
// suffix for the photo's file name.
package dji.sdk.wpmz.value.mission;

import java.util.List;

public class ActionTakePhotoParam {
    private Integer payloadPositionIndex;
    private final Boolean useGlobalPayloadLensIndex;
    private final List<CameraLensType> payloadLensIndex;
    private final String fileSuffix;

    public ActionTakePhotoParam(Integer payloadPositionIndex, Boolean useGlobalPayloadLensIndex,
                                List<CameraLensType> payloadLensIndex, String fileSuffix) {
        this.payloadPositionIndex = payloadPositionIndex;
        this.useGlobalPayloadLensIndex = useGlobalPayloadLensIndex;
        this.payloadLensIndex = payloadLensIndex;
        this.fileSuffix = fileSuffix;
    }

    public void setPayloadPositionIndex(Integer payloadPositionIndex) {
        this.payloadPositionIndex = payloadPositionIndex;
    }

    public Integer getPayloadPositionIndex() {
        return payloadPositionIndex;
    }

    public List<CameraLensType> getPayloadLensIndex() {
        return payloadLensIndex;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}
