/*
 * Stand-in for the 江豚管家 (jiangtunguanjia) app's own back end, the "dolphin" API at
 * Constans.BASE_URL (http://host/dolphin/v1/). It speaks the app's protocol: form posts with a
 * "params" JSON {"head", "body"} signed by the "mac" header, answers {"head", "body": {"code",
 * "message", "result"}} signed the same way, multipart uploads for record and avatar images, and
 * plain GETs of stored files (uploads under /upload/, the update apk under /files/). Users,
 * reserves with their question types and questions, routes and the latest version come from
 * data.json; everything posted is kept in memory (uploaded files in the data directory) and the
 * answers are built from what it holds. State resets on each start.
 *
 * Plain JDK com.sun.net.httpserver plus gson. Run: java server.BackendServer [port] [dataDir];
 * the seed file is taken from the system property "backend.data" (default stubs/server/data.json).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BackendServer {

    /** The protocol's literal salt for the "mac" header of requests and responses. */
    static final String SALT = "MAC_SALT_PLACEHOLDER";
    static final String PREFIX = "/dolphin/v1/";
    static final int OK = 100000, REFUSED = 100001, RELOGIN = 100002;

    private static final Set<String> CALLS = new HashSet<>(Arrays.asList(
            "appuser/login", "openlog/save", "download/latest", "reserve", "userroute", "record",
            "patrol/finish", "patrol", "patrol/delete", "record/view", "record/delete",
            "warningmessage", "warningmessage/list", "appuser/update"));
    private static final Set<String> UPLOADS = new HashSet<>(Arrays.asList("record/upload", "appuser/upload"));

    private final HttpServer http;
    private final Backend backend;
    private final File filesDir;
    private final Gson gson = new Gson();

    private BackendServer(HttpServer http, Backend backend, File filesDir) {
        this.http = http;
        this.backend = backend;
        this.filesDir = filesDir;
    }

    /** Starts on 127.0.0.1:port (0 = any free port); uploaded files go into dataDir. */
    public static BackendServer start(int port, File dataDir) {
        try {
            File dataFile = new File(System.getProperty("backend.data", "stubs/server/data.json")).getAbsoluteFile();
            Files.createDirectories(dataDir.toPath());
            Backend backend = new Backend(dataFile, dataDir);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer server = new BackendServer(http, backend, new File(dataFile.getParentFile(), "files"));
            http.createContext("/", server::handle);
            http.setExecutor(null); // one thread: the state needs no locking
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("backend").toFile();
        BackendServer server = start(port, dataDir);
        System.out.println("BackendServer listening on http://127.0.0.1:" + server.port() + PREFIX
                + " (uploads in " + dataDir.getAbsolutePath() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") && (path.startsWith("/files/") || path.startsWith("/upload/"))) {
                serveFile(ex, path);
            } else if (method.equals("POST") && path.startsWith(PREFIX)
                    && (CALLS.contains(path.substring(PREFIX.length())) || UPLOADS.contains(path.substring(PREFIX.length())))) {
                String call = path.substring(PREFIX.length());
                byte[] body = readAll(ex.getRequestBody());
                send(ex, 200, "application/json; charset=utf-8",
                        (UPLOADS.contains(call) ? upload(ex, call, body) : api(ex, call, body)).getBytes(StandardCharsets.UTF_8), true);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), false);
            }
        } catch (IOException e) {
            // the client went away or the server is stopping: nothing left to answer
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
        } finally {
            ex.close();
        }
    }

    /** A form-posted JSON call: checks params and its mac, runs the call, wraps the answer. */
    private String api(HttpExchange ex, String call, byte[] raw) {
        Map<String, String> form = query(ex.getRequestURI().getRawQuery());
        String boundary = Multipart.boundary(ex.getRequestHeaders().getFirst("Content-Type"));
        if (boundary != null) {
            for (Multipart.Part p : Multipart.parse(raw, boundary)) {
                if (p.filename == null) form.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            }
        } else {
            form.putAll(query(new String(raw, StandardCharsets.UTF_8)));
        }
        String url = PREFIX + call;
        String params = form.get("params");
        if (params == null) return envelope(url, REFUSED, "缺少参数params", null);
        String mac = ex.getRequestHeaders().getFirst("mac");
        if (mac == null || !mac.equals(mac(params))) return envelope(url, REFUSED, "请求校验失败", null);
        JsonObject body;
        try {
            JsonObject p = JsonParser.parseString(params).getAsJsonObject();
            body = p.getAsJsonObject("body");
            if (body == null || !Backend.s(p.getAsJsonObject("head"), "url").equals(url)) throw new IllegalStateException();
        } catch (RuntimeException e) {
            return envelope(url, REFUSED, "参数格式错误", null);
        }
        try {
            JsonElement result = backend.call(call, body, form);
            return envelope(url, OK, "成功", Backend.GSON.toJson(result));
        } catch (Backend.Refuse e) {
            return envelope(url, REFUSED, e.getMessage(), null);
        } catch (Backend.ReLogin e) {
            return reLogin(e.getMessage());
        }
    }

    /** A multipart upload: answered {"code", "message", "result"} at top level. */
    private String upload(HttpExchange ex, String call, byte[] raw) throws IOException {
        Map<String, String> fields = query(ex.getRequestURI().getRawQuery());
        String boundary = Multipart.boundary(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject out = new JsonObject();
        if (boundary == null) {
            out.addProperty("code", REFUSED);
            out.addProperty("message", "需要multipart/form-data");
            return gson.toJson(out);
        }
        List<Multipart.Part> parts = Multipart.parse(raw, boundary);
        for (Multipart.Part p : parts) {
            if (p.filename == null) fields.putIfAbsent(p.name, new String(p.data, StandardCharsets.UTF_8));
        }
        try {
            JsonElement result = backend.upload(call, fields, parts);
            out.addProperty("code", OK);
            out.addProperty("message", "上传成功");
            out.add("result", result);
        } catch (Backend.Refuse e) {
            out.addProperty("code", REFUSED);
            out.addProperty("message", e.getMessage());
        } catch (Backend.ReLogin e) {
            return reLogin(e.getMessage());
        }
        return gson.toJson(out);
    }

    private String envelope(String url, int code, String message, String result) {
        JsonObject head = new JsonObject();
        head.addProperty("url", url);
        head.addProperty("time", System.currentTimeMillis());
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        if (result != null) body.addProperty("result", result);
        JsonObject out = new JsonObject();
        out.add("head", head);
        out.add("body", body);
        return gson.toJson(out);
    }

    /** No "body", so CustomCallback's catch branch broadcasts "action.re_login" with the message. */
    private String reLogin(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", RELOGIN);
        out.addProperty("message", message);
        return gson.toJson(out);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        File file = null;
        if (name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) {
            file = path.startsWith("/upload/") ? backend.uploaded(name) : new File(filesDir, name);
        }
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), false);
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()), false);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data, boolean signed) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (signed) ex.getResponseHeaders().set("mac", mac(new String(data, StandardCharsets.UTF_8)));
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** First 8 lowercase hex digits of MD5(text + SALT), as TCommmUtil.MD5 computes it. */
    static String mac(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((text + SALT).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.substring(0, 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
