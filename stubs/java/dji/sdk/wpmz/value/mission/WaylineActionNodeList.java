// Stand-in for the mission-file library's WaylineActionNodeList: one level of an action group's order.
package dji.sdk.wpmz.value.mission;

import java.util.List;

public class WaylineActionNodeList {
    private List<WaylineActionTreeNode> nodes;

    public void setNodes(List<WaylineActionTreeNode> nodes) {
        this.nodes = nodes;
    }
}
