/*
 * Stand-in for the event's web backend and its web forms, which can't be had here. A small
 * plain-JDK HTTP server bound to 127.0.0.1 only:
 *  - GET serves the files of its folder by path, with Last-Modified and ETag, 404 when missing and
 *    304 when If-Modified-Since names the file's own Last-Modified;
 *    in .xml, .json and .html files {{base}} stands for this server's own address;
 *  - POST of a form stores the submission (appended to forms/<path>.txt under the folder, one line
 *    a submission) and answers 200; a GET on the same form path returns what was stored;
 *  - /dostuff/ is the schedule-sync API: current_user.xml signs in by Basic auth against the
 *    accounts in dostuff/accounts.txt ("name password id" lines) and answers the user's id; a PUT
 *    of users/<id>/votes.xml stores the votes; users/<id>.json answers the events the stored votes
 *    favourite (action 1) as the user's upcoming events;
 *  - a POST under /graph/ is the photo upload: the multipart "picture" is stored as
 *    forms/<path>/<n>, the line "<n> <message>" is added to forms/<path>.txt, the answer is
 *    {"id":"<n>"}.
 * Run: java stubs/backend/src/backend/BackendServer.java <port> <folder>
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private final HttpServer server;
    private final File root;

    public BackendServer(int port, File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            if (path.startsWith("/dostuff/")) {
                doStuff(exchange, path);
                return;
            }
            if (path.startsWith("/graph/") && "POST".equals(exchange.getRequestMethod())) {
                postPhoto(exchange, path);
                return;
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                store(path, readAll(exchange.getRequestBody()));
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = resolve(path);
            if (file == null || !file.isFile()) {
                file = formFile(path);
            }
            if (file == null || !file.isFile()) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            String lastModified = http.format(new Date(file.lastModified()));
            // Only an exact text match with the file's own Last-Modified gives 304 here, unlike
            // HTTP's usual rule, which also answers 304 to any later date; a client sending a
            // later date gets the full file again.
            if (lastModified.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            exchange.getResponseHeaders().set("Last-Modified", lastModified);
            exchange.getResponseHeaders().set("ETag", "\"" + Long.toHexString(file.lastModified()) + "-" + file.length() + "\"");
            String type = Files.probeContentType(file.toPath());
            byte[] body = Files.readAllBytes(file.toPath());
            if (file.getName().matches(".*\\.(xml|json|html)")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", "http://127.0.0.1:" + port() + "/")
                        .getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, type == null ? "application/octet-stream" : type, body);
        } finally {
            exchange.close();
        }
    }

    /** The file under the folder for a request path, or null when the path leaves the folder. */
    private File resolve(String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        return file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
    }

    private File formFile(String path) throws IOException {
        return resolve("/forms" + path.replaceAll("/+$", "") + ".txt");
    }

    private synchronized void store(String path, byte[] body) throws IOException {
        File file = formFile(path);
        if (file == null) {
            throw new IOException("Bad form path " + path);
        }
        file.getParentFile().mkdirs();
        byte[] line = (new String(body, StandardCharsets.UTF_8).replace("\n", " ") + "\n").getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private void doStuff(HttpExchange exchange, String path) throws IOException {
        List<String> accounts = Files.readAllLines(new File(root, "dostuff/accounts.txt").toPath());
        if (path.equals("/dostuff/current_user.xml")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String credentials = auth == null || !auth.startsWith("Basic ") ? ""
                    : new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            for (String account : accounts) {
                String[] fields = account.split(" ");
                if ((fields[0] + ":" + fields[1]).equals(credentials)) {
                    send(exchange, 200, "application/xml", ("<user><id>" + fields[2] + "</id></user>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher user = Pattern.compile("/dostuff/(?:facebook_)?users/([^/.]+)(/votes)?\\.(?:json|xml)").matcher(path);
        boolean known = false;
        for (String account : accounts) {
            known |= user.matches() && account.endsWith(" " + user.group(1));
        }
        if (!known) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File votes = formFile("/dostuff/users/" + user.group(1) + "/votes");
        if ("PUT".equals(exchange.getRequestMethod())) {
            votes.getParentFile().mkdirs();
            Files.write(votes.toPath(), readAll(exchange.getRequestBody()));
            send(exchange, 200, "application/xml", "<result>true</result>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String stored = votes.isFile() ? new String(Files.readAllBytes(votes.toPath()), StandardCharsets.UTF_8) : "";
        Matcher favourite = Pattern.compile("<event>(\\d+)</event><action>1</action>").matcher(stored);
        StringBuilder events = new StringBuilder();
        while (favourite.find()) {
            events.append(events.length() == 0 ? "" : ",").append("{\"id\":\"").append(favourite.group(1)).append("\"}");
        }
        send(exchange, 200, "application/json", ("{\"user\":{\"id\":\"" + user.group(1)
                + "\",\"upcoming_events\":{\"event\":[" + events + "]}}}").getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void postPhoto(HttpExchange exchange, String path) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String message = "";
        String picture = null;
        for (String part : body.split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0) {
                continue;
            }
            String content = part.substring(start + 4, Math.max(start + 4, part.length() - 2));
            if (part.contains("name=\"message\"")) {
                message = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            } else if (part.contains("name=\"picture\"")) {
                picture = content;
            }
        }
        File dir = resolve("/forms" + path);
        dir.mkdirs();
        String id = String.valueOf(dir.list().length + 1);
        if (picture != null) {
            Files.write(new File(dir, id).toPath(), picture.getBytes(StandardCharsets.ISO_8859_1));
        }
        store(path, (id + " " + message).getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "application/json", ("{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.port() + "/ serving " + args[1]);
    }
}
