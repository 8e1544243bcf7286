/*
 * Shows one quiz on a single screen. It posts the request from the launching intent along with the
 * stored account fields, parses the reply into a QuizPage, and renders one question at a time with
 * tappable answers, an optional countdown and a list of related rows. The answer button sends the
 * chosen answer ids as JSON. For a multiple-question quiz the success dialog moves to the next
 * index; otherwise the screen closes. Each shown question also requests one interstitial ad from
 * the partner the quiz names, with at most one fallback partner, and shows it when the user
 * presses back or a successful submission closes the screen. loadQuiz fills quizDetails,
 * answerViews and the page number, and renderQuestion fills quiz and answersByQuestion, so
 * showQuestion and submitAnswers depend on a parsed reply being present.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.j;
import com.a.a.n;
import com.b.a.g_2;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.Answer;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.DataPart;
import com.melvolin.smarrt.ui.content.DataPart2;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.NextQuestion;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.ui.content.QuizContent;
import com.melvolin.smarrt.ui.content.QuizPage;
import com.melvolin.smarrt.ui.content.QuizQuestion;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.ViewTypes;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.inmobi.a.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * The activity registers itself as the click listener for the answer button only, so onClick has
 * one branch. Network replies, ad callbacks and the timer's posted runnable all write to the view
 * and state fields declared below, and all of them run on the main thread except the TimerTask
 * body.
 */
public class QuizDetailsActivity extends BaseStackActivity implements View.OnClickListener {

    /**
     * Used as the log tag and also passed as the first argument of every ApiManager request this
     * screen makes.
     */
    private static String logTag = "QuizDetailsActivity";
    /**
     * Key under which createIntent stores the serializable ContentRequest; onCreate reads it back
     * with getSerializableExtra and passes it straight to loadQuiz.
     */
    public static String quizExtraKey = "quiz.extra";
    public static String titleExtraKey = "title.extra";
    public static String scheduleExtraKey = "schedule.extra";

    /**
     * Builds the launch intent for this screen. A null title is stored as an empty string so the
     * title extra is always present. Rows for the next question in renderRelatedContent also use
     * it, which opens a new instance of this activity on top of the current one.
     */
    public static Intent createIntent(Context context, ContentRequest quizRequest, String title) {
        Intent intent = new Intent(context, QuizDetailsActivity.class);
        intent.putExtra(QuizDetailsActivity.quizExtraKey, quizRequest);
        intent.putExtra(QuizDetailsActivity.titleExtraKey, title == null ? "" : title);
        return intent;
    }

    private Toolbar toolbar;
    private TextView titleText, updateText, liveNowText, questionCountText, answerTypeText, timerText;
    private ViewGroup questionsPanel, timerPanel;
    private Button answerButton;
    /**
     * Kept after onCreate so that the error view's retry and a successful sign-in result can
     * reload exactly the same request.
     */
    private ContentRequest quizRequest;
    private String quizId;

    // next question feature
    private int currentQuestionNo = 1;
    /**
     * Index into quizDetails.getQuestions() of the question on screen. The submit dialog reads it
     * to decide whether another question follows, and showQuestion adds it to the page number for
     * the counter label.
     */
    private int currentQuestionIndex = 0;

    // questions
    private QuizPage quizDetails;
    /**
     * The question last passed to renderQuestion. submitAnswers does nothing while it is null and
     * takes its submit URL from this question's next action.
     */
    private QuizQuestion quiz;

    /**
     * Shown by the request error listener with a message and hidden again in the success handler's
     * finally block; its retry listener calls loadQuiz.
     */
    private ErrorView errorView;
    private LayoutInflater inflater;
    /**
     * Chosen answer ids keyed by question title. renderQuestion replaces it with a fresh map, so
     * it holds at most the current question's list. A list can become empty through deselection
     * and is still kept in the map.
     */
    private Map<String, List<String>> answersByQuestion;
    /**
     * Assigned in onCreateOptionsMenu; loadQuiz's success handler makes it visible only when the
     * page has a share URL.
     */
    private MenuItem shareMenuItem;

    // timer
    private Timer countdownTimer;
    /**
     * Wall-clock time in milliseconds of the previous tick. Each tick subtracts the real elapsed
     * time rather than a fixed 1000, so a delayed timer thread still counts down by the true
     * interval.
     */
    private double lastTickTime;
    /**
     * This is a default only. startCountdown sets the value from the quiz before counting down.
     */
    private int remainingMillis = 30 * 1000;
    /**
     * Monitor object held while countdownTimer is cancelled and cleared, both in startCountdown
     * and in stopCountdown.
     */
    private final Integer timerLock = 1;
    /**
     * Set by startCountdown and cleared by stopCountdown; while true, further startCountdown calls
     * return at once.
     */
    private boolean timerRunning = false;

    // answer views
    private List<View> answerViews;
    /**
     * Number of questions in the parsed page, set in loadQuiz each time a quiz reply is accepted.
     */
    private int questionCount;
    /**
     * Request codes matched in onActivityResult: the first one reloads the quiz after sign-in, the
     * second submits the stored answers without the session check.
     */
    private final int signInRequestCode = 100;
    private final int loginRequestCode = 101;
    /**
     * Receives related rows and, through AdManager, banner and native ads; relatedContainer wraps
     * it together with its title and is hidden when no row was added.
     */
    private LinearLayout relatedContentPanel;
    private View relatedContainer;

    // INMOBI ad
    private g inmobiAd;
    /**
     * One flag shared by all four partner ad fields. Any partner's load callback sets it, and
     * showPendingInterstitial shows every non-null ad field while it is true. A partner whose load
     * fails sets its own field to null, so only the partner that loaded is shown.
     */
    private boolean interstitialLoaded = false;
    private com.google.android.gms.ads.h admobAd;

    // IMX ad
    private com.smaato.soma.interstitial.c_2 imxAd;

    // FACEBOOK ad
    private InterstitialAd facebookAd;

    /**
     * Fills the header, visibility and timer for the question at indexQuestion, then renders it.
     * It does nothing until loadQuiz has parsed a page. It is called with 0 from loadQuiz and with
     * the next index from the submit dialog, so it runs again for every question and requests a
     * new interstitial and related list each time.
     */
    private void showQuestion(int indexQuestion) {

        if (quizDetails == null) {
            return;
        }
        currentQuestionIndex = indexQuestion;
        quizId = quizDetails.getItemId() + "";

        // load interstitial ad
        AdItem2.AdPartner backupAd = null;
        // An interstitial is requested only when a primary slot exists. The secondary slot's
        // primary partner becomes the single fallback, which loadInterstitialAd tries once if the
        // first partner reports a load failure.
        if (quizDetails.getInterstitialPrimary() != null) {
            if (quizDetails.getInterstitialSecondary() != null) {
                backupAd = quizDetails.getInterstitialSecondary().getPrimaryPartner();
            }
            AdItem2.AdPartner adPartner = quizDetails.getInterstitialPrimary().getPrimaryPartner();
            loadInterstitialAd(adPartner, backupAd);
        }

        titleText.setText(quizDetails.getTitle());
        updateText.setText(quizDetails.getProgramSchedule());

        boolean showQuestion = true;

        // Answering is only possible while the quiz is on schedule. Outside the schedule the
        // button, live label and timer are all hidden, but the question itself is still rendered
        // below.
        if (quizDetails.getOnScheduleNow()) {
            liveNowText.setVisibility(View.VISIBLE);

            if (quizDetails.getAllowedSubmit()) {
                answerButton.setVisibility(View.VISIBLE);
            }else {
                // For reason code 1107 the button stays visible and the session handler in
                // Application takes over. For any other reason code the button is hidden and the
                // server's reason text is shown in an alert. In both cases the timer is not
                // started.
                if (quizDetails.getReasonCode() != 1107) {
                    answerButton.setVisibility(View.GONE);
                    String question = quizDetails.getReasonNotAllowed();
                    MessageDialog messageDialog = new MessageDialog(1, Application.getInstance().getString(R.string.dialog_title_alert), question);
                    Application.getInstance().showDialog(this, messageDialog, getString(R.string.dialog_ok_btn));
                } else {
                    answerButton.setVisibility(View.VISIBLE);
                    Application.getInstance().handleInvalidSession(this);
                }
                showQuestion = false;
            }

        } else {
            answerButton.setVisibility(View.GONE);
            liveNowText.setVisibility(View.GONE);
            showQuestion = false;
        }

        // question timer
        if (showQuestion) {
            // The countdown starts only when the quiz is live, submission is allowed and the page
            // asks for a timer. startCountdown ignores the call if a countdown is already running.
            if (quizDetails.getUseTimer()) {
                timerPanel.setVisibility(View.VISIBLE);
                startCountdown();
            } else {
                timerPanel.setVisibility(View.GONE);
            }
        } else {
            timerPanel.setVisibility(View.GONE);
        }

        // The label combines the server page number with the local index. With page 3 and index 1
        // it reads "4 Question"; with the default page 1 and index 0 it reads "1 Question".
        questionCountText.setText((currentQuestionNo + indexQuestion) + " Question");

        // An empty question list makes this get(0) throw from within loadQuiz. The exception is
        // caught there after the header has already been filled, so no question is rendered.
        QuizQuestion question = quizDetails.getQuestions().get(indexQuestion);
        renderQuestion(question);

        // Related content is requested again for each question shown. renderRelatedContent clears
        // the panel before adding the new rows.
        if (quizDetails.getRelatedContentUrl() != null) {
            loadRelatedContent(quizDetails.getRelatedContentUrl());
        }

    }

