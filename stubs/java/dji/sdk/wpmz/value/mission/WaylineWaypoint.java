// Stand-in for the mission-file library's WaylineWaypoint: one waypoint.
package dji.sdk.wpmz.value.mission;

public class WaylineWaypoint {
    private Integer waypointIndex;
    private WaylineLocationCoordinate2D location;
    private Double height;
    private Double ellipsoidHeight;
    private Boolean useGlobalFlightHeight;
    private Double speed;
    private Boolean useGlobalAutoFlightSpeed;
    private Boolean useGlobalTurnParam;
    private Boolean useGlobalYawParam;
    private Boolean useStraightLine;
    private Double gimbalPitchAngle;

    public void setWaypointIndex(Integer waypointIndex) {
        this.waypointIndex = waypointIndex;
    }

    public Integer getWaypointIndex() {
        return waypointIndex;
    }

    public void setLocation(WaylineLocationCoordinate2D location) {
        this.location = location;
    }

    public WaylineLocationCoordinate2D getLocation() {
        return location;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getHeight() {
        return height;
    }

    public void setEllipsoidHeight(Double ellipsoidHeight) {
        this.ellipsoidHeight = ellipsoidHeight;
    }

    public void setUseGlobalFlightHeight(Boolean useGlobalFlightHeight) {
        this.useGlobalFlightHeight = useGlobalFlightHeight;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setUseGlobalAutoFlightSpeed(Boolean useGlobalAutoFlightSpeed) {
        this.useGlobalAutoFlightSpeed = useGlobalAutoFlightSpeed;
    }

    public void setUseGlobalTurnParam(Boolean useGlobalTurnParam) {
        this.useGlobalTurnParam = useGlobalTurnParam;
    }

    public void setUseGlobalYawParam(Boolean useGlobalYawParam) {
        this.useGlobalYawParam = useGlobalYawParam;
    }

    public void setUseStraightLine(Boolean useStraightLine) {
        this.useStraightLine = useStraightLine;
    }

    public void setGimbalPitchAngle(Double gimbalPitchAngle) {
        this.gimbalPitchAngle = gimbalPitchAngle;
    }

    public Double getGimbalPitchAngle() {
        return gimbalPitchAngle;
    }
}
