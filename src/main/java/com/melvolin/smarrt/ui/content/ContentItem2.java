/*
 * Holds one content entry and builds it from a JSON object in fromJson. fromJson reads the
 * required keys, fills optional ones with defaults, and creates the instance through the
 * constructor. It then attaches the content source, earn point, ads, tags and rich content through
 * setters. Ads and the tag/rich-content block are parsed inside their own try blocks, so a failure
 * there is printed and leaves those fields unset while the item is still returned. Any other
 * missing required key aborts the parse with a JSONException.
 */
package com.melvolin.smarrt.ui.content;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.ViewTypes;

public class ContentItem2 extends Item {
    private int id;
    /**
     * Resolved from the "type_item" string by ContentType.getTypeContent; it is stored but no
     * getter reads it here.
     */
    private ContentType type;
    private String title;
    private String description;
    private String imageSmall;
    private String imageMedium;
    private String imageLarge;
    private int totalComment;
    private int totalLike;
    private int totalView;
    /**
     * Sum of the per-kind counts in "total_related_content", not a single value from the JSON.
     */
    private int totalRelated;
    private long createdTimeUtc;
    private String relatedContentUrl;
    private boolean hasLike;
    private boolean promo;
    private String detailUrl;
    private String shareUrl;
    private String templateMode;
    /**
     * The fields from here down are set after construction through setters, so each stays null
     * when fromJson skips or fails to parse its part.
     */
    private AdItem ads;
    private String contentId;
    private String contentSourceId;
    private String contentSourceName;
    private ArrayList<ContentTag> tags;
    private HtmlArticle richContent;
    private AdItem2 adsPrimary;
    private AdItem2 adsSecondary;
    private NextRequest earnPoint;

