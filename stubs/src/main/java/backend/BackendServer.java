/*
 * Stand-in replacement for the app's backend, for development and tests.
 * ----------------------------------------------------------------------
 * A small HTTP server (JDK com.sun.net.httpserver + gson) that keeps everything in memory and answers
 * every endpoint the app calls from what it holds. Seed data (what an operator
 * creates: channels, topics, banners, events, report reasons, tags, app and version info, a sample
 * user and posts) comes from stubs/backend-data.json (system property backend.data), where "{base}"
 * stands for this server's own URL. SMS codes are printed to stdout ("SMS code for <phone>: <code>").
 *
 * Start:  java -cp <classes>:gson-2.8.9.jar [-Dbackend.port=8088] backend.BackendServer
 * Tests:  BackendServer s = BackendServer.start(0); ... "http://127.0.0.1:" + s.port() ...; s.stop();
 * Other properties: backend.data (seed path), backend.publicUrl (base put in URLs, default
 * http://127.0.0.1:<port>), backend.static (the folder served under /static/, default stubs/static),
 * backend.quiet=true (no request log).
 *
 * Envelope: {"code":1,"msg":"ok","data":...}; errors {"code":0,"msg":"<reason>","data":null}, HTTP 200.
 * Every route accepts GET and POST, with an empty, form or JSON body.
 *
 * Paths (ApiEndpoints getter -> method path; "/" at the end = the caller appends an id):
 *   getAppQueryUrl -> GET /app/query
 *   getNewVersionUrl -> POST /app/version
 *   getLoginGetCodeUrl -> POST /login/getCode
 *   getSendCodeUrl -> POST /login/getCode
 *   getLoginVerifyCodeUrl -> POST /login/verifyCode
 *   getLoginUrl -> POST /login/verifyCode
 *   getLoginGetTokenUrl -> POST /login/thirdParty
 *   getLoginTokenUrl -> POST /login/token
 *   getLogoutUrl -> POST /login/logout
 *   getBindUrl -> POST /user/bind
 *   getBindThirdAccountUrl -> POST /user/bind
 *   getUnbindUrl -> POST /user/unbind
 *   getUserQueryBindUrl -> GET /user/binds/
 *   getUserQueryUrl -> GET /user/query/
 *   getUserInfoUrl -> GET /user/query/
 *   getUserUpdateUrl -> POST /user/update/
 *   getUpdateUserInfoUrl -> POST /user/update/
 *   getUserUpdatePicPathUrl -> POST /user/avatar/
 *   getUpdateAvatarUrl -> POST /user/avatar/
 *   getUserCountUrl -> GET /user/count/
 *   getUserHomepageUrl -> POST /user/homepage
 *   getUserFansListUrl -> POST /user/fans/
 *   getUserCareListUrl -> POST /user/cares/
 *   getUserCareUrl -> POST /user/care
 *   getCareUrl -> POST /user/care
 *   getUserUncareUrl -> POST /user/uncare
 *   getCancelCareUrl -> POST /user/uncare
 *   getQnTokenUrl -> POST /qiniu/token
 *   getUploadTokenUrl -> POST /qiniu/token
 *   getChannelListUrl -> POST /channel/list
 *   getChannelSuperListUrl -> POST /channel/home
 *   getTagListUrl -> POST /tag/list
 *   getTopicListUrl -> POST /topic/list
 *   getAdListUrl -> POST /ad/list
 *   getActivityUrl -> POST /activity            (no trailing slash; the caller may append "/<userId>")
 *   getContentListUrl -> POST /content/list
 *   getContentDetailUrl -> POST /content/detail/     (+ contentId [+ "/" + viewerUserId])
 *   getContentTagsUrl -> POST /content/tags/
 *   getContentViewUrl -> POST /content/view/
 *   getContentRelatedListUrl -> POST /content/related/
 *   getContentDeleteUrl -> POST /content/delete/     (+ type + "/" + contentId)
 *   getReleaseContentUrl -> POST /content/release
 *   getReleaseContentDetailUrl -> POST /content/publish/
 *   getContentCollectionListUrl -> POST /content/collections/
 *   getContentCollectionUrl -> POST /content/collect
 *   getCollectUrl -> POST /content/collect
 *   getContentCollectionDeleteUrl -> POST /content/uncollect
 *   getCancelCollectUrl -> POST /content/uncollect
 *   getContentUpUrl -> POST /content/up
 *   getUpUrl -> POST /content/up
 *   getCommentListUrl -> POST /comment/list/
 *   getContentCommentListUrl -> POST /comment/list/
 *   getSendCommentUrl -> POST /comment/send
 *   getContentCommentUrl -> POST /comment/send
 *   getCommentReceiveUrl -> POST /comment/received/
 *   getCommentSendUrl -> POST /comment/sent/
 *   getReportListUrl -> POST /report/types
 *   getCommentReportUrl -> POST /comment/report
 *   getCompleteReplyUrl -> POST /feedback
 *   getShareUrl -> GET /h5/post.html            (the caller appends "?contentId=N")
 *   getVideoSharePageUrl -> GET /h5/video.html  (the caller appends "?contentId=N")
 * Not API getters:
 *   AppInfo.staticDir = <base>/static/ ; GET <base>/static/K (and /files/K) serves the uploaded key K, else the file K of
 *   the static folder (seed images, empty_*.png, the update's APK), else 404; Range -> 206
 *   Upload (Qiniu replacement): POST or PUT /upload?key=K&token=T, raw body = file bytes (or multipart
 *   key/token/file; token also accepted as "Authorization: UpToken T") -> {"key":K,"hash":H}; no key -> key = hash
 *   "<url>?vframe/..." (video thumbnail) of a held video -> the static folder's vframe.jpg; other H5 pages: GET /h5/<name>.html (seed "pages")
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves an in-memory backend over HTTP on the loopback address. The constructor builds the Store
 * from the seed JSON before `start()` brings the server up, so the first request already sees the
 * seed data. `dispatch` routes by path prefix: `/static/` and `/files/` go to `serveFile`,
 * `/upload` goes to `upload`, `/h5/` goes to `page`, and every other path goes to `apiCall`.
 * `apiCall` parses the body as JSON or form fields, resolves the route with `Api.route`, and runs
 * `Api.handle` while holding the store's lock. It then wraps the result in the code/msg/data
 * envelope, answering a route that does not resolve with HTTP 404 rather than 200. Tests and
 * callers share the same Store through `lastSmsCode` and `setVersions`, which take that same lock;
 * `stop()` stops the server and then the pool.
 */
