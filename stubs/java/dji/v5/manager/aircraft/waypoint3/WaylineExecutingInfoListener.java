// Stand-in for the drone SDK's mission progress listener.
package dji.v5.manager.aircraft.waypoint3;

import dji.v5.manager.aircraft.waypoint3.model.WaylineExecutingInfo;

public interface WaylineExecutingInfoListener {
    void onWaylineExecutingInfoUpdate(WaylineExecutingInfo excutingWaylineInfo);
}
