/*
 * Drives the aircraft camera for single native photos and copies original JPEG and MP4 files from
 * its SD card into a selected session directory. A photo chains a camera-mode setting, a
 * JPEG-format setting and the shoot action. Each step is guarded by a camera-operation counter, so
 * stale callbacks are ignored. A retrieval run scans the session's records, enables the SDK media
 * manager, pulls the file list, matches files to records and downloads unmatched ones one at a
 * time. Chunks are appended in order on a single writer thread, and a generation token, bumped by
 * end, voids callbacks from an earlier run.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import dji.sdk.keyvalue.key.CameraKey;
import dji.sdk.keyvalue.key.DJIKey;
import dji.sdk.keyvalue.key.KeyTools;
import dji.sdk.keyvalue.value.camera.CameraMode;
import dji.sdk.keyvalue.value.camera.CameraStorageLocation;
import dji.sdk.keyvalue.value.camera.MediaFileType;
import dji.sdk.keyvalue.value.camera.PhotoFileFormat;
import dji.sdk.keyvalue.value.common.EmptyMsg;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.common.error.IDJIError;
import dji.v5.manager.KeyManager;
import dji.v5.manager.datacenter.MediaDataCenter;
import dji.v5.manager.datacenter.media.MediaFile;
import dji.v5.manager.datacenter.media.MediaFileDownloadListener;
import dji.v5.manager.datacenter.media.MediaFileListDataSource;
import dji.v5.manager.datacenter.media.MediaFileListState;
import dji.v5.manager.datacenter.media.MediaFileListStateListener;
import dji.v5.manager.datacenter.media.PullMediaFileListParam;
import dji.v5.manager.interfaces.IMediaManager;

import edu.gallavan.cs.mssn.airlab.core.PartialDownload;
import edu.gallavan.cs.mssn.airlab.core.SessionStore;
import edu.gallavan.cs.mssn.airlab.core.VideoOperation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/** Runs camera commands and original-media retrieval. */
final class MediaCoordinator {
  /**
   * SDK and writer callbacks re-post here, so the queue, the record maps and the counters change
   * on one thread. The photo timeout and the transfer watchdog are scheduled here too.
   */
  private final Handler main = new Handler(Looper.getMainLooper());
  // One writer only: ordered chunks cannot overwrite each other.
  private final ExecutorService writer =
      Executors.newSingleThreadExecutor(r -> new Thread(r, "airlab-media-io"));
  private final SdkController sdk;
  private final CollectionManager collection;
  private final Consumer<String> status;
  /**
   * Run by end after an active run stops. end returns early when no run is active, so this runs
   * once per run.
   */
  private final Runnable finished;
  /**
   * Caps the received chunks that are queued or being written at eight. A further chunk fails the
   * transfer instead of blocking the SDK callback. With the 4 MiB chunk limit, at most 32 MiB of
   * copies wait in memory.
   */
  private final Semaphore chunkSlots = new Semaphore(8);
  /**
   * Files chosen for download, in media-list order. While this is non-empty, selectFiles does
   * nothing.
   */
  private final ArrayDeque<MediaFile> queue = new ArrayDeque<>();
  /**
   * Maps an SD media index to its matched record: the JPEG generation records loaded by download,
   * plus the MP4 records built in selectFiles.
   */
  private final Map<Integer, Map<String, Object>> pending = new HashMap<>();
  /**
   * The first failure wins this flag via compareAndSet, so only one error ends the run. Chunk
   * writes and onFinish stop once it is set, and next clears it for each new file.
   */
  private final AtomicBoolean transferFailed = new AtomicBoolean();
  private final List<Map<String, Object>> videoOperations = new ArrayList<>();
  /**
   * Candidate records keyed by media index. A candidate refines an MP4 match only when its
   * operationId agrees.
   */
  private final Map<Integer, Map<String, Object>> videoCandidates = new HashMap<>();
  private final MediaFileListStateListener listListener =
      state ->
          main.post(
              () -> {
                // List-state changes arrive from the SDK and are re-posted. They act only during a
                // run, once the list is UP_TO_DATE and no file is transferring.
                if (this.busy && state == MediaFileListState.UP_TO_DATE && this.activeFile == null)
                  selectFiles();
              });
  /**
   * Set by download; only end clears it.
   */
  private volatile boolean busy;
  private volatile boolean closed;
  /**
   * Set by configurePhoto; cleared by generated, configuredForMission, cameraFailure or
   * disconnect. While set, busy() reports true.
   */
  private volatile boolean photoPending;
  /**
   * download increments it before capturing a token, and end increments it again. Any callback
   * holding an older value then sees a mismatch and does nothing.
   */
  private volatile long generation;
  /**
   * Every completion, failure, generated call or cancel advances this counter. That makes the 30 s
   * timeout and late camera callbacks of the finished operation no-ops.
   */
  private long cameraOperation;
  private volatile long transferStarted;
  private volatile long lastTransferProgress;
  /**
   * Null lets selectFiles and the list listener proceed. The watchdog stops once this changes.
   */
  private volatile MediaFile activeFile;
  /**
   * Kept so end can close the partial on the writer; cleared once finish succeeds.
   */
  private volatile PartialDownload activeDownload;
  private volatile SessionStore session;
  private boolean listListening;
  final VideoController video;

