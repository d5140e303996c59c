/*
 * Part of the back-end stand-in (see BackendServer): the app's API calls themselves. It holds the
 * seed data and everything posted in memory, and builds each call's answer from what it holds.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The state and the calls of the back-end stand-in (see BackendServer). Everything is kept in
 * memory; uploaded files are written to the data directory. Not thread-safe: BackendServer runs
 * all requests on one thread.
 */
final class Backend {

    /** A refused call: answered with code 100001 and this message. */
    static final class Refuse extends RuntimeException {
        Refuse(String message) { super(message); }
    }

    /** The caller's logintoken is not the user's current one: answered with the re-login shape. */
    static final class ReLogin extends RuntimeException {
        ReLogin() { super("您的账号已在其他设备登录"); }
    }

    static final class Rec {
        JsonObject record;               // the Record entity fields
        String userIds;
        String patrolIds = "";
        JsonArray images = new JsonArray();    // [{"image","desc"}]
        JsonArray questions = new JsonArray(); // Question entities with "answer"
    }

    static final class Pat {
        JsonObject patrol;               // the Patrol entity fields
        long start;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    final File dataDir;
    final List<JsonObject> users = new ArrayList<>();          // with "password"
    final JsonArray reserveList = new JsonArray();              // the "reserve" call's result
    final Map<String, JsonObject> reserves = new LinkedHashMap<>();
    final Map<String, JsonObject> questionTypes = new LinkedHashMap<>();
    final Map<String, JsonObject> questions = new LinkedHashMap<>();
    final Map<String, JsonObject> routes = new LinkedHashMap<>();
    final JsonObject version;
    final List<JsonObject> openLogs = new ArrayList<>();
    final Map<String, Rec> records = new LinkedHashMap<>();
    final Map<String, Pat> patrols = new LinkedHashMap<>();
    final List<JsonObject> warns = new ArrayList<>();
    final Set<String> uploads = new HashSet<>();                // stored paths, "/upload/<name>"

    Backend(File dataFile, File dataDir) throws IOException {
        this.dataDir = dataDir;
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("clientid", "");
            u.addProperty("logintoken", "");
            users.add(u);
        }
        for (JsonElement e : data.getAsJsonArray("reserves")) {
            JsonObject r = e.getAsJsonObject();
            String rid = s(r, "ids");
            JsonObject reserve = pick(r, "ids", "name", "desc", "lng", "lat", "address");
            reserve.addProperty("isdelete", "0");
            reserve.addProperty("shape", r.get("shape").toString());
            reserves.put(rid, reserve);
            JsonArray qtList = new JsonArray();
            for (JsonElement t : r.getAsJsonArray("questiontypes")) {
                JsonObject qt = t.getAsJsonObject();
                JsonObject type = pick(qt, "ids", "name", "warningdistance", "image", "iswarning");
                type.addProperty("isdelete", "0");
                type.addProperty("reserve_ids", rid);
                questionTypes.put(s(qt, "ids"), type);
                JsonArray qList = new JsonArray();
                for (JsonElement qe : qt.getAsJsonArray("questions")) {
                    JsonObject q = qe.getAsJsonObject();
                    JsonObject question = pick(q, "ids", "type", "title", "answerdesc", "isrequired");
                    question.addProperty("content", q.get("content").toString());
                    question.addProperty("isdelete", "0");
                    question.addProperty("reserve_ids", rid);
                    question.addProperty("questiontype_ids", s(qt, "ids"));
                    question.addProperty("image", "");
                    question.addProperty("desc", "");
                    questions.put(s(q, "ids"), question);
                    qList.add(question);
                }
                JsonObject entry = new JsonObject();
                entry.add("questiontype", type);
                entry.add("questionList", qList);
                qtList.add(entry);
            }
            JsonObject item = new JsonObject();
            item.add("reserve", reserve);
            item.add("reserveQuestionList", qtList);
            reserveList.add(item);
        }
        for (JsonElement e : data.getAsJsonArray("routes")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject route = pick(r, "route_ids", "name", "lat", "lng", "distance");
            route.addProperty("path", r.get("path").toString());
            routes.put(s(r, "route_ids"), route);
        }
        version = data.getAsJsonObject("version");
    }

