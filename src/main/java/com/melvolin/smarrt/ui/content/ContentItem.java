/*
 * Builds and holds one content entry read from a server JSON object, as an Item. The static
 * fromJson reads type_item first and takes one of three paths. video_streaming entries go through
 * the two long constructors and then pick up banner, video and interstitial ads. video_category
 * entries and every other type go through the catalog constructor with category, tag text and
 * owner fields. Each path then attaches the parsed list_tags and rich_content_data with setters. A
 * missing required key makes fromJson throw JSONException, while a failure inside ads, tags or
 * rich content is only printed and the item is still returned without that part.
 */
package com.melvolin.smarrt.ui.content;

import java.util.ArrayList;

import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.ViewTypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields that the chosen constructor does not take stay at Java defaults (null, 0, false), so a
 * catalog item has no video counts and a streaming item has no category or owner data.
 */
public class ContentItem extends Item {

    /**
     * Set by every constructor; for parsed items it is the type derived from type_item.
     */
    private ContentType contentType;

    /**
     * The three image fields hold the strings read from image_small, image_medium and image_large.
     */
    private String title, description, imageSmall, imageMedium, imageLarge;
    /**
     * categoryId is filled only by the catalog constructor or setCategoryId. channel is null for
     * catalog entries whose channel key is missing or JSON null.
     */
    private String categoryId, contentSourceId, contentSourceName, channel;
    /**
     * tagsText keeps the raw tags string, separate from the parsed tags list; these four fields
     * are set only by the catalog constructor.
     */
    private String tagsText, sortBy, ownerCode, ownerScreenname;
    /**
     * videoType is an empty string rather than null when video_type is absent or JSON null, while
     * privateId is null in that case.
     */
    private String contentId, videoType, fileContentType, fileContentUrl, privateId;
    /**
     * contentUrl and promoUrl come only from the catalog and three-argument constructors;
     * relatedContentUrl comes only from the video constructors.
     */
    private String contentUrl, promoUrl, relatedContentUrl;
    /**
     * Empty string, not null, when detail_url is missing or JSON null.
     */
    private String detailUrl;
    /**
     * Null when share_url is missing or JSON null.
     */
    private String shareUrl;
    /**
     * Falls back to ViewTypes.defaultType only when the template_mode key is absent.
     */
    private String templateMode;

    /**
     * relatedPoints is not read directly: fromJson sums five counters under total_related_content
     * into it.
     */
    private int itemId, totalComment, totalLike, viewCount, relatedPoints;
    /**
     * 0 when created_time_utc is absent.
     */
    private long createdTimeUtc;
    private int durationSeconds;
    /**
     * hasLike, promo and onAir are false unless their key is present and true; privateStatus is a
     * required key for streaming items.
     */
    private boolean hasLike, privateStatus, promo, onAir;

    /**
     * ads holds a banner ad from parseBannerAd and adsVideo an SDK ad from parseSdkAd; each stays
     * null when its key is absent or its parsing fails.
     */
    private AdItem ads;
    private AdItem adsVideo;

    /**
     * Interstitials come from data_primary and data_secondary under ads_interstitial, for
     * streaming items only.
     */
    private AdItem2 interstitialPrimary;
    private AdItem2 interstitialSecondary;

    /**
     * Null until setTags runs. fromJson sets an empty list when list_tags is absent, not an array
     * or empty.
     */
    private ArrayList<ContentTag> tags;

    private HtmlArticle richContent;
    /**
     * Set only from ads_interstitial.skip_OnSuccessPreroll in the streaming branch; false for
     * every other item.
     */
    private boolean enabled;
    /**
     * priority, startTime, endTime, the banner fields and autoplay are filled only by the longest
     * constructor or by setters. fromJson fills them from the earn_point data.
     */
    private int priority;
    private long startTime, endTime;
    private boolean autoplay;
    private String bannerTitle, bannerUrl, bannerImage;


