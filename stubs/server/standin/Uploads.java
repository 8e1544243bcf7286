// Stand-in server side of the native uploader's /sdk/user_upload (chunked, CRC-checked, resumable).
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/*
 * Protocol of <api_server>/sdk/user_upload (answers are the usual JSON envelopes, HTTP 200; CRCs are CRC32 as 8 hex digits):
 *   POST ?action=create&session_id=S&size=N     body: the JSON params (upload_id, upload_category_id, ...)
 *                                               -> results {transaction_id, size, received: 0}
 *   POST ?action=chunk&tid=T&offset=O&crc=C     body: the raw bytes (1 .. 1048576); O must equal the bytes received so far;
 *                                               C is the CRC of this chunk -> results {transaction_id, received}
 *   POST ?action=complete&tid=T&crc=C           C is the CRC of the whole file -> results {transaction_id, received, completed: true}
 *   POST ?action=cancel&tid=T                   -> results {transaction_id, received, cancelled: true}
 *   GET  ?tid=T                                 -> results {transaction_id, size, received, completed, cancelled} (to resume)
 *   Errors: 1103 session invalid, 3000 whole-file CRC invalid, 3001 file too big, 3002 quota exceeded, 3003 outside the
 *   program's schedule (create), 3004 upload id invalid,
 *   3006 transaction id invalid, 3007 already completed, 3008 already cancelled, 3009 offset invalid, 3010 chunk size invalid,
 *   3011 chunk CRC invalid.
 */
class Uploads {

    static final int MAX_CHUNK = 1048576;

    private final ApiServer server;
    private final Map<String, JSONObject> transactions = new LinkedHashMap<>();
    private final Map<String, ByteArrayOutputStream> data = new LinkedHashMap<>();

    Uploads(ApiServer server) {
        this.server = server;
    }

    Object handle(String method, Map<String, String> q, byte[] body) throws JSONException {
        String action = q.containsKey("action") ? q.get("action") : "";
        if (action.equals("create")) return create(q, body);
        JSONObject t = transactions.get(q.get("tid"));
        if (t == null) throw new ApiServer.ApiError(3006, "Transaction id invalid");
        String tid = t.getString("transaction_id");
        if (method.equals("GET") || action.isEmpty()) return status(t);
        if (t.getBoolean("completed")) throw new ApiServer.ApiError(3007, "Upload already completed");
        if (t.getBoolean("cancelled")) throw new ApiServer.ApiError(3008, "Upload already cancelled");
        ByteArrayOutputStream out = data.get(tid);
        if (action.equals("chunk")) {
            if (!String.valueOf(out.size()).equals(q.get("offset"))) throw new ApiServer.ApiError(3009, "Chunk offset invalid, expected " + out.size());
            if (body.length < 1 || body.length > MAX_CHUNK || out.size() + body.length > t.getLong("size")) {
                throw new ApiServer.ApiError(3010, "Chunk size invalid");
            }
            if (!crc(body).equalsIgnoreCase(String.valueOf(q.get("crc")))) throw new ApiServer.ApiError(3011, "Chunk CRC invalid");
            out.write(body, 0, body.length);
            return ApiServer.o("transaction_id", tid, "received", out.size());
        } else if (action.equals("complete")) {
            if (out.size() != t.getLong("size") || !crc(out.toByteArray()).equalsIgnoreCase(String.valueOf(q.get("crc")))) {
                throw new ApiServer.ApiError(3000, "File hash invalid");
            }
            t.put("completed", true);
            return ApiServer.o("transaction_id", tid, "received", out.size(), "completed", true);
        } else if (action.equals("cancel")) {
            t.put("cancelled", true);
            return ApiServer.o("transaction_id", tid, "received", out.size(), "cancelled", true);
        }
        throw new ApiServer.ApiError(404, "Unknown upload action " + action);
    }

    private Object create(Map<String, String> q, byte[] body) throws JSONException {
        JSONObject user = server.who(q.get("session_id"));
        if (user == null) throw new ApiServer.ApiError(1103, "Session invalid");
        JSONObject params = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, ApiServer.UTF8));
        JSONObject menu = null;
        for (JSONObject m : ApiServer.objects(server.seed.getJSONArray("uploads"))) {
            if (m.getString("upload_id").equals(params.optString("upload_id"))) menu = m;
        }
        if (menu == null) throw new ApiServer.ApiError(3004, "Upload id invalid");
        if (!ApiServer.onSchedule(menu)) throw new ApiServer.ApiError(3003, "Outside the upload schedule");
        long size = Long.parseLong(q.containsKey("size") ? q.get("size") : "0");
        if (size < 1 || size > menu.getLong("size_max_kb") * 1024) throw new ApiServer.ApiError(3001, "File too big");
        if (completed(user.getString("user_id"), menu.getString("upload_id")) >= menu.getInt("max_uploads")) {
            throw new ApiServer.ApiError(3002, "Upload quota exceeded");
        }
        String tid = "T" + (transactions.size() + 1);
        transactions.put(tid, ApiServer.o("transaction_id", tid, "user_id", user.getString("user_id"), "upload_id", menu.getString("upload_id"),
                "size", size, "params", params, "completed", false, "cancelled", false));
        data.put(tid, new ByteArrayOutputStream());
        return ApiServer.o("transaction_id", tid, "size", size, "received", 0);
    }

    private JSONObject status(JSONObject t) throws JSONException {
        return ApiServer.o("transaction_id", t.getString("transaction_id"), "size", t.getLong("size"),
                "received", data.get(t.getString("transaction_id")).size(), "completed", t.getBoolean("completed"),
                "cancelled", t.getBoolean("cancelled"));
    }

    int completed(String userId, String uploadId) throws JSONException {
        int n = 0;
        for (JSONObject t : transactions.values()) {
            if (t.getBoolean("completed") && t.getString("user_id").equals(userId) && t.getString("upload_id").equals(uploadId)) n++;
        }
        return n;
    }

    static String crc(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b, 0, b.length);
        return String.format("%08x", c.getValue());
    }

    byte[] bytes(String tid) {
        return data.containsKey(tid) ? data.get(tid).toByteArray() : null;
    }

    List<String> ids() {
        return new ArrayList<>(transactions.keySet());
    }
}
