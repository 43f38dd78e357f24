/*
 * Checks a stopped session's deliverable files before a task-round handoff and returns them in a
 * fresh list. It first requires a closed manifest that belongs to this folder. It then parses each
 * JSON sidecar by suffix (media records, generated photo metadata, video operations and generated
 * MP4 candidates), checking session identity and field types. After the scan it cross-checks that
 * each finalizing operation has a downloaded native video, each native video maps to a finalizing
 * operation, and each candidate matches exactly one retrieved segment. Any violation becomes an
 * IOException with a readable reason.
 */
package edu.gallavan.cs.mssn.airlab.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Conservative task-round boundary that carries only provider-complete, confirmed work. */
public final class RoundInventory {
    private RoundInventory() {}

    public static List<File> files(SessionStore session) throws IOException {
        if (session == null) throw new IOException("Select a stopped collection session first");
        try { return checkedFiles(session); }
        catch (IllegalArgumentException | ClassCastException exception) {
            // These runtime exceptions, raised while reading or checking metadata, are rethrown as
            // IOException with the cause attached, so callers handle only one failure type.
            throw new IOException("Malformed session metadata; retain the session for inspection", exception);
        }
    }

    private static List<File> checkedFiles(SessionStore session) throws IOException {
        List<File> files = session.deliverableFiles();
        // The count limit is enforced before any file is parsed.
        if (files.size() > 512)
            throw new IOException("A task-round handoff supports at most 512 completed files");
        String sessionId = session.directory.getName();
        Map<String, Object> manifest = SessionStore.readMap(new File(session.directory, "session.json"));
        identity(manifest, sessionId, "session.json");
        // The state must be exactly the text "closed"; a missing or non-text state already threw
        // inside text.
        if (!"closed".equals(text(manifest, "state", "session.json")))
            throw new IOException("End collection before preparing its task round");
        List<Map<String, Object>> videos = new ArrayList<>(), candidates = new ArrayList<>();
        Map<String, Map<String, Object>> operations = new LinkedHashMap<>();
        int media = 0;
        for (File file : files) {
            // Comparing canonical paths refuses a file that is missing or whose real parent, after
            // resolving links, is not this session folder.
            if (!file.isFile() || !session.directory.getCanonicalFile().equals(file.getCanonicalFile().getParentFile()))
                throw new IOException("Completed file is outside or missing from its session: " + file.getName());
            String name = file.getName();
            if (name.endsWith(".record.json")) {
                Map<String, Object> record = SessionStore.readMap(file); identity(record, sessionId, name);
                String kind = text(record, "kind", name);
                File artifact = new File(session.directory, SessionStore.safeName(text(record, "filename", name)));
                long size = integer(record, "byteLength", Long.MAX_VALUE, name);
                // A zero byteLength is refused, and a missing artifact also fails here because
                // File.length returns 0 for it.
                if (size <= 0 || size != artifact.length()) throw invalid(name, "completed media length does not match its record");
                // Native videos are kept for the later cross-checks, photos are only validated,
                // and decoded previews need only the shared checks; all three count toward media.
                if ("native_video".equals(kind)) { videoIdentity(record, sessionId, name); videos.add(record); }
                else if ("native_photo".equals(kind)) photoIdentity(record, sessionId, name);
                else if (!"decoded_preview".equals(kind)) throw invalid(name, "unsupported captured-media kind");
                media++;
            } else if (name.endsWith(".generated.json")) {
                Map<String, Object> record = SessionStore.readMap(file);
                if (!"native_photo".equals(text(record, "kind", name))) throw invalid(name, "expected native photograph metadata");
                photoIdentity(record, sessionId, name);
            } else if (name.endsWith(".video-operation.json")) {
                Map<String, Object> operation = SessionStore.readMap(file); identity(operation, sessionId, name);
                String operationId = text(operation, "operationId", name); text(operation, "aircraftSerial", name);
                String state = text(operation, "state", name);
                boolean acknowledged = flag(operation, "startAcknowledged", name), observed = flag(operation, "recordingObserved", name);
                // FAILED is accepted only when neither flag is set, and FINALIZING only when both
                // are; for example, FAILED with startAcknowledged true throws. In-progress and
                // unknown states always throw.
                if ("FAILED".equals(state)) { if (acknowledged || observed) throw invalid(name, "failed recording has an uncertain outcome; reconcile its original first"); }
                else if ("FINALIZING".equals(state)) { if (!acknowledged || !observed) throw invalid(name, "recording was not both acknowledged and observed"); }
                else if ("PREPARING".equals(state) || "STARTING".equals(state) || "RECORDING".equals(state) || "STOPPING".equals(state) || "UNRESOLVED".equals(state))
                    throw invalid(name, "recording is " + state + "; stop and reconcile it before handoff");
                else throw invalid(name, "unknown video operation state " + state);
                // Map.put returns the earlier entry, so a second file with the same operationId is
                // refused.
                if (operations.put(operationId, operation) != null) throw invalid(name, "duplicate video operation identity");
            } else if (name.endsWith(".candidate.json")) {
                // Candidates get the video identity checks now and are matched against retrieved
                // videos after the scan.
                Map<String, Object> candidate = SessionStore.readMap(file); videoIdentity(candidate, sessionId, name);
                if (!"MP4".equals(text(candidate, "mediaType", name))) throw invalid(name, "expected an MP4 generated candidate");
                candidates.add(candidate);
            }
        }
        // Any nonzero count reported by the session blocks the handoff.
        if (session.unretrievedNativePhotos() != 0) throw new IOException("Download every known native photograph before handing off the task round");
        // A FINALIZING operation needs at least one native video with the same operationId,
        // aircraftSerial and sessionId; FAILED operations need none.
        for (Map<String, Object> operation : operations.values())
            if ("FINALIZING".equals(operation.get("state")) && videos.stream().noneMatch(video -> sameOperation(operation, video)))
                throw new IOException("Download the native video for operation " + operation.get("operationId") + " before handoff");
        // This is the reverse direction: a video whose operation is absent, FAILED or recorded
        // under another aircraft or session is refused.
        for (Map<String, Object> video : videos) {
            Map<String, Object> operation = operations.get(video.get("operationId"));
            if (operation == null || !"FINALIZING".equals(operation.get("state")) || !sameOperation(operation, video))
                throw new IOException("Completed native video does not match a confirmed stopped recording operation");
        }
        // The count must be exactly one: zero means the parent segment was not retrieved, and two
        // means the match is ambiguous.
        for (Map<String, Object> candidate : candidates) {
            // A generated segment is valid only when its exact native parent and camera segment have
            // both been retrieved. Matching by operation alone would wrongly accept unrelated videos.
            if (videos.stream().filter(video -> sameOperation(candidate, video)
                    && Objects.equals(candidate.get("mediaIndex"), video.get("mediaIndex"))
                    && Objects.equals(candidate.get("cameraCreateTime"), video.get("cameraCreateTime"))).count() != 1)
                throw new IOException("Retrieve and reconcile generated video segment " + candidate.get("mediaIndex") + " before handoff");
        }
        // Only .record.json files add to media, so sidecars alone cannot make a round.
        if (media == 0) throw new IOException("No completed photograph, preview image or video is available for this task round");
        // The result is a copy in the order returned by deliverableFiles.
        return new ArrayList<>(files);
    }