    /**
     * Catalog constructor, used for video_category and every other non-streaming type. Video
     * counts, flags and file fields keep their defaults of 0, false and null.
     */
    public ContentItem(int itemId, ContentType contentType, String title, String description,
                       String imageSmall, String imageMedium, String imageLarge,
                       String categoryId, String contentSourceId, String contentSourceName,
                       String channel, String tagsText, String sortBy, String ownerCode,
                       String ownerScreenname, String contentUrl, String promoUrl,
                       String templateMode) {

        this.itemId = itemId;
        this.contentType = contentType;
        this.title = title;
        this.description = description;
        this.imageSmall = imageSmall;
        this.imageMedium = imageMedium;
        this.imageLarge = imageLarge;
        this.categoryId = categoryId;
        this.contentSourceId = contentSourceId;
        this.contentSourceName = contentSourceName;
        this.channel = channel;
        this.tagsText = tagsText;
        this.sortBy = sortBy;
        this.ownerCode = ownerCode;
        this.ownerScreenname = ownerScreenname;
        this.contentUrl = contentUrl;
        this.promoUrl = promoUrl;
        this.templateMode = templateMode;
    }

    /**
     * Video constructor used when earn_point is absent. Priority, start and end times, banner
     * fields and autoplay stay at 0, null or false.
     */
    public ContentItem(int itemId, ContentType contentType, String title, String description,
                       String imageSmall, String imageMedium, String imageLarge,
                       String contentSourceId, String contentSourceName, String channel,
                       String videoType, String fileContentType, String fileContentUrl,
                       String contentId, boolean privateStatus, String privateId,
                       int totalComment, int totalLike, int viewCount, int relatedPoints,
                       long createdTimeUtc, int durationSeconds, boolean hasLike,
                       String relatedContentUrl, boolean promo, boolean onAir, String detailUrl,
                       String shareUrl, String templateMode) {

        this.itemId = itemId;
        this.contentType = contentType;
        this.title = title;
        this.description = description;
        this.imageSmall = imageSmall;
        this.imageMedium = imageMedium;
        this.imageLarge = imageLarge;
        this.contentSourceId = contentSourceId;
        this.contentSourceName = contentSourceName;
        this.channel = channel;
        this.videoType = videoType;
        this.fileContentType = fileContentType;
        this.fileContentUrl = fileContentUrl;
        this.contentId = contentId;
        this.privateStatus = privateStatus;
        this.privateId = privateId;
        this.totalComment = totalComment;
        this.totalLike = totalLike;
        this.viewCount = viewCount;
        this.relatedPoints = relatedPoints;
        this.createdTimeUtc = createdTimeUtc;
        this.durationSeconds = durationSeconds;
        this.hasLike = hasLike;
        this.relatedContentUrl = relatedContentUrl;
        this.promo = promo;
        this.onAir = onAir;
        this.detailUrl = detailUrl;
        this.shareUrl = shareUrl;
        this.templateMode =templateMode;
    }

