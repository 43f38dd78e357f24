/*
 * Turns a RoutePlan into an aircraft-ready KMZ and takes it through prepare, upload and start, in
 * that order, with pause, resume and stop once a mission is active. File generation, hashing and
 * validation run on the io executor. Results are applied on the main thread only if nothing
 * changed in the meantime: the draft version for prepare, and the SHA-256 fingerprint plus the
 * telemetry connection epoch for upload and start. The volatile fields are shared between the main
 * thread, the io tasks and the SDK listener callbacks. MissionGate is told of every connection
 * change and checked before start.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dji.v5.common.callback.CommonCallbacks;
import dji.v5.common.error.IDJIError;
import dji.v5.manager.aircraft.waypoint3.WaylineExecutingInfoListener;
import dji.v5.manager.aircraft.waypoint3.WaypointMissionExecuteStateListener;
import dji.v5.manager.aircraft.waypoint3.WaypointMissionManager;

import edu.gallavan.cs.mssn.airlab.core.MissionGate;
import edu.gallavan.cs.mssn.airlab.core.RoutePlan;
import edu.gallavan.cs.mssn.airlab.core.SessionStore;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Fail-closed mission controller. It validates the WPMZ package before upload, requires the exact
 * package and an uninterrupted connection epoch for start, and keeps camera ownership explicit.
 */
final class MissionController {
  private final Context context;
  private final SdkController sdk;
  private final ExecutorService io;
  private final Consumer<String> status;
  private final MissionGate gate = new MissionGate();
  private final Handler main = new Handler(Looper.getMainLooper());
  /**
   * Bumped by invalidateDraft and close; prepare captures the value and drops its result if the
   * value no longer matches when the result reaches the main thread.
   */
  private final AtomicLong draftVersion = new AtomicLong();
  private final WaypointMissionExecuteStateListener stateListener;
  private final WaylineExecutingInfoListener progressListener;
  private volatile boolean listening;
  private volatile boolean closed;
  private volatile boolean cameraInUse;
  /**
   * Covers the gap between the startMission call and the first state callback that reports an
   * active mission, so cameraInUse() already reports busy during that gap.
   */
  private volatile boolean startPending;
  private volatile File prepared;
  private volatile String fingerprint;
  private volatile String activeName;
  private volatile String preparedSummary;

  MissionController(
      Context context, SdkController sdk, ExecutorService io, Consumer<String> status) {
    this.context = context;
    this.sdk = sdk;
    this.io = io;
    this.status = status;
    stateListener =
        state -> {
          String value = state.name();
          // Any state name other than these five counts as the mission using the camera.
          cameraInUse =
              !value.equals("READY")
                  && !value.equals("IDLE")
                  && !value.equals("DISCONNECTED")
                  && !value.equals("FINISHED")
                  && !value.equals("NOT_SUPPORTED");
          // Once the aircraft reports an active or finished state, the pending start has been
          // answered.
          if (cameraInUse || value.equals("FINISHED")) startPending = false;
          status.accept("Mission state: " + state);
        };
    progressListener =
        info -> {
          activeName = info.getMissionFileName();
          status.accept(
              "Mission "
                  + info.getMissionFileName()
                  + ", wayline "
                  + info.getWaylineID()
                  + ", waypoint "
                  + info.getCurrentWaypointIndex());
        };
  }

  /**
   * Every connection change, up or down, calls gate.disconnected(). Listeners are removed before
   * being re-added, so they are never registered twice. Once closed, they are never re-added.
   */
  void connection(boolean connected) {
    gate.disconnected();
    if (!connected) {
      activeName = null;
      cameraInUse = false;
      startPending = false;
    }
    if (listening) {
      manager().removeWaypointMissionExecuteStateListener(stateListener);
      manager().removeWaylineExecutingInfoListener(progressListener);
      listening = false;
    }
    if (connected && !closed) {
      manager().addWaypointMissionExecuteStateListener(stateListener);
      manager().addWaylineExecutingInfoListener(progressListener);
      listening = true;
    }
  }

  private WaypointMissionManager manager() {
    return WaypointMissionManager.getInstance();
  }

  boolean cameraInUse() {
    return cameraInUse || startPending;
  }

