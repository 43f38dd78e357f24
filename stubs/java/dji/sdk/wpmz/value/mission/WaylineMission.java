// Stand-in for the mission-file library's WaylineMission: the mission's times.
package dji.sdk.wpmz.value.mission;

public class WaylineMission {
    private Double createTime;
    private Double updateTime;

    public void setCreateTime(Double createTime) {
        this.createTime = createTime;
    }

    public Double getCreateTime() {
        return createTime;
    }

    public void setUpdateTime(Double updateTime) {
        this.updateTime = updateTime;
    }

    public Double getUpdateTime() {
        return updateTime;
    }
}
