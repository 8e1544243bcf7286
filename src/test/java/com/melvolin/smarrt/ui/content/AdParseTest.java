/*
 * Parse tests for the ad objects: JSON written with single quotes goes through
 * ContentParseTest.json into AdItem2.fromJson for slots, AdItem.parseBannerAd and parseAd for web
 * ads, and AdItem.parseSdkAd for SDK ads. Each test checks the fields read back and, for rejected
 * input, that the parser returns null. The web ad test first signs in through the local signIn
 * helper, which posts to the test server and writes the account properties the parser reads, so
 * the returned URL carries that session.
 */
package com.melvolin.smarrt.ui.content;

import static com.melvolin.smarrt.ui.content.ContentParseTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.TestApp;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.ui.content2.ContentType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The parse rules of the ad objects: slots, web ads, banner ads and SDK (video) ads. */
@RunWith(RobolectricTestRunner.class)
public class AdParseTest {

    @Test
    public void adSlotPrefersSdkPartnerAndNormalisesTheSize() throws Exception {
        // Of the three partner objects, the one under sdk_partner becomes the primary partner, not
        // sdk_partner_primary; the secondary comes from sdk_partner_secondary.
        AdItem2 slot = AdItem2.fromJson(json("{'item_id':'b1','type_item':'ad_banner','title':'B','template_mode':'tall',"
                + "'sdk_partner_primary':{'partner_id':'1','partner_name':'admob','placement_id':'p-primary'},"
                + "'sdk_partner':{'partner_id':'2','partner_name':'smaato','placement_id':'p-sdk',"
                + "'setting':[{'parameter':'pub','value':'1100'}]},"
                + "'sdk_partner_secondary':{'partner_id':'3','partner_name':'facebook','placement_id':'p-second'}}"));
        assertEquals(ContentType.ad_banner, slot.getType());
        assertEquals("smaato", slot.getPrimaryPartner().getPartnerName());
        assertEquals("p-sdk", slot.getPrimaryPartner().getPlacementId());
        // The setting list of parameter and value pairs is read back as a map keyed by parameter.
        assertEquals("1100", slot.getPrimaryPartner().getSettings().get("pub"));
        // A template_mode of 'tall' is normalised to SIZE_SMALL.
        assertEquals(AdItem2.SIZE_SMALL, slot.getPrimaryPartner().getTemplateMode());
        assertEquals("facebook", slot.getSecondaryPartner().getPartnerName());

        AdItem2 large = AdItem2.fromJson(json("{'item_id':'b2','type_item':'ad_native_feed','title':'N','template_mode':'ADSLARGE',"
                + "'sdk_partner':{'partner_id':'2','partner_name':'admob','placement_id':'p'}}"));
        // 'ADSLARGE' is kept exactly as given.
        assertEquals("ADSLARGE", large.getPrimaryPartner().getTemplateMode());
        assertNull("template_mode is required", AdItem2.fromJson(json("{'item_id':'b3','type_item':'ad_banner','title':'B'}")));
    }

    @Test
    public void webAdsOpenTheirUrlAndCarryTheSessionOnceSignedIn() throws Exception {
        // The banner sits under a data object; its numeric item_id 8 is read back as the string
        // "8".
        AdItem banner = AdItem.parseBannerAd(json("{'data':{'type_item':'ad_banner','item_id':8,'title':'Sale',"
                + "'template_mode':'adssmall','next_url':'http://h/ads/sale'}}"));
        assertEquals(AdItem.POSITION_TOP, banner.getPosition());
        assertEquals("http://h/ads/sale", banner.getUrl());
        assertEquals(ContentType.ad_banner, banner.getContentType());
        assertEquals("8", banner.getBanner().getItemId());

        // Signing in must come before parseAd, because the session id is appended when the ad is
        // parsed.
        String sessionId = signIn("rina@example.com", "rina123");
        AdItem web = AdItem.parseAd(json("{'item_id':9,'title':'Web','next_url':'http://h/ads/web'}"));
        assertEquals(ContentType.ad, web.getContentType());
        // Once signed in, the ad URL gains a session_id query parameter with the session from the
        // login.
        assertEquals("http://h/ads/web?session_id=" + sessionId, web.getUrl());
    }

    @Test
    public void sdkAdChainsTheSecondaryWithTheSameTimingAndUnknownPartnersGiveNothing() throws Exception {
        String sdk = "{'delay_delivery':0,'ads_repeat':true,'repeat_delay':60,'skip_delay':5,"
                + "'data_primary':{'type_item':'adssdk','sdk_partner':{'partner_name':'InMobi','account_id':'acc',"
                + "'placement_id':'123','target':[{'parameter':'Age','value':'20'}]}},"
                + "'data_secondary':{'type_item':'ADSSDK','sdk_partner':{'partner_name':'facebook','placement_id':'fb-1'}}}";
        AdItem ad = AdItem.parseSdkAd(json(sdk));
        assertEquals(AdItem.TYPE_INMOBI, ad.getType());
        assertEquals("123", ad.getInmobiPlacementId());
        assertEquals("acc", ad.getAccountId());
        // The target parameter 'Age' is read back under the lowercased key "age".
        assertEquals("20", ad.getTargetParams().get("age"));
        AdItem next = ad.getNextAd();
        assertEquals(AdItem.TYPE_FACEBOOK, next.getType());
        assertEquals("fb-1", next.getFacebookPlacementId());
        // The secondary ad has no timing of its own; it gets repeat_delay 60 and skip_delay 5 from
        // the outer object.
        assertEquals(60, next.getRepeatDelay());
        assertEquals(5, next.getSkipDelay());

        // An unknown partner name makes the whole ad null, as does an InMobi ad without account_id
        // or an ad without repeat_delay.
        assertNull(AdItem.parseSdkAd(json(sdk.replace("InMobi", "unity"))));
        assertNull("inmobi needs its account", AdItem.parseSdkAd(json(sdk.replace("'account_id'", "'x'"))));
        assertNull(AdItem.parseSdkAd(json(sdk.replace("'repeat_delay'", "'x'"))));
    }

    /** Logs in at the stand-in server and stores the account as the sign-in screen does. */
    private static String signIn(String user, String password) throws Exception {
        // A plain POST with a JSON body of username, password and device_id, sent straight to the
        // test server.
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.url() + "/v11/sdk/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("username", user).put("password", password).put("device_id", "1")
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        String body;
        // The \A delimiter makes Scanner return the whole response body as one token.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            body = s.next();
        }
        JSONObject results = new JSONObject(body).getJSONObject("results");
        Application app = Application.getInstance();
        PropertyDao p = PropertyDao.getInstance();
        // Four account properties are stored under GLOBAL_USER, keyed by string resources, so app
        // code reading them sees a signed-in user.
        p.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_state_prop), PropertyDao.ACCOUNT_SIGNED_IN);
        p.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_username_prop), results.getString("username"));
        p.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_user_id_prop), results.getString("user_id"));
        p.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_session_id_prop), results.getString("session_id"));
        // The session id is returned so the caller can build the URL it expects.
        return results.getString("session_id");
    }
}
