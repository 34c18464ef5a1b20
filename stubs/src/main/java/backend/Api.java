/*
 * Maps request paths to JSON answers built from the shared Store, which every handler reads and
 * mutates in place. route() matches the first two path segments, then the first one, against
 * ROUTES and passes the remaining segments to args, which arg() parses as integer ids. handle()
 * dispatches on the route name, reads fields from the JSON body and headers, and throws ApiError
 * for missing users, contents or bad input. List answers go through sort() for ordering and page()
 * for slicing. release() and sendComment() return an identical item created within DUP_WINDOW
 * instead of adding another.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Store.*;

/**
 * The JSON endpoints of the backend replacement (stand-in for the app's backend, for development and
 * tests). Each route answers the {@code data} of the envelope from what the {@link Store} holds;
 * {@link ApiError} becomes an error envelope.
 */
final class Api {

    static final class ApiError extends RuntimeException { private static final long serialVersionUID = 1L; ApiError(String m) { super(m); } }

    static final Set<String> ROUTES = new HashSet<>(Arrays.asList(
            "/app/query", "/app/version", "/login/getCode", "/login/verifyCode", "/login/thirdParty", "/login/token",
            "/login/logout", "/user/bind", "/user/unbind", "/user/binds", "/user/query", "/user/update", "/user/avatar",
            "/user/count", "/user/homepage", "/user/fans", "/user/cares", "/user/care", "/user/uncare", "/qiniu/token",
            "/channel/list", "/channel/home", "/tag/list", "/topic/list", "/ad/list", "/activity", "/content/list",
            "/content/detail", "/content/tags", "/content/view", "/content/related", "/content/delete", "/content/release",
            "/content/publish", "/content/collections", "/content/collect", "/content/uncollect", "/content/up",
            "/comment/list", "/comment/send", "/comment/received", "/comment/sent", "/report/types", "/comment/report",
            "/feedback"));

    static final long DUP_WINDOW = 15000; // a retried POST (OkGo retry count 1) within this window is not applied twice

    private final Store st;
    private final SecureRandom rnd = new SecureRandom();

    Api(Store st) { this.st = st; }