    /**
     * Video constructor used when earn_point is present. Its first 29 parameters match the
     * previous constructor in the same order, and the last seven fill the scheduling and banner
     * fields.
     */
    public ContentItem(int itemId, ContentType contentType, String title, String description,
                       String imageSmall, String imageMedium, String imageLarge,
                       String contentSourceId, String contentSourceName, String channel,
                       String videoType, String fileContentType, String fileContentUrl,
                       String contentId, boolean privateStatus, String privateId,
                       int totalComment, int totalLike, int viewCount, int relatedPoints,
                       long createdTimeUtc, int durationSeconds, boolean hasLike,
                       String relatedContentUrl, boolean promo, boolean onAir, String detailUrl,
                       String shareUrl, String templateMode,
                       int priority, long startTime, long endTime,
                       String bannerTitle, String bannerUrl, String bannerImage,
                       boolean autoplay) {

        this.itemId = itemId;
        this.contentType = contentType;
        this.title = title;
        this.description = description;
        this.imageSmall = imageSmall;
        this.imageMedium = imageMedium;
        this.imageLarge = imageLarge;
        this.contentSourceId = contentSourceId;
        this.contentSourceName = contentSourceName;
        this.channel = channel;
        this.videoType = videoType;
        this.fileContentType = fileContentType;
        this.fileContentUrl = fileContentUrl;
        this.contentId = contentId;
        this.privateStatus = privateStatus;
        this.privateId = privateId;
        this.totalComment = totalComment;
        this.totalLike = totalLike;
        this.viewCount = viewCount;
        this.relatedPoints = relatedPoints;
        this.createdTimeUtc = createdTimeUtc;
        this.durationSeconds = durationSeconds;
        this.hasLike = hasLike;
        this.relatedContentUrl = relatedContentUrl;
        this.promo = promo;
        this.onAir = onAir;
        this.detailUrl = detailUrl;
        this.shareUrl = shareUrl;
        this.templateMode =templateMode;
        this.priority = priority;
        this.startTime = startTime;
        this.endTime = endTime;
        this.bannerTitle = bannerTitle;
        this.bannerUrl = bannerUrl;
        this.bannerImage = bannerImage;
        this.autoplay = autoplay;
    }

    /**
     * Minimal constructor: itemId stays 0, and tags, ads and every other field stay at their
     * defaults.
     */
    public ContentItem(ContentType contentType, String title, String contentUrl) {
        this.contentType = contentType;
        this.title = title;
        this.contentUrl = contentUrl;
    }

