/*
 * Holds the backend's in-memory data and builds from it the JSON objects the client reads.
 * loadSeed fills it once from a JSON text: it replaces {base} with the server URL and strips this
 * server's static or file prefix from media paths through normKey, so url() can rebuild full URLs
 * from staticDir. It resolves tag names to ids through tag(), which creates a tag the first time a
 * name appears. Channels are loaded before contents because typeOfChannel reads them to set each
 * content's type. Follows, ups and collects are sets of "a:b" keys, and counts are found by
 * scanning them on every view, so they never go stale. The view methods share contentBase and
 * userJson, and userJson throws Api.ApiError for an unknown nonzero user id, so a content or
 * comment whose user is missing makes the whole view throw.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory state of the backend replacement (part of the stand-in for the app's backend, for
 * development and tests), the seed loader and the JSON views the client reads (api.md §5).
 * Callers hold the Store's monitor while they use it; only {@link #files} is read without it.
 */
final class Store {

    static final class User { int id, gender = 3; String phone = "", nickname = "", signature = "", birthday = "", constellation = "", picKey = "", location = ""; long createTime; }
    static final class Bind { int id, userId, platformId; String openId = "", openUsername = ""; }
    static final class Channel { int channelId, type = 1; String channelName = "", picPath = ""; }
    static final class Tag { int tagId, baseCount; String tagName = ""; }
    static final class Content {
        int id, userId, channelId, type = 1, status = 1, views; boolean deleted;
        String title = "", txt = "", txt1 = "", titleImg = "";
        List<Integer> tags = new ArrayList<>(); List<String> medias = new ArrayList<>();
        long releaseDate, createTime;
    }
    static final class Comment { int id, contentId, userId, parentId, status = 1, rownum; String text = "", ip = ""; long createTime; }
    static final class Topic { int id, tagId, priority; String topicName = "", topicName2 = "", description = "", titleImg = ""; long createTime; }
    static final class Banner { int id, type, channelType, contentId; String adName = "", titleImg = "", url = ""; }
    static final class Event { int id, type, channelType, contentId, tagId; String title = "", titleImg = "", url = ""; long createTime, endTime; }
    static final class Report { int id, userId, commentId, reportId; String reportTxt = ""; long time; }
    static final class Feedback { int id, userId; String replyContent = ""; long time; }
    static final class StoredFile {
        final byte[] bytes; final String contentType; final String hash;
        StoredFile(byte[] b, String ct, String h) { bytes = b; contentType = ct; hash = h; }
    }

    // ---- configuration (from the seed) ----
    final String base;          // e.g. http://127.0.0.1:8088
    String staticDir = "";      // base + "/static/", ends with "/"
    JsonObject app = new JsonObject();
    String appSecret = "";
    String latestVersion = "1.1.1", minVersion = "0", updateTitle = "", updateDescription = "", downloadUrl = "";
    String qnAccessKey = "dev-ak", qnSecretKey = "dev-sk", qnBucket = "nijigen";
    final Map<String, JsonObject> pages = new HashMap<>();
    final Map<Integer, String> reportTypes = new TreeMap<>();

    // ---- state ----
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();      // phone -> code
    final Map<String, Long> smsTimes = new HashMap<>();        // phone -> sent at
    final Map<String, Integer> tokens = new HashMap<>();       // token -> userId
    final List<Bind> binds = new ArrayList<>();
    final Map<Integer, Channel> channels = new TreeMap<>();
    final Map<Integer, Tag> tags = new LinkedHashMap<>();
    final Map<Integer, Content> contents = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<String, Long> follows = new LinkedHashMap<>();   // "userId:careUserId" -> time
    final Map<String, Long> ups = new LinkedHashMap<>();       // "userId:contentId" -> time
    final Map<String, Long> collects = new LinkedHashMap<>();  // "userId:contentId" -> time
    final List<Topic> topics = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    int nextUser = 1, nextBind = 1, nextTag = 1, nextContent = 1, nextComment = 1, nextReport = 1, nextFeedback = 1;

    Store(String base) { this.base = base; }

    // =============================== seed ===============================

