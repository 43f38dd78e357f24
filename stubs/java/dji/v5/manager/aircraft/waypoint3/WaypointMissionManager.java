// Stand-in for the drone SDK's waypoint mission manager on the simulated aircraft. An upload reads
// the KMZ and remembers it under its name; only that mission starts, on wayline ids the KMZ holds.
// Start reports EXECUTING and progress (mission file, wayline, waypoint 0); pause, resume and stop
// move the state. Nothing is flown.
package dji.v5.manager.aircraft.waypoint3;

import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.SimulatedAircraft;
import dji.v5.manager.aircraft.waypoint3.model.WaylineExecutingInfo;
import dji.v5.manager.aircraft.waypoint3.model.WaypointMissionExecuteState;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WaypointMissionManager {
    private static final WaypointMissionManager INSTANCE = new WaypointMissionManager();
    private final List<WaypointMissionExecuteStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<WaylineExecutingInfoListener> infoListeners = new CopyOnWriteArrayList<>();
    private volatile String uploaded;
    private volatile List<Integer> uploadedWaylines;
    private volatile String executing;
    private volatile WaypointMissionExecuteState state = WaypointMissionExecuteState.IDLE;

    public static WaypointMissionManager getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: the aircraft as it is at start, with no mission on board. */
    public void reset() {
        uploaded = null;
        uploadedWaylines = null;
        executing = null;
        state = WaypointMissionExecuteState.IDLE;
    }

    public void addWaypointMissionExecuteStateListener(WaypointMissionExecuteStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeWaypointMissionExecuteStateListener(WaypointMissionExecuteStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addWaylineExecutingInfoListener(WaylineExecutingInfoListener listener) {
        infoListeners.add(listener);
    }

    public void removeWaylineExecutingInfoListener(WaylineExecutingInfoListener listener) {
        infoListeners.remove(listener);
    }

    public void pushKMZFileToAircraft(String path, CommonCallbacks.CompletionCallbackWithProgress<Double> callback) {
        SimulatedAircraft.post(() -> {
            List<Integer> waylines;
            try {
                waylines = waylines(path);
            } catch (IOException error) {
                callback.onFailure(SimulatedAircraft.error("Cannot read mission file: " + error.getMessage()));
                return;
            }
            if (!SimulatedAircraft.connected() || executing != null) {
                callback.onFailure(SimulatedAircraft.error("Aircraft cannot take a mission now"));
                return;
            }
            // The upload progress here is two fixed steps, 0.5 and then 1.0, sent at once with no
            // file being sent; the SDK reports progress as the KMZ is actually transferred to the
            // aircraft.
            callback.onProgressUpdate(0.5);
            callback.onProgressUpdate(1.0);
            uploaded = new File(path).getName().replaceAll("\\.kmz$", "");
            uploadedWaylines = waylines;
            change(WaypointMissionExecuteState.READY);
            callback.onSuccess();
        });
    }

    public List<Integer> getAvailableWaylineIDs(String path) {
        try {
            return waylines(path);
        } catch (IOException error) {
            return new ArrayList<>();
        }
    }

    private static List<Integer> waylines(String path) throws IOException {
        try (ZipFile kmz = new ZipFile(path)) {
            ZipEntry entry = kmz.getEntry("wpmz/waylines.wpml");
            if (entry == null) throw new IOException("No wpmz/waylines.wpml");
            String text = new String(kmz.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
            List<Integer> ids = new ArrayList<>();
            Matcher id = Pattern.compile("<wpml:waylineId>(\\d+)</wpml:waylineId>").matcher(text);
            while (id.find()) ids.add(Integer.parseInt(id.group(1)));
            return ids;
        }
    }

    public void startMission(String missionFileName, List<Integer> waylineIDs, CommonCallbacks.CompletionCallback callback) {
        SimulatedAircraft.post(() -> {
            if (!SimulatedAircraft.connected() || !missionFileName.equals(uploaded) || executing != null
                    || waylineIDs.isEmpty() || !uploadedWaylines.containsAll(waylineIDs)) {
                callback.onFailure(SimulatedAircraft.error("Mission " + missionFileName + " is not uploaded and ready"));
                return;
            }
            executing = missionFileName;
            change(WaypointMissionExecuteState.EXECUTING);
            // Progress is reported only once here, at waypoint 0 of the first requested wayline,
            // and never advances; the SDK keeps sending updates as the aircraft flies past each
            // waypoint.
            WaylineExecutingInfo info = new WaylineExecutingInfo(missionFileName + ".kmz", waylineIDs.get(0), 0);
            for (WaylineExecutingInfoListener listener : infoListeners) listener.onWaylineExecutingInfoUpdate(info);
            callback.onSuccess();
        });
    }

    public void pauseMission(CommonCallbacks.CompletionCallback callback) {
        move(WaypointMissionExecuteState.EXECUTING, WaypointMissionExecuteState.INTERRUPTED, callback);
    }

    public void resumeMission(CommonCallbacks.CompletionCallback callback) {
        move(WaypointMissionExecuteState.INTERRUPTED, WaypointMissionExecuteState.EXECUTING, callback);
    }

    public void stopMission(String missionFileName, CommonCallbacks.CompletionCallback callback) {
        SimulatedAircraft.post(() -> {
            if (executing == null || !executing.equals(missionFileName)) {
                callback.onFailure(SimulatedAircraft.error("Mission " + missionFileName + " is not executing"));
                return;
            }
            executing = null;
            change(WaypointMissionExecuteState.READY);
            callback.onSuccess();
        });
    }

    private void move(WaypointMissionExecuteState from, WaypointMissionExecuteState to,
                      CommonCallbacks.CompletionCallback callback) {
        SimulatedAircraft.post(() -> {
            if (state != from) {
                callback.onFailure(SimulatedAircraft.error("Mission is " + state));
                return;
            }
            change(to);
            callback.onSuccess();
        });
    }

    private void change(WaypointMissionExecuteState next) {
        state = next;
        for (WaypointMissionExecuteStateListener listener : stateListeners) listener.onMissionStateUpdate(next);
    }
}
