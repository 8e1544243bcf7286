/*
 * Sends analytics events to two back ends: trackers from com.google.android.gms.analytics, cached
 * one per TrackerType, and Firebase Analytics, which is fetched lazily on first use. The static
 * initializer creates the single instance and registers it with the Application object. initialize
 * later sends a start-up event from a background task. sendEvent builds one event for the app
 * tracker. The sendEventWithExtra variants send that event and then a Firebase event whose name
 * and bundle come from the same strings with hyphens turned into underscores. The public static
 * strings supply the category, action and key names that callers pass in.
 */
package com.melvolin.smarrt.service2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.ApiLifecycle;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class AnalyticsTracker implements ApiLifecycle {
    private static final String logTag = AnalyticsTracker.class.getSimpleName();

    /**
     * Keys of the tracker cache. Each key yields at most one tracker, which getTracker builds the
     * first time that key is requested.
     */
    public enum TrackerType {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }

    // Hashmap to save all the trackers
    HashMap<TrackerType, com.google.android.gms.analytics.h> mTrackers = new HashMap<>();

    /**
     * Set once by the static initializer, so getInstance returns it as soon as the class has
     * loaded. volatile makes that write visible to other threads.
     */
    private static volatile AnalyticsTracker instance;
    private FirebaseAnalytics mFirebaseAnalyticsInstance;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Created on the first call from the Application singleton. Every later call returns the same
     * FirebaseAnalytics object.
     */
    private FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalyticsInstance == null) {
            mFirebaseAnalyticsInstance = FirebaseAnalytics.getInstance(Application.getInstance());
        }
        return mFirebaseAnalyticsInstance;
    }

    /**
     * Returns the cached tracker for trackerId and builds it on the first request. APP_TRACKER is
     * built from a fixed id string, while GLOBAL_TRACKER and ECOMMERCE_TRACKER come from XML
     * resources. The method is synchronized so that two threads asking for the same type at once
     * cannot both build one and overwrite the map entry. The background task in initialize and
     * callers on other threads all go through here.
     */
    synchronized public com.google.android.gms.analytics.h getTracker(TrackerType trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            com.google.android.gms.analytics.d_2 analytics = com.google.android.gms.analytics.d_2.a((Context) Application.getInstance());
            analytics.f().a(0);
            com.google.android.gms.analytics.h t;
            // The final else takes ECOMMERCE_TRACKER. Because trackerId is never compared with
            // that value, a null trackerId also lands there and is cached under a null key.
            if (trackerId == TrackerType.APP_TRACKER) {
                t = analytics.a("UA-000000000-0");
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                t = analytics.a(R.xml.global_tracker);
            } else {
                t = analytics.a(R.xml.ecommerce_tracker);
            }
            t.c(true);
            t.b(true);
            // Stored before returning, so each later call for this type skips the build and gets
            // the same object.
            mTrackers.put(trackerId, t);
            Log.d(logTag, "tracker id: " + trackerId);
        }

        return mTrackers.get(trackerId);
    }

    public void logFirebaseEvent(String eventName, Bundle extras) {
        getFirebaseAnalytics().logEvent(eventName, extras);
    }

    /**
     * Builds one event from category and action and sends it through the app tracker, then sends a
     * second object, built by a separate builder, through the same tracker. A null label and a
     * value of -1 are sentinels that leave that field out, so sendEvent(events, initApps, null,
     * -1) carries only category and action.
     */
    public void sendEvent(String category, String action, String label, int value) {
        com.google.android.gms.analytics.e_2.a_2 builder = new com.google.android.gms.analytics.e_2.a_2().a(category).b(action);
        if (label != null) {
            builder.c(label);
        }
        // Only -1 counts as absent; 0 and other negative values are still attached.
        if (value != -1) {
            builder.a(value);
        }

        // getTracker builds the app tracker here if nothing has requested it yet.
        getTracker(TrackerType.APP_TRACKER).a(builder.a());
        getTracker(TrackerType.APP_TRACKER).a(new com.google.android.gms.analytics.e_2.d_2().a());
    }

    /**
     * Sends name as the label of a value-less event, then sends a Firebase event named after
     * action with one bundle entry whose key is type and whose value is name. For example, action
     * "play-video", type "menu_id" and name "video-detail" give the Firebase event "play_video"
     * with menu_id = "video_detail".
     */
    public void sendEventWithExtra(String category, String action, String type, String name) {
        // Any exception is printed and swallowed, so the caller never sees it; a null type or
        // name, for instance, fails at the replace calls. By that point the first event has
        // already been sent.
        try {
            sendEvent(category, action, name, -1);
            Bundle mbundle = new Bundle();
            mbundle.putString(type.replace("-", "_"), name.replace("-", "_"));
            logFirebaseEvent(action.replace("-", "_"), mbundle);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Same as sendEventWithExtra except that value is attached to the first event. Passing -1
     * makes the two methods behave alike.
     */
    public void sendEventWithExtraValue(String category, String action, String type, String name, int value) {
        try {
            sendEvent(category, action, name, value);
            Bundle mbundle = new Bundle();
            mbundle.putString(type.replace("-", "_"), name.replace("-", "_"));
            logFirebaseEvent(action.replace("-", "_"), mbundle);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    // GA additional Segments ID
    public static String signIn = "sign-in";
    /**
     * When these names go through the sendEventWithExtra methods or initialize, the app tracker
     * receives them unchanged. The Firebase side gets every hyphen replaced with an underscore, so
     * "quiz-page" arrives there as "quiz_page".
     */
    public static String quizPage = "quiz-page";
    public static String videos = "videos";
    public static String ads = "ads";
    public static String votePage = "vote-page";
    public static String multitabPage = "multitab-page";
    public static String marketplacePage = "marketplace_page";
    public static String videoDetailPage = "video-detail-page";
    public static String landingPageScreen = "landing-page";
    public static String referralPage = "referral_page";
    public static String initApps = "init-apps";
    public static String successLogin = "success-login";
    public static String logout = "logout";
    public static String shareVideo = "share-video";
    public static String feedbackSend = "feedback-send";
    public static String editProfile = "edit-profile";
    public static String forgotPassword = "forgot-password";
    public static String playVideo = "play-video";
    public static String playVideoAttempt = "play-video-attempt";
    public static String durationPlayVideo = "duration-play-video";
    public static String completeVideo = "complete-video";
    public static String incompleteVideo = "incomplete-video";
    public static String adPlayVideo = "ad-play-video";
    public static String adCompleteVideo = "ad-complete-video";

    /**
     * The category that initialize uses for its start-up event.
     */
    public static String events = "events";

    /**
     * initializationApps is the bundle key that initialize sends with a null value. Names already
     * written with underscores pass through the replace calls unchanged.
     */
    public static String landingPageEvent = "landing_page";
    public static String initializationApps = "initialization_apps";
    public static String loginType = "login_type";
    public static String userEmail = "user_email";
    public static String userId = "user_id";
    public static String menuId = "menu_id";
    public static String playOnSec = "play_on_sec";
    public static String adsPlayOnSec = "ads_play_on_sec";

    public static String adMobPlacement = "ad_mob_placement";
    public static String adMobBannerRequest = "ad_mob_banner_request";
    public static String adMobBannerImpressed = "ad_mob_banner_impressed";
    public static String adMobBannerLoaded = "ad_mob_banner_loaded";
    public static String adMobBannerClicked = "ad_mob_banner_clicked";
    public static String adMobInterstitialRequest = "ad_mob_interstitial_request";
    public static String adMobInterstitialImpressed = "ad_mob_interstitial_impressed";
    public static String adMobInterstitialLoaded = "ad_mob_interstitial_loaded";
    public static String adMobInterstitialDisplayed = "ad_mob_interstitial_displayed";
    public static String adMobInterstitialClicked = "ad_mob_interstitial_clicked";

    public static String adImxPlacement = "ad_imx_placement";
    public static String adImxBannerRequest = "ad_imx_banner_request";
    public static String adImxBannerImpressed = "ad_imx_banner_impressed";
    public static String adImxBannerLoaded = "ad_imx_banner_loaded";
    public static String adImxBannerClicked = "ad_imx_banner_clicked";
    public static String adImxInterstitialRequest = "ad_imx_interstitial_request";
    public static String adImxInterstitialImpressed = "ad_imx_interstitial_impressed";
    public static String adImxInterstitialLoaded = "ad_imx_interstitial_loaded";
    public static String adImxInterstitialDisplayed = "ad_imx_interstitial_displayed";
    public static String adImxInterstitialClicked = "ad_imx_interstitial_clicked";
    public static String adImxNativeRequest = "ad_imx_native_request";
    public static String adImxNativeImpressed = "ad_imx_native_impressed";
    public static String adImxNativeLoaded = "ad_imx_native_loaded";
    public static String adImxNativeClicked = "ad_imx_native_clicked";

    public static String adDfpVast = "ad_dfp_vast";
    public static String adDfpRequested = "ad_dfp_requested";
    public static String adDfpImpressed = "ad_dfp_impressed";
    public static String adDfpClicked = "ad_dfp_clicked";
    public static String adDfpSkip = "ad_dfp_skip";
    public static String adDfpCompleted = "ad_dfp_completed";
    public static String adDfpFirstQuartile = "ad_dfp_first_quartile";
    public static String adDfpMid = "ad_dfp_mid";
    public static String adDfpThirdQuartile = "ad_dfp_third_quartile";

    public static String adFacebookPlacement = "ad_facebook_placement";
    public static String adFacebookRequested = "ad_facebook_requested";
    public static String adFacebookImpressed = "ad_facebook_impressed";
    public static String adFacebookCompleted = "ad_facebook_completed";
    public static String adFacebookClicked = "ad_facebook_clicked";
    public static String adFacebookBannerRequest = "ad_facebook_banner_request";
    public static String adFacebookBannerImpressed = "ad_facebook_banner_impressed";
    public static String adFacebookBannerLoaded = "ad_facebook_banner_loaded";
    public static String adFacebookBannerClicked = "ad_facebook_banner_clicked";
    public static String adFacebookNativeRequest = "ad_facebook_native_request";
    public static String adFacebookNativeImpressed = "ad_facebook_native_impressed";
    public static String adFacebookNativeLoaded = "ad_facebook_native_loaded";
    public static String adFacebookNativeClicked = "ad_facebook_native_clicked";
    public static String adFacebookInterstitialRequest = "ad_facebook_interstitial_request";
    public static String adFacebookInterstitialImpressed = "ad_facebook_interstitial_impressed";
    public static String adFacebookInterstitialLoaded = "ad_facebook_interstitial_loaded";
    public static String adFacebookInterstitialDisplayed = "ad_facebook_interstitial_displayed";
    public static String adFacebookInterstitialClicked = "ad_facebook_interstitial_clicked";


    public static String adInmobiPlacement = "ad_inmobi_placement";
    public static String adInmobiRequested = "ad_inmobi_requested";
    public static String adInmobiImpressed = "ad_inmobi_impressed";
    public static String adInmobiClicked = "ad_inmobi_clicked";
    public static String adInmobiCompleted = "ad_inmobi_completed";
    public static String adInmobiBannerRequest = "ad_inmobi_banner_request";
    public static String adInmobiBannerImpressed = "ad_inmobi_banner_impressed";
    public static String adInmobiBannerDisplayed = "ad_inmobi_banner_displayed";
    public static String adInmobiBannerClicked = "ad_inmobi_banner_clicked";
    public static String adInmobiNativeRequest = "ad_inmobi_native_request";
    public static String adInmobiNativeImpressed = "ad_inmobi_native_impressed";
    public static String adInmobiNativeClicked = "ad_inmobi_native_clicked";
    public static String adInmobiInterstitialRequest = "ad_inmobi_interstitial_request";
    public static String adInmobiInterstitialImpressed = "ad_inmobi_interstitial_impressed";
    public static String adInmobiInterstitialLoaded = "ad_inmobi_interstitial_loaded";
    public static String adInmobiInterstitialDisplayed = "ad_inmobi_interstitial_displayed";
    public static String adInmobiInterstitialClicked = "ad_inmobi_interstitial_clicked";

    public static String pages = "pages";

    /**
     * This name mixes both separators; after replacement it becomes
     * "duration_partial_play_audio_2".
     */
    public static String durationPartialPlayAudio = "duration-partial-play-audio_2";
    public static String durationPlayAudio = "duration-play-audio";
    public static String playAudio = "play-audio";
    public static String errorVideo = "error-video";
    public static String adInmobiInterstitialReceived = "ad_inmobi_interstitial_received";
    public static String adInmobiBannerLoaded = "ad_inmobi_banner_loaded";
    public static String adFacebookLoaded = "ad_facebook_loaded";
    public static String share = "share";
    public static String videoOpen = "video-open";
    public static String videoDetail = "video-detail";
    public static String radio = "radio";
    public static String vast = "vast";
    public static String inmobiVideo = "inmobi-video";

    static {
        // Runs when the class loads, so the instance exists before getInstance can be called. It
        // is then registered with the Application object through addObject.
        instance = new AnalyticsTracker();
        Application.getInstance().addObject(instance);
    }

    /**
     * The work is handed to runInBackground, so this call returns before the tracker exists or the
     * start-up events are sent.
     */
    @Override
    public void initialize() {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                //Init google analytics
                AnalyticsTracker.this.getTracker(TrackerType.APP_TRACKER).c(true);
                // Sends category "events" and action "init-apps" with no label and no value.
                AnalyticsTracker.this.sendEvent(AnalyticsTracker.events, AnalyticsTracker.initApps, null, -1);

                Bundle m = new Bundle();
                // The key is present with a null value. After the hyphen replacement, the Firebase
                // event name is "init_apps".
                m.putString(AnalyticsTracker.initializationApps, null);
                AnalyticsTracker.this.logFirebaseEvent(AnalyticsTracker.initApps.replace("-", "_"), m);
            }
        });
    }
}