    void loadSeed(String text) {
        JsonObject s = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        if (s.has("app")) app = s.getAsJsonObject("app");
        appSecret = str(app, "appSecret");
        app.remove("appSecret");
        staticDir = str(app, "staticDir");
        if (staticDir.isEmpty()) staticDir = base + "/static/";
        if (!staticDir.endsWith("/")) staticDir += "/";
        app.addProperty("staticDir", staticDir);
        JsonObject v = obj(s, "version");
        if (v.has("latest")) latestVersion = str(v, "latest");
        if (v.has("minVersion")) minVersion = str(v, "minVersion");
        updateTitle = str(v, "updateTitle"); updateDescription = str(v, "updateDescription"); downloadUrl = str(v, "downloadUrl");
        JsonObject q = obj(s, "qiniu");
        if (q.has("accessKey")) qnAccessKey = str(q, "accessKey");
        if (q.has("secretKey")) qnSecretKey = str(q, "secretKey");
        if (q.has("bucket")) qnBucket = str(q, "bucket");
        JsonObject pg = obj(s, "pages");
        for (Map.Entry<String, JsonElement> e : pg.entrySet()) pages.put(e.getKey(), e.getValue().getAsJsonObject());
        for (JsonElement e : arr(s, "reportTypes")) { JsonObject o = e.getAsJsonObject(); reportTypes.put(num(o, "reportId", 0), str(o, "description")); }
        for (JsonElement e : arr(s, "channels")) {
            JsonObject o = e.getAsJsonObject(); Channel c = new Channel();
            c.channelId = num(o, "channelId", 0); c.channelName = str(o, "channelName"); c.picPath = str(o, "picPath"); c.type = num(o, "type", 1);
            channels.put(c.channelId, c);
        }
        for (JsonElement e : arr(s, "tags")) { JsonObject o = e.getAsJsonObject(); tag(str(o, "tagName")).baseCount = num(o, "useCount", 0); }
        for (JsonElement e : arr(s, "users")) {
            JsonObject o = e.getAsJsonObject(); User u = new User();
            u.id = num(o, "id", nextUser); nextUser = Math.max(nextUser, u.id + 1);
            u.phone = str(o, "phone"); u.nickname = str(o, "nickname"); u.signature = str(o, "signature");
            u.gender = num(o, "gender", 3); u.location = str(o, "location"); u.picKey = normKey(str(o, "picPath"));
            setBirthday(u, str(o, "birthday")); u.createTime = System.currentTimeMillis();
            users.put(u.id, u);
        }
        for (JsonElement e : arr(s, "contents")) {
            JsonObject o = e.getAsJsonObject(); Content c = new Content();
            c.id = num(o, "id", nextContent); nextContent = Math.max(nextContent, c.id + 1);
            c.userId = num(o, "userId", 0); c.channelId = num(o, "channelId", 1); c.type = typeOfChannel(c.channelId);
            c.title = str(o, "title"); c.txt = str(o, "txt"); c.txt1 = str(o, "txt1"); c.status = num(o, "status", 1);
            c.views = num(o, "views", 0);
            for (JsonElement m : arr(o, "medias")) c.medias.add(normKey(m.getAsString()));
            c.titleImg = normKey(str(o, "titleImg"));
            if (c.titleImg.isEmpty() && !c.medias.isEmpty()) c.titleImg = c.medias.get(0);
            for (JsonElement t : arr(o, "tags")) c.tags.add(tag(t.getAsString()).tagId);
            c.releaseDate = c.createTime = time(o.get("releaseDate"), System.currentTimeMillis());
            contents.put(c.id, c);
        }
        for (JsonElement e : arr(s, "comments")) {
            JsonObject o = e.getAsJsonObject();
            addComment(num(o, "contentId", 0), num(o, "userId", 0), str(o, "text"), num(o, "parentId", 0), "", time(o.get("createTime"), System.currentTimeMillis()));
        }
        for (JsonElement e : arr(s, "topics")) {
            JsonObject o = e.getAsJsonObject(); Topic t = new Topic();
            t.id = num(o, "id", topics.size() + 1); t.tagId = tag(str(o, "tagName")).tagId; t.priority = num(o, "priority", t.id);
            t.topicName = str(o, "topicName"); t.topicName2 = str(o, "topicName2"); t.description = str(o, "description");
            t.titleImg = str(o, "titleImg"); t.createTime = time(o.get("createTime"), System.currentTimeMillis());
            topics.add(t);
        }
        Collections.sort(topics, (a, b) -> a.priority - b.priority);
        for (JsonElement e : arr(s, "banners")) {
            JsonObject o = e.getAsJsonObject(); Banner b = new Banner();
            b.id = num(o, "id", banners.size() + 1); b.adName = str(o, "adName"); b.titleImg = str(o, "titleImg"); b.type = num(o, "type", 1);
            b.url = str(o, "url"); b.channelType = num(o, "channelType", 1); b.contentId = num(o, "contentId", 0);
            banners.add(b);
        }
        for (JsonElement e : arr(s, "events")) {
            JsonObject o = e.getAsJsonObject(); Event ev = new Event();
            ev.id = num(o, "id", events.size() + 1); ev.title = str(o, "title"); ev.titleImg = str(o, "titleImg"); ev.type = num(o, "type", 1);
            ev.url = str(o, "url"); ev.channelType = num(o, "channelType", 1); ev.contentId = num(o, "contentId", 0);
            ev.tagId = o.has("tagName") ? tag(str(o, "tagName")).tagId : 0;
            ev.createTime = time(o.get("createTime"), System.currentTimeMillis()); ev.endTime = time(o.get("endTime"), Long.MAX_VALUE / 2);
            events.add(ev);
        }
    }

