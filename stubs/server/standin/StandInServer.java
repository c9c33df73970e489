/*
 * Stand-in for the venue web server and the media file servers (hosted and on site), serving one folder:
 * <ul>
 * <li>{@code /supplieruk/<name>}: the file {@code supplieruk/<name>} (venue XML files and images);</li>
 * <li>{@code /<page>/} (help, terms-conditions, unknown-venue-code, a venue code): {@code <page>/index.html};</li>
 * <li>{@code /phpGetFileList.php/?user=V/U} and {@code /phpGetLocalFileList.php/?user=V/U&type=photo|video}:
 * {@code name[size],} for each file in {@code media/V/U};</li>
 * <li>{@code /phpGetServerFile.php/} and {@code /phpGetLocalFile.php/} with {@code user=V/U&file=NAME&start=N}:
 * the file's bytes from N on;</li>
 * <li>{@code /phpEmailUpload.php/} and {@code /phpUpdateAccountLog.php/}: append "script?query", decoded, to
 * {@code received.txt} and answer 200 (500 when it can't be written).</li>
 * </ul>
 * Anything else is 404. Start: {@code java stubs/server/standin/StandInServer.java <folder> <port>}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StandInServer {
    private final File folder;
    private final HttpServer http;

    private StandInServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Serves the folder on 127.0.0.1 at the port (0: a free one). */
    public static StandInServer start(File folder, int port) throws IOException {
        return new StandInServer(folder, port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(new File(args.length > 0 ? args[0] : "stubs/server/data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Stand-in server for " + server.folder + " at " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = params(query);
            String[] parts = path.split("/");
            String script = parts.length > 1 ? parts[1] : "";
            File userFolder = params.get("user") == null ? null : file("media/" + params.get("user"));
            if (script.equals("phpGetFileList.php") || script.equals("phpGetLocalFileList.php")) {
                File[] files = userFolder == null ? null : userFolder.listFiles();
                if (files == null) {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                Arrays.sort(files);
                StringBuilder list = new StringBuilder();
                for (File f : files) {
                    if (f.isFile() && (params.get("type") == null || params.get("type").equals(type(f.getName())))) {
                        list.append(f.getName()).append('[').append(f.length()).append("],");
                    }
                }
                send(exchange, 200, list.toString().getBytes(StandardCharsets.UTF_8));
            } else if (script.equals("phpGetServerFile.php") || script.equals("phpGetLocalFile.php")) {
                File f = userFolder == null || params.get("file") == null ? null : file("media/" + params.get("user") + "/" + params.get("file"));
                long start = Long.parseLong(params.getOrDefault("start", "0"));
                if (f == null || !f.isFile() || start > f.length()) {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                byte[] bytes = new byte[(int) (f.length() - start)];
                try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
                    in.seek(start);
                    in.readFully(bytes);
                }
                send(exchange, 200, bytes);
            } else if (script.equals("phpEmailUpload.php") || script.equals("phpUpdateAccountLog.php")) {
                try (FileWriter out = new FileWriter(new File(folder, "received.txt"), StandardCharsets.UTF_8, true)) {
                    out.write(script + "?" + decode(query == null ? "" : query) + "\n");
                } catch (IOException e) {
                    send(exchange, 500, ("cannot record: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
            } else {
                // venue files, and pages as <page>/index.html
                File f = script.equals("supplieruk") ? file(path) : path.endsWith("/") ? file(path + "index.html") : null;
                if (f == null || !f.isFile()) {
                    send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String name = f.getName().toLowerCase(Locale.ROOT);
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html; charset=utf-8"
                        : name.endsWith(".xml") ? "text/xml" : name.endsWith(".png") ? "image/png" : "application/octet-stream");
                send(exchange, 200, Files.readAllBytes(f.toPath()));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The file at a path inside the folder, or null for a path that leaves it. */
    private File file(String path) throws IOException {
        File f = new File(folder, path).getCanonicalFile();
        return f.getPath().startsWith(folder.getPath() + File.separator) ? f : null;
    }

    private static String type(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".gif")) return "photo";
        if (n.endsWith(".mp4") || n.endsWith(".mov") || n.endsWith(".avi") || n.endsWith(".mts") || n.endsWith(".squ")) return "video";
        return "";
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        return params;
    }

    /** A query as a web server reads it: percent-escapes, and '+' is a space. */
    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
