// Stand-in for the mission-file library's WaylineDroneInfo: the aircraft a mission is for.
package dji.sdk.wpmz.value.mission;

public class WaylineDroneInfo {
    private WaylineDroneType droneType;
    private Integer droneSubType;

    public void setDroneType(WaylineDroneType droneType) {
        this.droneType = droneType;
    }

    public WaylineDroneType getDroneType() {
        return droneType;
    }

    public void setDroneSubType(Integer droneSubType) {
        this.droneSubType = droneSubType;
    }
}