  MediaCoordinator(
      SdkController sdk,
      CollectionManager collection,
      Consumer<String> status,
      Runnable finished) {
    this.sdk = sdk;
    this.collection = collection;
    this.status = status;
    this.finished = finished;
    // The video controller gets a predicate that is true while a retrieval runs or a photo is
    // pending.
    video = new VideoController(sdk, collection, status, () -> busy || photoPending);
  }

  /**
   * A null recording flag counts as not recording here.
   */
  boolean busy() {
    return busy
        || photoPending
        || video.blocksCamera()
        || Boolean.TRUE.equals(sdk.isRecording);
  }

  boolean photoPending() {
    return photoPending;
  }

  private IMediaManager manager() {
    return MediaDataCenter.getInstance().getMediaManager();
  }

  /**
   * Runs after configurePhoto's two settings succeed. It registers the expected photo with the
   * collection, then fires the shoot action. An acknowledged shot leaves photoPending set, so the
   * 30 s timeout still covers it.
   */
  void takePhoto() {
    configurePhoto(
        () -> {
          // Read on the main looper right after the last setting's check, so it is the operation
          // configurePhoto started.
          long operation = cameraOperation;
          if (!collection.expectNativePhoto(sdk.serial)) {
            cameraFailure(operation, "Native capture requires an active session and known aircraft serial");
            return;
          }
          KeyManager.getInstance()
              .performAction(
                  KeyTools.createKey(CameraKey.KeyStartShootPhoto, sdk.camera),
                  new CommonCallbacks.CompletionCallbackWithParam<EmptyMsg>() {
                    @Override
                    public void onSuccess(EmptyMsg value) {
                      status.accept(
                          "Native photo command acknowledged; wait for generated-media callback. Original remains on aircraft until download.");
                    }

                    public void onFailure(IDJIError error) {
                      cameraFailure(operation, "Native photo failed: " + error.description());
                    }
                  });
        });
  }

  /**
   * Requires a ready Mavic 3E with a non-blank serial, an active collection, a recording flag
   * reported false, and nothing busy. Unlike busy(), a null recording flag is refused here. It
   * then sets the camera mode, then the JPEG format, then runs success, with cameraCallback
   * rechecking after each step.
   */
  void configurePhoto(Runnable success) {
    if (closed
        || !sdk.ready()
        || !sdk.isMavic3E()
        || sdk.serial == null
        || sdk.serial.trim().isEmpty()
        || !collection.collecting
        || !Boolean.FALSE.equals(sdk.isRecording)
        || busy()) {
      status.accept(
          "Connect Mavic 3E with a known aircraft serial and start collection; finish pending camera operations first");
      return;
    }
    // Marked pending before any asynchronous step, so busy() refuses a second request while the
    // settings are in flight.
    photoPending = true;
    long operation = ++cameraOperation;
    // Captured now so cameraCallback can detect a changed connection, aircraft or session.
    long epoch = sdk.telemetry.epoch();
    String aircraftSerial = sdk.serial;
    SessionStore selected = collection.session;
    // If the operation has already ended, the counter has moved on and cameraFailure ignores this
    // timeout.
    main.postDelayed(
        () -> cameraFailure(operation, "Camera operation timed out; inspect the SD card before ending collection"),
        30000L);
    KeyManager keys = KeyManager.getInstance();
    DJIKey<CameraMode> key = KeyTools.createKey(CameraKey.KeyCameraMode, sdk.camera);
    keys.setValue(
        key,
        CameraMode.PHOTO_NORMAL,
        cameraCallback(
            operation,
            epoch,
            aircraftSerial,
            selected,
            () ->
                keys.setValue(
                    KeyTools.createKey(CameraKey.KeyPhotoFileFormat, sdk.camera),
                    PhotoFileFormat.JPEG,
                    cameraCallback(operation, epoch, aircraftSerial, selected, success))));
  }

