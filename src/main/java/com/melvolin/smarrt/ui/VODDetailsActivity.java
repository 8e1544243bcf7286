/*
 * Shows one content item, a video or a radio stream, in one of four players and surrounds it with
 * banner ads, video ads, interstitials, a like button, comment and related-content tabs, and
 * analytics. The intent carries either a ContentItem, which setupVideo plays at once before
 * refreshVideoDetails updates it from its detail URL, or a ContentRequest, which loadVideoDetails
 * fetches before calling setupVideo. setupVideo turns the item's source name and file type into
 * playerType, and most later methods branch on that number, on video and on videoAd. Video ads
 * take the player area through pauseContent and give it back through resumeContent, while the
 * isAdPlaying, paused and videoCompleted flags decide whether a player may restart. Mid-roll ads
 * are timed by onAdTimeTick, which is fed either by the play timer or by the Dailymotion player's
 * own time callback.
 */
package com.melvolin.smarrt.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.app.n;
import android.support.v4.app.t;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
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
import android.widget.Toast;

import com.a.a.j;
import com.a.a.r;
import com.a.a.s;
import com.b.a.g_2;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.InterfaceClass;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.ActionListener;
import com.melvolin.smarrt.network.MapListener;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service.AudioService;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.Prefs;
import com.melvolin.smarrt.service2.RemoteConfigManager;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.QuizContent;
import com.melvolin.smarrt.ui.content2.BaseRadioActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;
import com.dailymotion.sdk.player.DMWebVideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InstreamVideoAdListener;
import com.facebook.ads.InstreamVideoAdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.l.p;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.y;
import com.inmobi.a.g;
import com.inmobi.a.h;
import com.smaato.soma.k;
import com.smaato.soma.q;
import com.smaato.soma.x;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Registered with Application as both an ActionListener and a MapListener in onCreate and removed
 * in onDestroy, so those listener calls reach this activity only while it exists. As a
 * View.OnClickListener it is attached only to the likes panel.
 */