    /** Returns the route name for a path, or null. The rest of the path goes to args. */
    static String route(String path, List<String> args) {
        List<String> seg = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) seg.add(s);
        if (seg.size() >= 2 && ROUTES.contains("/" + seg.get(0) + "/" + seg.get(1))) {
            args.addAll(seg.subList(2, seg.size()));
            return "/" + seg.get(0) + "/" + seg.get(1);
        }
        if (seg.size() >= 1 && ROUTES.contains("/" + seg.get(0))) {
            args.addAll(seg.subList(1, seg.size()));
            return "/" + seg.get(0);
        }
        return null;
    }

    static int arg(List<String> args, int i) {
        if (i >= args.size()) throw new ApiError("missing id in path");
        int v = parseInt(args.get(i), Integer.MIN_VALUE);
        if (v == Integer.MIN_VALUE) throw new ApiError("bad id in path: " + args.get(i));
        return v;
    }

    JsonElement handle(String route, List<String> args, JsonObject b, Map<String, String> headers) {
        switch (route) {
            // ---------- bootstrap ----------
            case "/app/query": return st.app;
            case "/app/version": return version(headers.get("version"));
            // ---------- login ----------
            case "/login/getCode": return sendCode(str(b, "phone").trim());
            case "/login/verifyCode": return phoneLogin(b);
            case "/login/thirdParty": return thirdLogin(b);
            case "/login/token": {
                Integer uid = st.tokens.get(str(b, "token"));
                if (uid == null || !st.users.containsKey(uid)) throw new ApiError("token invalid");
                return verifyCode(uid, str(b, "token"), 0, str(b, "device"));
            }
            case "/login/logout": st.tokens.remove(str(b, "token")); return verCode(true);
            case "/user/bind": return bind(b);
            case "/user/unbind": {
                int uid = num(b, "userId", 0), pid = num(b, "platformId", 0);
                for (Iterator<Bind> it = st.binds.iterator(); it.hasNext(); ) { Bind x = it.next(); if (x.userId == uid && x.platformId == pid) it.remove(); }
                return verCode(true);
            }
            case "/user/binds": {
                int uid = arg(args, 0); JsonArray a = new JsonArray();
                for (Bind x : st.binds) if (x.userId == uid) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", x.id); o.addProperty("userId", x.userId); o.addProperty("openId", x.openId);
                    o.addProperty("openUsername", x.openUsername); o.addProperty("platformId", x.platformId);
                    a.add(o);
                }
                return a;
            }
            // ---------- profile ----------
            case "/user/query": return st.userJson(user(arg(args, 0)).id);
            case "/user/update": return updateUser(user(arg(args, 0)), b);
            case "/user/avatar": {
                User u = user(arg(args, 0));
                String key = st.normKey(str(b, "picPath"));
                if (key.isEmpty()) throw new ApiError("picPath missing");
                u.picKey = key;
                return new JsonPrimitive(st.url(key));
            }
            case "/user/count": return count(user(arg(args, 0)).id);
            case "/user/homepage": {
                User u = user(num(b, "userId", 0)); int me = num(b, "myUserId", -1);
                JsonObject o = st.userJson(u.id);
                boolean care = me > 0 && st.follows(me, u.id);
                o.addProperty("care", care); o.addProperty("isCare", care);
                return o;
            }
            case "/user/fans": {
                int me = arg(args, 0); List<JsonObject> l = new ArrayList<>();
                for (String k : reversed(st.follows.keySet())) {
                    String[] p = k.split(":");
                    if (parseInt(p[1], 0) != me) continue;
                    int fan = parseInt(p[0], 0); JsonObject u = st.userJson(fan);
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", fan); o.addProperty("picPath", str(u, "picPath")); o.addProperty("nickname", str(u, "nickname"));
                    o.addProperty("signature", str(u, "signature")); o.addProperty("gender", num(u, "gender", 3));
                    boolean care = st.follows(me, fan); o.addProperty("care", care); o.addProperty("isCare", care);
                    l.add(o);
                }
                return page(l, num(b, "pageNum", 1), num(b, "pageSize", 20));
            }
            case "/user/cares": {
                int me = arg(args, 0); List<JsonObject> l = new ArrayList<>();
                for (String k : reversed(st.follows.keySet())) {
                    String[] p = k.split(":");
                    if (parseInt(p[0], 0) == me) l.add(st.userJson(parseInt(p[1], 0)));
                }
                int pageNum = num(b, "pageNum", 0), pageSize = num(b, "pageSize", 0);
                JsonObject o = pageNum > 0 && pageSize > 0 ? page(l, pageNum, pageSize) : page(l, 1, Math.max(1, l.size()));
                o.addProperty("size", l.size());
                return o;
            }
            case "/user/care": case "/user/uncare": {
                int me = num(b, "userId", 0), other = num(b, "careUserId", 0);
                user(me); user(other);
                if (me == other) throw new ApiError("不能关注自己");
                if (route.equals("/user/care")) { if (!st.follows(me, other)) st.follows.put(pair(me, other), System.currentTimeMillis()); }
                else st.follows.remove(pair(me, other));
                return verCode(true);
            }
            // ---------- uploads ----------
            case "/qiniu/token": return new JsonPrimitive(qiniuToken());
            // ---------- channels, tags, topics, banners, events ----------
            case "/channel/list": {
                JsonArray a = new JsonArray();
                for (Channel c : st.channels.values()) a.add(st.channelJson(c));
                return a;
            }
            case "/channel/home": return channelHome();
            case "/tag/list": {
                List<Tag> l = new ArrayList<>(st.tags.values());
                Collections.sort(l, (x, y) -> st.tagUse(y) != st.tagUse(x) ? st.tagUse(y) - st.tagUse(x) : x.tagId - y.tagId);
                String msg = str(b, "message").trim();
                List<JsonObject> out = new ArrayList<>();
                for (Tag t : l) if (msg.isEmpty() || t.tagName.contains(msg)) out.add(st.tagJson(t));
                return page(out, num(b, "pageNum", 1), num(b, "pageSize", 20));
            }
            case "/topic/list": return topics();
            case "/ad/list": {
                JsonArray a = new JsonArray();
                for (Banner x : st.banners) {
                    if (x.type == 2 && !st.published(st.contents.get(x.contentId))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", x.id); o.addProperty("adName", x.adName); o.addProperty("titleImg", x.titleImg);
                    o.addProperty("type", x.type); o.addProperty("url", x.url); o.addProperty("channelType", x.channelType);
                    o.addProperty("contentId", x.contentId);
                    a.add(o);
                }
                return a;
            }
            case "/activity": return events(args.isEmpty() ? 0 : arg(args, 0), b);
            // ---------- contents ----------
            case "/content/list": return contentList(b);
            case "/content/detail": {
                Content c = content(arg(args, 0));
                int viewer = args.size() > 1 ? arg(args, 1) : -1;
                if (c.type == 1 && c.status == 1 && viewer != c.userId) c.views++; // the video page pings /content/view instead
                return st.detail(c, viewer);
            }
            case "/content/tags": return tagInfos(content(arg(args, 0)));
            case "/content/view": { Content c = content(arg(args, 0)); c.views++; return tagInfos(c); }
            case "/content/related": {
                Content c = content(arg(args, 0)); List<Content> l = new ArrayList<>();
                for (Content o : st.contents.values())
                    if (o.id != c.id && st.published(o) && o.type == c.type && (o.channelId == c.channelId || !Collections.disjoint(o.tags, c.tags))) l.add(o);
                sort(l, 1);
                JsonArray a = new JsonArray();
                for (Content o : l.subList(0, Math.min(10, l.size()))) a.add(st.contentNumeric(o));
                return a;
            }
            case "/content/delete": {
                Content c = st.contents.get(arg(args, args.size() > 1 ? 1 : 0)); // <type>/<id>; the type is not checked (api.md §8)
                if (c == null) throw new ApiError("内容不存在");
                c.deleted = true;
                return verifyCode(c.userId, "", 0, "");
            }
            case "/content/release": return release(b);
            case "/content/publish": {
                Content c = content(arg(args, 0));
                if (c.status != 1) { c.status = 1; c.releaseDate = System.currentTimeMillis(); }
                return verifyCode(c.userId, "", 0, "");
            }
            case "/content/collections": {
                int me = arg(args, 0); List<JsonObject> l = new ArrayList<>();
                for (String k : reversed(st.collects.keySet())) {
                    String[] p = k.split(":");
                    Content c = st.contents.get(parseInt(p[1], 0));
                    if (parseInt(p[0], 0) == me && st.published(c)) l.add(st.contentInfo(c));
                }
                return page(l, num(b, "pageNum", 1), num(b, "pageSize", 20));
            }
            case "/content/collect": case "/content/uncollect": case "/content/up": {
                int me = user(num(b, "userId", 0)).id; Content c = content(num(b, "contentId", 0));
                String k = pair(me, c.id);
                if (route.equals("/content/uncollect")) st.collects.remove(k);
                else { Map<String, Long> set = route.equals("/content/up") ? st.ups : st.collects; if (!set.containsKey(k)) set.put(k, System.currentTimeMillis()); }
                return verCode(true);
            }
            // ---------- comments ----------
            case "/comment/list": {
                int cid = content(arg(args, 0)).id; List<JsonObject> l = new ArrayList<>();
                for (Comment c : st.comments.values()) if (c.contentId == cid && c.status == 1) l.add(st.commentJson(c, true));
                return page(l, num(b, "pageNum", 1), has(b, "pageSize") ? num(b, "pageSize", 20) : 20);
            }
            case "/comment/send": return sendComment(b);
            case "/comment/received": case "/comment/sent": {
                int me = arg(args, 0); boolean sent = route.equals("/comment/sent");
                List<JsonObject> l = new ArrayList<>();
                List<Comment> all = new ArrayList<>(st.comments.values()); Collections.reverse(all);
                for (Comment c : all) {
                    Content ct = st.contents.get(c.contentId);
                    if (c.status != 1 || ct == null || ct.deleted) continue;
                    Comment p = st.comments.get(c.parentId);
                    boolean mine = sent ? c.userId == me : c.userId != me && (ct.userId == me || (p != null && p.userId == me));
                    if (mine) l.add(st.userComment(c));
                }
                return page(l, num(b, "pageNum", 1), num(b, "pageSize", 10));
            }
            // ---------- reports, feedback ----------
            case "/report/types": {
                JsonArray a = new JsonArray();
                for (Map.Entry<Integer, String> e : st.reportTypes.entrySet()) {
                    JsonObject o = new JsonObject(); o.addProperty("reportId", e.getKey()); o.addProperty("description", e.getValue()); a.add(o);
                }
                return a;
            }
            case "/comment/report": {
                Report r = new Report(); r.userId = num(b, "userId", 0); r.commentId = num(b, "commentId", 0);
                r.reportId = num(b, "reportId", 0); r.reportTxt = str(b, "reportTxt"); r.time = System.currentTimeMillis();
                if (!st.comments.containsKey(r.commentId)) throw new ApiError("评论不存在");
                if (!st.reportTypes.containsKey(r.reportId)) throw new ApiError("举报类型不存在");
                r.id = st.nextReport++; st.reports.add(r);
                System.out.println("Report #" + r.id + ": user " + r.userId + " reported comment " + r.commentId + " (" + st.reportTypes.get(r.reportId) + ") " + r.reportTxt);
                return verCode(true);
            }
            case "/feedback": {
                Feedback f = new Feedback(); f.userId = num(b, "userId", 0); f.replyContent = str(b, "replyContent").trim(); f.time = System.currentTimeMillis();
                if (f.replyContent.isEmpty()) throw new ApiError("内容为空");
                f.id = st.nextFeedback++; st.feedbacks.add(f);
                System.out.println("Feedback #" + f.id + " from user " + f.userId + ": " + f.replyContent);
                return verCode(true);
            }
            default: throw new ApiError("unknown path");
        }
    }

    // =============================== helpers ===============================

    static <T> List<T> reversed(Iterable<T> it) { List<T> l = new ArrayList<>(); for (T t : it) l.add(t); Collections.reverse(l); return l; }

    User user(int id) { User u = st.users.get(id); if (u == null) throw new ApiError("用户不存在: " + id); return u; }

    Content content(int id) { Content c = st.contents.get(id); if (c == null || c.deleted) throw new ApiError("内容不存在: " + id); return c; }

    static JsonObject verCode(boolean ok) { JsonObject o = new JsonObject(); o.addProperty("result", ok); o.addProperty("code", ""); return o; }

    static JsonObject verifyCode(int userId, String token, int platformId, String device) {
        JsonObject o = new JsonObject();
        o.addProperty("id", userId); o.addProperty("userId", userId); o.addProperty("token", token);
        o.addProperty("platformId", platformId); o.addProperty("device", device);
        return o;
    }

    JsonObject tagInfos(Content c) { JsonArray l = st.tagList(c); List<JsonObject> all = new ArrayList<>(); for (JsonElement e : l) all.add(e.getAsJsonObject()); return page(all, 1, Math.max(1, all.size())); }

    /** Compares dotted versions numerically ("1.10.0" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("[^0-9]+"), y = b.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i], 0) : 0, q = i < y.length ? parseInt(y[i], 0) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    JsonObject version(String clientVersion) {
        int level = 0;
        if (clientVersion != null && !clientVersion.trim().isEmpty()) {
            if (compareVersions(clientVersion, st.minVersion) < 0) level = 2;
            else if (compareVersions(clientVersion, st.latestVersion) < 0) level = 1;
        }
        JsonObject o = new JsonObject();
        o.addProperty("updateLevel", level); o.addProperty("version", st.latestVersion);
        o.addProperty("updateTitle", st.updateTitle); o.addProperty("updateDescription", st.updateDescription);
        o.addProperty("downloadUrl", st.downloadUrl);
        return o;
    }

    // =============================== login ===============================

    JsonObject sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) return verCode(false);
        String code = String.format("%06d", rnd.nextInt(1000000));
        st.smsCodes.put(phone, code); st.smsTimes.put(phone, System.currentTimeMillis());
        System.out.println("SMS code for " + phone + ": " + code);
        return verCode(true);
    }

    JsonObject phoneLogin(JsonObject b) {
        String phone = str(b, "phone").trim(), code = str(b, "code").trim();
        String want = st.smsCodes.get(phone); Long at = st.smsTimes.get(phone);
        // The code stays valid for 10 minutes (not consumed), so a retried login request still succeeds.
        if (want == null || !want.equals(code) || at == null || System.currentTimeMillis() - at > 600000) throw new ApiError("手机号与验证码不匹配");
        User u = null;
        for (User x : st.users.values()) if (x.phone.equals(phone)) u = x;
        if (u == null) {
            u = new User(); u.id = st.nextUser++; u.phone = phone; u.nickname = "用户" + u.id; u.createTime = System.currentTimeMillis();
            st.users.put(u.id, u);
        }
        return verifyCode(u.id, newToken(u.id), num(b, "platformId", 0), str(b, "device"));
    }

    JsonObject thirdLogin(JsonObject b) {
        String openId = str(b, "openId"); int pid = num(b, "platformId", 0);
        for (Bind x : st.binds)
            if (!openId.isEmpty() && x.openId.equals(openId) && x.platformId == pid && st.users.containsKey(x.userId))
                return verifyCode(x.userId, newToken(x.userId), pid, str(b, "device"));
        throw new ApiError("请先注册账号");
    }

    String newToken(int userId) {
        byte[] r = new byte[18]; rnd.nextBytes(r);
        String t = Base64.getUrlEncoder().withoutPadding().encodeToString(r);
        st.tokens.put(t, userId);
        return t;
    }

    JsonObject bind(JsonObject b) {
        int uid = user(num(b, "userId", 0)).id, pid = num(b, "platformId", 0); String openId = str(b, "openId");
        if (openId.isEmpty() || pid <= 0) throw new ApiError("openId/platformId missing");
        for (Iterator<Bind> it = st.binds.iterator(); it.hasNext(); ) {
            Bind x = it.next();
            if ((x.userId == uid && x.platformId == pid) || (x.platformId == pid && x.openId.equals(openId))) it.remove();
        }
        Bind x = new Bind(); x.id = st.nextBind++; x.userId = uid; x.platformId = pid; x.openId = openId; x.openUsername = str(b, "openUsername");
        st.binds.add(x);
        return verCode(true);
    }

    // =============================== profile ===============================

    JsonObject updateUser(User u, JsonObject b) {
        if (has(b, "nickname")) { String n = str(b, "nickname").trim(); if (n.isEmpty()) throw new ApiError("昵称不能为空"); u.nickname = n; }
        if (b.has("signature")) u.signature = str(b, "signature");
        if (has(b, "gender")) { int g = num(b, "gender", 3); u.gender = g == 1 || g == 2 ? g : 3; }
        if (b.has("location")) u.location = str(b, "location");
        if (b.has("birthday")) {
            String v = str(b, "birthday");
            if (!v.isEmpty() && time(v, Long.MIN_VALUE) == Long.MIN_VALUE) throw new ApiError("生日格式错误");
            st.setBirthday(u, v);
        }
        return verCode(true);
    }

    JsonObject count(int uid) {
        int care = 0, fans = 0, theme = 0, draft = 0, col = 0;
        for (String k : st.follows.keySet()) { String[] p = k.split(":"); if (parseInt(p[0], 0) == uid) care++; if (parseInt(p[1], 0) == uid) fans++; }
        for (Content c : st.contents.values()) if (c.userId == uid && !c.deleted) { if (c.status == 1) theme++; else draft++; }
        for (String k : st.collects.keySet()) { String[] p = k.split(":"); if (parseInt(p[0], 0) == uid && st.published(st.contents.get(parseInt(p[1], 0)))) col++; }
        JsonObject o = new JsonObject();
        o.addProperty("care", care); o.addProperty("fans", fans); o.addProperty("theme", theme);
        o.addProperty("collection", col); o.addProperty("draft", draft);
        return o;
    }

    // =============================== qiniu token ===============================

    String qiniuToken() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", st.qnBucket);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 12 * 3600);
        String enc = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return st.qnAccessKey + ":" + b64(hmac(enc)) + ":" + enc;
    }

    /** True when the token was signed by this server and has not expired. */
    boolean checkToken(String token) {
        if (token == null) return false;
        String[] p = token.trim().split(":");
        if (p.length != 3 || !p[0].equals(st.qnAccessKey) || !p[1].equals(b64(hmac(p[2])))) return false;
        try {
            JsonObject pol = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            return num(pol, "deadline", 0) >= System.currentTimeMillis() / 1000;
        } catch (Exception e) { return false; }
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(st.qnSecretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }

    // =============================== channels, topics, events ===============================

    JsonObject channelHome() {
        JsonArray menu = new JsonArray(), pagelist = new JsonArray();
        for (Channel c : st.channels.values()) {
            menu.add(st.channelJson(c));
            if (c.channelId < 1 || c.channelId > 9) continue; // the client builds no section for other ids
            int size = c.channelId == 2 || c.channelId == 6 || c.channelId == 8 ? 3 : 6;
            JsonObject q = new JsonObject(); q.addProperty("channelId", c.channelId); q.addProperty("pageNum", 1); q.addProperty("pageSize", size);
            JsonObject sec = new JsonObject();
            sec.addProperty("channelId", c.channelId); sec.addProperty("channelName", c.channelName);
            sec.add("page", contentList(q));
            pagelist.add(sec);
        }
        JsonObject o = new JsonObject(); o.add("channellist", menu); o.add("pagelist", pagelist);
        return o;
    }

    JsonArray topics() {
        JsonArray a = new JsonArray();
        for (Topic t : st.topics) {
            Tag tag = st.tags.get(t.tagId);
            List<Content> l = new ArrayList<>();
            for (Content c : st.contents.values()) if (st.published(c) && c.tags.contains(t.tagId)) l.add(c);
            sort(l, 2);
            JsonObject tp = new JsonObject();
            tp.addProperty("id", t.id); tp.addProperty("tagId", t.tagId); tp.addProperty("tagName", tag == null ? "" : tag.tagName);
            tp.addProperty("topicName", t.topicName); tp.addProperty("topicName2", t.topicName2); tp.addProperty("description", t.description);
            tp.addProperty("titleImg", t.titleImg); tp.addProperty("priority", t.priority);
            tp.addProperty("createTime", t.createTime); tp.addProperty("updateTime", t.createTime);
            tp.addProperty("status", true); tp.addProperty("count", String.valueOf(l.size()));
            JsonArray list = new JsonArray();
            for (Content c : l.subList(0, Math.min(6, l.size()))) list.add(st.contentNumeric(c));
            JsonObject o = new JsonObject(); o.add("topic", tp); o.add("contentList", list);
            a.add(o);
        }
        return a;
    }

    /** All events, or (uid > 0) the events whose tag the user has published under. */
    JsonObject events(int uid, JsonObject b) {
        long now = System.currentTimeMillis();
        List<Event> l = new ArrayList<>(st.events);
        Collections.sort(l, (x, y) -> Long.compare(y.createTime, x.createTime));
        List<JsonObject> out = new ArrayList<>();
        for (Event e : l) {
            if (uid > 0) {
                boolean joined = false;
                for (Content c : st.contents.values()) if (c.userId == uid && st.published(c) && e.tagId > 0 && c.tags.contains(e.tagId)) joined = true;
                if (!joined) continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", e.id); o.addProperty("title", e.title); o.addProperty("titleImg", e.titleImg);
            o.addProperty("createTime", e.createTime); o.addProperty("endTime", e.endTime);
            boolean running = now >= e.createTime && now < e.endTime;
            o.addProperty("status", running); o.addProperty("isStatus", running);
            o.addProperty("type", e.type); o.addProperty("url", e.url); o.addProperty("channelType", e.channelType);
            o.addProperty("contentId", e.contentId); o.addProperty("tagId", e.tagId);
            Tag t = st.tags.get(e.tagId); o.addProperty("tagName", t == null ? "" : t.tagName);
            out.add(o);
        }
        return page(out, num(b, "pageNum", 1), num(b, "pageSize", 20));
    }

    // =============================== content list and release ===============================

    /** typeId 2 = newest; 1 = hot (likes, comments, views); 3 = chart (likes, collections). */
    void sort(List<Content> l, int typeId) {
        final Map<Integer, Long> score = new java.util.HashMap<>();
        for (Content c : l) {
            long s = typeId == 1 ? st.upCount(c.id) * 10L + st.commentCount(c.id) * 5L + c.views
                    : typeId == 3 ? st.upCount(c.id) * 10L + st.collectCount(c.id) * 10L : 0;
            score.put(c.id, s);
        }
        Collections.sort(l, Comparator.<Content>comparingLong(c -> -score.get(c.id)).thenComparingLong(c -> -c.releaseDate).thenComparingInt(c -> -c.id));
    }

    JsonObject contentList(JsonObject b) {
        int status = has(b, "status") ? num(b, "status", 1) : 1;
        int userId = num(b, "userId", 0), channelId = num(b, "channelId", 0), tagId = num(b, "tagId", 0), care = num(b, "careUserId", 0);
        String msg = str(b, "message").trim().toLowerCase();
        if (status != 1 && userId <= 0) return page(new ArrayList<JsonObject>(), num(b, "pageNum", 1), num(b, "pageSize", 20)); // drafts only per author
        List<Content> l = new ArrayList<>();
        for (Content c : st.contents.values()) {
            if (c.deleted || c.status != status) continue;
            if (userId > 0 && c.userId != userId) continue;
            if (channelId > 0 && c.channelId != channelId) continue;
            if (b.has("tagId") && tagId > 0 && !c.tags.contains(tagId)) continue;
            if (b.has("careUserId") && !st.follows(care, c.userId)) continue;
            if (!msg.isEmpty() && !matches(c, msg)) continue;
            l.add(c);
        }
        sort(l, num(b, "typeId", 2));
        List<JsonObject> out = new ArrayList<>();
        for (Content c : l) out.add(st.contentInfo(c));
        return page(out, num(b, "pageNum", 1), num(b, "pageSize", 20));
    }

    boolean matches(Content c, String msg) {
        if ((c.title + "\n" + c.txt + "\n" + c.txt1).toLowerCase().contains(msg)) return true;
        for (int id : c.tags) { Tag t = st.tags.get(id); if (t != null && t.tagName.toLowerCase().contains(msg)) return true; }
        User u = st.users.get(c.userId);
        return u != null && u.nickname.toLowerCase().contains(msg);
    }

    JsonObject release(JsonObject b) {
        User u = user(num(b, "userId", 0));
        int status = num(b, "status", 1) == 0 ? 0 : 1;
        int channelId = num(b, "channelId", 0);
        if (!st.channels.containsKey(channelId)) throw new ApiError("频道不存在: " + channelId);
        String title = str(b, "title").trim(), txt = str(b, "txt");
        if (status == 1 && title.isEmpty()) throw new ApiError("标题不能为空");
        List<String> medias = new ArrayList<>();
        for (JsonElement e : arr(b, "medias")) {
            String p = e.isJsonObject() ? str(e.getAsJsonObject(), "mediaPath") : e.isJsonNull() ? "" : e.getAsString();
            p = st.normKey(p);
            if (!p.isEmpty()) medias.add(p);
        }
        List<Integer> tagIds = new ArrayList<>();
        Set<String> names = new LinkedHashSet<>();
        JsonElement te = b.get("tags");
        if (te != null && te.isJsonArray()) {
            for (JsonElement e : te.getAsJsonArray()) names.add(e.isJsonObject() ? str(e.getAsJsonObject(), "tagName") : e.getAsString());
        } else {
            names.addAll(Arrays.asList(str(b, "tags").split("[,，;；]")));
        }
        for (String n : names) if (!n.trim().isEmpty()) { int id = st.tag(n).tagId; if (!tagIds.contains(id)) tagIds.add(id); }
        int type = st.typeOfChannel(channelId);
        String cover = st.normKey(str(b, "titleImg"));
        if (cover.isEmpty() && !medias.isEmpty()) cover = type == 2 ? medias.get(0) + "?vframe/jpg/offset/2/w/480/800" : medias.get(0);
        long now = System.currentTimeMillis();

        Content c;
        int contentId = num(b, "contentId", 0);
        if (contentId > 0) {
            c = content(contentId);
            if (c.userId != u.id) throw new ApiError("无权修改该内容");
            if (status == 1 && c.status != 1) c.releaseDate = now;
            if (status == 0) c.releaseDate = now;
        } else {
            for (Content o : st.contents.values()) // a retried request: answer the content made by the first one
                if (!o.deleted && o.userId == u.id && o.channelId == channelId && o.status == status && o.title.equals(title)
                        && o.txt.equals(txt) && o.medias.equals(medias) && now - o.createTime < DUP_WINDOW) return releaseResult(o);
            c = new Content(); c.id = st.nextContent++; c.userId = u.id; c.createTime = now; c.releaseDate = now;
            st.contents.put(c.id, c);
        }
        c.channelId = channelId; c.type = type; c.status = status; c.title = title; c.txt = txt; c.txt1 = str(b, "txt1");
        c.medias = medias; c.titleImg = cover; c.tags = tagIds;
        return releaseResult(c);
    }

    JsonObject releaseResult(Content c) {
        JsonObject o = new JsonObject(); o.addProperty("contentId", c.id); o.addProperty("status", c.status); o.addProperty("type", c.type);
        return o;
    }

    JsonPrimitive sendComment(JsonObject b) {
        User u = user(num(b, "userId", 0)); Content ct = content(num(b, "contentId", 0));
        String text = str(b, "text").trim();
        if (text.isEmpty()) throw new ApiError("评论内容为空");
        int parent = num(b, "commentId", 0);
        if (parent > 0) { Comment p = st.comments.get(parent); if (p == null || p.contentId != ct.id) throw new ApiError("回复的评论不存在"); }
        long now = System.currentTimeMillis();
        for (Comment o : st.comments.values()) // a retried request: answer the comment made by the first one
            if (o.userId == u.id && o.contentId == ct.id && o.parentId == parent && o.text.equals(text) && now - o.createTime < DUP_WINDOW)
                return new JsonPrimitive(String.valueOf(o.id));
        Comment c = st.addComment(ct.id, u.id, text, parent, str(b, "ip"), now);
        return new JsonPrimitive(String.valueOf(c.id));
    }
}