  /**
   * Clears the pending photo and advances the counter, which voids the timeout and any late
   * callback.
   */
  void generated() {
    photoPending = false;
    cameraOperation++;
  }

  void configuredForMission() {
    collection.cancelNativePhoto();
    photoPending = false;
    cameraOperation++;
  }

  /**
   * The first call for an operation advances the counter, so repeats become no-ops. Example:
   * operation 5 fails and the counter becomes 6, so the timeout for 5 is skipped.
   */
  private void cameraFailure(long operation, String message) {
    main.post(
        () -> {
          if (closed || operation != cameraOperation) return;
          collection.cancelNativePhoto();
          photoPending = false;
          cameraOperation++;
          status.accept(message);
        });
  }

  /**
   * On success it re-posts and drops the result if the operation is stale. It cancels the
   * operation if readiness, telemetry epoch, serial, collecting or session differ from the
   * captured values.
   */
  private CommonCallbacks.CompletionCallback cameraCallback(
      long operation, long epoch, String aircraftSerial, SessionStore selected, Runnable success) {
    return new CommonCallbacks.CompletionCallback() {
      public void onSuccess() {
        main.post(
            () -> {
              if (closed || operation != cameraOperation) return;
              if (!sdk.ready()
                  || epoch != sdk.telemetry.epoch()
                  || !aircraftSerial.equals(sdk.serial)
                  || !collection.collecting
                  || selected != collection.session) {
                cameraFailure(operation, "Camera operation cancelled because connection or session changed");
                return;
              }
              success.run();
            });
      }

      public void onFailure(IDJIError error) {
        cameraFailure(operation, "Camera operation failed: " + error.description());
      }
    };
  }