public class VODDetailsActivity extends BaseRadioActivity
        implements View.OnClickListener, ActionListener, MapListener {

    private static final String TAG = "VODDetailsActivity";
    /**
     * Request code used when onClick sends a user who is not signed in to SignInActivity;
     * onActivityResult matches it and, on RESULT_OK, performs the like that started the sign-in.
     */
    private final int REQUEST_CODE_SIGN_IN = 100;

    private TextView likesCountText;
    private TextView commentsCountText;
    private View likesPanel;
    private ImageView likeIcon;
    private View commentPanel;
    private View relatedPanel;
    private View sharePanel;
    private View contentMain;
    private ImageView backgroundImage;
    private ImageView fullscreenIcon;
    private TextView relatedBadge;
    private ErrorView errorView;
    private LayoutInflater inflater;
    private ScreenStateReceiver screenReceiver;
    private ImageView relatedIcon;
    private ImageView commentIcon;
    // 1 dailymotion, 2 youtube, 3 radio, 4 manifest stream
    private int playerType;
    private Handler handler;
    /**
     * Hides the back button and background image. It is posted 5000 ms after those controls
     * appear, and a tap that hides them early removes the pending post so it does not fire later.
     */
    private Runnable hideControlsRunnable;
    /**
     * True between onPause and onResume. While set, resumeContent does not restart the Dailymotion
     * player after an ad, the screen-unlock receiver leaves playback alone, and the Dailymotion
     * start callback pauses the player again.
     */
    private boolean paused = false;
    /**
     * Seconds since the epoch, not milliseconds, at which playback was seen to start; 0 means not
     * yet. onDestroy subtracts it from stopPlayTime for the duration event, and the ad callbacks
     * subtract it from the current second to report how far into playback an ad ran. Example:
     * started at second 1000, ad loaded at second 1030, reported as 30.
     */
    private long startPlayTime = 0;
    private long stopPlayTime = 0;
    /**
     * Shared retry counter for the Dailymotion error callback and the manifest player's error
     * listener. Both retry only while it is at most 2, so a streak gets at most three retries; the
     * manifest listener resets it to 0 once its player reaches state 3.
     */
    private int retryCount = 0;
    /**
     * Set when a non-repeating ad fires at exactly its delay second; from then on onAdTimeTick
     * ignores every tick. Repeating ads never set it.
     */
    private boolean midrollTriggered = false;
    /**
     * Set by the completion callbacks of the Dailymotion and web players. Once true, resumeContent
     * no longer restarts either player, so an ad shown after the end does not start the content
     * again.
     */
    private boolean videoCompleted = false;
    /**
     * Set when the Dailymotion player reports its start; the request error listeners then leave
     * the error view hidden because the video is already playing.
     */
    private boolean videoStarted = false;
    /**
     * Played second at which onAdTimeTick last started an ad. A new ad must come at least 10
     * seconds later; 0 is treated as no previous ad, so the first trigger is never held back.
     */
    private int lastAdSecond = 0;

    /**
     * These three names are compared case-insensitively with the item's content source name in
     * setupVideo to pick playerType 1, playerType 2, or the URL branch that looks at the file
     * content type.
     */
    private final String SOURCE_DAILYMOTION = "dailymotion";
    private final String SOURCE_YOUTUBE = "youtube";
    private final String SOURCE_URL = "url";
    /**
     * Tracks rotation for the youtube web player only: onConfigurationChanged updates it when
     * playerType is 2. pauseContent treats it as fullscreen for that player, back navigation turns
     * landscape back to portrait, and a Facebook video ad requested while it is true uses a 16 by
     * 9 size.
     */
    private boolean isLandscape = false;
    /**
     * Set when a video ad is clicked, or when the IMA stream reports PAUSED; resumeContent clears
     * it. onResume resumes the content only when a DFP ad still holds the screen and this flag is
     * set.
     */
    private boolean adClicked = false;
    /**
     * Set after the watch-point submission succeeds, so the submit countdown's finish does not
     * send it again.
     */
    private boolean ticketSubmitted = false;
    /**
     * Set by pauseContent once any video ad has taken over the player area. A user back action
     * then skips the interstitial when the item is enabled.
     */
    private boolean adDisplayed = false;
    /**
     * Set once an interstitial is shown; after that, user back actions do not show another, though
     * the completion path does not check it.
     */
    private boolean interstitialShown = false;
    /**
     * Container that receives every video ad view; onCreate sets it to a third of the screen
     * height, pauseContent fills and shows it, and resumeContent empties and hides it.
     */
    private ViewGroup adVideoPanel;

    /**
     * True from pauseContent until resumeContent, or until onPause and onIncomingCall drop a DFP
     * ad; playVideoAd also clears it before each request. While true, the play timer is not
     * started, the web player does not auto-play after its page loads, and a Dailymotion start is
     * paused again.
     */
    private boolean isAdPlaying;
    /**
     * Current video ad. Each failure handler replaces it with getNextAd() and calls playVideoAd
     * again, so the ads form a fallback chain that ends when getNextAd() is null.
     * refreshVideoDetails and setupVideo replace it with the server's latest ad.
     */
    private AdItem videoAd;
    private h inmobiVideoAd;
    /**
     * One field per interstitial partner; loadInterstitial fills the one for the partner it is
     * given, and showInterstitial shows every one that is non-null once interstitialLoaded is set.
     */
    private g inmobiInterstitial;
    private com.google.android.gms.ads.h admobInterstitial;
    private InterstitialAd facebookInterstitial;
    private com.smaato.soma.interstitial.c_2 smaatoInterstitial;

    private ViewGroup youtubePanel;

    /**
     * Count of visible children found in an AdMob banner container when an ad loads; reset to 0 at
     * the start of each load callback.
     */
    private int admobBannerCount = 0;
    private ProgressBar loadingBar;
    private ImageView backButton;
    private View inmobiAdView;

    /**
     * Set from the item in setupVideo; toggleLike refuses to run while it is null, and the youtube
     * page reads it through the JavaScript interface.
     */
    private String contentId;
    /**
     * Repeating timer that measures played time for mid-roll decisions; replaced under timerLock
     * in startPlayTimer and cancelled under it in stopPlayTimer.
     */
    private Timer playTimer;
    /**
     * Wall-clock milliseconds of the previous tick; startPlayTimer resets it so time spent stopped
     * is not counted.
     */
    private double lastTickTime;
    /**
     * Milliseconds of playback accumulated across every run of the play timer; nothing resets it,
     * so a stop and restart continue from the same total.
     */
    private int playedMillis = 0;
    /**
     * Guards startPlayTimer against starting twice; only stopPlayTimer clears it, and only when a
     * timer exists.
     */
    private boolean playTimerRunning = false;
    /**
     * Monitor object for the cancel-and-replace blocks around playTimer.
     */
    private final Integer timerLock = 1;
    private SimpleExoPlayerView manifestPlayerView;
    /**
     * Makes the youtube play analytics event and the submit countdown start only on the first
     * state 1 report from the page.
     */
    private boolean playEventSent = false;
    /**
     * Set by inflateDfpAdView; playVastAd attaches the ad player to it and hands its overlay frame
     * to the ads source, and releaseAds empties that overlay.
     */
    private SimpleExoPlayerView adPlayerView;
    /**
     * Set after the audio service was asked to play, so a reconnect to the service does not start
     * the stream again.
     */
    private boolean radioStarted = false;
    private com.google.android.exoplayer2.l.g.a_2 dataSourceFactory;
    private Handler adHandler;
    /**
     * Player for DFP ads; non-null from playVastAd until releasePlayer, and onPause,
     * onIncomingCall and onDestroy test it to know whether an ad player is active.
     */
    private af adPlayer;
    /**
     * Ad player values saved by saveResumePosition; resumeWindow -1 means none, which is the only
     * value playVastAd tests before seeking.
     */
    private int resumeWindow;
    private long resumePosition;
    /**
     * Tag URI of the ad loader in use; playVastAd compares the new tag with it and releases the
     * old loader when they differ, and releaseAds clears it.
     */
    private Uri loadedAdTagUri;
    private com.google.android.exoplayer2.k.c_2 trackSelector;
    private com.google.android.exoplayer2.e.a.a_2 imaAdsLoader;
    private af manifestPlayer;
    private View manifestPlayerPanel;
    /**
     * Type of the most recent IMA ad event, used when the ad player reaches state 3 to decide
     * whether an ad is really running.
     */
    private AdEvent.AdEventType lastAdEventType;
    private DMWebVideoView dmPlayer;
    private ContentItem video;
    private InstreamVideoAdView facebookVideoAd;
    /**
     * Fragment last passed to showFragment. showCommentTab and showRelatedTab compare it with
     * their own fragment to toggle back to the details fragment on a second tap.
     */
    private android.support.v4.app.i currentFragment;
    private VodDetailsFragment detailsFragment;
    private CommentFragment commentFragment;
    /**
     * Tab fragments. Details and comment fragments are created in setupVideo; relatedFragment
     * stays null until the related quiz is first loaded.
     */
    private RelatedContentFragment relatedFragment;
    private CountDownTimer pendingTimer;
    private WebView playerWebView;
    /**
     * Radio playback state from the audio service listener: -1 at start and after an error, 0
     * paused, 1 playing, 3 buffering. A tap on the radio page plays on 0, pauses on 1 and ignores
     * the others.
     */
    private int radioState = -1;

    /**
     * Blocks a second like or unlike request until the first one's listener or error handler
     * clears it.
     */
    private boolean likeInProgress = false;
    private AudioService audioService = null;
    /**
     * One flag shared by all interstitial partners; whichever partner's load callback sets it
     * makes showInterstitial treat every non-null partner object as ready.
     */
    private boolean interstitialLoaded = false;
    /**
     * Skip button of the InMobi video ad view, hidden until the skip countdown finishes.
     */
    private TextView inmobiSkipButton;
    private CountDownTimer inmobiSkipTimer;
    /**
     * Latest watch-point countdown; onDestroy cancels the one held here.
     */
    private CountDownTimer submitTicketTimer;

    /**
     * Reads two values from adPlayer and stores them, keeping the position at 0 or above.
     * releasePlayer calls it just before releasing the ad player.
     */
    private void saveResumePosition() {
        resumeWindow = adPlayer.l();
        resumePosition = Math.max(0L, adPlayer.v());
    }

    /**
     * Puts the resume state back to none; resumeWindow -1 is what playVastAd checks, so no seek
     * happens on the next prepare.
     */
    private void clearResumePosition() {
        resumeWindow = -1;
        resumePosition = -9223372036854775807L;
    }

    /**
     * Builds the analytics label. Example: contentId 42 with a live item titled News gives
     * "video-live 42 News"; a non-live item with no title gives "video-id 42". Before an item is
     * loaded contentId is null, giving "video-id null".
     */
    private String buildItemLabel() {
        String itemLabel = "video-id " + contentId;

        if (video != null && video.getVideoType().equalsIgnoreCase("live")) {
            itemLabel = "video-live " + contentId;
        }
        if (video != null && video.getTitle() != null) {
            itemLabel += " " + video.getTitle();
        }

        return itemLabel;
    }

    /**
     * Empties both ad slots; used when a details response carries no banner ad so an earlier
     * banner does not stay on screen.
     */
    private void clearAdContainers() {
        ViewGroup adContainerTop = (ViewGroup) findViewById(R.id.space_ad_top);
        ViewGroup adContainerBottom = (ViewGroup) findViewById(R.id.space_ad_bottom);
        adContainerTop.removeAllViews();
        adContainerBottom.removeAllViews();
    }

    /**
     * Cancels and drops the pending skip countdown, if any, so it cannot reveal the skip button
     * after the ad has ended or been skipped.
     */
    private void cancelInmobiSkipTimer() {
        Logger.info(TAG, "onInmobiComplete");
        if (inmobiSkipTimer != null) {
            inmobiSkipTimer.cancel();
            inmobiSkipTimer = null;
        }
    }

    /**
     * Starts one skip countdown per ad; a call while one is pending does nothing. The delay is the
     * ad's skip delay in seconds, or 10 seconds when that is -1. Example: a skip delay of 5 gives
     * a 5000 ms countdown ticking every 1000 ms.
     */
    private void startInmobiSkipTimer() {
        Logger.info(TAG, "onInmobiPlaying");

        if (inmobiSkipTimer == null) {
            int startAfter = 10 * 1000; // Def value 10s

            if (videoAd != null && videoAd.getSkipDelay() != -1) {
                startAfter = videoAd.getSkipDelay() * 1000;
            }

            inmobiSkipTimer = new CountDownTimer(startAfter, 1000) {
                public void onTick(long millisUntilFinished) {
                    Logger.debug(TAG, "skip in ..." + millisUntilFinished);
                }

                // Reveals the skip button and clears the field in finally, so a later impression
                // can start a fresh countdown even if showing the button fails.
                public void onFinish() {
                    try {
                        if (inmobiSkipButton != null) {
                            inmobiSkipButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        inmobiSkipTimer = null;
                    }
                }
            };

            inmobiSkipTimer.start();
        }
    }

    /**
     * Inflates the DFP ad layout and stores its player view in adPlayerView, which playVastAd
     * needs before it can attach the ad player and build the ads source. Controls are turned off
     * on that view.
     */
    private View inflateDfpAdView() {
        View view = LayoutInflater.from(this).inflate(R.layout.ad_dfp, null);
        adPlayerView = (SimpleExoPlayerView) view.findViewById(R.id.ad_player_view);
        adPlayerView.setUseController(false);
        return view;
    }

    /**
     * onCreate checks "video_obj" first, so an item passed this way plays at once and is then
     * refreshed from its detail URL.
     */
    public static Intent createVideoIntent(Context context, ContentItem item) {
        Intent intent = new Intent(context, VODDetailsActivity.class);
        intent.putExtra("video_obj", item);
        return intent;
    }

    /**
     * With only an endpoint, onCreate fetches the details first; nothing plays until
     * loadVideoDetails succeeds.
     */
    public static Intent createEndpointIntent(Context context, ContentRequest endpoint) {
        Intent intent = new Intent(context, VODDetailsActivity.class);
        intent.putExtra("endpoint", endpoint);
        return intent;
    }

    /**
     * Returns the first fragment in the manager's list that is an instance of the class, or null
     * when the list is null or has no match; callers treat null as the fragment not being there
     * yet.
     */
    @SuppressWarnings("unchecked")
    private <T extends android.support.v4.app.i> T findFragmentByType(Class<T> clazz) {
        List<android.support.v4.app.i> fragments = new n(getSupportFragmentManager()).c();

        if (fragments != null) {
            for (final android.support.v4.app.i fragment : fragments) {
                if (clazz.isInstance(fragment)) {
                    return (T)fragment;
                }
            }
        }

        return null;
    }

    /**
     * Builds the InMobi video ad view inside the ad_inmobi layout with its skip button hidden. The
     * skip button cancels the countdown and resumes content with the current ad's type. The width
     * given to the ad is the display width, or the display height when the activity has requested
     * landscape.
     */
    private View inflateInmobiAdView(final h inmobiAd) {
        View view = LayoutInflater.from(this).inflate(R.layout.ad_inmobi, null);
        FrameLayout linearLayout = (FrameLayout) view.findViewById(R.id.ad_inmobi_frame);
        inmobiSkipButton = (TextView) view.findViewById(R.id.ad_inmobi_skip);
        inmobiSkipButton.setVisibility(View.GONE); // for now hide first
        inmobiSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelInmobiSkipTimer();
                resumeContent(videoAd.getType());
            }
        });

        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            Logger.debug(TAG, "loadInMobiAdIntoView - w: " + dm.widthPixels + " h: " + dm.heightPixels);
            int w = dm.widthPixels;

            // Example: a 1080 by 1920 display in portrait gives w = 1080; with a landscape request
            // the height value is used instead.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                    getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                w = dm.heightPixels;
            }

            inmobiAdView = inmobiAd.a(linearLayout, adVideoPanel, w);
            linearLayout.addView(inmobiAdView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // If building the view throws IllegalArgumentException, nothing is added to the frame
            // and a click on the frame calls the ad's f() instead.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inmobiAd.f();
                }
            });
        }

        return view;
    }

    /**
     * Hands the player area to a video ad: marks isAdPlaying, attaches adView to adVideoPanel,
     * stops the content player and keeps the screen on. When the content player is in fullscreen,
     * the activity is first turned to portrait and stopping waits 2000 ms; otherwise the content
     * stops at once. adDisplayed is set in both cases.
     */
    private void pauseContent(final int contentType, View adView) {
        Logger.debug(TAG, "pauseContent");
        isAdPlaying = true;
        loadingBar.setVisibility(View.GONE);
        backgroundImage.setVisibility(View.GONE);

        // A View can have only one parent, so adView is detached from any earlier container before
        // addView; pauseContent can run more than once for the same DFP view.
        try {
            if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        adVideoPanel.setVisibility(View.VISIBLE);
        adVideoPanel.addView(adView);

        // Fullscreen means landscape for the youtube player and a true dmPlayer.c() for the
        // Dailymotion player; other player types never count as fullscreen.
        boolean isFullscreen = false;

        if (playerType == 2) {
            isFullscreen = isLandscape;
        } else if (playerType == 1 && dmPlayer != null && dmPlayer.c()) {
            isFullscreen = true;
        }

        Logger.debug(TAG, "pauseContent - orientation: " + getRequestedOrientation() + " isFullscreen: " + isFullscreen);

        // In fullscreen the Dailymotion player gets dmPlayer.b(), and for the youtube player the
        // ad view is stretched to full size, before the rotation to portrait.
        if (isFullscreen) {
            if (playerType == 1) {
                Logger.debug(TAG, "pauseContent - [DM] fullscreen");
                dmPlayer.b();
            } else if (playerType == 2) {
                Logger.debug(TAG, "pauseContent - [youtube] fullscreen");
                setFullSize(adView);
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Application.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopPlayback(contentType);
                }
            }, 2000);
        } else {
            stopPlayback(contentType);
        }
        adDisplayed = true;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Starts a countdown of startTicketAfter seconds, then calls submitWatchPoints unless a
     * submission already succeeded. Callers pass the item's priority. Example: priority 30 gives a
     * 30000 ms countdown; a priority of 0 or less starts nothing.
     */
    private void startSubmitTicketTimer(final long startTicketAfter) {
        if (video.getPriority() <= 0) return;

        submitTicketTimer = new CountDownTimer(startTicketAfter * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                Logger.debug(TAG, "...submitTicketCount " + millisUntilFinished);
            }

            public void onFinish() {
                try {
                    if (!ticketSubmitted) {
                        submitWatchPoints();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "failed submit ticket...");
                }
            }
        };

        submitTicketTimer.start();
    }

    /**
     * Makes a tab fragment the visible one in one transaction. currentFragment is recorded first;
     * the fragment is then added to container_vod_fragment when q() is false or given c() when q()
     * is true, every other fragment in the manager is given b(), and d() commits.
     */
    private void showFragment(android.support.v4.app.i fragment) {
        currentFragment = fragment;
        n fragmentManager = new n(getSupportFragmentManager());
        t fragmentTransaction = fragmentManager.a();

        if (!fragment.q()) {
            fragmentTransaction.a(R.id.container_vod_fragment, fragment);
        } else {
            fragmentTransaction.c(fragment);
        }

        List<android.support.v4.app.i> fragments = fragmentManager.c();

        if (fragments != null) {
            for (final android.support.v4.app.i f : fragments) {
                if (f != fragment) {
                    fragmentTransaction.b(f);
                }
            }
        }

        fragmentTransaction.d();
    }

    /**
     * Gives the view full width and one third of the display height. Example: on a display 1920
     * pixels high, the height becomes 640. The view must already have layout params.
     */
    private void setThirdScreenHeight(View player) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        ViewGroup.LayoutParams params = player.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = dm.heightPixels / 3;
        player.setLayoutParams(params);
        player.requestLayout();
    }

    /**
     * Shows a banner ad from adObj in the top or bottom slot. Both slots are emptied first, so a
     * new ad replaces any earlier one, and a position that matches neither slot leaves both empty.
     * Partner banners go to the partner helpers with the secondary partner as fallback; anything
     * else is loaded as a web page with a close button.
     */
    private void showAd(final AdItem adObj) {
        Logger.debug(TAG, "AdObj -- " + adObj.toString());
        // A plain ad with no URL has nothing to load, so it returns before touching the current
        // slots.
        if (adObj.getContentType() == ContentType.ad && adObj.getUrl() == null) return;
        View space_ad_top = findViewById(R.id.space_ad_top);
        ViewGroup adContainer_top = (ViewGroup) space_ad_top;
        adContainer_top.removeAllViews();

        View space_ad_bottom = findViewById(R.id.space_ad_bottom);
        ViewGroup adContainer_bottom = (ViewGroup) space_ad_bottom;
        adContainer_bottom.removeAllViews();

        ViewGroup adContainer = null;

        if (adObj.getPosition().equalsIgnoreCase(AdItem.POSITION_TOP)) {
            View space_ad_top1 = findViewById(R.id.space_ad_top);
            adContainer = (ViewGroup) space_ad_top1;
        } else if (adObj.getPosition().equalsIgnoreCase(AdItem.POSITION_BOTTOM)) {
            View space_ad_bottom1 = findViewById(R.id.space_ad_bottom);
            adContainer = (ViewGroup) space_ad_bottom1;
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);

            // An ad_banner with no banner object falls through to the web-page branch.
            if (adObj.getContentType() == ContentType.ad_banner && adObj.getBanner() != null) {
                AdItem2 ad = adObj.getBanner();

                if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
                    Logger.debug(TAG, "[banner player] inmobi");
                    showInmobiBanner(this, ad.getPrimaryPartner(), ad.getSecondaryPartner(), adContainer);
                } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                    Logger.debug(TAG, "[banner player] facebook");
                    showFacebookBanner(this, ad.getPrimaryPartner(), ad.getSecondaryPartner(), adContainer);
                } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                    Logger.debug(TAG, "[banner player] admob");
                    showAdmobBanner(this, ad.getPrimaryPartner(), ad.getSecondaryPartner(), adContainer);
                } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                    Logger.debug(TAG, "[banner player] smaato");
                    showImxBanner(this, ad.getPrimaryPartner(), ad.getSecondaryPartner(), adContainer);
                }
            } else {
                // The web branch shows a loading bar while the page loads and reveals the web view
                // and close button only when onPageFinished still sees status 200.
                final View adView = inflater.inflate(R.layout.base_item_ad, null);

                adContainer.removeAllViews();
                adContainer.addView(adView);

                adView.findViewById(R.id.shadow).setVisibility(View.GONE);
                final TextView closeButton = (TextView) adView.findViewById(R.id.close_btn);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adView.setVisibility(View.GONE);
                    }
                });

                final WebView webView = (WebView) adView.findViewById(R.id.ad_webview);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                final ProgressBar adLoadingBar = (ProgressBar) adView.findViewById(R.id.ad_loading_bar);
                final String adUrl = adObj.getUrl();
                webView.setVisibility(View.GONE);

                // statusCode starts at 200 for each new client and only the error paths change it;
                // onPageFinished shows the ad only while it is still 200.
                webView.setWebViewClient(new WebViewClient() {
                    private int statusCode = 200;

                    // Error callback for older APIs, which passes only an error code; both
                    // variants mark the ad as not loaded and hide it.
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String fallingUrl) {
                        Logger.debug(TAG, "onReceivedError errorCode -- " + errorCode);
                        onLoadFailed(errorCode);
                    }

                    // On API 23 and above this variant also reports errors of subresources, so a
                    // failed image or script inside the ad page hides the whole ad.
                    @TargetApi(23)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
                        super.onReceivedError(view, req, error);
                        Logger.debug(TAG, "onReceivedError M -- " + req.getUrl());
                        onLoadFailed(error.getErrorCode());
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Logger.debug(TAG, "setAds - shouldOverrideUrlLoading: " + url);

                        // loaded stays false until the first successful finish, so redirects
                        // during that load stay inside the web view. After it, any URL other than
                        // the ad URL opens an external viewer and is kept out of the web view.
                        if (!url.equalsIgnoreCase(adUrl) && adObj.loaded) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return true;
                        }

                        return false;
                    }

                    // Hides the loading bar and web view and clears adObj.loaded, so the next
                    // showAd of this object loads the URL again.
                    private void onLoadFailed(int errorCode) {
                        statusCode = errorCode;
                        adLoadingBar.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        adObj.loaded = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        Logger.debug(TAG, "onPageFinished - title: " + view.getTitle() + " " + url);

                        // An error page can still finish loading, so a title starting with 404 or
                        // the title "Webpage not available" counts as a failure too.
                        if (view.getTitle() != null) {
                            if ((view.getTitle().startsWith("404") || view.getTitle().equalsIgnoreCase("Webpage not available"))) {
                                statusCode = 404;
                                onLoadFailed(statusCode);
                            }
                        }

                        if (statusCode == 200) {
                            adLoadingBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            closeButton.setVisibility(View.VISIBLE);
                            adObj.loaded = true;
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Logger.debug(TAG, "setAds - onPageStarted");
                        adLoadingBar.setVisibility(View.VISIBLE);
                        adObj.loaded = false;
                    }
                });

                // loaded lives on the AdItem, so a showAd call for an object whose page already
                // finished skips loadUrl.
                if (!adObj.loaded) {
                    webView.loadUrl(adUrl);
                }
            }
        }
    }

    /**
     * Shows a fallback partner's banner. It passes null as that banner's own fallback, so a chain
     * is at most primary plus one fallback. An unknown partner name shows nothing.
     */
    private void showBannerAd(AdItem2.AdPartner ad, Activity activity, ViewGroup adContainer) {
        if (ad.getPartnerName().equalsIgnoreCase("inmobi")) {
            showInmobiBanner(activity, ad, null, adContainer);
        } else if (ad.getPartnerName().equalsIgnoreCase("facebook")) {
            showFacebookBanner(activity, ad, null, adContainer);
        } else if (ad.getPartnerName().equalsIgnoreCase("admob")) {
            showAdmobBanner(activity, ad, null, adContainer);
        } else if (ad.getPartnerName().equalsIgnoreCase("smaato")) {
            showImxBanner(activity, ad, null, adContainer);
        }
    }

    /**
     * Prepares an interstitial from one partner and keeps it in that partner's field for
     * showInterstitial. The object and its listener are created first; a load is requested 3000 ms
     * later and only if AdManager.shouldShowInterstitial() allows it. A load failure retries once
     * with fallback, passing null so the retry has no fallback of its own. A successful load sets
     * interstitialLoaded.
     */
    private void loadInterstitial(AdItem2.AdPartner ad, final AdItem2.AdPartner fallback) {
        if (ad.getPartnerName().equalsIgnoreCase("inmobi")) {
            // The InMobi placement id must parse as a long; a NumberFormatException leaves this
            // method at once, before any load is requested.
            final long placemenId = Long.parseLong(ad.getPlacementId());
            inmobiInterstitial = new g(this, placemenId, new g.a_2() {
                @Override
                public void a(g ad, com.inmobi.a.e_2 error) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdLoadFailed (error message: " + error.b());
                    inmobiInterstitial = null;

                    if (fallback != null) loadInterstitial(fallback, null);
                }

                @Override
                public void a(g ad) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdReceived " + ad);
                    logPlacementEvent(AnalyticsTracker.adInmobiInterstitialReceived, AnalyticsTracker.adInmobiPlacement, "" + placemenId);
                }

                @Override
                public void a(g ad, Map<Object, Object> map) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdRewardActionCompleted " + map.size());
                }

                @Override
                public void b(g ad) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdLoadSuccessful " + ad);
                    interstitialLoaded = true;
                    long currentSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                    int duration = (int) (currentSeconds - startPlayTime);
                    logPlacementEvent(AnalyticsTracker.adInmobiInterstitialLoaded, AnalyticsTracker.adInmobiPlacement, "" + placemenId);
                }

                @Override
                public void b(g ad, final Map<Object, Object> map) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdInteraction " + ad);
                    logPlacementEvent(AnalyticsTracker.adInmobiInterstitialClicked, AnalyticsTracker.adInmobiPlacement, "" + placemenId);
                }

                @Override
                public void c(g ad) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdDisplayFailed " + ad);
                }

                @Override
                public void d(g ad) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdWillDisplay " + ad);
                }

                @Override
                public void e(g ad) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdDisplayed " + ad);
                    logPlacementEvent(AnalyticsTracker.adInmobiInterstitialDisplayed, AnalyticsTracker.adInmobiPlacement, "" + placemenId);
                }

                @Override
                public void f(g ad) {
                    Logger.debug(TAG, "[inmobi interstitial] onAdDismissed " + ad);
                }

                @Override
                public void g(g ad) {
                    Logger.debug(TAG, "[inmobi interstitial] onUserWillLeaveApplication " + ad);
                }
            });
            Logger.debug(TAG, "[inmobi interstitial] load placement id - " + placemenId);
            // The interstitial object is created even when loads are not allowed; only the request
            // is skipped.
            if (!AdManager.getInstance().shouldShowInterstitial()) return;
            // The delayed runnable reads inmobiInterstitial when it runs, so it loads whichever
            // object the field holds 3000 ms later.
            Application.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    logPlacementEvent(AnalyticsTracker.adInmobiInterstitialRequest, AnalyticsTracker.adInmobiPlacement, "" + placemenId);
                    Logger.debug(TAG, "[inmobi interstitial]  request load");
                    inmobiInterstitial.a();
                }
            }, 3000);
        } else if (ad.getPartnerName().equalsIgnoreCase("facebook")) {
            final String placementId = ad.getPlacementId();
            facebookInterstitial = new InterstitialAd(this, placementId);

            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Logger.debug(TAG, "[facebook interstitial] Interstitial Ad displayed!");
                    logPlacementEvent(AnalyticsTracker.adFacebookInterstitialDisplayed, AnalyticsTracker.adFacebookPlacement, placementId);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Logger.debug(TAG, "[facebook interstitial] Interstitial Ad dismissed!");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.debug(TAG, "[facebook interstitial] Error:" + adError.getErrorMessage());
                    facebookInterstitial = null;

                    if (fallback != null) loadInterstitial(fallback, null);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.debug(TAG, "[facebook interstitial] Ad Loaded!");
                    interstitialLoaded = true;
                    logPlacementEvent(AnalyticsTracker.adFacebookInterstitialLoaded, AnalyticsTracker.adFacebookPlacement, placementId);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Logger.debug(TAG, "[facebook interstitial] Interstitial Ad clicked!");
                    logPlacementEvent(AnalyticsTracker.adFacebookInterstitialClicked, AnalyticsTracker.adFacebookPlacement, placementId);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Logger.debug(TAG, "[facebook interstitial] Impression logged!");
                    long currentSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                    int duration = (int) (currentSeconds - startPlayTime);
                    logPlacementEvent(AnalyticsTracker.adFacebookInterstitialImpressed, AnalyticsTracker.adFacebookPlacement, "" + placementId);
                }
            });
            if (AdManager.getInstance().shouldShowInterstitial()) {
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logPlacementEvent(AnalyticsTracker.adFacebookInterstitialRequest, AnalyticsTracker.adFacebookPlacement, placementId);
                        Logger.debug(TAG, "[facebook interstitial] request load");
                        facebookInterstitial.loadAd();
                    }
                }, 3000);
            }
        } else if (ad.getPartnerName().equalsIgnoreCase("admob")) {
            // For AdMob nothing is created while AdManager.enabled is false, so no load and no
            // fallback happen either.
            if (!AdManager.enabled) return;
            final String placementId = ad.getPlacementId();
            admobInterstitial = new com.google.android.gms.ads.h(this);
            admobInterstitial.a(placementId);
            final com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();
            admobInterstitial.a(new com.google.android.gms.ads.a_2() {
                @Override
                public void a() {
                    Logger.debug(TAG, "[admob interstitial ad] loaded");
                    interstitialLoaded = true;
                    logPlacementEvent(AnalyticsTracker.adMobInterstitialLoaded, AnalyticsTracker.adMobPlacement, placementId);
                }

                @Override
                public void a(int arg0) {
                    Logger.debug(TAG, "[admob interstitial ad] loaded " + arg0);

                    if (fallback != null) loadInterstitial(fallback, null);
                }

                @Override
                public void b() {
                    Logger.debug(TAG, "[admob interstitial ad] clicked ");
                    logPlacementEvent(AnalyticsTracker.adMobInterstitialClicked, AnalyticsTracker.adMobPlacement, placementId);
                }

                @Override
                public void c() {
                    Logger.debug(TAG, "[admob interstitial ad] impression");
                    long currentSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                    logPlacementEvent(AnalyticsTracker.adMobInterstitialImpressed, AnalyticsTracker.adMobPlacement, "" + placementId);
                }

                @Override
                public void d() {
                    Logger.debug(TAG, "[admob interstitial ad] opened");
                    logPlacementEvent(AnalyticsTracker.adMobInterstitialDisplayed, AnalyticsTracker.adMobPlacement, placementId);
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
            if (AdManager.getInstance().shouldShowInterstitial()) {
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logPlacementEvent(AnalyticsTracker.adMobInterstitialRequest, AnalyticsTracker.adMobPlacement, placementId);
                        admobInterstitial.a(adRequest);
                    }
                }, 3000);
            }
        } else if (ad.getPartnerName().equalsIgnoreCase("smaato")) {
            // Smaato ids come from the partner: the publisher from the "pub" setting, or the
            // imx_ad_space_320x50 string when it is missing, and the ad space from the trimmed
            // placement id; both must parse as int.
            smaatoInterstitial = new com.smaato.soma.interstitial.c_2(this);
            final String publisherId = (ad.getSettings().get("pub") != null) ? ad.getSettings().get("pub") : getString(
                    R.string.imx_ad_space_320x50);
            final String adSpace = ad.getPlacementId().trim();
            smaatoInterstitial.getAdSettings().a(Integer.parseInt(publisherId));
            smaatoInterstitial.getAdSettings().b(Integer.parseInt(adSpace));
            smaatoInterstitial.a(new com.smaato.soma.interstitial.d_2() {
                // For this partner interstitialLoaded is set in the callback logged as impressed,
                // while the one logged as loaded only sends analytics.
                @Override
                public void a() {
                    Logger.debug(TAG, "[imx interstitial ad] impressed");
                    interstitialLoaded = true;
                }

                @Override
                public void b() {
                    Logger.debug(TAG, "[imx interstitial ad] loaded");
                    logPlacementEvent(AnalyticsTracker.adImxInterstitialLoaded, AnalyticsTracker.adImxPlacement, publisherId);
                }

                @Override
                public void c() {
                    Logger.debug(TAG, "[imx interstitial ad] clicked");
                    logPlacementEvent(AnalyticsTracker.adImxInterstitialClicked, AnalyticsTracker.adImxPlacement, publisherId);
                }

                @Override
                public void d() {
                }

                @Override
                public void e() {
                    Logger.debug(TAG, "[imx interstitial ad] failed");

                    if (fallback != null) {
                        loadInterstitial(fallback, null);
                    }
                }
            });
            if (!AdManager.getInstance().shouldShowInterstitial()) return;
            Application.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    logPlacementEvent(AnalyticsTracker.adImxInterstitialRequest, AnalyticsTracker.adImxPlacement, publisherId);
                    smaatoInterstitial.f();
                }
            }, 3000);
        }
    }

    /**
     * Fetches the item for an endpoint intent and starts it. The request posts the stored
     * username, user id and session id with request_point set, and the URL gets adsvideo=1 and, on
     * API 18 and above, adsinterstitial=1 unless they are already present. On status ok the item
     * becomes video, its interstitial is prepared and setupVideo runs; the progress dialog shown
     * here is dismissed on success and on error.
     */
    private void loadVideoDetails(ContentRequest endpoint) {
        final com.a.a.n.b_2<JSONObject> startListener = new com.a.a.n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject result) {
                Logger.debug(TAG, result.toString());

                try {
                    if (result.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject results = result.getJSONObject("results");
                        video = ContentItem.fromJson(results);

                        // The secondary interstitial contributes only its primary partner, which
                        // becomes the fallback if the first partner fails.
                        if (video.getInterstitialPrimary() != null) {
                            AdItem2.AdPartner secondary = null;

                            if (video.getInterstitialSecondary() != null) {
                                secondary = video.getInterstitialSecondary().getPrimaryPartner();
                            }

                            loadInterstitial(video.getInterstitialPrimary().getPrimaryPartner(), secondary);
                        }

                        setupVideo();
                    }

                    try {
                        AnalyticsTracker.getInstance()
                                        .sendEventWithExtra(AnalyticsTracker.ads, AnalyticsTracker.videoDetail,
                                                AnalyticsTracker.videoDetail,
                                                "menu_id - " + video.getItemId() + " title - " + video.getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Application.getInstance().dismissProgress(VODDetailsActivity.this);
                }
            }
        };
        // Request failures show the error view with a message, unless content is already playing.
        com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                Application.getInstance().dismissProgress(VODDetailsActivity.this);

                try {
                    // A started Dailymotion video, or a youtube player once its web view exists,
                    // keeps playing and the failure is only logged.
                    if (playerType == 1 && dmPlayer != null && videoStarted) return;
                    if (playerType == 2 && playerWebView != null) return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String errorMessage = "Unknown Error!";

                // An r error maps to the timeout string, j or com.a.a.h to the no-connection
                // string, and any other error to its own message, falling back to "Unknown Error!"
                // when it has none.
                if (error instanceof r) {
                    errorMessage = Application.getInstance().getString(R.string.error_timeout);
                } else if (error instanceof j || error instanceof com.a.a.h) {
                    errorMessage = Application.getInstance().getString(R.string.no_internet_connection);
                } else {
                    if (error.getMessage() != null) errorMessage = error.getMessage();
                }

                errorView.setErrorSubtitle(errorMessage);
                errorView.setVisibility(View.VISIBLE);
            }
        };

        String username = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");
        com.google.a.b.n params = com.google.a.b.n.i().b("username", username).b("user_id", userId).b("session_id",
                sessionId).b("request_point", true).b();
        Application.getInstance().showProgress(this, null);
        String url = endpoint.getUrl();
        Uri uri = Uri.parse(url);

        // Example: a URL with no query gets "?adsvideo=1"; after reparsing it now has a query, so
        // the next parameter is joined with "&", ending in "?adsvideo=1&adsinterstitial=1". A URL
        // already carrying either parameter keeps its value.
        if (uri.getQueryParameter("adsvideo") == null) {
            url += (uri.getQueryParameterNames().size() == 0) ? "?" : "&";
            url += "adsvideo=1";
        }

        uri = Uri.parse(url);

        if (uri.getQueryParameter("adsinterstitial") == null &&
                Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            url += (uri.getQueryParameterNames().size() == 0) ? "?" : "&";
            url += "adsinterstitial=1";
        }

        SessionErrorListener errLis = new SessionErrorListener(VODDetailsActivity.this, startListener);
        ApiManager.getInstance()
                  .postFormObject(TAG, url, errLis, errorListener, params);
    }

    /**
     * Reloads details for an item that is already playing and copies the changeable fields onto
     * the existing video instead of replacing it, so the running player and contentId stay as they
     * are. It then refreshes the counts and tab, the banner slot, the video ad and the
     * interstitial from the response. Errors are handled as in loadVideoDetails, though no
     * progress dialog is shown by this method.
     */
    private void refreshVideoDetails(String url) {
        final com.a.a.n.b_2<JSONObject> startListener = new com.a.a.n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject result) {
                Logger.debug(TAG, result.toString());

                try {
                    if (result.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject results = result.getJSONObject("results");
                        ContentItem item = ContentItem.fromJson(results);

                        // When video is null the copy and tab update are skipped, but the ads
                        // below are still applied.
                        if (video != null) {
                            video.setHasLike(item.isHasLike());
                            video.setTotalLike(item.getTotalLike());
                            video.setTotalComment(item.getTotalComment());
                            video.setViewCount(item.getViewCount());
                            video.setTitle(item.getTitle());
                            video.setDescription(item.getDescription());
                            video.setRelatedPoints(item.getRelatedPoints());
                            video.setPriority(item.getPriority());
                            video.setStartTime(item.getStartTime());
                            video.setEndTime(item.getEndTime());
                            video.setBannerTitle(item.getBannerTitle());
                            video.setBannerUrl(item.getBannerUrl());
                            video.setBannerImage(item.getBannerImage());
                            video.setAutoplay(item.isAutoplay());
                            video.setEnabled(item.isEnabled());
                            video.setRichContent(item.getRichContent());
                            video.setTags(item.getTags());
                            updateVideoInfo();
                            selectFirstTab();
                        }

                        Logger.debug(">>>>>> ", "" + item.getPriority());

                        // No banner in the response clears both slots, removing any banner from
                        // the item passed in the intent.
                        if (item.getAds() != null) {
                            showAd(item.getAds());
                        } else {
                            clearAdContainers();
                        }

                        // A new video ad replaces the current one and starts at once only if it is
                        // immediate; otherwise onAdTimeTick or the completion handlers play it.
                        if (item.getAdsVideo() != null) {
                            videoAd = item.getAdsVideo();
                            maybeStartAd();
                        }

                        if (item.getInterstitialPrimary() != null) {
                            AdItem2.AdPartner secondary = null;

                            if (item.getInterstitialSecondary() != null) {
                                secondary = item.getInterstitialSecondary().getPrimaryPartner();
                            }

                            loadInterstitial(item.getInterstitialPrimary().getPrimaryPartner(), secondary);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                Application.getInstance().dismissProgress(VODDetailsActivity.this);

                try {
                    if (playerType == 1 && dmPlayer != null && videoStarted) return;
                    if (playerType == 2 && playerWebView != null) return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String errorMessage = "Unknown Error!";

                if (error instanceof r) {
                    errorMessage = Application.getInstance().getString(R.string.error_timeout);
                } else if (error instanceof j || error instanceof com.a.a.h) {
                    errorMessage = Application.getInstance().getString(R.string.no_internet_connection);
                } else {
                    if (error.getMessage() != null) errorMessage = error.getMessage();
                }

                errorView.setErrorSubtitle(errorMessage);
                errorView.setVisibility(View.VISIBLE);
            }
        };

        String username = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");
        com.google.a.b.n params = com.google.a.b.n.i().b("username", username).b("user_id", userId).b("session_id",
                sessionId).b("request_point", true).b();
        Uri uri = Uri.parse(url);

        if (uri.getQueryParameter("adsvideo") == null) {
            url += (uri.getQueryParameterNames().size() == 0) ? "?" : "&";
            url += "adsvideo=1";
        }

        uri = Uri.parse(url);

        if (uri.getQueryParameter("adsinterstitial") == null &&
                Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            url += (uri.getQueryParameterNames().size() == 0) ? "?" : "&";
            url += "adsinterstitial=1";
        }

        SessionErrorListener errLis = new SessionErrorListener(VODDetailsActivity.this, startListener);
        ApiManager.getInstance()
                  .postFormObject(TAG, url, errLis, errorListener, params);
    }

    /**
     * Sends an ads event labelled "placement-" plus the id, for example "placement-1234"; with a
     * null id nothing is sent.
     */
    private void logPlacementEvent(String action, String platform, String placementId) {
        if (placementId != null) {
            AnalyticsTracker.getInstance()
                            .sendEventWithExtra(AnalyticsTracker.ads, action, platform,
                                                "placement-" + placementId);
        }
    }

    /**
     * Fixes the view at the radio_player_height dimension with full width.
     */
    private void setRadioPlayerHeight(View view) {
        int height = (int) getResources().getDimension(R.dimen.radio_player_height);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * Stretches the view to fill its parent in both directions; pauseContent uses it on the ad
     * view when the youtube player is in fullscreen.
     */
    private void setFullSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * Reloads the item after a content event for it arrives through onResult. It copies counts,
     * text and related points onto video, reloads the related quiz, and replaces or clears the
     * banner from the raw "ads" object. Unlike refreshVideoDetails it leaves the enabled flag,
     * tags, video ad and interstitial alone, and request errors are only logged.
     */
    private void loadRelatedVideos(String url) {
        final com.a.a.n.b_2<JSONObject> startListener = new com.a.a.n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject result) {
                Logger.debug(TAG, result.toString());

                try {
                    if (result.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject results = result.getJSONObject("results");
                        ContentItem item = ContentItem.fromJson(results);

                        if (video != null) {
                            video.setHasLike(item.isHasLike());
                            video.setTotalLike(item.getTotalLike());
                            video.setTotalComment(item.getTotalComment());
                            video.setViewCount(item.getViewCount());
                            video.setTitle(item.getTitle());
                            video.setDescription(item.getDescription());
                            Logger.debug(TAG,
                                    "total related update - " + item.getRelatedPoints() + " v " +
                                    video.getRelatedPoints());
                            // loadRelatedContent runs as its own request; it refreshes an existing
                            // related fragment or adds a new one.
                            loadRelatedContent(item.getRelatedContentUrl());
                            video.setRelatedPoints(item.getRelatedPoints());
                            video.setPriority(item.getPriority());
                            video.setStartTime(item.getStartTime());
                            video.setEndTime(item.getEndTime());
                            video.setBannerTitle(item.getBannerTitle());
                            video.setBannerUrl(item.getBannerUrl());
                            video.setBannerImage(item.getBannerImage());
                            video.setAutoplay(item.isAutoplay());
                            video.setRichContent(item.getRichContent());
                            updateVideoInfo();
                        }

                        // A present, non-null "ads" object is parsed with AdItem.parseBannerAd; an
                        // absent or null one clears both slots.
                        if (results.has("ads") && !results.isNull("ads")) {
                            AdItem adObj = AdItem.parseBannerAd(results.getJSONObject("ads"));
                            showAd(adObj);
                        } else {
                            clearAdContainers();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
            }
        };

        String username = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");
        com.google.a.b.n params = com.google.a.b.n.i().b("username", username).b("user_id", userId).b("session_id",
                sessionId).b("request_point", true).b();
        ApiManager.getInstance()
                  .postFormObject(TAG, url, new SessionErrorListener(VODDetailsActivity.this,
                          startListener), errorListener, params);
    }

    /**
     * Fetches the related quiz with a GET and hands it to the related tab. An existing
     * RelatedContentFragment in the manager is refreshed in place; otherwise a new one is created,
     * stored in relatedFragment, added to the container and given b(), the same call showFragment
     * applies to fragments that are not selected. Request failures are ignored.
     */
    private void loadRelatedContent(String url) {
        final com.a.a.n.b_2<JSONObject> startListener = new com.a.a.n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject result) {
                Logger.debug(TAG, result.toString());

                try {
                    if (result.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject results = result.getJSONObject("results");
                        QuizContent quiz = QuizContent.fromJson(results);

                        if (quiz != null) {
                            RelatedContentFragment relatedContentFragment = VODDetailsActivity
                                    .this.findFragmentByType(RelatedContentFragment.class);

                            if (relatedContentFragment != null) {
                                Logger.debug(TAG, "refresh related content");
                                relatedContentFragment.refreshRelatedContent(quiz);
                            } else {
                                Logger.debug(TAG, "init related content");
                                relatedFragment = RelatedContentFragment.newInstance(video, quiz);
                                t fragmentTransaction = new n(VODDetailsActivity.this.getSupportFragmentManager())
                                                                                .a();
                                fragmentTransaction.a(R.id.container_vod_fragment, relatedFragment);
                                fragmentTransaction.b(relatedFragment);
                                fragmentTransaction.c();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
            @Override
            public void a(s error) {
            }
        };

        ApiManager.getInstance()
                  .getForm(TAG, url, new SessionErrorListener(VODDetailsActivity.this, startListener),
                          errorListener, Collections.EMPTY_MAP, Collections.EMPTY_MAP);
    }

    /**
     * Loads the image at url as a 300 by 300 bitmap target and puts it into backgroundImage,
     * passing the avatar drawable to both b() and a().
     */
    private void loadAvatar(String url) {
        g_2.a(this).a(url).j().b(R.drawable.avatar).a(R.drawable.avatar)
           .a(new com.b.a.h.b.g<Bitmap>(300, 300) {
               @Override
               public void a(Bitmap bitmap, com.b.a.h.a.c_2 transition) {
                   backgroundImage.setImageBitmap(bitmap);
               }
           });
    }

    /**
     * Finds the player views and gives the Dailymotion player and the youtube panel a third of the
     * screen height; setupVideo and the player setup methods rely on these fields.
     */
    private void initViews() {
        dmPlayer = (DMWebVideoView) findViewById(R.id.dm_player);
        dmPlayer.setBackgroundColor(Color.BLACK);
        youtubePanel = (ViewGroup) findViewById(R.id.youtube_panel);
        playerWebView = (WebView) findViewById(R.id.youtube_player);
        setThirdScreenHeight(dmPlayer);
        setThirdScreenHeight(youtubePanel);
        manifestPlayerPanel = findViewById(R.id.manifest_player_panel);
        maybeStartAd();
    }

    /**
     * Picks the opening tab. When the rich content is shown by default, or the config cannot be
     * read, the details tab 1 is chosen. Otherwise the remote config "first_tab_video" names a
     * first and second tab, and a tab is taken only if it has something in it: comment needs a
     * non-zero comment count, interactive non-zero related points. Example: first comment, second
     * interactive, 0 comments and 4 related points gives tab 3.
     */
    private void selectFirstTab() {
        if (video != null) {

            if (video.getRichContent() == null || !video.getRichContent().isDefaultShow()) {
                try {
                    String firstTabVideo = RemoteConfigManager.getInstance().getConfigValue("first_tab_video");
                    firstTabVideo = firstTabVideo.replace("\\", "");
                    JSONObject tabs = new JSONObject(firstTabVideo);
                    String firstTab = tabs.getString("first");
                    String secondTab = tabs.getString("second");
                    // All backslashes are removed before parsing; a missing first, second or third
                    // key throws into the catch, giving tab 1. third is only logged and takes no
                    // part in the choice.
                    String thirdTab = tabs.getString("third");

                    Logger.debug(TAG, firstTab + " " + secondTab + " " + thirdTab);

                    if (firstTab
                            .equalsIgnoreCase("comment")) {
                        if (video.getTotalComment() != 0) {
                            selectTab(2);

                            return;
                        } else {
                            if (secondTab.equalsIgnoreCase("interactive") && video.getRelatedPoints() !=
                                    0) {
                                selectTab(3);

                                return;
                            }
                        }
                    } else if (firstTab.equalsIgnoreCase("interactive")) {
                        if (video.getRelatedPoints() != 0) {
                            selectTab(3);

                            return;
                        } else {
                            if (secondTab.equalsIgnoreCase("comment") && video.getTotalComment() != 0) {
                                selectTab(2);

                                return;
                            }
                        }
                    }

                    selectTab(1);

                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            selectTab(1);
        }
    }

    /**
     * Shows tab 1 details, 2 comments or 3 related and colours the comment and related panels;
     * other numbers do nothing. Unlike showCommentTab and showRelatedTab it never changes the
     * icons and never toggles. Any exception, such as a related fragment that does not exist yet,
     * is caught and printed.
     */
    public void selectTab(int tab) {
        try {
            if (tab == 2) {
                android.support.v4.app.i fragment = commentFragment;
                commentPanel.setBackgroundColor(getResources().getColor(R.color.tab_video_pressed));
                relatedPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                showFragment(fragment);
            } else if (tab == 3) {
                android.support.v4.app.i fragment = relatedFragment;
                commentPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                relatedPanel.setBackgroundColor(getResources().getColor(R.color.tab_video_pressed));
                showFragment(fragment);
            } else if (tab == 1) {
                android.support.v4.app.i fragment = detailsFragment;
                showFragment(fragment);
                commentPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                relatedPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Radio items get no ad from here. Only an immediate ad plays at this point; other ads wait
     * for onAdTimeTick or the completion handlers.
     */
    private void maybeStartAd() {
        if (playerType == 3) return;

        if (videoAd != null && videoAd.isImmediate()) {
            playVideoAd();
        }
    }

    /**
     * Requests and shows the current videoAd through its partner: DFP through playVastAd, InMobi
     * and Facebook through their own ad objects; other types do nothing. Nothing is requested when
     * AdManager.shouldShowPreroll() refuses. A load failure moves videoAd to its next ad and calls
     * this method again. Exceptions in the InMobi and Facebook branches are printed, leaving the
     * content playing.
     */
    private void playVideoAd() {
        // Cleared before the request, so the content is not treated as interrupted until an ad
        // actually loads and pauseContent sets it again.
        isAdPlaying = false;

        if (!AdManager.getInstance().shouldShowPreroll()) return;

        if (videoAd.getType() == AdItem.TYPE_DFP) {
            playVastAd();
        } else if (videoAd.getType() == AdItem.TYPE_INMOBI) {
            try {
                if (videoAd.getAccountId() == null || videoAd.getInmobiPlacementId() == null) {
                    Logger.debug(TAG, "[inmobi video] invalid input account or placement");

                    return;
                }

                // The SDK is set up with the ad's account id before any targeting or ad object is
                // created.
                com.inmobi.c.a_2.a(this, videoAd.getAccountId());

                try {
                    if (videoAd.getTargetParams() != null && videoAd.getTargetParams().size() != 0) {
                        Map targeting = videoAd.getTargetParams();

                        // Location targeting is sent only when both country and state exist; city
                        // may be null.
                        if (targeting.get("country") != null && targeting.get("state") != null) {
                            Logger.debug(TAG, "[inmobi video] targeting location: " + (String) targeting.get("city") +
                                    ", " + (String) targeting.get("state") + ", " + (String) targeting.get("country"));
                            com.inmobi.c.a_2.a((String) targeting.get("city"), (String) targeting.get("state"),
                                    (String) targeting.get("country"));
                        }

                        // Gender and age group are sent only when AppUtils can parse them; an age
                        // that fails to parse as an int is skipped without affecting the rest.
                        if (targeting.get("gender") != null
                                && AppUtils.parseGender((String) targeting.get("gender")) != null) {
                            com.inmobi.sdk.InMobiSdk.Gender gender = AppUtils.parseGender((String) targeting.get("gender"));
                            Logger.debug(TAG, "[inmobi video] targeting gender: " + gender);
                            com.inmobi.c.a_2.a(gender);
                        }

                        if (targeting.get("age_group") != null
                                && AppUtils.parseAgeGroup((String) targeting.get("age_group")) != null) {
                            com.inmobi.sdk.InMobiSdk.AgeGroup ageGroup = AppUtils.parseAgeGroup((String) targeting.get("age_group"));
                            Logger.debug(TAG, "[inmobi video] targeting age_group: " + ageGroup);
                            com.inmobi.c.a_2.a(ageGroup);
                        }

                        if (targeting.get("age") != null) {
                            try {
                                Logger.debug(TAG, "[inmobi video] targeting age: " + (String) targeting.get("age"));
                                com.inmobi.c.a_2.a(Integer.parseInt((String) targeting.get("age")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.debug(TAG, "[inmobi] request account_id: " + videoAd.getAccountId() + " placement: " +
                        videoAd.getInmobiPlacementId());
                // The placement id is trimmed and parsed as a long; a bad value is caught below
                // and no ad or fallback follows.
                inmobiVideoAd = new h(this, Long.parseLong(videoAd.getInmobiPlacementId().trim()), new h.c_2() {
                    @Override
                    public void a(h ad) {
                        Logger.debug(TAG, "[inmobi video] ad load succeeded");
                        // The view must be built before pauseContent, which detaches it from any
                        // parent and adds it to adVideoPanel.
                        View view = inflateInmobiAdView(ad);
                        pauseContent(videoAd.getType(), view);
                        AdManager.getInstance().recordPrerollDisplay();
                    }

                    @Override
                    public void a(h ad, com.inmobi.a.e_2 error) {
                        Logger.debug(TAG, "[inmobi video] ad load failed (" + error.a() + " " + error.b() + ")");

                        // On failure the chain advances to the next ad, if any; when none is left
                        // the content keeps playing.
                        if (videoAd.getNextAd() != null) {
                            videoAd = videoAd.getNextAd();
                            playVideoAd();
                        }
                    }

                    @Override
                    public void b(h ad) {
                        Logger.debug(TAG, "[inmobi video] fullscreen dismissed");
                    }

                    @Override
                    public void c(h ad) {
                        Logger.debug(TAG, "[inmobi video] fullscreen will displayed");
                    }

                    @Override
                    public void d(h ad) {
                        Logger.debug(TAG, "[inmobi video] fullscreen displayed");
                    }

                    @Override
                    public void e(h ad) {
                        Logger.debug(TAG, "[inmobi video] user leave apps");
                    }

                    @Override
                    public void f(h ad) {
                        Logger.debug(TAG, "[inmobi video] impressed");
                        // Impression starts the skip countdown and reports how many seconds had
                        // passed since startPlayTime.
                        startInmobiSkipTimer();
                        long playedSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - startPlayTime;
                        AnalyticsTracker.getInstance()
                                        .sendEventWithExtra(AnalyticsTracker.ads,
                                                AnalyticsTracker.adInmobiImpressed,
                                                AnalyticsTracker.inmobiVideo,
                                                "placement-" + videoAd.getInmobiPlacementId() + " ads_play_on_secs-" +
                                                playedSeconds);
                    }

                    @Override
                    public void g(h ad) {
                        Logger.debug(TAG, "[inmobi video] ad clicked");
                        adClicked = true;
                        AnalyticsTracker.getInstance()
                                        .sendEventWithExtra(AnalyticsTracker.ads,
                                                AnalyticsTracker.adInmobiClicked, AnalyticsTracker.adInmobiPlacement,
                                                "placement-" + videoAd.getInmobiPlacementId());
                    }

                    @Override
                    public void h(h ad) {
                        Logger.debug(TAG, "[inmobi video] media completed");
                        // Completion hides the panel, gives the player back with the InMobi type
                        // so a youtube player only gets the playVideo script call rather than
                        // setupYoutubePlayer(false), and stops the skip countdown.
                        adVideoPanel.setVisibility(View.GONE);
                        resumeContent(videoAd.getType());
                        cancelInmobiSkipTimer();
                        AnalyticsTracker.getInstance()
                                        .sendEventWithExtra(AnalyticsTracker.ads,
                                                AnalyticsTracker.adInmobiCompleted, AnalyticsTracker.adInmobiPlacement,
                                                "placement-" + videoAd.getInmobiPlacementId());
                    }

                    @Override
                    public void i(h ad) {
                        Logger.debug(TAG, "[inmobi video] status changed: " + inmobiVideoAd.h().a());
                    }
                });
                AnalyticsTracker.getInstance()
                                .sendEventWithExtra(AnalyticsTracker.ads, AnalyticsTracker.adInmobiRequested,
                                        AnalyticsTracker.adInmobiPlacement, "placement-" + videoAd.getInmobiPlacementId());
                inmobiVideoAd.a();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (videoAd.getType() == AdItem.TYPE_FACEBOOK) {
            try {
                if (videoAd.getFacebookPlacementId() == null) {
                    Logger.debug(TAG, "[facebook video] invalid input placement");

                    return;
                }

                AdSize size;

                // Landscape requests a 16 by 9 size; portrait uses the ad panel's measured size at
                // request time, converted from pixels with AppUtils.pxToDp.
                if (isLandscape) {
                    size = new AdSize(16, 9);
                } else {
                    size = new AdSize(AppUtils.pxToDp(adVideoPanel.getMeasuredWidth()),
                            AppUtils.pxToDp(adVideoPanel.getMeasuredHeight()));
                }

                Logger.debug(TAG, "[facebook video] ad size - " + size.getWidth() + "x" + size.getHeight());
                facebookVideoAd = new InstreamVideoAdView(this, videoAd.getFacebookPlacementId(), size);
                facebookVideoAd.setAdListener(new InstreamVideoAdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                        Logger.debug(TAG, "[facebook video] onAdClicked - ad: " + ad.toString());
                        adClicked = true;
                        AnalyticsTracker.getInstance()
                                        .sendEventWithExtra(AnalyticsTracker.ads,
                                                AnalyticsTracker.adFacebookClicked, AnalyticsTracker.adFacebookPlacement,
                                                "placement-" + videoAd.getFacebookPlacementId());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The view is shown and then moved into adVideoPanel by pauseContent; the
                        // null check covers a callback arriving after onDestroy cleared the field.
                        if (facebookVideoAd != null) {
                            facebookVideoAd.show();
                            Logger.debug(TAG, "[facebook video] onAdLoaded - ad: " + ad.toString());
                            long playedSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) -
                                    startPlayTime;
                            pauseContent(videoAd.getType(), facebookVideoAd);
                            Logger.debug(TAG, "[facebook video] onAdLoaded - " + playedSeconds);
                            AnalyticsTracker.getInstance()
                                            .sendEventWithExtra(AnalyticsTracker.ads,
                                                    AnalyticsTracker.adFacebookLoaded,
                                                    AnalyticsTracker.adFacebookPlacement,
                                                    "placement-" + videoAd.getFacebookPlacementId() +
                                                    " ads_play_on_secs-" + playedSeconds);
                            AdManager.getInstance().recordPrerollDisplay();
                        }
                    }

                    @Override
                    public void onAdVideoComplete(Ad ad) {
                        Logger.debug(TAG, "[facebook video] onAdVideoComplete - " + ad.toString());

                        try {
                            adVideoPanel.setVisibility(View.GONE);
                            resumeContent(videoAd.getType());
                            AnalyticsTracker.getInstance()
                                            .sendEventWithExtra(AnalyticsTracker.ads,
                                                    AnalyticsTracker.adFacebookCompleted,
                                                    AnalyticsTracker.adFacebookPlacement,
                                                    "placement-" + videoAd.getFacebookPlacementId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Logger.debug(TAG, "[facebook video] onError - adError: " + adError.getErrorCode() + " " +
                                adError.getErrorMessage());

                        if (videoAd.getNextAd() != null) {
                            videoAd = videoAd.getNextAd();
                            playVideoAd();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Logger.debug(TAG, "[facebook video] onLoggingImpression - ad: " + ad.toString());
                    }
                });
                Logger.debug(TAG, "[facebook video] request - " + videoAd.getFacebookPlacementId());
                AnalyticsTracker.getInstance()
                                .sendEventWithExtra(AnalyticsTracker.ads, AnalyticsTracker.adFacebookRequested,
                                        AnalyticsTracker.adFacebookPlacement, "placement-" + videoAd.getFacebookPlacementId());
                facebookVideoAd.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // VAST / DFP ads are played through ExoPlayer with the IMA extension over a blank content source
    private void playVastAd() {
        // Steps: reset the resume state, build the data source factory and track selector, release
        // any previous ad player and build a new one, inflate the ad view, attach a state
        // listener, and prepare an ads source. The ad view enters the screen only when the player
        // reaches state 3 while IMA reports an ad; state 4, player errors, resume events and VAST
        // timeouts give the screen back through resumeContent.
        clearResumePosition();
        AnalyticsTracker.getInstance()
                        .sendEventWithExtra(AnalyticsTracker.ads, AnalyticsTracker.adDfpRequested,
                                AnalyticsTracker.vast, "vast-" + videoAd.getAdUrl());
        // A new handler each time; it receives the ads source's load events.
        adHandler = new Handler();
        com.google.android.exoplayer2.l.l bandwidthMeter = new com.google.android.exoplayer2.l.l();
        dataSourceFactory = new com.google.android.exoplayer2.l.n(this, bandwidthMeter,
                new p(getString(R.string.app_name), bandwidthMeter));
        com.google.android.exoplayer2.k.a_2.a_3 trackSelectionFactory =
                new com.google.android.exoplayer2.k.a_2.a_3(bandwidthMeter);
        trackSelector = new com.google.android.exoplayer2.k.c_2(trackSelectionFactory);
        // The previous ad player gets j(), the same call releasePlayer uses, before the field is
        // replaced.
        if (adPlayer != null) adPlayer.j();
        adPlayer = j_2.a(new com.google.android.exoplayer2.g_2(this), trackSelector);
        // Inflating sets adPlayerView, which setPlayer and the ads source below depend on.
        final View adView = inflateDfpAdView();
        adPlayer.a(new y.b_2() {
            @Override
            public void a(ag timeline, Object manifest, int reason) {
                Logger.debug(TAG, "onTimelineChanged");
            }

            @Override
            public void a_(int reason) {
                Logger.debug(TAG, "onPositionDiscontinuity");
            }

            @Override
            public void b(int repeatMode) {
                Logger.debug(TAG, "onRepeatModeChanged");
            }

            @Override
            public void b_(boolean shuffleModeEnabled) {
                Logger.debug(TAG, "onShuffleModeEnabledChanged");
            }

            @Override
            public void d_() {
                Logger.debug(TAG, "onSeekProcessed");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Logger.debug(TAG, "onLoadingChanged");
            }

            @Override
            public void onPlaybackParametersChanged(w playbackParameters) {
                Logger.debug(TAG, "onPlaybackParametersChanged");
            }

            @Override
            public void onPlayerError(h_2 error) {
                Logger.debug(TAG, "onPlayerError");
                error.printStackTrace();
                resumeContent(videoAd.getType());
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Logger.debug(TAG, "onPlayerStateChanged - playbackState: " + playbackState);

                // State 4 gives the screen back. State 3 alone does not show the ad: the last IMA
                // event must be CONTENT_PAUSE_REQUESTED, STARTED or AD_PROGRESS. Each qualifying
                // state 3 records a pre-roll display and calls pauseContent again for the same
                // view.
                if (playbackState == 4) {
                    resumeContent(videoAd.getType());
                } else if (playbackState == 3) {
                    Logger.debug(TAG, "onPlayerStateChanged - adEventType: " + String.valueOf(lastAdEventType));

                    if (lastAdEventType != null && (lastAdEventType == AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED
                            || lastAdEventType == AdEvent.AdEventType.STARTED
                            || lastAdEventType == AdEvent.AdEventType.AD_PROGRESS)) {
                        AdManager.getInstance().recordPrerollDisplay();
                        pauseContent(videoAd.getType(), adView);
                    }
                }
            }

            @Override
            public void onTracksChanged(com.google.android.exoplayer2.i.aa trackGroups,
                                        com.google.android.exoplayer2.k.g trackSelections) {
                Logger.debug(TAG, "onTracksChanged");
            }
        });
        adPlayerView.setPlayer(adPlayer);
        adPlayer.a(true);
        // There is exactly one source, so contentSource is that source itself; the concatenating
        // branch would apply only to several.
        Uri[] uris = {Uri.parse("asset:///blank.webm")};
        com.google.android.exoplayer2.i.r[] sources = {new com.google.android.exoplayer2.i.n(uris[0], dataSourceFactory,
                new com.google.android.exoplayer2.f.c_2(), adHandler, new com.google.android.exoplayer2.i.n.a_2() {
            @Override
            public void a(IOException error) {
                error.printStackTrace();
            }
        })};
        com.google.android.exoplayer2.i.r contentSource = sources.length == 1 ? sources[0]
                : new com.google.android.exoplayer2.i.h(sources);
        com.google.android.exoplayer2.i.a.c_2 adsSource = null;

        // Without an ad URL no ads source is built, the old loader is released and the player is
        // not prepared.
        if (videoAd.getAdUrl() != null) {
            String tagUrl;

            // Immediate ads get "&correlator=" plus the current millisecond time, so each request
            // uses a distinct tag URI; later ads use the tag as given. The "&" expects the tag to
            // already have a query.
            if (videoAd.isImmediate()) {
                tagUrl = videoAd.getAdUrl() + "&correlator=" + System.currentTimeMillis();
            } else {
                tagUrl = videoAd.getAdUrl();
            }

            Logger.debug(TAG, "playAd - VAST Tag URL: " + tagUrl);
            Uri tagUri = Uri.parse(tagUrl);

            // A different tag releases the old loader first; loadedAdTagUri then records the new
            // one.
            if (!tagUri.equals(loadedAdTagUri)) {
                releaseAds();
                loadedAdTagUri = tagUri;
            }

            try {
                AdEvent.AdEventListener adEventListener = new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent event) {
                        Logger.debug(TAG, "onAdEvent - adEventType: " + event);
                        lastAdEventType = event.getType();
                        String action;

                        // Resume requests and all-ads-completed give the player back without
                        // analytics; SKIPPED gives it back and is logged; PAUSED only marks
                        // adClicked so onResume can resume content; quartiles, clicks and
                        // completion are only logged; other events are ignored.
                        switch (lastAdEventType) {
                            case CONTENT_RESUME_REQUESTED:
                            case ALL_ADS_COMPLETED:
                                resumeContent(videoAd.getType());
                                return;
                            case SKIPPED:
                                resumeContent(videoAd.getType());
                                action = AnalyticsTracker.adDfpSkip;
                                break;
                            case PAUSED:
                                adClicked = true;
                                return;
                            case FIRST_QUARTILE:
                                action = AnalyticsTracker.adDfpFirstQuartile;
                                break;
                            case MIDPOINT:
                                action = AnalyticsTracker.adDfpMid;
                                break;
                            case THIRD_QUARTILE:
                                action = AnalyticsTracker.adDfpThirdQuartile;
                                break;
                            case CLICKED:
                                action = AnalyticsTracker.adDfpClicked;
                                break;
                            case COMPLETED:
                                action = AnalyticsTracker.adDfpCompleted;
                                break;
                            default:
                                return;
                        }

                        AnalyticsTracker.getInstance()
                                        .sendEventWithExtra(AnalyticsTracker.ads, action,
                                                AnalyticsTracker.vast, "vast-" + videoAd.getAdUrl());
                    }
                };
                com.google.android.exoplayer2.e.a.a_2.a_3 loaderBuilder =
                        new com.google.android.exoplayer2.e.a.a_2.a_3(this);
                loaderBuilder.a(adEventListener);
                loaderBuilder.a(25000);
                imaAdsLoader = loaderBuilder.a(Uri.parse(tagUrl));
                adsSource = new com.google.android.exoplayer2.i.a.c_2(contentSource, dataSourceFactory, imaAdsLoader,
                        adPlayerView.getOverlayFrameLayout());
                adsSource.a(adHandler, new com.google.android.exoplayer2.i.j() {
                    @Override
                    public void a(int windowIndex, com.google.android.exoplayer2.i.r.a_2 mediaPeriodId,
                                  com.google.android.exoplayer2.i.s.b_2 loadEventInfo,
                                  com.google.android.exoplayer2.i.s.c_2 mediaLoadData,
                                  IOException error, boolean wasCanceled) {
                        super.a(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled);
                        Logger.debug(TAG, "AdsMediaSource onLoadError - [" + windowIndex + "] " + error.getMessage());

                        // Only timeout and empty-response VAST errors give the player back and
                        // advance to the next ad; other load errors are only logged.
                        if (error.getMessage().contains("VAST_MEDIA_LOAD_TIMEOUT")
                                || error.getMessage().contains("VAST_EMPTY_RESPONSE")) {
                            Logger.debug(TAG, "AdsMediaSource onLoadError - VAST ERROR");
                            resumeContent(videoAd.getType());

                            if (videoAd.getNextAd() != null) {
                                videoAd = videoAd.getNextAd();
                                playVideoAd();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            releaseAds();
        }

        // The first flag passed to prepare is true exactly when there is no saved resume window; a
        // saved window is sought to before preparing.
        boolean haveResumePosition = resumeWindow != -1;

        if (haveResumePosition) {
            adPlayer.a(resumeWindow, resumePosition);
        }

        if (adsSource != null) {
            adPlayer.a(adsSource, !haveResumePosition, false);
        }
    }

    /**
     * Turns the loaded item into a running player and wires the tab bar; it returns at once when
     * video is null. playerType comes from the content source name and, for url sources, the file
     * content type; an unmatched source keeps the value onCreate read from the "player" extra,
     * default 1. Ads, tab listeners and fragments are set up after the player.
     */
    private void setupVideo() {
        if (video == null) return;

        contentId = video.getContentId();
        updateVideoInfo();

        // Examples: dailymotion gives 1, youtube 2; a url with application/x-mpegURL,
        // application/mp4 or rtmp/flv gives 4, and audio/ogg gives 3.
        if (video.getContentSourceName().equalsIgnoreCase(SOURCE_DAILYMOTION)) {
            playerType = 1;
        } else if (video.getContentSourceName().equalsIgnoreCase(SOURCE_YOUTUBE)) {
            playerType = 2;
        } else if (video.getContentSourceName().equalsIgnoreCase(SOURCE_URL)) {
            if (video.getFileContentType().equalsIgnoreCase("application/x-mpegURL") ||
                    video.getFileContentType().equalsIgnoreCase("application/mp4")) {
                playerType = 4;
            } else if (video.getFileContentType().equalsIgnoreCase("audio/ogg")) {
                playerType = 3;
            } else if (video.getFileContentType().equalsIgnoreCase("rtmp/flv")) {
                playerType = 4;
            }
        }

        if (playerType == 2) {
            setupYoutubePlayer(true);
            fullscreenIcon.setVisibility(View.VISIBLE);
            // The fullscreen icon only requests landscape; onConfigurationChanged then stretches
            // the youtube panel and sets isLandscape.
            fullscreenIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playerWebView != null) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            });
        } else if (playerType == 1) {
            setupDailymotionPlayer();
        } else if (playerType == 3) {
            setupRadioPlayer();
        } else if (playerType == 4) {
            setupManifestPlayer();
        }

        // Every player type except radio calls the base class's pauseRadioActivity.
        if (playerType != 3) {
            pauseRadioActivity();
        }

        if (video.getAds() != null) {
            showAd(video.getAds());
        }

        if (video.getAdsVideo() != null) {
            videoAd = video.getAdsVideo();
            maybeStartAd();
        }

        commentPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showCommentTab();
            }
        });
        relatedPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The first tap on the related panel fetches the quiz, creates the fragment and
                // shows it; later taps toggle between it and the details tab. A failed fetch only
                // dismisses the progress dialog.
                if (relatedFragment != null) {
                    showRelatedTab();
                } else {
                    Application.getInstance().showProgress(VODDetailsActivity.this, null);
                    final com.a.a.n.b_2<JSONObject> startListener = new com.a.a.n.b_2<JSONObject>() {
                        @Override
                        public void a(JSONObject result) {
                            Logger.debug(TAG, result.toString());

                            try {
                                if (result.getString("status").equalsIgnoreCase("ok")) {
                                    JSONObject results = result.getJSONObject("results");
                                    QuizContent quiz = QuizContent.fromJson(results);

                                    if (quiz != null) {
                                        initRelatedFragment(quiz);
                                        showRelatedTab();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                Application.getInstance().dismissProgress(VODDetailsActivity.this);
                            }
                        }
                    };
                    com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
                        @Override
                        public void a(s error) {
                            Application.getInstance().dismissProgress(VODDetailsActivity.this);
                        }
                    };
                    ApiManager.getInstance()
                              .getForm(TAG, video.getRelatedContentUrl(),
                                      new SessionErrorListener(VODDetailsActivity.this,
                                              startListener), errorListener, Collections.EMPTY_MAP,
                                      Collections.EMPTY_MAP);
                }
            }
        });
        // Sharing logs an analytics event and a Firebase "share" event; failures in that logging
        // are caught and do not affect the share.
        sharePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (video != null) {
                    Application.getInstance()
                               .shareText(video.getTitle(), video.getShareUrl(), null);

                    try {
                        AnalyticsTracker.getInstance()
                                        .sendEvent(AnalyticsTracker.share, AnalyticsTracker.shareVideo,
                                                buildItemLabel(), -1);
                        Bundle data = new Bundle();
                        data.putString("item_id", video.getContentId());
                        data.putString("item_name", buildItemLabel());
                        data.putString("content_type", video.getFileContentType());
                        AnalyticsTracker.getInstance().logFirebaseEvent("share", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Details and comment fragments are created once and kept; they must exist before
        // selectFirstTab, whose selectTab shows one of them.
        if (detailsFragment == null) detailsFragment = VodDetailsFragment.newInstance(video);
        if (commentFragment == null) commentFragment = CommentFragment.newInstance(video);

        selectFirstTab();

        try {
            Bundle data = new Bundle();
            data.putString("item_id", contentId);
            data.putString("item_name", video.getTitle());
            data.putString("item_category", video.getFileContentType());
            AnalyticsTracker.getInstance().logFirebaseEvent("view_item", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the related tab: if it is not current, it is shown with selected colours and icons;
     * if it is, the details tab comes back and the related icon resets.
     */
    private void showRelatedTab() {
        android.support.v4.app.i fragment;

        if (currentFragment != relatedFragment) {
            fragment = relatedFragment;
            commentPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            relatedPanel.setBackgroundColor(
                    getResources().getColor(R.color.tab_video_pressed));
            relatedIcon.setImageResource(R.drawable.ic_selected_gesture);
            commentIcon.setImageResource(R.drawable.ic_comment_tab);
        } else {
            fragment = detailsFragment;
            commentPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            relatedPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            relatedIcon.setImageResource(R.drawable.ic_hand_tab);
        }

        showFragment(fragment);
    }

    /**
     * Same toggle for the comment tab: shows it with selected colours and icons, or returns to the
     * details tab and resets the comment icon.
     */
    private void showCommentTab() {
        android.support.v4.app.i fragment;

        if (currentFragment != commentFragment) {
            fragment = commentFragment;
            commentPanel.setBackgroundColor(
                    getResources().getColor(R.color.tab_video_pressed));
            relatedPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            commentIcon.setImageResource(R.drawable.ic_selected_comment);
            relatedIcon.setImageResource(R.drawable.ic_hand_tab);
        } else {
            fragment = detailsFragment;
            commentPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            relatedPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            commentIcon.setImageResource(R.drawable.ic_comment_tab);
        }

        showFragment(fragment);
    }

    /**
     * Shows a prepared interstitial. A user-initiated call stops when the item is enabled and a
     * video ad has been shown, or when an interstitial was already shown; the completion handlers
     * pass false and skip that check. AdManager.shouldShowInterstitial() must also agree. Every
     * partner whose object is non-null is shown when the shared loaded flag is set, and one
     * display is recorded.
     */
    private void showInterstitial(boolean userPress) {
        try {
            if (userPress) {
                Logger.debug(TAG, "showInterstitial: " + video.isEnabled() + " " + adDisplayed);

                // && binds before ||: enabled true, adDisplayed false and interstitialShown false
                // continues, while interstitialShown true returns whatever the others are.
                if (video.isEnabled() && adDisplayed || interstitialShown) {
                    return;
                }
            }

            if (!AdManager.getInstance().shouldShowInterstitial()) return;

            if (inmobiInterstitial != null && interstitialLoaded) {
                Logger.debug(TAG, "[inmobi interstitial] onBackPressed - show inmobi interstitial");
                inmobiInterstitial.b();
            }

            if (facebookInterstitial != null && interstitialLoaded) {
                Logger.debug(TAG, "[facebook interstitial] onBackPressed - show facebook interstitial");
                facebookInterstitial.show();
            }

            if (admobInterstitial != null && interstitialLoaded) {
                Logger.debug(TAG, "[admob interstitial] onBackPressed - show admob interstitial");
                admobInterstitial.b();
            }

            if (smaatoInterstitial != null && interstitialLoaded) {
                Logger.debug(TAG, "[imx interstitial] onBackPressed - show imx interstitial");
                smaatoInterstitial.a();
            }

            if ((inmobiInterstitial != null || facebookInterstitial != null || admobInterstitial != null ||
                    smaatoInterstitial != null) && interstitialLoaded) {
                interstitialShown = true;
                AdManager.getInstance().recordInterstitialDisplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any pending countdown and starts the play timer unless an ad holds the screen.
     * stopPlayback calls it after pauseContent has set isAdPlaying, so on that path the timer is
     * not restarted.
     */
    private void onPlaying() {
        Logger.info(TAG, "onPlaying");

        if (pendingTimer != null) {
            pendingTimer.cancel();
            pendingTimer = null;
        }

        if (!isAdPlaying) startPlayTimer();
    }

    /**
     * Measures played time with a java.util.Timer whose task runs every 1000 ms on the timer's own
     * thread, starting at once. Each run adds the wall-clock gap since the previous run to
     * playedMillis and reports whole seconds to onAdTimeTick. Example: runs at 0, 1003 and 2001 ms
     * give playedMillis 0, 1003 and 2001 and seconds 0, 1 and 2.
     */
    private void startPlayTimer() {
        if (playTimerRunning) return;
        playTimerRunning = true;

        try {
            synchronized (timerLock) {
                if (playTimer != null) {
                    playTimer.cancel();
                    playTimer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, e.getMessage());
        }

        // Resetting the tick base here keeps time spent stopped out of playedMillis.
        lastTickTime = System.currentTimeMillis();
        playTimer = new Timer();
        playTimer.schedule(new TimerTask() {
            public void run() {
                double currentRun = System.currentTimeMillis();
                double diff = currentRun - lastTickTime;
                playedMillis = (int) (playedMillis + diff);
                lastTickTime = currentRun;
                onAdTimeTick(playedMillis / 1000);
            }
        }, 0, 1000);
    }

    // decides on each played second whether a mid-roll or repeating video ad is due
    private void onAdTimeTick(int sec) {
        // A non-repeating ad fires only when sec equals its delay, after which midrollTriggered
        // blocks the rest. A repeating ad fires when sec equals the delay or is a positive
        // multiple of the repeat delay. Example: delay 5 and repeat delay 10 fire at 5, skip 10
        // because it is under 10 seconds after 5, then fire at 20 and 30.
        Logger.debug(TAG, "initVideoAd - sec: " + sec + " delay: " + (videoAd != null ? videoAd.getDelayDelivery() : "-1"));
        if (playerType == 3) return;

        if (!midrollTriggered && videoAd != null) {
            if (sec > videoAd.getDelayDelivery() && !videoAd.isAdsRepeat()) return;

            // Second 0 of an immediate ad is skipped because maybeStartAd already played it.
            if (sec == 0 && videoAd.isImmediate()) return;

            boolean start = true;

            if (!videoAd.isAdsRepeat()) {
                if (sec == videoAd.getDelayDelivery()) {
                    midrollTriggered = true;
                } else {
                    start = false;
                }
            } else {
                Logger.debug(TAG, "will repeat in - " + videoAd.getRepeatDelay() + " " +
                        (sec % videoAd.getRepeatDelay()) + " ");

                if (sec != videoAd.getDelayDelivery() && (sec == 0 || sec % videoAd.getRepeatDelay() != 0)) {
                    start = false;
                }
            }

            if (start) {
                if ((sec - lastAdSecond < 10) && (lastAdSecond != 0)) return;
                lastAdSecond = sec;
                // This may run on the timer thread, so playVideoAd is posted to the main thread.
                Application.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        playVideoAd();
                    }
                });
            }
        }
    }

    /**
     * Gives the player area back after an ad ends, fails or is skipped. The ad panel is emptied
     * and hidden and the content player shown again. Dailymotion restarts only if it has not
     * completed and the activity is not paused; the youtube player restarts unless completed, by
     * script alone after an InMobi ad and through setupYoutubePlayer(false) otherwise. Other
     * player types are not restarted here. The DFP player is released last, saving its position.
     */
    private void resumeContent(int adType) {
        Logger.debug(TAG, "resumeContent");
        isAdPlaying = false;
        adClicked = false;

        if (playerType == 1 && dmPlayer != null) {
            dmPlayer.setVisibility(View.VISIBLE);
        } else if (playerType == 2) {
            fullscreenIcon.setVisibility(View.VISIBLE);
            youtubePanel.setVisibility(View.VISIBLE);
        }

        adVideoPanel.removeAllViews();
        adVideoPanel.setVisibility(View.GONE);

        if (playerType == 1 && dmPlayer != null && !videoCompleted && !paused) {
            dmPlayer.e();
        } else if (playerType == 2 && playerWebView != null && !videoCompleted) {
            if (adType == AdItem.TYPE_INMOBI) {
                Logger.debug(TAG, "resumeContent - play youtube");
                playerWebView.loadUrl("javascript:(function() { playVideo(); })()");
            } else {
                Logger.debug(TAG, "resumeContent - replay youtube");
                setupYoutubePlayer(false);
            }
        }

        releasePlayer();
    }

    /**
     * Stops the content player while an ad holds the screen: Dailymotion gets d() and is hidden;
     * for youtube the play timer is stopped, the page told to pause, and its panel and fullscreen
     * icon hidden. Other player types are not touched. Exceptions are printed.
     */
    private void stopPlayback(int adType) {
        try {
            if (playerType == 1 && dmPlayer != null) {
                dmPlayer.d();
                dmPlayer.setVisibility(View.GONE);
            } else if (playerType == 2 && playerWebView != null) {
                stopPlayTimer();
                onPlaying();
                playerWebView.loadUrl("javascript:(function() { pauseVideo(); })()");
                fullscreenIcon.setVisibility(View.GONE);
                youtubePanel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the play timer under timerLock; playTimerRunning is cleared only when a timer
     * existed, so startPlayTimer can start a new one afterwards.
     */
    private void stopPlayTimer() {
        try {
            synchronized (timerLock) {
                if (playTimer != null) {
                    playTimer.cancel();
                    playTimer = null;
                    playTimerRunning = false;
                }
            }
        } catch (Exception e) {
            if (e.getMessage().length() != 0) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * Plays an HLS, MP4 or RTMP URL in the player view declared in the layout, sized to a third of
     * the screen with controls on. The media source is chosen by file content type, the player is
     * prepared and started, and its listener re-prepares the same source on errors. Any exception
     * from building or starting it shows a toast.
     */
    private void setupManifestPlayer() {
        loadingBar.setVisibility(View.VISIBLE);
        dmPlayer.setVisibility(View.GONE);
        youtubePanel.setVisibility(View.GONE);
        backgroundImage.setVisibility(View.GONE);
        manifestPlayerPanel.setVisibility(View.VISIBLE);
        com.google.android.exoplayer2.l.l bandwidthMeter =
                new com.google.android.exoplayer2.l.l();
        com.google.android.exoplayer2.k.a_2.a_3 videoTrackSelectionFactory =
                new com.google.android.exoplayer2.k.a_2.a_3(bandwidthMeter);
        manifestPlayer = j_2.a(this,
                new com.google.android.exoplayer2.k.c_2(videoTrackSelectionFactory),
                new com.google.android.exoplayer2.e_2());
        manifestPlayerView = new SimpleExoPlayerView(this);
        manifestPlayerView = (SimpleExoPlayerView) findViewById(R.id.manifest_player_view);
        setThirdScreenHeight(manifestPlayerView);
        manifestPlayerView.setUseController(true);
        manifestPlayerView.requestFocus();
        manifestPlayerView.setPlayer(manifestPlayer);
        Uri videoUri = Uri.parse(video.getFileContentUrl());
        com.google.android.exoplayer2.l.l bandwidthMeterA =
                new com.google.android.exoplayer2.l.l();
        p httpDataSourceFactory = new p(com.google.android.exoplayer2.m.aa.a(this, "exoplayer2example"),
                bandwidthMeterA, 8000, 8000, true);
        com.google.android.exoplayer2.l.n mediaDataSourceFactory = new com.google.android.exoplayer2.l.n(this,
                bandwidthMeterA, httpDataSourceFactory);

        com.google.android.exoplayer2.i.b_2 videoSource;

        // application/mp4 uses extractorsFactory, application/x-mpegURL uses
        // com.google.android.exoplayer2.i.c.j with the same data source factory, and rtmp/flv uses
        // the RTMP data source factory; any other type leaves the source null.
        if (video.getFileContentType().equalsIgnoreCase("application/mp4")) {
            com.google.android.exoplayer2.f.c_2 extractorsFactory = new com.google.android.exoplayer2.f.c_2();
            videoSource = new com.google.android.exoplayer2.i.n(videoUri,
                    mediaDataSourceFactory, extractorsFactory, null, null);
        } else if (video.getFileContentType().equalsIgnoreCase("application/x-mpegURL")) {
            videoSource = new com.google.android.exoplayer2.i.c.j(videoUri,
                    mediaDataSourceFactory, 1, null, null);
        } else if (video.getFileContentType().equalsIgnoreCase("rtmp/flv")) {
            com.google.android.exoplayer2.e.b.b_2 rtmpDataSourceFactory = new com.google.android.exoplayer2.e.b.b_2();
            // The RTMP URI is the file URL with " live=1" appended after a space.
            Uri rtmpUri = Uri.parse(video.getFileContentUrl() + " live=1");
            videoSource = new com.google.android.exoplayer2.i.n.c_2(rtmpDataSourceFactory).a(rtmpUri);
        } else {
            videoSource = null;
        }

        try {
            final com.google.android.exoplayer2.i.p source = new com.google.android.exoplayer2.i.p(videoSource);

            // Prepare the player with the source.
            manifestPlayer.a(source);
            manifestPlayer.a(new i_2.a_2() {
                @Override
                public void a(ag timeline, Object manifest, int reason) {
                    Logger.verbose(TAG, "onTimelineChanged");
                }

                @Override
                public void a_(int reason) {
                    Logger.verbose(TAG, "onPositionDiscontinuity");
                }

                @Override
                public void b(int repeatMode) {
                    Logger.verbose(TAG, "onRepeatModeChanged");
                }

                @Override
                public void b_(boolean shuffleModeEnabled) {
                    Logger.verbose(TAG, "onShuffleModeEnabledChanged");
                }

                @Override
                public void d_() {
                    Logger.verbose(TAG, "onSeekProcessed");
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Logger.verbose(TAG, "onLoadingChanged...isLoading: " + isLoading);
                }

                @Override
                public void onPlaybackParametersChanged(w playbackParameters) {
                    Logger.verbose(TAG, "onPlaybackParametersChanged");
                }

                @Override
                public void onPlayerError(h_2 error) {
                    Logger.verbose(TAG, "onPlayerError");
                    // While retryCount is at most 2 the same source is prepared again and played.
                    // An error event is sent each time.
                    if (retryCount <= 2) {
                        manifestPlayer.A();
                        manifestPlayer.a(source);
                        manifestPlayer.a(true);
                        retryCount++;
                    }
                    AnalyticsTracker.getInstance()
                                    .sendEventWithExtra(AnalyticsTracker.videos, AnalyticsTracker.errorVideo,
                                            "item_name", buildItemLabel());
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {
                    Logger.verbose(TAG, "onPlayerStateChanged... " + playbackState);

                    // Reaching state 3 hides the loading bar and resets retryCount, so each new
                    // streak of errors gets the full three re-prepares. Example: two failures,
                    // recovery, then three more failures are all retried.
                    if (playbackState == 3) {
                        loadingBar.setVisibility(View.GONE);
                        retryCount = 0;
                    }
                }

                @Override
                public void onTracksChanged(com.google.android.exoplayer2.i.aa trackGroups,
                                            com.google.android.exoplayer2.k.g trackSelections) {
                    Logger.verbose(TAG, "onTracksChanged");
                }
            });
            // Playback starts as soon as the player is ready, and the play event is logged right
            // away.
            manifestPlayer.a(true);
            AnalyticsTracker.getInstance()
                            .sendEventWithExtra(AnalyticsTracker.videos, AnalyticsTracker.playVideo,
                                    "item_name", buildItemLabel());
        } catch (Exception e) {
            Toast.makeText(this, "Cannot play source stream, please contact admin", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the radio screen: a local page radio_2.html in playerWebView, driven by the bound
     * AudioService. The service listener turns each playback state into radioState, a JavaScript
     * call on the page and loading or error panel changes; a stop resets the base class, destroys
     * the page and finishes the activity. The stream starts once, on the first service connection.
     */
    @SuppressLint("JavascriptInterface")
    private void setupRadioPlayer() {
        setRadioActivity();
        loadingBar.setVisibility(View.GONE);
        // The back button and background stay hidden until a tap on the page shows the button.
        backButton.setVisibility(View.GONE);
        backgroundImage.setVisibility(View.GONE);
        youtubePanel.setVisibility(View.VISIBLE);
        setRadioPlayerHeight(youtubePanel);
        setRadioPlayerHeight(playerWebView);
        adVideoPanel = (ViewGroup) findViewById(R.id.ad_video_panel);
        // The youtube error panel serves as the paused indicator: its message and button are
        // hidden, and the panel itself is shown on pause and hidden while playing.
        final ViewGroup errorPanel = (ViewGroup) findViewById(R.id.youtube_error);
        findViewById(R.id.youtube_error_message).setVisibility(View.GONE);
        findViewById(R.id.youtube_error_btn).setVisibility(View.GONE);
        final View btnPlay = findViewById(R.id.play_btn);
        btnPlay.setVisibility(View.VISIBLE);
        // The play button asks the service to play only once it is bound.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioService != null) {
                    audioService.handleAction(AudioService.ACTION_PLAY);
                }
            }
        });
        playerWebView.setWebChromeClient(new WebChromeClient());
        playerWebView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = playerWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);

        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= 17) {
            // Playback without a user gesture is allowed from API 17, the level where this setting
            // exists.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // A tap toggles the back button, posting or cancelling its 5000 ms auto-hide, and toggles
        // playback by radioState. It returns false in every case, so the page also receives the
        // touch.
        playerWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (backButton.getVisibility() == View.VISIBLE) {
                        backButton.setVisibility(View.GONE);

                        try {
                            handler.removeCallbacks(hideControlsRunnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        backButton.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideControlsRunnable, 5000);
                    }

                    if (audioService != null) {
                        if (radioState == 0) {
                            audioService.handleAction(AudioService.ACTION_PLAY);
                        } else if (radioState == 1) {
                            audioService.handleAction(AudioService.ACTION_PAUSE);
                        } else {
                            return false;
                        }
                    }
                }

                return false;
            }
        });
        // Returning true refuses every navigation, so the page stays loaded; loadUrl calls made by
        // this code do not pass through this check.
        playerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug(TAG, "[console] shouldOverrideUrlLoading - " + url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug(TAG, "[console] onPageFinished - isAdDisplayed: " + isAdPlaying);

                // The page is told playing() here as well as in the listener, covering a service
                // that was already playing when the page finished loading.
                if (audioService != null) {
                    if (audioService.isPlaying()) {
                        radioState = 1;
                        playerWebView.loadUrl("javascript:(function() { playing(); })()");
                        errorPanel.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            }

        });

        // The page can read the stream URL and background image through RadioValueGetter.
        playerWebView.addJavascriptInterface(new RadioJsInterface(), "RadioValueGetter");
        playerWebView.loadUrl("file:///android_asset/radio_2.html");
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.debug(TAG, "onServiceDisconnected");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.debug(TAG, "onServiceConnected");
                AudioService.AudioBinder binder = (AudioService.AudioBinder) service;
                // The listener is attached on every connection; onDestroy detaches it by passing
                // null.
                audioService = binder.getService();
                audioService.setListener(new AudioService.PlaybackListener() {
                    @Override
                    public void onPlaying() {
                        Logger.debug(TAG, "radio playing");
                        // startPlayTime is set only on the first play, so the duration sent in
                        // onDestroy covers the whole session including pauses.
                        if (startPlayTime == 0) {
                            startPlayTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                        }
                        radioState = 1;
                        playerWebView.loadUrl("javascript:(function() { playing(); })()");
                        errorPanel.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPaused() {
                        Logger.debug(TAG, "radio paused");
                        radioState = 0;
                        playerWebView.loadUrl("javascript:(function() { paused(); })()");
                        errorPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStopped() {
                        Logger.debug(TAG, "radio stoped");

                        try {
                            resetRadioActivity();
                            playerWebView.loadUrl("javascript:(function() { stoped(); })()");
                            playerWebView.destroy();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBuffering() {
                        Logger.debug(TAG, "radio buffering");
                        // Buffering uses state 3 and shows the page as paused with the loading bar
                        // on; the tap handler ignores this state.
                        radioState = 3;
                        playerWebView.loadUrl("javascript:(function() { paused(); })()");
                        loadingBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        Logger.debug(TAG, "radio error");
                        radioState = -1;
                        playerWebView.loadUrl("javascript:(function() { paused(); })()");
                    }
                });

                if (video != null) audioService.setVideo(video);
                Logger.debug(TAG, "[console] start radio - " + video.getFileContentUrl());

                // radioStarted keeps a later reconnect from starting the stream again.
                if (!radioStarted) {
                    Logger.debug(TAG, "radio playing");
                    audioService.play(video.getTitle(), video.getFileContentUrl());
                    radioStarted = true;
                }
            }
        };
        // Binding goes through Application.getInstance() with BIND_AUTO_CREATE, which creates the
        // service if it is not running.
        Application.getInstance().bindService(AudioService.getStartIntent(Application.getInstance()),
                connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sets up the Dailymotion player view: the tap handler for the back controls, the event
     * callback, the video id and the player parameters, then calls dmPlayer.a() once all of those
     * are set.
     */
    private void setupDailymotionPlayer() {
        loadingBar.setVisibility(View.VISIBLE);
        dmPlayer.setVisibility(View.VISIBLE);
        youtubePanel.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backgroundImage.setVisibility(View.VISIBLE);
        // A tap hides the back button and background, or shows the back button with its 5000 ms
        // auto-hide; returning false lets the player see the touch too.
        dmPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (backButton.getVisibility() == View.VISIBLE) {
                        backButton.setVisibility(View.GONE);
                        backgroundImage.setVisibility(View.GONE);

                        try {
                            handler.removeCallbacks(hideControlsRunnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        backButton.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideControlsRunnable, 5000);
                    }
                }

                return false;
            }
        });
        dmPlayer.setEventCallback(new DMWebVideoView.a_2() {
            @Override
            public void a(int sec) {
                // Here the player's own seconds drive mid-roll timing instead of the play timer.
                onAdTimeTick(sec);
            }

            @Override
            public void a() {

                // This callback sets the requested orientation from dmPlayer.c(): landscape when
                // true, portrait otherwise.
                if (dmPlayer.c()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public void b() {
                // This callback restamps startPlayTime every time it runs and hides the loading
                // bar.
                startPlayTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void c() {
                Logger.debug(TAG, "onVideoStart");
                videoStarted = true;
                loadingBar.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);

                // The start callback begins the watch-point countdown and pauses the player with
                // d() when the activity is paused or an ad holds the screen.
                if (video != null && video.getPriority() > 0) {
                    startSubmitTicketTimer(video.getPriority());
                }

                if (paused || isAdPlaying) {
                    dmPlayer.d();
                }

                AnalyticsTracker.getInstance()
                                .sendEventWithExtra(AnalyticsTracker.videos, AnalyticsTracker.playVideo,
                                        "item_name", buildItemLabel());
            }

            @Override
            public void d() {
                Logger.debug(TAG, "onVideoCompleted");
                videoCompleted = true;
                // At completion an ad with unspecified timing plays after the content, then an
                // interstitial may be shown.
                if (videoAd != null && videoAd.isUnspecified()) playVideoAd();
                showInterstitial(false);
                AnalyticsTracker.getInstance()
                                .sendEventWithExtra(AnalyticsTracker.videos, AnalyticsTracker.completeVideo,
                                        "item_name", buildItemLabel());
            }

            @Override
            public void b(int errorType) {
                Logger.debug(TAG, "onError");

                // Error type 2 shows a network error view whose button finishes the activity
                // through the retry listener set in onCreate; type 1 restarts the player with e()
                // while retryCount is at most 2.
                if (errorType == 2) {
                    errorView.setErrorTitle("Network error!");
                    errorView.setErrorSubtitle(
                            "Maaf, kami mendeteksi kesalahan pada jaringan internet yang anda. Silakan mencoba lagi");
                    errorView.setRetryButtonText("OK");
                    errorView.setVisibility(View.VISIBLE);
                } else if (errorType == 1) {
                    if (retryCount <= 2) {
                        if (dmPlayer != null) {
                            Logger.debug(TAG, "attempt to try play video -- " + retryCount);
                            dmPlayer.e();
                            retryCount++;
                        }
                    }
                }

                AnalyticsTracker.getInstance()
                                .sendEventWithExtra(AnalyticsTracker.videos, AnalyticsTracker.errorVideo,
                                        "item_name", buildItemLabel());
            }

            @Override
            public void e() {
                Logger.debug(TAG, "onAdPlay");
                loadingBar.setVisibility(View.GONE);
                AnalyticsTracker.getInstance()
                                .sendEventWithExtra(AnalyticsTracker.videos, AnalyticsTracker.adPlayVideo,
                                        "item_name", buildItemLabel());
            }

            @Override
            public void f() {
                Logger.debug(TAG, "onAdComplete");
                AnalyticsTracker.getInstance()
                                .sendEventWithExtra(AnalyticsTracker.videos,
                                        AnalyticsTracker.adCompleteVideo, "item_name", buildItemLabel());
            }
        });
        dmPlayer.setBaseUrl(DMWebVideoView.a);

        // Private items play by their private id when one is present.
        if (video.isPrivateStatus() && video.getPrivateId() != null) {
            dmPlayer.setVideoId(video.getPrivateId());
        } else {
            dmPlayer.setVideoId(video.getContentId());
        }

        // Player query parameters: autoplay on, end screen, logo, sharing and start screen info
        // off, controls on, plus the device id for ad tracking.
        String extra = "autoplay=true&endscreen-enable=false&ui-logo=false&ui-theme=light&sharing-enable=false&ui-start-screen-info=false&controls=true&logger=0&ads_device_id=" +
                AppUtils.getDeviceId() + "&ads_device_tracking=true";

        dmPlayer.setExtraParameters(extra);
        dmPlayer.a();
    }

    /**
     * Pushes video's counts, related badge and like state to the tab bar and its title and text to
     * the details fragment. The like icon's tag records the liked state for toggleLike. The
     * details fragment is found through the fragment manager, so before it has been added only the
     * bar is updated. Rich content with data is preferred over the plain description.
     */
    private void updateVideoInfo() {
        if (video == null) return;

        commentsCountText.setText(AppUtils.formatCount(video.getTotalComment()));
        likesCountText.setText(AppUtils.formatCount(video.getTotalLike()));

        // Example: 4 related points shows the badge with "4"; 0 hides it.
        if (video.getRelatedPoints() != 0) {
            relatedBadge.setText(String.valueOf(video.getRelatedPoints()));
            relatedBadge.setVisibility(View.VISIBLE);
        } else {
            relatedBadge.setVisibility(View.GONE);
        }

        if (video.isHasLike()) {
            likeIcon.setImageResource(R.drawable.ic_like_selected_tab);
            likeIcon.setTag(R.drawable.ic_like_selected_tab);
        } else {
            likeIcon.setTag(R.drawable.ic_like_tab);
        }

        final VodDetailsFragment detailsFragment = findFragmentByType(
                VodDetailsFragment.class);

        if (detailsFragment != null) {
            if (video.getRichContent() != null && video.getRichContent().getContentData() != null) {
                detailsFragment.updateRichContent(video.getTitle(), video.getRichContent().getContentData());
            } else {
                detailsFragment.updateContent(video.getTitle(), video.getDescription());
            }
        }
    }

    /**
     * Pauses the content player for player types 1, 2 and 4; the radio is not touched.
     */
    private void pausePlayback() {
        if (playerType == 1 && dmPlayer != null) {
            dmPlayer.d();
        } else if (playerType == 2 && playerWebView != null) {
            playerWebView.loadUrl("javascript:(function() { pauseVideo(); })()");
        } else if (playerType == 4 && manifestPlayer != null) {
            manifestPlayer.a(false);
        }
    }

    /**
     * Likes or unlikes the item with an optimistic update: the icon and its tag flip at once, then
     * the server call confirms. A non-ok status or a request error flips them back; a success
     * shows total_like from the response. likeInProgress keeps concurrent taps out and is cleared
     * in every outcome.
     */
    private void toggleLike() {
        if (likeInProgress) {
            return;
        }

        // contentId is set in setupVideo just before updateVideoInfo sets the icon tag, so a
        // non-null contentId also means the tag read below is set.
        if (contentId == null) return;
        likeInProgress = true;

        String username = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");
        com.google.a.b.n.a_2 paramsBuilder =
                com.google.a.b.n.i().b("username", username).b("user_id", userId).b("session_id", sessionId).b(
                        "video_id", String.valueOf(video.getItemId())).b("content_source_id",
                        String.valueOf(video.getContentSourceId())).b("content_id", contentId);

        if (((Integer) likeIcon.getTag()) == R.drawable.ic_like_tab) {
            likeIcon.setImageResource(R.drawable.ic_like_selected_tab);
            likeIcon.setTag(R.drawable.ic_like_selected_tab);
            com.a.a.n.b_2<JSONObject> listener = new com.a.a.n.b_2<JSONObject>() {
                @Override
                public void a(JSONObject result) {
                    Logger.debug(TAG, result.toString());

                    try {
                        if (result.getString("status").equalsIgnoreCase("ok")) {
                            JSONObject results = result.getJSONObject("results");
                            int totalLike = results.getInt("total_like");
                            likesCountText.setText(AppUtils.formatCount(totalLike));
                        } else {
                            likeIcon.setImageResource(R.drawable.ic_like_tab);
                            likeIcon.setTag(R.drawable.ic_like_tab);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        likeInProgress = false;
                    }
                }
            };
            final com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
                @Override
                public void a(s error) {
                    Logger.error(TAG, error.toString());
                    likeIcon.setImageResource(R.drawable.ic_like_tab);
                    likeIcon.setTag(R.drawable.ic_like_tab);
                    likeInProgress = false;
                }
            };
            // A like sends like_type_id 0 in addition to the shared parameters; an unlike sends
            // only the shared ones.
            paramsBuilder.b("like_type_id", "0");
            com.google.a.b.n params = paramsBuilder.b();
            ApiManager.getInstance()
                      .postForm(TAG,
                              ApiManager.getInstance().videoSubmitCommentLikeUrl, new SessionErrorListener(
                                      this, listener), errorListener, params);
        } else {
            likeIcon.setImageResource(R.drawable.ic_like_tab);
            likeIcon.setTag(R.drawable.ic_like_tab);
            com.a.a.n.b_2<JSONObject> listener = new com.a.a.n.b_2<JSONObject>() {
                @Override
                public void a(JSONObject result) {
                    Logger.debug(TAG, result.toString());

                    try {
                        if (result.getString("status").equalsIgnoreCase("ok")) {
                            JSONObject results = result.getJSONObject("results");
                            int totalLike = results.getInt("total_like");
                            likesCountText.setText(AppUtils.formatCount(totalLike));
                        } else {
                            likeIcon.setImageResource(R.drawable.ic_like_selected_tab);
                            likeIcon.setTag(R.drawable.ic_like_selected_tab);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        likeInProgress = false;
                    }
                }
            };
            com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
                @Override
                public void a(s error) {
                    Logger.error(TAG, error.toString());
                    likeIcon.setImageResource(R.drawable.ic_like_selected_tab);
                    likeIcon.setTag(R.drawable.ic_like_selected_tab);
                    likeInProgress = false;
                }
            };
            com.google.a.b.n params = paramsBuilder.b();
            ApiManager.getInstance()
                      .postForm(TAG,
                              ApiManager.getInstance().videoSubmitCommentUnlikeUrl, new SessionErrorListener(
                                      this, listener), errorListener, params);
        }
    }

    /**
     * Claims the watch reward for the item once its countdown ends. The request is built inside
     * Application.runInBackground, posted as JSON to the item's banner URL, and on status ok shows
     * a Snackbar built from the remote config string "video_coin_earn_string" with total_point,
     * then marks ticketSubmitted. Failures are only logged.
     */
    private void submitWatchPoints() {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                com.a.a.n.b_2<JSONObject> listener = new com.a.a.n.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject result) {
                        Logger.debug(TAG, result.toString());

                        try {
                            if (result.getString("status").equalsIgnoreCase("ok")) {
                                JSONObject results = result.getJSONObject("results");

                                if (results != null) {
                                    // Missing result fields default to 0 or null; only total_point
                                    // is shown, the rest is logged.
                                    int pointId = results.has("point_id") ? results.getInt("point_id") : 0;
                                    String pointName = results.has("point_name") ? results.getString("point_name") : null;
                                    int totalPoint = results.has("total_point") ? results.getInt("total_point") : 0;
                                    String coinName = results.has("unit_name") ? results.getString("unit_name") : null;
                                    String expiryDate = results.has("expiry_date") ? results.getString("expiry_date") : null;
                                    String message = String.format(
                                            RemoteConfigManager.getInstance().getConfigValue("video_coin_earn_string"),
                                            String.valueOf(totalPoint));
                                    Snackbar.make(contentMain, message, 0).show();
                                    ticketSubmitted = true;
                                    Logger.debug("submitTicketPoint.result >>>> ",
                                            "pointId = " + pointId + "pointName = " + pointName + "totalPoint = " +
                                            totalPoint + "coinName = " + coinName + "expiryDate = " + expiryDate);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
                    @Override
                    public void a(s error) {
                        Logger.error(TAG, error.toString());
                        Application.getInstance().dismissProgress(VODDetailsActivity.this);
                        String errorMessage = "Unknown Error!";

                        if (error instanceof r) {
                            errorMessage = Application.getInstance().getString(R.string.error_timeout);
                        } else if (error instanceof j || error instanceof com.a.a.h) {
                            errorMessage = Application.getInstance().getString(R.string.no_internet_connection);
                        } else {
                            if (error.getMessage() != null) errorMessage = error.getMessage();
                        }

                        Logger.error(TAG, errorMessage);
                    }
                };

                try {
                    String username = PropertyDao.getInstance().getValueOrDefault(
                            PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
                    String userId = PropertyDao.getInstance().getValueOrDefault(
                            PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
                    String sessionId = PropertyDao.getInstance().getValueOrDefault(
                            PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");
                    JSONObject body = new JSONObject();
                    body.put("username", username);
                    body.put("user_id", userId);
                    body.put("session_id", sessionId);
                    // p1 and p2 come from InterfaceClass.genPair over the body text before they
                    // are added, so they are computed over username, user_id and session_id alone.
                    String[] pair = InterfaceClass.getInstance().genPair(body.toString());
                    String firstPart = pair[0];
                    String secondPart = pair[1];
                    body.put("p1", firstPart);
                    body.put("p2", secondPart);
                    ApiManager.getInstance()
                              .postJson(TAG, video.getBannerUrl(),
                                      new SessionErrorListener(VODDetailsActivity.this, listener), errorListener, body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handled like onPause: an active DFP ad player is dropped at once and the content paused 1500
     * ms later; without one the content pauses right away.
     */
    @Override
    public void onIncomingCall() {
        Logger.debug(TAG, "onIncomingCall");

        if (adPlayer != null) {
            Logger.debug(TAG, "onPause - release ad dfp player");
            isAdPlaying = false;
            releaseAds();
            releasePlayer();
            Application.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pausePlayback();
                }
            }, 1500);
        } else {
            pausePlayback();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the fragments' requests (the comment tab's sign-in) go on to them.
        super.onActivityResult(requestCode, resultCode, data);
        // A sign-in that succeeded after a tap on the likes panel goes on to perform the like.
        if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == Activity.RESULT_OK) {
            toggleLike();
        }
    }

    /**
     * In youtube landscape, back only returns to portrait. Otherwise the Dailymotion player gets
     * a(this), an interstitial may be shown, and the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (playerType == 2 && isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            return;
        }

        if (dmPlayer != null) {
            dmPlayer.a(this);
        }

        showInterstitial(true);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the likes panel uses this listener, set in onCreate; other ids do nothing.
        int id = v.getId();

        if (id == R.id.likes_panel) {
            String userState = PropertyDao.getInstance()
                                          .getValueOrDefault(PropertyDao.GLOBAL_USER,
                                                  getString(R.string.account_state_prop),
                                                  PropertyDao.ACCOUNT_GUEST);

            // Only the ACCOUNT_SIGNED_IN state may like directly. Any other state, including the ACCOUNT_GUEST
            // default, goes through sign-in first.
            if (userState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
                toggleLike();
            } else {
                Intent intent = SignInActivity.createIntentForResult(VODDetailsActivity.this, true);
                startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
            }
        }
    }

    /**
     * Resizes only the youtube panel: full size in landscape, a third of the height in portrait,
     * keeping isLandscape in step. Other players keep their size in either orientation.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.debug(TAG, "landscape");

            if (playerType == 2) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) youtubePanel.getLayoutParams();

                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                youtubePanel.setLayoutParams(params);
                isLandscape = true;
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.debug(TAG, "portrait");

            if (playerType == 2) {
                setThirdScreenHeight(youtubePanel);
                isLandscape = false;
            }
        }
    }

    /**
     * Binds views, sizes the background and ad panel, arranges the 5000 ms auto-hide of the back
     * controls, reads playerType from the "player" extra with default 1, and registers the screen
     * receiver before choosing the start path from the intent. Listener registration,
     * keep-screen-on, an optional persistent banner and the open event follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_details);
        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        likesCountText = (TextView) findViewById(R.id.likes_count_tx);
        commentsCountText = (TextView) findViewById(R.id.comments_count_tx);
        likesPanel = findViewById(R.id.likes_panel);
        likeIcon = (ImageView) findViewById(R.id.likes_icon_tx);
        commentPanel = findViewById(R.id.comment_panel);
        relatedPanel = findViewById(R.id.related_panel);
        sharePanel = findViewById(R.id.share_panel);
        contentMain = findViewById(R.id.content_main);
        fullscreenIcon = (ImageView) findViewById(R.id.fullscreen_icon_tx);
        errorView = (ErrorView) findViewById(R.id.error_view);
        backButton = (ImageView) findViewById(R.id.back_nav_iv);
        relatedBadge = (TextView) findViewById(R.id.related_badge_tx);
        loadingBar = (ProgressBar) findViewById(R.id.loading_player);
        backgroundImage = (ImageView) findViewById(R.id.backgrounds);
        adVideoPanel = (ViewGroup) findViewById(R.id.ad_video_panel);
        relatedIcon = (ImageView) findViewById(R.id.related_icon_tx);
        commentIcon = (ImageView) findViewById(R.id.comment_icon_tx);
        setThirdScreenHeight(backgroundImage);
        setThirdScreenHeight(adVideoPanel);
        handler = new Handler();
        hideControlsRunnable = new Runnable() {
            public void run() {
                backButton.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
            }
        };

        likesPanel.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (playerType == 2 && isLandscape) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        return;
                    }

                    showInterstitial(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
            }
        });
        backButton.setVisibility(View.VISIBLE);
        backgroundImage.setVisibility(View.VISIBLE);
        handler.postDelayed(hideControlsRunnable, 5000);
        // The error view's button closes the activity.
        errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
            @Override
            public void a() {
                finish();
            }
        });
        // Only a starting value; setupVideo overwrites it for every source it recognises.
        playerType = getIntent().getIntExtra("player", 1);
        initViews();

        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);

        // An intent item plays at once and is refreshed from its detail URL, while its large image
        // becomes the background.
        if (getIntent().hasExtra("video_obj")) {
            video = (ContentItem) getIntent().getSerializableExtra("video_obj");
            setupVideo();
            refreshVideoDetails(video.getDetailUrl());
            loadAvatar(video.getImageLarge());
        } else if (getIntent().hasExtra("endpoint")) {
            ContentRequest endpoint = (ContentRequest) getIntent().getSerializableExtra("endpoint");
            loadVideoDetails(endpoint);
        } else {
            finish();
        }

        Application.getInstance().addListener(ActionListener.class, this);
        Application.getInstance().addListener(MapListener.class, this);

        Prefs.putString("advertising_id", "00000");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            // A persistent banner is loaded only when its config status for "vodDetails" is 1;
            // config failures are caught and ignored.
            if (AdManager.getInstance().getPersistentBannerConfig().getStatus("vodDetails") == 1) {
                AdManager.getInstance().loadPersistentBanner(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On the endpoint path no item is loaded yet, so this label is "video-id null".
        AnalyticsTracker.getInstance()
                        .sendEventWithExtra(AnalyticsTracker.videos, AnalyticsTracker.videoOpen,
                                "item_name", buildItemLabel());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void initRelatedFragment(QuizContent quiz) {
        // Keeps the first fragment. Later quizzes reach it through refreshRelatedContent in loadRelatedContent.
        if (relatedFragment == null) {
            relatedFragment = RelatedContentFragment.newInstance(video, quiz);
        }
    }

    /**
     * Drops the IMA loader with c(), clears the tag URI so the next playVastAd treats any tag as
     * new, and empties the overlay frame. adPlayerView is set whenever the loader exists, since
     * playVastAd inflates the view before building the loader.
     */
    private void releaseAds() {
        if (imaAdsLoader != null) {
            imaAdsLoader.c();
            imaAdsLoader = null;
            loadedAdTagUri = null;
            adPlayerView.getOverlayFrameLayout()
                        .removeAllViews();
        }
    }

    /**
     * Saves the ad player's position, then calls j() and clears the player and track selector;
     * resumeContent calls it after every ad.
     */
    private void releasePlayer() {
        if (adPlayer != null) {
            saveResumePosition();
            adPlayer.j();
            adPlayer = null;
            trackSelector = null;
        }
    }

    /**
     * Releases players, ad objects, the receiver, Application listeners, timers and the submit
     * countdown, and sends the play duration. The duration is stopPlayTime minus startPlayTime in
     * seconds, sent only when playback started: radio as an audio duration, other players as a
     * video duration plus a Firebase event when contentId is set. Example: start 1000, stop 1095
     * sends 95.
     */
    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        try {
            if (playerType == 1 && dmPlayer != null) {
                dmPlayer.destroy();
            } else if (playerType == 2 && playerWebView != null) {
                playerWebView.destroy();
            } else if (playerType == 3) {
                playerWebView.destroy();

                if (audioService != null) {
                    audioService.setListener((AudioService.PlaybackListener) null);
                }
            }

            if (facebookVideoAd != null) {
                facebookVideoAd.destroy();
                facebookVideoAd = null;
            }

            if (inmobiVideoAd != null) {
                inmobiVideoAd.g();
                inmobiVideoAd = null;
            }

            // Registered in onCreate, so it is unregistered here.
            unregisterReceiver(screenReceiver);
            Application.getInstance().removeListener(ActionListener.class, this);
            Application.getInstance().removeListener(MapListener.class, this);
            handler.removeCallbacks(hideControlsRunnable);
            stopPlayTimer();

            if (manifestPlayer != null) {
                manifestPlayer.j();
                manifestPlayer = null;
            }

            stopPlayTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

            if (playerType == 3) {
                if (startPlayTime != 0) {
                    long duration = stopPlayTime - startPlayTime;

                    Logger.debug(TAG, "[radio] play duration - stopPlayTime: " + stopPlayTime + " startPlayTime: " +
                            startPlayTime + " duration: " + duration);

                    AnalyticsTracker.getInstance()
                                    .sendEventWithExtraValue(AnalyticsTracker.videos,
                                            AnalyticsTracker.durationPlayAudio, AnalyticsTracker.radio,
                                            buildItemLabel(), (int) duration);
                }
            } else {
                if (startPlayTime != 0 && contentId != null) {
                    long duration = stopPlayTime - startPlayTime;

                    Logger.debug(TAG, "[video] play duration - stopPlayTime: " + stopPlayTime + " startPlayTime: " +
                            startPlayTime + " duration: " + duration);

                    AnalyticsTracker.getInstance()
                                    .sendEvent(AnalyticsTracker.videos, AnalyticsTracker.durationPlayVideo,
                                            buildItemLabel(), (int) duration);
                    Bundle data = new Bundle();
                    data.putString("item_name", buildItemLabel());
                    AnalyticsTracker.getInstance().logFirebaseEvent(AnalyticsTracker.durationPlayVideo, data);
                }
            }

            if (adPlayer != null) {
                Logger.debug(TAG, "onDestroy - release ad dfp player");
                releaseAds();
                releasePlayer();
            }

            if (submitTicketTimer != null) {
                submitTicketTimer.cancel();
                submitTicketTimer = null;
            }

            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to a content event map: when content_type is "video" and item_id parses to this
     * item's id, the item is reloaded through loadRelatedVideos. A missing value or a non-numeric
     * id is caught and ignored.
     */
    @Override
    public void onResult(Map eventData) {
        try {
            final String contentType = (String) eventData.get("content_type");
            final int itemId = Integer.parseInt((String) eventData.get("item_id"));

            if (video != null) {
                Logger.debug(TAG, "item id - " + itemId + " v " + video.getItemId());

                if (contentType.equalsIgnoreCase("video") && itemId == video.getItemId()) {
                    loadRelatedVideos(video.getDetailUrl());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Home finishes the activity; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    /**
     * Marks the activity paused. An active DFP ad player is dropped with its loader, isAdPlaying
     * is cleared so onResume takes the normal branch, and the content is paused 1500 ms later;
     * without a DFP player the content pauses at once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        paused = true;

        if (adPlayer != null) {
            Logger.debug(TAG, "onPause - release ad dfp player");
            isAdPlaying = false;
            releaseAds();
            releasePlayer();
            Application.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pausePlayback();
                }
            }, 1500);
        } else {
            pausePlayback();
        }
    }

    /**
     * Clears paused and restarts the content player. When a clicked ad still holds the screen,
     * only a DFP ad leads to resumeContent, and other ad types skip the restart entirely. The
     * radio is left to its service.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        paused = false;

        if (videoAd != null && isAdPlaying && adClicked) {
            if (videoAd.getType() == AdItem.TYPE_DFP) {
                Logger.debug(TAG, "resume ad");
                resumeContent(videoAd.getType());
            }
        } else if (playerType == 1 && dmPlayer != null) {
            dmPlayer.e();
        } else if (playerType == 2 && playerWebView != null) {
            setupYoutubePlayer(false);
        } else if (playerType == 4 && manifestPlayer != null) {
            manifestPlayer.a(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (com.google.android.exoplayer2.m.aa.a > 23) {
            releasePlayer();
        }
    }

    /**
     * On focus the system bars are hidden, and a visibility listener hides them again whenever
     * they return.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.debug(TAG, "OS -- " + Build.VERSION.SDK_INT + " hasFocus - " + hasFocus);

        if (hasFocus) {
            hideSystemUi();
            getWindow().getDecorView()
                        .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                hideSystemUi();
                            }
                        });
        }
    }

    /**
     * Below API 16 the window fullscreen flag is used; API 19 and above use sticky immersive
     * flags; API 16 to 18 are left as they are.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Starts the youtube web player. The first call with true configures playerWebView, loads the
     * local youtube.html page and exposes VideoValueGetter to it; when that page finishes,
     * startPlayTime is stamped and playVideo() runs unless an ad holds the screen. Later calls
     * with false only run playVideo() on the loaded page. Both show the loading bar, back button
     * and panel.
     */
    @SuppressLint("JavascriptInterface")
    public void setupYoutubePlayer(boolean onCreate) {
        loadingBar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        youtubePanel.setVisibility(View.VISIBLE);

        if (onCreate) {
            Logger.debug(TAG, "[console] start youtube");
            adVideoPanel = (ViewGroup) findViewById(R.id.ad_video_panel);
            playerWebView.setWebChromeClient(new WebChromeClient());
            playerWebView.setVerticalScrollBarEnabled(false);
            WebSettings webSettings = playerWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportMultipleWindows(true);

            if (Build.VERSION.SDK_INT >= 16) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }

            playerWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (backButton.getVisibility() == View.VISIBLE) {
                            backButton.setVisibility(View.GONE);

                            try {
                                handler.removeCallbacks(hideControlsRunnable);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            backButton.setVisibility(View.VISIBLE);
                            handler.postDelayed(hideControlsRunnable, 5000);
                        }
                    }

                    return false;
                }
            });
            // Every navigation is refused so the local page stays loaded.
            playerWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.debug(TAG, "[console] shouldOverrideUrlLoading - " + url);

                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Logger.debug(TAG, "[console] onPageFinished - isAdDisplayed: " + isAdPlaying);
                    startPlayTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

                    if (!isAdPlaying) playerWebView.loadUrl("javascript:(function() { playVideo(); })()");
                }

            });

            playerWebView.addJavascriptInterface(new YoutubeJsInterface(), "VideoValueGetter");
            playerWebView.loadUrl("file:///android_asset/youtube.html");
        } else {
            // Used by resumeContent, onResume and the screen receiver to restart without reloading
            // the page.
            Logger.debug(TAG, "[console] play youtube");
            playerWebView.loadUrl("javascript:(function() { playVideo(); })()");
        }
    }

    /**
     * Asks the bound audio service to pause; does nothing before the service connects.
     */
    public void pauseRadio() {
        if (audioService != null) {
            audioService.handleAction(AudioService.ACTION_PAUSE);
        }
    }

    /**
     * Adds a Facebook banner inside a base_item_ad_partner wrapper at the end of rootView and
     * loads it. On tablets the three template modes use the 250 high rectangle; phones and any
     * other mode use the 50 high banner. A load error removes the ad, hides its container and
     * tries fallbackPartner in the same rootView.
     */
    public void showFacebookBanner(final Activity activity, AdItem2.AdPartner partner,
                                   final AdItem2.AdPartner fallbackPartner, final ViewGroup rootView) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        final String placementId = partner.getPlacementId().trim();
        AdSize size = AdSize.BANNER_HEIGHT_50;

        if (!Application.isTablet(activity)) {
            if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL) ||
                    (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM) ||
                            partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE))) {
                size = AdSize.BANNER_HEIGHT_50;
            }
        } else {
            if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL) ||
                    (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM) ||
                            partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE))) {
                size = AdSize.RECTANGLE_HEIGHT_250;
            }
        }

        final AdView adView = new AdView(activity, placementId, size);
        View view = inflater.inflate(R.layout.base_item_ad_partner, null);
        final LinearLayout bannerContainer = (LinearLayout) view.findViewById(R.id.ad_banner_container);
        bannerContainer.addView(adView);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                        .WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        rootView.addView(view, -1, lp);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.debug(TAG, "[facebook banner] onAdError: " + adError.getErrorMessage());
                bannerContainer.removeView((View) ad);
                bannerContainer.setVisibility(View.GONE);

                if (fallbackPartner != null) {
                    showBannerAd(fallbackPartner, activity, rootView);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.debug(TAG, "[facebook banner] onAdLoad");
                bannerContainer.setVisibility(View.VISIBLE);
                logPlacementEvent(AnalyticsTracker.adFacebookBannerLoaded, AnalyticsTracker.adFacebookPlacement, placementId);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.debug(TAG, "[facebook banner] onAdClicked");
                logPlacementEvent(AnalyticsTracker.adFacebookBannerClicked, AnalyticsTracker.adFacebookPlacement, placementId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.debug(TAG, "[facebook banner] onImpression");
                logPlacementEvent(AnalyticsTracker.adFacebookBannerImpressed, AnalyticsTracker.adFacebookPlacement, placementId);
            }
        });

        Logger.debug(TAG, "[facebook banner] load placement id: " + placementId);
        logPlacementEvent(AnalyticsTracker.adFacebookBannerRequest, AnalyticsTracker.adFacebookPlacement, placementId);
        adView.loadAd();
    }

    /**
     * Adds an InMobi banner at a dp size chosen by device and template mode, converted to pixels.
     * Phones: small 216x36, medium 300x50, large 320x48, anything else 320x50; tablets: 728x90 for
     * the three modes. Example: 320x50 dp at density 2 gives 640x100 pixels. A load failure
     * removes the ad, hides its container and tries the fallback; a dismissal removes it too.
     */
    public void showInmobiBanner(final Activity activity, AdItem2.AdPartner partner,
                                 final AdItem2.AdPartner fallbackPartner, final ViewGroup rootView) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // The trimmed placement id must parse as a long, or the exception leaves this method
        // before anything is added.
        final long placementId = Long.parseLong(partner.getPlacementId().trim());
        final com.inmobi.a.f_2 adView = new com.inmobi.a.f_2(activity, placementId);
        View view = inflater.inflate(R.layout.base_item_ad_partner, null);
        final LinearLayout bannerContainer = (LinearLayout) view.findViewById(R.id.ad_banner_container);
        Resources resources = activity.getResources();
        Integer width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
                resources.getDisplayMetrics());
        Integer height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                resources.getDisplayMetrics());

        if (!Application.isTablet(activity)) {
            if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 216,
                        resources.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                        resources.getDisplayMetrics());
            } else if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                        resources.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        resources.getDisplayMetrics());
            } else if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
                        resources.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                        resources.getDisplayMetrics());
            }
        } else {
            if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL) ||
                    (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM) ||
                            partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE))) {
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 728,
                        resources.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                        resources.getDisplayMetrics());
            }
        }

        adView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        adView.a(width, height);
        adView.setAnimationType(com.inmobi.a.f_2.a_2.ANIMATION_OFF);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                        .WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        rootView.addView(view, -1, lp);
        adView.setListener(new com.inmobi.a.f_2.b_2() {
            @Override
            public void a(com.inmobi.a.f_2 ad) {
                Logger.debug(TAG, "[inmobi banner] onAdLoadSucceeded");
                logPlacementEvent(AnalyticsTracker.adInmobiBannerLoaded, AnalyticsTracker.adInmobiPlacement, "" + placementId);
            }

            @Override
            public void a(com.inmobi.a.f_2 ad, com.inmobi.a.e_2 error) {
                Logger.debug(TAG, "[inmobi banner] onAdLoadFailed: " + error.b());
                bannerContainer.removeView(adView);
                bannerContainer.setVisibility(View.GONE);

                if (fallbackPartner != null) {
                    showBannerAd(fallbackPartner, activity, rootView);
                }
            }

            @Override
            public void a(com.inmobi.a.f_2 ad, final Map<Object, Object> map) {
                Logger.debug(TAG, "[inmobi banner] onAdInteraction");
                logPlacementEvent(AnalyticsTracker.adInmobiBannerClicked, AnalyticsTracker.adInmobiPlacement, "" + placementId);
            }

            @Override
            public void b(com.inmobi.a.f_2 ad) {
                Logger.debug(TAG, "[inmobi banner] onAdDisplayed");
                logPlacementEvent(AnalyticsTracker.adInmobiBannerDisplayed, AnalyticsTracker.adInmobiPlacement, "" + placementId);
            }

            @Override
            public void b(com.inmobi.a.f_2 ad, final Map<Object, Object> map) {
                Logger.debug(TAG, "[inmobi banner] onAdRewardActionCompleted");
            }

            @Override
            public void c(com.inmobi.a.f_2 ad) {
                Logger.debug(TAG, "[inmobi banner] onAdDismissed");
                bannerContainer.removeView(adView);
                bannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void d(com.inmobi.a.f_2 ad) {
                Logger.debug(TAG, "[inmobi banner] onUserLeftApplication");
            }
        });
        // The container is made visible before the load here, whereas the Facebook and AdMob
        // helpers set visibility only in their callbacks.
        bannerContainer.setVisibility(View.VISIBLE);
        bannerContainer.addView(adView);
        Logger.debug(TAG, "[inmobi banner] load placement id: " + placementId);
        logPlacementEvent(AnalyticsTracker.adInmobiBannerRequest, AnalyticsTracker.adInmobiPlacement, "" + placementId);
        adView.a(activity);
    }

    /**
     * Adds an AdMob banner. Phones map small, medium and large to d_2.a, d_2.c and d_2.e, tablets
     * map all three to d_2.g, and other modes keep d_2.a. A load failure hides the container and
     * tries the fallback.
     */
    public void showAdmobBanner(final Activity activity, AdItem2.AdPartner partner,
                                final AdItem2.AdPartner fallbackPartner, final ViewGroup rootView) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        final com.google.android.gms.ads.e_2 adView = new com.google.android.gms.ads.e_2(activity);
        final String adUnitId = partner.getPlacementId().trim();
        adView.setAdUnitId(adUnitId);
        com.google.android.gms.ads.d_2 size = com.google.android.gms.ads.d_2.a;

        if (!Application.isTablet(activity)) {
            if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                size = com.google.android.gms.ads.d_2.a;
            } else if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                size = com.google.android.gms.ads.d_2.c;
            } else if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                size = com.google.android.gms.ads.d_2.e;
            }
        } else {
            if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL) ||
                    (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM) ||
                            partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE))) {
                size = com.google.android.gms.ads.d_2.g;
            }
        }

        adView.setAdSize(size);
        View view = inflater.inflate(R.layout.base_item_ad_partner, null);
        final LinearLayout bannerContainer = (LinearLayout) view.findViewById(R.id.ad_banner_container);
        bannerContainer.addView(adView);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                        .WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        rootView.addView(view, -1, lp);
        final com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();
        adView.setAdListener(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                bannerContainer.setVisibility(View.VISIBLE);

                try {
                    // On each load the visible children of the container are counted; once more
                    // than one is found, every child is removed and the count set to 1.
                    admobBannerCount = 0;

                    for (int i = 0; i < bannerContainer.getChildCount(); i++) {
                        if (bannerContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                            admobBannerCount += 1;

                            if (admobBannerCount > 1) {
                                admobBannerCount = 1;
                                bannerContainer.removeAllViews();
                            } else if (bannerContainer == null) {
                                bannerContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.debug(TAG, "[admob ad banner] loaded");
                logPlacementEvent(AnalyticsTracker.adMobBannerLoaded, AnalyticsTracker.adMobPlacement, adUnitId);
            }

            @Override
            public void a(int arg0) {
                Logger.debug(TAG, "[admob ad banner] loaded " + arg0);
                bannerContainer.setVisibility(View.GONE);

                if (fallbackPartner != null) {
                    showBannerAd(fallbackPartner, activity, rootView);
                }
            }

            @Override
            public void b() {
                Logger.debug(TAG, "[admob ad banner] clicked ");
                logPlacementEvent(AnalyticsTracker.adMobBannerClicked, AnalyticsTracker.adMobPlacement, adUnitId);
            }

            @Override
            public void c() {
                Logger.debug(TAG, "[admob ad banner] impressed ");
                logPlacementEvent(AnalyticsTracker.adMobBannerImpressed, AnalyticsTracker.adMobPlacement, adUnitId);
            }

            @Override
            public void d() {
                Logger.debug(TAG, "[admob ad banner] opened");
            }

            @Override
            public void e() {
                Logger.debug(TAG, "[admob ad banner] leftApplication");
            }

            @Override
            public void f() {
                Logger.debug(TAG, "[admob ad banner] closed");
            }
        });
        logPlacementEvent(AnalyticsTracker.adMobBannerRequest, AnalyticsTracker.adMobPlacement, adUnitId);
        adView.a(adRequest);
    }

    /**
     * Adds a Smaato banner with auto reload off, so only the single request made here is sent.
     * Publisher and ad space ids come from settings and placement as in loadInterstitial and must
     * parse as int. A result of q.NO_ERROR shows the wrapper; any other result hides it and tries
     * the fallback.
     */
    public void showImxBanner(final Activity activity, AdItem2.AdPartner partner,
                              final AdItem2.AdPartner fallbackPartner, final ViewGroup rootView) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        final k adView = new k(activity);
        adView.getAdSettings().a(com.smaato.soma.c_2.DEFAULT);
        final String publisherId = (partner.getSettings().get("pub") != null) ? partner.getSettings().get("pub")
                : activity.getString(
                R.string.imx_ad_space_320x50);
        final String adSpace = partner.getPlacementId().trim();
        adView.getAdSettings().a(Integer.parseInt(publisherId));
        adView.getAdSettings().b(Integer.parseInt(adSpace));
        adView.setAutoReloadEnabled(false);
        final View view = inflater.inflate(R.layout.base_item_ad_partner, null, false);
        final LinearLayout bannerContainer = (LinearLayout) view.findViewById(R.id.ad_banner_container);
        bannerContainer.setVisibility(View.VISIBLE);
        bannerContainer.addView(adView);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                        .WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        rootView.addView(view, -1, lp);
        adView.a(new com.smaato.soma.e_2() {
            @Override
            public void a(com.smaato.soma.d_2 arg0, x arg1) {
                Logger.debug(TAG, "[imx banner] onReceiveAd: " + arg1.k());

                if (arg1.k() == q.NO_ERROR) {
                    Logger.debug(TAG, "[imx banner] available");
                    view.setVisibility(View.VISIBLE);
                    logPlacementEvent(AnalyticsTracker.adImxBannerLoaded, AnalyticsTracker.adImxPlacement, publisherId);
                } else {
                    Logger.debug(TAG, "[imx banner] error");
                    view.setVisibility(View.GONE);
                    rootView.removeView(adView);

                    if (fallbackPartner != null) {
                        showBannerAd(fallbackPartner, activity, rootView);
                    }
                }
            }
        });
        adView.f();
        logPlacementEvent(AnalyticsTracker.adImxBannerRequest, AnalyticsTracker.adImxPlacement, publisherId);
    }

    /**
     * Sets the comment counter text from a known total; exceptions are printed.
     */
    public void setCommentCount(int count) {
        try {
            commentsCountText.setText(AppUtils.formatCount(count));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds count to the number currently shown. The text must parse as a plain integer; otherwise
     * the exception is caught and the text stays as it was. Example: "12" plus 1 shows
     * formatCount(13).
     */
    public void addCommentCount(int count) {
        try {
            int current = Integer.valueOf(commentsCountText.getText()
                                                .toString());
            current += count;
            commentsCountText.setText(AppUtils.formatCount(current));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subtracts the same way: "12" minus 1 shows formatCount(11). No lower bound is applied.
     */
    public void removeCommentCount(int count) {
        try {
            int current = Integer.valueOf(commentsCountText.getText()
                                                .toString());
            current -= count;
            commentsCountText.setText(AppUtils.formatCount(current));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onCreate for screen on, screen off and user present. Screen on is only logged;
     * unlocking restarts the Dailymotion or youtube player unless the activity is paused; screen
     * off pauses only the Dailymotion player.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                Logger.debug(TAG, "ACTION_SCREEN_ON");
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Logger.debug(TAG, "ACTION_USER_PRESENT");

                if (!paused) {
                    if (playerType == 1 && dmPlayer != null) {
                        dmPlayer.e();
                    } else if (playerType == 2 && playerWebView != null) {
                        try {
                            setupYoutubePlayer(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Logger.debug(TAG, "ACTION_SCREEN_OFF");

                if (playerType == 1 && dmPlayer != null) {
                    dmPlayer.d();
                }
            }
        }
    }

    /**
     * Called by youtube.html through VideoValueGetter. JavascriptInterface methods run on a
     * WebView background thread, so work that touches views is posted to the main thread, while
     * the getters read fields directly.
     */
    private class YoutubeJsInterface {
        @JavascriptInterface
        public void error(final int errorCode) {
            Logger.debug(TAG, "[console] error code - " + errorCode);
            Application.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    final ViewGroup errorPanel = (ViewGroup) findViewById(R.id.youtube_error);
                    final TextView errorMessage = (TextView) findViewById(R.id.youtube_error_message);
                    final Button btn = (Button) findViewById(R.id.youtube_error_btn);

                    // Only code -1 is handled: the web player is replaced by the error panel,
                    // whose button acts like the back key; other codes are only logged.
                    if (errorCode == -1) {
                        errorMessage.setText("Sorry video failed to load due to your connection");
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });
                        loadingBar.setVisibility(View.GONE);
                        playerWebView.setVisibility(View.GONE);
                        errorPanel.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public String getContentId() {
            return contentId;
        }

        @JavascriptInterface
        public boolean isLive() {
            return (video != null && video.getVideoType()
                                  .equalsIgnoreCase("live"));
        }

        /**
         * State 1 hides the loading views and starts the play timer, with the countdown and play
         * event only the first time; 0 marks completion, plays an ad with unspecified timing,
         * stops the timer and may show an interstitial; 2 stops the timer; 3 hides the loading
         * views.
         */
        @JavascriptInterface
        public void stateChange(final int state) {
            Logger.debug(TAG, "[console] state change - " + state);
            Application.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (state == 1) {
                        loadingBar.setVisibility(View.GONE);
                        backgroundImage.setVisibility(View.GONE);
                        startPlayTimer();

                        if (!playEventSent) {
                            if (video != null && video.getPriority() > 0) {
                                startSubmitTicketTimer(video.getPriority());
                            }

                            AnalyticsTracker.getInstance()
                                            .sendEventWithExtra(AnalyticsTracker.videos,
                                                    AnalyticsTracker.playVideo, "item_name", buildItemLabel());
                            playEventSent = true;
                        }
                    } else if (state == 0) {
                        videoCompleted = true;
                        if (videoAd != null && videoAd.isUnspecified()) playVideoAd();
                        stopPlayTimer();
                        showInterstitial(false);
                        AnalyticsTracker.getInstance()
                                        .sendEventWithExtra(AnalyticsTracker.videos,
                                                AnalyticsTracker.completeVideo, "item_name", buildItemLabel());
                    } else if (state == 2) {
                        stopPlayTimer();
                    } else if (state == 3) {
                        loadingBar.setVisibility(View.GONE);
                        backgroundImage.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Gives radio_2.html the stream URL and the background image URL from the remote config value
     * "radio_background_image".
     */
    private class RadioJsInterface {
        @JavascriptInterface
        public String getContentUrl() {
            return video.getFileContentUrl();
        }

        @JavascriptInterface
        public String getImageBackground() {
            return RemoteConfigManager.getInstance().getConfigValue("radio_background_image");
        }
    }
}