    // =============================== helpers ===============================

    static JsonObject obj(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }
    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonPrimitive() && e.getAsString().trim().startsWith("[")) {
            try { e = JsonParser.parseString(e.getAsString()); } catch (Exception ignored) { }
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
    static boolean has(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull() && !str(o, k).isEmpty(); }
    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    static int num(JsonObject o, String k, int def) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return def;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
        try { return (int) Double.parseDouble(p.getAsString().trim()); } catch (Exception x) { return def; }
    }
    static int parseInt(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }
    static String ns(String s) { return s == null ? "" : s; }

    /** Epoch ms from a number, a numeric string, "yyyy-MM-dd" or "yyyy-MM-dd HH:mm[:ss]". */
    static long time(JsonElement e, long def) {
        if (e == null || e.isJsonNull()) return def;
        return time(e.getAsString(), def);
    }
    static long time(String s, long def) {
        s = ns(s).trim();
        if (s.isEmpty()) return def;
        if (s.matches("-?\\d{9,}")) return Long.parseLong(s);
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd", "yyyy.MM.dd"}) {
            try { SimpleDateFormat df = new SimpleDateFormat(f); df.setLenient(false); return df.parse(s).getTime(); } catch (Exception ignored) { }
        }
        return def;
    }

    static String constellation(long ms) {
        Calendar c = Calendar.getInstance(); c.setTimeInMillis(ms);
        int m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] edge = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        return d < edge[m - 1] ? names[m - 1] : names[m];
    }

    void setBirthday(User u, String value) {
        long ms = time(value, Long.MIN_VALUE);
        if (ms == Long.MIN_VALUE) { u.birthday = ""; u.constellation = ""; return; }
        u.birthday = String.valueOf(ms); u.constellation = constellation(ms);
    }

    Tag tag(String name) {
        name = ns(name).trim();
        for (Tag t : tags.values()) if (t.tagName.equals(name)) return t;
        Tag t = new Tag(); t.tagId = nextTag++; t.tagName = name; tags.put(t.tagId, t);
        return t;
    }

    int typeOfChannel(int channelId) { Channel c = channels.get(channelId); return c != null && c.type == 2 ? 2 : 1; }

    /** Strips this server's static/file prefix from a path, leaving the stored key; keeps other absolute URLs. */
    String normKey(String p) {
        p = ns(p).trim();
        for (String pre : new String[]{staticDir, base + "/static/", base + "/files/"}) {
            if (!pre.isEmpty() && p.startsWith(pre)) return p.substring(pre.length());
        }
        return p;
    }

    String url(String key) {
        key = ns(key);
        if (key.isEmpty()) return "";
        if (key.startsWith("http://") || key.startsWith("https://")) return key;
        return staticDir + key;
    }

    static String pair(int a, int b) { return a + ":" + b; }
    boolean follows(int me, int other) { return follows.containsKey(pair(me, other)); }
    boolean published(Content c) { return c != null && !c.deleted && c.status == 1; }

    int upCount(int contentId) { return countSuffix(ups, contentId); }
    int collectCount(int contentId) { return countSuffix(collects, contentId); }
    int commentCount(int contentId) { int n = 0; for (Comment c : comments.values()) if (c.contentId == contentId && c.status == 1) n++; return n; }
    static int countSuffix(Map<String, Long> set, int id) { String suf = ":" + id; int n = 0; for (String k : set.keySet()) if (k.endsWith(suf)) n++; return n; }

    int tagUse(Tag t) { int n = t.baseCount; for (Content c : contents.values()) if (published(c) && c.tags.contains(t.tagId)) n++; return n; }

    Comment addComment(int contentId, int userId, String text, int parentId, String ip, long time) {
        Comment c = new Comment(); c.id = nextComment++; c.contentId = contentId; c.userId = userId; c.text = text;
        c.parentId = parentId; c.ip = ns(ip); c.createTime = time;
        int row = 0; for (Comment o : comments.values()) if (o.contentId == contentId) row = Math.max(row, o.rownum);
        c.rownum = row + 1;
        comments.put(c.id, c);
        return c;
    }

    // =============================== JSON views ===============================

    static JsonArray array(List<? extends JsonElement> l) { JsonArray a = new JsonArray(); for (JsonElement e : l) a.add(e); return a; }

    /** PageHelper-style page: pageNum, pageSize, size, pages, total, list. pageNum <= 0 means page 1. */
    static JsonObject page(List<? extends JsonElement> all, int pageNum, int pageSize) {
        if (pageSize <= 0) pageSize = 20;
        if (pageNum <= 0) pageNum = 1;
        int total = all.size(), pages = (total + pageSize - 1) / pageSize;
        int from = Math.min(total, (pageNum - 1) * pageSize), to = Math.min(total, from + pageSize);
        JsonObject p = new JsonObject();
        p.addProperty("pageNum", pageNum); p.addProperty("pageSize", pageSize); p.addProperty("size", to - from);
        p.addProperty("pages", pages); p.addProperty("total", total);
        p.addProperty("hasNextPage", pageNum < pages);
        p.add("list", array(all.subList(from, to)));
        return p;
    }

    JsonObject userJson(int userId) {
        User u = users.get(userId);
        if (u == null && userId != 0) throw new Api.ApiError("用户不存在: " + userId);
        if (u == null) u = new User(); // 0: nobody, as the replied-to user of a comment that replies to none
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id); o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname); o.addProperty("signature", u.signature);
        o.addProperty("gender", u.gender); o.addProperty("birthday", u.birthday);
        o.addProperty("constellation", u.constellation);
        o.addProperty("picPath", u.id == 0 ? "" : u.picKey.isEmpty() ? staticDir + "default_avatar.png" : url(u.picKey));
        o.addProperty("location", u.location);
        return o;
    }

    /** ContentInfo: counts and releaseDate as strings holding integers (api.md §5). */
    JsonObject contentInfo(Content c) {
        JsonObject o = contentBase(c);
        o.addProperty("ups", String.valueOf(upCount(c.id))); o.addProperty("comments", String.valueOf(commentCount(c.id)));
        o.addProperty("views", String.valueOf(c.views)); o.addProperty("collections", String.valueOf(collectCount(c.id)));
        o.addProperty("releaseDate", String.valueOf(c.releaseDate));
        return o;
    }

    /** TopicContentInfo / RecomendMediaInfo: counts as numbers. */
    JsonObject contentNumeric(Content c) {
        JsonObject o = contentBase(c);
        o.addProperty("ups", upCount(c.id)); o.addProperty("comments", commentCount(c.id));
        o.addProperty("views", c.views); o.addProperty("collections", collectCount(c.id));
        o.addProperty("releaseDate", c.releaseDate);
        return o;
    }

    private JsonObject contentBase(Content c) {
        JsonObject o = new JsonObject();
        o.addProperty("contentId", c.id); o.addProperty("id", c.id); o.addProperty("userId", c.userId);
        o.addProperty("channelId", c.channelId);
        Channel ch = channels.get(c.channelId);
        o.addProperty("channelName", ch == null ? "" : ch.channelName);
        o.addProperty("type", c.type); o.addProperty("status", c.status);
        o.addProperty("title", c.title); o.addProperty("txt", c.txt); o.addProperty("txt1", c.txt1);
        o.addProperty("titleImg", url(c.titleImg));
        o.add("user", userJson(c.userId));
        return o;
    }

    JsonArray tagList(Content c) {
        JsonArray a = new JsonArray();
        for (int id : c.tags) { Tag t = tags.get(id); if (t != null) a.add(tagJson(t)); }
        return a;
    }

    JsonObject tagJson(Tag t) {
        JsonObject o = new JsonObject();
        o.addProperty("tagId", t.tagId); o.addProperty("tagName", t.tagName); o.addProperty("useCount", tagUse(t));
        return o;
    }

    JsonObject detail(Content c, int viewer) {
        JsonObject o = contentNumeric(c);
        o.addProperty("releaseDate", String.valueOf(c.releaseDate));
        JsonArray media = new JsonArray();
        for (int i = 0; i < c.medias.size(); i++) {
            JsonObject m = new JsonObject();
            m.addProperty("id", i + 1); m.addProperty("contentId", c.id); m.addProperty("sort", i);
            m.addProperty("mediaPath", url(c.medias.get(i)));
            media.add(m);
        }
        o.add("contentMediaList", media);
        o.add("cTagList", tagList(c));
        boolean care = viewer > 0 && follows(viewer, c.userId), col = viewer > 0 && collects.containsKey(pair(viewer, c.id)), up = viewer > 0 && ups.containsKey(pair(viewer, c.id));
        o.addProperty("care", care); o.addProperty("isCare", care);
        o.addProperty("collection", col); o.addProperty("isCollection", col);
        o.addProperty("up", up); o.addProperty("isUp", up);
        return o;
    }

    JsonObject commentJson(Comment c, boolean withParent) {
        JsonObject o = new JsonObject();
        o.addProperty("commentId", c.id); o.addProperty("id", c.id); o.addProperty("contentId", c.contentId);
        o.addProperty("status", c.status); o.addProperty("text", c.text);
        o.addProperty("createTime", String.valueOf(c.createTime)); o.addProperty("rownum", c.rownum);
        o.add("user", userJson(c.userId));
        if (withParent) {
            Comment p = comments.get(c.parentId);
            o.add("pcomment", p == null ? new JsonObject() : commentJson(p, false));
        }
        return o;
    }

    /** UserCommentInfo (message tab). */
    JsonObject userComment(Comment c) {
        Content ct = contents.get(c.contentId);
        Comment p = comments.get(c.parentId);
        JsonObject o = new JsonObject();
        o.addProperty("commentId", c.id); o.addProperty("text", c.text); o.addProperty("createTime", String.valueOf(c.createTime));
        o.add("user", userJson(c.userId));
        o.add("buser", userJson(p == null ? 0 : p.userId));
        o.addProperty("btext", p == null ? "" : p.text);
        o.addProperty("contentId", c.contentId);
        o.addProperty("channelId", ct == null ? 0 : ct.channelId);
        o.addProperty("type", ct == null ? 1 : ct.type);
        o.addProperty("title", ct == null ? "" : ct.title);
        o.addProperty("titleImg", ct == null ? "" : url(ct.titleImg));
        return o;
    }

    JsonObject channelJson(Channel c) {
        JsonObject o = new JsonObject();
        o.addProperty("channelId", c.channelId); o.addProperty("id", c.channelId);
        o.addProperty("channelName", c.channelName); o.addProperty("picPath", c.picPath); o.addProperty("type", c.type);
        return o;
    }
}