  /**
   * Starts a run only when nothing is busy, a Mavic 3E is ready, and both the flying and recording
   * flags are reported false; null flags are refused.
   */
  void download(SessionStore selected) {
    if (busy() || closed || selected == null || !sdk.ready() || !sdk.isMavic3E()
        || !Boolean.FALSE.equals(sdk.isFlying)
        || !Boolean.FALSE.equals(sdk.isRecording)) {
      status.accept("Original retrieval requires a selected session, connected Mavic 3E, and reported landed state");
      return;
    }
    busy = true;
    transferFailed.set(false);
    long token = ++generation;
    session = selected;
    pending.clear();
    queue.clear();
    // The submitted task scans into local maps, which are published to the fields only inside the
    // main post after the token check. If the collection refuses the task, end closes the run at
    // once.
    if (!collection.submit(
        () -> {
          try {
            // A null listing means the directory could not be read, which fails the run.
            File[] records = selected.directory.listFiles((d, n) -> n.endsWith(".generated.json"));
            if (records == null) throw new IOException("Cannot list session photo records");
            Map<Integer, Map<String, Object>> found = new HashMap<>();
            List<Map<String, Object>> operations = new ArrayList<>();
            Map<Integer, Map<String, Object>> candidates = new HashMap<>();
            File[] journals =
                selected.directory.listFiles(
                    (d, n) -> n.endsWith(".video-operation.json") || n.endsWith(".candidate.json"));
            if (journals == null) throw new IOException("Cannot list video operation metadata");
            // Journals for other aircraft are skipped. A candidate needs a numeric mediaIndex, and
            // for a duplicate index the later one in the listing wins.
            for (File journal : journals) {
              Map<String, Object> record = SessionStore.readMap(journal);
              if (!Objects.equals(sdk.serial, record.get("aircraftSerial"))) continue;
              if (journal.getName().endsWith(".video-operation.json")) operations.add(record);
              else if (record.get("mediaIndex") instanceof Number)
                candidates.put(((Number) record.get("mediaIndex")).intValue(), record);
            }
            // Only JPEG records for the connected serial with a numeric mediaIndex become pending
            // entries.
            for (File file : records) {
              Map<String, Object> record = SessionStore.readMap(file);
              if (sdk.serial == null
                  || !sdk.serial.equals(record.get("aircraftSerial"))
                  || !"JPEG".equals(record.get("mediaType"))) continue;
              Object index = record.get("mediaIndex");
              if (index instanceof Number) found.put(((Number) index).intValue(), record);
            }
            main.post(
                () -> {
                  // Dropped if the run ended or was replaced during the scan.
                  if (!busy || token != generation || closed) return;
                  pending.putAll(found);
                  videoOperations.clear();
                  videoOperations.addAll(operations);
                  videoCandidates.clear();
                  videoCandidates.putAll(candidates);
                  if (pending.isEmpty() && videoOperations.isEmpty()) {
                    end("No photo/video operations for this aircraft in the selected session");
                    return;
                  }
                  manager()
                      .setMediaFileDataSource(
                          new MediaFileListDataSource.Builder()
                              .setIndexType(sdk.camera)
                              .setLocation(CameraStorageLocation.SDCARD)
                              .build());
                  // Registered before the pull so an UP_TO_DATE transition is seen. Both this
                  // listener and the pull's onSuccess call selectFiles; its guards make the later
                  // call a no-op.
                  manager().addMediaFileListStateListener(listListener);
                  listListening = true;
                  manager()
                      .enable(
                          new CommonCallbacks.CompletionCallback() {
                            public void onSuccess() {
                              main.post(
                                  () -> {
                                    if (closed || token != generation || !busy) return;
                                    manager()
                                        .pullMediaFileListFromCamera(
                                            new PullMediaFileListParam.Builder()
                                                .mediaFileIndex(-1)
                                                .count(-1)
                                                .build(),
                                            new CommonCallbacks.CompletionCallback() {
                                              public void onSuccess() {
                                                main.post(
                                                    () -> {
                                                      // Runs selectFiles only if this run is still
                                                      // current.
                                                      if (token == generation && busy)
                                                        selectFiles();
                                                    });
                                              }

                                              public void onFailure(IDJIError error) {
                                                fail(
                                                    token,
                                                    "Media list failed: " + error.description());
                                              }
                                            });
                                  });
                            }

                            public void onFailure(IDJIError error) {
                              fail(token, "Media enable failed: " + error.description());
                            }
                          });
                });
          } catch (Exception error) {
            // Read or parse errors end the run through fail, which ignores stale tokens.
            fail(token, "Cannot read pending photos: " + error.getMessage());
          }
        }))
      end("Collection writer busy; retry media retrieval");
  }

