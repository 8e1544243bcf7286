/*
 * Loads advertisements from four partner SDKs, picked by the case-insensitive partner names
 * "inmobi", "facebook", "admob" and "smaato", and places them into persistent-banner, banner,
 * native, web and interstitial slots. Each show method builds the partner's view or ad object,
 * attaches it to a container the caller supplies, registers a listener and then starts the
 * request. On failure, most listeners call a dispatcher again with the secondary partner as the
 * primary and null as its fallback, so one call tries at most two partners. Interstitial and
 * preroll display counts and last-display timestamps are stored through PropertyDao and checked by
 * shouldShowInterstitial and shouldShowPreroll against limits from remote config. One instance is
 * created eagerly and shared, and the static enabled flag gates only the admob banner paths.
 */
package com.melvolin.smarrt.service2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.n;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.ui.DeepLinkActivity;
import com.melvolin.smarrt.ui.MarketPlaceActivity;
import com.melvolin.smarrt.ui.VODDetailsActivity;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.AdItem2.AdPartner;
import com.melvolin.smarrt.ui.content.PersistentBannerConfig;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.DateUtil;
import com.melvolin.smarrt.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.smaato.soma.q;
import com.smaato.soma.x;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no instance fields. Each request keeps its own views, partners and placement ids inside
 * its listener closures, so overlapping requests on different containers share no state through
 * this object.
 */
public class AdManager {
    /**
     * Tag passed to most Logger.debug calls in this class. It is also the first argument of
     * ApiManager.postForm when the persistent banner is requested.
     */
    private final static String logTag = "c";

    /**
     * Created during class initialization, before the static block runs, so getInstance never
     * returns null and needs no locking.
     */
    private static volatile AdManager instance = new AdManager();

    /**
     * Public, mutable switch that is read only by the admob branch of showPersistentBanner and by
     * showAdmobBanner. When it is false, those calls add nothing to the container. Other partners,
     * admob interstitials and admob native ads ignore it.
     */
    public static boolean enabled = true;

    static {
        // Runs once, the first time the class is initialized, and hands the singleton to the
        // application object. Because the field initializer runs first, instance is already set at
        // this point.
        Application.getInstance().addObject(instance);
    }

    /**
     * private constructor to prevent direct instantiation
     * make call to static factory method "getInstance()"
     */
    private AdManager() {
    }

    /**
     * Returns the single instance created at class load. No new instance is ever built after that.
     */
    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Sends an event under the AnalyticsTracker.ads category, with the placement prefixed as
     * "placement-" in the extra. For example, placement "1234" is sent as "placement-1234". A null
     * placement sends nothing at all.
     */
    private void trackEvent(String category, String action, String placement) {
        if (placement != null) {
            AnalyticsTracker.getInstance().sendEventWithExtra(AnalyticsTracker.ads, category, action,
                    "placement-" + placement);
        }
    }


