// Stand-in for the mission-file library's WaylineCoordinateParam: the coordinate and height references.
package dji.sdk.wpmz.value.mission;

public class WaylineCoordinateParam {
    private WaylineCoordinateMode coordinateMode;
    private WaylineAltitudeMode altitudeMode;
    private WaylinePositioningType positioningType;
    private Boolean isWaylinePositioningTypeSet;

    public void setCoordinateMode(WaylineCoordinateMode coordinateMode) {
        this.coordinateMode = coordinateMode;
    }

    public WaylineCoordinateMode getCoordinateMode() {
        return coordinateMode;
    }

    public void setAltitudeMode(WaylineAltitudeMode altitudeMode) {
        this.altitudeMode = altitudeMode;
    }

    public WaylineAltitudeMode getAltitudeMode() {
        return altitudeMode;
    }

    public void setPositioningType(WaylinePositioningType positioningType) {
        this.positioningType = positioningType;
    }

    public void setIsWaylinePositioningTypeSet(Boolean isWaylinePositioningTypeSet) {
        this.isWaylinePositioningTypeSet = isWaylinePositioningTypeSet;
    }
}
