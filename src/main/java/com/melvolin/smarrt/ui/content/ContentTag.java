/*
 * Pairs a tag label with the ContentRequest to follow when that tag is chosen, both read from a
 * JSON object by fromJson.
 */
package com.melvolin.smarrt.ui.content;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvolin.smarrt.ui.content2.ContentRequest;

public class ContentTag extends Item {
    private String tag;
    private ContentRequest nextMenu;

    /**
     * Both "tag" and "next_menu" are required; either one missing throws a JSONException and
     * rejects the tag.
     */
    public static ContentTag fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("null");
        }

        ContentTag contentTag = new ContentTag();
        contentTag.setTag(json.getString("tag"));
        contentTag.setNextMenu(ContentRequest.fromJson(json.getJSONObject("next_menu")));
        return contentTag;
    }

    public String getTag() {
        return tag;
    }

    public void setNextMenu(ContentRequest nextMenu) {
        this.nextMenu = nextMenu;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ContentRequest getNextMenu() {
        return nextMenu;
    }
}
