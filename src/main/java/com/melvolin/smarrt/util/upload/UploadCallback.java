package com.melvolin.smarrt.util.upload;

import org.json.JSONObject;

/**
 * Result of a multipart upload: the server's JSON answer, or a message to show.
 */
public interface UploadCallback {
    void onSuccess(JSONObject result);

    void onError(String message);
}
