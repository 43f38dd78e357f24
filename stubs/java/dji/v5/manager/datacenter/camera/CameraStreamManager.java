// Stand-in for the drone SDK's live camera stream. While the aircraft is connected a new listener
// hears that the main camera is available, and a frame listener gets one synthesized NV21 frame.
// Nothing is rendered here, so a surface is taken and given back without use.
package dji.v5.manager.datacenter.camera;

import android.view.Surface;

import dji.sdk.keyvalue.value.common.ComponentIndexType;
import dji.v5.manager.SimulatedAircraft;
import dji.v5.manager.interfaces.ICameraStreamManager;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CameraStreamManager implements ICameraStreamManager {
    private static final int WIDTH = 160, HEIGHT = 120;
    private final Set<Object> listeners = ConcurrentHashMap.newKeySet();

    @Override
    public void putCameraStreamSurface(ComponentIndexType index, Surface surface, int width, int height, ScaleType scaleType) {
    }

    @Override
    public void removeCameraStreamSurface(Surface surface) {
    }

    @Override
    public void addFrameListener(ComponentIndexType index, FrameFormat format, CameraFrameListener listener) {
        listeners.add(listener);
        SimulatedAircraft.post(() -> {
            if (!listeners.contains(listener) || !SimulatedAircraft.connected()) return;
            // A horizontal luma ramp over neutral chroma.
            byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
            for (int i = 0; i < nv21.length; i++) nv21[i] = (byte) (i < WIDTH * HEIGHT ? i % WIDTH : 128);
            listener.onFrame(nv21, 0, nv21.length, WIDTH, HEIGHT, format);
        });
    }

    @Override
    public void removeFrameListener(CameraFrameListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addAvailableCameraUpdatedListener(AvailableCameraUpdatedListener listener) {
        listeners.add(listener);
        SimulatedAircraft.post(() -> {
            if (listeners.contains(listener) && SimulatedAircraft.connected())
                listener.onAvailableCameraUpdated(Collections.singletonList(ComponentIndexType.LEFT_OR_MAIN));
        });
    }

    @Override
    public void removeAvailableCameraUpdatedListener(AvailableCameraUpdatedListener listener) {
        listeners.remove(listener);
    }
}
