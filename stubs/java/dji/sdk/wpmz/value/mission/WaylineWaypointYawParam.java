// Stand-in for the mission-file library's WaylineWaypointYawParam: how the aircraft turns its nose.
package dji.sdk.wpmz.value.mission;

public class WaylineWaypointYawParam {
    private WaylineWaypointYawMode yawMode;
    private WaylineLocationCoordinate3D poiLocation;

    public void setYawMode(WaylineWaypointYawMode yawMode) {
        this.yawMode = yawMode;
    }

    public void setPoiLocation(WaylineLocationCoordinate3D poiLocation) {
        this.poiLocation = poiLocation;
    }
}
