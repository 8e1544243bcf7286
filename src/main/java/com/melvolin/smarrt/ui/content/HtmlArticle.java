/*
 * Parses an article entry from JSON into an Item that carries an HTML URL, writer, location,
 * content type and data, a default-show flag and an optional list of ad slots. fromJson reads the
 * article fields first, then hands each element of list_ads to AdSlot.fromJson. That method picks
 * an ad parser from the element's type_item and pairs the parsed ad with its line position. Slots
 * that fail to parse are dropped and do not fail the article.
 */
package com.melvolin.smarrt.ui.content;

import java.io.Serializable;
import java.util.ArrayList;

import com.melvolin.smarrt.ui.content2.ContentType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlArticle extends Item {

    private String urlHtml;
    private String writer;
    private String location;
    private String contentType;
    private String contentData;
    private boolean defaultShow;
    /**
     * Stays null unless list_ads held at least one slot that parsed, so callers get null rather
     * than an empty list when there are no ads.
     */
    private ArrayList<AdSlot> ads;

    /**
     * Returns null only for a null object. A JSONException, such as a missing url_html or writer
     * key, is printed, and the article is returned with whatever fields were set before it.
     */
    public static HtmlArticle fromJson(JSONObject json) {
        HtmlArticle htmlArticle = null;
        if (json != null) {
            try {
                htmlArticle = new HtmlArticle();
                htmlArticle.setUrlHtml(json.getString("url_html"));
                htmlArticle.setWriter(json.getString("writer"));
                htmlArticle.setLocation(json.getString("location"));
                htmlArticle.setContentType(json.getString("content_type"));
                htmlArticle.setContentData(json.getString("content_data"));
                // An absent default_show key means the article is shown by default.
                htmlArticle.setDefaultShow(json.has("default_show") ? json.getBoolean("default_show") : true);
                // The instanceof test skips list_ads when it is JSON null or any other non-array
                // value, where getJSONArray would throw.
                if (json.has("list_ads") && json.get("list_ads") instanceof JSONArray) {
                    final JSONArray adsArr = json.getJSONArray("list_ads");
                    if (adsArr.length() != 0) {
                        final ArrayList<AdSlot> adSlots = new ArrayList<>();
                        for (int j = 0; j < adsArr.length(); j++) {
                            final AdSlot adItem = AdSlot.fromJson(adsArr.getJSONObject(j));
                            if (adItem != null) {
                                adSlots.add(adItem);
                            }
                        }
                        // Setting ads only when some slot parsed keeps the field null, not empty,
                        // when every slot was rejected.
                        if (adSlots.size() != 0) {
                            htmlArticle.setAds(adSlots);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return htmlArticle;
    }

    public String getContentData() {
        return contentData;
    }

    public void setUrlHtml(String url_html) {
        this.urlHtml = url_html;
    }

    public void setAds(ArrayList<AdSlot> ads) {
        this.ads = ads;
    }

    public void setDefaultShow(boolean default_show) {
        this.defaultShow = default_show;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public boolean isDefaultShow() {
        return defaultShow;
    }

    public ArrayList<AdSlot> getAds() {
        return ads;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setContentType(String content_type) {
        this.contentType = content_type;
    }

    public void setContentData(String content_data) {
        this.contentData = content_data;
    }

    public static class AdSlot implements Serializable {

        private int linePosition;
        private Item item;

        public AdSlot(int linePosition, Item item) {
            this.linePosition = linePosition;
            this.item = item;
        }

        /**
         * A null object throws, but any later failure, such as a missing line_position or data
         * key, is printed and becomes a null return, which HtmlArticle.fromJson skips.
         */
        public static AdSlot fromJson(JSONObject json) throws JSONException {
            if (json == null){
                throw new JSONException("null object");
            }

            try {
                final int line_position = json.getInt("line_position");
                final JSONObject data = json.getJSONObject("data");

                Item item = null;

                final ContentType type = ContentType.getTypeContent(data.getString("type_item"));
                // Only the ad, ad_banner and ad_native_feed types produce a slot; any other type
                // leaves item null, and the method returns null.
                if (type == ContentType.ad) {
                    item = AdItem.parseAd(data);
                } else if (type == ContentType.ad_banner || type == ContentType.ad_native_feed) {
                    item = AdItem2.fromJson(data);
                }

                if (item != null) {
                    return new AdSlot(line_position, item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public int getLinePosition() {
            return linePosition;
        }

        public Item getItem() {
            return item;
        }
    }
}
