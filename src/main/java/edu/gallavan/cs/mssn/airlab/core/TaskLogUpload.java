/*
 * Uploads one session file to a web form endpoint in two requests. The first request only reads
 * the csrftoken cookie; the second is a multipart POST carrying that token, the file and the
 * caller's fields. The body is built as prefix bytes, then the streamed file, then suffix bytes,
 * so its exact length is known in advance and fixed-length streaming works. Success is judged from
 * the response page text, and a shared daemon scheduler disconnects any POST still running after
 * 30 minutes. Most refusals return false, while bad endpoints, bad cookie values and files that
 * change mid-upload throw.
 */
package edu.gallavan.cs.mssn.airlab.core;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class TaskLogUpload {
  /**
   * Polled before connecting, between 64 KiB chunks and between response lines; a true result
   * makes upload return false.
   */
  public interface Cancellation { boolean isCancelled(); }
  /**
   * One daemon thread serves every upload, so it never keeps the process alive and only runs the
   * disconnect timers.
   */
  private static final ScheduledExecutorService DEADLINES =
      Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override public Thread newThread(Runnable task) {
          Thread thread = new Thread(task, "airlab-upload-deadline");
          thread.setDaemon(true);
          return thread;
        }
      });

  /**
   * The name is lowercased first, so ".JPG" maps to image/jpeg, and unknown suffixes fall back to
   * octet-stream.
   */
  public static String mimeType(File file) {
    String name = file.getName().toLowerCase(Locale.ROOT);
    if (name.endsWith(".mp4")) return "video/mp4";
    if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
    if (name.endsWith(".json")) return "application/json";
    if (name.endsWith(".jsonl")) return "application/x-ndjson";
    return "application/octet-stream";
  }

  public static boolean upload(URL endpoint, File file, Map<String, String> fields,
                               Cancellation cancellation) throws IOException {
    // An empty session id means no sessionid cookie is sent.
    return upload(endpoint, file, fields, "", cancellation);
  }

  public static boolean upload(URL endpoint, File file, Map<String, String> fields,
                               String sessionCookie, Cancellation cancellation)
      throws IOException {
    validateEndpoint(endpoint);
    // Reject header and cookie delimiters so the session identifier cannot alter the
    // Cookie header built below.
    if (sessionCookie.contains("\r") || sessionCookie.contains("\n")
        || sessionCookie.contains(";")) {
      throw new IOException("Invalid session cookie");
    }
    // A missing, empty or .part file, or a missing task, taskversion or roundinfo field, returns
    // false before any network call.
    if (!file.isFile() || file.length() == 0L || file.getName().endsWith(".part")
        || fields.get("task") == null || fields.get("taskversion") == null
        || fields.get("roundinfo") == null || cancellation.isCancelled()) return false;

    // Nothing is written to this first connection, so reading its headers sends a plain GET.
    HttpURLConnection connection = open(endpoint);
    String cookie = sessionCookie.isEmpty() ? "" : "sessionid=" + sessionCookie;
    connection.setRequestProperty("Cookie", cookie);
    String csrf = null;
    try {
      // A first request obtains the CSRF cookie required by the form POST.
      for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
        if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) continue;
        for (String value : header.getValue()) {
          // Keeps only the name=value part before the attributes; "csrftoken=abc; Path=/" gives
          // abc, and the last matching cookie wins.
          String cookieValue = value.split(";", 2)[0];
          if (cookieValue.startsWith("csrftoken=")) csrf = cookieValue.substring("csrftoken=".length());
        }
      }
    } finally {
      connection.disconnect();
    }
    if (csrf == null || csrf.isEmpty()) return false;
    // For example csrftoken=abc;sessionid=s1, or just csrftoken=abc with no session.
    cookie = "csrftoken=" + csrf
        + (sessionCookie.isEmpty() ? "" : ";sessionid=" + sessionCookie);

    String boundary = "AirLabTaskLogBoundary";
    ByteArrayOutputStream leadingFields = new ByteArrayOutputStream();
    // The token is sent both as a cookie and as the first form field.
    field(leadingFields, boundary, "csrfmiddlewaretoken", csrf);
    // Quotes and line breaks become underscores, so the name cannot end the quoted parameter or
    // the header line.
    String safeName = file.getName().replace("\"", "_").replace("\r", "_").replace("\n", "_");
    write(leadingFields, "--" + boundary + "\r\n"
        + "Content-Disposition: form-data; name=\"logfile\"; filename=\"" + safeName + "\"\r\n"
        + "Content-Type: " + mimeType(file) + "\r\n\r\n");
    ByteArrayOutputStream trailingFields = new ByteArrayOutputStream();
    // CRLF ends the file part before the next boundary.
    write(trailingFields, "\r\n");
    for (Map.Entry<String, String> entry : fields.entrySet()) {
      // Fields are written in map iteration order, and null values are skipped.
      if (entry.getValue() != null) field(trailingFields, boundary, entry.getKey(), entry.getValue());
    }
    write(trailingFields, "--" + boundary + "--\r\n");
    // Length and modification time are captured here and compared again after streaming.
    long fileLength = file.length();
    long sourceModifiedMs = file.lastModified();
    connection = open(endpoint);
    final HttpURLConnection active = connection;
    // The POST gets a 120 s read timeout instead of the 30 s set in open.
    active.setReadTimeout(120000);
    // Disconnecting from the scheduler thread unblocks a stalled write or read. The timer is
    // cancelled in finally.
    ScheduledFuture<?> deadline = DEADLINES.schedule(new Runnable() {
      @Override public void run() { active.disconnect(); }
    }, 30L, TimeUnit.MINUTES);
    try {
      active.setInstanceFollowRedirects(false);
      active.setDoOutput(true);
      active.setRequestMethod("POST");
      active.setRequestProperty("Cookie", cookie);
      active.setRequestProperty("Referer", endpoint.toString());
      active.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
      // The total must fit in a long, so a file length within the prefix and suffix sizes of
      // Long.MAX_VALUE throws.
      if (fileLength > Long.MAX_VALUE - leadingFields.size() - trailingFields.size()) {
        throw new IOException("File is too large for HTTP content length");
      }
      // The declared length is prefix plus file plus suffix, for example 300 + 1,000,000 + 200 =
      // 1,000,500 bytes. The body is streamed rather than buffered in memory.
      active.setFixedLengthStreamingMode(leadingFields.size() + fileLength + trailingFields.size());
      try (FileInputStream input = new FileInputStream(file);
           OutputStream output = active.getOutputStream()) {
        leadingFields.writeTo(output);
        byte[] buffer = new byte[65536];
        long sent = 0L;
        for (int read; (read = input.read(buffer)) != -1; ) {
          if (cancellation.isCancelled()) return false;
          output.write(buffer, 0, read);
          sent += read;
        }
        // Fail before the closing boundary if the file changed while it was being sent.
        if (sent != fileLength || file.length() != fileLength
            || file.lastModified() != sourceModifiedMs) {
          throw new IOException("Task log changed during upload");
        }
        trailingFields.writeTo(output);
      } catch (IOException exception) {
        // Closing a cancelled body short of its declared length throws; cancellation still
        // returns false.
        if (cancellation.isCancelled()) return false;
        throw exception;
      }
      // Reading the status completes the POST.
      int status = active.getResponseCode();
      // Follow one 302/303 redirect, only when it keeps the same protocol and authority.
      if (status == HttpURLConnection.HTTP_MOVED_TEMP
          || status == HttpURLConnection.HTTP_SEE_OTHER) {
        String location = active.getHeaderField("Location");
        if (location == null) return false;
        // A relative Location such as /list/ resolves against the endpoint before protocol and
        // authority are compared.
        URL redirected = new URL(endpoint, location);
        if (!endpoint.getProtocol().equals(redirected.getProtocol())
            || !endpoint.getAuthority().equals(redirected.getAuthority())) return false;
        active.disconnect();
        // Only the cookie is set, and nothing is written, so the follow-up request is a GET.
        connection = open(redirected);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Cookie", cookie);
      }
      // After a redirect this checks the redirected response; otherwise it re-reads the POST
      // status.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(
          connection.getInputStream(), "UTF-8"))) {
        for (String line; (line = reader.readLine()) != null; ) {
          if (cancellation.isCancelled()) return false;
          // A 200 response counts only when the page contains this marker text; without it the
          // result is false.
          if (line.contains("Complete Tasklog List")) return true;
        }
      }
      return false;
    } finally {
      // connection is whichever request is current at this point, so the redirected connection is
      // the one closed here.
      deadline.cancel(false);
      connection.disconnect();
    }
  }

  public static void validateEndpoint(URL endpoint) throws IOException {
    // Plain HTTP is accepted only for loopback and Android's emulator host-loopback alias.
    boolean loopback = endpoint.getHost().equals("127.0.0.1")
        || endpoint.getHost().equals("localhost") || endpoint.getHost().equals("10.0.2.2");
    if (!endpoint.getProtocol().equals("https") && !(loopback && endpoint.getProtocol().equals("http"))) {
      throw new IOException("Use HTTPS for server delivery; HTTP is limited to the local test endpoint");
    }
    // Endpoints that carry credentials, a fragment or a query string are rejected.
    if (endpoint.getUserInfo() != null || endpoint.getRef() != null || endpoint.getQuery() != null) {
      throw new IOException("Invalid server endpoint");
    }
  }

  private static HttpURLConnection open(URL endpoint) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
    connection.setConnectTimeout(30000);
    connection.setReadTimeout(30000);
    connection.setUseCaches(false);
    // Redirects are handled explicitly by the caller.
    connection.setInstanceFollowRedirects(false);
    return connection;
  }

  private static void field(OutputStream output, String boundary, String name, String value)
      throws IOException {
    // Each part is a boundary line, a disposition header, a blank line, the value and a closing
    // CRLF.
    write(output, "--" + boundary + "\r\n"
        + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
        + value + "\r\n");
  }

  private static void write(OutputStream output, String value) throws IOException {
    // Always encodes UTF-8, whatever the platform default is.
    output.write(value.getBytes("UTF-8"));
  }
}