public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;
    private final File staticFolder;
    private final boolean quiet = Boolean.getBoolean("backend.quiet");

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = System.getProperty("backend.publicUrl", "http://127.0.0.1:" + http.getAddress().getPort());
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        store = new Store(base);
        store.loadSeed(readSeed(System.getProperty("backend.data", "stubs/backend-data.json")));
        api = new Api(store);
        staticFolder = new File(System.getProperty("backend.static", "stubs/static"));
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot start on port " + port + ": " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** The base URL, e.g. http://127.0.0.1:8088 (what ApiEndpoints' base URL setting should hold). */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to a phone, or null (for tests; the code is also printed to stdout). */
    public String lastSmsCode(String phone) { synchronized (store) { return store.smsCodes.get(phone); } }

    /** Sets the latest and the lowest still allowed app version the update check answers from; returns the old pair. */
    public String[] setVersions(String latest, String minVersion) {
        synchronized (store) {
            String[] old = {store.latestVersion, store.minVersion};
            store.latestVersion = latest; store.minVersion = minVersion;
            return old;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(Integer.parseInt(System.getProperty("backend.port", "8088")));
        System.out.println("Backend replacement listening on " + s.baseUrl() + " (static dir " + s.store.staticDir + ")");
        Thread.currentThread().join();
    }

    private static String readSeed(String path) throws IOException {
        File f = new File(path);
        if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in != null) return new String(readAll(in), StandardCharsets.UTF_8);
        }
        throw new IOException("seed file not found: " + f.getAbsolutePath());
    }

    // =============================== dispatch ===============================

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/static/")) serveFile(ex, decode(path.substring(8)));
            else if (path.startsWith("/files/")) serveFile(ex, decode(path.substring(7)));
            else if (path.equals("/upload") || path.equals("/upload/")) upload(ex);
            else if (path.startsWith("/h5/")) page(ex, path.substring(4));
            else if (path.equals("/")) send(ex, 200, "text/plain; charset=utf-8", "Nijigen backend replacement. API: see BackendServer.java.\n".getBytes(StandardCharsets.UTF_8));
            else apiCall(ex, path);
        } catch (Throwable t) {
            t.printStackTrace();
            try { sendJson(ex, 200, envelope(-1, "server error: " + t, JsonNull.INSTANCE)); } catch (Throwable ignored) { }
        } finally {
            ex.close();
        }
    }

    private void apiCall(HttpExchange ex, String path) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        List<String> args = new ArrayList<>();
        String route = Api.route(path, args);
        JsonObject out;
        int status = 200;
        if (route == null) {
            status = 404;
            out = envelope(0, "unknown path " + path, JsonNull.INSTANCE);
        } else {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
                if (!e.getValue().isEmpty()) headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            try {
                JsonElement data;
                synchronized (store) { data = api.handle(route, args, parseBody(body), headers); }
                out = envelope(1, "ok", data);
            } catch (Api.ApiError e) {
                out = envelope(0, e.getMessage(), JsonNull.INSTANCE);
            } catch (Exception e) {
                e.printStackTrace();
                out = envelope(-1, "server error: " + e, JsonNull.INSTANCE);
            }
        }
        String json = GSON.toJson(out);
        if (!quiet) System.out.println(ex.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + abbreviate(body)) + " -> " + abbreviate(json));
        sendJson(ex, status, out);
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg == null ? "" : msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    /** JSON object, or form fields (a=b&c=d) as strings, or {} for an empty or unreadable body. */
    static JsonObject parseBody(String body) {
        String t = body.trim();
        if (t.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(t);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (Exception ignored) { }
        JsonObject o = new JsonObject();
        if (!t.startsWith("{") && t.contains("=")) {
            for (String kv : t.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) o.addProperty(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
        }
        return o;
    }

    // =============================== files ===============================

    private void upload(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        if (!method.equals("POST") && !method.equals("PUT")) { send(ex, 405, "text/plain", "POST or PUT".getBytes(StandardCharsets.UTF_8)); return; }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] data = readAll(ex.getRequestBody());
        String key = q.get("key"), token = q.get("token"), fileType = ctype;
        Matcher bm = ctype == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
        if (ctype != null && ctype.toLowerCase().startsWith("multipart/") && bm.find()) {
            byte[] file = null;
            for (Part p : multipart(data, bm.group(1))) {
                if (p.filename != null || "file".equals(p.name)) { file = p.body; fileType = p.contentType; }
                else if ("key".equals(p.name)) key = new String(p.body, StandardCharsets.UTF_8);
                else if ("token".equals(p.name)) token = new String(p.body, StandardCharsets.UTF_8);
            }
            if (file == null) { sendJson(ex, 400, error("file missing")); return; }
            data = file;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if ((token == null || token.isEmpty()) && auth != null && auth.startsWith("UpToken ")) token = auth.substring(8);
        if (!api.checkToken(token)) { sendJson(ex, 401, error("invalid upload token")); return; }
        // The returned hash is the plain hex SHA-1 of the bytes. Qiniu's real upload returns its
        // own URL-safe Base64 etag in this field, so hash values from this server never match
        // Qiniu's.
        String hash = sha1Hex(data);
        if (key == null || key.trim().isEmpty()) key = hash;
        key = key.trim();
        while (key.startsWith("/")) key = key.substring(1);
        if (fileType == null || fileType.startsWith("application/octet-stream") || fileType.startsWith("application/x-www-form-urlencoded")
                || fileType.startsWith("multipart/")) fileType = null;
        store.files.put(key, new Store.StoredFile(data, fileType != null ? fileType : contentType(key, data), hash));
        System.out.println("Upload: " + key + " (" + data.length + " bytes) -> " + store.url(key));
        JsonObject o = new JsonObject();
        o.addProperty("key", key); o.addProperty("hash", hash); o.addProperty("size", data.length); o.addProperty("url", store.url(key));
        ex.getResponseHeaders().set("X-Reqid", hash.substring(0, 16));
        sendJson(ex, 200, o);
    }

    private static JsonObject error(String msg) { JsonObject o = new JsonObject(); o.addProperty("error", msg); return o; }

    /** An uploaded file, else one of the static folder, else 404. Range supported. */
    private void serveFile(HttpExchange ex, String key) throws IOException {
        String rq = ex.getRequestURI().getRawQuery();
        Store.StoredFile f = store.files.get(key);
        byte[] data = f != null ? f.bytes : staticFile(key);
        String type = f != null ? f.contentType : data == null ? null : contentType(key, data);
        if (data != null && rq != null && rq.startsWith("vframe") && !type.startsWith("image/")) {
            // Qiniu's video-frame API: no served package decodes video here, so each video's frame is one plain placeholder
            data = staticFile("vframe.jpg"); type = "image/jpeg";
        }
        if (data == null) {
            send(ex, 404, "text/plain", ("not found: " + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (m != null && m.lookingAt() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long len = data.length, start, end;
            if (m.group(1).isEmpty()) { start = Math.max(0, len - Long.parseLong(m.group(2))); end = len - 1; }
            else { start = Long.parseLong(m.group(1)); end = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2))); }
            if (start >= len || start > end) {
                h.set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            h.set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            int n = (int) (end - start + 1);
            if (head) { h.set("Content-Length", String.valueOf(n)); ex.sendResponseHeaders(206, -1); return; }
            ex.sendResponseHeaders(206, n);
            try (OutputStream os = ex.getResponseBody()) { os.write(data, (int) start, n); }
            return;
        }
        if (head) { h.set("Content-Length", String.valueOf(data.length)); ex.sendResponseHeaders(200, -1); return; }
        send(ex, 200, type, data);
    }

    private byte[] staticFile(String key) throws IOException {
        File disk = new File(staticFolder, key);
        return !key.contains("..") && disk.isFile() ? Files.readAllBytes(disk.toPath()) : null;
    }

    static String contentType(String key, byte[] d) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".webp")) return "image/webp";
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (k.endsWith(".html")) return "text/html; charset=utf-8";
        if (d.length > 12 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') return "video/mp4";
        if (d.length > 4 && (d[0] & 0xFF) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 3 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8) return "image/jpeg";
        if (d.length > 4 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E') return "image/webp";
        return "application/octet-stream";
    }

    static final class Part { String name, filename, contentType; byte[] body; }

    static List<Part> multipart(byte[] data, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delim, start);
            if (headEnd < 0 || next < 0) break;
            Part p = new Part();
            for (String line : new String(data, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(line); if (n.find()) p.name = n.group(1);
                    Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(line); if (fn.find()) p.filename = fn.group(1);
                } else if (l.startsWith("content-type:")) p.contentType = line.substring(13).trim();
            }
            int bodyEnd = next - 2; // CRLF before the delimiter
            p.body = java.util.Arrays.copyOfRange(data, headEnd + 4, Math.max(headEnd + 4, bodyEnd));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] d, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= d.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (d[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // =============================== H5 pages ===============================

    private void page(HttpExchange ex, String name) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        StringBuilder sb = new StringBuilder();
        String title;
        synchronized (store) {
            if (name.equals("post.html") || name.equals("video.html")) {
                Store.Content c = store.contents.get(Store.parseInt(q.getOrDefault("contentId", ""), 0));
                if (c == null || c.deleted || c.status != 1) {
                    title = "内容不存在";
                    sb.append("<p>该内容不存在或已删除。</p>");
                } else {
                    title = c.title;
                    Store.User u = store.users.get(c.userId);
                    sb.append("<p class=a>").append(esc(u == null ? "" : u.nickname)).append("</p>");
                    for (String m : c.medias) {
                        if (c.type == 2) sb.append("<video controls src=\"").append(esc(store.url(m))).append("\" poster=\"").append(esc(store.url(c.titleImg))).append("\"></video>");
                        else sb.append("<img src=\"").append(esc(store.url(m))).append("\">");
                    }
                    sb.append("<p>").append(esc(c.txt).replace("\n", "<br>")).append("</p>");
                }
            } else {
                JsonObject p = store.pages.get(name.replaceAll("\\.html?$", ""));
                if (p == null) { send(ex, 404, "text/plain", ("no page " + name).getBytes(StandardCharsets.UTF_8)); return; }
                title = Store.str(p, "title");
                sb.append(Store.str(p, "body"));
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=utf-8><meta name=viewport content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px}img,video{max-width:100%;display:block;margin:8px 0}.a{color:#888}</style>"
                + "</head><body><h2>" + esc(title) + "</h2>" + sb + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // =============================== io helpers ===============================

    private static void sendJson(HttpExchange ex, int status, JsonElement o) throws IOException {
        send(ex, status, "application/json;charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) { ex.sendResponseHeaders(status, -1); return; }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            else if (!kv.isEmpty()) m.put(decode(kv), "");
        }
        return m;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"); } catch (Exception e) { return s; }
    }

    private static String sha1Hex(byte[] d) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(d)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String abbreviate(String s) { s = s.replace('\n', ' '); return s.length() > 300 ? s.substring(0, 300) + "…" : s; }
}