  /**
   * Builds the queue only during a run with no active file, an empty queue and an UP_TO_DATE list.
   * A null list ends the run.
   */
  private void selectFiles() {
    if (!busy || activeFile != null || !queue.isEmpty()) return;
    if (manager().getMediaFileListState() != MediaFileListState.UP_TO_DATE) return;
    List<MediaFile> files = manager().getMediaFileListData().getData();
    if (files == null) {
      end("Media list is unavailable");
      return;
    }
    // Example: a JPEG with index 12 is queued only if pending holds index 12 and that record's
    // cameraCreateTime equals the file date's string. Types other than JPEG and MP4 are skipped.
    for (MediaFile file : files) {
      Map<String, Object> record = pending.get(file.getFileIndex());
      String cameraTime = file.getDate() == null ? null : file.getDate().toString();
      if (file.getFileType() == MediaFileType.JPEG) {
        // A JPEG is taken only alongside its controller generation record and
        // a matching camera creation time.
        if (record == null || !Objects.equals(record.get("cameraCreateTime"), cameraTime)) continue;
      } else if (file.getFileType() == MediaFileType.MP4) {
        // Video is matched only through the single operation token carried in its filename.
        List<Map<String, Object>> matches = new ArrayList<>();
        for (Map<String, Object> operation : videoOperations)
          if (VideoOperation.matches(operation, sdk.serial, file.getFileName())) matches.add(operation);
        // Zero or several matching operations, an unknown camera time or a non-positive size leave
        // the MP4 unmatched.
        if (matches.size() != 1 || cameraTime == null || file.getFileSize() <= 0) continue;
        // Copied so the journal kept in videoOperations is not changed by the fields added below.
        record = new LinkedHashMap<>(matches.get(0));
        // A candidate with the same operationId must also agree on camera time, or the file is
        // skipped. When it agrees, its fields override the journal's.
        Map<String, Object> candidate = videoCandidates.get(file.getFileIndex());
        if (candidate != null
            && Objects.equals(candidate.get("operationId"), record.get("operationId"))) {
          if (!Objects.equals(candidate.get("cameraCreateTime"), cameraTime)) continue;
          record.putAll(candidate);
        }
        // Written after the merge, so these SDK-derived values replace any from the journal or
        // candidate.
        record.put("kind", "native_video");
        record.put("mediaType", "MP4");
        record.put("mimeType", "video/mp4");
        record.put("mediaIndex", file.getFileIndex());
        record.put("cameraCreateTime", cameraTime);
        record.put(
            "association",
            "unique operation filename token and aircraft serial; SDK index/creation time retained");
        record.put("cameraExposureSynchronized", false);
        record.put("cameraIndex", "LEFT_OR_MAIN");
        record.put("sdkFrameRate", String.valueOf(file.getFrameRate()));
        record.put("sdkResolution", String.valueOf(file.getResolution()));
        record.put("sdkEncodeType", String.valueOf(file.getVideoEncodeType()));
        record.put("sdkSegmentSubIndex", file.getSegSubIndex());
        pending.put(file.getFileIndex(), record);
      } else continue;
      // A file whose local name already has a .record.json beside it is not queued again.
      File original = new File(session.directory, localName(file));
      if (!new File(session.directory, original.getName() + ".record.json").isFile())
        queue.add(file);
    }
    if (queue.isEmpty()) {
      end(
          "No unmatched originals with verified identity. Finalization may be delayed; retry. Untagged/ambiguous video segments remain unresolved on SD.");
      return;
    }
    next();
  }

  /**
   * The index prefix keeps SD files with the same name apart: index 7 gives native-7- followed by
   * safeName of the camera name.
   */
  private String localName(MediaFile file) {
    return "native-" + file.getFileIndex() + "-" + SessionStore.safeName(file.getFileName());
  }

