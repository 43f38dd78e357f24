// Stand-in for the mission-file library's WaylineActionTrigger: when an action group fires.
package dji.sdk.wpmz.value.mission;

public class WaylineActionTrigger {
    private WaylineActionTriggerType triggerType;

    public void setTriggerType(WaylineActionTriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public WaylineActionTriggerType getTriggerType() {
        return triggerType;
    }
}
