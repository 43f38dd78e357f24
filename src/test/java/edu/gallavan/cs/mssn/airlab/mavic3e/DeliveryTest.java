/*
 * Delivers a closed session over HTTP to a task-log server run as a separate Java process on
 * loopback, then compares what that server stored against the session's deliverable files. The
 * server keeps one directory per upload, with the form fields in fields.properties. A second
 * delivery must report completion without adding uploads, and an empty task id must be refused.
 */
package edu.gallavan.cs.mssn.airlab.mavic3e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import edu.gallavan.cs.mssn.airlab.core.SessionStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {
    @ClassRule public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started once for the class and destroyed after all tests, so both tests share the same
     * server and upload folder.
     */
    private static Process server;
    private static int port;

    /** The task-log server stand-in, on a free loopback port. */
    @BeforeClass public static void startServer() throws Exception {
        // Opening and closing a socket on port 0 finds a port the server process is then told to
        // use.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Runs the server's single source file directly with this JVM's java launcher, passing the
        // port and the folder to store uploads in; its output goes to the test's own console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/TaskLogServer.java",
                String.valueOf(port), folder.getRoot().getPath()).inheritIO().start();
        // Connects every 100 ms until a connection succeeds; after 30 s the last connection error
        // is thrown.
        for (long deadline = System.currentTimeMillis() + 30_000; ; Thread.sleep(100)) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                if (System.currentTimeMillis() > deadline) throw notYet;
            }
        }
    }

    @AfterClass public static void stopServer() {
        server.destroy();
    }

    /** What the server stored: each file's name, with its bytes and the form's fields. */
    private static Map<String, Object[]> uploads() throws IOException {
        Map<String, Object[]> stored = new HashMap<>();
        for (File upload : folder.getRoot().listFiles(File::isDirectory)) {
            Properties fields = new Properties();
            try (Reader in = new FileReader(new File(upload, "fields.properties"))) {
                fields.load(in);
            }
            // Every file except the fields file is keyed by its name, with its directory's fields
            // attached.
            for (File file : upload.listFiles((d, n) -> !n.equals("fields.properties")))
                stored.put(file.getName(), new Object[] {Files.readAllBytes(file.toPath()), fields});
        }
        return stored;
    }

    private static void form(Screen screen, String task) {
        screen.type(R.id.server_url, "http://127.0.0.1:" + port);
        screen.type(R.id.task_id, task);
        screen.type(R.id.task_version, "3");
        screen.type(R.id.round_info, "round-1");
        screen.type(R.id.user_name, "pilot");
    }

    @Test public void closedSessionIsDeliveredOnce() throws Exception {
        try (Screen screen = Screen.connected()) {
            SessionStore session = screen.collect("deliver");
            screen.click(R.id.capture_preview);
            screen.await(session, "preview-", ".jpg.record.json");
            screen.end(session);
            form(screen, "T-42");
            screen.click(R.id.deliver);
            screen.awaitStatus("Delivery complete");

            List<File> files = session.deliverableFiles();
            Map<String, Object[]> stored = uploads();
            assertEquals(files.size(), stored.size());
            for (File file : files) {
                assertArrayEquals(file.getName(), Files.readAllBytes(file.toPath()), (byte[]) stored.get(file.getName())[0]);
                Properties fields = (Properties) stored.get(file.getName())[1];
                assertEquals("T-42", fields.getProperty("task"));
                assertEquals("3", fields.getProperty("taskversion"));
                assertEquals("round-1", fields.getProperty("roundinfo"));
                assertEquals("pilot", fields.getProperty("created_by"));
            }

            ((TextView) screen.activity.findViewById(R.id.status)).setText("");
            // The status was cleared just above, so the second wait depends on text from this
            // click rather than the first delivery's message.
            screen.click(R.id.deliver);
            screen.awaitStatus("Delivery complete: " + files.size() + " files");
            // Still one upload directory per file, so the repeat click sent nothing new.
            assertEquals(files.size(), folder.getRoot().listFiles(File::isDirectory).length);
        }
    }

    @Test public void emptyTaskIsRefused() {
        try (Screen screen = Screen.connected()) {
            form(screen, "");
            screen.click(R.id.deliver);
            // The refusal is set during the click and read at once.
            assertEquals("Delivery refused: Task ID, version, round and user are required", screen.status());
        }
    }
}