  /**
   * Only one file transfers at a time. next runs again only after the current file is recorded. An
   * empty queue ends the run.
   */
  private void next() {
    if (!busy || closed) return;
    if (queue.isEmpty()) {
      end(
          "Original retrieval finished; controller files retained. Inspect SD for any untagged/unresolved video segments");
      return;
    }
    activeFile = queue.removeFirst();
    lastTransferProgress = transferStarted = SystemClock.elapsedRealtime();
    MediaFile file = activeFile;
    SessionStore target = session;
    long token = generation;
    transferFailed.set(false);
    // Copy the generation record so later changes to pending do not affect the queued file.
    Map<String, Object> generationRecord = new LinkedHashMap<>(pending.get(file.getFileIndex()));
    offer(
        () -> {
          // Runs on the writer; an ended run or a closed coordinator does nothing.
          if (token != generation || closed) return;
          try {
            File original = new File(target.directory, localName(file));
            // A full-size local original without its sidecar is committed directly, with no
            // transfer.
            if (original.isFile() && original.length() == file.getFileSize()) {
              recordOriginal(target, file, original, generationRecord);
              main.post(
                  () -> {
                    if (token == generation) {
                      activeFile = null;
                      next();
                    }
                  });
              return;
            }
            // Needs room for the file plus a 16 MiB reserve. A 100 MiB original passes with 116
            // MiB usable and fails with 115 MiB.
            if (file.getFileSize() <= 0
                || file.getFileSize() > target.directory.getUsableSpace() - 16L * 1024 * 1024) {
              throw new IOException(
                  "Insufficient controller storage for original plus 16 MiB reserve; free space and retry");
            }
            PartialDownload active = new PartialDownload(target.directory, localName(file),
                file.getFileSize());
            activeDownload = active;
            // Cleanup or disconnect may occur after generation is read but before
            // activeDownload becomes visible; close the partial here in that case.
            if (token != generation || closed) {
              active.close();
              return;
            }
            main.post(
                () -> {
                  if (token != generation || closed) return;
                  // Started before the pull, so a transfer that never calls back still times out.
                  watchTransfer(token, file);
                  file.pullOriginalMediaFileFromCamera(
                      0,
                      new MediaFileDownloadListener() {
                        public void onStart() {
                          status.accept("Downloading original " + file.getFileName());
                        }

                        public void onProgress(long total, long current) {
                          lastTransferProgress = SystemClock.elapsedRealtime();
                        }

                        // Drops stale or already-failed chunks. It fails on a chunk over 4 MiB or
                        // when eight chunks are already pending. Otherwise it copies the chunk and
                        // queues the append on the single writer, which keeps arrival order.
                        public void onRealtimeDataUpdate(byte[] data, long position) {
                          if (token != generation || transferFailed.get()) return;
                          lastTransferProgress = SystemClock.elapsedRealtime();
                          if (data.length > 4 * 1024 * 1024) {
                            fail(token, "Media chunk exceeds buffer limit");
                            return;
                          }
                          if (!chunkSlots.tryAcquire()) {
                            fail(token, "Media writer backlog exceeded");
                            return;
                          }
                          byte[] copy = data.clone();
                          try {
                            writer.execute(
                                () -> {
                                  try {
                                    // Rechecked because the run may have ended or failed after the
                                    // chunk was queued.
                                    if (token == generation && !transferFailed.get())
                                      active.append(copy);
                                  } catch (IOException error) {
                                    fail(token, error.getMessage());
                                  } finally {
                                    // Released in every case so a failed write cannot leak a slot.
                                    chunkSlots.release();
                                  }
                                });
                          } catch (RejectedExecutionException closed) {
                            chunkSlots.release();
                            fail(token, "Media writer closed");
                          }
                        }

                        // Queued on the same writer, so finish runs only after every earlier chunk
                        // is appended.
                        public void onFinish() {
                          offer(
                              () -> {
                                if (token != generation || transferFailed.get()) return;
                                try {
                                  // The partial is now complete, so end must not close it.
                                  File complete = active.finish();
                                  activeDownload = null;
                                  recordOriginal(target, file, complete, generationRecord);
                                  main.post(
                                      () -> {
                                        if (token == generation) {
                                          activeFile = null;
                                          next();
                                        }
                                      });
                                } catch (IOException error) {
                                  fail(token, error.getMessage());
                                }
                              });
                        }

                        public void onFailure(IDJIError error) {
                          fail(token, error == null ? "SDK media failure" : error.description());
                        }
                      });
                });
          } catch (Exception error) {
            // An error creating the partial or committing an existing original fails the run.
            fail(token, error.getMessage());
          }
        });
  }

