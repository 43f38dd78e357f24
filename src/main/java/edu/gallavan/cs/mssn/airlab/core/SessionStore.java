/*
 * Keeps one data-collection session on disk as a folder holding a JSON manifest, an append-only
 * telemetry log, event files, images and per-image checksum records. create builds the folder and
 * the first manifest, and the constructor reads that manifest back into memory. close changes the
 * manifest state, and deliverableFiles refuses to list anything until that has happened. Every
 * whole-file write goes through atomicBytes, which writes and syncs a uniquely named .part file
 * and then renames it. Each image is committed before its .record.json is written, and delivery
 * re-hashes every image against that record.
 */
package edu.gallavan.cs.mssn.airlab.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SessionStore {
  /**
   * serializeNulls keeps a key whose value is null in the written JSON instead of dropping it.
   */
  public static final Gson JSON = new GsonBuilder().serializeNulls().create();
  public final File directory;
  /**
   * In-memory copy of session.json, replaced only after a write has succeeded, so it never runs
   * ahead of the file on disk.
   */
  private Map<String, Object> manifest;

  public SessionStore(File directory) throws IOException {
    this.directory = directory;
    if (!directory.isDirectory()) throw new IOException("Session directory is missing");
    // A missing or empty manifest makes construction fail through readMap.
    manifest = readMap(new File(directory, "session.json"));
  }

  public static SessionStore create(File root, String label, long startedUtcMs) throws IOException {
    // The first character must be a letter or digit, followed by up to 63 more of the allowed
    // characters, so "run_01" passes and "-run" throws.
    if (label == null || !label.matches("[A-Za-z0-9][A-Za-z0-9_-]{0,63}")) {
      throw new IllegalArgumentException("Session label: 1–64 letters, digits, hyphens or underscores");
    }
    // The folder name is label, start time and the first 8 hex characters of a random UUID, for
    // example run_01-1000-3f2a9c1b. Two sessions with the same label and start time therefore
    // still get distinct folders, and mkdirs returning false aborts creation.
    File directory = new File(root, label + "-" + startedUtcMs + "-" + UUID.randomUUID().toString().substring(0, 8));
    if (!directory.mkdirs()) throw new IOException("Cannot create session folder");
    Map<String, Object> manifest = new LinkedHashMap<>();
    manifest.put("schemaVersion", 1);
    manifest.put("label", label);
    manifest.put("startedUtcMs", startedUtcMs);
    // The session id equals the folder name and is stamped on every telemetry line and image
    // record.
    manifest.put("sessionId", directory.getName());
    manifest.put("state", "collecting");
    manifest.put("aircraftTarget", "DJI Mavic 3E");
    manifest.put("cameraExposureSynchronized", false);
    manifest.put("association", "latest callbacks sampled at preview-frame or media-generated callback arrival");
    manifest.put("units", "latitude/longitude WGS84 degrees; heading degrees, north=0 per DJI compass; battery percent; altitude meters relative to takeoff per KeyAltitude");
    // The manifest must exist before the constructor runs, because the constructor reads it back.
    atomicJson(new File(directory, "session.json"), manifest);
    return new SessionStore(directory);
  }

  public boolean isClosed() { return "closed".equals(manifest.get("state")); }
  public void close(long endedUtcMs) throws IOException {
    // A second close does nothing, so the first endedUtcMs stays recorded.
    if (isClosed()) return;
    // Changes go into a copy, so if the write throws, the in-memory manifest still says
    // collecting.
    Map<String, Object> next = new LinkedHashMap<>(manifest);
    next.put("state", "closed");
    next.put("endedUtcMs", endedUtcMs);
    atomicJson(new File(directory, "session.json"), next);
    manifest = next;
  }

  /** Header-free JSON Lines; one complete record per call, synced to disk. */
  public void appendTelemetry(Map<String, Object> sample) throws IOException {
    // Copying leaves the caller's map untouched when sessionId is added, and any sessionId already
    // in the sample is overwritten.
    Map<String, Object> copy = new LinkedHashMap<>(sample);
    copy.put("sessionId", directory.getName());
    // Opening in append mode on each call creates the file on the first sample and keeps no handle
    // open between calls.
    try (FileOutputStream out = new FileOutputStream(new File(directory, "telemetry.jsonl"), true)) {
      out.write((JSON.toJson(copy) + "\n").getBytes(StandardCharsets.UTF_8));
      out.getFD().sync();
    }
  }

  public void event(String filename, Object record) throws IOException {
    // The .json suffix is added after validation, so "x.generated" becomes x.generated.json.
    // Delivery only picks up names ending in .generated.json, .video-operation.json or
    // .candidate.json.
    atomicJson(new File(directory, safeName(filename) + ".json"), record);
  }

  /** Write the bytes completely, then publish the public file with an atomic rename.
   *  A process interruption can leave only a .part file for diagnosis, never a partial
   *  image with a final filename. */
  public File commitImage(String filename, byte[] jpeg, Map<String, Object> metadata) throws IOException {
    File output = new File(directory, safeName(filename));
    // An existing file with this name fails the call before any bytes are written.
    if (output.exists()) throw new IOException("Image already exists");
    atomicBytes(output, jpeg);
    // The record is written only after the image has been renamed into place, so a record never
    // names an image that is still partial.
    commitImageRecord(output, metadata);
    return output;
  }

  public void commitImageRecord(File image, Map<String, Object> metadata) throws IOException {
    // Canonical paths resolve links and relative segments, so the image must sit directly in this
    // session folder. A missing or empty file is refused as well.
    if (!image.getCanonicalFile().getParentFile().equals(directory.getCanonicalFile())
        || !image.isFile() || image.length() == 0L) {
      throw new IOException("Image is not a completed session file");
    }
    Map<String, Object> record = new LinkedHashMap<>(metadata);
    record.put("sessionId", directory.getName());
    record.put("filename", image.getName());
    record.put("byteLength", image.length());
    // This hash is of the bytes on disk now; deliverableFiles recomputes it and compares.
    record.put("sha256", sha256(image));
    // For a.jpg the record is a.jpg.record.json, and committing the same image again replaces that
    // record.
    atomicJson(new File(directory, image.getName() + ".record.json"), record);
  }

  /** Collection has ended, so every manifest must be readable and every image file must match
   *  its durable metadata. Delivery fails instead of sending suspect media. */
  public List<File> deliverableFiles() throws IOException {
    if (!isClosed()) throw new IOException("End collection before delivery");
    List<File> files = new ArrayList<>();
    // The manifest is always listed first, and telemetry is listed only when non-empty.
    files.add(new File(directory, "session.json"));
    File telemetry = new File(directory, "telemetry.jsonl");
    if (telemetry.isFile() && telemetry.length() > 0L) files.add(telemetry);
    File[] children = directory.listFiles();
    if (children == null) throw new IOException("Cannot list session");
    // listFiles returns files in no fixed order, so sorting by name makes the delivery order
    // repeatable.
    Arrays.sort(children, Comparator.comparing(File::getName));
    for (File child : children) {
      // Event and candidate metadata have no checksum, so unreadable JSON fails delivery.
      if (child.getName().endsWith(".generated.json")
          || child.getName().endsWith(".video-operation.json")
          || child.getName().endsWith(".candidate.json")) {
        readMap(child);
        files.add(child);
      }
      // Images enter the list only through a verified record, each followed by that record. Images
      // without a record and .part files are never delivered.
      if (!child.getName().endsWith(".record.json")) continue;
      Map<String, Object> record = readMap(child);
      // The stored name is validated again, so a record that lacks a filename or names a path
      // throws.
      File image = new File(directory, safeName((String) record.get("filename")));
      // One missing image or hash mismatch fails the whole delivery rather than skipping that
      // file.
      if (!image.isFile() || !sha256(image).equals(record.get("sha256"))) {
        throw new IOException("Image integrity check failed");
      }
      files.add(image);
      files.add(child);
    }
    return files;
  }

  /** Count media-generated events that still lack a matching native_photo record. */
  public int unretrievedNativePhotos() throws IOException {
    File[] events = directory.listFiles((directory, name) -> name.endsWith(".generated.json"));
    File[] records = directory.listFiles((directory, name) -> name.endsWith(".record.json"));
    if (events == null || records == null) throw new IOException("Cannot list session photo records");
    Set<String> retrieved = new HashSet<>();
    for (File file : records) {
      Map<String, Object> record = readMap(file);
      // Only records of kind native_photo count as retrieved; records of other kinds are ignored.
      if ("native_photo".equals(record.get("kind"))) retrieved.add(photoIdentity(record));
    }
    int unretrieved = 0;
    for (File file : events) {
      Map<String, Object> event = readMap(file);
      // Events sharing one identity are each counted while no matching record exists.
      if (!retrieved.contains(photoIdentity(event))) unretrieved++;
    }
    return unretrieved;
  }

  /**
   * Both maps come from readMap, so numbers are Gson doubles on both sides and absent keys print
   * as null, for example "S1/7.0/null". The two sides therefore produce comparable strings.
   */
  private static String photoIdentity(Map<String, Object> values) {
    return values.get("aircraftSerial") + "/" + values.get("mediaIndex") + "/"
        + values.get("cameraCreateTime");
  }

  /**
   * Rejects path separators, dot names and line breaks, and otherwise returns the name unchanged.
   */
  public static String safeName(String name) {
    if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
        || name.contains("/") || name.contains("\\") || name.contains("\n") || name.contains("\r")) {
      throw new IllegalArgumentException("Invalid file name");
    }
    return name;
  }

  public static void atomicJson(File target, Object value) throws IOException {
    atomicBytes(target, JSON.toJson(value).getBytes(StandardCharsets.UTF_8));
  }

  public static void atomicBytes(File target, byte[] bytes) throws IOException {
    // The random UUID gives each write its own partial file. Keeping it beside the target means
    // the rename stays inside one directory.
    File partial = new File(target.getParentFile(), target.getName() + "." + UUID.randomUUID() + ".part");
    try (FileOutputStream out = new FileOutputStream(partial)) {
      out.write(bytes);
      out.getFD().sync();
    }
    // When the write or the rename fails, the .part file is left behind, and a failed rename names
    // it in the exception.
    if (!partial.renameTo(target)) {
      throw new IOException("Cannot publish file; partial retained: " + partial.getName());
    }
  }

  public static Map<String, Object> readMap(File file) throws IOException {
    try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
      // An empty file or the JSON literal null both give null here, which is turned into an
      // IOException below. A non-object document raises a JsonParseException.
      Map<?, ?> map = JSON.fromJson(reader, Map.class);
      @SuppressWarnings("unchecked")
      Map<String, Object> typed = (Map<String, Object>) map;
      if (typed == null) throw new IOException("Empty session metadata");
      return typed;
    } catch (JsonParseException e) {
      throw new IOException("Invalid session metadata", e);
    }
  }

  public static String sha256(File file) throws IOException {
    MessageDigest digest;
    try { digest = MessageDigest.getInstance("SHA-256"); }
    catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    try (InputStream in = new FileInputStream(file)) {
      byte[] buffer = new byte[65536];
      for (int n; (n = in.read(buffer)) != -1; ) digest.update(buffer, 0, n);
    }
    StringBuilder result = new StringBuilder();
    // Each byte becomes two lowercase hex digits, giving 64 characters for SHA-256.
    for (byte item : digest.digest()) result.append(String.format(Locale.ROOT, "%02x", item & 0xff));
    return result.toString();
  }
}
