/*
 * Builds every controller once in onCreate, wires each button to a controller call and forwards
 * the SDK's events (status text, connection, generated media, recording state) to the controllers
 * that need them. A loop on the main thread samples telemetry into the session once a second for
 * the activity's whole life. Session delivery runs on its own single thread and shares a cancel
 * flag with the cancel button. The lifecycle callbacks pass the foreground state to the preview
 * and video controllers, and onDestroy drops pending main-thread work before closing the
 * controllers.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import dji.sdk.keyvalue.value.camera.GeneratedMediaFileInfo;
import dji.sdk.keyvalue.value.camera.MediaFileType;

import edu.gallavan.cs.mssn.airlab.core.RoutePlan;
import edu.gallavan.cs.mssn.airlab.core.SessionDelivery;
import edu.gallavan.cs.mssn.airlab.core.SessionStore;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's one screen. It creates the controllers once, joins the SDK's events to them and drives
 * them from its controls. Status messages arrive from many threads and are shown on the main
 * thread.
 */
public final class MainActivity extends Activity implements SdkController.Events {
    /**
     * Runs the sampler loop; onDestroy clears everything posted through it.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * With a single thread, a second delivery queues behind the first instead of running beside
     * it.
     */
    private final ExecutorService delivery = Executors.newSingleThreadExecutor(r -> new Thread(r, "airlab-delivery"));
    /**
     * Set by the cancel button, cleared just before each delivery is queued, and polled by the
     * upload through deliveryCancelled::get.
     */
    private final AtomicBoolean deliveryCancelled = new AtomicBoolean();
    private TextView statusLine;
    private CheckBox confirmStart;
    SdkController sdk;
    CollectionManager collection;
    MediaCoordinator media;
    MissionController mission;
    PreviewController preview;
    RoundHandoff handoff;
    /**
     * RoundHandoff reads this through the supplier passed at construction, so it always sees the
     * current value.
     */
    private boolean resumed;
    /** The route fingerprint current when the user ticked the confirmation. */
    private String reviewedFingerprint;

