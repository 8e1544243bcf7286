// Stand-in for the app's API server: answers every endpoint the app calls from its own state and seed.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Plain HTTP on 127.0.0.1. Every API answer is HTTP 200 with {"status":"ok","results":...} or
 * {"status":"error","error":{"code":..,"message":..}}. Paths are "/v11/sdk/<name>/<segments>".
 */
public class ApiServer {

    static final String DEFAULT_SEED = "stubs/server/standin/seed.json";
    static final int PAGE = 5;
    /** transaction_date as the app's history list parses it (HistoryAdapter). */
    static final String HISTORY_DATE = "dd MMM yyyy HH:mm";
    static final Charset UTF8 = Charset.forName("UTF-8");

    /** A business error: sent as status "error" with this code. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final String base;
    JSONObject seed;
    private final Uploads uploads;
    private String wl = "1";

    // state
    final Map<String, JSONObject> accounts = new LinkedHashMap<>();      // user_id -> account (seed form, mutable)
    private final Map<String, String> sessions = new HashMap<>();        // session_id -> user_id
    private final Map<String, byte[]> photos = new HashMap<>();          // user_id -> jpeg
    private final Map<String, JSONObject> byRef = new HashMap<>();       // "video:1" -> seed object
    private final Map<String, Set<String>> likes = new HashMap<>();      // ref -> user ids
    private final Map<String, Integer> views = new HashMap<>();          // ref -> count
    private final List<JSONObject> comments = new ArrayList<>();         // stored comments
    private final Set<String> done = new HashSet<>();                    // "uid:quiz:301", "uid:voting:401:1", "uid:earn:video:1"
    private final Map<String, Integer> tally = new HashMap<>();          // answer_id -> votes
    private final Map<String, JSONArray> earning = new HashMap<>(), spending = new HashMap<>();
    private final Map<String, LinkedHashMap<String, Integer>> carts = new HashMap<>(); // uid -> product id -> qty
    private int nextUserId = 5000, nextCommentId = 1, nextOrder = 1;

    private ApiServer(int port, String seedPath) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            load(new String(Files.readAllBytes(Paths.get(seedPath)), UTF8).replace("{api}", base));
        } catch (JSONException e) {
            throw new IOException("Bad seed file " + seedPath + ": " + e.getMessage(), e);
        }
        uploads = new Uploads(this);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    private void load(String text) throws JSONException {
        seed = new JSONObject(text);
        for (JSONObject a : objects(seed.getJSONArray("accounts"))) {
            accounts.put(a.getString("user_id"), a);
            if (a.has("earned")) earning.put(a.getString("user_id"), (JSONArray) a.remove("earned"));
            if (a.has("used")) spending.put(a.getString("user_id"), (JSONArray) a.remove("used"));
        }
        String[][] kinds = {{"videos", "video"}, {"articles", "article"}, {"quizzes", "quiz"}, {"votings", "voting"},
                {"products", "product"}, {"uploads", "upload"}, {"deeplinks", "deeplink"}, {"ads", "ad"}};
        for (String[] k : kinds) {
            for (JSONObject o : objects(seed.getJSONArray(k[0]))) byRef.put(k[1] + ":" + o.get("item_id"), o);
        }
        for (JSONObject c : objects(seed.getJSONArray("categories"))) byRef.put("category:" + c.get("category_id"), c);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed file under the project root. */
    public static ApiServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static ApiServer start(int port, String seedPath) throws IOException {
        ApiServer s = new ApiServer(port, seedPath);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The bytes of an upload stored at /sdk/user_upload (null when the transaction is unknown). */
    public synchronized byte[] storedUpload(String transactionId) {
        return uploads.bytes(transactionId);
    }

    /** Transaction ids of the uploads, in the order they were created. */
    public synchronized List<String> uploadIds() {
        return uploads.ids();
    }

    /** The seed's push payloads (data maps a push message carries) for the inbox. */
    public List<Map<String, String>> inbox() {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            for (JSONObject o : objects(seed.getJSONArray("inbox"))) {
                Map<String, String> m = new LinkedHashMap<>();
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    m.put(k, o.getString(k));
                }
                list.add(m);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("API server on " + s.url());
    }

    // ---- transport ----

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String[] target = ex.getRequestURI().toString().split("\\?", 2); // as sent: "//sdk/..." is a path here
            String path = URLDecoder.decode(target[0], "UTF-8").replaceAll("/+", "/");
            Map<String, String> query = query(target.length > 1 ? target[1] : null);
            byte[] raw = read(ex.getRequestBody());
            if (path.startsWith("/img/")) {
                send(ex, "image/png", Images.png(path));
            } else if (path.startsWith("/media/")) {
                send(ex, path.endsWith(".m3u8") ? "application/x-mpegURL" : "video/mp4", new byte[0]);
            } else if (path.startsWith("/page/") || path.startsWith("/ads/")) {
                send(ex, "text/html; charset=utf-8", html(path).getBytes(UTF8));
            } else if (path.startsWith("/v11/sdk/photo/")) {
                byte[] p = photos.get(path.substring("/v11/sdk/photo/".length()));
                send(ex, "image/jpeg", p != null ? p : Images.png(path));
            } else if (path.startsWith("/v11/sdk/comment-text/")) {
                send(ex, "text/plain; charset=utf-8", comment(path.substring(22)).getString("text").getBytes(UTF8));
            } else {
                Object results;
                try {
                    if (path.equals("/sdk/user_upload")) {
                        results = uploads.handle(ex.getRequestMethod(), query, raw);
                    } else if (path.startsWith("/v11/")) {
                        String type = ex.getRequestHeaders().getFirst("Content-Type");
                        JSONObject body = type != null && type.startsWith("multipart/") ? multipart(type, raw)
                                : raw.length == 0 ? new JSONObject() : new JSONObject(new String(raw, UTF8));
                        results = api(path.substring(5).split("/"), query, body);
                    } else {
                        throw new ApiError(404, "Unknown endpoint " + path);
                    }
                } catch (ApiError e) {
                    send(ex, "application/json; charset=utf-8", new JSONObject().put("status", "error")
                            .put("error", o("code", e.code, "message", e.getMessage())).toString().getBytes(UTF8));
                    return;
                }
                send(ex, "application/json; charset=utf-8",
                        o("status", "ok", "results", results).toString().getBytes(UTF8));
            }
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            send(ex, "application/json; charset=utf-8", ("{\"status\":\"error\",\"error\":{\"code\":500,\"message\":"
                    + JSONObject.quote(String.valueOf(e)) + "}}").getBytes(UTF8));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** Text fields of a multipart body as strings; file parts as ISO-8859-1 strings of their bytes. */
    private static JSONObject multipart(String type, byte[] raw) throws JSONException {
        Charset latin = Charset.forName("ISO-8859-1");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        JSONObject r = new JSONObject();
        for (String part : new String(raw, latin).split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            r.put(part.substring(name + 6, part.indexOf('"', name + 6)), content);
        }
        return r;
    }

    // ---- helpers ----

    static JSONObject o(Object... kv) throws JSONException {
        JSONObject r = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return r;
    }

    static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static JSONObject copy(JSONObject src, String... drop) throws JSONException {
        JSONObject r = new JSONObject(src.toString());
        for (String d : drop) r.remove(d);
        return r;
    }

    private String u(String path) {
        return base + path;
    }

    /** A "next step" endpoint object. */
    private JSONObject req(String type, String path, String method) throws JSONException {
        return o("type_item", type, "url", u(path), "method", method, "use_session", true);
    }

    private JSONObject images(JSONObject r, String name) throws JSONException {
        if (!r.has("image_small")) {
            r.put("image_small", u("/img/" + name + "-s.png")).put("image_medium", u("/img/" + name + "-m.png"))
                    .put("image_large", u("/img/" + name + "-l.png"));
        }
        return r;
    }

    private static int num(String[] seg, int i, int dflt) {
        try {
            return seg.length > i ? Integer.parseInt(seg[i]) : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** One page of a list, with next_page (same method) when more follow. */
    private JSONObject page(JSONArray all, int page, String type, String nextPath, String method) throws JSONException {
        JSONArray l = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.length(), page * PAGE); i++) l.put(all.get(i));
        JSONObject r = o("list", l, "page", page);
        if (page * PAGE < all.length()) r.put("next_page", req(type, nextPath + (page + 1), method));
        return r;
    }

    private static String date(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Whether a seed entry's schedule holds now: schedule_datetime_start and _end in UTC seconds, open where absent. */
    static boolean onSchedule(JSONObject s) {
        long now = System.currentTimeMillis() / 1000;
        return s.optLong("schedule_datetime_start", 0) <= now && now <= s.optLong("schedule_datetime_end", Long.MAX_VALUE);
    }

    private JSONObject get(String ref) throws JSONException {
        JSONObject o = byRef.get(ref);
        if (o == null) throw new ApiError(2000, "Content not found");
        return o;
    }

    // ---- accounts and sessions ----

    /** The signed-in account of a request, null for a guest; a stale session is error 1103. */
    JSONObject who(String sessionId) throws JSONException {
        if (sessionId == null || sessionId.isEmpty()) return null;
        String uid = sessions.get(sessionId);
        if (uid == null) throw new ApiError(1103, "Your session has ended, please sign in again");
        return accounts.get(uid);
    }

    private JSONObject need(JSONObject body, int code) throws JSONException {
        JSONObject a = who(body.optString("session_id"));
        if (a == null) throw new ApiError(code, "Please sign in first");
        return a;
    }

    private JSONObject need(JSONObject body) throws JSONException {
        return need(body, 1102);
    }

    private JSONObject profile(JSONObject a) throws JSONException {
        JSONObject p = copy(a.getJSONObject("profile"));
        String uid = a.getString("user_id");
        p.put("url_picture", photos.containsKey(uid) ? u("/v11/sdk/photo/" + uid) : u("/img/avatar-" + uid + ".png"));
        return p;
    }

    private JSONObject signIn(JSONObject a) throws JSONException {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, a.getString("user_id"));
        return o("username", a.getString("username"), "user_id", a.getString("user_id"), "session_id", sid,
                "nickname", a.optString("nickname"), "profile", profile(a));
    }

    private JSONObject newAccount(String username, String authType, JSONObject profile) throws JSONException {
        JSONObject a = o("user_id", String.valueOf(nextUserId++), "username", username, "auth_type", authType,
                "nickname", username, "points", 0, "profile", profile);
        accounts.put(a.getString("user_id"), a);
        return a;
    }

    private JSONObject byName(String username) throws JSONException {
        for (JSONObject a : accounts.values()) if (a.getString("username").equalsIgnoreCase(username)) return a;
        return null;
    }

    private JSONObject tokenLogin(JSONObject b, String key, String kind) throws JSONException {
        String token = b.optString("oauth_token");
        if (token.isEmpty()) throw new ApiError(1301, "Sign-in failed");
        for (JSONObject a : accounts.values()) if (token.equals(a.optString(key))) return signIn(a);
        JSONObject a = newAccount(kind + "-" + (nextUserId), kind.equals("facebook") ? "2" : "3",
                o("fullname", kind + " user", "email", kind + "-" + nextUserId + "@example.com", "country_code", "62"));
        a.put(key, token);
        return signIn(a);
    }

    private void earn(JSONObject a, int points, String what) throws JSONException {
        a.put("points", a.getInt("points") + points);
        history(earning, a).put(o("transaction_date", date(System.currentTimeMillis(), HISTORY_DATE),
                "transaction", what, "total", "+" + points));
    }

    private JSONArray history(Map<String, JSONArray> m, JSONObject a) throws JSONException {
        String uid = a.getString("user_id");
        if (!m.containsKey(uid)) m.put(uid, new JSONArray());
        return m.get(uid);
    }

    // ---- content rendering ----

    /** The wire form of a seed entity ("video:1", "quiz:301", ...) for this viewer. */
    JSONObject render(String ref, JSONObject viewer) throws JSONException {
        JSONObject s = get(ref);
        String kind = ref.substring(0, ref.indexOf(':'));
        String id = ref.substring(ref.indexOf(':') + 1);
        String uid = viewer == null ? "" : viewer.getString("user_id");
        JSONObject r = copy(s, "related", "earn_point", "questions", "correct", "tab", "max_uploads", "chart_image", "points_per_correct", "text");
        images(r, kind + "-" + id);
        if (kind.equals("video") || kind.equals("article")) {
            Set<String> l = likes.get(ref);
            r.put("type_item", kind.equals("video") ? "video_streaming" : "rich_media")
                    .put("total_view", views.containsKey(ref) ? views.get(ref) : 0)
                    .put("total_like", l == null ? 0 : l.size()).put("has_like", l != null && l.contains(uid))
                    .put("total_comment", countComments(ref, 0))
                    .put("related_content_url", u("/v11/sdk/related/" + kind + "/" + id))
                    .put("total_related_content", relatedCounts(s));
            String detail = kind.equals("video") ? "/v11/sdk/video-detail/" + wl + "/" + id : "/v11/sdk/content-text-detail/" + id;
            r.put("detail_url", u(detail)).put("share_url", u(detail));
            if (kind.equals("video")) {
                r.put("private_status", false).put("private_id", JSONObject.NULL);
                JSONObject ep = s.optJSONObject("earn_point");
                if (ep != null) {
                    long now = System.currentTimeMillis() / 1000;
                    r.put("earn_point", o("after_play_seconds", ep.getInt("after_play_seconds"), "start_utc", now - 86400,
                            "expiry_utc", now + 30 * 86400, "next_request", req("video_streaming", "/v11/sdk/earn-point/" + id, "POST")));
                }
            } else {
                r.put("rich_content_data", o("url_html", u("/page/article-" + id), "writer", s.getString("writer"),
                        "location", s.getString("location"), "content_type", "markdown", "content_data", s.getString("content_data"),
                        "default_show", true).put("list_ads", r.remove("list_ads")));
                r.remove("writer");
                r.remove("location");
                r.remove("content_data");
            }
        } else if (kind.equals("category")) {
            r.put("item_id", Integer.parseInt(id)).put("type_item", "video_category").put("content_source_id", "1")
                    .put("content_source_name", "url").put("content_url", u("/v11/sdk/video-list/" + id));
        } else if (kind.equals("quiz") || kind.equals("voting")) {
            String type = kind.equals("quiz") ? "list_question_quiz" : "list_question_voting";
            r.put("type_item", type).put("onschedule_now", onSchedule(s))
                    .put("next_question", req(type, "/v11/sdk/" + kind + "-question/" + id + "/1", "POST"));
        } else if (kind.equals("product")) {
            JSONObject pt = seed.getJSONObject("point");
            r.put("type_item", "redeem_point").put("price_point_type_id", 0).put("price_point_name", pt.getString("point_name"))
                    .put("price_point_unit_name", pt.getString("unit_name"))
                    .put("next_detail", req("redeem_point", "/v11/sdk/redeem-point-detail/" + id, "GET"))
                    .put("next_shopping_cart_add", req("redeem_point", "/v11/sdk/redeem-point-shopping-cart-add/" + id, "POST"))
                    .put("next_shopping_cart_remove", req("redeem_point", "/v11/sdk/redeem-point-shopping-cart-remove/", "POST"));
        } else if (kind.equals("upload")) {
            r.put("type_item", "upload_menu").put("onschedule_now", onSchedule(s)).put("allow_direct_record", true)
                    .put("parameter_upload", o("upload_id", s.getString("upload_id"), "upload_category_id", s.getString("upload_category_id"),
                            "upload_type", s.getString("upload_type"), "white_label_id", wl))
                    .put("file_extension", new JSONArray().put(o("extension", "mp4", "mime_type", "video/mp4")))
                    .put("next_upload", req("upload_menu", "/v11/sdk/upload-menu/" + id, "POST"))
                    .put("next_precheck", req("upload_menu", "/v11/sdk/upload-precheck/" + id, "POST"))
                    .put("share_url", u("/v11/sdk/upload-menu/" + id));
        } else if (kind.equals("deeplink")) {
            r.put("type_item", "deeplink");
        } else if (kind.equals("ad")) {
            r = o("type_item", "ad", "item_id", s.getInt("item_id"), "title", s.getString("title"), "next_url", u("/ads/" + id));
        }
        return r;
    }

    /** Seed lists hold refs ("video:1") and inline objects whose "menu" key names a seed menu. */
    private Object expand(Object x, JSONObject viewer) throws JSONException {
        if (x instanceof String && ((String) x).matches("[a-z]+:\\d+")) return render((String) x, viewer);
        if (x instanceof JSONArray) {
            JSONArray r = new JSONArray();
            for (int i = 0; i < ((JSONArray) x).length(); i++) r.put(expand(((JSONArray) x).get(i), viewer));
            return r;
        }
        if (!(x instanceof JSONObject)) return x;
        JSONObject s = (JSONObject) x, r = new JSONObject();
        for (Iterator<String> it = s.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.equals("menu")) r.put("next_menu", menuReq(s.getString(k)));
            else r.put(k, expand(s.get(k), viewer));
        }
        if (!r.has("type_item")) r.put("type_item", s.has("menu") ? menu(s.getString("menu")).getString("type_item") : "list_menu");
        if (!r.has("image_icon")) r.put("image_icon", u("/img/icon-" + s.optString("item_id") + ".png"));
        return images(r, "card-" + s.optString("item_id"));
    }

