/*
 * Uploads each deliverable file of a session to the task-log endpoint and records the SHA-256 of
 * every accepted file in a per-configuration ledger inside the session folder. A retry then skips
 * files whose current content was already acknowledged. Config builds the endpoint and form
 * fields, gates MP4 files and derives the ledger name. deliver checks every file against the video
 * gate before any upload, then uploads in order and rewrites the ledger after each acknowledgment.
 */
package edu.gallavan.cs.mssn.airlab.core;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Retryable transfer ledger: a file is marked complete only after the server accepts it. */
public final class SessionDelivery {
    public interface Progress { void update(String name, int completed, int total); }
    public static final class Config {
        public final URL endpoint; public final Map<String, String> fields; public final String sessionId;
        private final boolean videoAccepted; private final long maximumVideoBytes;
        /** Defaults intentionally reject MP4 until its exact server contract has been confirmed. */
        public Config(String base, String task, String version, String round, String user, String sessionIdentity) throws IOException {
            // Passing false and 0 means any MP4 bound for a non-loopback host is refused.
            this(base, task, version, round, user, sessionIdentity, false, 0L);
        }
        /** Production MP4 delivery additionally requires an affirmative format confirmation plus a positive size limit. */
        public Config(String base, String task, String version, String round, String user, String sessionIdentity,
                      boolean confirmsMp4ForThisExactTaskRegistration, long maxVideoBytesForThisExactTaskRegistration) throws IOException {
            videoAccepted = confirmsMp4ForThisExactTaskRegistration;
            maximumVideoBytes = maxVideoBytesForThisExactTaskRegistration;
            if (base == null || base.trim().isEmpty()) throw new IOException("Server URL is required; production delivery is unconfigured");
            endpoint = new URL(base.replaceAll("/+$", "") + "/tasklogs/create/");
            TaskLogUpload.validateEndpoint(endpoint);
            fields = new LinkedHashMap<>(); fields.put("task", task); fields.put("taskversion", version); fields.put("roundinfo", round); fields.put("created_by", user);
            // Values are checked after insertion, so a null or blank task, version, round or user
            // fails here.
            for (String value : fields.values()) if (value == null || value.trim().isEmpty()) throw new IOException("Task ID, version, round and user are required");
            // A null session identity is stored as empty text.
            sessionId = sessionIdentity == null ? "" : sessionIdentity;
        }
        void requireVideoContract(File file) throws IOException {
            // Only names ending in .mp4, in any letter case, are subject to the video rules.
            if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".mp4")) return;
            boolean loopback = endpoint.getHost().equals("127.0.0.1") || endpoint.getHost().equals("localhost") || endpoint.getHost().equals("10.0.2.2");
            // The three listed hosts skip the confirmation requirement, but a positive size limit
            // still applies to them on the next line.
            if (!loopback && (!videoAccepted || maximumVideoBytes <= 0)) throw new IOException("Video delivery disabled: confirm MP4/H.264 acceptance and maximum file bytes for this exact task registration");
            if (maximumVideoBytes > 0 && file.length() > maximumVideoBytes) throw new IOException("Video exceeds the confirmed server file limit; controller original retained");
        }
        String identity() throws IOException {
            try { MessageDigest digest = MessageDigest.getInstance("SHA-256"); StringBuilder out = new StringBuilder();
                // The ledger name is the lowercase hex SHA-256 of the endpoint text plus the JSON
                // of the fields, so changing the endpoint, task, version, round or user starts a
                // separate ledger.
                for (byte value : digest.digest((endpoint + SessionStore.JSON.toJson(fields)).getBytes(StandardCharsets.UTF_8))) out.append(String.format(Locale.ROOT, "%02x", value & 0xff));
                return out.toString(); } catch (NoSuchAlgorithmException exception) { throw new IOException(exception); }
        }
    }
    public static int deliver(SessionStore session, Config config, TaskLogUpload.Cancellation cancellation, Progress progress) throws IOException {
        List<File> files = session.deliverableFiles();
        // Every file is checked before the first upload, so a disallowed video stops delivery with
        // nothing sent.
        for (File file : files) config.requireVideoContract(file);
        File ledgerFile = new File(session.directory, "delivery-" + config.identity() + ".acks.json");
        // The ledger maps each file name to the digest the server accepted.
        Map<String, Object> acknowledged = ledgerFile.isFile() ? SessionStore.readMap(ledgerFile) : new LinkedHashMap<>(); int completed = 0;
        for (File file : files) {
            if (cancellation.isCancelled()) throw new IOException("Delivery cancelled; local files retained");
            String digest = SessionStore.sha256(file);
            // A file is skipped only when its current digest equals the stored one, so changed
            // content is uploaded again.
            if (!digest.equals(acknowledged.get(file.getName()))) {
                if (!TaskLogUpload.upload(config.endpoint, file, config.fields, config.sessionId, cancellation))
                    throw new IOException("No server acknowledgment for " + file.getName() + "; retry will retain local data");
                // Saving after each acknowledgment keeps earlier acknowledgments if a later upload
                // fails.
                acknowledged.put(file.getName(), digest); SessionStore.atomicJson(ledgerFile, acknowledged);
            }
            // Skipped files count as completed too, so a successful run returns the full file
            // count.
            progress.update(file.getName(), ++completed, files.size());
        }
        return completed;
    }
}
