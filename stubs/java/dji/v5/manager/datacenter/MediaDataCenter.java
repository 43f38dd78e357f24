// Stand-in for the drone SDK's media data centre: the camera stream and the SD-card media.
package dji.v5.manager.datacenter;

import dji.v5.manager.datacenter.camera.CameraStreamManager;
import dji.v5.manager.datacenter.media.MediaManager;
import dji.v5.manager.interfaces.ICameraStreamManager;
import dji.v5.manager.interfaces.IMediaManager;

public class MediaDataCenter {
    private static final MediaDataCenter INSTANCE = new MediaDataCenter();
    private final ICameraStreamManager cameraStreamManager = new CameraStreamManager();
    private final IMediaManager mediaManager = new MediaManager();

    public static MediaDataCenter getInstance() {
        return INSTANCE;
    }

    public ICameraStreamManager getCameraStreamManager() {
        return cameraStreamManager;
    }

    public IMediaManager getMediaManager() {
        return mediaManager;
    }
}
