/*
 * Parses a deeplink item: title, description, three image sizes, deeplink id and name, a helper
 * URL, and an "android" sub-object with the app URI, package name, icon and store links. All of
 * these keys are required, and fromJson throws JSONException when one is missing. The template
 * mode defaults to ViewTypes.defaultType. Viewer count and location are optional and set through
 * setters after the object is built.
 */
package com.melvolin.smarrt.ui.content;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvolin.smarrt.ui.content2.ViewTypes;

/**
 * A content item that links to another application through a deeplink.
 */
public class Deeplink extends Item {

    private String title;
    private String description;
    private String imageSmall;
    private String imageMedium;
    private String imageLarge;
    private String deeplinkId;
    private String deeplinkName;
    private String helperDeeplinkUrl;
    private String appDeeplinkUri;
    private String appPackageName;
    private String appImageIcon;
    private String googlePlayAppUrl;
    private String googlePlayDeeplinkUri;
    /**
     * Both are set only by fromJson after construction, when the key exists and is not JSON null;
     * otherwise they stay null. totalViewer is kept as text, not as a number.
     */
    private String totalViewer;
    private String location;
    private String templateMode;

    public Deeplink(String title, String description, String imageSmall, String imageMedium,
                    String imageLarge,String deeplinkId,String deeplinkName, String helperDeeplinkUrl, String appDeeplinkUri, String
                            appPackageName, String appImageIcon, String googlePlayAppUrl, String
                            googlePlayDeeplinkUri,String templateMode) {
        this.title = title;
        this.description = description;
        this.imageSmall = imageSmall;
        this.imageMedium = imageMedium;
        this.imageLarge = imageLarge;
        this.deeplinkId = deeplinkId;
        this.deeplinkName = deeplinkName;
        this.helperDeeplinkUrl = helperDeeplinkUrl;
        this.appDeeplinkUri = appDeeplinkUri;
        this.appPackageName = appPackageName;
        this.appImageIcon = appImageIcon;
        this.googlePlayAppUrl = googlePlayAppUrl;
        this.googlePlayDeeplinkUri = googlePlayDeeplinkUri;
        this.templateMode = templateMode;
    }

    /**
     * This method throws instead of returning null, so inside CardView2 or CardCarousel one bad
     * deeplink reaches their catch and drops the whole card.
     */
    public static Deeplink fromJson(JSONObject json) throws JSONException {
        if (json == null)
            throw new JSONException("null object");
        else {
            String title = json.getString("title");
            String description = json.getString("description");
            String imageSmall = json.getString("image_small");
            String imageMedium = json.getString("image_medium");
            String imageLarge = json.getString("image_large");
            String deeplinkId = json.getString("deeplink_id");
            String deeplinkName = json.getString("deeplink_name");
            String helperDeeplinkUrl = json.getString("helper_deeplink_url");
            // A missing template_mode falls back to ViewTypes.defaultType, and the value is not
            // checked against a list of templates as the card parsers do.
            String templateMode = json.has("template_mode") ? json.getString("template_mode") : ViewTypes.defaultType;

            // The "android" object is required: a missing or non-object value throws before any
            // Deeplink is built.
            JSONObject android = json.getJSONObject("android");
            String appDeeplinkUri = android.getString("app_deeplink_uri");
            String appPackageName = android.getString("app_package_name");
            String appImageIcon = android.getString("app_image_icon");
            String googlePlayAppUrl = android.getString("googleplay_app_url");
            String googlePlayDeeplinkUri = android.getString("googleplay_deeplink_uri");

            // The arguments follow the constructor's parameter order, with templateMode last.
            Deeplink deeplink = new Deeplink(title, description, imageSmall, imageMedium, imageLarge,deeplinkId,
                    deeplinkName,
                    helperDeeplinkUrl, appDeeplinkUri, appPackageName, appImageIcon, googlePlayAppUrl, googlePlayDeeplinkUri,templateMode);

            // These optional keys are skipped when missing or JSON null, so the fields keep their
            // null default.
            if (json.has("total_viewer") && !json.isNull("total_viewer"))
                deeplink.setTotalViewer(json.getString("total_viewer"));
            if (json.has("location") && !json.isNull("location"))
                deeplink.setLocation(json.getString("location"));

            return deeplink;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTotalViewer(String totalViewer) {
        this.totalViewer = totalViewer;
    }

    public String getDescription() {
        return description;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public String getAppDeeplinkUri() {
        return appDeeplinkUri;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getTemplateMode() {
        return templateMode;
    }
}
