package edu.gallavan.cs.mssn.airlab.mavic3e;

import android.os.Handler;
import android.os.Looper;

import dji.sdk.keyvalue.key.CameraKey;
import dji.sdk.keyvalue.key.KeyTools;
import dji.sdk.keyvalue.value.camera.CustomExpandNameSettings;
import dji.sdk.keyvalue.value.camera.GeneratedMediaFileInfo;
import dji.sdk.keyvalue.value.common.EmptyMsg;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.common.error.IDJIError;
import dji.v5.manager.KeyManager;

import edu.gallavan.cs.mssn.airlab.core.SessionStore;
import edu.gallavan.cs.mssn.airlab.core.VideoOperation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs one native recording at a time through a VideoOperation. The operation's id becomes the
 * camera's custom expand file name before the start is dispatched, so the recorded MP4 carries it
 * as its filename token. Every change of state is journaled as <operationId>.video-operation.json
 * in the operation's session, and each generated MP4 gets a .candidate.json. All state is used on
 * the main thread; SDK callbacks are posted there.
 */
final class VideoController {
  private final SdkController sdk;
  private final CollectionManager collection;
  private final Consumer<String> status;
  private final BooleanSupplier cameraBusy;
  private final Handler main = new Handler(Looper.getMainLooper());
  private VideoOperation operation;
  private SessionStore session;
  private boolean foreground = true;
  private boolean closed;

  VideoController(
      SdkController sdk,
      CollectionManager collection,
      Consumer<String> status,
      BooleanSupplier cameraBusy) {
    this.sdk = sdk;
    this.collection = collection;
    this.status = status;
    this.cameraBusy = cameraBusy;
  }

  /** PREPARING through STOPPING, and UNRESOLVED, hold the camera. */
  boolean blocksCamera() {
    VideoOperation current = operation;
    return current != null && current.blocksCamera();
  }

  /** A recording is started only while the screen is in the foreground. */
  void foreground(boolean value) {
    foreground = value;
  }

  void start() {
    SessionStore target = collection.session;
    if (closed
        || !foreground
        || !collection.collecting
        || target == null
        || sdk.serial == null
        || sdk.serial.trim().isEmpty()
        || !Boolean.FALSE.equals(sdk.isRecording)
        || cameraBusy.getAsBoolean()
        || blocksCamera()) {
      status.accept(
          "Recording requires collection, a known aircraft serial, a camera reported not recording and no other camera operation");
      return;
    }
    VideoOperation started =
        new VideoOperation(sdk.serial, target.directory.getName(), System.currentTimeMillis(), sdk.isRecording);
    operation = started;
    session = target;
    journal(started, "requested");
    CustomExpandNameSettings name = new CustomExpandNameSettings();
    name.setCustomContent(started.id);
    KeyManager keys = KeyManager.getInstance();
    keys.setValue(
        KeyTools.createKey(CameraKey.KeyCustomExpandFileNameSettings, sdk.camera),
        name,
        new CommonCallbacks.CompletionCallback() {
          public void onSuccess() {
            main.post(
                () -> {
                  if (closed || operation != started) return;
                  started.dispatched();
                  journal(started, "start dispatched");
                  keys.performAction(
                      KeyTools.createKey(CameraKey.KeyStartRecord, sdk.camera),
                      new CommonCallbacks.CompletionCallbackWithParam<EmptyMsg>() {
                        public void onSuccess(EmptyMsg value) {
                          main.post(() -> change(started, VideoOperation::acknowledged, "start acknowledged"));
                        }

                        public void onFailure(IDJIError error) {
                          // The camera may still have started, so the outcome is unresolved.
                          main.post(() -> change(started, VideoOperation::unresolved,
                              "start failed: " + error.description()));
                        }
                      });
                });
          }

          public void onFailure(IDJIError error) {
            main.post(() -> change(started, VideoOperation::failedBeforeDispatch,
                "filename token not set: " + error.description()));
          }
        });
    status.accept("Native recording requested: " + started.id);
  }

  void stop() {
    VideoOperation current = operation;
    try {
      if (closed || current == null) throw new IllegalStateException("No active recording to stop");
      current.requestStop();
    } catch (IllegalStateException error) {
      status.accept(error.getMessage());
      return;
    }
    journal(current, "stop requested");
    KeyManager.getInstance()
        .performAction(
            KeyTools.createKey(CameraKey.KeyStopRecord, sdk.camera),
            new CommonCallbacks.CompletionCallbackWithParam<EmptyMsg>() {
              public void onSuccess(EmptyMsg value) {
                status.accept("Stop acknowledged; waiting for the camera to report the recording stopped");
              }

              public void onFailure(IDJIError error) {
                status.accept("Stop failed; camera state unknown: " + error.description());
              }
            });
  }

  /**
   * The camera's recording reports. A stopped report for an unresolved operation settles it: with
   * acknowledgement and observation it is FINALIZING, otherwise FAILED.
   */
  void recording(Boolean value) {
    VideoOperation current = operation;
    if (closed || current == null || !current.blocksCamera()) return;
    if (current.state() == VideoOperation.State.UNRESOLVED && Boolean.FALSE.equals(value)) {
      change(current, VideoOperation::resolveStopped, "camera reported stopped");
    } else {
      change(current, op -> op.reported(value), "camera reported recording " + value);
    }
  }

  /** A generated MP4 becomes a candidate of the latest operation of the same aircraft. */
  void generated(GeneratedMediaFileInfo info, String aircraftSerial) {
    VideoOperation current = operation;
    SessionStore target = session;
    if (closed || current == null || aircraftSerial == null || !aircraftSerial.equals(current.aircraftSerial)
        || info.getIndex() == null || info.getCreateTime() == null) {
      status.accept("Generated video has no matching recording operation; it stays on the SD card");
      return;
    }
    Map<String, Object> candidate = new LinkedHashMap<>();
    candidate.put("schemaVersion", 1);
    candidate.put("kind", "native_video_candidate");
    candidate.put("sessionId", current.sessionId);
    candidate.put("operationId", current.id);
    candidate.put("aircraftSerial", aircraftSerial);
    candidate.put("mediaIndex", info.getIndex());
    candidate.put("cameraCreateTime", info.getCreateTime().toString());
    candidate.put("mediaType", "MP4");
    if (collection.submitControl(
        () -> target.event(current.id + "-" + info.getIndex() + ".candidate", candidate)))
      status.accept("Recorded video " + info.getIndex() + " noted; retrieve originals after landing");
  }

  /** An active operation can no longer be observed, so it is left UNRESOLVED. */
  void disconnect() {
    VideoOperation current = operation;
    if (current != null && current.blocksCamera())
      change(current, VideoOperation::unresolved, "aircraft disconnected");
  }

  void close() {
    disconnect();
    closed = true;
    main.removeCallbacksAndMessages(null);
  }

  /** Applies a step to the current operation and journals the state if it changed. */
  private void change(VideoOperation target, Consumer<VideoOperation> step, String detail) {
    if (operation != target) return;
    VideoOperation.State before = target.state();
    try {
      step.accept(target);
    } catch (IllegalStateException error) {
      status.accept("Recording " + target.id + ": " + error.getMessage());
      return;
    }
    if (target.state() != before) journal(target, detail);
  }

  private void journal(VideoOperation target, String detail) {
    Map<String, Object> record = target.record(System.currentTimeMillis(), detail);
    SessionStore owner = session;
    collection.submitControl(() -> owner.event(target.id + ".video-operation", record));
    status.accept("Recording " + target.id + ": " + record.get("state"));
  }
}
