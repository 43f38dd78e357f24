/*
 * Shows the drone's main camera stream on a SurfaceView and captures single NV21 preview frames.
 * bind() attaches the stream only when all of these hold: not closed, resumed, connected, camera
 * reported available, and a valid surface with a positive size. It re-runs on every surface or
 * availability change. Two counters reject late callbacks: connectionGeneration ignores
 * availability updates from an earlier connection, and generation ignores frame results from a
 * cancelled capture. SDK callbacks only post work to the main-thread Handler, where the fields are
 * changed.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import dji.sdk.keyvalue.value.common.ComponentIndexType;
import dji.v5.manager.datacenter.MediaDataCenter;
import dji.v5.manager.interfaces.ICameraStreamManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/** Centralizes FPV surface ownership and one-shot preview frame capture. */
final class PreviewController implements SurfaceHolder.Callback {
  private final SurfaceView view;
  private final Consumer<String> status;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final ComponentIndexType camera = ComponentIndexType.LEFT_OR_MAIN;
  /**
   * resumed starts true, so binding can happen before resume(true) is ever called.
   */
  private boolean closed, connected, resumed = true, available;
  private Surface attached;
  private boolean observing;
  private ICameraStreamManager.CameraFrameListener frameListener;
  private long generation;
  private long connectionGeneration;
  private ICameraStreamManager.AvailableCameraUpdatedListener cameraListener;

  interface Frame {
    void received(byte[] nv21, int width, int height);
  }

  PreviewController(SurfaceView view, Consumer<String> status) {
    this.view = view;
    this.status = status;
    view.getHolder().addCallback(this);
  }

  /**
   * The token ties this listener to one connection; updates arriving after a reconnect carry an
   * old token and are ignored.
   */
  private ICameraStreamManager.AvailableCameraUpdatedListener availableListener(final long token) {
    return new ICameraStreamManager.AvailableCameraUpdatedListener() {
      @Override
      public void onAvailableCameraUpdated(List<ComponentIndexType> cameras) {
        main.post(
            () -> {
              if (closed || !connected || token != connectionGeneration) return;
              // A null list counts as the camera being unavailable.
              available = cameras != null && cameras.contains(camera);
              bind();
            });
      }

      @Override
      public void onCameraStreamEnableUpdate(Map<ComponentIndexType, Boolean> states) {}
    };
  }

  private ICameraStreamManager manager() {
    return MediaDataCenter.getInstance().getCameraStreamManager();
  }

  /**
   * Each connection change clears availability, so binding waits for a fresh availability update
   * from the new listener.
   */
  void connection(boolean isConnected) {
    if (closed) return;
    connected = isConnected;
    available = false;
    connectionGeneration++;
    cancelFrame();
    detach();
    if (observing) {
      manager().removeAvailableCameraUpdatedListener(cameraListener);
      observing = false;
    }
    if (isConnected) {
      observing = true;
      cameraListener = availableListener(connectionGeneration);
      manager().addAvailableCameraUpdatedListener(cameraListener);
    }
  }

  void resume(boolean value) {
    resumed = value;
    if (value) bind();
    else {
      cancelFrame();
      detach();
    }
  }

  /**
   * Detaches first, so at most one surface is attached; if any condition fails, the stream stays
   * detached.
   */
  private void bind() {
    detach();
    Surface surface = view.getHolder().getSurface();
    if (closed
        || !resumed
        || !connected
        || !available
        || surface == null
        || !surface.isValid()
        || view.getWidth() <= 0
        || view.getHeight() <= 0) return;
    manager()
        .putCameraStreamSurface(
            camera,
            surface,
            view.getWidth(),
            view.getHeight(),
            ICameraStreamManager.ScaleType.CENTER_INSIDE);
    attached = surface;
  }

  private void detach() {
    if (attached != null) {
      manager().removeCameraStreamSurface(attached);
      attached = null;
    }
  }

  void capture(Frame receiver) {
    // A non-null frameListener means a capture is still pending, so only one capture runs at a
    // time.
    if (!connected || !available || !resumed || closed || frameListener != null) {
      status.accept("Preview is unavailable or a capture is pending");
      return;
    }
    long token = generation;
    AtomicBoolean claimed = new AtomicBoolean();
    frameListener =
        new ICameraStreamManager.CameraFrameListener() {
          @Override
          public void onFrame(
              byte[] nv21, int offset, int length, int width, int height,
              ICameraStreamManager.FrameFormat format) {
            // Only the first delivered frame is processed, even if the SDK delivers more before
            // removal takes effect.
            if (!claimed.compareAndSet(false, true)) return;
            manager().removeFrameListener(this);
            // NV21 is one luma byte per pixel plus half as many chroma bytes. For example,
            // 1920x1080 gives 2,073,600 + 1,036,800 = 3,110,400 bytes. Long arithmetic prevents
            // int overflow.
            long expected = (long) width * height * 3L / 2L;
            boolean valid =
                format == ICameraStreamManager.FrameFormat.NV21
                    && width > 0
                    && height > 0
                    && width % 2 == 0
                    && height % 2 == 0
                    && offset >= 0
                    && length >= expected
                    && expected <= 32L * 1024 * 1024
                    && offset <= nv21.length - length;
            if (!valid) {
              main.post(() -> {
                // The capture was cancelled since it started, and frameListener may belong to a
                // newer capture, so it is left alone.
                if (token != generation) return;
                frameListener = null;
                status.accept("Invalid preview frame; nothing saved");
              });
              return;
            }
            // The 32 MiB cap makes the int cast exact; the copy keeps the data once the SDK reuses
            // its buffer.
            byte[] copy = Arrays.copyOfRange(nv21, offset, offset + (int) expected);
            main.post(() -> {
              if (token != generation) return;
              frameListener = null;
              // The listener slot is freed, but the frame is dropped if the preview was
              // disconnected, closed or paused meanwhile.
              if (!connected || closed || !resumed) return;
              receiver.received(copy, width, height);
            });
          }
        };
    ICameraStreamManager.CameraFrameListener pending = frameListener;
    manager()
        .addFrameListener(
            camera, ICameraStreamManager.FrameFormat.NV21, pending);
    main.postDelayed(
        () -> {
          // Cancels only if this same capture is still pending after 5000 ms.
          if (frameListener == pending) {
            cancelFrame();
            status.accept("No preview frame received within 5 seconds");
          }
        },
        5000);
  }

  private void cancelFrame() {
    // Bumped even when nothing is pending, so any result already posted is discarded.
    generation++;
    if (frameListener != null) {
      manager().removeFrameListener(frameListener);
      frameListener = null;
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    bind();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    bind();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    detach();
    cancelFrame();
  }

  /**
   * connection(false) must run before closed is set, because connection returns early once closed.
   */
  void close() {
    if (closed) return;
    connection(false);
    closed = true;
    view.getHolder().removeCallback(this);
    main.removeCallbacksAndMessages(null);
  }
}