  /**
   * Clears the prepared file and fingerprint at once, so upload and start refuse to run until a
   * later prepare finishes.
   */
  void invalidateDraft() {
    draftVersion.incrementAndGet();
    prepared = null;
    fingerprint = null;
    preparedSummary = null;
    gate.invalidate();
  }

  String fingerprint() {
    return fingerprint;
  }

  String summary() {
    return preparedSummary;
  }

  /**
   * Invalidates first and then reads the counter, so this call's token is the incremented value
   * and any earlier in-flight prepare loses.
   */
  void prepare(RoutePlan plan) {
    invalidateDraft();
    long draft = draftVersion.get();
    io.execute(
        () -> {
          try {
            File root = new File(context.getFilesDir(), "missions");
            if (!root.isDirectory() && !root.mkdirs())
              throw new IOException("Cannot create mission folder");
            File file = new File(root, "airlab-" + UUID.randomUUID() + ".kmz");
            WpmzRouteBuilder.generate(context, plan, file);
            String hash = SessionStore.sha256(file);
            // Writes the plan as a JSON file next to the KMZ, named after it with a ".route.json"
            // suffix.
            SessionStore.atomicJson(new File(root, file.getName() + ".route.json"), plan);
            main.post(
                () -> {
                  // A newer prepare, an invalidation or close has happened; the generated files
                  // stay on disk but are not used.
                  if (closed || draft != draftVersion.get()) return;
                  gate.prepare(hash);
                  prepared = file;
                  fingerprint = hash;
                  // The first line gives the point count, speed and height; each point then adds
                  // one "latitude,longitude" line.
                  StringBuilder summary =
                      new StringBuilder(
                          plan.points.size()
                              + " points, "
                              + plan.speedMps
                              + " m/s, "
                              + plan.heightM
                              + " m above takeoff. Photos at waypoints. Finish/RC loss: return home.\n");
                  for (RoutePlan.Point point : plan.points)
                    summary.append(point.latitude).append(",").append(point.longitude).append("\n");
                  preparedSummary = summary.toString();
                  status.accept("Prepared and WPMZ-validated: " + preparedSummary);
                });
          } catch (Exception error) {
            // Reported directly from the io thread, not posted to main like the success path.
            status.accept("Route preparation failed: " + error.getMessage());
          }
        });
  }

  File preparedFile() {
    return prepared;
  }

  /**
   * The file, hash and epoch are snapshotted on the calling thread; a different epoch later means
   * the connection changed.
   */
  void upload() {
    File file = prepared;
    String hash = fingerprint;
    long epoch = sdk.telemetry.epoch();
    if (file == null || hash == null || !sdk.ready() || !sdk.isMavic3E()) {
      status.accept("Prepare a route and connect the Mavic 3E before aircraft upload");
      return;
    }
    io.execute(
        () -> {
          try {
            WpmzRouteBuilder.validate(file);
            // Re-hashing catches a file changed on disk since prepare.
            if (!hash.equals(SessionStore.sha256(file)))
              throw new IOException("Prepared route changed");
            main.post(() -> {
              // A new prepare changes or clears fingerprint, so matching it proves the same draft
              // is still current.
              if (closed || !sdk.ready() || epoch != sdk.telemetry.epoch() || !hash.equals(fingerprint)) {
                status.accept("Route or connection changed before upload");
                return;
              }
              manager()
                  .pushKMZFileToAircraft(
                      file.getPath(),
                      new CommonCallbacks.CompletionCallbackWithProgress<Double>() {
                        @Override
                        public void onProgressUpdate(Double progress) {
                          status.accept("Aircraft mission upload: " + progress);
                        }

                        @Override
                        public void onSuccess() {
                          // Connection changed during the push, so the upload is not recorded in
                          // the gate.
                          if (closed || !sdk.ready() || epoch != sdk.telemetry.epoch()) {
                            gate.disconnected();
                            return;
                          }
                          try {
                            gate.uploaded(hash, epoch);
                            status.accept("Mission uploaded. Flight requires a separate confirmed Start.");
                          } catch (IllegalStateException error) {
                            status.accept(error.getMessage());
                          }
                        }

                        @Override
                        public void onFailure(IDJIError error) {
                          gate.disconnected();
                          status.accept("Mission upload failed: " + error.description());
                        }
                      });
            });
          } catch (Exception error) {
            gate.disconnected();
            status.accept("Mission upload failed: " + error.getMessage());
          }
        });
  }