    private JSONObject menu(String id) throws JSONException {
        JSONObject m = seed.getJSONObject("menus").optJSONObject(id);
        if (m == null) throw new ApiError(2000, "Menu not found");
        return m;
    }

    /** The endpoint that opens a seed menu with the screen its type calls for. */
    private JSONObject menuReq(String id) throws JSONException {
        JSONObject m = menu(id);
        String type = m.getString("type_item");
        String ref = m.optString("ref");
        String path = m.has("item") ? "/v11/sdk/page/" + id
                : type.equals("text_display") ? "/page/" + m.getString("page")
                : type.equals("video_category") ? "/v11/sdk/category/" + m.getString("category_id")
                : type.equals("list_video") ? "/v11/sdk/video-list/" + m.getString("category_id")
                : type.equals("upload_menu") ? "/v11/sdk/upload-menu/" + ref.substring(7)
                : type.equals("deeplink") ? "/v11/sdk/deeplink/" + ref.substring(9)
                : "/v11/sdk/page/" + id;
        return req(type, path, type.equals("multitab") || type.equals("list_video") ? "POST" : "GET");
    }

    private JSONArray renderAll(JSONArray refs, JSONObject viewer) throws JSONException {
        return (JSONArray) expand(refs, viewer);
    }

    private JSONArray videos(String category, String search, JSONObject viewer) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject v : objects(seed.getJSONArray("videos"))) {
            if ((category == null || category.equals("0") || category.equals(v.getString("category_id")))
                    && v.getString("title").toLowerCase(Locale.US).contains(search.toLowerCase(Locale.US))) {
                r.put(render("video:" + v.get("item_id"), viewer));
            }
        }
        return r;
    }

    private JSONArray all(String key, String kind, String category, JSONObject viewer) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject q : objects(seed.getJSONArray(key))) {
            if (category == null || category.equals("-1") || category.equals("0") || category.equals(q.optString("category_id"))) {
                r.put(render(kind + ":" + q.get("item_id"), viewer));
            }
        }
        return r;
    }

    private JSONObject relatedCounts(JSONObject s) throws JSONException {
        JSONObject c = o("deeplink", 0, "quiz", 0, "text", 0, "upload", 0, "voting", 0);
        JSONArray rel = s.optJSONArray("related");
        for (int i = 0; rel != null && i < rel.length(); i++) {
            String k = rel.getString(i).split(":")[0];
            String key = k.equals("article") ? "text" : k;
            if (c.has(key)) c.put(key, c.getInt(key) + 1);
        }
        return c;
    }

    private JSONObject related(String ref, JSONObject viewer) throws JSONException {
        JSONObject r = new JSONObject();
        JSONArray rel = get(ref).optJSONArray("related");
        Map<String, String> lists = new HashMap<>();
        lists.put("quiz", "list_quiz");
        lists.put("voting", "list_voting");
        lists.put("upload", "list_upload");
        lists.put("video", "list_video");
        lists.put("category", "list_video");
        lists.put("deeplink", "list_deeplink");
        lists.put("article", "list_content_text");
        for (int i = 0; rel != null && i < rel.length(); i++) {
            String list = lists.get(rel.getString(i).split(":")[0]);
            if (!r.has(list)) r.put(list, new JSONArray());
            r.getJSONArray(list).put(render(rel.getString(i), viewer));
        }
        return r;
    }

    // ---- comments ----

    private int countComments(String ref, long parent) throws JSONException {
        int n = 0;
        for (JSONObject c : comments) if (c.getString("ref").equals(ref) && (parent == 0 || c.getLong("parent") == parent)) n++;
        return n;
    }

    private JSONObject comment(String id) throws JSONException {
        for (JSONObject c : comments) if (String.valueOf(c.getLong("id")).equals(id)) return c;
        throw new ApiError(2000, "Comment not found");
    }

    private JSONObject commentJson(JSONObject c, JSONObject viewer) throws JSONException {
        JSONObject a = accounts.get(c.getString("user_id"));
        String text = c.getString("text");
        boolean more = text.length() > 300;
        boolean mine = viewer != null && viewer.getString("user_id").equals(c.getString("user_id"));
        long id = c.getLong("id");
        JSONObject r = o("comment_id", id, "comment_date_utc", String.valueOf(c.getLong("time") / 1000),
                "user_fullname", a.getJSONObject("profile").optString("fullname", a.getString("username")),
                "user_url_picture", profile(a).getString("url_picture"), "comment_text", more ? text.substring(0, 300) : text,
                "comment_date_string", date(c.getLong("time"), "d MMM yyyy HH:mm"), "is_me", mine, "has_more_text", more,
                "more_text_url", u("/v11/sdk/comment-text/" + id), "total_comment", c.getLong("parent") == 0 ? replies(id) : 0,
                "has_edited", c.getBoolean("edited"), "edited_by_admin", false);
        if (mine) {
            r.put("next_edit", req("text_display", "/v11/sdk/comment-edit/" + id, "POST"));
            r.put("next_delete", req("text_display", "/v11/sdk/comment-delete/" + id, "POST"));
        }
        return r;
    }

    private int replies(long id) throws JSONException {
        int n = 0;
        for (JSONObject c : comments) if (c.getLong("parent") == id) n++;
        return n;
    }

    private JSONObject commentList(String ref, String[] seg, Map<String, String> q, JSONObject b) throws JSONException {
        JSONObject viewer = who(b.optString("session_id"));
        get(ref);
        long parent = seg.length > 3 ? Long.parseLong(seg[3]) : 0;
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject c : comments) if (c.getString("ref").equals(ref) && c.getLong("parent") == parent) mine.add(c);
        if (!"oldest".equals(b.optString("sort_by"))) java.util.Collections.reverse(mine);
        JSONArray all = new JSONArray();
        for (JSONObject c : mine) all.put(commentJson(c, viewer));
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        JSONObject r = page(all, page, "text_display", "/v11/" + String.join("/", seg) + "?page=", "POST");
        return r.put("total_comment", all.length());
    }

    private JSONObject addComment(String ref, String[] seg, JSONObject b) throws JSONException {
        JSONObject a = need(b);
        get(ref);
        String text = b.optString("comment").trim();
        if (text.isEmpty()) throw new ApiError(2200, "Please write a comment");
        long parent = seg.length > 2 ? Long.parseLong(seg[2]) : 0;
        if (parent != 0) comment(String.valueOf(parent));
        JSONObject c = o("id", (long) nextCommentId++, "ref", ref, "parent", parent, "user_id", a.getString("user_id"),
                "text", text, "time", System.currentTimeMillis(), "edited", false);
        comments.add(c);
        return commentJson(c, a);
    }

    private JSONObject like(String ref, JSONObject b, boolean on) throws JSONException {
        JSONObject a = need(b);
        get(ref);
        if (!likes.containsKey(ref)) likes.put(ref, new java.util.LinkedHashSet<String>());
        if (on) likes.get(ref).add(a.getString("user_id"));
        else likes.get(ref).remove(a.getString("user_id"));
        return o("total_like", likes.get(ref).size(), "has_like", on);
    }

    // ---- quizzes and votings ----

    private String textType() throws JSONException {
        return seed.optString("data_type_text", "text");
    }

    private JSONObject part(String text) throws JSONException {
        return o("data_type", textType(), "data_format", "plain", "data_content_type", "text/plain", "data_value", text);
    }

    private JSONObject questionPage(String kind, String id, int n, JSONObject b) throws JSONException {
        JSONObject viewer = who(b.optString("session_id"));
        JSONObject s = get(kind + ":" + id);
        List<JSONObject> qs = objects(s.getJSONArray("questions"));
        boolean voting = kind.equals("voting");
        if (n < 1 || n > (voting ? qs.size() : 1)) throw new ApiError(2004, "This question does not exist");
        String uid = viewer == null ? "" : viewer.getString("user_id");
        boolean answered = done.contains(uid + ":" + kind + ":" + id + (voting ? ":" + n : ""));
        JSONArray list = new JSONArray();
        for (int i = 0; i < qs.size(); i++) {
            if (voting && i != n - 1) continue;
            JSONObject q = qs.get(i);
            JSONArray answers = new JSONArray();
            JSONArray stats = new JSONArray();
            int total = 0;
            for (JSONObject an : objects(q.getJSONArray("answers"))) total += count(an.getString("answer_id"));
            for (JSONObject an : objects(q.getJSONArray("answers"))) {
                String aid = an.getString("answer_id");
                answers.put(o("answer_id", aid, "answer_no", an.getString("answer_no"), "type_datapart_answer", textType(),
                        "list_datapart_answer", new JSONArray().put(part(an.getString("text")))));
                stats.put(o("answer_id", aid, "counter_vote", count(aid), "percentage", total == 0 ? 0 : count(aid) * 100 / total));
            }
            JSONObject qj = o("title", q.getString("title"), "type_datapart_question", textType(),
                    "type_answer", q.getString("type_answer"), "list_datapart_question", new JSONArray().put(part(q.getString("title"))),
                    "list_answer", answers, "answer_multiplechoice_max", q.optInt("answer_multiplechoice_max", 1),
                    "next_submit_answer", req(voting ? "question_voting" : "question_quiz",
                            "/v11/sdk/" + kind + "-submit-answer/" + id + "/" + (voting ? n : i + 1), "POST"));
            if (voting) qj.put("statistic_result", o("pie_chart", o("image_svg", o("image_medium", s.getString("chart_image"))), "data_raw", stats));
            list.put(qj);
        }
        JSONObject r = o("item_id", s.getInt("item_id"), "title", s.getString("title"), "program_schedule", s.getString("program_schedule"),
                "page", n, "onschedule_now", onSchedule(s), "use_timer", s.optBoolean("use_timer"), "session_valid", viewer != null,
                "max_timer", s.optInt("max_timer"), "type_question", s.getString("type_question"),
                "answer_ticket_id", kind + "-" + id + "-" + n + "-" + uid, "list", list, "allowed_submit_answer", !answered,
                "share_url", u("/v11/sdk/" + kind + "-question/" + id + "/1"));
        if (answered) {
            r.put("reason_code", 2005).put("reason_not_allowed", voting ? "You have already voted" : "You have already answered this quiz");
        }
        if (voting && n < qs.size()) r.put("next_page", o("url", u("/v11/sdk/voting-question/" + id + "/" + (n + 1)), "method", "POST"));
        return r;
    }

    private int count(String answerId) throws JSONException {
        return tally.containsKey(answerId) ? tally.get(answerId) : 0;
    }

    private Set<String> chosen(JSONObject b) throws JSONException {
        Set<String> ids = new HashSet<>();
        JSONArray arr = b.optJSONArray("answer_id");
        for (int i = 0; arr != null && i < arr.length(); i++) ids.add(arr.getString(i));
        return ids;
    }

    /** Finds "kind:id" whose questions hold one of the given answers (for the fixed submit URLs). */
    private String owner(String key, String kind, Set<String> ids) throws JSONException {
        for (JSONObject s : objects(seed.getJSONArray(key))) {
            for (JSONObject q : objects(s.getJSONArray("questions"))) {
                for (JSONObject an : objects(q.getJSONArray("answers"))) {
                    if (ids.contains(an.getString("answer_id"))) return String.valueOf(s.get("item_id"));
                }
            }
        }
        throw new ApiError(2004, "Please choose an answer");
    }

    private JSONObject submitQuiz(String[] seg, JSONObject b) throws JSONException {
        JSONObject a = need(b, 2002);
        Set<String> ids = chosen(b);
        String id = seg.length > 2 ? seg[2] : owner("quizzes", "quiz", ids);
        JSONObject s = get("quiz:" + id);
        String key = a.getString("user_id") + ":quiz:" + id;
        List<JSONObject> qs = objects(s.getJSONArray("questions"));
        // the app submits a multi-question quiz one question at a time, to that question's URL
        int n = seg.length > 3 ? Integer.parseInt(seg[3]) : 0;
        if (n < 0 || n > qs.size()) throw new ApiError(2004, "This question does not exist");
        if (done.contains(key) || done.contains(key + ":" + n)) throw new ApiError(2005, "You have already answered this quiz");
        if (ids.isEmpty()) throw new ApiError(2006, "Please choose an answer");
        if (n > 0) qs = qs.subList(n - 1, n);
        int right = 0;
        for (JSONObject q : qs) {
            Set<String> picked = new HashSet<>();
            for (JSONObject an : objects(q.getJSONArray("answers"))) if (ids.contains(an.getString("answer_id"))) picked.add(an.getString("answer_id"));
            Set<String> correct = new HashSet<>();
            for (int i = 0; i < q.getJSONArray("correct").length(); i++) correct.add(q.getJSONArray("correct").getString(i));
            if (picked.equals(correct)) right++;
        }
        if (n > 0) done.add(key + ":" + n);
        int all = s.getJSONArray("questions").length();
        boolean finished = n == 0;
        for (int i = 1; !finished && i <= all && done.contains(key + ":" + i); i++) finished = i == all;
        if (finished) done.add(key);
        int points = right * s.getInt("points_per_correct");
        if (points > 0) earn(a, points, "Quiz: " + s.getString("title"));
        return o("message", "You answered " + right + " of " + qs.size() + " questions correctly and earned " + points + " points.",
                "correct", right, "total", qs.size(), "points", points);
    }

    private JSONObject submitVote(String[] seg, JSONObject b) throws JSONException {
        JSONObject a = need(b, 2002);
        Set<String> ids = chosen(b);
        String id = seg.length > 2 ? seg[2] : owner("votings", "voting", ids);
        JSONObject s = get("voting:" + id);
        List<JSONObject> qs = objects(s.getJSONArray("questions"));
        int n = seg.length > 3 ? Integer.parseInt(seg[3]) : 0;
        for (int i = 0; n == 0 && i < qs.size(); i++) {
            for (JSONObject an : objects(qs.get(i).getJSONArray("answers"))) if (ids.contains(an.getString("answer_id"))) n = i + 1;
        }
        if (n < 1 || n > qs.size()) throw new ApiError(2006, "Please choose an answer");
        String key = a.getString("user_id") + ":voting:" + id + ":" + n;
        if (done.contains(key)) throw new ApiError(2005, "You have already voted");
        int counted = 0;
        for (JSONObject an : objects(qs.get(n - 1).getJSONArray("answers"))) {
            String aid = an.getString("answer_id");
            if (ids.contains(aid)) {
                tally.put(aid, count(aid) + 1);
                counted++;
            }
        }
        if (counted == 0) throw new ApiError(2006, "Please choose an answer");
        done.add(key);
        return o("message", "Thank you for voting!");
    }

    // ---- marketplace ----

    private LinkedHashMap<String, Integer> cart(JSONObject a) throws JSONException {
        String uid = a.getString("user_id");
        if (!carts.containsKey(uid)) carts.put(uid, new LinkedHashMap<String, Integer>());
        return carts.get(uid);
    }

    private List<String> tabs() throws JSONException {
        List<String> t = new ArrayList<>();
        for (JSONObject p : objects(seed.getJSONArray("products"))) if (!t.contains(p.getString("tab"))) t.add(p.getString("tab"));
        return t;
    }

    private JSONArray tabProducts(String tab) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject p : objects(seed.getJSONArray("products"))) {
            if (p.getString("tab").equals(tab)) r.put(render("product:" + p.get("item_id"), null));
        }
        return r;
    }

    private JSONObject cartList(JSONObject a, int page) throws JSONException {
        LinkedHashMap<String, Integer> c = cart(a);
        if (c.isEmpty()) throw new ApiError(2300, "Your cart is empty");
        JSONArray all = new JSONArray();
        int total = 0;
        for (Map.Entry<String, Integer> e : c.entrySet()) {
            JSONObject p = render("product:" + e.getKey(), a).put("quantity", e.getValue());
            total += p.getInt("price_point_value") * e.getValue();
            all.put(p);
        }
        JSONObject pt = seed.getJSONObject("point");
        JSONObject r = page(all, page, "redeem_point", "/v11/sdk/redeem-point-shopping-cart-list/", "POST");
        r.put("first_page", req("redeem_point", "/v11/sdk/redeem-point-shopping-cart-list/1", "POST"))
                .put("next_shopping_cart_pay", req("redeem_point", "/v11/sdk/redeem-point-shopping-cart-pay", "POST"))
                .put("shopping_cart_total_point", new JSONArray().put(o("point_type_id", 0, "point_name", pt.getString("point_name"),
                        "point_unit_name", pt.getString("unit_name"), "total_point_value", total)));
        return r;
    }

    private JSONObject pay(JSONObject a) throws JSONException {
        LinkedHashMap<String, Integer> c = cart(a);
        if (c.isEmpty()) throw new ApiError(2300, "Your cart is empty");
        int total = 0;
        StringBuilder what = new StringBuilder();
        for (Map.Entry<String, Integer> e : c.entrySet()) {
            JSONObject p = get("product:" + e.getKey());
            if (p.getInt("stock") < e.getValue()) throw new ApiError(2302, p.getString("title") + " is out of stock");
            total += p.getInt("price_point_value") * e.getValue();
            what.append(what.length() == 0 ? "" : ", ").append(e.getValue()).append(" x ").append(p.getString("title"));
        }
        if (total > a.getInt("points")) {
            throw new ApiError(2303, "Not enough points: you need " + total + " and have " + a.getInt("points"));
        }
        for (Map.Entry<String, Integer> e : c.entrySet()) {
            JSONObject p = get("product:" + e.getKey());
            p.put("stock", p.getInt("stock") - e.getValue());
        }
        a.put("points", a.getInt("points") - total);
        int order = nextOrder++;
        history(spending, a).put(o("transaction_date", date(System.currentTimeMillis(), HISTORY_DATE),
                "transaction", "Order #" + order + ": " + what, "total", "-" + total));
        c.clear();
        return o("message", "Thank you! Order #" + order + " is on its way.", "order_id", order, "total_point", a.getInt("points"));
    }

    // ---- pages ----

    private String html(String path) throws JSONException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        String body;
        if (path.startsWith("/ads/")) {
            JSONObject ad = get("ad:" + name);
            body = "<h1>" + ad.getString("title") + "</h1><p>" + ad.optString("text") + "</p>";
        } else if (name.startsWith("article-")) {
            JSONObject a = get("article:" + name.substring(8));
            body = "<h1>" + a.getString("title") + "</h1><pre>" + a.getString("content_data") + "</pre>";
        } else {
            body = seed.getJSONObject("pages").optString(name, "<h1>Not found</h1>");
        }
        java.util.regex.Matcher h1 = java.util.regex.Pattern.compile("<h1>(.*?)</h1>").matcher(body);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + (h1.find() ? h1.group(1) : name)
                + "</title></head><body>" + body + "</body></html>";
    }

    // ---- the API ----

    private Object api(String[] seg, Map<String, String> q, JSONObject b) throws JSONException {
        String name = seg.length > 1 ? seg[1] : "";
        if (seg[0].equals("registration")) return o("message", "Recorded");
        if (!b.has("session_id") && q.containsKey("session_id")) b.put("session_id", q.get("session_id"));
        if (!b.has("session_id") && name.equals("my-favorite-video") && seg.length > 4) b.put("session_id", seg[4]); // .../<username>/<user_id>/<session_id>
        JSONObject a;
        switch (name) {
            // accounts
            case "login": {
                JSONObject acc = byName(b.optString("username"));
                if (acc == null || !b.optString("password").equals(acc.optString("password", null))) {
                    throw new ApiError(1101, "Wrong e-mail or password");
                }
                return signIn(acc);
            }
            case "login-by-session": {
                a = who(b.optString("session_id"));
                if (a == null || !a.getString("username").equalsIgnoreCase(b.optString("username"))) {
                    throw new ApiError(1103, "Your session has ended, please sign in again");
                }
                return o("username", a.getString("username"), "user_id", a.getString("user_id"), "session_id", b.getString("session_id"),
                        "nickname", a.optString("nickname"), "profile", profile(a));
            }
            case "signup": {
                String user = b.optString("username").trim();
                if (!user.contains("@") || b.optString("password").length() < 4) {
                    throw new ApiError(1202, "Please give an e-mail address and a password of at least 4 characters");
                }
                if (byName(user) != null) throw new ApiError(1201, "This e-mail is already registered");
                newAccount(user, "1", o("fullname", user.substring(0, user.indexOf('@')), "email", user, "country_code", "62"))
                        .put("password", b.getString("password"));
                return o("message", "Your account is ready. Please sign in with " + user + ".");
            }
            case "password-forgot": {
                JSONObject acc = byName(b.optString("username"));
                if (acc == null || !acc.has("password")) throw new ApiError(1204, "No account uses this e-mail");
                acc.put("reset_requested", true);
                return o("message", "We sent a link to reset your password to " + acc.getString("username") + ".");
            }
            case "logout":
                need(b);
                sessions.remove(b.getString("session_id"));
                return o("message", "Signed out");
            case "profile":
                return profile(need(b));
            case "profile-modify": {
                a = need(b);
                JSONObject p = a.getJSONObject("profile");
                for (String k : new String[]{"fullname", "gender", "birth_date", "country_code", "phone_number", "address", "city",
                        "province", "country_name", "postal_code"}) {
                    if (b.has(k)) p.put(k, k.equals("birth_date") && b.getString(k).equals("--") ? JSONObject.NULL : b.get(k));
                }
                return profile(a);
            }
            case "upload-photo-profile": {
                a = need(b);
                photos.put(a.getString("user_id"), b.optString("photo").getBytes(Charset.forName("ISO-8859-1")));
                return o("url_picture", profile(a).getString("url_picture"));
            }
            case "login-by-facebook":
                return tokenLogin(b, "facebook_token", "facebook");
            case "login-by-google":
                return tokenLogin(b, "google_token", "google");
            case "update-token": {
                JSONObject acc = accounts.get(b.optString("user_id"));
                if (acc != null) acc.put("push_token", b.optString("push_token_standard"));
                return o("message", "Token updated");
            }
            case "password-change": {
                a = need(b);
                if (!b.optString("password_old").equals(a.optString("password", null))) throw new ApiError(1401, "The old password is wrong");
                if (b.optString("password_new").length() < 4 || !b.optString("password_new").equals(b.optString("password_confirm"))) {
                    throw new ApiError(1402, "The new passwords do not match or are too short");
                }
                a.put("password", b.getString("password_new"));
                return o("message", "Your password was changed");
            }

            // home, menus, lists
            case "menu": {
                a = who(b.optString("session_id"));
                if (seg.length > 2) wl = seg[2];
                JSONObject r = page(renderAll(seed.getJSONArray("home"), a), num(seg, 3, 1), "list_menu", "/v11/sdk/menu/" + wl + "/", "POST");
                return r.put("title", "Home");
            }
            case "menu-humberger":
                if (seg.length > 2) wl = seg[2];
                return o("list", renderAll(seed.getJSONArray("hamburger"), null));
            case "push-open-menu": {
                a = who(b.optString("session_id"));
                String id = seg[seg.length - 1];
                String ref = id.startsWith("upload-") ? "upload:" + id.substring(7) : menu(id).optString("ref");
                if (ref.startsWith("upload:")) return render(ref, a);
                if (menu(id).has("item")) return render(menu(id).getString("item"), a); // one video, category or deep link
                return o("title", menu(id).getString("title"), "next_menu", menuReq(id));
            }
            case "page":
                return menuPage(seg[2], num(seg, 3, 1), who(b.optString("session_id")), b.optString("search"));
            case "tab": {
                JSONObject tab = menu(seg[2]).getJSONArray("tabs").getJSONObject(num(seg, 3, 0));
                return tabPage(seg[2], num(seg, 3, 0), tab, num(seg, 4, 1), who(b.optString("session_id")), b.optString("search"));
            }
            case "quiz-list":
            case "voting-list": {
                boolean quiz = name.equals("quiz-list");
                JSONArray all = all(quiz ? "quizzes" : "votings", quiz ? "quiz" : "voting", seg.length > 3 ? seg[3] : null, null);
                if (all.length() == 0) throw new ApiError(2000, "No content yet");
                String prefix = "/v11/sdk/" + name + "/" + (seg.length > 2 ? seg[2] : wl) + "/" + (seg.length > 3 ? seg[3] : "-1") + "/";
                return page(all, num(seg, 4, 1), quiz ? "list_quiz" : "list_voting", prefix, "GET").put("title", quiz ? "Quizzes" : "Votings");
            }
            case "content-mix-list":
                for (Iterator<String> it = seed.getJSONObject("menus").keys(); it.hasNext(); ) {
                    String id = it.next();
                    if (menu(id).getString("type_item").equals("content_mix")) return menuPage(id, num(seg, 3, 1), null, "");
                }
                throw new ApiError(2000, "No content yet");
            case "video-search":
            case "video-list": {
                a = who(b.optString("session_id"));
                boolean search = name.equals("video-search");
                String cat = search ? (seg.length > 3 ? seg[3] : "0") : seg[2];
                JSONArray all = videos(cat, b.optString("search"), a);
                if (all.length() == 0) throw new ApiError(2000, "No video found");
                int p = num(seg, search ? 4 : 3, 1);
                String prefix = search ? "/v11/sdk/video-search/" + seg[2] + "/" + cat + "/" : "/v11/sdk/video-list/" + cat + "/";
                JSONObject r = page(all, p, "list_video", prefix, "POST").put("category_id", cat);
                if (byRef.containsKey("category:" + cat)) r.put("title", get("category:" + cat).getString("title"));
                return r;
            }
            case "category":
                return render("category:" + seg[2], null);
            case "video-category-list": {
                JSONArray l = new JSONArray();
                for (JSONObject c : objects(seed.getJSONArray("categories"))) l.put(render("category:" + c.get("category_id"), null));
                return o("list", l);
            }
            case "content-text-search": {
                JSONArray l = new JSONArray();
                for (JSONObject t : objects(seed.getJSONArray("articles"))) {
                    if (t.getString("title").toLowerCase(Locale.US).contains(b.optString("search").toLowerCase(Locale.US))) {
                        l.put(render("article:" + t.get("item_id"), null));
                    }
                }
                if (l.length() == 0) throw new ApiError(2000, "No article found");
                return o("list", l);
            }
            case "deeplink":
                return render("deeplink:" + seg[2], null);
            case "related":
                return related(seg[2] + ":" + seg[3], who(b.optString("session_id")));

            // quiz and voting
            case "quiz-question":
                return questionPage("quiz", seg[2], num(seg, 3, 1), b);
            case "voting-question":
                return questionPage("voting", seg[2], num(seg, 3, 1), b);
            case "quiz-submit-answer":
                return submitQuiz(seg, b);
            case "voting-submit-answer":
                return submitVote(seg, b);

            // video and article
            case "video-detail":
            case "content-text-detail": {
                a = who(b.optString("session_id"));
                String ref = null;
                if (name.equals("content-text-detail")) ref = "article:" + seg[2];
                else for (JSONObject v : objects(seed.getJSONArray("videos"))) {
                    if (seg[seg.length - 1].equals(String.valueOf(v.get("item_id"))) || seg[seg.length - 1].equals(v.getString("content_id"))) {
                        ref = "video:" + v.get("item_id");
                    }
                }
                if (ref == null) throw new ApiError(2000, "Video not found");
                get(ref);
                if (b.optBoolean("request_point")) views.put(ref, (views.containsKey(ref) ? views.get(ref) : 0) + 1);
                JSONObject detail = render(ref, a);
                // the player asks for its interstitial with adsinterstitial=1
                if (ref.startsWith("video:") && "1".equals(q.get("adsinterstitial")) && seed.has("video_interstitial")) {
                    detail.put("ads_interstitial", seed.getJSONObject("video_interstitial"));
                }
                return detail;
            }
            case "video-submit-comment-like":
            case "video-submit-comment-unlike":
                return like("video:" + b.optString("video_id"), b, name.endsWith("-like"));
            case "content-text-submit-comment-like":
            case "content-text-submit-comment-unlike":
                return like("article:" + b.optString("content_text_id"), b, name.endsWith("-like"));
            case "video-comment-list":
                return commentList("video:" + b.optString("video_id"), seg, q, b);
            case "content-text-comment-list":
                return commentList("article:" + b.optString("content_text_id"), seg, q, b);
            case "video-submit-comment-text":
                return addComment("video:" + b.optString("video_id"), seg, b);
            case "content-text-submit-comment-text":
                return addComment("article:" + b.optString("content_text_id"), seg, b);
            case "comment-edit": {
                a = need(b);
                JSONObject c = comment(seg[2]);
                if (!c.getString("user_id").equals(a.getString("user_id"))) throw new ApiError(2201, "This is not your comment");
                if (b.optString("comment").trim().isEmpty()) throw new ApiError(2200, "Please write a comment");
                c.put("text", b.getString("comment").trim()).put("edited", true);
                return commentJson(c, a);
            }
            case "comment-delete": {
                a = need(b);
                JSONObject c = comment(seg[2]);
                if (!c.getString("user_id").equals(a.getString("user_id"))) throw new ApiError(2201, "This is not your comment");
                for (Iterator<JSONObject> it = comments.iterator(); it.hasNext(); ) {
                    JSONObject x = it.next();
                    if (x == c || x.getLong("parent") == c.getLong("id")) it.remove();
                }
                return o("message", "Comment deleted");
            }
            case "my-favorite-video": {
                a = need(b);
                JSONArray l = new JSONArray();
                for (JSONObject v : objects(seed.getJSONArray("videos"))) {
                    Set<String> s = likes.get("video:" + v.get("item_id"));
                    if (s != null && s.contains(a.getString("user_id"))) l.put(render("video:" + v.get("item_id"), a));
                }
                if (l.length() == 0) throw new ApiError(2001, "Your library is empty: like a video to keep it here");
                return o("list", l);
            }
            case "earn-point": {
                a = need(b);
                JSONObject v = get("video:" + seg[2]);
                String key = a.getString("user_id") + ":earn:video:" + seg[2];
                if (!v.has("earn_point")) throw new ApiError(2100, "This video gives no points");
                if (done.contains(key)) throw new ApiError(2101, "You already got the points for this video");
                done.add(key);
                int pts = v.getJSONObject("earn_point").getInt("points");
                earn(a, pts, "Watched: " + v.getString("title"));
                JSONObject pt = seed.getJSONObject("point");
                return o("point_id", 0, "point_name", pt.getString("point_name"), "total_point", pts, "unit_name", pt.getString("unit_name"),
                        "expiry_date", date(System.currentTimeMillis() + 365L * 86400000, "yyyy-MM-dd"));
            }

            // points and ads
            case "point": {
                a = need(b);
                JSONObject pt = seed.getJSONObject("point");
                return new JSONArray().put(o("point_id", 0, "point_name", pt.getString("point_name"), "unit_name", pt.getString("unit_name"),
                        "total_point", a.getInt("points")));
            }
            case "earning":
                return o("list", history(earning, need(b)));
            case "spending":
                return o("list", history(spending, need(b)));
            case "ads-interstitial-event":
                return seed.getJSONObject("interstitial");
            case "ads-banner-persistent":
                return seed.getJSONObject("banner");

            // marketplace
            case "redeem-point": {
                JSONArray tabs = new JSONArray();
                List<String> names = tabs();
                for (int i = 0; i < names.size(); i++) {
                    JSONObject t = page(tabProducts(names.get(i)), 1, "redeem_point", "/v11/sdk/redeem-point-tab/" + i + "/", "GET");
                    t.put("type_menu", "TABMENU").put("item_id", i + 1).put("type_item", "redeem_point").put("title", names.get(i))
                            .put("first_page", req("redeem_point", "/v11/sdk/redeem-point-tab/" + i + "/1", "GET"));
                    tabs.put(t);
                }
                return o("type_item", "multitab", "title", "Redeem points", "default_tab_number", 1, "list", tabs);
            }
            case "redeem-point-tab":
                return page(tabProducts(tabs().get(num(seg, 2, 0))), num(seg, 3, 1), "redeem_point",
                        "/v11/sdk/redeem-point-tab/" + seg[2] + "/", "GET");
            case "redeem-point-detail":
                return render("product:" + seg[2], null);
            case "redeem-point-shopping-cart-add": {
                a = need(b);
                JSONObject p = get("product:" + seg[2]);
                int qty = num(seg, 3, 1);
                LinkedHashMap<String, Integer> c = cart(a);
                int have = c.containsKey(seg[2]) ? c.get(seg[2]) : 0;
                if (qty < 1 || have + qty > p.getInt("stock")) throw new ApiError(2302, p.getString("title") + " is out of stock");
                c.put(seg[2], have + qty);
                return o("message", p.getString("title") + " is in your cart", "quantity", have + qty);
            }
            case "redeem-point-shopping-cart-list":
                return cartList(need(b), num(seg, 2, 1));
            case "redeem-point-shopping-cart-remove": {
                a = need(b);
                LinkedHashMap<String, Integer> c = cart(a);
                if (!c.containsKey(seg[2])) throw new ApiError(2301, "This item is not in your cart");
                int left = c.get(seg[2]) - num(seg, 3, c.get(seg[2]));
                if (left > 0) c.put(seg[2], left);
                else c.remove(seg[2]);
                return o("message", "Removed from your cart");
            }
            case "redeem-point-shopping-cart-pay":
                return pay(need(b));

            // video uploads
            case "upload-menu":
                return render("upload:" + seg[2], who(b.optString("session_id")));
            case "upload-precheck": {
                JSONObject s = get("upload:" + seg[2]);
                String uid = sessions.get(b.optString("session_id"));
                a = uid == null ? null : accounts.get(uid);
                if (a == null) return o("allowed_submit_answer", false, "reason_code", 1107, "reason_not_allowed", "Please sign in to upload");
                if (uploads.completed(a.getString("user_id"), s.getString("upload_id")) >= s.getInt("max_uploads")) {
                    return o("allowed_submit_answer", false, "reason_code", 3002, "reason_not_allowed", "You have used all your uploads for this program");
                }
                return o("allowed_submit_answer", true);
            }
            default:
                throw new ApiError(404, "Unknown endpoint " + name);
        }
    }

    /** A seed menu's page, shaped for the screen its type opens. */
    private JSONObject menuPage(String id, int page, JSONObject viewer, String search) throws JSONException {
        JSONObject m = menu(id);
        if (m.has("item")) return render(m.getString("item"), viewer);
        String type = m.getString("type_item");
        if (type.equals("multitab") || type.equals("tabmenu")) {
            JSONArray tabs = new JSONArray();
            List<JSONObject> ts = objects(m.getJSONArray("tabs"));
            for (int i = 0; i < ts.size(); i++) tabs.put(tabPage(id, i, ts.get(i), 1, viewer, ""));
            return o("type_item", "multitab", "title", m.getString("title"), "default_tab_number", m.optInt("default_tab_number", 1), "list", tabs);
        }
        JSONArray all = m.has("items") ? renderAll(m.getJSONArray("items"), viewer) : videos(m.optString("category_id", "0"), search, viewer);
        if (all.length() == 0) throw new ApiError(2000, "No content yet");
        return page(all, page, type, "/v11/sdk/page/" + id + "/", "GET").put("title", m.getString("title"));
    }

    private JSONObject tabPage(String menu, int index, JSONObject tab, int page, JSONObject viewer, String search) throws JSONException {
        JSONArray all = tab.has("items") ? renderAll(tab.getJSONArray("items"), viewer) : videos(tab.getString("category_id"), search, viewer);
        String prefix = "/v11/sdk/tab/" + menu + "/" + index + "/";
        JSONObject r = page(all, page, tab.getString("type_item"), prefix, "POST");
        r.put("type_menu", "TABMENU").put("item_id", index + 1).put("type_item", tab.getString("type_item")).put("title", tab.getString("title"))
                .put("first_page", req(tab.getString("type_item"), prefix + "1", "POST"));
        if (tab.has("category_id")) r.put("category_id", tab.getString("category_id"));
        return r;
    }
}