    /**
     * Creates and loads one interstitial for the named partner. The partner name is matched
     * case-insensitively against four fixed names, and an unknown name does nothing. Each failure
     * callback clears that partner's field and calls this method again with the backup and a null
     * backup, so the chain stops after one fallback.
     */
    private void loadInterstitialAd(AdItem2.AdPartner adPartner, final AdItem2.AdPartner backupAd) {
        if (adPartner.getPartnerName().equalsIgnoreCase("inmobi")) {
            // The placement id must be a plain decimal number; Long.parseLong throws
            // NumberFormatException otherwise, and that exception propagates out of showQuestion.
            final long placementId = Long.parseLong(adPartner.getPlacementId());
            inmobiAd = new g(this, placementId, new g.a_2() {
                @Override
                public void a(g ad) {
                    Logger.debug(logTag, "[inmobi interstitial] onAdReceived" + ad);
                    logInterstitialEvent(AnalyticsTracker.adInmobiInterstitialReceived, AnalyticsTracker.adInmobiPlacement, "" + placementId);
                }

                @Override
                public void b(g ad) {
                    Logger.debug(logTag, "[inmobi interstitial] onAdLoadSuccessful" + ad);
                    // Marks the interstitial as ready. showPendingInterstitial checks only this
                    // shared flag and the field, not which partner set it.
                    interstitialLoaded = true;
                    logInterstitialEvent(AnalyticsTracker.adInmobiInterstitialLoaded, AnalyticsTracker.adInmobiPlacement, placementId + "-" + "quiz");
                }

                @Override
                public void c(g ad) {
                    Logger.debug(logTag, "[inmobi interstitial] onAdDisplayFailed FAILED" + ad);
                }

                @Override
                public void a(g ad, com.inmobi.a.e_2 error) {
                    Logger.debug(logTag, "[inmobi interstitial] Unable to load interstitial ad (error message: " + error.b());
                    // Clearing the field keeps showPendingInterstitial from calling show on an ad
                    // that never loaded before the backup partner replaces it.
                    inmobiAd = null;
                    if (backupAd != null) {
                        loadInterstitialAd(backupAd, null);
                    }
                }

                @Override
                public void d(g ad) {
                    Logger.debug(logTag, "[inmobi interstitial] onAdWillDisplay " + ad);
                }

                @Override
                public void e(g ad) {
                    Logger.debug(logTag, "[inmobi interstitial] onAdDisplayed " + ad);
                    logInterstitialEvent(AnalyticsTracker.adInmobiInterstitialDisplayed, AnalyticsTracker.adInmobiPlacement, "" + placementId);
                }

                @Override
                public void f(g ad) {
                    Logger.debug(logTag, "[inmobi interstitial] onAdDismissed " + ad);
                }

                @Override
                public void a(g ad, Map<Object, Object> rewards) {
                    Logger.debug(logTag, "[inmobi interstitial] onAdRewardActionCompleted " + rewards.size());
                }

                @Override
                public void b(g ad, Map<Object, Object> rewards) {
                    Logger.debug(logTag, "[inmobi interstitial] onAdInteraction " + ad);
                    logInterstitialEvent(AnalyticsTracker.adInmobiInterstitialClicked, AnalyticsTracker.adInmobiPlacement, placementId + "");
                }

                @Override
                public void g(g ad) {
                    Logger.debug(logTag, "[inmobi interstitial] onUserWillLeaveApplication " + ad);
                }
            });

            Logger.debug(logTag, "[inmobi interstitial] load placement id - " + placementId);

            // The InMobi load is started 3000 ms later on the Application handler. The runnable
            // reads the field, so if the field has been cleared or replaced in the meantime, the
            // runnable uses whatever the field holds at that moment.
            Application.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    logInterstitialEvent(AnalyticsTracker.adInmobiInterstitialRequest, AnalyticsTracker.adInmobiPlacement, placementId + "");
                    inmobiAd.a();
                }
            }, 3000);

        } else if (adPartner.getPartnerName().equalsIgnoreCase("facebook")) {
            final String placementId = adPartner.getPlacementId();
            // The Facebook interstitial takes the placement id as a string without parsing, and
            // its listener is attached before the delayed loadAd call below.
            facebookAd = new InterstitialAd(this, placementId);

            // Set the AdListener
            facebookAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Logger.debug(logTag, "[facebook interstitial] Interstitial Ad displayed!");
                    logInterstitialEvent(AnalyticsTracker.adFacebookInterstitialDisplayed, AnalyticsTracker.adFacebookPlacement, placementId);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Logger.debug(logTag, "[facebook interstitial] Interstitial Ad dismissed!");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Logger.debug(logTag, "[facebook interstitial] Error:" + adError.getErrorMessage());
                    // Same fallback pattern as the other partners: drop the failed ad, then try
                    // the backup once with no further backup.
                    facebookAd = null;
                    if (backupAd != null) {
                        loadInterstitialAd(backupAd, null);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    Logger.debug(logTag, "[facebook interstitial] Ad Loaded!");
                    interstitialLoaded = true;
                    // The loaded event sends the bare placement id; only the impression event
                    // below appends "-quiz", for example "placementId-123-quiz".
                    logInterstitialEvent(AnalyticsTracker.adFacebookInterstitialLoaded, AnalyticsTracker.adFacebookPlacement, placementId);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Logger.debug(logTag, "[facebook interstitial] Interstitial Ad clicked!");
                    logInterstitialEvent(AnalyticsTracker.adFacebookInterstitialClicked, AnalyticsTracker.adFacebookPlacement, placementId);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Logger.debug(logTag, "[facebook interstitial] Impression logged!");
                    logInterstitialEvent(AnalyticsTracker.adFacebookInterstitialImpressed, AnalyticsTracker.adFacebookPlacement, placementId + "-" + "quiz");
                }
            });

            // Like InMobi, the Facebook load is delayed by 3000 ms and reads the field when it
            // runs rather than when it was posted.
            Application.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    logInterstitialEvent(AnalyticsTracker.adFacebookInterstitialRequest, AnalyticsTracker.adFacebookPlacement, placementId);
                    facebookAd.loadAd();
                }
            }, 3000);

        } else if (adPartner.getPartnerName().equalsIgnoreCase("admob")) {
            // Only this partner is gated on AdManager.enabled. When it is false no AdMob
            // interstitial is created, and the backup partner is not tried either.
            if (!AdManager.enabled) {
                return;
            }
            final String placementId = adPartner.getPlacementId();
            admobAd = new com.google.android.gms.ads.h(this);
            admobAd.a(placementId);
            // The request object is built before the listener is attached, and it is sent at once
            // at the end of this branch without the 3000 ms delay used for InMobi and Facebook.
            com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();
            admobAd.a(new com.google.android.gms.ads.a_2() {
                @Override
                public void a(int errorCode) {
                    // Code to be executed when an ad request fails.
                    Logger.debug(logTag, "[admob interstitial ad] loaded " + errorCode);
                    // After a failed request the field is nulled so showPendingInterstitial skips
                    // it; the backup, if any, is loaded with no further fallback.
                    admobAd = null;
                    if (backupAd != null) {
                        loadInterstitialAd(backupAd, null);
                    }
                }

                @Override
                public void a() {
                    // Code to be executed when an ad finishes loading.
                    interstitialLoaded = true;
                    Logger.debug(logTag, "[admob interstitial ad] loaded");
                    logInterstitialEvent(AnalyticsTracker.adMobInterstitialLoaded, AnalyticsTracker.adMobPlacement, placementId);
                }

                @Override
                public void b() {
                    // Code to be executed when the ad is clicked.
                    Logger.debug(logTag, "[admob interstitial ad] clicked ");
                    logInterstitialEvent(AnalyticsTracker.adMobInterstitialClicked, AnalyticsTracker.adMobPlacement, placementId);
                }

                @Override
                public void c() {
                    // Code to be executed when an impression is recorded.
                    Logger.debug(logTag, "[admob interstitial ad] impression");
                    logInterstitialEvent(AnalyticsTracker.adMobInterstitialImpressed, AnalyticsTracker.adMobPlacement, placementId + "-" + "quiz");
                }

                @Override
                public void d() {
                    // Code to be executed when the ad is opened.
                    Logger.debug(logTag, "[admob interstitial ad] opened");
                    logInterstitialEvent(AnalyticsTracker.adMobInterstitialDisplayed, AnalyticsTracker.adMobPlacement, placementId);
                }

                @Override
                public void e() {
                    // Code to be executed when an ad leaves the application.
                    Logger.debug(logTag, "[admob interstitial ad] leftApplication");
                }

                @Override
                public void f() {
                    // Code to be executed when the interstitial ad is closed.
                    Logger.debug(logTag, "[admob interstitial ad] closed");
                }
            });

            // The request event is logged right before the load call, so for AdMob request and
            // load happen together.
            logInterstitialEvent(AnalyticsTracker.adMobInterstitialRequest, AnalyticsTracker.adMobPlacement, placementId);
            admobAd.a(adRequest);
        } else if (adPartner.getPartnerName().equalsIgnoreCase("smaato")) {
            imxAd = new com.smaato.soma.interstitial.c_2(this);
            // The publisher id defaults to a string resource and is replaced by the partner's
            // "pub" setting when that key is present. Both values are later parsed as integers.
            String publisherId = getString(R.string.imx_ad_space_320x50);
            if (adPartner.getSettings().get("pub") != null) {
                publisherId = adPartner.getSettings().get("pub");
            }
            // The placement id is trimmed before parsing, so surrounding spaces in the config are
            // accepted, but any other non-digit makes Integer.parseInt throw.
            final String placementId = adPartner.getPlacementId().trim();
            imxAd.getAdSettings().a(Integer.parseInt(publisherId));
            imxAd.getAdSettings().b(Integer.parseInt(placementId));
            imxAd.getAdSettings().a(false);
            imxAd.setLocationUpdateEnabled(false);
            imxAd.a(new com.smaato.soma.interstitial.d_2() {
                @Override
                public void a() {
                    Logger.debug(logTag, "[imx interstitial ad] impressed");
                    // In this branch the shared ready flag is set from the callback whose log line
                    // says "impressed", not from the one that logs "loaded".
                    interstitialLoaded = true;
                }

                @Override
                public void b() {
                    Logger.debug(logTag, "[imx interstitial ad] loaded");
                    logInterstitialEvent(AnalyticsTracker.adImxInterstitialLoaded, AnalyticsTracker.adImxPlacement, placementId);
                }

                @Override
                public void c() {
                    Logger.debug(logTag, "[imx interstitial ad] clicked");
                    logInterstitialEvent(AnalyticsTracker.adImxInterstitialClicked, AnalyticsTracker.adImxPlacement, placementId);
                }

                @Override
                public void d() {

                }

                @Override
                public void e() {
                    Logger.debug(logTag, "[imx interstitial ad] failed");
                    // A failure nulls the Smaato field before loading the backup, so a partner
                    // that failed is never shown later.
                    imxAd = null;
                    if (backupAd != null) {
                        loadInterstitialAd(backupAd, null);
                    }
                }
            });

            logInterstitialEvent(AnalyticsTracker.adImxInterstitialRequest, AnalyticsTracker.adImxPlacement, placementId);
            // The Smaato request is sent immediately, after its request event is logged.
            imxAd.f();
        }

    }

    /**
     * Chooses the AdManager call from the item type and the primary partner name, passing the
     * secondary partner and the related panel as target. Native feed ads are passed false as the
     * last argument. Other item types and unknown partner names are ignored. Ads placed here are
     * not counted in renderRelatedContent's loaded total.
     */
    private void loadBannerAd(final AdItem2 banner) {

        if (banner.getType() == ContentType.ad_native_feed) {
            if (banner.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
                AdManager.getInstance().showInmobiNativeAd(this, banner.getPrimaryPartner(), banner.getSecondaryPartner(), relatedContentPanel, false);
            } else if (banner.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                AdManager.getInstance().showFacebookNativeAd(this, banner.getPrimaryPartner(), banner.getSecondaryPartner(), relatedContentPanel, false);
            } else if (banner.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                AdManager.getInstance().showAdmobNativeAd(this, banner.getPrimaryPartner(), banner.getSecondaryPartner(), relatedContentPanel, false);
            } else if (banner.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                AdManager.getInstance().showSmaatoNativeAd(this, banner.getPrimaryPartner(), banner.getSecondaryPartner(), relatedContentPanel, false);
            }
        } else if (banner.getType() == ContentType.ad_banner) {
            if (banner.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
                AdManager.getInstance().showInmobiBanner(this, banner.getPrimaryPartner(), banner.getSecondaryPartner(), relatedContentPanel);
            } else if (banner.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                AdManager.getInstance().showFacebookBanner(this, banner.getPrimaryPartner(), banner.getSecondaryPartner(), relatedContentPanel);
            } else if (banner.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                AdManager.getInstance().showAdmobBanner(this, banner.getPrimaryPartner(), banner.getSecondaryPartner(), relatedContentPanel);
            } else if (banner.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                AdManager.getInstance().showSmaatoBanner(this, banner.getPrimaryPartner(), banner.getSecondaryPartner(), relatedContentPanel);
            }
        }
    }

    /**
     * Builds a fresh view for one question and swaps it into the screen's questions panel. It
     * stores the question and a new empty answer map, renders the question's text and image parts,
     * then one tappable row per answer. Each row's click handler updates answersByQuestion and the
     * row backgrounds according to the answer type.
     */
    private void renderQuestion(final QuizQuestion question) {

        quiz = question;
        answersByQuestion = new HashMap<>();
        final String questionTitle = question.getTitle();
        // The account state is read once here and captured by every answer click handler. A
        // sign-in later on does not change the handlers until the question is rendered again.
        final String accountState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);

        // Only the two known answer types set the label; any other type leaves the text from the
        // previous question in place.
        if (question.getAnswerType().equalsIgnoreCase(ViewTypes.singleChoiceType)) {
            answerTypeText.setText("Single Choice");
        } else if (question.getAnswerType().equalsIgnoreCase(ViewTypes.multipleChoiceType)) {
            // For a question allowing three answers this shows "Multiple 3 Choice".
            answerTypeText.setText("Multiple " + question.getMaxChoices() + " Choice");
        }

        final List<DataPart2> questions = question.getDataParts();

        // The question and answer parts are inflated with a null parent and then added to the
        // panels inside this item, which is attached to the screen only at the end.
        View questionItem = inflater.inflate(R.layout.question_item, null);
        ViewGroup questionsPanel = (ViewGroup) questionItem.findViewById(R.id.questions_panel);
        ViewGroup answersPanel = (ViewGroup) questionItem.findViewById(R.id.answers_panel);

        for (final DataPart2 questionPart : questions) {
            View questionPartView;
            // Parts whose type is neither image nor text are skipped by the continue statement and
            // never added to the panel.
            if (questionPart.getType().equalsIgnoreCase(ViewTypes.imageType)) {
                questionPartView = inflater.inflate(R.layout.question_image, null);
                final ImageView imageView = (ImageView) questionPartView.findViewById(R.id.desc_iv);
                // render bitmap image
                g_2.a(this)
                        .a(questionPart.getValue())
                        .j()
                        .b(R.drawable.placeholder900)
                        .a(R.drawable.placeholder900)
                        .a(new com.b.a.h.b.g<Bitmap>() {
                            @Override
                            public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
            } else if (questionPart.getType().equalsIgnoreCase(ViewTypes.textType)) {
                questionPartView = inflater.inflate(R.layout.question_text, null);
                TextView textView = (TextView) questionPartView.findViewById(R.id.desc_tx);
                textView.setText(questionPart.getValue());
            } else {
                continue;
            }
            questionsPanel.addView(questionPartView);
        }

        final List<Answer> standardAnswer = question.getAnswers();

        for (final Answer answer : standardAnswer) {
            View answerView = inflater.inflate(R.layout.answer_item, null);
            final View answerContainer = answerView.findViewById(R.id.answer_container);
            ViewGroup answerGroup = (ViewGroup) answerView.findViewById(R.id.answer_group);
            TextView number = (TextView) answerView.findViewById(R.id.answer_no_tx);

            // An empty answer number hides the number label, so answers without numbering show
            // only their content.
            if (!answer.getAnswerNo().isEmpty()) {
                number.setText(answer.getAnswerNo());
            } else {
                number.setVisibility(View.GONE);
            }

            final List<DataPart> answers = answer.getDataParts();
            for (final DataPart ans : answers) {
                View answerPartView;
                if (ans.getDataType().equalsIgnoreCase(ViewTypes.textType)) {
                    answerPartView = inflater.inflate(R.layout.answer_text, null);
                    TextView textView = (TextView) answerPartView.findViewById(R.id.answer_tx);
                    textView.setText(ans.getDataValue());
                } else if (ans.getDataType().equalsIgnoreCase(ViewTypes.imageType)) {
                    answerPartView = inflater.inflate(R.layout.answer_image, null);
                    final ImageView answerImage = (ImageView) answerPartView.findViewById(R.id.answer_iv);
                    // render bitmap image
                    g_2.a(this)
                            .a(ans.getDataValue())
                            .j()
                            .b(R.drawable.placeholder200)
                            .a(R.drawable.placeholder200)
                            .a(new com.b.a.h.b.g<Bitmap>() {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                                    answerImage.setImageBitmap(bitmap);
                                }
                            });
                } else {
                    continue;
                }
                answerGroup.addView(answerPartView);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each answer row gets 10 pixels of space above and below.
            layoutParams.setMargins(0, 10, 0, 10);
            // ViewGroup.addView(child, index, params) treats an index of -1, the value of
            // MATCH_PARENT, as "append at the end", so rows keep the server's order.
            answersPanel.addView(answerView, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);
            // answerViews is created in loadQuiz and only appended to here, so it also holds the
            // containers of earlier questions shown since the last load; the single-choice reset
            // below clears all of them.
            answerViews.add(answerContainer);

            answerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The account state is read once, when the question renders. With ACCOUNT_SIGNED_IN and
                    // submitting not allowed, taps on answers are ignored.
                    if (accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN) && !quizDetails.getAllowedSubmit()) {
                        return;
                    }

                    String info = "Something wrong with answer type!!";
                    List<String> listAnswer;
                    boolean choosed = false, deselect = false;
                    // The title is the map key, so the first tap creates the list and later taps
                    // edit the same list.
                    if (answersByQuestion.containsKey(questionTitle)) {
                        listAnswer = answersByQuestion.get(questionTitle);
                        // Tapping an answer that is already chosen removes it and clears its
                        // background, for both single and multiple choice.
                        if (listAnswer.contains(answer.getAnswerId())) {
                            listAnswer.remove(answer.getAnswerId());
                            deselect = true;
                            choosed = false;
                            info = "You cancel the answer: " + answer.getAnswerId();
                        } else {
                            choosed = true;
                            // Single choice keeps exactly one id: the list is cleared before the
                            // new id is added.
                            if (question.getAnswerType().equalsIgnoreCase(ViewTypes.singleChoiceType)) {
                                listAnswer.clear();
                                listAnswer.add(answer.getAnswerId());
                                info = "You cancel the previous answer and choose the other one: " + answer.getAnswerId();
                            } else if (question.getAnswerType().equalsIgnoreCase(ViewTypes.multipleChoiceType)) {
                                // Multiple choice stops at the question's limit. With a limit of 2
                                // and ids a and b chosen, tapping c adds nothing and leaves c's
                                // background unchanged.
                                if (listAnswer.size() < question.getMaxChoices()) {
                                    listAnswer.add(answer.getAnswerId());
                                    info = "You put other answer: " + answer.getAnswerId();
                                } else {
                                    choosed = false;
                                    info = "Reach max limit for this question";
                                }
                            } else {
                                // For an unknown answer type a tap on a new answer records nothing
                                // and changes no background; only the first tap on a question adds
                                // an id regardless of type.
                                choosed = false;
                            }
                        }
                    } else {
                        choosed = true;
                        listAnswer = new ArrayList<>();
                        listAnswer.add(answer.getAnswerId());
                        if (question.getAnswerType().equalsIgnoreCase(ViewTypes.singleChoiceType)) {
                            info = "Your answer: " + answer.getAnswerId();
                        } else if (question.getAnswerType().equalsIgnoreCase(ViewTypes.multipleChoiceType)) {
                            info = "Your first answer: " + answer.getAnswerId();
                        }
                    }
                    // The list is put back on every tap, including the first one, which creates
                    // the map entry.
                    answersByQuestion.put(questionTitle, listAnswer);

                    // clean all answer bg
                    if (question.getAnswerType().equalsIgnoreCase(ViewTypes.singleChoiceType)) {
                        // For single choice every known answer container is made transparent
                        // before the tapped one is highlighted, so only one highlight remains.
                        for (View item : answerViews) {
                            item.setBackgroundResource(android.R.color.transparent);
                        }
                    }

                    // implement deselect here
                    if (deselect) {
                        // A deselected answer loses its highlight; a blocked tap at the
                        // multiple-choice limit leaves every background as it was.
                        answerContainer.setBackgroundResource(android.R.color.transparent);
                    } else {
                        if (choosed) {
                            answerContainer.setBackgroundResource(R.drawable.bg_rounded_answer_active);
                        }
                    }

                    Logger.debug(logTag, info);
                    Logger.debug(logTag, questionTitle + " " + answer.getAnswerId() + " " + answer.getAnswerNo());
                }
            });
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);

        // The previous question's view is removed before the new one is added, so only one
        // question shows at a time.
        this.questionsPanel.removeAllViews();
        this.questionsPanel.addView(questionItem, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);
    }

    /**
     * Fills the related panel from four optional lists in a fixed order: next questions, voting
     * items, upload menus and videos. Each list's own item type becomes a row, and any AdItem2 in
     * a list is passed to loadBannerAd. Other item types are ignored. The related section is shown
     * only if at least one row was added.
     */
    private void renderRelatedContent(QuizContent content) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rows get negative horizontal margins of 15 pixels so they extend past the panel's side
        // padding.
        layoutParams.setMargins(-15, 0, -15, 0);

        // Rows from the previous question's related content are removed before the new ones are
        // added.
        relatedContentPanel.removeAllViews();

        // Counts only real rows; ads handed to loadBannerAd do not add to it.
        int loaded = 0;
        if (content.getQuizItems() != null && content.getQuizItems().size() > 0) {
            List<Item> items = content.getQuizItems();
            for (Item item : items) {
                // Next-question rows open the follow-up quiz. A row without a follow-up request is
                // still shown but does nothing when tapped.
                if (item instanceof NextQuestion) {
                    final NextQuestion nextQuestion = (NextQuestion) item;

                    View itemView = inflater.inflate(R.layout.base_item_default, null);

                    View panel = itemView.findViewById(R.id.clickable_panel);
                    TextView titleText = (TextView) itemView.findViewById(R.id.title_tx);
                    TextView descriptionText = (TextView) itemView.findViewById(R.id.desc_tx);
                    TextView updateText = (TextView) itemView.findViewById(R.id.update_tx);
                    TextView liveNowText = (TextView) itemView.findViewById(R.id.live_now_tx);
                    final ImageView photo = (ImageView) itemView.findViewById(R.id.photo_iv);
                    ImageView videoPlay = (ImageView) itemView.findViewById(R.id.video_play_iv);

                    panel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // go to next question
                            if (nextQuestion.getNextQuestion() != null) {
                                // createIntent starts a new instance of this activity for the
                                // follow-up, leaving this one on the back stack.
                                Intent intent = createIntent(QuizDetailsActivity.this, nextQuestion.getNextQuestion(), nextQuestion.getTitle());
                                startActivity(intent);
                            }
                        }
                    });

                    titleText.setText(nextQuestion.getTitle());
                    videoPlay.setVisibility(View.GONE);

                    if (nextQuestion.getOnScheduleNow()) {
                        liveNowText.setText(getString(R.string.live_text));
                        liveNowText.setVisibility(View.VISIBLE);
                    } else {
                        liveNowText.setVisibility(View.GONE);
                    }

                    // The schedule line and the description are each hidden when missing, so rows
                    // keep no empty text views.
                    if (nextQuestion.getProgramSchedule() != null) {
                        updateText.setText(nextQuestion.getProgramSchedule());
                        updateText.setVisibility(View.VISIBLE);
                    } else {
                        updateText.setVisibility(View.GONE);
                    }

                    if (nextQuestion.getDescription() != null && !nextQuestion.getDescription().isEmpty()) {
                        descriptionText.setText(nextQuestion.getDescription());
                        descriptionText.setVisibility(View.VISIBLE);
                    } else {
                        descriptionText.setVisibility(View.GONE);
                    }

                    // render bitmap image
                    g_2.a(this)
                            .a(nextQuestion.getImageLarge())
                            .j()
                            .b(R.drawable.placeholder200)
                            .a(R.drawable.placeholder200)
                            .a(new com.b.a.h.b.g<Bitmap>() {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                                    photo.setImageBitmap(bitmap);
                                }
                            });

                    // The row counts as loaded before the image finishes, because the image is
                    // filled in later by the loader's callback.
                    loaded++;
                    relatedContentPanel.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);
                } else if (item instanceof AdItem2) {
                    // and banner item
                    loadBannerAd((AdItem2) item);
                }
            }
        }

        // Voting rows use the same layout but open VotingDetailsActivity with the summary's
        // request and title.
        if (content.getVotingItems() != null && content.getVotingItems().size() > 0) {
            List<Item> items = content.getVotingItems();
            for (Item item : items) {
                if (item instanceof QuestionSummary) {
                    final QuestionSummary summary = (QuestionSummary) item;

                    View itemView = inflater.inflate(R.layout.base_item_default, null);

                    View panel = itemView.findViewById(R.id.clickable_panel);
                    TextView titleText = (TextView) itemView.findViewById(R.id.title_tx);
                    TextView descriptionText = (TextView) itemView.findViewById(R.id.desc_tx);
                    TextView updateText = (TextView) itemView.findViewById(R.id.update_tx);
                    TextView liveNowText = (TextView) itemView.findViewById(R.id.live_now_tx);
                    final ImageView photo = (ImageView) itemView.findViewById(R.id.photo_iv);
                    ImageView videoPlay = (ImageView) itemView.findViewById(R.id.video_play_iv);

                    panel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // go to voting details
                            if (summary.getNextQuestion() != null) {
                                Intent intent = VotingDetailsActivity.createIntent(QuizDetailsActivity.this, summary.getNextQuestion(), summary.getTitle());
                                startActivity(intent);
                            }
                        }
                    });

                    titleText.setText(summary.getTitle());
                    videoPlay.setVisibility(View.GONE);

                    if (summary.isOnScheduleNow()) {
                        liveNowText.setText(getString(R.string.live_text));
                        liveNowText.setVisibility(View.VISIBLE);
                    } else {
                        liveNowText.setVisibility(View.GONE);
                    }

                    if (summary.getProgramSchedule() != null) {
                        updateText.setText(summary.getProgramSchedule());
                        updateText.setVisibility(View.VISIBLE);
                    } else {
                        updateText.setVisibility(View.GONE);
                    }

                    if (summary.getDescription() != null && !summary.getDescription().isEmpty()) {
                        descriptionText.setText(summary.getDescription());
                        descriptionText.setVisibility(View.VISIBLE);
                    } else {
                        descriptionText.setVisibility(View.GONE);
                    }

                    // render bitmap image
                    g_2.a(this)
                            .a(summary.getImageLarge())
                            .j()
                            .b(R.drawable.placeholder200)
                            .a(R.drawable.placeholder200)
                            .a(new com.b.a.h.b.g<Bitmap>() {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                                    photo.setImageBitmap(bitmap);
                                }
                            });

                    loaded++;
                    relatedContentPanel.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);
                } else if (item instanceof AdItem2) {
                    // and banner item
                    loadBannerAd((AdItem2) item);
                }
            }
        }

        // Upload rows always open the upload screen when tapped, with no null check on the item's
        // request.
        if (content.getUploadItems() != null && content.getUploadItems().size() > 0) {
            List<Item> items = content.getUploadItems();
            for (Item item : items) {
                if (item instanceof UploadMenu) {
                    final UploadMenu upload = (UploadMenu) item;

                    View itemView = inflater.inflate(R.layout.base_item_default, null);

                    View panel = itemView.findViewById(R.id.clickable_panel);
                    TextView titleText = (TextView) itemView.findViewById(R.id.title_tx);
                    TextView descriptionText = (TextView) itemView.findViewById(R.id.desc_tx);
                    TextView updateText = (TextView) itemView.findViewById(R.id.update_tx);
                    TextView liveNowText = (TextView) itemView.findViewById(R.id.live_now_tx);
                    final ImageView photo = (ImageView) itemView.findViewById(R.id.photo_iv);
                    ImageView videoPlay = (ImageView) itemView.findViewById(R.id.video_play_iv);

                    panel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = VideoUpload.createFileUploadIntent(QuizDetailsActivity.this, upload);
                            startActivity(intent);
                        }
                    });

                    titleText.setText(upload.getTitle());
                    videoPlay.setVisibility(View.GONE);

                    if (upload.isOnScheduleNow()) {
                        liveNowText.setText(getString(R.string.live_text));
                        liveNowText.setVisibility(View.VISIBLE);
                    } else {
                        liveNowText.setVisibility(View.GONE);
                    }

                    if (upload.getProgramSchedule() != null) {
                        updateText.setText(upload.getProgramSchedule());
                        updateText.setVisibility(View.VISIBLE);
                    } else {
                        updateText.setVisibility(View.GONE);
                    }

                    if (upload.getDescription() != null && !upload.getDescription().isEmpty()) {
                        // Upload and video descriptions are cut to their first 10 words;
                        // next-question and voting descriptions are shown in full.
                        descriptionText.setText(AppUtils.firstWords(upload.getDescription(), 10));
                        descriptionText.setVisibility(View.VISIBLE);
                    } else {
                        descriptionText.setVisibility(View.GONE);
                    }

                    // render bitmap image
                    g_2.a(this)
                            .a(upload.getImageLarge())
                            .j()
                            .b(R.drawable.placeholder200)
                            .a(R.drawable.placeholder200)
                            .a(new com.b.a.h.b.g<Bitmap>() {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                                    photo.setImageBitmap(bitmap);
                                }
                            });

                    loaded++;
                    relatedContentPanel.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);
                } else if (item instanceof AdItem2) {
                    // and banner item
                    loadBannerAd((AdItem2) item);
                }
            }
        }

        // Video rows use a different layout that also shows channel, view count and duration.
        if (content.getVideoItems() != null && content.getVideoItems().size() > 0) {
            List<Item> items = content.getVideoItems();
            for (Item item : items) {
                if (item instanceof ContentItem) {
                    final ContentItem contentItem = (ContentItem) item;

                    View itemView = inflater.inflate(R.layout.base_video_thumb_side, null);

                    View panel = itemView.findViewById(R.id.clickable_panel);
                    TextView titleText = (TextView) itemView.findViewById(R.id.title_tx);
                    TextView descriptionText = (TextView) itemView.findViewById(R.id.desc_tx);
                    TextView channelText = (TextView) itemView.findViewById(R.id.channel_tx);
                    TextView viewsText = (TextView) itemView.findViewById(R.id.views_total_tx);
                    TextView updateText = (TextView) itemView.findViewById(R.id.update_tx);
                    View liveNowPanel = itemView.findViewById(R.id.live_now_panel);
                    TextView liveNowText = (TextView) itemView.findViewById(R.id.live_now_tx);
                    final ImageView photo = (ImageView) itemView.findViewById(R.id.photo_iv);
                    ImageView videoPlay = (ImageView) itemView.findViewById(R.id.video_play_iv);
                    View likesPanel = itemView.findViewById(R.id.panel_likes);
                    TextView durationText = (TextView) itemView.findViewById(R.id.duration_tx);
                    View totalPanel = itemView.findViewById(R.id.total_panel);

                    panel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // Only streaming videos and video categories open a screen; a tap on
                            // any other content type returns without starting anything.
                            if (contentItem.getContentType() == ContentType.video_streaming) {
                                intent = VODDetailsActivity.createVideoIntent(QuizDetailsActivity.this, contentItem);
                            } else if (contentItem.getContentType() == ContentType.video_category) {
                                intent = VODActivity.createIntent(QuizDetailsActivity.this, contentItem);
                            } else {
                                return;
                            }
                            startActivity(intent);
                        }
                    });

                    titleText.setText(contentItem.getTitle());
                    videoPlay.setVisibility(View.GONE);
                    likesPanel.setVisibility(View.VISIBLE);
                    viewsText.setVisibility(View.VISIBLE);

                    // Items on air show the live panel and hide the duration and totals; other
                    // items show the reverse.
                    if (contentItem.isOnAir()) {
                        liveNowPanel.setVisibility(View.VISIBLE);
                        liveNowText.setVisibility(View.VISIBLE);
                        durationText.setVisibility(View.GONE);
                        totalPanel.setVisibility(View.GONE);
                    } else {
                        liveNowPanel.setVisibility(View.GONE);
                        liveNowText.setVisibility(View.GONE);
                        durationText.setVisibility(View.VISIBLE);
                        totalPanel.setVisibility(View.VISIBLE);
                    }

                    if (contentItem.getContentSourceName() != null) {
                        channelText.setVisibility(View.VISIBLE);
                        channelText.setText(contentItem.getContentSourceName());
                    } else {
                        channelText.setVisibility(View.GONE);
                    }

                    if (contentItem.getCreatedTimeUtc() != 0) {
                        // The creation time is in seconds and Date expects milliseconds, so it is
                        // multiplied by 1000L as a long. A value of 60 becomes 60000 ms. A zero
                        // time hides the label.
                        updateText.setText(AppUtils.formatTimeAgo(new Date(contentItem.getCreatedTimeUtc() * 1000L)));
                        updateText.setVisibility(View.VISIBLE);
                    } else {
                        updateText.setVisibility(View.GONE);
                    }

                    if (contentItem.getDescription() != null && !contentItem.getDescription().isEmpty()) {
                        descriptionText.setText(AppUtils.firstWords(contentItem.getDescription(), 10));
                        descriptionText.setVisibility(View.VISIBLE);
                    } else {
                        descriptionText.setVisibility(View.GONE);
                    }

                    // The duration is converted to double before formatting, and the view count
                    // gets a " views" suffix.
                    durationText.setText(AppUtils.formatDuration((double) contentItem.getDurationSeconds()));
                    viewsText.setText(AppUtils.formatCount(contentItem.getViewCount()) + " views");

                    // render bitmap image
                    g_2.a(this)
                            .a(contentItem.getImageLarge())
                            .j()
                            .b(R.drawable.placeholder200)
                            .a(R.drawable.placeholder200)
                            .a(new com.b.a.h.b.g<Bitmap>() {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                                    photo.setImageBitmap(bitmap);
                                }
                            });

                    loaded++;
                    relatedContentPanel.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);
                } else if (item instanceof AdItem2) {
                    // and banner item
                    loadBannerAd((AdItem2) item);
                }
            }
        }

        // With no counted rows the whole related section is hidden, even if loadBannerAd placed an
        // ad into the panel.
        if (loaded > 0) {
            TextView titleText = (TextView) findViewById(R.id.related_title_tx);
            // The underline bit is ORed into the existing paint flags so other flags on the title
            // are kept.
            titleText.setPaintFlags(titleText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            relatedContainer.setVisibility(View.VISIBLE);
        } else {
            relatedContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Posts the quiz request with the stored account fields and handles the reply. An "ok" reply
     * parses the page, resets answerViews, sets the page number and shows question 0. An "error"
     * reply shows the server message with code-specific follow-ups. Network failures fill and show
     * the error view, whose retry calls this method again.
     */
    private void loadQuiz(final ContentRequest quizRequest) {
        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(logTag, response.toString());

                try {
                    // A reply without a status field throws JSONException, which skips rendering
                    // and lands in the outer catch; the finally block still dismisses the progress
                    // dialog.
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject result = response.getJSONObject("results");
                        quizDetails = QuizPage.fromJson(result);
                        // The page is parsed before showQuestion runs, since showQuestion returns
                        // early while quizDetails is null.
                        questionCount = quizDetails.getQuestions().size();
                        answerViews = new ArrayList<>();
                        // The server's page number becomes the base for the question counter label
                        // built in showQuestion.
                        currentQuestionNo = quizDetails.getPage();
                        showQuestion(0);

                        // The share item is shown only when the page carries a share URL.
                        if (quizDetails.getShareUrl() != null) {
                            shareMenuItem.setVisible(true);
                        } else {
                            shareMenuItem.setVisible(false);
                        }
                    } else if (status.equalsIgnoreCase("error")) {
                        final JSONObject error = response.getJSONObject("error");
                        String message = error.getString("message");

                        Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
                            @Override
                            public void onButtonClick(Dialog2 dialog) {
                                try {
                                    dialog.dismiss();
                                    // Error code 2002 sends the user to sign in, and a successful
                                    // result reloads this quiz via onActivityResult. Code 2004
                                    // closes the screen. Any other code only dismisses the dialog.
                                    if (error.getInt("code") == 2002) {
                                        // must login first
                                        startActivityForResult(SignInActivity.createIntentForResult(QuizDetailsActivity.this, true), signInRequestCode);
                                    } else if (error.getInt("code") == 2004) {
                                        finish();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };

                        // show error dialog
                        showErrorDialog(message, listener);
                    }
                    // The analytics call is wrapped separately, so a failure there, for example
                    // when an error reply left quizDetails unset, is caught without affecting the
                    // dialogs above.
                    try {
                        AnalyticsTracker.getInstance().sendEventWithExtra(AnalyticsTracker.pages, AnalyticsTracker.quizPage, AnalyticsTracker.menuId, "id - " + quizDetails.getItemId() + " " + quizDetails.getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Application.getInstance().dismissProgress(QuizDetailsActivity.this);
                    // The error view is hidden for every reply that reached this handler,
                    // including error replies and unparsable ones.
                    errorView.setVisibility(View.GONE);
                }
            }
        };

        // Maps the failure to a message for the error view: one error type gets the timeout
        // string, two other types get the no-connection string, and anything else uses the error's
        // own message, or "Unknown Error!" when that is null.
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(com.a.a.s error) {
                Logger.error(logTag, error.toString());
                Application.getInstance().dismissProgress(QuizDetailsActivity.this);

                String message = "Unknown Error!";
                if (error instanceof com.a.a.r) {
                    message = Application.getInstance().getString(R.string.error_timeout);
                } else if (error instanceof j || error instanceof com.a.a.h) {
                    message = Application.getInstance().getString(R.string.no_internet_connection);
                } else if(error.getMessage() != null) {
                    message = error.getMessage();
                }
                errorView.setErrorSubtitle(message);
                errorView.setVisibility(View.VISIBLE);
            }
        };

        String url = quizRequest.getUrl();

        // If the request URL has no adsinterstitial parameter, "adsinterstitial=1" is appended.
        // For a URL with a query such as "…/quiz?id=5" the result is
        // "…/quiz?id=5&adsinterstitial=1"; without a query it becomes "…/quiz?adsinterstitial=1".
        Uri uri = Uri.parse(url);
        String queryValue = uri.getQueryParameter("adsinterstitial");
        if (queryValue == null) {
            // The parameter is added only when the SDK level is above 17; on older levels the URL
            // is sent unchanged.
            if (Build.VERSION.SDK_INT > 17) {
                url = url + (uri.getQueryParameterNames().size() == 0 ? "?" : "&");
                url = url + "adsinterstitial=1";
            }
        }

        // Missing account values default to empty strings, so guests send empty username, user id
        // and session id fields.
        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");
        com.google.a.b.n params = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", userId)
                .b("session_id", sessionId).b();

        // The progress dialog shown here is dismissed by both listeners, on success in the finally
        // block and on failure at the start.
        Application.getInstance().showProgress(this, null);
        ApiManager.getInstance().postForm(logTag, url, new SessionErrorListener(this, successListener), errorListener, params);
    }

    /**
     * Fetches related content with a GET and renders it only for an "ok" reply that parses to a
     * non-null QuizContent. Network errors are ignored, so on failure the related section keeps
     * its previous state.
     */
    private void loadRelatedContent(String url) {
        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(logTag, response.toString());

                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject result = response.getJSONObject("results");
                        QuizContent content = QuizContent.fromJson(result);
                        if (content != null) {
                            renderRelatedContent(content);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(com.a.a.s error) {
            }
        };

        // No extra headers or parameters are sent; both maps are empty.
        ApiManager.getInstance().getForm(logTag, url, new SessionErrorListener(this, successListener), errorListener, Collections.EMPTY_MAP, Collections.EMPTY_MAP);
    }


    /**
     * Shows an alert with the given message. When no listener is passed, the OK button closes the
     * activity.
     */
    private void showErrorDialog(String message, Dialog2.DialogButtonListener listener) {
        Dialog2.DialogButtonListener dialogListener = listener;
        if (dialogListener == null) {
            dialogListener = new Dialog2.DialogButtonListener() {
                @Override
                public void onButtonClick(Dialog2 dialog) {
                    finish();
                }
            };
        }
        MessageDialog messageDialog = new MessageDialog(1, getString(R.string.dialog_title_alert), message);
        Application.getInstance().showDialog(this, messageDialog, getString(R.string.dialog_ok_btn), dialogListener);
    }

    /**
     * Sign-in result: success reloads the quiz, and cancelling calls goToMainIfLoggedIn and closes
     * this screen. Login result: success submits the stored answers again without the session
     * check, and cancelling calls goToMainIfLoggedIn but keeps this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == signInRequestCode) {
            if (resultCode == RESULT_OK) {
                loadQuiz(quizRequest);
            }
            if (resultCode == RESULT_CANCELED) {
                // close if canceled
                Application.getInstance().goToMainIfLoggedIn();
                finish();
            }
        }
        if (requestCode == loginRequestCode) {
            if (resultCode == RESULT_OK) {
                submitAnswers(false);
            }
            if (resultCode == RESULT_CANCELED) {
                Application.getInstance().goToMainIfLoggedIn();
            }
        }
    }

    /**
     * Sends one ads analytics event with the extra formatted as "placementId-<id>". For example,
     * id 123 gives "placementId-123". A null placement id sends nothing.
     */
    private void logInterstitialEvent(String state, String inventoryId, String placementId) {
        if (placementId != null) {
            AnalyticsTracker.getInstance().sendEventWithExtra(AnalyticsTracker.ads, state, inventoryId, "placementId" + "-" + placementId);
        }
    }

    /**
     * submit all answers to the server
     */
    private void submitAnswers(boolean checkSessionState) {

        // Nothing is sent before a question has been rendered.
        if (quiz == null) {
            return;
        }

        // With the check on, an invalid session shows the login-first alert, whose button starts
        // sign-in; a successful sign-in result reloads the quiz instead of submitting. The onClick
        // path passes true and the login result path passes false.
        if (checkSessionState && !quizDetails.getSessionValid()) {
            String errorMessage = getString(R.string.login_first_to_answer);
            showErrorDialog(errorMessage, new Dialog2.DialogButtonListener() {
                @Override
                public void onButtonClick(Dialog2 dialog) {
                    startActivityForResult(SignInActivity.createIntentForResult(QuizDetailsActivity.this, true), signInRequestCode);
                    dialog.dismiss();
                }
            });
            return;
        }

        // Handles the submit reply. An "ok" reply shows the server's message in a dialog whose
        // close button either moves to the next question or shows a pending interstitial and
        // closes the screen. Any other status shows the server error message, or a default alert
        // when the reply has no error object.
        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
            @Override
            public void a(final JSONObject response) {
                Logger.debug(logTag, response.toString());

                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject rsp = response.getJSONObject("results");
                        String message = rsp.getString("message");

                        // The dialog title is the current counter text, such as "2 Question";
                        // single-question quizzes use the completed string instead.
                        String title = questionCountText.getText().toString();
                        if (quizDetails.getQuestionType().equalsIgnoreCase(ViewTypes.singleQuestionType)) {
                            title = getString(R.string.quiz_completed);
                        }

                        MessageDialog messageDialog = new MessageDialog(1, title, message);
                        Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
                            @Override
                            public void onButtonClick(Dialog2 dialog) {
                                // Question types other than single and multiple leave the dialog
                                // open when its button is tapped, since neither branch runs.
                                if (quizDetails.getQuestionType().equalsIgnoreCase(ViewTypes.singleQuestionType)) {
                                    showPendingInterstitial();
                                    dialog.dismiss();
                                    finish();
                                } else if (quizDetails.getQuestionType().equalsIgnoreCase(ViewTypes.multipleQuestionType)) {
                                    // With three questions and index 1 the next index 2 is still
                                    // in range, so question 3 is shown; at index 2 the check fails
                                    // and the screen closes.
                                    if (currentQuestionIndex + 1 < quizDetails.getQuestions().size()) {
                                        for (View item : answerViews) {
                                            // Before the next question is rendered, all known
                                            // answer containers are reset to the white smoke color
                                            // rather than to transparent.
                                            item.setBackgroundColor(getResources().getColor(R.color.white_smoke));
                                        }

                                        showQuestion(currentQuestionIndex + 1);
                                        dialog.dismiss();
                                    } else {
                                        // no more questions: close the quiz
                                        showPendingInterstitial();
                                        dialog.dismiss();
                                        finish();
                                    }
                                }
                            }
                        };

                        Application.getInstance().showDialog(QuizDetailsActivity.this, messageDialog, getString(R.string.dialog_tutup_btn), listener);
                    } else {
                        String message = getString(R.string.default_alert);
                        if (response.optJSONObject("error") != null) {
                            message = response.getJSONObject("error").getString("message");
                        }
                        MessageDialog messageDialog = new MessageDialog(1, getString(R.string.dialog_title_alert), message);
                        Application.getInstance().showDialog(QuizDetailsActivity.this, messageDialog, getString(R.string.dialog_ok_btn));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Application.getInstance().dismissProgress(QuizDetailsActivity.this);
                }
            }
        };

        // A failed submit only logs and removes the progress dialog, and shows the user no
        // message.
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(com.a.a.s error) {
                Logger.error(logTag, error.toString());
                Application.getInstance().dismissProgress(QuizDetailsActivity.this);
            }
        };

        // This checks the chosen answers in the per-question lists. A list that was emptied by
        // deselecting does not count, so the request never goes out with an empty answer_id
        // array. The map has at most one key, because renderQuestion recreates it for each
        // question.
        boolean hasAnswer = false;
        for (List<String> selected : answersByQuestion.values()) {
            if (!selected.isEmpty()) {
                hasAnswer = true;
            }
        }
        // Without any chosen id the user gets an info dialog and no request is made.
        if (!hasAnswer) {
            MessageDialog messageDialog = new MessageDialog(1, getString(R.string.dialog_title_info), getString(R.string.select_your_answer));
            Application.getInstance().showDialog(this, messageDialog, getString(R.string.dialog_ok_btn));
            return;
        }

        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");
        try {
            JSONArray answers = new JSONArray();

            // All answer ids from every list in the map go into one flat JSON array in list order,
            // for example ["a12","a15"] for two chosen answers.
            for (List<String> answer : answersByQuestion.values()) {
                for (String a : answer) {
                    answers.put(a);
                }
            }

            JSONObject param = new JSONObject();
            param.put("username", username);
            param.put("user_id", userId);
            param.put("session_id", sessionId);
            param.put("answer_id", answers);
            // answer_text is always sent as an empty string.
            param.put("answer_text", "");

            // only the answers are logged, the session id stays out of the log
            Logger.debug(logTag, "Param: " + answers.toString());

            // use the question's submit url, falling back to the default one
            String url = quiz.getNextAction().getUrl();
            // A question whose next action has no URL is sent to ApiManager's default submit URL.
            if (url == null) {
                url = ApiManager.getInstance().quizSubmitAnswerUrl;
            }

            Application.getInstance().showProgress(this, null);
            // The answers go out as a JSON body, while loadQuiz uses a form post.
            ApiManager.getInstance().postJson(logTag, url, new SessionErrorListener(this, successListener), errorListener, param);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows every partner interstitial whose field is still set while the shared loaded flag is
     * true, then records one display in AdManager if any was shown. Any exception from a partner's
     * show call is caught, so leaving the screen goes on regardless.
     */
    private void showPendingInterstitial() {
        try {
            // show interstitial ad inmobi
            if (inmobiAd != null && interstitialLoaded) {
                Logger.debug(logTag, "[inmobi interstitial] onBackPressed - show inmobi interstitial");
                inmobiAd.b();
            }

            // show interstitial ad facebook
            if (facebookAd != null && interstitialLoaded) {
                Logger.debug(logTag, "[facebook interstitial] onBackPressed - show facebook interstitial");
                facebookAd.show();
            }

            // show interstitial ad admob
            if (admobAd != null && interstitialLoaded) {
                Logger.debug(logTag, "[admob interstitial] onBackPressed - show admob interstitial");
                admobAd.b();
            }

            // show imx interstitial ad
            if (imxAd != null && interstitialLoaded) {
                Logger.debug(logTag, "[imx interstitial] onBackPressed - show imx interstitial");
                imxAd.a();
            }

            // record interstitial history
            if (inmobiAd != null || facebookAd != null || admobAd != null || imxAd != null) {
                // At most one display is recorded per call, however many partner fields were set.
                if (interstitialLoaded) {
                    AdManager.getInstance().recordInterstitialDisplay();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startCountdown() {
        // The guard keeps a second timer from starting while one is running. stopCountdown
        // clears the flag again.
        if (timerRunning) {
            return;
        }

        timerRunning = true;

        // Any leftover timer is cancelled under the lock before a new one is created.
        try {
            synchronized (timerLock) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(logTag, e.getMessage());
        }

        // The label starts at "0:30" and is replaced by the first tick, which runs at once because
        // the delay is 0.
        timerText.setText("0:30");
        // The quiz's limit is given in seconds; a limit of 45 gives 45000 ms.
        remainingMillis = quizDetails.getMaxTimer() * 1000;
        lastTickTime = System.currentTimeMillis();
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                double now = System.currentTimeMillis();
                // The compound assignment converts the double result back to int by truncation.
                // For example, 30000 minus 1000.4 leaves 28999.
                remainingMillis -= (now - lastTickTime);
                lastTickTime = now;
                // The TimerTask runs on the timer's own thread, so the label update and the
                // timeout dialog are posted to the main thread.
                Application.getInstance().postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        // With 65000 ms left, minutes is 1 and seconds is 65 − 60 = 5, so the
                        // label reads "1:05". Below 1000 ms the timeout dialog appears, and its
                        // button closes the screen.
                        if (remainingMillis >= 1000) {
                            int minutes = remainingMillis / 1000 / 60;
                            int seconds = remainingMillis / 1000 - (minutes * 60);
                            timerText.setText(String.format("%d:%02d", minutes, seconds));
                        } else {
                            MessageDialog messageDialog = new MessageDialog(1, getString(R.string.dialog_title_info), getString(R.string.timeout_question));
                            Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
                                @Override
                                public void onButtonClick(Dialog2 dialog) {
                                    dialog.dismiss();
                                    finish();
                                }
                            };

                            Application.getInstance().showDialog(QuizDetailsActivity.this, messageDialog, getString(R.string.dialog_ok_btn), listener);

                            // Stopping here cancels the timer, so the timeout dialog is shown only
                            // once per countdown.
                            stopCountdown();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    public void stopCountdown() {
        // Clearing the flag lets startCountdown start a fresh countdown. The label is forced to "0:00"
        // whether or not a timer was running.
        timerRunning = false;
        timerText.setText("0:00");
        // The timer is cancelled and cleared under the same lock used by startCountdown.
        try {
            synchronized (timerLock) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
            }
        } catch (Exception e) {
            if (e.getMessage().length() != 0)
                Logger.error(logTag, e.getMessage());
        }
    }

    /**
     * Pressing back first shows any loaded interstitial, then performs the normal back navigation.
     * The toolbar's navigation button goes through this method as well.
     */
    @Override
    public void onBackPressed() {
        showPendingInterstitial();
        super.onBackPressed();
    }

    /**
     * Only the answer button is wired to this listener; its tap submits with the session check
     * turned on.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.answer_btn) {
            // submit answer
            submitAnswers(true);
        }
    }

    /**
     * Binds the views, sets up the toolbar with a back arrow and fixed title, reads the quiz
     * request from the intent and starts loading it. It then wires the answer button and the retry
     * action, and loads the persistent banner if it is enabled for this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_details);

        titleText = (TextView) findViewById(R.id.title_tx);
        updateText = (TextView) findViewById(R.id.update_tx);
        liveNowText = (TextView) findViewById(R.id.live_now_tx);
        questionCountText = (TextView) findViewById(R.id.count_question_tx);
        questionsPanel = (ViewGroup) findViewById(R.id.questions_panel);
        answerTypeText = (TextView) findViewById(R.id.answer_type_tx);
        timerText = (TextView) findViewById(R.id.timer_tx);
        timerPanel = (ViewGroup) findViewById(R.id.timer_panel);
        errorView = (ErrorView) findViewById(R.id.error_view);
        answerButton = (Button) findViewById(R.id.answer_btn);

        relatedContainer = findViewById(R.id.related_container_panel);
        relatedContentPanel = (LinearLayout) findViewById(R.id.related_content_panel);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tv =(TextView) toolbar.findViewById(R.id.text_bar);
        tv.setText(getString(R.string.quiz_detail_title));
        toolbar.findViewById(R.id.text_bar).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.logo_bar).setVisibility(View.GONE);

        Application.getInstance().applyTransparentWindow(this);

        // The inflater is taken from the application context, and every row and question view in
        // this class is inflated with it.
        inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // The request must have been put in the intent by createIntent; it is stored so that retry
        // and the sign-in result can reload it.
        quizRequest = (ContentRequest) getIntent().getSerializableExtra(quizExtraKey);
        loadQuiz(quizRequest);

        answerButton.setOnClickListener(this);
        errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
            @Override
            public void a() {
                loadQuiz(quizRequest);
            }
        });

        // load persistent banner
        try {
            // The persistent banner loads only when the config reports status 1 for the
            // "quizDetail" key; any exception from the config lookup is caught and ignored.
            if (AdManager.getInstance().getPersistentBannerConfig().getStatus("quizDetail") == 1) {
                AdManager.getInstance().loadPersistentBanner(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The menu's text item is turned into an icon-only share button, stored so loadQuiz can show
     * or hide it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu_screen, menu);
        shareMenuItem = menu.findItem(R.id.menu_text);
        shareMenuItem.setIcon(R.drawable.ic_share_menu);
        shareMenuItem.setTitle("");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stopping the countdown here cancels the Timer, so no further ticks post updates or the
     * timeout dialog for a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        stopCountdown();
        super.onDestroy();
    }

    /**
     * The share item sends the quiz title, or an empty string when the title is missing, together
     * with the share URL, then logs share events. Any exception is caught. The home item closes
     * the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_text:
                try {
                    String title = "";
                    if (quizDetails.getTitle() != null && !quizDetails.getTitle().isEmpty()) {
                        title = quizDetails.getTitle();
                    }
                    Application.getInstance().shareText(title, quizDetails.getShareUrl(), null);
                    AnalyticsTracker.getInstance().sendEvent(AnalyticsTracker.share, AnalyticsTracker.share, "quiz", -1);

                    Bundle logParam = new Bundle();
                    logParam.putString("content", "quiz");
                    AnalyticsTracker.getInstance().logFirebaseEvent("share", logParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, including ones this switch does not handle.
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
