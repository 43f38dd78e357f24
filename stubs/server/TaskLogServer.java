// Stand-in for the task-log server that SessionDelivery delivers to, which can't be had here.
// Run: java stubs/server/TaskLogServer.java PORT DIR   (loopback only)
// GET /tasklogs/create/ sets a csrftoken cookie. A multipart POST there with that cookie, the same
// csrfmiddlewaretoken field, a logfile part and the task, taskversion, roundinfo and created_by
// fields is stored as DIR/<upload number>/<file name> beside fields.properties, and answered with
// a redirect to /tasklogs/, the list page that says "Complete Tasklog List". Anything else is
// refused.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskLogServer {
    private static final String[] FIELDS = {"task", "taskversion", "roundinfo", "created_by"};
    private final Path directory;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger uploads = new AtomicInteger();

    TaskLogServer(Path directory) {
        this.directory = directory;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path directory = Paths.get(args[1]);
        Files.createDirectories(directory);
        TaskLogServer handler = new TaskLogServer(directory);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException | IOException error) {
                respond(exchange, 500, "Server error: " + error.getMessage());
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Task-log server at http://127.0.0.1:" + port + "/tasklogs/create/ storing in " + directory);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.equals("/tasklogs/create/")) {
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            String token = HexFormat.of().formatHex(random);
            tokens.add(token);
            exchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + token + "; Path=/");
            respond(exchange, 200, "<form method=\"post\" enctype=\"multipart/form-data\">Create Tasklog</form>");
        } else if (method.equals("GET") && path.equals("/tasklogs/")) {
            respond(exchange, 200, "<h1>Complete Tasklog List</h1>\n<p>" + uploads.get() + " task logs</p>");
        } else if (method.equals("POST") && path.equals("/tasklogs/create/")) {
            create(exchange);
        } else {
            respond(exchange, path.startsWith("/tasklogs/") ? 405 : 404, "Not here");
        }
    }

    private void create(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher csrf = Pattern.compile("(?:^|;\\s*)csrftoken=([0-9a-f]+)").matcher(cookie == null ? "" : cookie);
        Matcher boundary = Pattern.compile("boundary=([^;]+)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!csrf.find() || !tokens.contains(csrf.group(1)) || !boundary.find()) {
            respond(exchange, 403, "CSRF verification failed");
            return;
        }
        Map<String, byte[]> parts = new HashMap<>();
        String filename = parse(exchange.getRequestBody().readAllBytes(), boundary.group(1), parts);
        boolean complete = filename != null && filename.matches("[^/\\\\]+") && !filename.startsWith(".")
                && csrf.group(1).equals(text(parts.get("csrfmiddlewaretoken")));
        for (String field : FIELDS) complete &= !text(parts.get(field)).trim().isEmpty();
        if (!complete) {
            respond(exchange, 403, "Incomplete task log form");
            return;
        }
        Path upload = directory.resolve(String.format("%04d", uploads.incrementAndGet()));
        Files.createDirectories(upload);
        Files.write(upload.resolve(filename), parts.get("logfile"));
        Properties fields = new Properties();
        for (String field : FIELDS) fields.setProperty(field, text(parts.get(field)));
        try (Writer out = Files.newBufferedWriter(upload.resolve("fields.properties"))) {
            fields.store(out, filename);
        }
        exchange.getResponseHeaders().add("Location", "/tasklogs/");
        respond(exchange, 302, "");
    }

    /** Splits a multipart body into its parts by name; returns the logfile part's file name. */
    private static String parse(byte[] body, String boundary, Map<String, byte[]> parts) {
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String filename = null;
        for (int at = find(data, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length;
            if (start + 2 > data.length || data[start] == '-' && data[start + 1] == '-') break;
            int headersEnd = find(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : find(data, delimiter, headersEnd + 4);
            if (next < 0) break;
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(data, headersEnd + 4, next));
                if (name.group(1).equals("logfile") && file.find()) filename = file.group(1);
            }
            at = next;
        }
        return filename;
    }

    private static int find(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
