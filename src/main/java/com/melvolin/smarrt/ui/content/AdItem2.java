/*
 * Turns one ad entry from a server JSON object into an item with an id, content type, title,
 * template mode and up to two nested AdPartner records. fromJson reads the required fields, then
 * builds each partner from its optional object and passes the item's raw template mode down, where
 * AdPartner narrows it to one of the three size constants. AdPartner reads its ids and turns the
 * optional "target" and "setting" arrays of parameter/value pairs into maps. Position, label and
 * enabled are never read from JSON; callers set them afterwards through the setters.
 */
package com.melvolin.smarrt.ui.content;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.util.Logger;

public class AdItem2 extends Item {
    /**
     * Template modes that AdPartner.fromJson keeps; its check ignores case, and any other value,
     * including null, is replaced by SIZE_SMALL.
     */
    public static String SIZE_SMALL = "adssmall";
    public static String SIZE_MEDIUM = "adsmedium";
    public static String SIZE_LARGE = "adslarge";

    private String itemId;
    private ContentType type;
    private String title;
    private String templateMode;
    private AdPartner primaryPartner,secondaryPartner;

    /**
     * Not parsed from JSON: enabled, position and label stay false, 0 and null until their setters
     * are called.
     */
    private boolean enabled;
    private int position;
    private String label;

    public AdItem2(String itemId,ContentType type, String title,String templateMode,AdPartner primaryPartner,
                   AdPartner secondaryPartner) {
        this.itemId = itemId;
        this.type = type;
        this.title = title;
        this.templateMode = templateMode;
        this.primaryPartner = primaryPartner;
        this.secondaryPartner = secondaryPartner;
    }

    /**
     * Only a null argument throws. Inside the try, a missing required key, a wrong type or a
     * partner that fails to parse is caught, its stack trace is printed and null is returned, so
     * callers must check for null.
     */
    public static AdItem2 fromJson(JSONObject json) throws JSONException {
        if (json == null)
            throw new JSONException("null object");

        try {
            String itemId = json.getString("item_id");
            ContentType type = ContentType.getTypeContent(json.getString("type_item"));
            String title = json.getString("title");
            String templateMode = json.getString("template_mode");

            // The "sdk_partner_primary" block is parsed even when "sdk_partner" later replaces it.
            // A malformed primary block therefore still makes AdPartner.fromJson throw and turns
            // the whole item into null.
            AdPartner primaryPartner = null;
            if(json.has("sdk_partner_primary") && !json.isNull("sdk_partner_primary")){
                JSONObject partnerJsonObject = json.getJSONObject("sdk_partner_primary");
                primaryPartner = AdPartner.fromJson(partnerJsonObject,templateMode);
            }

            // "sdk_partner" takes precedence over "sdk_partner_primary"
            if(json.has("sdk_partner") && !json.isNull("sdk_partner")){
                JSONObject partnerJsonObject = json.getJSONObject("sdk_partner");
                primaryPartner = AdPartner.fromJson(partnerJsonObject,templateMode);
            }

            // Null when the key is missing or its value is JSON null; it gets the same raw
            // templateMode, which AdPartner narrows on its own.
            AdPartner secondaryPartner = null;
            if(json.has("sdk_partner_secondary") && !json.isNull("sdk_partner_secondary")){
                JSONObject partnerJsonObject = json.getJSONObject("sdk_partner_secondary");
                secondaryPartner = AdPartner.fromJson(partnerJsonObject,templateMode);
            }

            return new AdItem2(itemId,type,title,templateMode,primaryPartner,secondaryPartner);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getItemId() {
        return itemId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public AdPartner getPrimaryPartner() {
        return primaryPartner;
    }

    public AdPartner getSecondaryPartner() {
        return secondaryPartner;
    }

    public ContentType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    /**
     * One ad network slot: its partner id, name and placement, the narrowed template mode, and
     * optional targeting and settings maps; it is Serializable like Item.
     */
    public static class AdPartner implements Serializable {

        private String partnerId;
        private String partnerName;
        private String placementId;

        /**
         * Both maps are null, not empty, when their JSON array is missing, is JSON null, is not an
         * array, or has no elements.
         */
        private Map<String,String> targets;
        private Map<String,String> settings;
        private String templateMode;

        public AdPartner(String partnerId, String partnerName, String placementId,String templateMode, Map<String,String> settings,Map<String,String> targets) {
            this.partnerId = partnerId;
            this.partnerName = partnerName;
            this.placementId = placementId;
            this.targets = targets;
            this.settings = settings;
            this.templateMode = templateMode;
        }

        /**
         * The three ids are read before the try, so a missing one throws to the caller. Array
         * parsing inside the try swallows its errors: a bad target entry leaves targets filled up
         * to that entry and settings never parsed, yet the partner is still returned.
         */
        public static AdPartner fromJson(JSONObject json,String templateMode) throws JSONException {
            String partnerId = json.getString("partner_id");
            String partnerName = json.getString("partner_name");
            String placementId = json.getString("placement_id");
            // Example: "ADSLARGE" passes and is kept as written, because only the comparison
            // ignores case, while "adsbanner" or null becomes "adssmall".
            if(templateMode == null || (!(templateMode.equalsIgnoreCase(SIZE_MEDIUM) || templateMode.equalsIgnoreCase(SIZE_LARGE))))
                templateMode = SIZE_SMALL;

            Map<String,String> targets = null;
            Map<String,String> settings = null;
            Logger.debug(AdItem2.class.getSimpleName(),"partnerId: "+partnerId+" partnerName: "+partnerName+" placementId: "+placementId);

            try{

                // The instanceof check skips a "target" that holds an object or a string, and
                // targets stays null.
                if(json.has("target") && !json.isNull("target") && (json.get("target") instanceof JSONArray)){
                    JSONArray targetArray = json.getJSONArray("target");
                    if(targetArray.length() != 0){
                        targets = new HashMap<>();
                        for (int j = 0; j < targetArray.length(); j++) {
                            JSONObject targetObject = targetArray.getJSONObject(j);
                            // A repeated parameter name overwrites the earlier value, so the last
                            // one wins; each element needs both "parameter" and "value".
                            targets.put(targetObject.getString("parameter"),targetObject.getString("value"));
                        }
                    }
                }

                if(json.has("setting") && !json.isNull("setting") && (json.get("setting") instanceof JSONArray)){
                    JSONArray settingArray = json.getJSONArray("setting");
                    if(settingArray.length() != 0){
                        settings = new HashMap<>();
                        for (int j = 0; j < settingArray.length(); j++) {
                            JSONObject settingObject = settingArray.getJSONObject(j);
                            settings.put(settingObject.getString("parameter"),settingObject.getString("value"));
                          }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // The constructor takes settings before targets, which is the reverse of the order the
            // arrays are parsed in above.
            return new AdPartner(
                    partnerId,
                    partnerName,
                    placementId,
                    templateMode,
                    settings,targets
            );
        }

        public String getPartnerName() {
            return partnerName;
        }

        public String getPlacementId() {
            return placementId;
        }

        public String getTemplateMode() {
            return templateMode;
        }

        public Map<String, String> getSettings() {
            return settings;
        }
    }
}
