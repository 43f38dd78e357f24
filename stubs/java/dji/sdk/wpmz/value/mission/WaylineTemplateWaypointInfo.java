// Stand-in for the mission-file library's WaylineTemplateWaypointInfo: the waypoints and their shared settings.
package dji.sdk.wpmz.value.mission;

import java.util.List;

public class WaylineTemplateWaypointInfo {
    private Double globalFlightHeight;
    private Boolean isGlobalFlightHeightSet;
    private WaylineWaypointTurnMode globalTurnMode;
    private Boolean isTemplateGlobalTurnModeSet;
    private Boolean useStraightLine;
    private WaylineWaypointPitchMode pitchMode;
    private WaylineWaypointYawParam globalYawParam;
    private Boolean isTemplateGlobalYawParamSet;
    private List<WaylineWaypoint> waypoints;
    private List<WaylineActionGroup> actionGroups;

    public void setGlobalFlightHeight(Double globalFlightHeight) {
        this.globalFlightHeight = globalFlightHeight;
    }

    public Double getGlobalFlightHeight() {
        return globalFlightHeight;
    }

    public void setIsGlobalFlightHeightSet(Boolean isGlobalFlightHeightSet) {
        this.isGlobalFlightHeightSet = isGlobalFlightHeightSet;
    }

    public void setGlobalTurnMode(WaylineWaypointTurnMode globalTurnMode) {
        this.globalTurnMode = globalTurnMode;
    }

    public void setIsTemplateGlobalTurnModeSet(Boolean isTemplateGlobalTurnModeSet) {
        this.isTemplateGlobalTurnModeSet = isTemplateGlobalTurnModeSet;
    }

    public void setUseStraightLine(Boolean useStraightLine) {
        this.useStraightLine = useStraightLine;
    }

    public void setPitchMode(WaylineWaypointPitchMode pitchMode) {
        this.pitchMode = pitchMode;
    }

    public void setGlobalYawParam(WaylineWaypointYawParam globalYawParam) {
        this.globalYawParam = globalYawParam;
    }

    public void setIsTemplateGlobalYawParamSet(Boolean isTemplateGlobalYawParamSet) {
        this.isTemplateGlobalYawParamSet = isTemplateGlobalYawParamSet;
    }

    public void setWaypoints(List<WaylineWaypoint> waypoints) {
        this.waypoints = waypoints;
    }

    public List<WaylineWaypoint> getWaypoints() {
        return waypoints;
    }

    public void setActionGroups(List<WaylineActionGroup> actionGroups) {
        this.actionGroups = actionGroups;
    }

    public List<WaylineActionGroup> getActionGroups() {
        return actionGroups;
    }
}
