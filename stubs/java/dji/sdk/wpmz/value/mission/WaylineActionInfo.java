// Stand-in for the mission-file library's WaylineActionInfo: one action.
package dji.sdk.wpmz.value.mission;

public class WaylineActionInfo {
    private WaylineActionType actionType;
    private ActionTakePhotoParam takePhotoParam;

    public void setActionType(WaylineActionType actionType) {
        this.actionType = actionType;
    }

    public WaylineActionType getActionType() {
        return actionType;
    }

    public void setTakePhotoParam(ActionTakePhotoParam takePhotoParam) {
        this.takePhotoParam = takePhotoParam;
    }

    public ActionTakePhotoParam getTakePhotoParam() {
        return takePhotoParam;
    }
}
