/*
 * Tracks one native video recording through a state machine and turns it into a flat map record
 * whose filename token later links a downloaded clip back to it. The caller builds it only while
 * the camera reports stopped, calls dispatched once, then feeds acknowledged and reported in any
 * order, and RECORDING needs both. A null report parks it in UNRESOLVED until resolveStopped
 * decides.
 */
package edu.gallavan.cs.mssn.airlab.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Tracks the state of a native video recording operation. */
public final class VideoOperation {
    public enum State {
        PREPARING,
        STARTING,
        RECORDING,
        STOPPING,
        FINALIZING,
        UNRESOLVED,
        FAILED
    }

    /**
     * ALV plus the first 16 hex digits of a random dashless UUID gives the exact form the
     * ALV[0-9a-f]{16} check in matches expects.
     */
    public final String id = "ALV" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    public final String aircraftSerial;
    public final String sessionId;
    public final long requestedUtcMs;

    private State state = State.PREPARING;
    /**
     * Both flags are only ever set to true; confirmed and the STARTING-to-RECORDING step need
     * both.
     */
    private boolean acknowledged;
    private boolean observed;

    public VideoOperation(String aircraftSerial, String sessionId, long now, Boolean cameraRecording) {
        // Only a report of exactly FALSE is accepted; a null or TRUE camera state throws, as does
        // a blank serial or a null session id.
        if (aircraftSerial == null || aircraftSerial.trim().isEmpty() || sessionId == null
                || !Boolean.FALSE.equals(cameraRecording)) {
            throw new IllegalStateException("Known aircraft identity and reported stopped camera are required");
        }
        this.aircraftSerial = aircraftSerial;
        this.sessionId = sessionId;
        requestedUtcMs = now;
    }

    public State state() {
        return state;
    }

    public void dispatched() {
        require(State.PREPARING);
        state = State.STARTING;
    }

    /**
     * Acknowledgment alone never promotes; reported(true) then acknowledged(), or the reverse,
     * both end in RECORDING.
     */
    public void acknowledged() {
        acknowledged = true;
        if (observed && state == State.STARTING) {
            state = State.RECORDING;
        }
    }

    public void reported(Boolean recording) {
        // An unknown camera state moves the operation to UNRESOLVED from any state, even
        // FINALIZING or FAILED.
        if (recording == null) {
            unresolved();
            return;
        }
        // A true report counts only while STARTING, RECORDING or STOPPING; in any other state it
        // leaves observed unchanged.
        if (recording && (state == State.STARTING || state == State.RECORDING || state == State.STOPPING)) {
            observed = true;
            if (acknowledged && state == State.STARTING) {
                state = State.RECORDING;
            }
        } else if (!recording && (state == State.RECORDING || state == State.STOPPING
                || state == State.STARTING && observed)) {
            // A false report finalizes only once recording was seen; a STARTING operation that was
            // never observed stays STARTING.
            state = State.FINALIZING;
        }
    }

    public void requestStop() {
        // UNRESOLVED is allowed here, so a stop can be requested while the camera state is
        // unknown.
        if (state != State.RECORDING && state != State.STARTING && state != State.UNRESOLVED) {
            throw new IllegalStateException("No active recording to stop");
        }
        state = State.STOPPING;
    }

    public void resolveStopped() {
        require(State.UNRESOLVED);
        // Without both acknowledgment and an observed recording there is no confirmed clip, so the
        // operation fails instead.
        state = confirmed() ? State.FINALIZING : State.FAILED;
    }

    public boolean confirmed() {
        return acknowledged && observed;
    }

    public boolean blocksCamera() {
        // Every state except the two terminal ones keeps the camera reserved, including PREPARING
        // and UNRESOLVED.
        return state != State.FINALIZING && state != State.FAILED;
    }

    public void unresolved() {
        state = State.UNRESOLVED;
    }

    public void failedBeforeDispatch() {
        require(State.PREPARING);
        state = State.FAILED;
    }

    private void require(State expected) {
        if (state != expected) {
            throw new IllegalStateException("Unexpected video state: " + state);
        }
    }

    public Map<String, Object> record(long now, String detail) {
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("schemaVersion", 1);
        object.put("kind", "native_video_operation");
        object.put("operationId", id);
        object.put("filenameToken", id);
        object.put("aircraftSerial", aircraftSerial);
        object.put("sessionId", sessionId);
        object.put("requestedUtcMs", requestedUtcMs);
        object.put("updatedUtcMs", now);
        object.put("state", state.name());
        object.put("startAcknowledged", acknowledged);
        object.put("recordingObserved", observed);
        object.put("detail", detail);
        object.put("storage", "aircraft SD card; controller copy only after original retrieval");
        object.put("association", "unique filename token; SDK index and creation time corroborate generated candidates");
        return object;
    }

    public static boolean matches(
            Map<String, Object> operation,
            String aircraftSerial,
            String remoteFilename
    ) {
        // Boolean.TRUE.equals needs real Boolean entries, so a missing or non-boolean flag fails;
        // state is compared as the name stored by record.
        if (!Boolean.TRUE.equals(operation.get("startAcknowledged"))
                || !Boolean.TRUE.equals(operation.get("recordingObserved"))
                || !"FINALIZING".equals(operation.get("state"))
                || !Objects.equals(aircraftSerial, operation.get("aircraftSerial"))) {
            return false;
        }
        Object token = operation.get("filenameToken");
        // The name must end in underscore, token, optional _alphanumeric segments and an mp4
        // extension in any case: X_ALV0123456789abcdef_W.MP4 matches, X_ALV0123456789abcdef.mov
        // does not.
        return token instanceof String && ((String) token).matches("ALV[0-9a-f]{16}")
                && remoteFilename != null && remoteFilename
                .matches(".*_" + token + "(?:_[A-Za-z0-9]+)*\\.(?i:mp4)");
    }
}
