// Stand-in for the drone SDK's MediaFileListState: only the constants that the app and the simulated aircraft use.
package dji.v5.manager.datacenter.media;

public enum MediaFileListState {
    IDLE, UPDATING, UP_TO_DATE
}
