/*
 * AdItem holds one advertisement. It is either a content-style ad with a title and target url, or
 * an SDK ad identified by a partner type code and a placement or url. Three static parsers build
 * items from server JSON. parseAd and parseBannerAd read the stored account state through
 * PropertyDao and add the session id to next_url for signed-in users. parseSdkAd builds a primary
 * ad from data_primary and can chain a secondary ad from data_secondary through nextAd, copying
 * the primary's timing settings to it. Apart from the constructor arguments, every field is filled
 * through setters after construction, so callers must set what they need before reading it.
 */
package com.melvolin.smarrt.ui.content;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.ui.content2.ContentType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItem extends Item {
    
    /**
     * Type codes. The two-argument constructor uses them to decide which placement field receives
     * its value, and getType returns the chosen code.
     */
    public static int TYPE_DEFAULT = 1;
    public static int TYPE_DFP = 2;
    public static int TYPE_INMOBI = 3;
    public static int TYPE_FACEBOOK = 4;
    public static int TYPE_SMAATO = 5;

    /**
     * parseBannerAd falls back to POSITION_TOP when the JSON has no position or it is null.
     */
    public static String POSITION_TOP = "TOP";
    public static String POSITION_BOTTOM = "BOTTOM";

    private String position;
    private int type;
    // if -1 unspecified
    // if 0 immediate
    private int delayDelivery;
    /**
     * Stays -1 when the SDK JSON has no skip_delay or it is null.
     */
    private int skipDelay;
    private boolean adsRepeat;
    /**
     * Remains -1 until setRepeatDelay is called; parseSdkAd always sets it from the required
     * repeat_delay key.
     */
    private int repeatDelay = -1;

    /**
     * Holds the DFP url passed to the TYPE_DFP constructor, or the optional smaato_url set
     * afterwards for Smaato ads.
     */
    private String adUrl;
    private String inmobiPlacementId;
    private String smaatoPlacementId;

    private String facebookPlacementId;

    /**
     * Only parseSdkAd sets this, and only for InMobi partners, where account_id is required.
     */
    private String accountId;

    /**
     * Set only by parseBannerAd when the parsed content type is ContentType.ad_banner; otherwise
     * null.
     */
    private AdItem2 banner;

    /**
     * Created lazily by addTargetParam, so it is null until the first parameter arrives; keys are
     * stored lower-cased.
     */
    private Map<String, String> targetParams;

    public boolean enabled = false;

    /**
     * Set once the ad's web page has finished loading successfully.
     */
    public boolean loaded = false;

    private String currentUrl;

    /**
     * Secondary ad chained by parseSdkAd; null when there is none or when parsing the secondary
     * failed.
     */
    private AdItem nextAd = null;

    private int itemId;
    private ContentType contentType;
    private String title;
    private String url;

    /**
     * Content-style constructor used by parseAd and parseBannerAd; the type is always
     * TYPE_DEFAULT, so no placement field is filled.
     */
    public AdItem(final int itemId, final ContentType contentType, final String title, final String url) {
        this.type = TYPE_DEFAULT;
        this.itemId = itemId;
        this.contentType = contentType;
        this.title = title;
        this.url = url;
    }

    /**
     * Stores value in the field that matches the type. For example, (TYPE_FACEBOOK, "p1") sets
     * only facebookPlacementId. A type outside DFP, InMobi, Facebook and Smaato stores nothing.
     * The content fields (itemId, title, url, contentType) stay unset here.
     */
    public AdItem(final int type, final String value){
        this.type = type;
        if ( type == TYPE_DFP ){
            adUrl = value;
        }else if ( type == TYPE_INMOBI ){
            inmobiPlacementId = value;
        }else if (type == TYPE_FACEBOOK){
            facebookPlacementId = value;
        }else if (type == TYPE_SMAATO){
            smaatoPlacementId = value;
        }
    }

    /**
     * The content type is always ContentType.ad. A missing title gives "", a missing item_id gives
     * 0, and a missing or null next_url leaves the url null whether or not the user is signed in.
     */
    public static AdItem parseAd(final JSONObject object) throws JSONException {
        if (object == null) {
            throw new JSONException("null object");
        }

        ContentType contentType = ContentType.ad;

        final String title = (object.has("title") && object.getString("title") != null) ? object.getString("title") : "";
        final int itemId = (object.has("item_id")) ? object.getInt("item_id") : 0;

        String nextUrl = (object.has("next_url") && !object.isNull("next_url")) ? object.getString("next_url") : null;

        String url = null;
        // The account state falls back to PropertyDao.ACCOUNT_GUEST when nothing is stored, which
        // takes the plain-url branch.
        String stateVal = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
        if ( stateVal.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN) ){
            String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");
            // When the account state equals ACCOUNT_SIGNED_IN, ignoring case, the session id is appended as
            // a query string: next_url "a/b" with session "s1" gives "a/b?session_id=s1". The
            // session id defaults to "" when not stored.
            url = (nextUrl != null) ? nextUrl + "?" + "session_id=" + sessionId : null;
        }else{
            url = nextUrl;
        }

        return new AdItem(itemId, contentType, title, url);
    }

    /**
     * The position is read from the outer object, but the title, item_id, next_url and type_item
     * are read from the nested "data" object. getJSONObject throws a JSONException when data is
     * absent or not an object, so the caller receives that exception.
     */
    public static AdItem parseBannerAd(final JSONObject object) throws JSONException {
        if (object == null) {
            throw new JSONException("null object");
        }

        ContentType contentType = ContentType.ad;

        final String position = (object.has("position") && !object.isNull("position")) ? object.getString("position") : AdItem.POSITION_TOP;

        final JSONObject data = object.getJSONObject("data");
        if ( data.has("type_item") ){
            final String contentTypeStr = data.getString("type_item");
            // When type_item is absent, the content type keeps its default of ContentType.ad, and
            // no banner is attached.
            contentType = ContentType.getTypeContent(contentTypeStr);
        }

        final String title = (data.has("title") && data.getString("title") != null) ? data.getString("title") : "";
        final int itemId = (data.has("item_id")) ? data.getInt("item_id") : 0;

        String nextUrl = (data.has("next_url") && !data.isNull("next_url")) ? data.getString("next_url") : null;

        String url = null;
        String stateVal = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
        // Same session-id rule as parseAd. For example, signed in with session "s1", next_url "x"
        // gives url "x?session_id=s1".
        if ( stateVal.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN) ){
            String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");
            url = (nextUrl != null) ? nextUrl + "?" + "session_id=" + sessionId : null;
        }else{
            url = nextUrl;
        }

        AdItem adItem = new AdItem(itemId, contentType, title, url);
        adItem.setPosition(position);

        // The same data object is parsed a second time by AdItem2.fromJson to build the banner
        // details.
        if ( contentType == ContentType.ad_banner ){
            AdItem2 adItem2 = AdItem2.fromJson(data);
            adItem.setBanner(adItem2);
        }

        return adItem;
    }

    /**
     * Returns null when data_primary's type_item is not ADSSDK or the partner name is not
     * recognised. It also returns null when any required key is missing, because the outer catch
     * swallows the exception. Failures in target or data_secondary parsing do not stop the primary
     * ad from being returned.
     */
    public static AdItem parseSdkAd(final JSONObject object) throws JSONException {
        if (object == null) {
            throw new JSONException("null object");
        }

        AdItem adItem = null;

        try {

            // These getters throw when their key is missing or has the wrong type. That exception
            // jumps to the outer catch, and the method ends with null.
            int delayDelivery = object.getInt("delay_delivery");
            boolean adsRepeat = object.getBoolean("ads_repeat");
            int repeatDelay = object.getInt("repeat_delay");
            int skipDelay = -1;

            if ( object.has("skip_delay") && !object.isNull("skip_delay") ){
                skipDelay = object.getInt("skip_delay");
            }

            /*
             * DATA_PRIMARY
             */
            JSONObject primaryAd = object.getJSONObject("data_primary");
            // type_item and partner_name are compared ignoring case, so "adssdk" or "InMobi" also
            // match.
            if ( primaryAd.getString("type_item").equalsIgnoreCase("ADSSDK") ){
                JSONObject sdkPartner = primaryAd.getJSONObject("sdk_partner");
                String partnerName = sdkPartner.getString("partner_name");

                if ( partnerName.equalsIgnoreCase("inmobi") ){
                    String accountId = sdkPartner.getString("account_id");
                    // placement_id is optional and becomes null when absent or null, while
                    // account_id must be present for InMobi.
                    String placementId = (sdkPartner.has("placement_id") && !sdkPartner.isNull("placement_id")) ? sdkPartner.getString("placement_id") : null;
                    adItem = new AdItem(AdItem.TYPE_INMOBI, placementId);
                    adItem.setAccountId(accountId);

                }else if ( partnerName.equalsIgnoreCase("DFP")) {
                    // dfp_url is required; without it the outer catch turns the whole result into
                    // null.
                    String dfpUrl = sdkPartner.getString("dfp_url");
                    adItem = new AdItem(AdItem.TYPE_DFP, dfpUrl);

                }else if ( partnerName.equalsIgnoreCase("facebook") ){
                    String placementId = (sdkPartner.has("placement_id") && !sdkPartner.isNull("placement_id")) ? sdkPartner.getString("placement_id") : null;
                    adItem = new AdItem(AdItem.TYPE_FACEBOOK, placementId);

                }else if ( partnerName.equalsIgnoreCase("smaato") ){
                    String placementId = (sdkPartner.has("placement_id") && !sdkPartner.isNull("placement_id")) ? sdkPartner.getString("placement_id") : null;
                    adItem = new AdItem(AdItem.TYPE_SMAATO, placementId);
                    // For Smaato, the optional smaato_url is kept in adUrl alongside the placement
                    // id.
                    if (sdkPartner.has("smaato_url") && !sdkPartner.isNull("smaato_url")) {
                        String adUrl = sdkPartner.getString("smaato_url");
                        adItem.setAdUrl(adUrl);
                    }
                }

                // Target parsing sits in its own try so that bad target data only loses
                // parameters, not the ad. An entry missing parameter or value stops the loop, but
                // entries already added are kept. For example, [{"parameter":"Age","value":"30"}]
                // stores "age" -> "30".
                try{
                    if ( sdkPartner.has("target") && !sdkPartner.isNull("target") && sdkPartner.get("target") instanceof JSONArray ) {
                        JSONArray jsonArray = sdkPartner.getJSONArray("target");
                        if ( jsonArray.length()!=0 ) {
                            for ( int i=0; i<jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                adItem.addTargetParam(jsonObject.getString("parameter"), jsonObject.getString("value"));
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }  else {
                return adItem;
            }

            // Reached with null when partner_name matched none of the four partners.
            if ( adItem==null ){
                return adItem;
            }

            // Timing values are applied only after a partner was recognised, so a null return
            // never carries them.
            adItem.setDelayDelivery(delayDelivery);
            adItem.setAdsRepeat(adsRepeat);
            adItem.setRepeatDelay(repeatDelay);
            adItem.setSkipDelay(skipDelay);

            /*
             * DATA_SECONDARY
             */
            AdItem nextAdItem = null;
            // Any failure while building the secondary is caught here, and the primary is returned
            // without a next ad. setNextAd runs last, so a partly built secondary is never
            // attached.
            try{
                if ( object.has("data_secondary") && !object.isNull("data_secondary") ){

                    JSONObject secondaryAd = object.getJSONObject("data_secondary");
                    // A secondary whose type_item is not ADSSDK is ignored, and the primary is
                    // returned on its own.
                    if ( secondaryAd.getString("type_item").equalsIgnoreCase("ADSSDK") ){
                        JSONObject sdkPartner = secondaryAd.getJSONObject("sdk_partner");
                        String partnerName = sdkPartner.getString("partner_name");

                        if ( partnerName.equalsIgnoreCase("inmobi") ){
                            String accountId = sdkPartner.getString("account_id");
                            String placementId = (sdkPartner.has("placement_id") && !sdkPartner.isNull("placement_id")) ? sdkPartner.getString("placement_id") : null;
                            nextAdItem = new AdItem(AdItem.TYPE_INMOBI, placementId);
                            nextAdItem.setAccountId(accountId);

                        }else if ( partnerName.equalsIgnoreCase("DFP")) {
                            String dfpUrl = sdkPartner.getString("dfp_url");
                            nextAdItem = new AdItem(AdItem.TYPE_DFP, dfpUrl);

                        }else if ( partnerName.equalsIgnoreCase("facebook") ){
                            String placementId = (sdkPartner.has("placement_id") && !sdkPartner.isNull("placement_id")) ? sdkPartner.getString("placement_id") : null;
                            nextAdItem = new AdItem(AdItem.TYPE_FACEBOOK, placementId);

                        }else if ( partnerName.equalsIgnoreCase("smaato") ){
                            String placementId = (sdkPartner.has("placement_id") && !sdkPartner.isNull("placement_id")) ? sdkPartner.getString("placement_id") : null;
                            nextAdItem = new AdItem(AdItem.TYPE_SMAATO, placementId);
                            if (sdkPartner.has("smaato_url") && !sdkPartner.isNull("smaato_url")) {
                                String adUrl = sdkPartner.getString("smaato_url");
                                nextAdItem.setAdUrl(adUrl);
                            }
                        }

                        try{
                            if ( sdkPartner.has("target") && !sdkPartner.isNull("target") && sdkPartner.get("target") instanceof JSONArray ) {
                                JSONArray jsonArray = sdkPartner.getJSONArray("target");
                                if ( jsonArray.length()!=0 ) {
                                    for ( int i=0; i<jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        nextAdItem.addTargetParam(jsonObject.getString("parameter"), jsonObject.getString("value"));
                                    }
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        // The secondary copies the primary's delay, repeat and skip settings
                        // rather than reading its own.
                        if ( nextAdItem!=null ){
                            nextAdItem.setDelayDelivery(delayDelivery);
                            nextAdItem.setAdsRepeat(adsRepeat);
                            nextAdItem.setRepeatDelay(repeatDelay);
                            nextAdItem.setSkipDelay(skipDelay);

                            adItem.setNextAd(nextAdItem);
                        }

                    } else {
                        return adItem;
                    }
                }else{
                    return adItem;
                }
            }catch(Exception e){
                e.printStackTrace();
                return adItem;
            }

            return adItem;
        }catch(Exception e){
            e.printStackTrace();
        }

        // Only reachable after the outer catch, so the null result means the primary data could
        // not be parsed.
        return null;
    }

    public ContentType getContentType(){
        return contentType;
    }

    public void setDelayDelivery(int delayDelivery){
        this.delayDelivery = delayDelivery;
    }

    public void setNextAd(AdItem value){
        nextAd = value;
    }

    public void setBanner(AdItem2 value){
        this.banner = value;
    }

    public void setCurrentUrl(String value){
        currentUrl = value;
    }

    public void setUrl(String value){
        this.url = value;
    }

    /**
     * Keys are lower-cased, so "Age" and "age" share one entry, and the later value wins. A null
     * key throws a NullPointerException from toLowerCase.
     */
    public void addTargetParam(String key, String value){
        if ( this.targetParams==null ) this.targetParams = new HashMap<String, String>();
        this.targetParams.put(key.toLowerCase(), value);
    }

    public void setAdsRepeat(boolean value){
        this.adsRepeat = value;
    }

    public String getUrl(){
        return url;
    }

    public void setRepeatDelay(int value){
        this.repeatDelay = value;
    }

    public void setPosition(String value){
        this.position = value;
    }

    public String getPosition(){
        return this.position;
    }

    public void setSkipDelay(int value){
        this.skipDelay = value;
    }

    public void setAdUrl(String value){
        this.adUrl = value;
    }
    public String getAdUrl(){
        return this.adUrl;
    }

    public void setAccountId(String value){
        this.accountId = value;
    }

    public int getDelayDelivery(){
        return this.delayDelivery;
    }

    public boolean isAdsRepeat(){
        return this.adsRepeat;
    }

    public int getRepeatDelay(){
        return this.repeatDelay;
    }

    public int getType(){
        return this.type;
    }

    public String getInmobiPlacementId(){
        return this.inmobiPlacementId;
    }

    public String getAccountId(){
        return this.accountId;
    }

    public String getFacebookPlacementId(){
        return this.facebookPlacementId;
    }

    public int getSkipDelay(){
        return this.skipDelay;
    }

    public AdItem getNextAd(){
        return this.nextAd;
    }

    public AdItem2 getBanner(){
        return this.banner;
    }

    /**
     * Returns the internal map itself, or null when no target parameter was ever added.
     */
    public Map<String, String> getTargetParams(){
        return this.targetParams;
    }

    /**
     * True only when delayDelivery equals 0. Because an int field starts at 0, an item built by
     * either constructor reports true until setDelayDelivery is called.
     */
    public boolean isImmediate(){
        boolean isimm = false;
        try{
            isimm = delayDelivery==0;
        }catch(Exception e){
        }
        return isimm;
    }

    /**
     * True only when delayDelivery equals -1, a value that can only come from setDelayDelivery,
     * for example via the delay_delivery key in parseSdkAd.
     */
    public boolean isUnspecified(){
        boolean isunsp = false;
        try{
            isunsp = delayDelivery==-1;
        }catch(Exception e){
        }
        return isunsp;
    }

    @Override
    public String toString() {
        // Prints only the content fields, so an SDK ad built by the two-argument constructor shows
        // "null -- null null".
        return title + " -- " + url + " " + contentType;
    }

}
