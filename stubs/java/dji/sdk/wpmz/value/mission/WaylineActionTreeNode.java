// Stand-in for the mission-file library's WaylineActionTreeNode: one node of an action group's order.
package dji.sdk.wpmz.value.mission;

public class WaylineActionTreeNode {
    private WaylineActionsRelationType nodeType;
    private Integer childrenNum;
    private Integer actionIndex;

    public void setNodeType(WaylineActionsRelationType nodeType) {
        this.nodeType = nodeType;
    }

    public void setChildrenNum(Integer childrenNum) {
        this.childrenNum = childrenNum;
    }

    public void setActionIndex(Integer actionIndex) {
        this.actionIndex = actionIndex;
    }
}
