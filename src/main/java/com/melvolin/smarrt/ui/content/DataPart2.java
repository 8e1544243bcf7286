/*
 * Holds one data part of a quiz question as four strings read from a JSON object; only the type
 * and value have getters.
 */
package com.melvolin.smarrt.ui.content;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPart2 {

    private String type;
    private String format;
    private String contentType;
    private String value;

    public DataPart2(String type, String format, String contentType, String value) {
        this.type = type;
        this.format = format;
        this.contentType = contentType;
        this.value = value;
    }

    /**
     * All four keys are required, so a missing key throws JSONException to the caller, as a null
     * object does.
     */
    public static DataPart2 fromJson(JSONObject json) throws JSONException {
        if (json == null){
            throw new JSONException("null object");
        }
        return new DataPart2(
                json.getString("data_type"),
                json.getString("data_format"),
                json.getString("data_content_type"),
                json.getString("data_value")
        );
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