    /** Runs one JSON call; body is params.body, form the request's form fields. */
    JsonElement call(String path, JsonObject body, Map<String, String> form) {
        switch (path) {
            case "appuser/login": return login(body, form);
            case "openlog/save": return openLog(body, form);
            case "download/latest": return latest();
        }
        JsonObject user = auth(form);
        String uid = s(user, "ids");
        switch (path) {
            case "reserve": return reserveList;
            case "userroute": return toArray(new ArrayList<>(routes.values()));
            case "record": return record(body, user);
            case "patrol/finish": return finishPatrol(body, uid);
            case "patrol": return listPatrols(body, uid);
            case "patrol/delete": return deletePatrol(body, uid);
            case "record/view": return detail(rec(s(body, "record_ids"), null));
            case "record/delete": return deleteRecord(body, uid);
            case "warningmessage": return toArray(userWarns(uid));
            case "warningmessage/list": return warnPage(body, uid);
            case "appuser/update": return updateUser(body, user);
            default: throw new IllegalArgumentException(path);
        }
    }

    /** The two multipart uploads; the answer is the "result" value put at top level. */
    JsonElement upload(String path, Map<String, String> query, List<Multipart.Part> parts)
            throws IOException {
        auth(query);
        if (path.equals("appuser/upload")) {
            for (Multipart.Part p : parts) {
                if (p.name.equals("avatarfile") && p.filename != null) {
                    return new JsonPrimitive(store(p));
                }
            }
            throw new Refuse("请选择头像");
        }
        // record/upload: avatarfile first, then avatarfile0, avatarfile1, ... by index
        Map<Integer, Multipart.Part> byIndex = new TreeMap<>();
        for (Multipart.Part p : parts) {
            if (p.filename == null || !p.name.matches("avatarfile\\d*")) continue;
            String n = p.name.substring("avatarfile".length());
            byIndex.put(n.isEmpty() ? -1 : Integer.parseInt(n), p);
        }
        if (byIndex.isEmpty()) throw new Refuse("没有上传文件");
        JsonArray paths = new JsonArray();
        for (Multipart.Part p : byIndex.values()) paths.add(store(p));
        return paths;
    }

    private String store(Multipart.Part p) throws IOException {
        String ext = p.filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? p.filename.substring(p.filename.lastIndexOf('.')) : ".jpg";
        String name = newId() + ext.toLowerCase();
        Files.write(new File(dataDir, name).toPath(), p.data);
        uploads.add("/upload/" + name);
        return "/upload/" + name;
    }

    /** The uploaded file for a GET of /upload/name, or null. */
    File uploaded(String name) {
        return uploads.contains("/upload/" + name) ? new File(dataDir, name) : null;
    }

    // ---- users ----

    private JsonElement login(JsonObject body, Map<String, String> form) {
        String mobile = s(body, "mobile"), password = s(body, "password");
        if (mobile.isEmpty() || password.isEmpty()) throw new Refuse("请输入手机号和密码");
        for (JsonObject u : users) {
            if (s(u, "mobile").equals(mobile) && s(u, "password").equals(password)) {
                u.addProperty("logintoken", newId());
                u.addProperty("clientid", form.getOrDefault("clientid", ""));
                return userOut(u);
            }
        }
        throw new Refuse("手机号或密码错误");
    }

    private JsonObject userOut(JsonObject u) {
        return pick(u, "ids", "name", "mobile", "sex", "avatar", "type", "clientid", "logintoken");
    }

    private JsonObject auth(Map<String, String> form) {
        String uid = form.getOrDefault("user_ids", ""), token = form.getOrDefault("logintoken", "");
        if (uid.isEmpty()) throw new Refuse("请先登录");
        JsonObject user = userById(uid);
        if (user == null) throw new Refuse("用户不存在，请重新登录");
        String current = s(user, "logintoken");
        if (current.isEmpty() || !current.equals(token)) throw new ReLogin();
        return user;
    }

    private JsonObject userById(String uid) {
        for (JsonObject u : users) if (s(u, "ids").equals(uid)) return u;
        return null;
    }

