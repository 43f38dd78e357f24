// Stand-in for the mission-file library's route template: references, speed, payload and waypoints.
package com.dji.wpmzsdk.common.data;

import dji.sdk.wpmz.value.mission.WaylineCoordinateParam;
import dji.sdk.wpmz.value.mission.WaylineTemplateWaypointInfo;

import java.util.List;

public class Template {
    private WaylineCoordinateParam coordinateParam;
    private Double autoFlightSpeed;
    private Boolean useGlobalTransitionalSpeed;
    private List<?> payloadParam;
    private WaylineTemplateWaypointInfo waypointInfo;

    public void setCoordinateParam(WaylineCoordinateParam coordinateParam) {
        this.coordinateParam = coordinateParam;
    }

    public WaylineCoordinateParam getCoordinateParam() {
        return coordinateParam;
    }

    public void setAutoFlightSpeed(Double autoFlightSpeed) {
        this.autoFlightSpeed = autoFlightSpeed;
    }

    public Double getAutoFlightSpeed() {
        return autoFlightSpeed;
    }

    public void setUseGlobalTransitionalSpeed(Boolean useGlobalTransitionalSpeed) {
        this.useGlobalTransitionalSpeed = useGlobalTransitionalSpeed;
    }

    public void setPayloadParam(List<?> payloadParam) {
        this.payloadParam = payloadParam;
    }

    public void setWaypointInfo(WaylineTemplateWaypointInfo waypointInfo) {
        this.waypointInfo = waypointInfo;
    }

    public WaylineTemplateWaypointInfo getWaypointInfo() {
        return waypointInfo;
    }
}
