// Stand-in for the drone SDK's progress report of the mission being flown.
package dji.v5.manager.aircraft.waypoint3.model;

public class WaylineExecutingInfo {
    private final String missionFileName;
    private final int waylineID;
    private final int currentWaypointIndex;

    public WaylineExecutingInfo(String missionFileName, int waylineID, int currentWaypointIndex) {
        this.missionFileName = missionFileName;
        this.waylineID = waylineID;
        this.currentWaypointIndex = currentWaypointIndex;
    }

    public String getMissionFileName() {
        return missionFileName;
    }

    public int getWaylineID() {
        return waylineID;
    }

    public int getCurrentWaypointIndex() {
        return currentWaypointIndex;
    }
}
