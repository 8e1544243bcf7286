package com.melvolin.smarrt.ui.content2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A server endpoint to open next: the content type it returns, its URL, the HTTP method (2 for
 * POST, 1 otherwise) and whether the session is sent. Serializable so screens can pass it in
 * intents.
 */
public class ContentRequest implements Serializable {

    private ContentType type;
    private String url;
    private int method;
    private boolean useSession;

    public ContentRequest(ContentType type, String url, int method, boolean useSession) {
        this.type = type;
        this.url = url;
        this.method = method;
        this.useSession = useSession;
    }

    /**
     * Reads "url" (required), "type_item", "method" ("POST" in any case gives 2, anything else 1)
     * and "use_session". The optional keys default to a null type, 1 and false.
     */
    public static ContentRequest fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("null object");
        }
        String url = json.getString("url");
        ContentType type = null;
        if (json.has("type_item")) {
            type = ContentType.getTypeContent(json.getString("type_item"));
        }
        int method = 1;
        if (json.has("method") && json.getString("method").equalsIgnoreCase("POST")) {
            method = 2;
        }
        boolean useSession = json.optBoolean("use_session", false);
        return new ContentRequest(type, url, method, useSession);
    }

    /**
     * Writes the keys fromJson reads, so the result parses back to an equal request.
     */
    public static JSONObject toJson(ContentRequest request) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", request.url);
            if (request.type != null) {
                json.put("type_item", request.type.name());
            }
            json.put("method", request.method == 2 ? "POST" : "GET");
            json.put("use_session", request.useSession);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public ContentType getType() {
        return type;
    }

    public ContentType getContentType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getEndpoint() {
        return url;
    }
}