    public static ContentItem fromJson(JSONObject obj) throws JSONException {
        if (obj == null) throw new JSONException("null object");

        // type_item is required, so getString throws JSONException when it is missing, and the
        // resulting type picks the branch. Each constructor call below reads the same key again,
        // so both reads yield the same type.
        ContentType contentType = ContentType.getTypeContent(obj.getString("type_item"));
        ContentItem contentItem = null;
        // In the streaming branch, optional numbers default to 0 and optional flags to false. A
        // present key whose value has the wrong type still makes getInt or getBoolean throw.
        if (contentType == ContentType.video_streaming) {
            int viewCount = obj.has("total_view") ? obj.getInt("total_view") : 0;
            // Both nested objects are kept only when the value is a JSONObject, so an array, a
            // number or JSON null is treated as absent.
            JSONObject objTotalRelated = (obj.has("total_related_content") && obj.get("total_related_content") instanceof JSONObject) ? obj.getJSONObject("total_related_content") : null;
            JSONObject objEarnPoint = (obj.has("earn_point") && obj.get("earn_point") instanceof JSONObject) ? obj.getJSONObject("earn_point") : null;
            int durationSeconds = obj.has("duration_seconds") ? obj.getInt("duration_seconds") : 0;
            boolean hasLike = obj.has("has_like") && obj.getBoolean("has_like");
            boolean promo = obj.has("promo") && obj.getBoolean("promo");
            boolean onAir = obj.has("onair") && obj.getBoolean("onair");
            // videoType defaults to an empty string but shareUrl below defaults to null, so
            // callers must check each in its own way.
            String videoType = obj.has("video_type") && !obj.isNull("video_type") ? obj.getString("video_type") : "";
            String shareUrl = obj.has("share_url") && !obj.isNull("share_url") ? obj.getString("share_url") : null;
            String templateMode = obj.has("template_mode") ? obj.getString("template_mode") : ViewTypes.defaultType;

            // Sums the five related-content counters, each taken as 0 when missing. For example,
            // {"deeplink":2,"quiz":3,"voting":1} gives 6.
            int relatedPoints = 0;
            if (objTotalRelated != null) {
                relatedPoints = (objTotalRelated.has("deeplink") ? objTotalRelated.getInt("deeplink") : 0)
                        + (objTotalRelated.has("quiz") ? objTotalRelated.getInt("quiz") : 0)
                        + (objTotalRelated.has("text") ? objTotalRelated.getInt("text") : 0)
                        + (objTotalRelated.has("upload") ? objTotalRelated.getInt("upload") : 0)
                        + (objTotalRelated.has("voting") ? objTotalRelated.getInt("voting") : 0);
            }
            // With earn_point present, the NextRequest values fill the seven trailing parameters
            // in order. After-play seconds go into priority, start UTC into startTime, expiry UTC
            // into endTime, type into bannerTitle, url into bannerUrl, method into bannerImage and
            // use-session into autoplay, so the matching getters return these values.
            if (objEarnPoint != null) {
                NextRequest nextRequest = NextRequest.parse(objEarnPoint);
                contentItem = new ContentItem(
                        obj.getInt("item_id"),
                        ContentType.getTypeContent(obj.getString("type_item")),
                        obj.getString("title"),
                        obj.getString("description"),
                        obj.getString("image_small"),
                        obj.getString("image_medium"),
                        obj.getString("image_large"),
                        obj.getString("content_source_id"),
                        obj.getString("content_source_name"),
                        obj.getString("channel"),
                        videoType,
                        obj.getString("file_content_type"),
                        obj.getString("file_content_url"),
                        obj.getString("content_id"),
                        obj.getBoolean("private_status"),
                        !obj.isNull("private_id") ? obj.getString("private_id") : null,
                        obj.has("total_comment") ? obj.getInt("total_comment") : 0,
                        obj.has("total_like") ? obj.getInt("total_like") : 0,
                        viewCount,
                        relatedPoints,
                        obj.has("created_time_utc") ? obj.getLong("created_time_utc") : 0,
                        durationSeconds,
                        hasLike,
                        obj.has("related_content_url") ? obj.getString("related_content_url") : null,
                        promo,
                        onAir,
                        (obj.has("detail_url") && !obj.isNull("detail_url")) ? obj.getString("detail_url") : "",
                        shareUrl,
                        templateMode,
                        nextRequest.getAfterPlaySeconds(),
                        nextRequest.getStartUtc(),
                        nextRequest.getExpiryUtc(),
                        nextRequest.getType(),
                        nextRequest.getUrl(),
                        nextRequest.getMethod(),
                        nextRequest.isUseSession());
            } else {
                // Without earn_point, the 29-parameter constructor leaves the scheduling and
                // banner fields at defaults. The required keys match the earn_point branch, and a
                // missing one throws out of fromJson.
                contentItem = new ContentItem(
                        obj.getInt("item_id"),
                        ContentType.getTypeContent(obj.getString("type_item")),
                        obj.getString("title"),
                        obj.getString("description"),
                        obj.getString("image_small"),
                        obj.getString("image_medium"),
                        obj.getString("image_large"),
                        obj.getString("content_source_id"),
                        obj.getString("content_source_name"),
                        obj.getString("channel"),
                        videoType,
                        obj.getString("file_content_type"),
                        obj.getString("file_content_url"),
                        obj.getString("content_id"),
                        obj.getBoolean("private_status"),
                        !obj.isNull("private_id") ? obj.getString("private_id") : null,
                        obj.has("total_comment") ? obj.getInt("total_comment") : 0,
                        obj.has("total_like") ? obj.getInt("total_like") : 0,
                        viewCount,
                        relatedPoints,
                        obj.has("created_time_utc") ? obj.getLong("created_time_utc") : 0,
                        durationSeconds,
                        hasLike,
                        obj.has("related_content_url") ? obj.getString("related_content_url") : null,
                        promo,
                        onAir,
                        (obj.has("detail_url") && !obj.isNull("detail_url")) ? obj.getString("detail_url") : "",
                        shareUrl,
                        templateMode);

            }

            // Each ad block has its own try, so a malformed banner ad does not stop the video ad
            // or the interstitials from being read. The exception is printed and the field stays
            // null.
            if (obj.has("ads") && !obj.isNull("ads")) {
                try {
                    contentItem.setAds(AdItem.parseBannerAd(obj.getJSONObject("ads")));
                }catch (Exception e){e.printStackTrace();}
            }

            if (obj.has("ads_video") && !obj.isNull("ads_video")) {
                try {
                    contentItem.setAdsVideo(AdItem.parseSdkAd(obj.getJSONObject("ads_video")));
                }catch (Exception e){e.printStackTrace();}
            }


            // One try covers both interstitials and the enabled flag. If data_primary fails to
            // parse, data_secondary and enabled are left unset for this item.
            if (obj.has("ads_interstitial") && !obj.isNull("ads_interstitial")) {

                try{
                    JSONObject jsonObject_ads = obj.getJSONObject("ads_interstitial");
                    if (jsonObject_ads.has("data_primary") && !jsonObject_ads.isNull("data_primary")) {
                        contentItem.setInterstitialPrimary(AdItem2.fromJson(jsonObject_ads.getJSONObject("data_primary")));
                    }

                    if (jsonObject_ads.has("data_secondary") && !jsonObject_ads.isNull("data_secondary")) {
                        contentItem.setInterstitialSecondary(AdItem2.fromJson(jsonObject_ads.getJSONObject("data_secondary")));
                    }

                    // enabled is true only when skip_OnSuccessPreroll is present and true.
                    contentItem.setEnabled(jsonObject_ads.has("skip_OnSuccessPreroll") && jsonObject_ads.getBoolean("skip_OnSuccessPreroll"));

                }catch (Exception e){e.printStackTrace();}

            }

            // If ContentTag.fromJson throws partway through, setTags and setRichContent are both
            // skipped and those fields stay null.
            try {
                JSONArray objListTags = (obj.has("list_tags") && obj.get("list_tags") instanceof JSONArray) ? obj.getJSONArray("list_tags") : null;

                ArrayList<ContentTag> tags = new ArrayList<>();
                if (objListTags != null && objListTags.length() > 0) {
                    for (int i = 0; i < objListTags.length(); i++) {
                        tags.add(ContentTag.fromJson(objListTags.getJSONObject(i)));
                    }
                }

                contentItem.setTags(tags);

                // HtmlArticle.fromJson receives null when rich_content_data is absent or not an
                // object.
                JSONObject objRichContent = obj.has("rich_content_data") && obj.get("rich_content_data") instanceof JSONObject
                        ? obj.getJSONObject("rich_content_data") : null;
                contentItem.setRichContent(HtmlArticle.fromJson(objRichContent));
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if (contentType == ContentType.video_category){
            // The owner and URL keys only check presence, unlike channel, which also treats JSON
            // null as absent.
            String ownerCode = obj.has("owner_code") ? obj.getString("owner_code") : null;
            String ownerScreenname = obj.has("owner_screenname") ? obj.getString("owner_screenname") : null;
            String contentUrl = obj.has("content_url") ? obj.getString("content_url") : null;
            String promoUrl = obj.has("promo_url") ? obj.getString("promo_url") : null;
            String templateMode = obj.has("template_mode")?obj.getString("template_mode"):ViewTypes.defaultType;
            contentItem = new ContentItem(
                    obj.getInt("item_id"),
                    ContentType.getTypeContent(obj.getString("type_item")),
                    obj.getString("title"),
                    obj.getString("description"),
                    obj.getString("image_small"),
                    obj.getString("image_medium"),
                    obj.getString("image_large"),
                    obj.getString("category_id"),
                    obj.getString("content_source_id"),
                    obj.getString("content_source_name"),
                    obj.has("channel") && !obj.isNull("channel") ? obj.getString("channel") : null,
                    obj.getString("tags"),
                    obj.getString("sort_by"),
                    ownerCode,
                    ownerScreenname,
                    contentUrl,
                    promoUrl,
                    templateMode
            );

            // Same tag and rich-content handling as in the streaming branch, with the same effect
            // when a tag fails to parse.
            try {
                JSONArray objListTags = (obj.has("list_tags") && obj.get("list_tags") instanceof JSONArray)
                        ? obj.getJSONArray("list_tags") : null;

                ArrayList<ContentTag> tags = new ArrayList<>();
                if (objListTags != null && objListTags.length() > 0) {
                    for (int i = 0; i < objListTags.length(); i++) {
                        tags.add(ContentTag.fromJson(objListTags.getJSONObject(i)));
                    }
                }

                contentItem.setTags(tags);

                JSONObject objRichContent = obj.has("rich_content_data") && obj.get("rich_content_data") instanceof JSONObject
                        ? obj.getJSONObject("rich_content_data") : null;
                contentItem.setRichContent(HtmlArticle.fromJson(objRichContent));
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // Every other type_item is parsed exactly like video_category, with the same required
            // keys and the same defaults.
            String ownerCode = obj.has("owner_code") ? obj.getString("owner_code") : null;
            String ownerScreenname = obj.has("owner_screenname") ? obj.getString("owner_screenname") : null;
            String contentUrl = obj.has("content_url") ? obj.getString("content_url") : null;
            String promoUrl = obj.has("promo_url") ? obj.getString("promo_url") : null;
            String templateMode = obj.has("template_mode")?obj.getString("template_mode"):ViewTypes.defaultType;

            contentItem = new ContentItem(
                    obj.getInt("item_id"),
                    ContentType.getTypeContent(obj.getString("type_item")),
                    obj.getString("title"),
                    obj.getString("description"),
                    obj.getString("image_small"),
                    obj.getString("image_medium"),
                    obj.getString("image_large"),
                    obj.getString("category_id"),
                    obj.getString("content_source_id"),
                    obj.getString("content_source_name"),
                    obj.has("channel") && !obj.isNull("channel") ? obj.getString("channel") : null,
                    obj.getString("tags"),
                    obj.getString("sort_by"),
                    ownerCode,
                    ownerScreenname,
                    contentUrl,
                    promoUrl,
                    templateMode
            );

            try {
                JSONArray objListTags = (obj.has("list_tags") && obj.get("list_tags") instanceof JSONArray)
                        ? obj.getJSONArray("list_tags") : null;

                ArrayList<ContentTag> tags = new ArrayList<>();
                if (objListTags != null && objListTags.length() > 0) {
                    for (int i = 0; i < objListTags.length(); i++) {
                        tags.add(ContentTag.fromJson(objListTags.getJSONObject(i)));
                    }
                }

                contentItem.setTags(tags);

                JSONObject objRichContent = obj.has("rich_content_data") && obj.get("rich_content_data") instanceof JSONObject
                        ? obj.getJSONObject("rich_content_data") : null;
                contentItem.setRichContent(HtmlArticle.fromJson(objRichContent));
            } catch (Exception e){
                e.printStackTrace();
            }
        }


        // contentItem is non-null whenever no exception escaped, because each branch constructs it
        // before any guarded step.
        return contentItem;
    }


    /**
     * Returns detailUrl, which comes from detail_url. getShareUrl returns the share_url value.
     */
    public String getDetailUrl() {
        return detailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public boolean isOnAir() {
        return onAir;
    }

    /**
     * Null when ads is absent, JSON null, or failed to parse.
     */
    public AdItem getAds() {
        return ads;
    }

    public AdItem getAdsVideo() {
        return adsVideo;
    }

    /**
     * Null unless fromJson read data_primary for a streaming item, or setInterstitialPrimary was
     * called.
     */
    public AdItem2 getInterstitialPrimary() {
        return interstitialPrimary;
    }

    public AdItem2 getInterstitialSecondary() {
        return interstitialSecondary;
    }

    public String getTemplateMode() {
        return templateMode;
    }
    /**
     * For parsed streaming items this holds the earn_point after-play seconds. It is 0 when
     * earn_point was absent or for other types.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Holds the earn_point start UTC for parsed items; setStartTime can replace it.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Holds the earn_point expiry UTC for parsed items, otherwise 0.
     */
    public long getEndTime() {
        return endTime;
    }
    /**
     * Holds the NextRequest type value for parsed streaming items.
     */
    public String getBannerTitle() {
        return bannerTitle;
    }
    /**
     * Holds the NextRequest url value for parsed streaming items.
     */
    public String getBannerUrl() {
        return bannerUrl;
    }
    /**
     * Holds the NextRequest method value for parsed streaming items.
     */
    public String getBannerImage() {
        return bannerImage;
    }

    /**
     * Holds the NextRequest use-session flag for parsed streaming items.
     */
    public boolean isAutoplay() {
        return autoplay;
    }

    /**
     * True only when the streaming item's skip_OnSuccessPreroll was true, or when setEnabled set
     * it.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public HtmlArticle getRichContent() {
        return richContent;
    }

    /**
     * Returns the stored list itself, so changes made by callers show up in this item. It can be
     * null, as described for the field.
     */
    public ArrayList<ContentTag> getTags() {
        return tags;
    }

    /**
     * 0 for items built with the three-argument constructor.
     */
    public int getItemId() {
        return itemId;
    }

    /**
     * Overwrites the summed value; nothing recomputes it from total_related_content later.
     */
    public void setRelatedPoints(int relatedPoints) {
        this.relatedPoints = relatedPoints;
    }


    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setAds(AdItem ads) {
        this.ads = ads;
    }

    public void setInterstitialPrimary(AdItem2 interstitialPrimary) {
        this.interstitialPrimary = interstitialPrimary;
    }

    public void setRichContent(HtmlArticle richContent) {
        this.richContent = richContent;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Stores the given list reference without copying it.
     */
    public void setTags(ArrayList<ContentTag> tags) {
        this.tags = tags;
    }

    public void setHasLike(boolean hasLike) {
        this.hasLike = hasLike;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAdsVideo(AdItem adsVideo) {
        this.adsVideo = adsVideo;
    }

    public void setInterstitialSecondary(AdItem2 interstitialSecondary) {
        this.interstitialSecondary = interstitialSecondary;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTotalComment(int totalComment) {
        this.totalComment = totalComment;
    }

    public String getDescription() {
        return description;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    public void setTotalLike(int totalLike) {
        this.totalLike = totalLike;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    /**
     * Null for streaming items unless setCategoryId was called.
     */
    public String getCategoryId() {
        return categoryId;
    }

    public String getContentSourceId() {
        return contentSourceId;
    }

    public String getContentSourceName() {
        return contentSourceName;
    }

    /**
     * Empty rather than null for parsed streaming items without video_type, and null for catalog
     * items.
     */
    public String getVideoType() {
        return videoType;
    }

    public String getFileContentType() {
        return fileContentType;
    }

    public String getFileContentUrl() {
        return fileContentUrl;
    }

    public String getContentId() {
        return contentId;
    }

    public boolean isPrivateStatus() {
        return privateStatus;
    }

    /**
     * Null when private_id was missing or JSON null.
     */
    public String getPrivateId() {
        return privateId;
    }

    public int getTotalComment() {
        return totalComment;
    }

    public int getTotalLike() {
        return totalLike;
    }

    /**
     * 0 when created_time_utc was absent, and for catalog items.
     */
    public long getCreatedTimeUtc() {
        return createdTimeUtc;
    }

    /**
     * Null for catalog items and when related_content_url was absent.
     */
    public String getRelatedContentUrl() {
        return relatedContentUrl;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public boolean isHasLike() {
        return hasLike;
    }

    /**
     * Set only by the catalog constructor, and null when owner_screenname was absent.
     */
    public String getOwnerScreenname() {
        return ownerScreenname;
    }

    /**
     * Null for streaming items, which do not read content_url.
     */
    public String getContentUrl() {
        return contentUrl;
    }
    public int getViewCount() {
        return viewCount;
    }
    /**
     * The sum computed in fromJson, unless setRelatedPoints replaced it.
     */
    public int getRelatedPoints() {
        return relatedPoints;
    }

    /**
     * False unless promo was present and true in a streaming item.
     */
    public boolean isPromo() {
        return promo;
    }
}