    private JsonElement updateUser(JsonObject body, JsonObject user) {
        String name = s(body, "name").trim(), sex = s(body, "sex"), mobile = s(body, "mobile"), path = s(body, "path");
        if (name.isEmpty()) throw new Refuse("请输入用户名称");
        if (!sex.equals("male") && !sex.equals("female")) throw new Refuse("性别无效");
        if (!mobile.isEmpty() && !mobile.equals(s(user, "mobile"))) throw new Refuse("修改手机号请联系客服");
        if (!path.isEmpty() && !path.equals(s(user, "avatar")) && !uploads.contains(path)) {
            throw new Refuse("头像无效，请重新上传");
        }
        user.addProperty("name", name);
        user.addProperty("sex", sex);
        if (!path.isEmpty()) user.addProperty("avatar", path);
        return bool(true);
    }

    private JsonElement openLog(JsonObject body, Map<String, String> form) {
        JsonObject entry = GSON.toJsonTree(form).getAsJsonObject();
        entry.add("body", body);
        entry.addProperty("time", now());
        openLogs.add(entry);
        return bool(true);
    }

    private JsonElement latest() {
        JsonObject download = pick(version, "path", "versionnum", "versionvalue", "changelog1");
        JsonObject out = new JsonObject();
        out.add("versioncode", version.get("versioncode"));
        out.add("download", download);
        return out;
    }

    // ---- records ----

