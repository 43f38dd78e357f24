// Stand-in for the mission-file library's WaylineMissionConfig: how the aircraft reaches, flies and leaves the route.
package dji.sdk.wpmz.value.mission;

import java.util.List;

public class WaylineMissionConfig {
    private WaylineFlyToWaylineMode flyToWaylineMode;
    private WaylineFinishedAction finishAction;
    private Double securityTakeOffHeight;
    private Boolean isSecurityTakeOffHeightSet;
    private WaylineExitOnRCLostBehavior exitOnRCLostBehavior;
    private WaylineExitOnRCLostAction exitOnRCLostType;
    private Double globalTransitionalSpeed;
    private WaylineDroneInfo droneInfo;
    private List<WaylinePayloadInfo> payloadInfo;

    public void setFlyToWaylineMode(WaylineFlyToWaylineMode flyToWaylineMode) {
        this.flyToWaylineMode = flyToWaylineMode;
    }

    public WaylineFlyToWaylineMode getFlyToWaylineMode() {
        return flyToWaylineMode;
    }

    public void setFinishAction(WaylineFinishedAction finishAction) {
        this.finishAction = finishAction;
    }

    public WaylineFinishedAction getFinishAction() {
        return finishAction;
    }

    public void setSecurityTakeOffHeight(Double securityTakeOffHeight) {
        this.securityTakeOffHeight = securityTakeOffHeight;
    }

    public Double getSecurityTakeOffHeight() {
        return securityTakeOffHeight;
    }

    public void setIsSecurityTakeOffHeightSet(Boolean isSecurityTakeOffHeightSet) {
        this.isSecurityTakeOffHeightSet = isSecurityTakeOffHeightSet;
    }

    public void setExitOnRCLostBehavior(WaylineExitOnRCLostBehavior exitOnRCLostBehavior) {
        this.exitOnRCLostBehavior = exitOnRCLostBehavior;
    }

    public WaylineExitOnRCLostBehavior getExitOnRCLostBehavior() {
        return exitOnRCLostBehavior;
    }

    public void setExitOnRCLostType(WaylineExitOnRCLostAction exitOnRCLostType) {
        this.exitOnRCLostType = exitOnRCLostType;
    }

    public WaylineExitOnRCLostAction getExitOnRCLostType() {
        return exitOnRCLostType;
    }

    public void setGlobalTransitionalSpeed(Double globalTransitionalSpeed) {
        this.globalTransitionalSpeed = globalTransitionalSpeed;
    }

    public Double getGlobalTransitionalSpeed() {
        return globalTransitionalSpeed;
    }

    public void setDroneInfo(WaylineDroneInfo droneInfo) {
        this.droneInfo = droneInfo;
    }

    public WaylineDroneInfo getDroneInfo() {
        return droneInfo;
    }

    public void setPayloadInfo(List<WaylinePayloadInfo> payloadInfo) {
        this.payloadInfo = payloadInfo;
    }

    public List<WaylinePayloadInfo> getPayloadInfo() {
        return payloadInfo;
    }
}