    /**
     * Waits 1500 ms via Application.postDelayed, then posts the stored user credentials as a form
     * to the persistent-banner URL. Depending on the JSON reply, it either shows a banner in the
     * top or bottom container or empties both containers. Every exception, whether in the delayed
     * task or in the response handler, is printed and swallowed, so a failure leaves the screen as
     * it was. The activity is used only after the delay, so its layout must still contain both
     * persistent_ad views at that time.
     */
    public void loadPersistentBanner(final Activity activity) {
        Application.getInstance().postDelayed(new Runnable() {
            public void run() {
                try {
                    // Response handler passed to postForm. It reads status, results.data and the
                    // optional position, ads_repeat and repeat_delay fields.
                    n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {
                            Logger.debug(logTag, response.toString());
                            try {
                                // Only a status of "ok", in any letter case, leads to a banner.
                                // Any other status empties both persistent containers. A reply
                                // with no status field throws JSONException, which the outer catch
                                // swallows, leaving the containers unchanged.
                                if (response.getString("status").equalsIgnoreCase("ok")) {

                                    JSONObject results = response.getJSONObject("results");
                                    try {
                                        // If AdItem2.fromJson returns null, nothing is shown and
                                        // nothing is cleared. A parse exception here is caught by
                                        // the inner catch in the same way.
                                        AdItem2 adItem = AdItem2.fromJson(results.getJSONObject("data"));
                                        if (adItem != null) {
                                            // Each optional field falls back when it is missing or
                                            // JSON null: position to "bottom", ads_repeat to false
                                            // and repeat_delay to 10. Because has() and isNull()
                                            // are both checked, an explicit null behaves the same
                                            // as a missing key.
                                            String position =
                                                    results.has("position") && !results.isNull("position") ?
                                                            results.getString("position") : "bottom";
                                            boolean enabled =
                                                    results.has("ads_repeat") && !results.isNull("ads_repeat") ?
                                                            results.getBoolean("ads_repeat") : false;
                                            int tick =
                                                    results.has("repeat_delay") && !results.isNull("repeat_delay") ?
                                                            results.getInt("repeat_delay") : 10;
                                            // The position string is stored through setLabel,
                                            // ads_repeat through setEnabled and repeat_delay
                                            // through setPosition. showPersistentBanner later
                                            // reads getLabel to choose between top and bottom
                                            // layout rules for the inmobi branch.
                                            adItem.setLabel(position);
                                            adItem.setEnabled(enabled);
                                            adItem.setPosition(tick);

                                            // The bottom container is the default, and only the
                                            // label "top" switches to the top container. The
                                            // VODDetailsActivity and MarketPlaceActivity branches
                                            // select the same bottom id as the default, so the
                                            // label is the only input that changes the result.
                                            RelativeLayout container = activity.findViewById(R.id.persistent_ad_bottom);
                                            if (adItem.getLabel().equalsIgnoreCase("top")) {
                                                container = activity.findViewById(R.id.persistent_ad_top);
                                            } else if (activity instanceof VODDetailsActivity) {
                                                container = activity.findViewById(R.id.persistent_ad_bottom);
                                            } else if (activity instanceof MarketPlaceActivity) {
                                                container = activity.findViewById(R.id.persistent_ad_bottom);
                                            }

                                            // Starts the partner cascade with the primary partner
                                            // and the secondary partner as its one fallback.
                                            showPersistentBanner(activity, container, adItem, adItem.getPrimaryPartner(), adItem.getSecondaryPartner());
                                        }
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                    }

                                } else {
                                    // remove persistent ad
                                    removePersistentAds(activity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    // The error handler does nothing, so a failed request leaves any banner
                    // already on screen in place and clears nothing.
                    n.a_2 errorListener = new n.a_2() {
                        @Override
                        public void a(s error) {
                        }
                    };

                    // The white_label_id string resource is appended directly to the base
                    // persistent-banner URL, with no separator added here.
                    String url = ApiManager.getInstance().adsBannerPersistentUrl + Application.getInstance().getString(R.string.white_label_id);
                    // Each credential defaults to an empty string when it is not stored, so the
                    // form is still posted when no user is signed in.
                    String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, activity.getString(R.string.account_username_prop), "");
                    String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, activity.getString(R.string.account_user_id_prop), "");
                    String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, activity.getString(R.string.account_session_id_prop), "");

                    // Form fields are built with chained i() and b() calls on com.google.a.b.n.
                    // The keys are username, user_id and session_id, in that order.
                    com.google.a.b.n params =
                            com.google.a.b.n.i().b("username", username)
                                    .b("user_id", userId)
                                    .b("session_id", sessionId)
                                    .b();

                    // logTag is passed as postForm's first argument, along with the URL, both
                    // handlers and the form fields.
                    ApiManager.getInstance().postForm(logTag, url, successListener, errorListener, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }

    /**
     * Empties both persistent containers without changing their visibility. Precondition: the
     * activity's layout holds both persistent_ad_bottom and persistent_ad_top, because both
     * lookups are used directly.
     */
    private void removePersistentAds(Activity activity) {
        RelativeLayout bottomBanner = activity.findViewById(R.id.persistent_ad_bottom);
        RelativeLayout topBanner = activity.findViewById(R.id.persistent_ad_top);
        bottomBanner.removeAllViews();
        topBanner.removeAllViews();
    }

    /**
     * Fills adContainer with one banner from the partner named by primaryPartner. A null primary,
     * or a name other than the four handled, leaves the container untouched. Each branch calls
     * removeAllViews before adding its view, so a fallback replaces the failed banner rather than
     * stacking on it. The inmobi, facebook and smaato failure callbacks call this method again
     * with secondaryPartner as the primary and null as the fallback, so a third partner is never
     * tried.
     */
    public void showPersistentBanner(final Activity activity, final RelativeLayout adContainer,
                                     final AdItem2 adItem,
                                     final AdPartner primaryPartner,
                                     final AdPartner secondaryPartner) {
        if (primaryPartner != null && primaryPartner.getPartnerName().equalsIgnoreCase("inmobi")) {
            // After trimming, the placement id must be a decimal number. Otherwise Long.parseLong
            // throws NumberFormatException before any view is touched, and the exception goes to
            // the caller.
            final long placementId = Long.parseLong(primaryPartner.getPlacementId().trim());
            final com.inmobi.a.f_2 banner = new com.inmobi.a.f_2(activity, placementId);
            banner.setAnimationType(com.inmobi.a.f_2.a_2.ROTATE_HORIZONTAL_AXIS);
            banner.setListener(new com.inmobi.a.f_2.b_2() {
                public void a(com.inmobi.a.f_2 inmobiBannerAd) {
                    Logger.debug(logTag, "[inmobi banner persistent] onAdLoadSucceeded");
                }

                // This two-argument callback logs status.b() and is the only callback in this
                // listener that tries the secondary partner. The retry targets the same container,
                // and that call clears it first.
                public void a(com.inmobi.a.f_2 inmobiBannerAd, com.inmobi.a.e_2 inmobiAdRequestStatus) {
                    Logger.debug(logTag, "[inmobi banner persistent] Banner ad failed: " + inmobiAdRequestStatus.b());
                    if (secondaryPartner != null) {
                        showPersistentBanner(activity, adContainer, adItem, secondaryPartner, null);
                    }
                }

                public void a(com.inmobi.a.f_2 inmobiBannerAd, Map<Object, Object> map) {
                    Logger.debug(logTag, "[inmobi banner persistent] onAdInteraction");
                }

                public void b(com.inmobi.a.f_2 inmobiBannerAd) {
                    Logger.debug(logTag, "[inmobi banner persistent] onAdDisplayed");
                }

                public void b(com.inmobi.a.f_2 inmobiBannerAd, Map<Object, Object> map) {
                    Logger.debug(logTag, "[inmobi banner persistent] onAdRewardActionCompleted");
                }

                public void c(com.inmobi.a.f_2 inmobiBannerAd) {
                    Logger.debug(logTag, "[inmobi banner persistent] onAdDismissed");
                }

                public void d(com.inmobi.a.f_2 inmobiBannerAd) {
                    Logger.debug(logTag, "[inmobi banner persistent] onUserLeftApplication");
                }
            });
            // Height is 50 dp rounded to pixels by AppUtils.dpToPxRounded. The banner's layout
            // width is FILL_PARENT, so it spans the container.
            Integer width = AppUtils.dpToPxRounded(320);
            Integer height = AppUtils.dpToPxRounded(50);

            RelativeLayout.LayoutParams layoutParams;
            // Both cases build the same params. Only the bottom case adds ALIGN_PARENT_BOTTOM, and
            // CENTER_HORIZONTAL is added to both afterwards.
            if (adItem.getLabel().equalsIgnoreCase("top")) {
                // top position
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
            } else {
                // bottom position
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            banner.setLayoutParams(layoutParams);

            // The order is clear, show, add, then banner.a(). The listener and layout params are
            // already set on the view before it is attached and before a() is called.
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(banner);
            banner.a();
        } else if (primaryPartner != null && primaryPartner.getPartnerName().equalsIgnoreCase("facebook")) {
            // The facebook persistent banner is always created at AdSize.BANNER_HEIGHT_50,
            // whatever the label or device. The view is added to the container before its listener
            // is set and before loadAd.
            String placementId = primaryPartner.getPlacementId().trim();
            AdView adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                public void onAdClicked(Ad arg0) {
                    Logger.debug(logTag, "[facebook banner persistent] onAdClicked");
                }

                public void onAdLoaded(Ad arg0) {
                    Logger.debug(logTag, "[facebook banner persistent] onAdLoaded");
                }

                // Tries the secondary partner in the same container. The failed AdView stays in
                // place until the recursive call clears the container, which happens only if the
                // secondary's name is one of the four handled.
                public void onError(Ad arg0, AdError error) {
                    Logger.debug(logTag, "[facebook banner persistent] onError - " + error.getErrorMessage());
                    if (secondaryPartner != null) {
                        showPersistentBanner(activity, adContainer, adItem, secondaryPartner, null);
                    }
                }

                public void onLoggingImpression(Ad arg0) {
                    Logger.debug(logTag, "[facebook banner persistent] onLoggingImpression");
                }
            });
            adView.loadAd();
        } else if (primaryPartner != null && primaryPartner.getPartnerName().equalsIgnoreCase("admob")) {
            // The static enabled flag gates only this branch of the persistent cascade. When it is
            // false, the container keeps whatever it already held.
            if (enabled) {
                // The trimmed placement id becomes the ad unit id, and size d_2.a is used for
                // every persistent admob placement.
                com.google.android.gms.ads.e_2 adView = new com.google.android.gms.ads.e_2(activity);
                adView.setAdUnitId(primaryPartner.getPlacementId().trim());
                adView.setAdSize(com.google.android.gms.ads.d_2.a);
                com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();

                // Every callback in this listener only logs. No admob persistent callback tries
                // the secondary partner.
                adView.setAdListener(new com.google.android.gms.ads.a_2() {
                    @Override
                    public void a() {
                        Logger.debug(logTag, "[admob ad banner] loaded");
                    }

                    @Override
                    public void a(int errorCode) {
                        Logger.debug(logTag, "[admob banner persistent] loaded " + errorCode);
                    }

                    @Override
                    public void d() {
                        Logger.debug(logTag, "[admob ad banner] opened");
                    }

                    @Override
                    public void e() {
                        Logger.debug(logTag, "[admob banner persistent] leftApplication");
                    }

                    @Override
                    public void f() {
                        Logger.debug(logTag, "[admob ad banner] closed");
                    }
                });

                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
                adView.a(adRequest);
            }
        } else if (primaryPartner != null && primaryPartner.getPartnerName().equalsIgnoreCase("smaato")) {
            // The "pub" setting falls back to the imx_ad_space_320x50 string resource. Both pub
            // and the trimmed placement must parse with Integer.parseInt, or the exception is
            // thrown before the banner is attached.
            final com.smaato.soma.k smaatoBanner = new com.smaato.soma.k(activity);
            smaatoBanner.getAdSettings().a(com.smaato.soma.c_2.DEFAULT);
            String pubId = (primaryPartner.getSettings().get("pub") != null) ?
                    primaryPartner.getSettings().get("pub") : activity.getString(R.string.imx_ad_space_320x50);
            String placementId = primaryPartner.getPlacementId().trim();

            smaatoBanner.getAdSettings().a(Integer.parseInt(pubId));
            smaatoBanner.getAdSettings().b(Integer.parseInt(placementId));

            // Auto reload is turned off and the view is attached before the listener is set and
            // f() is called.
            smaatoBanner.setAutoReloadEnabled(false);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(smaatoBanner);
            smaatoBanner.a(new com.smaato.soma.e_2() {
                public void a(com.smaato.soma.d_2 sender, x error) {
                    Logger.debug(logTag, "[imx banner persistent] onReceiveAd: " + error.k());
                    // Only q.NO_ERROR counts as success. Any other status hides the container,
                    // removes this banner and then tries the secondary partner, which sets the
                    // container visible again in its own branch.
                    if (error.k() == q.NO_ERROR) {
                        Logger.debug(logTag, "[imx banner persistent] available");
                        adContainer.setVisibility(View.VISIBLE);
                        // In this branch, both the impression event and the request event use
                        // pubId as the placement value, not the placement id.
                        trackEvent(AnalyticsTracker.adImxBannerImpressed, AnalyticsTracker.adImxPlacement,
                                pubId);
                    } else {
                        Logger.debug(logTag, "[imx banner persistent] error");
                        adContainer.setVisibility(View.GONE);
                        adContainer.removeView(smaatoBanner);
                        if (secondaryPartner != null) {
                            showPersistentBanner(activity, adContainer, adItem, secondaryPartner, null);
                        }
                    }
                }
            });
            smaatoBanner.f();
            trackEvent(AnalyticsTracker.adImxBannerRequest, AnalyticsTracker.adImxPlacement,
                    pubId);
        }
    }

    /**
     * Inflates base_item_ad, appends it to layoutContainer and loads adItem's URL into its
     * WebView, which stays hidden behind a progress bar until a page finishes with status 200.
     * adItem.loaded is the shared state. It is cleared when a page starts or fails, set when a
     * page finishes cleanly, and read both to skip loading and to decide whether taps leave the
     * view. If loaded is already true on entry, the view is appended but no URL is loaded, so its
     * WebView stays hidden.
     */
    public void showWebAd(final Activity activity, final AdItem adItem, final ViewGroup layoutContainer) {
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so its layout params come from the addView call rather than
        // from the XML root.
        View adView = inflater.inflate(R.layout.base_item_ad, null, false);

        final String initUrl = adItem.getUrl();

        final WebView adWebView = adView.findViewById(R.id.ad_webview);

        final ProgressBar adLoadingBar = adView.findViewById(R.id.ad_loading_bar);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        // This is the addView(view, index, params) overload, and MATCH_PARENT equals -1 as the
        // index, which appends the view at the end. Width and height come from layoutParams:
        // MATCH_PARENT by WRAP_CONTENT.
        layoutContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);

        // Scripts run in the ad page, and both scroll bars are hidden, so the page shows without
        // scroll chrome.
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.setVerticalScrollBarEnabled(false);
        adWebView.setHorizontalScrollBarEnabled(false);

        // The app cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes and stored in the
        // activity's cache directory. The SDK checks here and on the next block only exclude very
        // old API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            adWebView.getSettings().setAppCacheMaxSize(2 * 1024 * 1024);
            adWebView.getSettings().setAppCachePath(activity.getCacheDir().getAbsolutePath());
            adWebView.getSettings().setAppCacheEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            adWebView.getSettings().setAllowFileAccess(true);
        }
        adWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Starts hidden. onPageFinished reveals it only while statusCode is 200, and the progress
        // bar covers the wait.
        adWebView.setVisibility(View.GONE);

        final WebViewClient mWebViewClient = new WebViewClient() {
            // Starts at 200 and is changed only by handleError, to the error code or to 404.
            // onPageFinished shows the page only while it equals 200.
            int statusCode = 200;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug(logTag, "onReceivedError errorCode - " + errorCode);
                handleError(errorCode);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.debug(logTag, "onReceivedError - error: " + error.toString());
                super.onReceivedError(view, request, error);
                handleError(error.getErrorCode());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug(logTag, "shouldOverrideUrlLoading - " + url);
                if (!url.equalsIgnoreCase(initUrl) && adItem.loaded) {
                    try {
                        Uri uri = Uri.parse(url);
                        if (url.startsWith("http")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = DeepLinkActivity.createUriIntent(activity, url);
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The link counts as handled even when starting the activity threw, so the
                    // WebView does not navigate either way.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug(logTag, "onPageStarted - " + url);
                adLoadingBar.setVisibility(View.VISIBLE);
                adItem.loaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Title-based failure detection: a title that starts with "404", equals "Webpage
                // not available", or equals the initial URL (ignoring case) sets statusCode to
                // 404. For example, the title "404 Not Found" gives statusCode 404, and
                // handleError hides both views and leaves loaded false.
                Logger.debug(logTag, "onPageFinished - title: " + view.getTitle() + " " + statusCode + " " + url);
                super.onPageFinished(view, url);

                if (view.getTitle() != null) {
                    if (view.getTitle().startsWith("404") ||
                            view.getTitle().equalsIgnoreCase("Webpage not available") ||
                            view.getTitle().equalsIgnoreCase(initUrl)) {
                        statusCode = 404;
                        handleError(statusCode);
                    }
                }

                // Reveals the page and sets loaded only when no error has been recorded for this
                // client.
                if (statusCode == 200) {
                    adLoadingBar.setVisibility(View.GONE);
                    adWebView.setVisibility(View.VISIBLE);

                    adItem.loaded = true;
                }

                // The current URL is recorded even when the page was treated as an error.
                adItem.setCurrentUrl(url);
            }

            // Stores the code so that onPageFinished skips revealing the page, hides both the
            // spinner and the WebView, and clears loaded so that shouldOverrideUrlLoading no
            // longer sends links outside.
            private void handleError(int errorCode) {
                Logger.debug(logTag, "handleError - " + errorCode);

                statusCode = errorCode;
                adLoadingBar.setVisibility(View.GONE);
                adWebView.setVisibility(View.GONE);

                adItem.loaded = false;
            }
        };

        adWebView.setWebViewClient(mWebViewClient);
        // The client is attached before loadUrl, so the first page's callbacks are already
        // handled.
        if (!adItem.loaded) {
            adWebView.loadUrl(initUrl);
        }
    }

    /**
     * Dispatches by case-insensitive partner name to the per-partner interstitial method. A null
     * primary, or an unknown name, does nothing. On failure, each per-partner method calls back
     * here with its secondary partner and null.
     */
    public void showInterstitialAd(final Activity activity,
                                   final AdPartner primaryPartner,
                                   final AdPartner secondaryPartner) {

        if (primaryPartner != null) {
            if (primaryPartner.getPartnerName().equalsIgnoreCase("inmobi")) {
                showInmobiInterstitial(activity, primaryPartner, secondaryPartner);
            } else if (primaryPartner.getPartnerName().equalsIgnoreCase("facebook")) {
                showFacebookInterstitial(activity, primaryPartner, secondaryPartner);
            } else if (primaryPartner.getPartnerName().equalsIgnoreCase("admob")) {
                showAdmobInterstitial(activity, primaryPartner, secondaryPartner);
            } else if (primaryPartner.getPartnerName().equalsIgnoreCase("smaato")) {
                showSmaatoInterstitial(activity, primaryPartner, secondaryPartner);
            }
        }
    }

    /**
     * Adds one to the stored interstitial_display_count, which starts at "0", and stamps
     * last_interstitial_display with DateUtil.currentTimestamp. shouldShowInterstitial reads both.
     * It is called from the facebook, admob and inmobi display callbacks, but not from the smaato
     * path. If the stored count is not an integer, parseInt throws to the caller.
     */
    public void recordInterstitialDisplay() {
        int lastCount = Integer.parseInt(PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                Application.getInstance().getString(R.string.interstitial_display_count),
                "0"));
        lastCount += 1;
        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
                Application.getInstance().getString(R.string.interstitial_display_count),
                String.valueOf(lastCount));

        String dateNow = DateUtil.currentTimestamp();
        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
                Application.getInstance().getString(R.string.last_interstitial_display),
                dateNow);
    }

    /**
     * Builds a com.smaato.soma.interstitial.c_2 from the application context. "pub" falls back to
     * the imx_ad_space_320x50 resource, and pub and the trimmed placement must both parse as ints.
     */
    public void showSmaatoInterstitial(final Activity activity,
                                       final AdPartner primaryPartner,
                                       final AdPartner secondaryPartner) {
        final com.smaato.soma.interstitial.c_2 smaatoInterstitial =
                new com.smaato.soma.interstitial.c_2(activity.getApplicationContext());
        String pubId = (primaryPartner.getSettings().get("pub") != null) ?
                primaryPartner.getSettings().get("pub") : activity.getString(R.string.imx_ad_space_320x50);
        final String placementId = primaryPartner.getPlacementId().trim();

        smaatoInterstitial.getAdSettings().a(Integer.parseInt(pubId));
        smaatoInterstitial.getAdSettings().b(Integer.parseInt(placementId));
        // Besides the pub and placement ids, one more setting is passed as false, and location
        // updates are turned off before the listener is attached.
        smaatoInterstitial.getAdSettings().a(false);

        smaatoInterstitial.setLocationUpdateEnabled(false);

        // Of the callbacks in this listener, only e() tries the secondary partner. a() tracks an
        // impression and then calls a() on the same interstitial object.
        smaatoInterstitial.a(new com.smaato.soma.interstitial.d_2() {
            @Override
            public void a() {
                Logger.debug(logTag, "[imx interstitial ad] impressed");
                trackEvent(AnalyticsTracker.adImxInterstitialImpressed,
                        AnalyticsTracker.adImxPlacement, placementId);

                smaatoInterstitial.a();
            }

            @Override
            public void b() {
                Logger.debug(logTag, "[imx interstitial ad] loaded");
                trackEvent(AnalyticsTracker.adImxInterstitialLoaded,
                        AnalyticsTracker.adImxPlacement, placementId);
            }

            @Override
            public void c() {
                Logger.debug(logTag, "[imx interstitial ad] clicked");
                trackEvent(AnalyticsTracker.adImxInterstitialClicked,
                        AnalyticsTracker.adImxPlacement, placementId);

            }

            @Override
            public void d() {

            }

            // Logs and tries the secondary through showInterstitialAd, which passes null as the
            // next fallback.
            @Override
            public void e() {
                Logger.debug(logTag, "[imx interstitial ad] failed");
                if (secondaryPartner != null) {
                    showInterstitialAd(activity, secondaryPartner, null);
                }
            }
        });

        // The request event is tracked before f() is called on the interstitial.
        trackEvent(AnalyticsTracker.adImxInterstitialRequest,
                AnalyticsTracker.adImxPlacement, placementId);
        smaatoInterstitial.f();
    }

    /**
     * Does nothing unless the partner name is "facebook". The placement id is used untrimmed here,
     * unlike the banner and native paths.
     */
    public void showFacebookInterstitial(final Activity activity,
                                         final AdPartner primaryPartner,
                                         final AdPartner secondaryPartner) {
        if (primaryPartner.getPartnerName().equalsIgnoreCase("facebook")) {
            final String placementId = primaryPartner.getPlacementId();
            final InterstitialAd interstitialAd = new InterstitialAd(activity, placementId);

            interstitialAd.setAdListener(new InterstitialAdListener() {
                public void onAdClicked(Ad arg0) {
                    Logger.debug(logTag, "[facebook interstitial] interstitial ad clicked!");
                    trackEvent(AnalyticsTracker.adFacebookInterstitialClicked,
                            AnalyticsTracker.adFacebookPlacement, placementId);
                }

                public void onAdLoaded(Ad arg0) {
                    Logger.debug(logTag, "[facebook interstitial] ad loaded!");

                    trackEvent(AnalyticsTracker.adFacebookInterstitialLoaded,
                            AnalyticsTracker.adFacebookPlacement, placementId);

                    // After a load, a 3000 ms timer ticking every 1000 ms logs the remaining time
                    // and calls show() when it finishes. An exception from show() is printed and
                    // ignored, and no fallback follows.
                    new CountDownTimer(3000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            Logger.debug(logTag, "[facebook interstitial] tick - " + millisUntilFinished);
                        }

                        public void onFinish() {
                            try {
                                interstitialAd.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }

                // Logs the error message and tries the secondary partner, which may be any of the
                // four names.
                public void onError(Ad arg0, AdError error) {
                    Logger.debug(logTag, "[facebook interstitial] Error:" + error.getErrorMessage());
                    if (secondaryPartner != null) {
                        showInterstitialAd(activity, secondaryPartner, null);
                    }
                }

                public void onInterstitialDismissed(Ad arg0) {
                    Logger.debug(logTag, "[facebook interstitial] Interstitial Ad dismissed!");
                }

                // Only the displayed callback calls recordInterstitialDisplay, so the stored count
                // reflects shown interstitials, not loaded ones.
                public void onInterstitialDisplayed(Ad arg0) {
                    Logger.debug(logTag, "[facebook interstitial] Interstitial Ad displayed!");
                    recordInterstitialDisplay();
                    trackEvent(AnalyticsTracker.adFacebookInterstitialDisplayed,
                            AnalyticsTracker.adFacebookPlacement, placementId);
                }

                public void onLoggingImpression(Ad arg0) {
                    Logger.debug(logTag, "[facebook interstitial] impression logged!");
                    trackEvent(AnalyticsTracker.adFacebookInterstitialImpressed,
                            AnalyticsTracker.adFacebookPlacement, placementId);
                }
            });
            // The request event is tracked before loadAd starts the request.
            trackEvent(AnalyticsTracker.adFacebookRequested,
                    AnalyticsTracker.adFacebookPlacement, placementId);

            interstitialAd.loadAd();
        }
    }

    /**
     * Does nothing unless the partner name is "admob". It is not gated by the static enabled flag,
     * and the placement id is passed untrimmed to interstitial.a.
     */
    public void showAdmobInterstitial(final Activity activity,
                                      final AdPartner primaryPartner,
                                      final AdPartner secondaryPartner) {
        if (primaryPartner.getPartnerName().equalsIgnoreCase("admob")) {
            final String placementId = primaryPartner.getPlacementId();
            final com.google.android.gms.ads.h interstitial = new com.google.android.gms.ads.h(activity);
            interstitial.a(placementId);
            com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();

            interstitial.a(new com.google.android.gms.ads.a_2() {
                @Override
                public void a() {
                    Logger.debug(logTag, "[admob interstitial ad] loaded");

                    trackEvent(AnalyticsTracker.adMobInterstitialLoaded,
                            AnalyticsTracker.adMobPlacement, placementId);

                    // Uses the same 3000 ms delay with 1000 ms ticks as the facebook path, then
                    // calls interstitial.b() and prints and ignores any exception.
                    new CountDownTimer(3000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            Logger.debug(logTag, "[facebook interstitial] tick - " + millisUntilFinished);
                        }

                        public void onFinish() {
                            try {
                                interstitial.b();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }

                // Tracks a click event with the untrimmed placement id.
                @Override
                public void b() {
                    Logger.debug(logTag, "[admob interstitial ad] clicked");
                    trackEvent(AnalyticsTracker.adMobInterstitialClicked,
                            AnalyticsTracker.adMobPlacement, placementId);
                }

                // Tracks the impression, then calls interstitial.b(), the same call the timer
                // makes after its delay.
                @Override
                public void c() {
                    Logger.debug(logTag, "[admob interstitial ad] impressed");
                    trackEvent(AnalyticsTracker.adMobInterstitialImpressed,
                            AnalyticsTracker.adMobPlacement, placementId);

                    interstitial.b();
                }

                // Logs the error code and tries the secondary partner through showInterstitialAd.
                @Override
                public void a(int errorCode) {
                    Logger.debug(logTag, "[admob interstitial ad] loaded " + errorCode);
                    if (secondaryPartner != null) {
                        showInterstitialAd(activity, secondaryPartner, null);
                    }
                }

                // Records the display in stored preferences before sending the displayed event.
                @Override
                public void d() {
                    Logger.debug(logTag, "[admob interstitial ad] opened");
                    recordInterstitialDisplay();

                    trackEvent(AnalyticsTracker.adMobInterstitialDisplayed,
                            AnalyticsTracker.adMobPlacement, placementId);
                }

                @Override
                public void e() {
                    Logger.debug(logTag, "[admob interstitial ad] leftApplication");
                }

                @Override
                public void f() {
                    Logger.debug(logTag, "[admob interstitial ad] closed");
                }
            });
            trackEvent(AnalyticsTracker.adMobInterstitialRequest,
                    AnalyticsTracker.adMobPlacement, placementId);

            // The request object is built before the listener is set and is passed last, after the
            // request event is tracked.
            interstitial.a(adRequest);
        }
    }

    /**
     * The placement id is parsed as a long without trimming. Precondition: it contains only
     * digits, with no surrounding whitespace.
     */
    public void showInmobiInterstitial(final Activity activity,
                                       final AdPartner primaryPartner,
                                       final AdPartner secondaryPartner) {
        final long placementId = Long.parseLong(primaryPartner.getPlacementId());
        final com.inmobi.a.g inMobiInterstitial =
                new com.inmobi.a.g(activity, placementId, new com.inmobi.a.g.a_2() {
                    // This two-argument callback logs error.b() and is the one that tries the
                    // secondary partner.
                    public void a(com.inmobi.a.g ad, com.inmobi.a.e_2 error) {
                        Logger.debug(logTag, "[inmobi interstitial] Unable to load interstitial ad (error message: " +
                                error.b());
                        if (secondaryPartner != null) {
                            showInterstitialAd(activity, secondaryPartner, null);
                        }
                    }

                    public void a(com.inmobi.a.g ad) {
                        Logger.debug(logTag, "[inmobi interstitial] onAdReceived");
                        trackEvent(AnalyticsTracker.adInmobiInterstitialLoaded,
                                AnalyticsTracker.adInmobiPlacement, "" + placementId);
                    }

                    public void a(com.inmobi.a.g ad, Map<Object, Object> rewards) {
                        Logger.debug(logTag, "[inmobi interstitial] onAdRewardActionCompleted " + rewards.size());
                    }

                    // Starts the 3000 ms timer that ends in ad.b() only when ad.c() returns true.
                    // Otherwise it only logs, and no fallback is tried.
                    public void b(com.inmobi.a.g ad) {
                        Logger.debug(logTag, "[inmobi interstitial] onAdLoadSuccessful");
                        if (ad.c()) {
                            Logger.debug(logTag, "[inmobi interstitial] onAdLoadSuccessful inMobiInterstitial is ready");

                            new CountDownTimer(3000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    Logger.debug(logTag, "[inmobi interstitial] tick - " + millisUntilFinished);
                                }

                                public void onFinish() {
                                    try {
                                        ad.b();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        } else {
                            Logger.debug(logTag, "[inmobi interstitial] onAdLoadSuccessful inMobiInterstitial not " +
                                    "ready");
                        }
                    }

                    public void b(com.inmobi.a.g ad, Map<Object, Object> map) {
                        Logger.debug(logTag, "[inmobi interstitial] onAdInteraction " + ad);
                        trackEvent(AnalyticsTracker.adInmobiInterstitialClicked,
                                AnalyticsTracker.adInmobiPlacement, "" + placementId);
                    }

                    public void c(com.inmobi.a.g inMobiInterstitial) {
                        Logger.debug(logTag, "[inmobi interstitial] onAdDisplayFailed FAILED");
                    }

                    public void d(com.inmobi.a.g inMobiInterstitial) {
                        Logger.debug(logTag, "[inmobi interstitial] onAdWillDisplay " + inMobiInterstitial);
                    }

                    // Records the display and sends the displayed event with the placement id
                    // turned into a string.
                    public void e(com.inmobi.a.g ad) {
                        Logger.debug(logTag, "[inmobi interstitial] onAdDisplayed " + ad);
                        recordInterstitialDisplay();

                        trackEvent(AnalyticsTracker.adInmobiInterstitialDisplayed,
                                AnalyticsTracker.adInmobiPlacement, "" + placementId);
                    }

                    public void f(com.inmobi.a.g inMobiInterstitial) {
                        Logger.debug(logTag, "[inmobi interstitial] onAdDismissed " + inMobiInterstitial);
                    }

                    public void g(com.inmobi.a.g inMobiInterstitial) {
                        Logger.debug(logTag, "[inmobi interstitial] onUserWillLeaveApplication " + inMobiInterstitial);
                    }
                });
        Logger.debug(logTag, "[inmobi interstitial] load placement id - " + placementId);
        trackEvent(AnalyticsTracker.adInmobiInterstitialRequest,
                AnalyticsTracker.adInmobiPlacement, "" + placementId);
        // The object is built with its listener, then the request event is tracked, and only then
        // is inMobiInterstitial.a() called.
        inMobiInterstitial.a();
    }


    /**
     * Dispatcher used by banner fallbacks. It always passes null as the secondary, so the chosen
     * partner cannot fall back again. Unlike showInterstitialAd, primaryPartner must not be null,
     * because getPartnerName is called on it directly. An unknown name adds nothing.
     */
    public void showBannerAd(AdPartner primaryPartner, Activity partnerActivity, ViewGroup partnerContainer) {
        if (primaryPartner.getPartnerName().equalsIgnoreCase("inmobi")) {
            showInmobiBanner(partnerActivity, primaryPartner, null, partnerContainer);
        } else if (primaryPartner.getPartnerName().equalsIgnoreCase("facebook")) {
            showFacebookBanner(partnerActivity, primaryPartner, null, partnerContainer);
        } else if (primaryPartner.getPartnerName().equalsIgnoreCase("admob")) {
            showAdmobBanner(partnerActivity, primaryPartner, null, partnerContainer);
        } else if (primaryPartner.getPartnerName().equalsIgnoreCase("smaato")) {
            showSmaatoBanner(partnerActivity, primaryPartner, null, partnerContainer);
        }
    }

    /**
     * Native dispatcher: isVertical is forwarded as each method's isCard flag, and null as the
     * secondary partner. primaryPartner must not be null.
     */
    public void showNativeAd(final AdPartner primaryPartner, final Activity partnerActivity, ViewGroup partnerContainer, boolean isVertical) {
        if (primaryPartner.getPartnerName().equalsIgnoreCase("inmobi")) {
            showInmobiNativeAd(partnerActivity, primaryPartner, null, partnerContainer, isVertical);
        } else if (primaryPartner.getPartnerName().equalsIgnoreCase("facebook")) {
            showFacebookNativeAd(partnerActivity, primaryPartner, null, partnerContainer, isVertical);
        } else if (primaryPartner.getPartnerName().equalsIgnoreCase("admob")) {
            showAdmobNativeAd(partnerActivity, primaryPartner, null, partnerContainer, isVertical);
        } else if (primaryPartner.getPartnerName().equalsIgnoreCase("smaato")) {
            showSmaatoNativeAd(partnerActivity, primaryPartner, null, partnerContainer, isVertical);
        }
    }

    /**
     * Appends a native ad row or card to layoutContainer right away and binds its views to a
     * com.smaato.soma.g.c_2. When the listener reports q.NO_ERROR, the stream container is
     * revealed and card sizing is applied. Any other status hides the row and asks showNativeAd
     * for the secondary partner in the same container.
     */
    public void showSmaatoNativeAd(final Activity activity,
                                   final AdPartner primaryPartner,
                                   final AdPartner secondaryPartner,
                                   ViewGroup layoutContainer,
                                   final boolean isCard) {
        final LayoutInflater inflater =
                (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Card media width is the screen width minus 80 px, and the height keeps a 1.78 to 1
        // ratio. For example, a 1080 px wide screen gives width 1000 and height (int)(1000 / 1.78)
        // = 561. The int is divided by a double, so the fraction is dropped only at intValue.
        final int width = displaymetrics.widthPixels - 80;
        final int height = (Double.valueOf(width / 1.78)).intValue();
        // isCard chooses base_card_item_ad_partner over base_item_ad_partner. The row is added
        // before the request, so an empty row exists until the ad succeeds or the row is hidden.
        final View nativeAdView =
                inflater.inflate(isCard ? R.layout.base_card_item_ad_partner : R.layout.base_item_ad_partner, null);
        layoutContainer.addView(nativeAdView);

        final com.smaato.soma.g.c_2 smaatoNativeAdView = new com.smaato.soma.g.c_2(activity);

        String pubId = (primaryPartner.getSettings().get("pub") != null) ?
                primaryPartner.getSettings().get("pub") : activity.getString(R.string.imx_ad_space_320x50);
        final String placementId = primaryPartner.getPlacementId();

        // Pub and placement pass through c().a and c().b as ints. The placement is not trimmed
        // here, so surrounding spaces make parseInt throw.
        smaatoNativeAdView.c().a(Integer.parseInt(pubId));
        smaatoNativeAdView.c().b(Integer.parseInt(placementId));

        final RelativeLayout adStream = nativeAdView.findViewById(R.id.ad_imx_native_stream);
        final ImageView icon = nativeAdView.findViewById(R.id.ad_icon_imx);
        final TextView title = nativeAdView.findViewById(R.id.ad_title_imx);
        final ImageView mainImage = nativeAdView.findViewById(R.id.ad_image_imx);
        final TextView description = nativeAdView.findViewById(R.id.ad_description_imx);
        final Button actionButton = nativeAdView.findViewById(R.id.ad_action_btn_imx);

        // Chained a() and b() calls hand the inflated layout's action button, icon, main image,
        // description, title and stream container to smaatoNativeAdView.
        smaatoNativeAdView
                .a(actionButton)
                .a(icon)
                .b(mainImage)
                .b(description)
                .a(title)
                .a(adStream);

        smaatoNativeAdView.a(new com.smaato.soma.e_2() {
            public void a(com.smaato.soma.d_2 sender, x error) {
                Logger.debug(logTag, "[imx native] onReceiveAd: " + error.k());
                if (error.k() == q.NO_ERROR) {
                    trackEvent(AnalyticsTracker.adImxNativeLoaded,
                            AnalyticsTracker.adImxPlacement, placementId);
                    adStream.setVisibility(View.VISIBLE);

                    LinearLayout adContainer = nativeAdView.findViewById(R.id.parent_container);

                    // Card sizing happens only after a successful load. A failed card stays
                    // hidden, and the caller's container keeps its own size.
                    if (isCard) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
                            float scale = activity.getResources().getDisplayMetrics().density;
                            // The cast applies to the density before the multiplication. For
                            // example, a density of 2.625 becomes 2, so the start margin is 2 * 8
                            // = 16 px. setMarginStart needs API 17, which is why the
                            // JELLY_BEAN_MR1 check is there.
                            lp.setMarginStart((int) scale * 8); // left margin
                            adContainer.setLayoutParams(lp);
                        }

                        // The main image gets the computed width and height. Its params must be
                        // RelativeLayout.LayoutParams, matching its parent in the card layout.
                        RelativeLayout.LayoutParams adImagePhotoLP = (RelativeLayout.LayoutParams) mainImage.getLayoutParams();
                        adImagePhotoLP.width = width;
                        adImagePhotoLP.height = height;
                        mainImage.setLayoutParams(adImagePhotoLP);

                        // For cards, the caller's container is resized, not the ad view: width
                        // becomes the computed width and height becomes MATCH_PARENT. Its params
                        // must be LinearLayout.LayoutParams, or the cast throws.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutContainer.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        layoutContainer.setLayoutParams(layoutParams);
                    }

                } else {
                    Logger.debug(logTag, "[imx native] error");
                    // Hides the row, which stays in layoutContainer, before the fallback appends a
                    // new row below it.
                    nativeAdView.setVisibility(View.GONE);
                    if (secondaryPartner != null) {
                        showNativeAd(secondaryPartner, activity, layoutContainer, isCard);
                    }
                }
            }
        });

        // The request event and the log are sent before b() is called on the native view.
        trackEvent(AnalyticsTracker.adImxNativeRequest,
                AnalyticsTracker.adImxPlacement, placementId);
        Logger.debug(logTag, "[imx native] load - " + placementId);
        smaatoNativeAdView.b();
    }

    /**
     * Appends a row or card to layoutContainer and fills it only inside the listener's
     * single-argument a() callback. The failure callback hides the row and calls showNativeAd for
     * the secondary partner. The trimmed placement id is parsed as a long.
     */
    public void showInmobiNativeAd(final Activity activity,
                                   final AdPartner primaryPartner,
                                   final AdPartner secondaryPartner,
                                   ViewGroup layoutContainer,
                                   final boolean isCard) {
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View nativeAdView =
                inflater.inflate(isCard ? R.layout.base_card_item_ad_partner : R.layout.base_item_ad_partner, null);

        final long placementId = Long.parseLong(primaryPartner.getPlacementId().trim());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Uses the same card size as the other native paths: screen width minus 80 px, and that
        // width divided by 1.78.
        final int viewWidth = displaymetrics.widthPixels - 80;
        final int viewHeight = (Double.valueOf(viewWidth / 1.78)).intValue();

        layoutContainer.addView(nativeAdView);

        // Child views are looked up only inside the callbacks, so nothing in the row is filled
        // before a() runs.
        com.inmobi.a.h.c_2 adListener = new com.inmobi.a.h.c_2() {
            @Override
            public void a(com.inmobi.a.h nativeAd) {
                Logger.debug(logTag, "[inmobi native] onAdLoadSucceeded");
                // Picasso loads whatever nativeAd.d() returns into ad_icon asynchronously. Title
                // and description are set from nativeAd.b() and nativeAd.c().
                Picasso.with(activity)
                        .load(nativeAd.d())
                        .into((ImageView) nativeAdView.findViewById(R.id.ad_icon));

                ((TextView) nativeAdView.findViewById(R.id.ad_title)).setText(nativeAd.b());
                ((TextView) nativeAdView.findViewById(R.id.ad_description)).setText(nativeAd.c());

                LinearLayout adContainer = nativeAdView.findViewById(R.id.parent_container);
                ViewGroup adStream = nativeAdView.findViewById(R.id.ad_inmobi_native_stream);

                Button actionButton = nativeAdView.findViewById(R.id.ad_action_btn);
                actionButton.setText(nativeAd.e());
                // A tap on the action button is forwarded to nativeAd.f(), and its text comes from
                // nativeAd.e().
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nativeAd.f();
                    }
                });

                FrameLayout adContent = nativeAdView.findViewById(R.id.ad_content);
                // For cards, the margin start is changed on the existing params object without
                // calling setLayoutParams. The content frame and stream are then given explicit
                // card dimensions.
                if (isCard) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
                        float scale = activity.getResources().getDisplayMetrics().density;
                        lp.setMarginStart((int) scale * 8); // left margin
                    }

                    // The content frame gets the card width and height. Its params must be
                    // LinearLayout.LayoutParams, and the same cast is used for the stream.
                    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) adContent.getLayoutParams();
                    lParams.width = viewWidth;
                    lParams.height = viewHeight;
                    adContent.setLayoutParams(lParams);

                    lParams = (LinearLayout.LayoutParams) adStream.getLayoutParams();
                    lParams.width = viewWidth;
                    lParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    adStream.setLayoutParams(lParams);
                }

                // The layout's MediaView is hidden, because this path places the view returned by
                // nativeAd.a into ad_content instead.
                MediaView media = nativeAdView.findViewById(R.id.native_ad_media);
                media.setVisibility(View.GONE);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // nativeAd.a receives the content frame, the stream container and the full screen
                // width in pixels, not the reduced card width.
                adContent.addView(nativeAd.a(adContent, adStream, displaymetrics.widthPixels));
                adStream.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(com.inmobi.a.h nativeAd,
                          com.inmobi.a.e_2 adRequestStatus) {
                Logger.debug(logTag, "[inmobi native] onAdLoadFailed");
                // Hides the row and tries the secondary partner in the same container through
                // showNativeAd.
                nativeAdView.setVisibility(View.GONE);
                if (secondaryPartner != null) {
                    showNativeAd(secondaryPartner, activity, layoutContainer, isCard);
                }
            }

            @Override
            public void b(com.inmobi.a.h nativeAd) {
                Logger.debug(logTag, "[inmobi native] onAdFullScreenDismissed");
            }

            @Override
            public void c(com.inmobi.a.h nativeAd) {
                Logger.debug(logTag, "[inmobi native] onAdFullScreenWillDisplay");
            }

            @Override
            public void d(com.inmobi.a.h nativeAd) {
                Logger.debug(logTag, "[inmobi native] onAdFullScreenDisplayed");
            }

            @Override
            public void e(com.inmobi.a.h nativeAd) {
                Logger.debug(logTag, "[inmobi native] onUserWillLeaveApplication");
            }

            @Override
            public void f(com.inmobi.a.h nativeAd) {
                Logger.debug(logTag, "[inmobi native] onAdImpressed");
                trackEvent(AnalyticsTracker.adInmobiNativeImpressed,
                        AnalyticsTracker.adInmobiPlacement, "" + placementId);
            }

            @Override
            public void g(com.inmobi.a.h nativeAd) {
                Logger.debug(logTag, "[inmobi native] onAdClicked");
                trackEvent(AnalyticsTracker.adInmobiNativeClicked,
                        AnalyticsTracker.adInmobiPlacement, "" + placementId);
            }

            @Override
            public void h(com.inmobi.a.h nativeAd) {
                Logger.debug(logTag, "[inmobi native] onMediaPlaybackComplete");
            }

            @Override
            public void i(com.inmobi.a.h nativeAd) {
                Logger.debug(logTag, "[inmobi native] onAdStatusChanged");

            }
        };

        // The listener is attached at construction. The request event is tracked before
        // inmobiAd.a(activity).
        com.inmobi.a.h inmobiAd = new com.inmobi.a.h(activity, placementId, adListener);
        Logger.debug(logTag, "[inmobi native] load placement id: " + placementId);

        trackEvent(AnalyticsTracker.adInmobiNativeRequest,
                AnalyticsTracker.adInmobiPlacement, "" + placementId);

        inmobiAd.a(activity);
    }

    /**
     * Appends a base_item_ad_partner row and places a com.inmobi.a.f_2 banner in its
     * ad_banner_container, sized in dp by device class and template mode. On phones: small 216x36,
     * medium 300x50, large 320x48, any other mode 320x50. On tablets: small, medium and large are
     * all 728x90, and any other mode is 320x50.
     */
    public void showInmobiBanner(final Activity activity,
                                 final AdPartner primaryPartner,
                                 final AdPartner secondaryPartner,
                                 ViewGroup layoutContainer) {
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The placement id is trimmed and then parsed as a long, so whitespace is allowed but any
        // other non-digit throws.
        final long placementId = Long.parseLong(primaryPartner.getPlacementId().trim());
        final com.inmobi.a.f_2 adView = new com.inmobi.a.f_2(activity, placementId);

        View adContainer = inflater.inflate(R.layout.base_item_ad_partner, null);
        final LinearLayout adLayout = adContainer.findViewById(R.id.ad_banner_container);

        // Converts dp to pixels with the display density. For example, at density 3.0 the medium
        // phone size of 300x50 dp becomes 900x150 px, and the default 320x50 becomes 960x150.
        Resources r = activity.getResources();
        Integer width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, r.getDisplayMetrics());
        Integer height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
        // The tablet decision comes from Application.isTablet. Only the template mode strings
        // AdItem2.SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE change the default size.
        if (!Application.isTablet(activity)) {
            if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                // Mobile small height
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 216, r.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, r.getDisplayMetrics());
            } else if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                // Mobile medium height
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, r.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
            } else if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                // Mobile large height
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, r.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics());
            }
        } else {
            if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                // Tablet small height
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 728, r.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, r.getDisplayMetrics());
            } else if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                // Tablet medium height
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 728, r.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, r.getDisplayMetrics());
            } else if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                // Tablet large height
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 728, r.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, r.getDisplayMetrics());
            }
        }

        // The same pixel size is set both as the banner's layout params and through
        // adView.a(width, height).
        adView.setLayoutParams((new ViewGroup.LayoutParams(width, height)));
        adView.a(width, height);
        adView.setAnimationType(com.inmobi.a.f_2.a_2.ANIMATION_OFF);

        // The row is appended (index MATCH_PARENT, which is -1) with full width and wrapped
        // height. The banner inside keeps its own fixed pixel size.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        layoutContainer.addView(adContainer, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);

        adView.setListener(new com.inmobi.a.f_2.b_2() {
            public void a(com.inmobi.a.f_2 inmobiBannerAd) {
                Logger.debug(logTag, "[inmobi banner] onAdLoadSucceeded");
                trackEvent(AnalyticsTracker.adInmobiBannerImpressed,
                        AnalyticsTracker.adInmobiPlacement, "" + placementId);
            }

            // Removes the banner and hides its container, then calls showBannerAd with the
            // secondary partner, which appends a new row below. The failed row stays in
            // layoutContainer with its banner container hidden.
            public void a(com.inmobi.a.f_2 inmobiBannerAd,
                          com.inmobi.a.e_2 inmobiAdRequestStatus) {
                Logger.debug(logTag, "[inmobi banner] onAdLoadFailed: " + inmobiAdRequestStatus.b());
                adLayout.removeView(adView);
                adLayout.setVisibility(View.GONE);

                if (secondaryPartner != null) {
                    showBannerAd(secondaryPartner, activity, layoutContainer);
                }
            }

            public void a(com.inmobi.a.f_2 ad, Map<Object, Object> map) {
                Logger.debug(logTag, "[inmobi banner] onAdInteraction");
                trackEvent(AnalyticsTracker.adInmobiBannerClicked, AnalyticsTracker.adInmobiPlacement,
                        "" + placementId);
            }

            public void b(com.inmobi.a.f_2 inmobiBannerAd) {
                Logger.debug(logTag, "[inmobi banner] onAdDisplayed");
                trackEvent(AnalyticsTracker.adInmobiBannerDisplayed,
                        AnalyticsTracker.adInmobiPlacement, "" + placementId);
            }

            // On dismissal, the banner is also removed and its container hidden, but no fallback
            // is tried.
            public void c(com.inmobi.a.f_2 inmobiBannerAd) {
                Logger.debug(logTag, "[inmobi banner] onAdDismissed");
                adLayout.removeView(adView);
                adLayout.setVisibility(View.GONE);
            }


            public void b(com.inmobi.a.f_2 ad, Map<Object, Object> map) {
                Logger.debug(logTag, "[inmobi banner] onAdRewardActionCompleted");
            }

            public void d(com.inmobi.a.f_2 inmobiBannerAd) {
                Logger.debug(logTag, "[inmobi banner] onUserLeftApplication");
            }
        });

        // The container is made visible before the request starts. The admob path, by contrast,
        // sets visibility only in its load callback.
        adLayout.setVisibility(View.VISIBLE);
        adLayout.addView(adView);

        Logger.debug(logTag, "[inmobi banner] load placement id: " + placementId);

        trackEvent(AnalyticsTracker.adInmobiBannerRequest,
                AnalyticsTracker.adInmobiPlacement, "" + placementId);

        adView.a(activity);
    }

    /**
     * Appends an admob banner row only when the static enabled flag is true. Size by device and
     * mode: phone small or any unknown mode d_2.a, medium d_2.c, large d_2.e; tablet with any of
     * the three known modes d_2.g, otherwise d_2.a. The trimmed placement id becomes the ad unit
     * id.
     */
    public void showAdmobBanner(Activity activity,
                                final AdPartner primaryPartner,
                                final AdPartner secondaryPartner,
                                ViewGroup layoutContainer) {
        if (enabled) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final com.google.android.gms.ads.e_2 adView = new com.google.android.gms.ads.e_2(activity);
            final String placementId = primaryPartner.getPlacementId().trim();
            adView.setAdUnitId(placementId);
            com.google.android.gms.ads.d_2 adSize = com.google.android.gms.ads.d_2.a;

            if (!Application.isTablet(activity)) {
                // mobile
                if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                    adSize = com.google.android.gms.ads.d_2.a;
                } else if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                    adSize = com.google.android.gms.ads.d_2.c;
                } else if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                    adSize = com.google.android.gms.ads.d_2.e;
                }
            } else {
                // tablet
                if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL) ||
                        primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM) ||
                        primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                    // tablet
                    adSize = com.google.android.gms.ads.d_2.g;
                }
            }
            adView.setAdSize(adSize);

            // The banner is placed in the inflated ad_banner_container, and the row is appended to
            // layoutContainer before the listener is set.
            final View adContainer = inflater.inflate(R.layout.base_item_ad_partner, null);
            final LinearLayout adLayout = adContainer.findViewById(R.id.ad_banner_container);
            adLayout.addView(adView);

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);

            layoutContainer.addView(adContainer, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);

            com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();
            // a() makes the container visible and tracks the load. a(int) hides the container and
            // asks showBannerAd for the secondary partner, which appends a new row.
            adView.setAdListener(new com.google.android.gms.ads.a_2() {
                @Override
                public void a() {
                    Logger.debug(logTag, "[admob ad banner] loaded");

                    adLayout.setVisibility(View.VISIBLE);

                    trackEvent(AnalyticsTracker.adMobBannerLoaded,
                            AnalyticsTracker.adMobPlacement, placementId);
                }

                @Override
                public void a(int errorCode) {
                    Logger.debug(logTag, "[admob ad banner] loaded " + errorCode);
                    adLayout.setVisibility(View.GONE);
                    if (secondaryPartner != null) {
                        showBannerAd(secondaryPartner, activity, layoutContainer);
                    }
                }

                @Override
                public void b() {
                    Logger.debug(logTag, "[admob ad banner] clicked ");
                    trackEvent(AnalyticsTracker.adMobBannerClicked,
                            AnalyticsTracker.adMobPlacement, placementId);
                }

                @Override
                public void c() {
                    Logger.debug(logTag, "[admob ad banner] impressed ");
                    trackEvent(AnalyticsTracker.adMobBannerImpressed,
                            AnalyticsTracker.adMobPlacement, placementId);

                }

                @Override
                public void d() {
                    Logger.debug(logTag, "[admob ad banner] opened");
                }

                @Override
                public void e() {
                    Logger.debug(logTag, "[admob ad banner] leftApplication");
                }

                @Override
                public void f() {
                    Logger.debug(logTag, "[admob ad banner] closed");
                }
            });

            // The request event is tracked just before adView.a(adRequest).
            trackEvent(AnalyticsTracker.adMobBannerRequest,
                    AnalyticsTracker.adMobPlacement, placementId);
            adView.a(adRequest);
        }
    }

    /**
     * Appends a row holding a com.smaato.soma.k banner with auto reload turned off. On q.NO_ERROR,
     * the whole row is shown and an impression is tracked. On any other status, the row is hidden,
     * the banner removed, and the secondary tried through showBannerAd. Pub falls back to the
     * imx_ad_space_320x50 resource, and both ids must parse as ints.
     */
    public void showSmaatoBanner(final Activity activity,
                                 final AdPartner primaryPartner,
                                 final AdPartner secondaryPartner,
                                 ViewGroup layoutContainer) {
        final com.smaato.soma.k smaatoBanner = new com.smaato.soma.k(activity);
        smaatoBanner.getAdSettings().a(com.smaato.soma.c_2.DEFAULT);
        String pubId = (primaryPartner.getSettings().get("pub") != null) ?
                primaryPartner.getSettings().get("pub") : activity.getString(R.string.imx_ad_space_320x50);
        final String placementId = primaryPartner.getPlacementId().trim();

        smaatoBanner.getAdSettings().a(Integer.parseInt(pubId));
        smaatoBanner.getAdSettings().b(Integer.parseInt(placementId));

        smaatoBanner.setAutoReloadEnabled(false);

        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching to a parent. The row is added to layoutContainer only after
        // its banner container holds the view.
        View adLayoutContainer = inflater.inflate(R.layout.base_item_ad_partner, null, false);

        final LinearLayout adContainer = adLayoutContainer.findViewById(R.id.ad_banner_container);
        adContainer.setVisibility(View.VISIBLE);
        adContainer.addView(smaatoBanner);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);

        // The row is appended before the listener is set and before f() is called, so it is on
        // screen while the request is pending.
        layoutContainer.addView(adLayoutContainer, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);
        smaatoBanner.a(new com.smaato.soma.e_2() {
            public void a(com.smaato.soma.d_2 sender, x error) {
                Logger.debug(logTag, "[imx banner] onReceiveAd: " + error.k());
                if (error.k() == q.NO_ERROR) {
                    Logger.debug(logTag, "[imx banner] available");
                    adLayoutContainer.setVisibility(View.VISIBLE);

                    trackEvent(AnalyticsTracker.adImxBannerImpressed,
                            AnalyticsTracker.adImxPlacement, placementId);
                } else {
                    Logger.debug(logTag, "[imx banner] error");

                    // Hides the whole inflated row rather than only the banner container, then
                    // removes the banner from it.
                    adLayoutContainer.setVisibility(View.GONE);
                    adContainer.removeView(smaatoBanner);

                    if (secondaryPartner != null) {
                        showBannerAd(secondaryPartner, activity, layoutContainer);
                    }
                }
            }
        });
        smaatoBanner.f();

        // Here the request event is tracked after f() is called on the banner.
        trackEvent(AnalyticsTracker.adImxBannerRequest,
                AnalyticsTracker.adImxPlacement, placementId);
    }

    /**
     * Preroll version of recordInterstitialDisplay: it adds one to preroll_display_count, which
     * starts at "0", and stamps last_preroll_display with DateUtil.currentTimestamp.
     * shouldShowPreroll reads both values.
     */
    public void recordPrerollDisplay() {
        int lastCount = Integer.parseInt(PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                Application.getInstance().getString(R.string.preroll_display_count),
                "0"));
        lastCount += 1;
        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
                Application.getInstance().getString(R.string.preroll_display_count),
                String.valueOf(lastCount));

        String dateNow = DateUtil.currentTimestamp();
        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
                Application.getInstance().getString(R.string.last_preroll_display),
                dateNow);
    }

    /**
     * Appends a row with a facebook AdView. On phones, every template mode gives BANNER_HEIGHT_50.
     * On tablets, small, medium or large gives RECTANGLE_HEIGHT_250, and any other mode stays at
     * BANNER_HEIGHT_50.
     */
    public void showFacebookBanner(final Activity activity,
                                   final AdPartner primaryPartner,
                                   final AdPartner secondaryPartner,
                                   ViewGroup layoutContainer) {
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final String placementId = primaryPartner.getPlacementId().trim();
        AdSize adSize = AdSize.BANNER_HEIGHT_50;

        if (!Application.isTablet(activity)) {
            // mobile
            if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                adSize = AdSize.BANNER_HEIGHT_50;
            } else if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                adSize = AdSize.BANNER_HEIGHT_50;
            } else if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                adSize = AdSize.BANNER_HEIGHT_50;
            }
        } else {
            // tablet
            if (primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL) ||
                    primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM) ||
                    primaryPartner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                // tablet
                adSize = AdSize.RECTANGLE_HEIGHT_250;
            }
        }

        // The AdView goes into the inflated ad_banner_container, and the row is appended to
        // layoutContainer before the listener is set and before loadAd.
        AdView adView = new AdView(activity, placementId, adSize);
        View adContainer = inflater.inflate(R.layout.base_item_ad_partner, null);
        final LinearLayout adLayout = adContainer.findViewById(R.id.ad_banner_container);
        adLayout.addView(adView);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        layoutContainer.addView(adContainer, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);

        adView.setAdListener(new AdListener() {
            // Removes the reported Ad, cast to View, from adLayout and hides the container, then
            // appends a row for the secondary partner through showBannerAd.
            public void onError(Ad arg0, AdError error) {
                Logger.debug(logTag, "[facebook banner] onAdError: " + error.getErrorMessage());
                adLayout.removeView((View) arg0);
                adLayout.setVisibility(View.GONE);
                if (secondaryPartner != null) {
                    showBannerAd(secondaryPartner, activity, layoutContainer);
                }
            }

            // Makes the container visible only once the ad has loaded, and tracks the loaded event
            // with the trimmed placement id.
            public void onAdLoaded(Ad arg0) {
                Logger.debug(logTag, "[facebook banner] onAdLoad");
                adLayout.setVisibility(View.VISIBLE);

                trackEvent(AnalyticsTracker.adFacebookBannerLoaded,
                        AnalyticsTracker.adFacebookPlacement, placementId);
            }

            public void onAdClicked(Ad arg0) {
                Logger.debug(logTag, "[facebook banner] onAdClicked");

                trackEvent(AnalyticsTracker.adFacebookBannerClicked,
                        AnalyticsTracker.adFacebookPlacement, placementId);
            }

            public void onLoggingImpression(Ad arg0) {
                Logger.debug(logTag, "[facebook banner] onImpression");

                trackEvent(AnalyticsTracker.adFacebookBannerImpressed,
                        AnalyticsTracker.adFacebookPlacement, placementId);
            }
        });

        Logger.debug(logTag, "[facebook banner] load placement id: " + placementId);

        trackEvent(AnalyticsTracker.adFacebookBannerRequest,
                AnalyticsTracker.adFacebookPlacement, placementId);
        adView.loadAd();
    }

    /**
     * Appends a row or card, then calls loadAd. onAdLoaded only starts downloadMedia, and the
     * views are filled, bound and revealed in onMediaDownloaded. The "loaded" analytics event is
     * therefore sent on media download, not on ad load. An error hides the row and tries the
     * secondary through showNativeAd.
     */
    public void showFacebookNativeAd(final Activity activity,
                                     final AdPartner primaryPartner,
                                     final AdPartner secondaryPartner,
                                     ViewGroup layoutContainer,
                                     final boolean isCard) {
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Uses the same card media size as the other native paths: screen width minus 80 px, with
        // height equal to that width divided by 1.78.
        final int width = displaymetrics.widthPixels - 80;
        final int height = (Double.valueOf(width / 1.78)).intValue();

        final View nativeAdView =
                inflater.inflate(isCard ? R.layout.base_card_item_ad_partner : R.layout.base_item_ad_partner, null);

        final String placementId = primaryPartner.getPlacementId().trim();

        // The row is appended before loadAd, so it occupies its slot while the ad is fetched.
        layoutContainer.addView(nativeAdView);

        final NativeAd nativeAd = new NativeAd(activity, placementId); // facebook

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Logger.debug(logTag, "[facebook native] onAdLoaded");
                // nativeAd is final and assigned from new, so the null test always passes. The
                // identity check accepts only callbacks for this ad object.
                if (nativeAd != null && nativeAd == ad) {
                    nativeAd.downloadMedia();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.debug(logTag, "[facebook native] onAdError: " + adError.getErrorMessage());
                nativeAdView.setVisibility(View.GONE);
                if (secondaryPartner != null) {
                    showNativeAd(secondaryPartner, activity, layoutContainer, isCard);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.debug(logTag, "[facebook native] onAdClicked");
                trackEvent(AnalyticsTracker.adFacebookNativeClicked,
                        AnalyticsTracker.adFacebookPlacement, placementId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.debug(logTag, "[facebook native] onImpression");
                trackEvent(AnalyticsTracker.adFacebookNativeImpressed,
                        AnalyticsTracker.adFacebookPlacement, placementId);
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Logger.debug(logTag, "[facebook native] onMediaDownloaded");
                // Native ad finished downloading all assets
                if (nativeAd != null && nativeAd == ad) {
                    // Tracks the loaded event once all assets have downloaded, before any view is
                    // filled.
                    trackEvent(AnalyticsTracker.adFacebookNativeLoaded,
                            AnalyticsTracker.adFacebookPlacement, placementId);

                    LinearLayout adContainer = nativeAdView.findViewById(R.id.parent_container);
                    LinearLayout adStream = nativeAdView.findViewById(R.id.ad_facebook_native_stream);

                    ImageView adIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = nativeAdView.findViewById(R.id.native_ad_title);
                    MediaView adMedia = nativeAdView.findViewById(R.id.native_ad_media);
                    TextView adSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
                    Button adCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
                    LinearLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);

                    // For cards: 8 dp start margin on API 17 and later, the media view sized to
                    // the card width and height, and the stream container set to the card width
                    // with MATCH_PARENT height.
                    if (isCard) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
                            float scale = activity.getResources().getDisplayMetrics().density;
                            lp.setMarginStart((int) scale * 8); // left margin
                            adContainer.setLayoutParams(lp);
                        }

                        LinearLayout.LayoutParams adImagePhotoLP = (LinearLayout.LayoutParams) adMedia.getLayoutParams();
                        adImagePhotoLP.width = width;
                        adImagePhotoLP.height = height;
                        adMedia.setLayoutParams(adImagePhotoLP);

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adStream.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        adStream.setLayoutParams(layoutParams);
                    }

                    // Setting the text
                    adTitle.setText(nativeAd.getAdvertiserName());
                    // The title shows the advertiser name, and the social context and
                    // call-to-action text come straight from the ad.
                    adSocialContext.setText(nativeAd.getAdSocialContext());
                    adCallToAction.setText(nativeAd.getAdCallToAction());

                    // Any earlier children are removed before the AdChoicesView is inserted at
                    // index 0, so repeated fills do not stack copies.
                    AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adChoicesView, 0);

                    // Wire up the view with the native ad; title and call to action are clickable
                    List<View> clickableViews = new ArrayList<>();
                    // Only the title and the call-to-action button are passed as clickable views.
                    // The whole row, media view and icon are passed separately to
                    // registerViewForInteraction.
                    clickableViews.add(adTitle);
                    clickableViews.add(adCallToAction);

                    nativeAd.registerViewForInteraction(nativeAdView, adMedia, adIcon, clickableViews);

                    // The stream container becomes visible only after the views are registered.
                    nativeAdView.findViewById(R.id.ad_facebook_native_stream).setVisibility(View.VISIBLE);
                }
            }
        });

        trackEvent(AnalyticsTracker.adFacebookNativeRequest,
                AnalyticsTracker.adFacebookPlacement, placementId);
        Logger.debug(logTag, "[facebook native] load - " + placementId);
        nativeAd.loadAd();
    }

    /**
     * Appends a row or card and builds a request with com.google.android.gms.ads.b_2.a_2 from the
     * trimmed placement id. One listener fills the NativeAppInstallAdView inside the row, and the
     * other hides the row and tries the secondary through showNativeAd when a(int) reports an
     * error. The static enabled flag is not checked.
     */
    public void showAdmobNativeAd(final Activity activity,
                                  final AdPartner primaryPartner,
                                  final AdPartner secondaryPartner,
                                  ViewGroup layoutContainer,
                                  final boolean isCard) {
        final LayoutInflater inflater =
                (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int width = displaymetrics.widthPixels - 80;
        final int height = (Double.valueOf(width / 1.78)).intValue();

        final View nativeAdView =
                inflater.inflate(isCard ? R.layout.base_card_item_ad_partner : R.layout.base_item_ad_partner, null);

        final String placementId = primaryPartner.getPlacementId().trim();

        layoutContainer.addView(nativeAdView);

        // The builder gets two listeners. The chain then calls a() on it and passes a freshly
        // built c_2 request to the result's a().
        com.google.android.gms.ads.b_2.a_2 builder = new com.google.android.gms.ads.b_2.a_2(activity, placementId);
        builder.a(new com.google.android.gms.ads.formats.f_2.a_2() {
            @Override
            public void a(com.google.android.gms.ads.formats.f_2 appInstallAd) {
                // Views are registered on adView first, and setNativeAd is called last, after
                // every asset view has been set and the media view sized.
                NativeAppInstallAdView adView = nativeAdView.findViewById(R.id.ad_native_admob);

                LinearLayout adContainer = nativeAdView.findViewById(R.id.parent_container);
                TextView headlineView = nativeAdView.findViewById(R.id.appinstall_headline);
                TextView sponsoredView = nativeAdView.findViewById(R.id.appinstall_sponsored);

                adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

                // For cards, the caller's container is resized rather than the row: card width and
                // MATCH_PARENT height. Its params must be LinearLayout.LayoutParams.
                if (isCard) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
                        float scale = activity.getResources().getDisplayMetrics().density;
                        lp.setMarginStart((int) scale * 8); // left margin
                        adContainer.setLayoutParams(lp);
                    }

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutContainer.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutContainer.setLayoutParams(layoutParams);
                }

                headlineView.setText(appInstallAd.b());
                adView.setHeadlineView(headlineView);
                // The sponsored label is a fixed literal and is not taken from the ad.
                sponsoredView.setText("Sponsored");

                ((Button) adView.getCallToActionView()).setText(appInstallAd.f());
                ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.e().a());

                com.google.android.gms.ads.formats.MediaView mediaView = adView.findViewById(R.id.media_view_admob);

                // The media view gets the card width and height, centered horizontally, whether or
                // not isCard is set.
                LinearLayout.LayoutParams adImagePhotoLP = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                adImagePhotoLP.width = width;
                adImagePhotoLP.height = height;
                adImagePhotoLP.gravity = Gravity.CENTER_HORIZONTAL;
                mediaView.setLayoutParams(adImagePhotoLP);

                adView.setMediaView(mediaView);

                // The admob ad view is revealed before setNativeAd binds the ad to it.
                nativeAdView.findViewById(R.id.ad_native_admob).setVisibility(View.VISIBLE);
                adView.setNativeAd(appInstallAd);
            }
        });
        // Only the error callback is overridden here. Other load events from this listener are
        // ignored.
        builder.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a(int errorCode) {
                Logger.debug(logTag, "[admob native] onAdError: " + errorCode);
                nativeAdView.setVisibility(View.GONE);
                if (secondaryPartner != null) {
                    showNativeAd(secondaryPartner, activity, layoutContainer, isCard);
                }
            }
        }).a().a(new com.google.android.gms.ads.c_2.a_2().a());
    }

    /**
     * Decides whether an interstitial may show, using remote config delay_interstitial_display
     * (multiplied by 1000 and compared with a millisecond gap, so it is read as seconds) and
     * max_interstitial_per_delay. Either value negative gives true, and either value zero gives
     * false. With no stored last display the answer is true. If the last display is older than the
     * delay, the count is reset to 0 and the answer is true. Otherwise it is false when the count
     * is 0, the max is at most 1, or the count is a multiple of the max. Any exception gives
     * false.
     */
    public boolean shouldShowInterstitial() {
        try {
            String delay_preroll = RemoteConfigManager.getInstance().getConfigValue("delay_interstitial_display");
            String max_allowed = RemoteConfigManager.getInstance().getConfigValue("max_interstitial_per_delay");

            // For example, "600" becomes 600000 ms. A fractional value such as "0.5" becomes 500
            // ms because the value is parsed as a float.
            float delayCount = Float.parseFloat(delay_preroll) * 1000;
            int maxAllowed = Integer.parseInt(max_allowed);
            String debugInfo = "[Interstitial] delay - " + delay_preroll + " maxCount - " + maxAllowed;

            Logger.debug(logTag, debugInfo);

            // Checked in order, so a negative delay with a zero max still returns true.
            if (delayCount < 0 || maxAllowed < 0) {
                // to always show the ads
                return true;
            } else if (delayCount == 0 || maxAllowed == 0) {
                // never show the ads
                return false;
            } else {
                // Starts as true, so a missing last-display timestamp allows the interstitial
                // without looking at the count.
                boolean show = true;

                String dateLog = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.last_interstitial_display),
                        null);

                int lastCount = Integer.parseInt(PropertyDao.getInstance()
                        .getValueOrDefault(PropertyDao.GLOBAL_USER,
                                Application.getInstance().getString(R.string.interstitial_display_count),
                                "0"));

                if (dateLog != null) {
                    // The stored timestamp and DateUtil.currentTimestamp must both match
                    // yyyy-MM-dd HH:mm:ss. A mismatch throws ParseException, which the catch turns
                    // into false.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d1 = format.parse(dateLog);
                    Date d2 = format.parse(DateUtil.currentTimestamp());

                    //in milliseconds
                    long diff = d2.getTime() - d1.getTime();
                    // Math.abs means a stored time in the future also counts as elapsed time. The
                    // comparison is strict, so a gap exactly equal to the delay is not expired.
                    boolean expired = Math.abs(diff) > delayCount;

                    Logger.debug(logTag, "[isNeedShowAdInterstitial] " + expired + " = " + Math.abs(diff) +
                            ">" + delayCount);

                    // Expiry resets only the count and leaves the timestamp alone. The next
                    // recordInterstitialDisplay sets the count back to 1 and restamps the time.
                    if (expired) {
                        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
                                Application.getInstance().getString(R.string.interstitial_display_count),
                                "0");
                        return true;
                    }

                    // Worked example with max 3 and the window still open: count 4 gives 4 % 3 =
                    // 1, so it shows; count 3 gives 0, so it does not; count 0 also does not. With
                    // max 1, nothing shows until the window expires.
                    if (lastCount == 0 || maxAllowed <= 1 || lastCount % maxAllowed == 0) {
                        show = false;
                    }

                    Logger.debug(logTag, "[isNeedShowAdInterstitial] " + show +
                            " = lastCount:" + lastCount + "&maxCount:" + maxAllowed +
                            "&lastCount % maxCount:" + lastCount % maxAllowed);
                }

                return show;
            }
        } catch (Exception e) {
            // Missing config, unparsable numbers and bad timestamps all fall through here and
            // return false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Preroll version of shouldShowInterstitial, based on delay_preroll_display and
     * max_preroll_per_delay, with the same negative, zero, expiry and modulo rules. It differs in
     * that any exception returns true instead of false. For example, with max 3 and the window
     * open, count 2 gives true and count 3 gives false.
     */
    public boolean shouldShowPreroll() {
        try {
            String delay_preroll = RemoteConfigManager.getInstance().getConfigValue("delay_preroll_display");
            String max_allowed = RemoteConfigManager.getInstance().getConfigValue("max_preroll_per_delay");

            float delayCount = Float.parseFloat(delay_preroll) * 1000;
            int maxAllowed = Integer.parseInt(max_allowed);
            String debugInfo = "[Preroll] delay - " + delay_preroll + " maxCount - " + maxAllowed;

            Logger.debug(logTag, debugInfo);

            if (delayCount < 0 || maxAllowed < 0) {
                // to always show the ads
                return true;
            } else if (delayCount == 0 || maxAllowed == 0) {
                // never show the ads
                return false;
            } else {
                // Starts as false. The modulo test can only turn it true, which gives the same
                // result as the interstitial rule.
                boolean show = false;

                String dateLog = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.last_preroll_display),
                        null);

                int lastCount = Integer.parseInt(PropertyDao.getInstance()
                        .getValueOrDefault(PropertyDao.GLOBAL_USER,
                                Application.getInstance().getString(R.string.preroll_display_count),
                                "0"));

                if (dateLog != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d1 = format.parse(dateLog);
                    Date d2 = format.parse(DateUtil.currentTimestamp());

                    //in milliseconds
                    long diff = d2.getTime() - d1.getTime();
                    boolean expired = Math.abs(diff) > delayCount;

                    Logger.debug(logTag, "[isNeedShowAdPreroll] " + expired + " = " + Math.abs(diff) +
                            ">" + delayCount);

                    // Expiry resets preroll_display_count to "0" and returns true. The stored
                    // timestamp is updated only by recordPrerollDisplay.
                    if (expired) {
                        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
                                Application.getInstance().getString(R.string.preroll_display_count),
                                "0");
                        return true;
                    }

                    // True only when the count is non-zero, the max is above 1, and the count is
                    // not a multiple of the max. For example, max 4 with count 5 gives 5 % 4 = 1,
                    // so it shows.
                    if (lastCount != 0 && maxAllowed > 1 && lastCount % maxAllowed != 0) {
                        show = true;
                    }

                    Logger.debug(logTag, "[isNeedShowAdPreroll] " + show +
                            " = lastCount:" + lastCount + "&maxCount:" + maxAllowed +
                            "&lastCount % maxCount:" + lastCount % maxAllowed);
                    return show;
                }

                // Reached only when no last-preroll timestamp is stored, so a first preroll is
                // allowed.
                return true;
            }
        } catch (Exception e) {
            // Unlike the interstitial check, an exception here allows the preroll.
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Reads the persistant_banner remote config value and parses it into a PersistentBannerConfig.
     * It returns null when any step throws, for example a missing value, invalid JSON or a
     * fromJson failure.
     */
    public PersistentBannerConfig getPersistentBannerConfig() {
        try {
            // Every backslash is stripped before parsing, so escaped quotes such as \" become
            // plain quotes. Any backslash that is really part of a value is lost too.
            String configString = RemoteConfigManager.getInstance().getConfigValue("persistant_banner").replace("\\", "");
            Logger.debug(">>>>>>", configString);

            JSONObject dataObject = new JSONObject(configString);
            // The config comes from PersistentBannerConfig.fromJson. A null result from it is
            // returned as is.
            PersistentBannerConfig config = PersistentBannerConfig.fromJson(dataObject);

            Logger.debug(logTag + ">>>>>>>>", dataObject.toString());
            return config;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception, so callers must handle null.
        return null;
    }
}