    /**
     * Parameter order differs from the field order: hasLike comes before relatedContentUrl, so
     * callers must pass them in this sequence, as fromJson does.
     */
    public ContentItem2(int id,
                        ContentType type,
                        String title,
                        String description,
                        String imageSmall,
                        String imageMedium,
                        String imageLarge,
                        int totalComment,
                        int totalLike,
                        int totalView,
                        int totalRelated,
                        long createdTimeUtc,
                        boolean hasLike,
                        String relatedContentUrl,
                        boolean promo,
                        String detailUrl,
                        String shareUrl,
                        String templateMode) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.description = description;
        this.imageSmall = imageSmall;
        this.imageMedium = imageMedium;
        this.imageLarge = imageLarge;
        this.totalComment = totalComment;
        this.totalLike = totalLike;
        this.totalView = totalView;
        this.totalRelated = totalRelated;
        this.createdTimeUtc = createdTimeUtc;
        this.relatedContentUrl = relatedContentUrl;
        this.hasLike = hasLike;
        this.promo = promo;
        this.detailUrl = detailUrl;
        this.shareUrl = shareUrl;
        this.templateMode = templateMode;
    }

    public static ContentItem2 fromJson(JSONObject json) throws JSONException {
        // A null input is reported as a JSONException, so callers only need to handle that one
        // checked exception.
        if (json == null) {
            throw new JSONException("null object");
        }

        int totalView = json.has("total_view") ? json.getInt("total_view") : 0;

        // Any non-object value under this key, such as a bare number, is treated as absent, which
        // leaves totalRelated at 0.
        JSONObject relatedContentObject = json.has("total_related_content") && (json.get("total_related_content") instanceof JSONObject)
                ? json.getJSONObject("total_related_content")
                : null;

        // As with related content, a non-object value is ignored and no earn point is set.
        JSONObject earnPointObject = json.has("earn_point") && (json.get("earn_point") instanceof JSONObject)
                ? json.getJSONObject("earn_point")
                : null;

        boolean hasLike = json.has("has_like") ? json.getBoolean("has_like") : false;
        boolean promo = json.has("promo") ? json.getBoolean("promo") : false;
        // An absent key and an explicit JSON null both give a null share URL.
        String shareUrl = json.has("share_url") ? (json.isNull("share_url") ? null : json.getString("share_url")) : null;
        // Falls back to ViewTypes.defaultType only when the key is missing entirely.
        String templateMode = json.has("template_mode") ? json.getString("template_mode") : ViewTypes.defaultType;
        // Sum of the related content counts of every kind
        int totalRelated = 0;
        // Each missing kind counts as 0; for example {"deeplink":2,"quiz":1,"text":0} gives 2 + 1
        // + 0 = 3.
        if (relatedContentObject != null) {
            totalRelated += relatedContentObject.has("deeplink") ? relatedContentObject.getInt("deeplink") : 0;
            totalRelated += relatedContentObject.has("quiz") ? relatedContentObject.getInt("quiz") : 0;
            totalRelated += relatedContentObject.has("text") ? relatedContentObject.getInt("text") : 0;
            totalRelated += relatedContentObject.has("upload") ? relatedContentObject.getInt("upload") : 0;
            totalRelated += relatedContentObject.has("voting") ? relatedContentObject.getInt("voting") : 0;
        }

        // isNull is true both for a missing key and for a JSON null, so any of the three image
        // URLs can end up null.
        String imageSmall = json.isNull("image_small") ? null : json.getString("image_small");
        String imageMedium = json.isNull("image_medium") ? null : json.getString("image_medium");
        String imageLarge = json.isNull("image_large") ? null : json.getString("image_large");
        // item_id, type_item, title and description are required; if any is missing, getInt or
        // getString throws and the whole parse fails.
        ContentItem2 contentItem = new ContentItem2(
                json.getInt("item_id"),
                ContentType.getTypeContent(json.getString("type_item")),
                json.getString("title"),
                json.getString("description"),
                imageSmall,
                imageMedium,
                imageLarge,
                json.has("total_comment") ? json.getInt("total_comment") : 0,
                json.has("total_like") ? json.getInt("total_like") : 0,
                totalView,
                totalRelated,
                json.has("created_time_utc") ? json.getLong("created_time_utc") : 0,
                hasLike,
                json.has("related_content_url") ? json.getString("related_content_url") : null,
                promo,
                (json.has("detail_url") ? (json.isNull("detail_url") ? "" : json.getString("detail_url")) : ""),
                shareUrl,
                templateMode
        );

        // content_id defaults to "0" when missing or null, but content_source_id and
        // content_source_name are required and throw if absent.
        contentItem.setContentSource(
                !json.isNull("content_id") ? json.getString("content_id") : "0",
                json.getString("content_source_id"),
                json.getString("content_source_name")
        );

        if (earnPointObject != null) {
            contentItem.setEarnPoint(NextRequest.parse(earnPointObject));
        }

        // Banner ad errors are caught and printed, so a malformed "ads" block leaves ads null
        // without rejecting the item.
        if (json.has("ads")) {
            if (!json.isNull("ads")) {
                try {
                    contentItem.setAds(AdItem.parseBannerAd(json.getJSONObject("ads")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Primary and secondary share one try block, so an exception while parsing the primary ad
        // also skips the secondary one.
        if (json.has("ads_interstitial")) {
            if (!json.isNull("ads_interstitial")) {
                try {
                    JSONObject object = json.getJSONObject("ads_interstitial");
                    if (object.has("data_primary")) {
                        if (!object.isNull("data_primary")) {
                            contentItem.setAdsPrimary(AdItem2.fromJson(object.getJSONObject("data_primary")));
                        }
                    }

                    if (object.has("data_secondary")) {
                        if (!object.isNull("data_secondary")) {
                            contentItem.setAdsSecondary(AdItem2.fromJson(object.getJSONObject("data_secondary")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Tags and rich content share one try block. A bad tag stops the loop before setTags,
        // which leaves tags and richContent null. A failure in HtmlArticle.fromJson only loses the
        // rich content.
        try {
            JSONArray tags = json.has("list_tags") && (json.get("list_tags") instanceof JSONArray)
                    ? json.getJSONArray("list_tags")
                    : null;
            // A missing, non-array or empty "list_tags" yields an empty list rather than null.
            ArrayList<ContentTag> listTags = new ArrayList<>();
            if (tags != null && tags.length() > 0) {
                for (int i = 0; i < tags.length(); i++) {
                    listTags.add(ContentTag.fromJson(tags.getJSONObject(i)));
                }
            }
            contentItem.setTags(listTags);
            // HtmlArticle.fromJson receives null when "rich_content_data" is missing or not an
            // object.
            contentItem.setRichContent(HtmlArticle.fromJson(
                    json.has("rich_content_data") && (json.get("rich_content_data") instanceof JSONObject)
                            ? json.getJSONObject("rich_content_data")
                            : null)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contentItem;
    }

    public String getTitle() {
        return title;
    }

    public void setAds(AdItem ads) {
        this.ads = ads;
    }

    public void setAdsPrimary(AdItem2 adsPrimary) {
        this.adsPrimary = adsPrimary;
    }

    public void setEarnPoint(NextRequest earnPoint) {
        this.earnPoint = earnPoint;
    }

    public void setRichContent(HtmlArticle richContent) {
        this.richContent = richContent;
    }

    public void setContentSource(String contentId, String contentSourceId, String contentSourceName) {
        this.contentId = contentId;
        this.contentSourceId = contentSourceId;
        this.contentSourceName = contentSourceName;
    }

    public void setTags(ArrayList<ContentTag> tags) {
        this.tags = tags;
    }

    public String getDescription() {
        return description;
    }

    public void setAdsSecondary(AdItem2 adsSecondary) {
        this.adsSecondary = adsSecondary;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public long getCreatedTimeUtc() {
        return createdTimeUtc;
    }

    public int getTotalView() {
        return totalView;
    }

    /**
     * After fromJson this is never null: a missing or null "detail_url" becomes an empty string.
     */
    public String getDetailUrl() {
        return detailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * "0" when the JSON had no content_id.
     */
    public String getContentId() {
        return contentId;
    }

    public String getContentSourceId() {
        return contentSourceId;
    }

    public String getTemplateMode() {
        return templateMode;
    }

    public String getRelatedContentUrl() {
        return relatedContentUrl;
    }

    public AdItem2 getAdsPrimary() {
        return adsPrimary;
    }

    public AdItem2 getAdsSecondary() {
        return adsSecondary;
    }

    /**
     * Null if tag parsing failed inside fromJson, and empty when the JSON had no tags.
     */
    public ArrayList<ContentTag> getTags() {
        return tags;
    }

    public HtmlArticle getRichContent() {
        return richContent;
    }

    public int getTotalComment() {
        return totalComment;
    }

    public int getTotalLike() {
        return totalLike;
    }

    public boolean getHasLike() {
        return hasLike;
    }

    public int getId() {
        return id;
    }
}