    /**
     * Objects.equals treats two absent values as equal; each map passed here has already had these
     * keys checked as nonempty text.
     */
    private static boolean sameOperation(Map<String, Object> left, Map<String, Object> right) {
        return Objects.equals(left.get("operationId"), right.get("operationId"))
                && Objects.equals(left.get("aircraftSerial"), right.get("aircraftSerial"))
                && Objects.equals(left.get("sessionId"), right.get("sessionId"));
    }
    private static void videoIdentity(Map<String, Object> record, String sessionId, String name) throws IOException {
        identity(record, sessionId, name); text(record, "operationId", name); text(record, "aircraftSerial", name);
        integer(record, "mediaIndex", Integer.MAX_VALUE, name); text(record, "cameraCreateTime", name);
    }
    /**
     * Unlike videos, a photo may lack cameraCreateTime, but when it is present it must be text.
     */
    private static void photoIdentity(Map<String, Object> record, String sessionId, String name) throws IOException {
        identity(record, sessionId, name); text(record, "aircraftSerial", name); integer(record, "mediaIndex", Integer.MAX_VALUE, name);
        Object creation = record.get("cameraCreateTime");
        if (creation != null && !(creation instanceof String)) throw invalid(name, "cameraCreateTime must be text or unavailable");
    }
    private static void identity(Map<String, Object> record, String sessionId, String name) throws IOException {
        if (!sessionId.equals(text(record, "sessionId", name))) throw invalid(name, "session identity does not match its folder");
    }
    private static String text(Map<String, Object> record, String key, String name) throws IOException {
        // Rejects a missing, non-text or whitespace-only value.
        Object value = record.get(key); if (!(value instanceof String) || ((String) value).trim().isEmpty()) throw invalid(name, key + " must be nonempty text"); return (String) value;
    }
    private static boolean flag(Map<String, Object> record, String key, String name) throws IOException {
        Object value = record.get(key); if (!(value instanceof Boolean)) throw invalid(name, key + " must be true or false"); return (Boolean) value;
    }
    private static long integer(Map<String, Object> record, String key, long max, String name) throws IOException {
        Object value = record.get(key); if (!(value instanceof Number)) throw invalid(name, key + " must be a nonnegative integer");
        // Any Number is accepted through its double value: 3.0 passes as 3, while 3.5, -1, NaN or
        // a value above max throws.
        double number = ((Number) value).doubleValue(); if (Double.isNaN(number) || Double.isInfinite(number) || number < 0 || number != Math.floor(number) || number > max)
            throw invalid(name, key + " must be a nonnegative integer");
        return ((Number) value).longValue();
    }
    private static IOException invalid(String name, String issue) { return new IOException("Invalid " + name + ": " + issue); }
}
