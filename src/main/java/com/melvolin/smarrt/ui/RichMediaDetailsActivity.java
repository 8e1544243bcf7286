/*
 * Shows one rich media item: a header image, title, counts and a like toggle, a body that can
 * place ad slots between text runs, tag chips, and related content cards, with comments opened in
 * a sliding fragment. onCreate binds the ContentItem2 from the intent at once and then fetches
 * full details. That fetch rebinds the screen, renders the body when rich content is present,
 * starts the related-content request and prepares an exit interstitial from up to two ad partners.
 * The fields richMedia, interstitialLoaded, likeInProgress and descTextViews are shared by these
 * network callbacks and UI listeners. Leaving through back or the toolbar shows a loaded
 * interstitial first, unless back finds the comment fragment open.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.t;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ag;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.j;
import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.RemoteConfigManager;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.ui.adapter.TagAdapter;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.QuizContent;
import com.melvolin.smarrt.ui.content.HtmlArticle;
import com.melvolin.smarrt.ui.content.ContentItem2;
import com.melvolin.smarrt.ui.content.ContentTag;
import com.melvolin.smarrt.ui.content2.BaseRadioActivity;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.comment.CommentFragment;
import com.melvolin.smarrt.ui.widget.ImageLoader;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.gms.ads.h;
import com.inmobi.a.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class RichMediaDetailsActivity extends BaseRadioActivity {

    /**
     * TAG serves as the log tag and is also passed as the request tag in every ApiManager call
     * here.
     */
    private static final String TAG = "RichMediaDetailsActivity";

    /**
     * The extra key "richmedia_obj" must match the one onCreate checks. Without it the screen
     * binds nothing and sends no request. The item travels as a Serializable, because onCreate
     * reads it back with getSerializableExtra.
     */
    public static Intent createIntent(Context context, ContentItem2 richmedia) {
        Intent intent = new Intent(context, RichMediaDetailsActivity.class);
        intent.putExtra("richmedia_obj", richmedia);
        return intent;
    }

    private Toolbar toolbar;
    private HorizontalScrollView videoScrollView;
    private HorizontalScrollView scrollView;
    private ViewGroup cardViewContainer;
    private ViewGroup cardVideoContainer;

    private TextView titleText;
    private TextView descText;
    private TextView viewsTotalText;
    private TextView updateText;
    private TextView likesCountText;
    private TextView commentsCountText;
    private ImageView likesIcon;
    private ImageView imageView;

    private View descPanel;
    private View descShimmering;
    private LinearLayout descRichContentPanel;
    private View commentPanel;
    private View likesPanel;
    private View sharePanel;
    private ErrorView errorView;
    private ViewGroup relatedContainerPanel;
    private View shimmeringLoading;

    private RecyclerView recyclerView;
    private TagAdapter relatedAdapter;
    /**
     * Every text view created by renderContent is added here so setDescriptionTextSize can resize
     * the body later. The list is created in onCreate, before any rendering or spinner callback
     * can use it.
     */
    private ArrayList<com.f.a.c> descTextViews;

    private FloatingActionButton backToTopButton;
    private NestedScrollView contentScrollView;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * Stays null until the comment panel is first tapped. onBackPressed checks whether this exact
     * instance is still held by the fragment manager.
     */
    private CommentFragment commentFragment;
    /**
     * Starts as the object from the intent extra and is replaced by the parsed details once
     * loadRichMediaDetails gets an ok status. Click handlers read whichever object is current at
     * click time.
     */
    private ContentItem2 richMedia;

    //selector
    private AppCompatSpinner sizeSpinner;

    // advertisement
    private final int loginRequestCode = 100;
    /**
     * Each loadInterstitial call sets only its partner's field. A fallback call for the secondary
     * partner can set a second field, and showInterstitialOnExit acts on every field that is
     * non-null.
     */
    private g inmobiAd;
    private InterstitialAd facebookAd;
    private h admobAd;
    private com.smaato.soma.interstitial.c smaatoAd;
    /**
     * A single flag covers all partners. Whichever partner callback sets it first makes
     * showInterstitialOnExit try every non-null ad field. The shown code sets it to true and never
     * clears it.
     */
    private boolean interstitialLoaded = false;
    /**
     * Keeps toggleLike from sending overlapping requests. It is set before a like or unlike
     * request goes out and cleared in both the success and error callbacks of each request.
     */
    private boolean likeInProgress = false;

    /**
     * The size is in pixels, because callers pass Resources.getDimension values. Only body views
     * recorded in descTextViews change; the plain descText view keeps its size.
     */
    private void setDescriptionTextSize(float size) {
        int cnt = descTextViews.size();
        for (int loop = 0; loop < cnt; loop++) {
            descTextViews.get(loop).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * The layout manager and adapter are attached even when the list ends up hidden. The remote
     * config value "video_list_tag_display" decides the rest: "0" (case-insensitive) hides the
     * list and attaches no click listener, and any other value attaches the listener and shows the
     * list.
     */
    private void setupRelatedList(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.b(0);
        layoutManager.d(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new ag());
        recyclerView.setAdapter(relatedAdapter);

        String config = RemoteConfigManager.getInstance().getConfigValue("video_list_tag_display");
        Logger.debug(TAG, "list tag display - " + config);
        if (config.equalsIgnoreCase("0")) {
            recyclerView.setVisibility(View.GONE);
        } else {
            // A tag click looks up the ContentTag at the tapped adapter position and passes its
            // tag and next menu to ActivityNavigator.startMenuItem, with this activity as the
            // context.
            relatedAdapter.setListener(new TagAdapter.OnTagClickListener() {
                @Override
                public void onTagClick(View view, int pos) {
                    Logger.debug(TAG, "pos - " + pos);

                    ContentTag item = relatedAdapter.getItemAt(pos);

                    ActivityNavigator.getInstance().startMenuItem(
                            item.getTag(), item.getNextMenu(), RichMediaDetailsActivity.this);
                }
            });

            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the interstitial for one partner, chosen by a case-insensitive match on its name; any
     * other name does nothing. In each branch one callback sets interstitialLoaded, others log
     * analytics through logAdEvent, and one calls this method again with the secondary partner and
     * null. Because that retry passes null, fallback happens at most once. The inmobi and smaato
     * branches parse ids as numbers, so a non-numeric id throws NumberFormatException to whoever
     * called.
     */
    private void loadInterstitial(final AdItem2.AdPartner partner, final AdItem2.AdPartner secondary) {
        if (partner.getPartnerName().equalsIgnoreCase("inmobi")) {

            // The id must fit a long: "12345" parses to 12345L. No trim is done here, unlike the
            // smaato branch, so a leading or trailing space throws.
            final long placementId = Long.parseLong(partner.getPlacementId());

            inmobiAd = new g(this, placementId, new g.a() {
                @Override
                public void b(g inmobiInterstitial) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdLoadSuccessful " + inmobiInterstitial);
                    interstitialLoaded = true;

                    // inmobi analytics
                    logAdEvent(AnalyticsTracker.adInmobiInterstitialImpressed, AnalyticsTracker.adInmobiPlacement, placementId + "");
                }

                @Override
                public void a(g inmobiInterstitial, com.inmobi.a.e inmobiError) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdLoadFailed (error message: " + inmobiError.b());
                    // The field is cleared first so showInterstitialOnExit never calls this
                    // object. Then the secondary partner, if there is one, gets its single try.
                    inmobiAd = null;

                    if (secondary != null) {
                        loadInterstitial(secondary, null);
                    }
                }

                @Override
                public void a(g inmobiInterstitial) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdReceived " + inmobiInterstitial);

                    // inmobi analytics
                    logAdEvent(AnalyticsTracker.adInmobiInterstitialReceived, AnalyticsTracker.adInmobiPlacement, placementId + "");
                }

                @Override
                public void a(g inmobiInterstitial, Map<Object, Object> map) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdRewardActionCompleted " + map.size());
                }

                @Override
                public void b(g inmobiInterstitial, Map<Object, Object> map) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdInteraction " + inmobiInterstitial);

                    logAdEvent(AnalyticsTracker.adInmobiInterstitialClicked, AnalyticsTracker.adInmobiPlacement, placementId + "");
                }

                @Override
                public void c(g inmobiInterstitial) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdDisplayFailed " + inmobiInterstitial);
                }

                @Override
                public void d(g inmobiInterstitial) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdWillDisplay " + inmobiInterstitial);
                }

                @Override
                public void e(g inmobiInterstitial) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdDisplayed " + inmobiInterstitial);
                    // inmobi analytics
                    logAdEvent(AnalyticsTracker.adInmobiInterstitialDisplayed, AnalyticsTracker.adInmobiPlacement, placementId + "");
                }

                @Override
                public void f(g inmobiInterstitial) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdDismissed " + inmobiInterstitial);
                }

                @Override
                public void g(g inmobiInterstitial) {
                    Logger.debug(TAG, "[inmobi interstitial] onUserWillLeaveApplication " + inmobiInterstitial);
                }
            });

            Logger.debug(TAG, "[inmobi interstitial] load placement id - " + placementId);

            // The ad object and its listener exist even when this gate says no. Only the delayed
            // request below is skipped.
            if (!AdManager.getInstance().shouldShowInterstitial()) {
                return;
            }

            // The runnable is posted through Application.postDelayed with 3000 ms. When it runs it
            // reads the inmobiAd field, logs the request event and calls a() on that object.
            Application.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "[inmobi interstitial]  request load");

                    logAdEvent(AnalyticsTracker.adInmobiInterstitialRequest, AnalyticsTracker.adInmobiPlacement, placementId + "");
                    inmobiAd.a();
                }
            }, 3000);

        } else if (partner.getPartnerName().equalsIgnoreCase("facebook")) {
            // This branch follows the same order as the inmobi one: the placement id is used as
            // given, the listener is attached first, then the gate is checked, and loadAd runs
            // after 3000 ms.
            final String placementId = partner.getPlacementId();
            facebookAd = new InterstitialAd(RichMediaDetailsActivity.this, placementId);
            facebookAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Logger.debug(TAG, "[facebook interstitial] Interstitial Ad displayed!");

                    logAdEvent(AnalyticsTracker.adFacebookInterstitialDisplayed, AnalyticsTracker.adFacebookPlacement, placementId);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Logger.debug(TAG, "[facebook interstitial] Interstitial Ad dismissed!");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.debug(TAG, "[facebook interstitial] Error:" + adError.getErrorMessage());
                    // Same failure path as inmobi: the field is cleared, then the secondary
                    // partner is tried once.
                    facebookAd = null;

                    if (secondary != null) {
                        loadInterstitial(secondary, null);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.debug(TAG, "[facebook interstitial] Ad Loaded!");
                    interstitialLoaded = true;

                    logAdEvent(AnalyticsTracker.adFacebookInterstitialLoaded, AnalyticsTracker.adFacebookPlacement, placementId);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Logger.debug(TAG, "[facebook interstitial] Interstitial Ad clicked!");

                    logAdEvent(AnalyticsTracker.adFacebookInterstitialClicked, AnalyticsTracker.adFacebookPlacement, placementId);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Logger.debug(TAG, "[facebook interstitial] Impression logged!");

                    logAdEvent(AnalyticsTracker.adFacebookInterstitialImpressed, AnalyticsTracker.adFacebookPlacement, placementId);
                }
            });

            if (!AdManager.getInstance().shouldShowInterstitial()) {
                return;
            }

            Application.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "[facebook interstitial] request load");

                    logAdEvent(AnalyticsTracker.adFacebookInterstitialRequest, AnalyticsTracker.adFacebookPlacement, placementId);

                    facebookAd.loadAd();
                }
            }, 3000);
        } else if (partner.getPartnerName().equalsIgnoreCase("admob")) {
            // The request object is built now, but it is passed to admobAd only after the gate
            // check and the 3000 ms delay.
            final String placementId = partner.getPlacementId();
            admobAd = new h(this);
            admobAd.a(placementId);
            final com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a().a();
            admobAd.a(new com.google.android.gms.ads.a() {
                @Override
                public void a() {
                    Logger.debug(TAG, "[admob interstitial ad] loaded");

                    logAdEvent(AnalyticsTracker.adMobInterstitialLoaded, AnalyticsTracker.adMobPlacement, placementId);
                    interstitialLoaded = true;
                }

                @Override
                public void b() {
                    Logger.debug(TAG, "[admob interstitial ad] clicked ");

                    logAdEvent(AnalyticsTracker.adMobInterstitialClicked, AnalyticsTracker.adMobPlacement, placementId);
                }

                // This int-code callback is the branch's fallback point. When a secondary partner
                // was given, it starts that partner's interstitial with no further fallback.
                @Override
                public void a(int i) {
                    Logger.debug(TAG, "[admob interstitial ad] loaded " + i);

                    if (secondary != null) {
                        loadInterstitial(secondary, null);
                    }
                }

                @Override
                public void c() {
                    Logger.debug(TAG, "[admob interstitial ad] impression");

                    logAdEvent(AnalyticsTracker.adMobInterstitialImpressed, AnalyticsTracker.adMobPlacement, placementId);
                }

                @Override
                public void d() {
                    Logger.debug(TAG, "[admob interstitial ad] opened");

                    logAdEvent(AnalyticsTracker.adMobInterstitialDisplayed, AnalyticsTracker.adMobPlacement, placementId);
                }

                @Override
                public void e() {
                    Logger.debug(TAG, "[admob interstitial ad] leftApplication");
                }

                @Override
                public void f() {
                    Logger.debug(TAG, "[admob interstitial ad] closed");

                }

            });

            if (!AdManager.getInstance().shouldShowInterstitial()) {
                return;
            }

            Application.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    admobAd.a(adRequest);
                }
            }, 3000);

        } else if (partner.getPartnerName().equalsIgnoreCase("smaato")) {
            // The "pub" value comes from the partner settings map, falling back to the
            // imx_ad_space_320x50 string resource. Both it and the placement id must parse as int.
            // The placement id is trimmed first, so " 130 " becomes 130, but "pub" is not trimmed,
            // so a "pub" with spaces throws.
            String pub = null;
            smaatoAd = new com.smaato.soma.interstitial.c(this);
            if (partner.getSettings().get("pub") != null) {
                pub = partner.getSettings().get("pub");
            } else {
                pub = getString(R.string.imx_ad_space_320x50);
            }

            final String placementId = partner.getPlacementId().trim();
            smaatoAd.getAdSettings().a(Integer.parseInt(pub));
            smaatoAd.getAdSettings().b(Integer.parseInt(placementId));
            smaatoAd.getAdSettings().a(false);
            smaatoAd.setLocationUpdateEnabled(false);

            smaatoAd.a(new com.smaato.soma.interstitial.d() {
                // In this branch a() is the callback that sets interstitialLoaded, while b() only
                // logs the loaded analytics event.
                @Override
                public void a() {
                    Logger.debug(TAG, "[imx interstitial ad] impressed");
                    interstitialLoaded = true;
                }

                @Override
                public void b() {
                    Logger.debug(TAG, "[imx interstitial ad] loaded");

                    logAdEvent(AnalyticsTracker.adImxInterstitialLoaded, AnalyticsTracker.adImxPlacement, placementId);
                }

                @Override
                public void c() {
                    Logger.debug(TAG, "[imx interstitial ad] clicked");

                    logAdEvent(AnalyticsTracker.adImxInterstitialClicked, AnalyticsTracker.adImxPlacement, placementId);
                }

                @Override
                public void d() {

                }

                // e() is where this branch hands off to the secondary partner, which gets one try.
                @Override
                public void e() {
                    Logger.debug(TAG, "[imx interstitial ad] failed");

                    if (secondary != null) {
                        loadInterstitial(secondary, null);
                    }
                }
            });

            // Unlike the other three branches, there is no shouldShowInterstitial check and no
            // delay here. The request event is logged and f() is called straight away.
            logAdEvent(AnalyticsTracker.adImxInterstitialRequest, AnalyticsTracker.adImxPlacement, placementId);
            smaatoAd.f();
        }
    }

    /**
     * Chooses the AdManager call from the ad's type and the case-insensitive name of its primary
     * partner, and passes the secondary partner along. A type other than ad_native_feed or
     * ad_banner, or a partner name outside the four listed, adds nothing, and the container stays
     * empty. The native calls pass an extra false argument that the banner calls do not take.
     */
    private void loadAdIntoGroup(AdItem2 ad, ViewGroup container) {
        if (ad.getType() == ContentType.ad_native_feed) {

            if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {

                AdManager.getInstance().showInmobiNativeAd(this,
                        ad.getPrimaryPartner(), ad.getSecondaryPartner(),
                        container, false);

            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                AdManager.getInstance().showFacebookNativeAd(this,
                        ad.getPrimaryPartner(), ad.getSecondaryPartner(),
                        container, false);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                AdManager.getInstance().showAdmobNativeAd(this,
                        ad.getPrimaryPartner(), ad.getSecondaryPartner(),
                        container, false);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                AdManager.getInstance().showSmaatoNativeAd(this,
                        ad.getPrimaryPartner(), ad.getSecondaryPartner(),
                        container, false);
            }

        } else if (ad.getType() == ContentType.ad_banner) {

            if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {

                AdManager.getInstance().showInmobiBanner(this,
                        ad.getPrimaryPartner(), ad.getSecondaryPartner(),
                        container);

            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                AdManager.getInstance().showFacebookBanner(this,
                        ad.getPrimaryPartner(), ad.getSecondaryPartner(),
                        container);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                AdManager.getInstance().showAdmobBanner(this,
                        ad.getPrimaryPartner(), ad.getSecondaryPartner(),
                        container);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                AdManager.getInstance().showSmaatoBanner(this,
                        ad.getPrimaryPartner(), ad.getSecondaryPartner(),
                        container);
            }


        }
    }

    /**
     * POSTs the details request for url. On an "ok" status it replaces richMedia, rebinds with
     * fromBundle false, and prepares the interstitial when primary ads exist. Rebinding renders
     * the body and starts the related-content request. Any exception while handling the response
     * is printed and swallowed, including a missing "results" key or an unparsable placement id. A
     * status other than "ok" leaves the screen as bound from the intent.
     */
    private void loadRichMediaDetails(String url) {

        n.b<JSONObject> successListener = new n.b<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());

                try {
                    String status = response
                            .getString("status");
                    if (status.equalsIgnoreCase("ok")) {

                        JSONObject results = response
                                .getJSONObject("results");
                        richMedia = ContentItem2.fromJson(results);
                        bindData(false);

                        // ad
                        if (richMedia.getAdsPrimary() != null) {

                            // Each ad block contributes only its primary partner. A primary block
                            // led by inmobi and a secondary block led by facebook produce the call
                            // loadInterstitial(inmobi, facebook).
                            AdItem2.AdPartner secondaryPartner = null;
                            if (richMedia.getAdsSecondary() != null) {
                                secondaryPartner = richMedia.getAdsSecondary().getPrimaryPartner();
                            }

                            loadInterstitial(richMedia.getAdsPrimary().getPrimaryPartner(), secondaryPartner);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        n.a errorListener = new n.a() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());

                // The message is chosen in order: r errors use error_timeout, and j or com.a.a.h
                // errors use no_internet_connection. Any other error uses its own message, and
                // "Unknown Error!" stays only when that message is null. The retry listener set in
                // onCreate closes the activity instead of retrying.
                String msg = "Unknown Error!";
                if (error instanceof r) {
                    msg = Application.getInstance().getString(R.string.error_timeout);
                } else if (error instanceof j || error instanceof com.a.a.h) {
                    msg = Application.getInstance().getString(R.string.no_internet_connection);
                } else if (error.getMessage() != null) {
                    msg = error.getMessage();
                }

                errorView.setErrorSubtitle(msg);
                errorView.setVisibility(View.VISIBLE);
            }
        };

        // Missing account values default to empty strings, so a guest still sends all three keys,
        // along with request_point set to true.
        PropertyDao propertyDao = PropertyDao.getInstance();
        String username = propertyDao.getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
        String user_id = propertyDao.getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
        String session_id = propertyDao.getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");

        com.google.a.b.n postParams = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", user_id)
                .b("session_id", session_id)
                .b("request_point", true)
                .b();

        //adsvideo
        Uri uri = Uri.parse(url);
        // Appends adsvideo=1 unless the url already has an adsvideo parameter. It uses "?" when
        // the url has no query parameters and "&" otherwise. For example, "detail" becomes
        // "detail?adsvideo=1", and "detail?id=7" becomes "detail?id=7&adsvideo=1".
        String queryAds = uri.getQueryParameter("adsvideo");
        if (queryAds == null) {
            Set<String> queryParam = uri.getQueryParameterNames();
            if (queryParam.size() == 0) {
                url += "?";
            } else {
                url += "&";
            }

            url += "adsvideo=1";
        }

        //adsinterstitial
        uri = Uri.parse(url);
        // The url is parsed again so the adsvideo parameter just added counts as a query
        // parameter. adsinterstitial=1 is then appended the same way, but only on API levels above
        // JELLY_BEAN_MR1 (17). Continuing the example, "detail?adsvideo=1" gains
        // "&adsinterstitial=1" on those devices and stays unchanged on older ones.
        CharSequence queryAdsInterstitial = uri.getQueryParameter("adsinterstitial");
        if (queryAdsInterstitial == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Set<String> queryParam = uri.getQueryParameterNames();

            if (queryParam.size() == 0) {
                url += "?";
            } else {
                url += "&";
            }

            url += "adsinterstitial=1";
        }

        // The success listener is wrapped in SessionErrorListener before ApiManager gets it; the
        // error listener is passed as is.
        ApiManager.getInstance().postFormObject(TAG, url, new SessionErrorListener(this, successListener), errorListener, postParams);

    }

    /**
     * Sends nothing when eventSecondary is null. Otherwise it sends the ads category, the tag and
     * eventPrimary, with the id prefixed: id "555" is sent as "placementId-555".
     */
    private void logAdEvent(String analyticsTag, String eventPrimary, String eventSecondary){
        if(eventSecondary != null){
            AnalyticsTracker.getInstance().sendEventWithExtra(AnalyticsTracker.ads,
                    analyticsTag, eventPrimary, "placementId-" + eventSecondary);
        }
    }

    /**
     * With fromBundle true, only the header fields from the intent object are bound. With false,
     * used after the detail fetch, it also renders the rich body and starts the related-content
     * request, so both happen once per successful fetch.
     */
    private void bindData(boolean fromBundle) {

        // The image path falls back from medium to large to small whenever the current choice is
        // null or empty. Only a null result hides the image view. With medium "" and large
        // "a.jpg", the large path is loaded.
        String imagePath = richMedia.getImageMedium();
        if (AppUtils.isNullOrEmpty(imagePath)) {
            imagePath = richMedia.getImageLarge();
            if (AppUtils.isNullOrEmpty(imagePath)) {
                imagePath = richMedia.getImageSmall();
            }
        }

        Logger.debug(TAG, "image - " + imagePath);
        if (imagePath != null) {
            ImageLoader.loadImage(this, imagePath, imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        titleText.setText(richMedia.getTitle());

        // The created time is in seconds and is turned into milliseconds for Date, so 1500 becomes
        // 1500000 ms. A value of 0 leaves updateText as it was.
        if (richMedia.getCreatedTimeUtc() != 0) {
            Date newsTime = new Date(richMedia.getCreatedTimeUtc() * 1000L);
            final String timeAgo = AppUtils.formatTimeAgo(newsTime);
            updateText.setText(timeAgo);
        }

        viewsTotalText.setText(AppUtils.formatCount(richMedia.getTotalView()) + " views");
        commentsCountText.setText(AppUtils.formatCount(richMedia.getTotalComment()));
        likesCountText.setText(AppUtils.formatCount(richMedia.getTotalLike()));

        // The drawable id is also stored as the view's tag, because toggleLike reads the tag, not
        // the image, to choose between like and unlike. When hasLike is false, only the tag is set
        // and the image stays as the layout provides it.
        if (richMedia.getHasLike()) {
            likesIcon.setImageResource(R.drawable.ic_like_fill);
            likesIcon.setTag(R.drawable.ic_like_fill);
        } else {
            likesIcon.setTag(R.drawable.ic_like);
        }

        // A null tag list leaves whatever items the adapter already holds.
        if (richMedia.getTags() != null) {
            relatedAdapter.setItems(richMedia.getTags());
        }

        if (!fromBundle) {

            if (richMedia.getRichContent() != null && richMedia.getRichContent().getContentData() != null) {
                renderContent(richMedia.getRichContent().getContentData());
            }

            if (richMedia.getRelatedContentUrl() != null) {
                loadRelatedContent(richMedia.getRelatedContentUrl());
            }
        }
    }

    /**
     * GETs the related content. An "ok" response is parsed as QuizContent and fills the related
     * menu, the horizontal cards from all items, and the unspaced cards from the video items. The
     * shimmer placeholder is hidden on success, on a parse failure through finally, and on a
     * request error alike.
     */
    private void loadRelatedContent(String url) {

        n.b<JSONObject> successListener = new n.b<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());

                try {
                    String status = response
                            .getString("status");
                    if (status.equalsIgnoreCase("ok")) {

                        JSONObject results = response
                                .getJSONObject("results");
                        QuizContent content = QuizContent.fromJson(results);

                        if (content != null) {

                            ActivityNavigator.getInstance().populateRelatedMenu(RichMediaDetailsActivity.this, content, relatedContainerPanel);
                            ActivityNavigator.getInstance().populateHorizontalCards(RichMediaDetailsActivity.this, content.getAllItems(), cardViewContainer);
                            ActivityNavigator.getInstance().populateCardsWithoutSpacing(RichMediaDetailsActivity.this, content.getVideoItems(), cardVideoContainer);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    shimmeringLoading.setVisibility(View.GONE);
                }
            }
        };

        n.a errorListener = new n.a() {
            @Override
            public void a(s error) {
                shimmeringLoading.setVisibility(View.GONE);
            }
        };

        // Both parameter maps are empty. The success listener is wrapped in SessionErrorListener
        // like the detail request.
        ApiManager.getInstance().getForm(TAG, url, new SessionErrorListener(this, successListener), errorListener, Collections.EMPTY_MAP, Collections.EMPTY_MAP);
    }

    /**
     * Does nothing unless AdManager's gate allows it. Each partner object that is non-null while
     * interstitialLoaded is true is then asked to show, in the order inmobi, facebook, admob,
     * smaato, as its log line states. Exceptions are printed and swallowed, so the caller's exit
     * still goes ahead.
     */
    private void showInterstitialOnExit() {

        try {

            if (!AdManager.getInstance().shouldShowInterstitial()) {
                return;
            }


            if (inmobiAd != null && interstitialLoaded) {

                Logger.debug(TAG, "[inmobi interstitial] onBackPressed - show inmobi interstitial");
                inmobiAd.b();
            }

            if (facebookAd != null && interstitialLoaded) {
                Logger.debug(TAG, "[facebook interstitial] onBackPressed - show facebook interstitial");
                facebookAd.show();
            }

            if (admobAd != null && interstitialLoaded) {
                Logger.debug(TAG, "[admob interstitial] onBackPressed - show admob interstitial");

                admobAd.b();
            }

            if (smaatoAd != null && interstitialLoaded) {
                Logger.debug(TAG, "[imx interstitial] onBackPressed - show imx interstitial");

                smaatoAd.a();
            }

            // One display is recorded per exit, however many partner fields are non-null.
            if ((inmobiAd != null || facebookAd != null || admobAd != null
                    || smaatoAd != null) && interstitialLoaded) {
                AdManager.getInstance().recordInterstitialDisplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the body panel from data. With a non-empty ad slot list, data is split into
     * paragraphs on blank lines ("\n\n") and ads are placed between runs of paragraphs. With no ad
     * list, the whole text becomes one view. Each text view is registered in descTextViews for
     * later resizing. At the end the shimmer and plain descText are hidden and the rich panel and
     * desc panel are shown.
     */
    private void renderContent(String data) {
        descRichContentPanel.removeAllViews();

        com.f.a.a.a builder = new com.f.a.a.a(this)
                .a(new com.f.a.i.b())
                .g(Color.RED)
                .a(true)
                .a(Color.parseColor("#FF33B5E5"))
                .a(1.6F)
                .b(1.5F)
                .c(1.4F)
                .d(1.3F)
                .e(1.2F)
                .f(1.1F)
                .b(Color.parseColor("#FF99CC00"))
                .c(Color.parseColor("#FFFF4444"))
                .d(Color.parseColor("#FFAA66CC"))
                .e(Color.parseColor("#FFFF8800"))
                .f(Color.parseColor("#FF00DDFF"))
                .a(new com.f.a.e.a(this));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // The builder receives the screen width and one third of the screen height; a 1080 x 1920
        // screen passes (1080, 640).
        builder.a(width, height / 3);

        com.f.a.a_2 config = builder.a();

        com.f.a.b markdown = new com.f.a.b(this);
        markdown.a(com.f.a.h.a.o.a());
        markdown.a(config);

        if (richMedia.getRichContent() != null && richMedia.getRichContent().getAds() != null) {

            ArrayList<HtmlArticle.AdSlot> adSlotList = richMedia.getRichContent().getAds();
            if (adSlotList.size() != 0) {

                ArrayList<Object> orderedContent = new ArrayList<>();

                String[] paragraph = data.split("\\n\\n");
                Logger.debug(TAG, "[markdown] total paragraph - " + paragraph.length);

                // prevParagraph marks where the next text run starts, and slots are taken in list
                // order. A slot at position 0 puts its ad first without moving the start. A
                // position from 1 to paragraph.length - 1 adds the joined run from prevParagraph
                // to that position, then the ad. Any other position is skipped. Example: with 5
                // paragraphs and slots at 0, 2 and 7, the result is ad, run(0,2), ad, and then
                // run(2,5) from below; the slot at 7 is dropped.
                int prevParagraph = 0;
                for (HtmlArticle.AdSlot adSlot : adSlotList) {
                    Logger.debug(TAG, "[markdown] ad - " + adSlot.getLinePosition());

                    if (adSlot.getLinePosition() == 0) {
                        orderedContent.add(adSlot.getItem());
                    } else if (adSlot.getLinePosition() >= 1 && adSlot.getLinePosition() < paragraph.length) {

                        String joinedPara = AppUtils.joinParagraphs(paragraph, prevParagraph, adSlot.getLinePosition());
                        orderedContent.add(joinedPara);

                        prevParagraph = adSlot.getLinePosition();
                        orderedContent.add(adSlot.getItem());

                    }
                }

                // add last content
                String joinedPara = AppUtils.joinParagraphs(paragraph, prevParagraph, paragraph.length);
                // The final run, from the last used position to paragraph.length, is always added,
                // even when every slot was at position 0.
                orderedContent.add(joinedPara);

                Logger.debug(TAG, "[markdown] result size - " + orderedContent.size());

                int cnt = orderedContent.size();
                for (int loop = 0; loop < cnt; loop++) {
                    Object item = orderedContent.get(loop);
                    // Items are told apart by runtime type. AdItem2 goes through loadAdIntoGroup,
                    // AdItem goes through AdManager.showWebAd, and String becomes a text view. Any
                    // other type returned by a slot's getItem is left out.
                    if (item instanceof AdItem2) {

                        AdItem2 ad = (AdItem2) item;
                        Logger.debug(TAG, "[markdown] result - " + ad.getItemId());

                        LinearLayout adContainer = new LinearLayout(this);
                        adContainer.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout.LayoutParams adContainerParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The margins are raw pixels, 30 above and 30 below, not dp.
                        adContainerParams.setMargins(0, 30, 0, 30);
                        adContainer.setLayoutParams(adContainerParams);

                        descRichContentPanel.addView(adContainer);

                        loadAdIntoGroup(ad, adContainer);

                    } else if (item instanceof AdItem) {

                        LinearLayout adContainer = new LinearLayout(this);
                        adContainer.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout.LayoutParams adContainerParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        adContainerParams.setMargins(0, 30, 0, 30);
                        adContainer.setLayoutParams(adContainerParams);

                        descRichContentPanel.addView(adContainer);

                        AdManager.getInstance().showWebAd(this, (AdItem) item, adContainer);

                    } else if (item instanceof String) {
                        String paragraphItem = (String) item;
                        Logger.debug(TAG, "[markdown] result - " + item);

                        com.f.a.c textView = new com.f.a.c(this);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        CharSequence markedup = markdown.a(paragraphItem);
                        textView.setText(markedup);
                        textView.setTextColor(getResources().getColor(R.color.black_text));
                        // Adds 5 dp of extra line spacing, converted to pixels, with a multiplier
                        // of 1; at a density of 2 that is 10 px.
                        textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 1);
                        // Text starts at font_desc. The size spinner changes it later only through
                        // descTextViews.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_desc));

                        descRichContentPanel.addView(textView);
                        descTextViews.add(textView);
                    }
                }
            }
        } else {

            // With no ad list, the full data goes through the same conversion and styling as one
            // paragraph run.
            Logger.debug(TAG, "[markdown] no ad - " + data);
            com.f.a.c textView = new com.f.a.c(this);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence markedup = markdown.a(data);
            textView.setText(markedup);
            textView.setTextColor(getResources().getColor(R.color.black_text));
            textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_desc));

            descRichContentPanel.addView(textView);
            descTextViews.add(textView);
        }

        // Runs after either path, so the loading placeholder and the plain description give way to
        // the rendered panel.
        descShimmering.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        descRichContentPanel.setVisibility(View.VISIBLE);

        descPanel.setVisibility(View.VISIBLE);
    }


    /**
     * Sends a like or an unlike for richMedia based on likesIcon's tag, where ic_like means like.
     * The icon and tag flip before the request goes out and flip back on a non-ok status or a
     * request error. An ok status sets the count from results.total_like. likeInProgress drops
     * further taps until one of the callbacks clears it.
     */
    private void toggleLike() {

        if (likeInProgress) {
            return;
        }

        likeInProgress = true;


        PropertyDao propertyDao = PropertyDao.getInstance();
        String username = propertyDao.getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
        String user_id = propertyDao.getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
        String session_id = propertyDao.getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");

        com.google.a.b.n.a postParams = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", user_id)
                .b("session_id", session_id)
                .b("content_text_id", String.valueOf(richMedia.getId()));

        // like_emoticon_id is "0" for both the like and the unlike request.
        postParams.b("like_emoticon_id", "0");

        // The tag holds a drawable resource id stored as an Integer, so after unboxing the compare
        // is by id value.
        if ((Integer) likesIcon.getTag() == R.drawable.ic_like) {
            likesIcon.setImageResource(R.drawable.ic_like_fill);
            likesIcon.setTag(R.drawable.ic_like_fill);

            n.b<JSONObject> successListener = new n.b<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    Logger.debug(TAG, response.toString());

                    try {
                        String status = response
                                .getString("status");
                        if (status.equalsIgnoreCase("ok")) {

                            JSONObject results = response
                                    .getJSONObject("results");
                            // The count shown is the server's total, not a local increment.
                            // total_like 1200 is shown through AppUtils.formatCount.
                            int totalLike = results.getInt("total_like");
                            likesCountText.setText(AppUtils.formatCount(totalLike));
                        } else {
                            likesIcon.setImageResource(R.drawable.ic_like);
                            likesIcon.setTag(R.drawable.ic_like);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        likeInProgress = false;
                    }
                }
            };

            n.a errorListener = new n.a() {
                @Override
                public void a(s error) {
                    Logger.error(TAG, error.toString());

                    likesIcon.setImageResource(R.drawable.ic_like);
                    likesIcon.setTag(R.drawable.ic_like);
                    likeInProgress = false;
                }
            };

            ApiManager.getInstance().postForm(TAG, ApiManager.getInstance().contentTextSubmitCommentLikeUrl,
                    new SessionErrorListener(this, successListener), errorListener, postParams.b());
        } else {
            // The unlike path mirrors the like path, with the drawables swapped and the unlike
            // URL.
            likesIcon.setImageResource(R.drawable.ic_like);
            likesIcon.setTag(R.drawable.ic_like);

            n.b<JSONObject> successListener = new n.b<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    Logger.debug(TAG, response.toString());

                    try {
                        String status = response
                                .getString("status");
                        if (status.equalsIgnoreCase("ok")) {

                            JSONObject results = response
                                    .getJSONObject("results");
                            int totalLike = results.getInt("total_like");
                            likesCountText.setText(AppUtils.formatCount(totalLike));
                        } else {
                            likesIcon.setImageResource(R.drawable.ic_like_fill);
                            likesIcon.setTag(R.drawable.ic_like_fill);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        likeInProgress = false;
                    }
                }
            };

            n.a errorListener = new n.a() {
                @Override
                public void a(s error) {
                    Logger.error(TAG, error.toString());

                    likesIcon.setImageResource(R.drawable.ic_like_fill);
                    likesIcon.setTag(R.drawable.ic_like_fill);
                    likeInProgress = false;
                }
            };

            ApiManager.getInstance().postForm(TAG, ApiManager.getInstance().contentTextSubmitCommentUnlikeUrl,
                    new SessionErrorListener(this, successListener), errorListener, postParams.b());
        }


    }

    /**
     * Passes slide_bottom for both animation arguments and acts on commentFragment, the instance
     * last created by the comment panel click.
     */
    public void closeCommentPanel() {
        t ft = new android.support.v4.app.n(getSupportFragmentManager())
                .a();
        ft.a(R.anim.slide_bottom, R.anim.slide_bottom);

        ft.a(commentFragment).c();
    }

    /**
     * Only results for loginRequestCode are handled. RESULT_OK from the sign-in screen started by
     * the likes panel runs toggleLike, so the like tapped while signed out goes ahead. Other
     * request codes and cancelled sign-ins are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // hands the comment panel's sign-in result on to it, which then sends the pending comment
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == loginRequestCode) {
            if (resultCode == RESULT_OK) {
                toggleLike();
            }
        }
    }

    @Override
    public void onBackPressed() {

        android.support.v4.app.n fm = new android.support.v4.app.n(getSupportFragmentManager());

        Logger.debug(TAG,  ">>>> x " + fm.c().contains(commentFragment));

        // While commentFragment is among the manager's fragments, back is handled by closeCommentPanel
        // and the activity stays open. Only otherwise does the exit interstitial run.
        if (fm.c().contains(commentFragment)) {
            closeCommentPanel();
        } else {
            // showInterstitialOnExit runs before super.onBackPressed starts finishing the
            // activity.
            showInterstitialOnExit();
            super.onBackPressed();
        }
    }

    /**
     * Finds the views and sets up the text size spinner, the app bar height, the error retry, the
     * tag list and the click handlers. Then it binds the intent object and starts the detail
     * fetch. relatedAdapter must exist before bindData sets its items, which is why
     * setupRelatedList runs first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.richmedia_details);

        // Must exist before any rendering or spinner callback reaches setDescriptionTextSize.
        descTextViews = new ArrayList<>();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        videoScrollView = (HorizontalScrollView) findViewById(R.id.container_video_scroll);
        videoScrollView.setSmoothScrollingEnabled(true);
        scrollView = (HorizontalScrollView) findViewById(R.id.container_scroll_view);
        scrollView.setSmoothScrollingEnabled(true);
        cardViewContainer = (ViewGroup) findViewById(R.id.card_view_container);
        cardVideoContainer = (ViewGroup) findViewById(R.id.card_video_container);

        // Show the Up button in the action bar.
        toolbar.setNavigationIcon(R.drawable.md_nav_back);

        imageView = (ImageView) findViewById(R.id.image_iv);
        // Uses the same medium, large, small fallback as bindData and reads richMedia at click
        // time, so after the fetch it opens the fetched image.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imagePath = richMedia.getImageMedium();
                if (AppUtils.isNullOrEmpty(imagePath)) {
                    imagePath = richMedia.getImageLarge();
                    if (AppUtils.isNullOrEmpty(imagePath)) {
                        imagePath = richMedia.getImageSmall();
                    }
                }

                startActivity(FullscreenImageActivity.createIntent(RichMediaDetailsActivity.this,
                        imagePath, richMedia.getTitle()));
            }
        });

        titleText = (TextView) findViewById(R.id.title_tx);


        descPanel = findViewById(R.id.desc_panel);
        descText = (TextView) findViewById(R.id.desc_tx);
        descShimmering = findViewById(R.id.desc_shimmering);

        descRichContentPanel = (LinearLayout) findViewById(R.id.desc_rich_content_panel);

        viewsTotalText = (TextView) findViewById(R.id.views_total_tx);
        updateText = (TextView) findViewById(R.id.update_tx);

        likesCountText = (TextView) findViewById(R.id.likes_count_tx);
        commentsCountText = (TextView) findViewById(R.id.comments_count_tx);
        commentPanel = findViewById(R.id.comment_panel);

        likesPanel = findViewById(R.id.likes_panel);
        likesIcon = (ImageView) findViewById(R.id.likes_icon_tx);

        errorView = (ErrorView) findViewById(R.id.error_view);

        sharePanel = findViewById(R.id.share_panel);
        relatedContainerPanel = (ViewGroup) findViewById(R.id.related_container_panel);
        shimmeringLoading = findViewById(R.id.shimmering_loading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        backToTopButton = (FloatingActionButton) findViewById(R.id.back_to_top_btn);
        contentScrollView = (NestedScrollView) findViewById(R.id.scroll_content_sv);

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        //set width
        sizeSpinner = (AppCompatSpinner) findViewById(R.id.spinner_txt);
        // The drop-down width is 350 pixels.
        sizeSpinner.setDropDownWidth(350);
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The cases follow the adapter list order below: 0 is "Small Text" with font_desc
                // and font_title, and 1 is "Large Text" with the large dimensions. The body views
                // and the title always change together.
                switch (pos) {
                    case 0:
                        setDescriptionTextSize(getResources().getDimension(R.dimen.font_desc));
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_title));
                        break;
                    case 1:
                        setDescriptionTextSize(getResources().getDimension(R.dimen.font_desc_large));
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_title_large));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Adding or reordering entries here needs matching cases in onItemSelected.
        final List<String> list = new ArrayList<String>();
        list.add("Small Text");
        list.add("Large Text");

        // Creating adapter for spinner
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        sizeSpinner.setAdapter(dataAdapter);

        // set appbar size
        CoordinatorLayout.LayoutParams appBarLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The bar height is half the window height, with the integer division done first. 1920 px
        // gives 1920 / 6 = 320, times 3 = 960. 1925 px also gives 960, because the remainder is
        // dropped before multiplying.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int windowHeight = displayMetrics.heightPixels;

        int barHeight = windowHeight / 6;
        barHeight = barHeight * 3;  // 50% of window height

        appBarLayoutParams.height = barHeight;
        appBarLayout.setLayoutParams(appBarLayoutParams);

        // Retrying from the error view closes this screen instead of repeating the request.
        errorView.setOnRetryListener(new tr.xip.errorview.c() {
            @Override
            public void a() {
                RichMediaDetailsActivity.this.finish();
            }
        });

        // The adapter is created before setupRelatedList attaches it to the RecyclerView.
        relatedAdapter = new TagAdapter();
        setupRelatedList(recyclerView);

        // bindData(true) shows what the extra already holds while the details request runs.
        // Without the extra, nothing is bound or requested.
        if (getIntent().hasExtra("richmedia_obj")) {
            richMedia = (ContentItem2) getIntent().getSerializableExtra("richmedia_obj");
            bindData(true);

            loadRichMediaDetails(richMedia.getDetailUrl());
        }

        // A tap anywhere on the toolbar exits the way back does, showing a loaded interstitial
        // first, but it does not check for the comment fragment.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialOnExit();
                finish();
            }
        });
        sharePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // richMedia is null only when no extra was passed; in that case the tap does
                // nothing.
                if (richMedia != null) {
                    Application.getInstance().shareText(richMedia.getTitle(), richMedia.getShareUrl(), null);
                }
            }
        });

        commentPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes slide_up and slide_bottom as animations, and passes
                // container_comment_fragment with the new fragment.
                if (richMedia != null) {
                    t ft = new android.support.v4.app.n(getSupportFragmentManager())
                            .a();

                    ft.a(R.anim.slide_up, R.anim.slide_bottom);

                    // Each tap creates a new fragment and replaces the field. onBackPressed and
                    // closeCommentPanel act on the latest one.
                    commentFragment = CommentFragment.newInstance(richMedia);
                    ft.a(R.id.container_comment_fragment, commentFragment);

                    ft.c();
                }
            }
        });

        likesPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user counts as signed in only when the account state equals ACCOUNT_SIGNED_IN. With
                // no stored state the default ACCOUNT_GUEST applies, so the user is sent to sign in.
                if (PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                        RichMediaDetailsActivity.this.getString(R.string.account_state_prop),
                        PropertyDao.ACCOUNT_GUEST).equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
                    toggleLike();
                } else {
                    startActivityForResult(SignInActivity.createIntentForResult(RichMediaDetailsActivity.this, true), loginRequestCode);
                }
            }
        });

        // The scroll listener needs API 23 (M), so on older devices the back-to-top button is
        // never shown by scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Logger.debug(TAG, "pos - " + scrollX + "." + scrollY + "." + oldScrollX + "." + oldScrollY);

                    // Acts only while the button is GONE, and shows it once vertical scroll passes
                    // 5000 px.
                    if (backToTopButton.getVisibility() == View.GONE) {
                        if (scrollY > 5000) {
                            backToTopButton.show();
                        }
                    }
                }
            });
        }

        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fullScroll(FOCUS_UP) jumps up and smoothScrollTo(0, 0) settles at the very top.
                // The app bar is expanded so the header image shows again, then the button hides.
                contentScrollView.fullScroll(View.FOCUS_UP);
                contentScrollView.smoothScrollTo(0, 0);

                appBarLayout.setExpanded(true);
                backToTopButton.hide();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Home finishes the activity without the exit interstitial. Every item returns true, whether
     * handled here or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
