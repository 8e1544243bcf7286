/*
 * Holds one typed piece of answer data parsed from JSON. fromJson requires all four string keys
 * and throws JSONException for a null object or a missing key.
 */
package com.melvolin.smarrt.ui.content;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPart {

    private String dataType;
    private String dataFormat;
    private String dataContentType;
    private String dataValue;

    public DataPart(String dataType, String dataFormat, String dataContentType, String dataValue) {
        this.dataType = dataType;
        this.dataFormat = dataFormat;
        this.dataContentType = dataContentType;
        this.dataValue = dataValue;
    }

    /**
     * There are no defaults: one incomplete part throws, and Answer.fromJson passes that up
     * without catching it, so the whole answer fails.
     */
    public static DataPart fromJson(JSONObject json) throws JSONException {
        if (json == null)
            throw new JSONException("null object");
        else
            return new DataPart(
                    json.getString("data_type"),
                    json.getString("data_format"),
                    json.getString("data_content_type"),
                    json.getString("data_value"));
    }

    public String getDataType() {
        return dataType;
    }

    public String getDataValue() {
        return dataValue;
    }
}
