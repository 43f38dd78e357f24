// Stand-in for the mission-file library's WaylinePayloadInfo: the camera a mission is for.
package dji.sdk.wpmz.value.mission;

public class WaylinePayloadInfo {
    private WaylinePayloadType payloadType;
    private Integer payloadSubType;
    private Integer payloadPositionIndex;
    private Boolean isPayloadPositionIndexSet;

    public void setPayloadType(WaylinePayloadType payloadType) {
        this.payloadType = payloadType;
    }

    public WaylinePayloadType getPayloadType() {
        return payloadType;
    }

    public void setPayloadSubType(Integer payloadSubType) {
        this.payloadSubType = payloadSubType;
    }

    public void setPayloadPositionIndex(Integer payloadPositionIndex) {
        this.payloadPositionIndex = payloadPositionIndex;
    }

    public Integer getPayloadPositionIndex() {
        return payloadPositionIndex;
    }

    public void setIsPayloadPositionIndexSet(Boolean isPayloadPositionIndexSet) {
        this.isPayloadPositionIndexSet = isPayloadPositionIndexSet;
    }
}