  /**
   * Merges the matched record with facts read from the file and commits it. MP4 facts come from
   * VideoFileInspector. A JPEG is only bounds-decoded, and non-positive bounds throw, which fails
   * the run but keeps the file.
   */
  private void recordOriginal(
      SessionStore target, MediaFile file, File original, Map<String, Object> generationRecord)
      throws IOException {
    Map<String, Object> metadata = new LinkedHashMap<>(generationRecord);
    if (file.getFileType() == MediaFileType.MP4) {
      metadata.putAll(VideoFileInspector.inspect(original));
    } else {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(original.getPath(), options);
      if (options.outWidth <= 0 || options.outHeight <= 0)
        throw new IOException("Downloaded JPEG is not decodable; original retained for inspection");
      metadata.put("widthPixels", options.outWidth);
      metadata.put("heightPixels", options.outHeight);
      metadata.put("mimeType", "image/jpeg");
    }
    metadata.put("originalFilename", file.getFileName());
    metadata.put("downloadCompletedUtcMs", System.currentTimeMillis());
    // Bounds decoding reports the encoded size; EXIF orientation is not applied.
    metadata.put(
        "dimensions",
        "original encoded pixel dimensions; rotation/EXIF orientation retained");
    target.commitImageRecord(original, metadata);
  }

  /**
   * Rechecks every 5 s while the same file is active. It fails after 60 s without progress or 30
   * min in total. Example: start at 0 s with the last chunk at 100 s, and a check near 165 s sees
   * 65 s idle and fails.
   */
  private void watchTransfer(long token, MediaFile file) {
    main.postDelayed(
        () -> {
          if (closed || token != generation || !busy || activeFile != file) return;
          long now = SystemClock.elapsedRealtime();
          if (now - lastTransferProgress > 60_000L || now - transferStarted > 1_800_000L) {
            fail(token, "Original transfer timed out (60 s idle / 30 min total); partial and SD original retained");
            return;
          }
          watchTransfer(token, file);
        },
        5_000L);
  }

  /**
   * Leaving the foreground ends any retrieval.
   */
  void background() {
    video.foreground(false);
    cancelDownload();
  }

  /**
   * A rejected task fails the current run rather than throwing to the caller.
   */
  private void offer(Runnable work) {
    try {
      writer.execute(work);
    } catch (RejectedExecutionException ignored) {
      fail("Media writer backlog exceeded; partial download retained");
    }
  }

  private void fail(String error) {
    fail(generation, error);
  }

  /**
   * Only the first failure for the current token acts. The posted end rechecks the token, since
   * the run may have ended in between.
   */
  private void fail(long token, String error) {
    if (token != generation || !transferFailed.compareAndSet(false, true)) return;
    main.post(
        () -> {
          if (token == generation)
            end("Download failed; SD original and local partial retained: " + error);
        });
  }

  /**
   * Returns when no run is active. Bumping the generation first makes in-flight callbacks stale
   * before the pull, the listener and media mode are stopped.
   */
  private void end(String message) {
    if (!busy) return;
    generation++;
    busy = false;
    queue.clear();
    MediaFile old = activeFile;
    activeFile = null;
    if (old != null) old.stopPullOriginalMediaFileFromCamera(null);
    if (listListening) {
      manager().removeMediaFileListStateListener(listListener);
      listListening = false;
    }
    manager().stopPullMediaFileListFromCamera();
    manager()
        .disable(
            new CommonCallbacks.CompletionCallback() {
              public void onSuccess() {}

              public void onFailure(IDJIError error) {
                status.accept("Media mode exit failed: " + error.description());
              }
            });
    // Closed on the writer, after any appends already queued there.
    PartialDownload oldDownload = activeDownload;
    activeDownload = null;
    offer(
        () -> {
          if (oldDownload != null) {
            try {
              oldDownload.close();
            } catch (IOException e) {
              status.accept("Partial media close failed");
            }
          }
        });
    status.accept(message);
    finished.run();
  }

  void cancelDownload() {
    end("Retrieval cancelled; SD originals and local partials retained");
  }

  /**
   * Also cancels a pending photo; advancing the counter voids its callbacks and timeout.
   */
  void disconnect() {
    video.disconnect();
    collection.cancelNativePhoto();
    photoPending = false;
    cameraOperation++;
    end("Disconnected; original/partial media retained");
  }

  /**
   * disconnect runs first so end queues the partial close before shutdown, and shutdown still runs
   * queued tasks. Clearing the handler drops pending timeouts and watchdogs.
   */
  void close() {
    disconnect();
    video.close();
    closed = true;
    writer.shutdown();
    main.removeCallbacksAndMessages(null);
  }
}
