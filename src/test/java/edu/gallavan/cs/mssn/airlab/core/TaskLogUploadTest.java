/*
 * Runs TaskLogUpload.upload against a one-route HTTP server on loopback and checks that a missing
 * CSRF cookie, a redirect to another host, or a reply page without the expected marker each count
 * as no acknowledgement, so upload returns false. Plain HTTP to a non-loopback host is refused
 * with an IOException instead.
 */
package edu.gallavan.cs.mssn.airlab.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaskLogUploadTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by serve and stopped after each test; it stays null in the test that never starts one.
     */
    private HttpServer server;

    /** A form server that answers GET with the given cookie and POST with the given status, location and page. */
    private URL serve(String cookie, int status, String location, String page) throws IOException {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("GET") && cookie != null)
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            // Reads the whole upload body before replying, so the client's write is consumed.
            if (exchange.getRequestMethod().equals("POST")) exchange.getRequestBody().readAllBytes();
            if (location != null) exchange.getResponseHeaders().add("Location", location);
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // GET always answers 200, so only the POST result varies between tests.
            exchange.sendResponseHeaders(exchange.getRequestMethod().equals("POST") ? status : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/tasklogs/create/");
    }

    @After public void stop() {
        if (server != null) server.stop(0);
    }

    /**
     * Posts a two-byte session.json with task, taskversion, roundinfo and created_by all set to x,
     * and a cancel check that always answers false.
     */
    private boolean upload(URL endpoint) throws IOException {
        File file = folder.newFile("session.json");
        Files.write(file.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : new String[] {"task", "taskversion", "roundinfo", "created_by"}) fields.put(field, "x");
        return TaskLogUpload.upload(endpoint, file, fields, () -> false);
    }

    @Test public void noCsrfCookieIsNoAcknowledgement() throws IOException {
        assertFalse(upload(serve(null, 200, null, "Complete Tasklog List")));
    }

    @Test public void redirectToAnotherHostIsNoAcknowledgement() throws IOException {
        assertFalse(upload(serve("csrftoken=abc; Path=/", 302, "http://localhost:1/tasklogs/", "Complete Tasklog List")));
    }

    @Test public void pageWithoutTheMarkerIsNoAcknowledgement() throws IOException {
        assertFalse(upload(serve("csrftoken=abc; Path=/", 200, null, "Please correct the errors below")));
    }

    @Test public void plainHttpToAnotherHostIsRefused() {
        assertThrows(IOException.class, () -> TaskLogUpload.upload(new URL("http://tasklog.example.org/tasklogs/create/"),
                folder.newFile(), Collections.emptyMap(), () -> false));
    }
}
