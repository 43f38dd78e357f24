// Stand-in for the mission-file library's WaylineActionGroup: actions fired over a range of waypoints.
package dji.sdk.wpmz.value.mission;

import java.util.List;

public class WaylineActionGroup {
    private Integer groupId;
    private Integer startIndex;
    private Integer endIndex;
    private WaylineActionTrigger trigger;
    private List<WaylineActionInfo> actions;
    private List<WaylineActionNodeList> nodeLists;

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setEndIndex(Integer endIndex) {
        this.endIndex = endIndex;
    }

    public Integer getEndIndex() {
        return endIndex;
    }

    public void setTrigger(WaylineActionTrigger trigger) {
        this.trigger = trigger;
    }

    public WaylineActionTrigger getTrigger() {
        return trigger;
    }

    public void setActions(List<WaylineActionInfo> actions) {
        this.actions = actions;
    }

    public List<WaylineActionInfo> getActions() {
        return actions;
    }

    public void setNodeLists(List<WaylineActionNodeList> nodeLists) {
        this.nodeLists = nodeLists;
    }
}