    /** While collecting, one telemetry sample a second goes into the session. */
    private final Runnable sampler = new Runnable() {
        @Override public void run() {
            // Samples are taken only while collecting, but the loop keeps running otherwise.
            if (collection.collecting) collection.sample(sdk.snapshot());
            // Reposting keeps the loop alive until removeCallbacksAndMessages(null) in onDestroy
            // ends it.
            main.postDelayed(this, 1000);
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusLine = findViewById(R.id.status);
        confirmStart = findViewById(R.id.confirm_start);
        // The order matters: media and mission take sdk and collection (mission takes
        // collection.io), so both are built first.
        collection = new CollectionManager(new File(getFilesDir(), "sessions"), this::status);
        sdk = new SdkController(getApplicationContext(), this);
        // The last argument resets the retrieval buttons to Retrieve enabled and Cancel disabled.
        media = new MediaCoordinator(sdk, collection, this::status, () -> retrieval(false));
        mission = new MissionController(this, sdk, collection.io, this::status);
        preview = new PreviewController(findViewById(R.id.preview), this::status);
        handoff = new RoundHandoff(this, this::status, () -> resumed);

        click(R.id.start_collection, () -> collection.start(text(R.id.session_label)));
        click(R.id.end_collection, collection::end);
        click(R.id.capture_preview, () -> preview.capture(
                (nv21, width, height) -> collection.preview(nv21, width, height, sdk.snapshot(), sdk.streamSource)));
        click(R.id.take_photo, () -> {
            if (mission.cameraInUse()) status("The mission holds the camera; native photo refused");
            else media.takePhoto();
        });
        click(R.id.retrieve_originals, () -> {
            // The buttons flip only if this click took media from idle to busy. A click while a
            // download already runs, or a download that never starts, leaves them as they are.
            boolean idle = !media.busy();
            media.download(collection.session);
            if (idle && media.busy()) retrieval(true);
        });
        click(R.id.cancel_retrieval, media::cancelDownload);
        click(R.id.start_video, () -> {
            if (mission.cameraInUse()) status("The mission holds the camera; recording refused");
            else media.video.start();
        });
        click(R.id.stop_video, media.video::stop);
        click(R.id.prepare_route, () -> {
            try {
                // Double.parseDouble throws NumberFormatException, a subclass of
                // IllegalArgumentException, so a bad speed or height is reported by the same catch
                // as a refused route.
                mission.prepare(RoutePlan.parse(text(R.id.route_text),
                        Double.parseDouble(text(R.id.route_speed)), Double.parseDouble(text(R.id.route_height))));
            } catch (IllegalArgumentException refused) {
                status("Route refused: " + refused.getMessage());
            }
        });
        click(R.id.upload_route, mission::upload);
        confirmStart.setOnCheckedChangeListener(
                (box, checked) -> reviewedFingerprint = checked ? mission.fingerprint() : null);
        click(R.id.start_mission, () -> {
            if (media.busy()) {
                status("Finish camera operations before starting the mission");
                return;
            }
            // Runs only after the busy check has passed, immediately before the start request.
            media.configuredForMission();
            // Collection state goes in as a supplier, so it is read whenever mission asks rather
            // than at the click.
            mission.start(confirmStart.isChecked(), reviewedFingerprint, () -> collection.collecting);
        });
        click(R.id.pause_mission, mission::pause);
        click(R.id.resume_mission, mission::resume);
        click(R.id.stop_mission, mission::stop);
        click(R.id.deliver, this::deliver);
        click(R.id.cancel_delivery, () -> deliveryCancelled.set(true));
        click(R.id.send_round, () -> handoff.send(collection));
        click(R.id.cancel_round, handoff::cancel);
        // Sets the starting state: Retrieve enabled and Cancel disabled.
        retrieval(false);

        // The SDK starts only after every controller exists, so any event it raises finds the
        // fields that connection, generated and recording use already set.
        sdk.start();
        main.post(sampler);
    }

    private void click(int id, Runnable action) {
        findViewById(id).setOnClickListener(view -> action.run());
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void retrieval(boolean running) {
        findViewById(R.id.retrieve_originals).setEnabled(!running);
        findViewById(R.id.cancel_retrieval).setEnabled(running);
    }

    /** The fields are read on the main thread; the upload runs on the delivery thread. */
    private void deliver() {
        // The session is captured at the click, so the upload keeps this session even if
        // collection.session changes later.
        SessionStore session = collection.session;
        SessionDelivery.Config config;
        try {
            config = new SessionDelivery.Config(text(R.id.server_url), text(R.id.task_id), text(R.id.task_version),
                    text(R.id.round_info), text(R.id.user_name), text(R.id.session_cookie));
        } catch (IOException refused) {
            // A config refused by its constructor is reported, and nothing is queued.
            status("Delivery refused: " + refused.getMessage());
            return;
        }
        // Cleared before queuing, so an earlier cancel does not stop this delivery.
        deliveryCancelled.set(false);
        delivery.execute(() -> {
            try {
                int files = SessionDelivery.deliver(session, config, deliveryCancelled::get,
                        (name, completed, total) -> status("Delivered " + name + " (" + completed + "/" + total + ")"));
                status("Delivery complete: " + files + " files acknowledged by the server");
            } catch (Exception failed) {
                status("Delivery failed; local files retained: " + failed.getMessage());
            }
        });
    }

    @Override public void status(String text) {
        // Callers may be on any thread; the view is updated only on the UI thread.
        runOnUiThread(() -> statusLine.setText(text));
    }

    @Override public void connection(boolean connected) {
        preview.connection(connected);
        mission.connection(connected);
        // The media controller hears only about disconnection, never about connection.
        if (!connected) media.disconnect();
    }

    /**
     * A JPEG is recorded in the current session; the create time goes on as text, as retrieval
     * compares it as text. An MP4 becomes a candidate of its recording.
     */
    @Override public void generated(GeneratedMediaFileInfo generatedMedia, Map<String, Object> telemetry, String serial) {
        // Types other than JPEG and MP4 are ignored.
        if (generatedMedia.getType() == MediaFileType.JPEG) {
            // Media is told about the photo only when the session accepts the record.
            if (collection.generated(generatedMedia.getIndex(), "JPEG", serial,
                    generatedMedia.getCreateTime().toString(), telemetry, sdk.streamSource,
                    String.valueOf(generatedMedia.getDcf_type()))) media.generated();
        } else if (generatedMedia.getType() == MediaFileType.MP4) {
            media.video.generated(generatedMedia, serial);
        }
    }

    @Override public void recording(Boolean value) {
        media.video.recording(value);
    }

    @Override protected void onResume() {
        super.onResume();
        resumed = true;
        preview.resume(true);
        media.video.foreground(true);
    }

    @Override protected void onPause() {
        resumed = false;
        preview.resume(false);
        media.video.foreground(false);
        super.onPause();
    }

    @Override protected void onStop() {
        media.background();
        super.onStop();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the handoff's request code are routed to it.
        if (requestCode == RoundHandoff.REQUEST) handoff.returned(resultCode, data);
    }

    @Override protected void onDestroy() {
        // Pending posts, the sampler included, are removed first, so none runs against closed
        // controllers. ExecutorService.shutdown accepts no new tasks but lets a queued or running
        // delivery finish.
        main.removeCallbacksAndMessages(null);
        mission.close();
        media.close();
        preview.close();
        collection.close();
        sdk.close();
        delivery.shutdown();
        super.onDestroy();
    }
}