    private JsonElement record(JsonObject body, JsonObject user) {
        String type = s(body, "type");
        if (!type.equals("0") && !type.equals("1")) throw new Refuse("记录类型错误");
        JsonObject qt = null;
        String qtIds = s(body, "questiontype_ids");
        if (!qtIds.isEmpty()) {
            qt = questionTypes.get(qtIds);
            if (qt == null) throw new Refuse("问题类型不存在");
        }
        Rec rec = new Rec();
        rec.userIds = s(user, "ids");
        String ids = newId();
        JsonObject r = new JsonObject();
        r.addProperty("ids", ids);
        r.addProperty("type", type);
        r.addProperty("desc", s(body, "desc"));
        r.addProperty("reserve_ids", qt == null ? "" : s(qt, "reserve_ids"));
        r.addProperty("questiontype_ids", qtIds);
        r.addProperty("lat", num(body, "lat"));
        r.addProperty("lng", num(body, "lng"));
        r.addProperty("atd", num(body, "atd"));
        r.addProperty("address", s(body, "address"));
        r.addProperty("eventlat", num(body, "eventlat"));
        r.addProperty("eventlng", num(body, "eventlng"));
        r.addProperty("eventdistance", (int) Math.round(num(body, "eventdistance")));
        r.addProperty("eventangle", (float) num(body, "eventangle"));
        r.addProperty("eventaddress", s(body, "eventaddress"));
        r.addProperty("eventtime", s(body, "eventtime"));
        r.addProperty("image", s(body, "image"));
        rec.record = r;

        for (JsonElement e : array(body, "recordimageInfos")) {
            if (!e.isJsonObject()) throw new Refuse("图片信息格式错误");
            JsonObject img = new JsonObject();
            img.addProperty("image", s(e.getAsJsonObject(), "path"));
            img.addProperty("desc", s(e.getAsJsonObject(), "desc"));
            rec.images.add(img);
        }
        if (type.equals("0") && rec.images.size() == 0) {
            if (s(r, "image").isEmpty()) throw new Refuse("缺少照片");
            JsonObject img = new JsonObject();
            img.addProperty("image", s(r, "image"));
            img.addProperty("desc", s(r, "desc"));
            rec.images.add(img);
        }
        for (JsonElement e : array(body, "questionInfos")) {
            if (!e.isJsonObject()) throw new Refuse("问题信息格式错误");
            JsonObject info = e.getAsJsonObject();
            JsonObject q = questions.get(s(info, "question_ids"));
            if (q == null || qt == null || !s(q, "questiontype_ids").equals(qtIds)) {
                throw new Refuse("问题不存在: " + s(info, "question_ids"));
            }
            String answer = s(info, "answer");
            if (answer.isEmpty() && s(q, "isrequired").equals("1")) throw new Refuse("必填问题未回答: " + s(q, "title"));
            JsonObject answered = q.deepCopy();
            answered.addProperty("answer", answer);
            rec.questions.add(answered);
        }
        records.put(ids, rec);

        if (qt != null && s(qt, "iswarning").equals("1")) {
            double lat = num(r, "eventlat"), lng = num(r, "eventlng");
            if (lat == 0 && lng == 0) { lat = num(r, "lat"); lng = num(r, "lng"); }
            String poster = s(user, "name").isEmpty() ? s(user, "mobile") : s(user, "name");
            for (JsonObject u : users) {
                JsonObject w = new JsonObject();
                w.addProperty("ids", newId());
                w.addProperty("title", s(qt, "name") + "预警");
                w.addProperty("content", poster + "于" + s(r, "eventtime") + "在" + s(r, "address")
                        + "上报" + s(qt, "name") + "：" + s(r, "desc"));
                w.addProperty("addtime", now());
                w.addProperty("user_ids", rec.userIds);
                w.addProperty("record_ids", ids);
                w.addProperty("record_type", type);
                w.addProperty("record_lat", lat);
                w.addProperty("record_lng", lng);
                w.addProperty("record_image", s(r, "image"));
                w.addProperty("warning_user_ids", s(u, "ids"));
                w.addProperty("warning_user_mobile", s(u, "mobile"));
                w.addProperty("warning_user_name", s(u, "name"));
                w.addProperty("distance", 0);
                warns.add(w);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("record_ids", ids);
        return out;
    }

    private Rec rec(String ids, String ownerIds) {
        Rec rec = records.get(ids);
        if (rec == null || (ownerIds != null && !rec.userIds.equals(ownerIds))) throw new Refuse("记录不存在");
        return rec;
    }

    private JsonObject detail(Rec rec) {
        JsonObject out = new JsonObject();
        out.add("record", rec.record);
        out.add("recordimageList", rec.images);
        JsonObject qt = questionTypes.get(s(rec.record, "questiontype_ids"));
        out.add("questiontype", qt == null ? JsonNull.INSTANCE : qt);
        out.add("questionList", rec.questions);
        return out;
    }

    private JsonElement deleteRecord(JsonObject body, String uid) {
        Rec rec = rec(s(body, "record_ids"), uid);
        records.remove(s(rec.record, "ids"));
        warns.removeIf(w -> s(w, "record_ids").equals(s(rec.record, "ids")));
        return bool(true);
    }

    // ---- patrols ----

    private JsonElement finishPatrol(JsonObject body, String uid) {
        long start = time(s(body, "starttime")), stop = time(s(body, "stoptime"));
        if (stop < start) throw new Refuse("结束时间早于开始时间");
        String routeIds = s(body, "route_ids"), reserveIds = s(body, "reserve_ids");
        if (!routeIds.isEmpty() && !routes.containsKey(routeIds)) throw new Refuse("路线不存在");
        if (!reserveIds.isEmpty() && !reserves.containsKey(reserveIds)) throw new Refuse("保护区不存在");
        array(body, "path");
        List<Rec> linked = new ArrayList<>();
        for (JsonElement e : array(body, "recordIdss")) linked.add(rec(e.getAsString(), uid));

        String ids = newId();
        JsonObject p = new JsonObject();
        p.addProperty("ids", ids);
        p.addProperty("name", s(body, "name"));
        p.addProperty("desc", s(body, "desc"));
        p.addProperty("type", routeIds.isEmpty() ? "2" : "1");
        p.addProperty("lat", num(body, "lat"));
        p.addProperty("lng", num(body, "lng"));
        p.addProperty("address", s(body, "address"));
        p.addProperty("path", s(body, "path"));
        p.addProperty("starttime", s(body, "starttime"));
        p.addProperty("stoptime", s(body, "stoptime"));
        p.addProperty("uid", uid);
        p.addProperty("route_ids", routeIds);
        p.addProperty("reserve_ids", reserveIds);
        p.addProperty("distance", (int) Math.round(num(body, "distance")));
        p.addProperty("recordIdss", s(body, "recordIdss"));
        Pat pat = new Pat();
        pat.patrol = p;
        pat.start = start;
        patrols.put(ids, pat);
        for (Rec r : linked) r.patrolIds = ids;

        JsonObject out = new JsonObject();
        out.addProperty("result", true);
        out.addProperty("patrol_ids", ids);
        return out;
    }

    private JsonElement listPatrols(JsonObject body, String uid) {
        String type = s(body, "patrol_type").isEmpty() ? "0" : s(body, "patrol_type");
        if (!type.matches("[012]")) throw new Refuse("巡护类型错误");
        int days = integer(body, "show_days", 0);
        if (days < 0) throw new Refuse("天数错误");
        long since = System.currentTimeMillis() - days * 86400000L;
        List<Pat> list = new ArrayList<>();
        for (Pat pat : patrols.values()) {
            boolean onRoute = !s(pat.patrol, "route_ids").isEmpty();
            if (!s(pat.patrol, "uid").equals(uid)) continue;
            if (type.equals("1") && !onRoute || type.equals("2") && onRoute) continue;
            if (days > 0 && pat.start < since) continue;
            list.add(pat);
        }
        list.sort((a, b) -> Long.compare(b.start, a.start));
        JsonArray out = new JsonArray();
        for (Pat pat : list) {
            JsonObject item = new JsonObject();
            item.add("patrol", pat.patrol);
            JsonArray details = new JsonArray();
            for (Rec r : records.values()) {
                if (r.patrolIds.equals(s(pat.patrol, "ids"))) details.add(detail(r));
            }
            item.add("recordDetailList", details);
            JsonObject route = routes.get(s(pat.patrol, "route_ids"));
            item.add("route", route == null ? JsonNull.INSTANCE : route);
            out.add(item);
        }
        return out;
    }

    private JsonElement deletePatrol(JsonObject body, String uid) {
        Pat pat = patrols.get(s(body, "patrol_ids"));
        if (pat == null || !s(pat.patrol, "uid").equals(uid)) throw new Refuse("巡护不存在");
        patrols.remove(s(pat.patrol, "ids"));
        JsonObject out = new JsonObject();
        out.addProperty("result", true);
        return out;
    }

    // ---- warnings ----

    private List<JsonObject> userWarns(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = warns.size() - 1; i >= 0; i--) {
            if (s(warns.get(i), "warning_user_ids").equals(uid)) list.add(warns.get(i));
        }
        return list;
    }

    private JsonElement warnPage(JsonObject body, String uid) {
        int page = integer(body, "pagenumber", -1), size = integer(body, "pagesize", -1);
        if (page < 1 || size < 1) throw new Refuse("分页参数错误");
        List<JsonObject> all = userWarns(uid);
        JsonArray list = new JsonArray();
        for (long i = (long) (page - 1) * size; i < Math.min(all.size(), (long) page * size); i++) {
            list.add(all.get((int) i));
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    // ---- helpers ----

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        String v = s(o, key);
        if (v.isEmpty()) return 0;
        try {
            double d = Double.parseDouble(v);
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new NumberFormatException();
            return d;
        } catch (NumberFormatException e) {
            throw new Refuse("参数错误: " + key);
        }
    }

    private static int integer(JsonObject o, String key, int missing) {
        String v = s(o, key);
        if (v.isEmpty()) return missing;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refuse("参数错误: " + key);
        }
    }

    /** A field holding a JSON-array string; empty means an empty array. */
    private static JsonArray array(JsonObject o, String key) {
        String v = s(o, key);
        if (v.isEmpty()) return new JsonArray();
        try {
            return JsonParser.parseString(v).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refuse("参数错误: " + key);
        }
    }

    private static long time(String v) {
        SimpleDateFormat f = new SimpleDateFormat(TIME);
        f.setLenient(false);
        try {
            return f.parse(v).getTime();
        } catch (ParseException e) {
            throw new Refuse("时间格式错误: " + v);
        }
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.has(k) ? from.get(k).deepCopy() : new JsonPrimitive(""));
        return o;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static JsonElement bool(boolean b) { return new JsonPrimitive(b); }

    static String now() { return new SimpleDateFormat(TIME).format(new Date()); }

    static String newId() { return UUID.randomUUID().toString().replace("-", ""); }
}