  /**
   * Checked twice: on io with the epoch taken at call time, then again on main with the current
   * epoch, after the slow hash and wayline lookup.
   */
  void start(boolean confirmed, String reviewedFingerprint, BooleanSupplier collectionActive) {
    File file = prepared;
    String hash = fingerprint;
    long epoch = sdk.telemetry.epoch();
    if (file == null || hash == null) {
      status.accept("Prepare a route first");
      return;
    }
    io.execute(
        () -> {
          try {
            gate.requireStart(hash, epoch, sdk.ready() && sdk.isMavic3E() && collectionActive.getAsBoolean(), confirmed);
            if (!hash.equals(SessionStore.sha256(file))) throw new IOException("Route file changed after upload");
            List<Integer> ids = manager().getAvailableWaylineIDs(file.getPath());
            if (ids == null || ids.isEmpty()) throw new IOException("Mission contains no executable waylines");
            main.post(() -> {
              try {
                // The fingerprint the user reviewed must equal both the snapshot and the current
                // one, so a re-prepare after review is rejected.
                if (closed || !hash.equals(reviewedFingerprint) || !hash.equals(fingerprint))
                  throw new IllegalStateException("Reviewed route changed");
                gate.requireStart(
                    hash,
                    sdk.telemetry.epoch(),
                    sdk.ready() && sdk.isMavic3E() && collectionActive.getAsBoolean(),
                    confirmed);
                // Drops the ".kmz" extension: for example, "airlab-<uuid>.kmz" becomes
                // "airlab-<uuid>".
                activeName = name(file);
                // Set before the call so cameraInUse() reports busy immediately.
                startPending = true;
                manager().startMission(activeName, ids, callback("Start"));
              } catch (IllegalStateException error) {
                status.accept("Start rejected: " + error.getMessage());
              }
            });
          } catch (Exception error) {
            status.accept("Start rejected: " + error.getMessage());
          }
        });
  }

  void pause() {
    // activeName can also come from the progress listener. Only names with the "airlab-" prefix
    // used by prepare are accepted.
    if (!sdk.ready() || activeName == null || !activeName.startsWith("airlab-")) {
      status.accept("Aircraft is disconnected");
      return;
    }
    manager().pauseMission(callback("Pause"));
  }

  void resume() {
    if (!sdk.ready() || activeName == null || !activeName.startsWith("airlab-")) {
      status.accept("Aircraft is disconnected");
      return;
    }
    manager().resumeMission(callback("Resume"));
  }

  void stop() {
    String mission = activeName;
    if (!sdk.ready() || mission == null || !mission.startsWith("airlab-")) {
      status.accept("No connected mission to stop");
      return;
    }
    // The progress listener may report the name with ".kmz", while start stores it without; both
    // forms reach stopMission without the extension.
    manager()
        .stopMission(
            mission.endsWith(".kmz") ? mission.substring(0, mission.length() - 4) : mission,
            callback("Stop"));
  }

  private static String name(File file) {
    // Assumes a four-character extension such as ".kmz" and removes the last four characters.
    return file.getName().substring(0, file.getName().length() - 4);
  }

  /**
   * Only a Stop success or a Start failure clears startPending; other outcomes are only reported.
   */
  private CommonCallbacks.CompletionCallback callback(String action) {
    return new CommonCallbacks.CompletionCallback() {
      @Override
      public void onSuccess() {
        if (action.equals("Stop")) startPending = false;
        status.accept(action + " command acknowledged; check mission execution status");
      }

      @Override
      public void onFailure(IDJIError error) {
        if (action.equals("Start")) startPending = false;
        status.accept(action + " failed: " + error.description());
      }
    };
  }

  /**
   * Unregisters listeners first. Bumping the draft version discards any in-flight prepare.
   * Removing callbacks drops main-thread tasks already posted; tasks posted later still see closed
   * and return.
   */
  void close() {
    connection(false);
    closed = true;
    draftVersion.incrementAndGet();
    main.removeCallbacksAndMessages(null);
  }
}
