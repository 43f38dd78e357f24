// Stand-in for the drone SDK's live camera stream interface: the calls the app makes.
package dji.v5.manager.interfaces;

import android.view.Surface;

import dji.sdk.keyvalue.value.common.ComponentIndexType;

import java.util.List;
import java.util.Map;

public interface ICameraStreamManager {
    enum FrameFormat {
        NV21
    }

    enum ScaleType {
        CENTER_INSIDE
    }

    interface CameraFrameListener {
        void onFrame(byte[] frameData, int offset, int length, int width, int height, FrameFormat format);
    }

    interface AvailableCameraUpdatedListener {
        void onAvailableCameraUpdated(List<ComponentIndexType> availableCameraList);

        void onCameraStreamEnableUpdate(Map<ComponentIndexType, Boolean> cameraStreamEnableMap);
    }

    void putCameraStreamSurface(ComponentIndexType index, Surface surface, int width, int height, ScaleType scaleType);

    void removeCameraStreamSurface(Surface surface);

    void addFrameListener(ComponentIndexType index, FrameFormat format, CameraFrameListener listener);

    void removeFrameListener(CameraFrameListener listener);

    void addAvailableCameraUpdatedListener(AvailableCameraUpdatedListener listener);

    void removeAvailableCameraUpdatedListener(AvailableCameraUpdatedListener listener);
}
