/*
 * Runs a voting screen: it fetches one voting page from the server, shows every question on it
 * with tappable answers, and submits the chosen answer IDs. onCreate binds the views and calls
 * loadVoting. A successful response is parsed into voting, and populateView then starts the
 * interstitial load, the optional countdown and the related-content request, and renders each
 * question through loadQuestion and showQuestion. Taps record answer IDs in selectedAnswers, keyed
 * by question title. submitAnswer posts them and, for multi-page votings, loads the next page in
 * place. Otherwise it ends with a dialog that can show whichever interstitial reported a load
 * before finishing.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.melvolin.smarrt.ui.content.QuestionItem;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.ui.content.QuizContent;
import com.melvolin.smarrt.ui.content.QuizQuestion;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.ViewTypes;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.ui.widget.PackageBarView;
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

@SuppressWarnings("ALL")
public class VotingDetailsActivity extends BaseStackActivity implements View.OnClickListener {

	/**
	 * Intent extra keys. EXTRA_VOTING carries the serialized ContentRequest that onCreate reads
	 * back. EXTRA_TITLE carries a title, which createIntent replaces with an empty string when it
	 * is null.
	 */
	public static String EXTRA_VOTING = "voting.extra";
	public static String EXTRA_TITLE  = "title.extra";
	public static String EXTRA_SCHEDULE  = "schedule.extra";


	private Toolbar     toolbar;
	private TextView    titleText;
	private TextView    updateText;
	private TextView    liveNowText;
	private TextView    timerText;
	private TextView    questionCountText;
	private TextView    answerTypeText;
	private TextView    participantsText;
	private ViewGroup   timerPanel;
	private Button      showResultButton;
	private ViewGroup   questionsPanel;
	private ImageView   chartImage;
	private ErrorView   errorView;
	private Button      answerButton;
	private LinearLayout relatedContentPanel;

	/**
	 * The request this screen was opened with. It is kept so that the retry button and a
	 * successful sign-in can reload the same voting.
	 */
	private ContentRequest   votingItem;
	/**
	 * Parsed response for the page on screen. Each successful loadVoting replaces it, including
	 * the load of a next page after a submit.
	 */
	private QuestionItem     voting;
	/**
	 * Set by every showQuestion call. Because populateView renders questions in order, it ends up
	 * as the page's last question, and submitAnswer takes its post URL from it.
	 */
	private QuizQuestion     currentQuestion;
	/**
	 * Selected answer IDs per question, keyed by the question's title, so questions that share a
	 * title share one list. populateView recreates the map on each render.
	 */
	private Map<String, List<String>> selectedAnswers;
	private MenuItem shareMenuItem;

	private static String TAG = "VotingDetailsActivity";

	/**
	 * Tappable answer containers for every question rendered on the page. loadVoting recreates the
	 * list before each render, and the tap handler and submitAnswer use it to reset backgrounds.
	 */
	private List<View> answerViews;

	private LayoutInflater inflater;
	private g inmobiInterstitial;
	private InterstitialAd facebookInterstitial;
	private com.smaato.soma.interstitial.c_2 smaatoInterstitial;
	private com.google.android.gms.ads.h admobInterstitial;
	private View relatedContainer;
	/**
	 * Number of questions on the current page, taken from the response in loadVoting.
	 */
	private int questionCount;

	/**
	 * Page number reported by the response. It starts at 1 and is shown as "Voting ke N".
	 */
	private int votingNumber;
	private Timer countdownTimer;
	/**
	 * Boxed value used only as the monitor object around cancelling and clearing countdownTimer.
	 */
	private final Integer lock = 1;
	/**
	 * An int, so each tick's double subtraction in startCountdown is narrowed back to int by the
	 * compound assignment. startCountdown overwrites the initial 30000 from getMaxTimer.
	 */
	private int remainingMillis = 30 * 1000;
	/**
	 * Wall-clock time of the previous tick. Each tick subtracts the time elapsed since then, so a
	 * late tick still removes the real elapsed time.
	 */
	private double lastTickMillis;
	private boolean timerRunning;
	/**
	 * One flag shared by all four ad partners. Whichever partner's success callback fires sets it,
	 * and showInterstitials shows only non-null partners while it is true.
	 */
	private boolean interstitialLoaded;

	/**
	 * Request codes matched in onActivityResult.
	 */
	private final int REQUEST_SIGN_IN = 100;
	private final int REQUEST_ANSWER = 101;

	/**
	 * Builds the launch intent. For example, a null title is stored as "", so the receiver never
	 * reads a null title extra.
	 */
	public static Intent createIntent(Context context, ContentRequest req, String title) {
		Intent intent = new Intent(context, VotingDetailsActivity.class);
		intent.putExtra(EXTRA_VOTING, req);
		intent.putExtra(EXTRA_TITLE, title == null ? "" : title);
		return intent;
	}

	/**
	 * Defaults in place before any response arrives. votingNumber stays 1 until a response
	 * supplies its page number.
	 */
	public VotingDetailsActivity() {
		votingNumber = 1;
		remainingMillis = 30*1000;
		timerRunning = false;
		interstitialLoaded = false;
	}

	/**
	 * Each element of getAnswers() is a QuizQuestion, so index selects a question. An index
	 * outside the list throws IndexOutOfBoundsException, and a null voting makes the call do
	 * nothing.
	 */
	private void loadQuestion(int index){
		if(voting != null) {
			QuizQuestion questionItem = voting.getAnswers().get(index);
			showQuestion(questionItem);
		}
	}

	/**
	 * Picks the SDK by adPartner1's name, compared case-insensitively. An unrecognised name loads
	 * nothing. Each failure path that checks adPartner2 calls this method again with adPartner2
	 * and null, so there is at most one fallback. After a fallback, two partner fields can be set
	 * at once, and showInterstitials checks all of them.
	 */
	private void loadInterstitial(AdItem2.AdPartner adPartner1, AdItem2.AdPartner adPartner2) {
		if (adPartner1.getPartnerName().equalsIgnoreCase("inmobi")) {
			// A non-numeric placement id throws NumberFormatException here. Called from
			// populateView, the exception reaches loadVoting's catch, which shows the error view.
			final long placementId = Long.parseLong(adPartner1.getPlacementId());
			inmobiInterstitial = new g(VotingDetailsActivity.this, (placementId), new g.a_2() {
				@Override
				public void a(g inmobiInterstitial, com.inmobi.a.e_2 inmobiError) {
					Logger.debug(TAG, "[inmobi interstitial] Unable to load interstitial ad (error message: " +
							inmobiError.b());
					// Clearing the field keeps showInterstitials from using this partner after the
					// failure.
					VotingDetailsActivity.this.inmobiInterstitial = null;
					if (adPartner2 != null) {
						loadInterstitial(adPartner2, null);
					}
				}

				@Override
				public void a(g inmobiInterstitial) {
					Logger.debug(TAG, "[inmobi interstitial] onAdReceived"
							+ inmobiInterstitial);
					logPlacement(AnalyticsTracker.adInmobiInterstitialLoaded, AnalyticsTracker.adInmobiPlacement, "" + placementId);
				}

				@Override
				public void a(g inmobiInterstitial, Map<Object, Object> map) {
					Logger.debug(TAG, "[inmobi interstitial] onAdRewardActionCompleted " + map.size());
				}

				@Override
				public void b(g inmobiInterstitial) {
					Logger.debug(TAG, "[inmobi interstitial] onAdLoadSuccessful"
							+ inmobiInterstitial);
					interstitialLoaded = true;
					// The impression event gets a "-voting" suffix. For example, placement 12345
					// is logged as "placementId-12345-voting".
					logPlacement(AnalyticsTracker.adInmobiInterstitialImpressed, AnalyticsTracker.adInmobiPlacement, placementId+ "-voting");
				}

				@Override
				public void b(g inmobiInterstitial, Map<Object, Object> map) {
					Logger.debug(TAG, "[inmobi interstitial] onAdInteraction " + inmobiInterstitial);
					logPlacement(AnalyticsTracker.adInmobiInterstitialClicked, AnalyticsTracker.adInmobiPlacement, "" + placementId);
				}

				@Override
				public void c(g inmobiInterstitial) {
					Logger.debug(TAG, "[inmobi interstitial] onAdDisplayFailed FAILED"
							+ inmobiInterstitial);
				}

				@Override
				public void d(g inmobiInterstitial) {
					Logger.debug(TAG, "[inmobi interstitial] onAdWillDisplay " + inmobiInterstitial);
				}

				@Override
				public void e(g inmobiInterstitial) {
					Logger.debug(TAG, "[inmobi interstitial] onAdDisplayed " + inmobiInterstitial);
					logPlacement(AnalyticsTracker.adInmobiInterstitialDisplayed, AnalyticsTracker.adInmobiPlacement, "" + placementId);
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
			// Both the request event and the call on the inmobi object wait 3000 ms on
			// Application.postDelayed. The runnable reads the field when it runs.
			Application.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					logPlacement(AnalyticsTracker.adInmobiInterstitialRequest, AnalyticsTracker.adInmobiPlacement, "" + placementId);
					inmobiInterstitial.a();
				}
			}, 3000);

		} else if (adPartner1.getPartnerName().equalsIgnoreCase("facebook")) {

			final String facebookInterstitialId = adPartner1.getPlacementId();

			// Facebook's InterstitialAd is created now, but loadAd is deferred by 3000 ms below,
			// the same delay as the inmobi branch.
			facebookInterstitial = new InterstitialAd(this, facebookInterstitialId);
			facebookInterstitial.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {
					// Interstitial ad displayed callback
					Logger.debug(TAG, "[facebook interstitial] Interstitial Ad displayed!");
					logPlacement(AnalyticsTracker.adFacebookInterstitialDisplayed, AnalyticsTracker.adFacebookPlacement, facebookInterstitialId);

				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					// Interstitial dismissed callback
					Logger.debug(TAG, "[facebook interstitial] Interstitial Ad dismissed!");
				}

				@Override
				public void onError(Ad ad, AdError adError) {

					Logger.debug(TAG, "[facebook interstitial] Error:" + adError.getErrorMessage());
					// Clearing the field keeps showInterstitials from calling show() on an ad that
					// failed, before trying the fallback partner.
					facebookInterstitial = null;
					if (adPartner2 != null) {
						loadInterstitial(adPartner2, null);
					}
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// Interstitial ad is loaded and ready to be displayed
					Logger.debug(TAG, "[facebook interstitial] Ad Loaded!");
					interstitialLoaded = true;
					logPlacement(AnalyticsTracker.adFacebookInterstitialLoaded, AnalyticsTracker.adFacebookPlacement, facebookInterstitialId);
				}

				@Override
				public void onAdClicked(Ad ad) {
					// Ad clicked callback
					Logger.debug(TAG, "[facebook interstitial] Interstitial Ad clicked!");
					logPlacement(AnalyticsTracker.adFacebookInterstitialClicked, AnalyticsTracker.adFacebookPlacement, facebookInterstitialId);
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					// Ad impression logged callback
					Logger.debug(TAG, "[facebook interstitial] Impression logged!");
					logPlacement(AnalyticsTracker.adFacebookInterstitialImpressed, AnalyticsTracker.adFacebookPlacement, facebookInterstitialId + "-voting");
				}
			});
			Application.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					logPlacement(AnalyticsTracker.adFacebookInterstitialRequest, AnalyticsTracker.adFacebookPlacement, facebookInterstitialId);
					facebookInterstitial.loadAd();
				}
			}, 3000);
		} else if (adPartner1.getPartnerName().equalsIgnoreCase("admob")) {

			// When AdManager.enabled is false, this branch creates nothing and tries no fallback
			// partner. Unlike the inmobi and facebook branches, the request is not delayed.
			if (AdManager.enabled) {
				final String admobInterstitialId = adPartner1.getPlacementId();
				admobInterstitial = new com.google.android.gms.ads.h(this);
				admobInterstitial.a(admobInterstitialId);

				final  com.google.android.gms.ads.c_2 adRequest2 = new  com.google.android.gms.ads.c_2.a_2().a();

				admobInterstitial.a(new com.google.android.gms.ads.a_2() {
					@Override
					public void f() {
						Logger.debug(TAG, "[admob interstitial ad] closed");
					}

					@Override
					public void e() {
						Logger.debug(TAG, "[admob interstitial ad] leftApplication");
					}

					@Override
					public void d() {
						Logger.debug(TAG, "[admob interstitial ad] opened");
						logPlacement(AnalyticsTracker.adMobInterstitialDisplayed, AnalyticsTracker.adMobPlacement, admobInterstitialId);
					}

					@Override
					public void c() {
						Logger.debug(TAG, "[admob interstitial ad] impression");
						logPlacement(AnalyticsTracker.adMobInterstitialImpressed, AnalyticsTracker.adMobPlacement, admobInterstitialId + "-voting");
					}

					@Override
					public void b() {
						Logger.debug(TAG, "[admob interstitial ad] clicked ");
						logPlacement(AnalyticsTracker.adMobInterstitialClicked, AnalyticsTracker.adMobPlacement, admobInterstitialId);
					}

					@Override
					public void a(int i) {
						Logger.debug(TAG, "[admob interstitial ad] loaded " + i);
						// This int-argument callback is the admob path that moves on to
						// adPartner2.
						if (adPartner2 != null) {
							loadInterstitial(adPartner2, null);
						}
					}

					@Override
					public void a() {
						Logger.debug(TAG, "[admob interstitial ad] loaded");
						interstitialLoaded = true;
						logPlacement(AnalyticsTracker.adMobInterstitialLoaded, AnalyticsTracker.adMobPlacement, admobInterstitialId);
					}
				});

				logPlacement(AnalyticsTracker.adMobInterstitialRequest, AnalyticsTracker.adMobPlacement, admobInterstitialId);
				admobInterstitial.a(adRequest2);
			}
		} else if (adPartner1.getPartnerName().equalsIgnoreCase("smaato")) {
			smaatoInterstitial = new com.smaato.soma.interstitial.c_2(this);
			// The "pub" setting wins over the string resource. Both the pub value and the trimmed
			// placement id go through Integer.parseInt, so " 130 " works but a non-numeric value
			// throws NumberFormatException.
			String pub = adPartner1.getSettings().get("pub") != null
						? adPartner1.getSettings().get("pub")
						: getString(R.string.imx_ad_space_320x50);
			final String adSpaceId = adPartner1.getPlacementId().trim();
			smaatoInterstitial.getAdSettings().a(Integer.parseInt(pub));
			smaatoInterstitial.getAdSettings().b(Integer.parseInt(adSpaceId));
			smaatoInterstitial.getAdSettings().a(false);
			smaatoInterstitial.setLocationUpdateEnabled(false);
			smaatoInterstitial.a(new com.smaato.soma.interstitial.d_2() {
				@Override
				public void a() {
					Logger.debug(TAG, "[imx interstitial ad] impressed");
					interstitialLoaded = true;
				}

				@Override
				public void b() {
					Logger.debug(TAG, "[imx interstitial ad] loaded");
					logPlacement(AnalyticsTracker.adImxInterstitialLoaded, AnalyticsTracker.adImxPlacement, adSpaceId);
				}

				@Override
				public void c() {
					Logger.debug(TAG, "[imx interstitial ad] clicked");
					logPlacement(AnalyticsTracker.adImxInterstitialClicked, AnalyticsTracker.adImxPlacement, adSpaceId);
				}

				@Override
				public void d() {
				}

				@Override
				public void e() {
					Logger.debug(TAG, "[imx interstitial ad] failed");
					// This callback is the smaato path that tries the secondary partner.
					if (adPartner2 != null) {
						loadInterstitial(adPartner2, null);
					}
				}
			});
			logPlacement(AnalyticsTracker.adImxInterstitialRequest, AnalyticsTracker.adImxPlacement, adSpaceId);
			smaatoInterstitial.f();
		}
	}

	/**
	 * Only ad_native_feed and ad_banner items are handled, and other types add nothing. The
	 * primary partner's name picks the AdManager call, and the secondary partner and the target
	 * group are passed through. An unknown name shows nothing.
	 */
	private void showAd(AdItem2 adItem2, ViewGroup viewGroup) {
		if(adItem2.getType() == ContentType.ad_native_feed) {
			if (adItem2.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
				AdManager.getInstance().showInmobiNativeAd(this, adItem2.getPrimaryPartner(), adItem2.getSecondaryPartner(), viewGroup, false);
			} else if (adItem2.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
				AdManager.getInstance().showFacebookNativeAd(this, adItem2.getPrimaryPartner(), adItem2.getSecondaryPartner(), viewGroup, false);
			} else if (adItem2.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
				AdManager.getInstance().showAdmobNativeAd(this, adItem2.getPrimaryPartner(), adItem2.getSecondaryPartner(), viewGroup, false);
			} else if (adItem2.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
				AdManager.getInstance().showSmaatoNativeAd(this, adItem2.getPrimaryPartner(), adItem2.getSecondaryPartner(), viewGroup, false);
			}
		} else if(adItem2.getType() == ContentType.ad_banner) {
			if (adItem2.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
				AdManager.getInstance().showInmobiBanner(this, adItem2.getPrimaryPartner(), adItem2.getSecondaryPartner(), viewGroup);
			} else if (adItem2.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
				AdManager.getInstance().showFacebookBanner(this, adItem2.getPrimaryPartner(), adItem2.getSecondaryPartner(), viewGroup);
			} else if (adItem2.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
				AdManager.getInstance().showAdmobBanner(this, adItem2.getPrimaryPartner(), adItem2.getSecondaryPartner(), viewGroup);
			} else if (adItem2.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
				AdManager.getInstance().showSmaatoBanner(this, adItem2.getPrimaryPartner(), adItem2.getSecondaryPartner(), viewGroup);
			}
		}
	}

	/**
	 * Renders one question and adds it to questionsPanel. currentQuestion becomes this question.
	 */
	private void showQuestion(final QuizQuestion question) {
		// accountState is read once per rendered question and captured by that question's tap
		// listeners, so a later sign-in only takes effect after a reload renders the page again.
		currentQuestion = question;
		final String questionKey = question.getTitle();
		final String accountState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop),
				PropertyDao.ACCOUNT_GUEST);
		// answerTypeText is a single view for the whole screen, so the last rendered question
		// decides it. For example, maxChoices 3 gives "Multiple 3 Choice". An unknown type leaves
		// the text as it was.
		if(question.getAnswerType().equalsIgnoreCase(ViewTypes.singleChoiceType)){
			answerTypeText.setText("Single Choice");
		} else if(question.getAnswerType().equalsIgnoreCase(ViewTypes.multipleChoiceType)){
			answerTypeText.setText("Multiple "+question.getMaxChoices()+" Choice");
		}

		List<DataPart2> questionDataParts = question.getDataParts();
		View questionItemView = inflater.inflate(R.layout.question_item, null);
		ViewGroup questionContent = (ViewGroup)questionItemView.findViewById(R.id.questions_panel);
		ViewGroup answersPanel = (ViewGroup)questionItemView.findViewById(R.id.answers_panel);
		// Data parts are added in list order. Image and text parts get their own layouts, and
		// parts of any other type are skipped.
		for(DataPart2 part: questionDataParts){
			if(part.getType().equalsIgnoreCase(ViewTypes.imageType)){
				View bodyView = inflater.inflate(R.layout.question_image, null);
				final ImageView imageView = (ImageView)bodyView.findViewById(R.id.desc_iv);
				// The bitmap delivered to this callback is set on the image view captured for this
				// part.
				g_2.a(this).a(part.getValue()).j().b(R.drawable.placeholder900).a(R.drawable.placeholder900).a(new com.b.a.h.b.g<Bitmap>() {
					@Override
					public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> transition) {
						imageView.setImageBitmap(bitmap);
					}
				});
				questionContent.addView(bodyView);
			} else if(part.getType().equalsIgnoreCase(ViewTypes.textType)){
				View bodyView = inflater.inflate(R.layout.question_text, null);
				TextView descText = (TextView)bodyView.findViewById(R.id.desc_tx);
				descText.setText(part.getValue());
				questionContent.addView(bodyView);
			}
		}
		// Sums the scores of answers that carry a rank. For example, scores 12 and 30 with a third
		// answer at rank -1 show "42 Participants".
		int statTotal = 0;
		for(final Answer answer: question.getAnswers()){
			View answerView = inflater.inflate(R.layout.answer_item, null);
			final View containerDesc = answerView.findViewById(R.id.answer_container);
			ViewGroup groupDesc = (ViewGroup)answerView.findViewById(R.id.answer_group);
			TextView answerNo = (TextView)answerView.findViewById(R.id.answer_no_tx);
			// getAnswerNo must not be null, since isEmpty is called on it. An empty number hides
			// the label.
			if(!answer.getAnswerNo().isEmpty()){
				answerNo.setText(answer.getAnswerNo());
			} else {
				answerNo.setVisibility(View.GONE);
			}
			View answerVotes = inflater.inflate(R.layout.answer_voting, null);
			TextView answerText = (TextView)answerVotes.findViewById(R.id.answer_tx);
			final ImageView answerImage = (ImageView)answerVotes.findViewById(R.id.answer_iv);
			PackageBarView statBar = (PackageBarView)answerVotes.findViewById(R.id.stat_bar);
			for(DataPart answerPart: answer.getDataParts()){
				if(answerPart.getDataType().equalsIgnoreCase(ViewTypes.textType)){
					answerText.setText(answerPart.getDataValue());
					answerText.setVisibility(View.VISIBLE);
					// An answer made of one text part is left-aligned.
					if(answer.getDataParts().size() == 1) {
						answerText.setGravity(Gravity.LEFT);
					}
				} else if(answerPart.getDataType().equalsIgnoreCase(ViewTypes.imageType)){
					g_2.a(this).a(answerPart.getDataValue()).j().b(R.drawable.placeholder200).a(R.drawable.placeholder200).a(new com.b.a.h.b.g<Bitmap>(300, 300) {
						@Override
						public void a(Bitmap bitmap, com.b.a.h.a.c_2 anim) {
							answerImage.setImageBitmap(bitmap);
						}
					});
					answerImage.setVisibility(View.VISIBLE);
				}
			}
			// A rank of -1 means no statistics, and the bar is hidden. Otherwise the bar's
			// progress is the rank and its end label is the score, for example rank 60 and score
			// 30 give a bar at 60 labelled "30".
			if(answer.getAnswerRank() != -1){
				statTotal+=answer.getAnswerScore();
				statBar.setPBColor(getResources().getColor(R.color.background_slide_bar_active));
				statBar.setPBProgress(answer.getAnswerRank());
				statBar.setStartText("");
				statBar.setEndText(String.valueOf(answer.getAnswerScore()));
				statBar.setVisibility(View.VISIBLE);
			} else {
				statBar.setVisibility(View.GONE);
			}
			groupDesc.addView(answerVotes);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 10, 0, 10);
			// Index -1 appends the answer after the ones already in the panel. The 10-pixel top
			// and bottom margins space the answers apart.
			answersPanel.addView(answerView, -1, params);
			// Registering the container lets the single-choice reset and the next-page reset in
			// submitAnswer reach it.
			answerViews.add(containerDesc);
			containerDesc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Taps are ignored only when the account state is ACCOUNT_SIGNED_IN and the voting does
					// not allow submitting. In every other state, selection still works.
					if(accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN) && !voting.isAllowedSubmitAnswer()) return;
					String msg = "Something wrong with answer type!!";
					boolean chooseAnswer = false;
					boolean cancelAnswer = false;

					List<String> listAnswer;
					// Example for a multiple-choice question with maxChoices 2. Tap A gives [A].
					// Tap B gives [A,B]. Tap C is refused because size 2 is not below 2, and no
					// background changes. Tap A again removes it, leaving [B], and A's background
					// is cleared.
					if(selectedAnswers.containsKey(questionKey)){
						listAnswer = selectedAnswers.get(questionKey);
						if(listAnswer.contains(answer.getAnswerId())){
							listAnswer.remove(answer.getAnswerId());
							msg = "You cancel the answer: "+answer.getAnswerId();
							chooseAnswer = false;
							cancelAnswer = true;
						} else
						{
							// For single choice, tapping another answer replaces the only entry
							// instead of adding one.
							if(question.getAnswerType().equalsIgnoreCase(ViewTypes.singleChoiceType)){
								listAnswer.clear();
								listAnswer.add(answer.getAnswerId());
								msg = "You cancel the previous answer and choose the other one: "+answer.getAnswerId();
								chooseAnswer = true;
							} else if(question.getAnswerType().equalsIgnoreCase(ViewTypes.multipleChoiceType)) {
								if(listAnswer.size() < question.getMaxChoices()){
									listAnswer.add(answer.getAnswerId());
									msg = "You put other answer: "+answer.getAnswerId();
									chooseAnswer = true;
								} else {
									msg = "Reach max limit for this question";
									chooseAnswer = false;
								}
							}
						}
					} else {
						// This is the first tap for this question, so a new list is created
						// holding just this answer.
						listAnswer = new ArrayList<>();
						listAnswer.add(answer.getAnswerId());
						chooseAnswer = true;
						if(question.getAnswerType().equalsIgnoreCase(ViewTypes.singleChoiceType)){
							msg = "Your answer: "+answer.getAnswerId();
						} else if(question.getAnswerType().equalsIgnoreCase(ViewTypes.multipleChoiceType)) {
							msg = "Your first answer: "+answer.getAnswerId();
						}
					}

					// Storing the list back keeps the map entry even when a cancel has emptied it.
					selectedAnswers.put(questionKey, listAnswer);
					// For single choice, all registered answer backgrounds are cleared before the
					// tapped one is highlighted, so only one highlight remains.
					if(question.getAnswerType().equalsIgnoreCase(ViewTypes.singleChoiceType)){
						for(View v: answerViews){
							v.setBackgroundResource(android.R.color.transparent);
						}
					}
					// When neither flag is set, as on a refused tap at the limit, the background
					// stays as it was.
					if(cancelAnswer){
						containerDesc.setBackgroundResource(android.R.color.transparent);
					} else if(chooseAnswer){
						containerDesc.setBackgroundResource(R.drawable.bg_rounded_answer_active);
					}

					Logger.debug(TAG, msg);
					Logger.debug(TAG, questionKey+" "+answer.getAnswerId()+" "+answer.getAnswerNo());
				}
			});
		}
		// participantsText is shared too, so the last rendered question's total is the one shown.
		participantsText.setText(String.valueOf(statTotal)+" Participants");
		participantsText.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0,0, 0, 0);
		// Questions stack in render order. populateView adds a separator before every question
		// except the first.
		questionsPanel.addView(questionItemView, -1, params);
	}

	/**
	 * Rebuilds the related section from four lists in a fixed order: quiz, voting, upload, then
	 * video. Each list renders its own item kind and passes AdItem2 entries to showAd. counter
	 * counts only non-ad rows, so a response with only ads leaves the container hidden. The panel
	 * is emptied first so that a reload does not duplicate rows.
	 */
	private void showRelatedContent(QuizContent content) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The negative 15-pixel side margins let each row extend past the panel's horizontal
		// bounds.
		params.setMargins(-15,0, -15, 0);
		int counter = 0;

		relatedContentPanel.removeAllViews();
		if (content.getQuizItems() != null && content.getQuizItems().size() > 0) {
			for (Item next : content.getQuizItems()) {
				if (next instanceof NextQuestion) {
					final NextQuestion nextQuestion = (NextQuestion) next;
					View rootView = inflater.inflate(R.layout.base_item_default, null);
					View playPanel = rootView.findViewById(R.id.clickable_panel);
					TextView titleText = (TextView) rootView.findViewById(R.id.title_tx);
					TextView descText = (TextView) rootView.findViewById(R.id.desc_tx);
					TextView updateText = (TextView) rootView.findViewById(R.id.update_tx);
					TextView liveNowText = (TextView) rootView.findViewById(R.id.live_now_tx);
					ImageView photoImage = (ImageView) rootView.findViewById(R.id.photo_iv);
					ImageView playImage = (ImageView) rootView.findViewById(R.id.video_play_iv);
					playPanel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// open quiz details
							if (nextQuestion.getNextQuestion() != null) {
								// A tap opens the quiz screen for the linked request. When there
								// is no next question, the tap does nothing.
								Intent votingIntent = QuizDetailsActivity.createIntent(VotingDetailsActivity.this, nextQuestion.getNextQuestion(), nextQuestion.getTitle());
								startActivity(votingIntent);
							}
						}
					});

					titleText.setText(nextQuestion.getTitle());

					playImage.setVisibility(View.GONE);
					if (nextQuestion.getOnScheduleNow()) {
						liveNowText.setText(getString(R.string.live_text));
						liveNowText.setVisibility(View.VISIBLE);
					} else {
						liveNowText.setVisibility(View.GONE);
					}

					if (nextQuestion.getProgramSchedule() != null) {
						updateText.setText(nextQuestion.getProgramSchedule());
						updateText.setVisibility(View.VISIBLE);
					} else {
						updateText.setVisibility(View.GONE);
					}
					if (nextQuestion.getDescription() != null && !nextQuestion.getDescription().isEmpty()) {
						descText.setText(nextQuestion.getDescription());
						descText.setVisibility(View.VISIBLE);
					} else {
						descText.setVisibility(View.GONE);
					}
					// The bitmap delivered to this callback is set on this row's photo view.
					g_2.a(VotingDetailsActivity.this).a(nextQuestion.getImageLarge()).j().b(R.drawable.placeholder200).a(R.drawable.placeholder200).a(new com.b.a.h.b.g<Bitmap>() {
						@Override
						public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> transition) {
							photoImage.setImageBitmap(bitmap);
						}
					});
					counter++;
					relatedContentPanel.addView(rootView, -1, params);
				} else if (next instanceof AdItem2) {
					showAd((AdItem2) next, relatedContentPanel);
				}
			}
		}

		if (content.getVotingItems() != null && content.getVotingItems().size() > 0) {
			for (Item next : content.getVotingItems()) {
				if (next instanceof QuestionSummary) {
					final QuestionSummary summary = (QuestionSummary) next;
					View rootView = inflater.inflate(R.layout.base_item_default, null);
					View playPanel = rootView.findViewById(R.id.clickable_panel);
					TextView titleText = (TextView) rootView.findViewById(R.id.title_tx);
					TextView descText = (TextView) rootView.findViewById(R.id.desc_tx);
					TextView updateText = (TextView) rootView.findViewById(R.id.update_tx);
					TextView liveNowText = (TextView) rootView.findViewById(R.id.live_now_tx);
					ImageView photoImage = (ImageView) rootView.findViewById(R.id.photo_iv);
					ImageView playImage = (ImageView) rootView.findViewById(R.id.video_play_iv);
					playPanel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// open detail voting
							if (summary.getNextQuestion() != null) {
								// A related voting opens another instance of this activity on top
								// of the current one.
								Intent votingIntent = VotingDetailsActivity.createIntent(VotingDetailsActivity.this, summary.getNextQuestion(), summary.getTitle());
								startActivity(votingIntent);
							}
						}
					});

					titleText.setText(summary.getTitle());

					playImage.setVisibility(View.GONE);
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
						descText.setText(summary.getDescription());
						descText.setVisibility(View.VISIBLE);
					} else {
						descText.setVisibility(View.GONE);
					}
					g_2.a(VotingDetailsActivity.this).a(summary.getImageLarge()).j().b(R.drawable.placeholder200).a(R.drawable.placeholder200).a(new com.b.a.h.b.g<Bitmap>() {
						@Override
						public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> transition) {
							photoImage.setImageBitmap(bitmap);
						}
					});
					counter++;

					relatedContentPanel.addView(rootView, -1, params);
				} else if (next instanceof AdItem2) {
					showAd((AdItem2) next, relatedContentPanel);
				}
			}
		}

		if (content.getUploadItems() != null && content.getUploadItems().size() > 0) {
			for (Item next : content.getUploadItems()) {
				if (next instanceof UploadMenu) {
					final UploadMenu upload = (UploadMenu) next;
					View rootView = inflater.inflate(R.layout.base_item_default, null);
					View playPanel = rootView.findViewById(R.id.clickable_panel);
					TextView titleText = (TextView) rootView.findViewById(R.id.title_tx);
					TextView descText = (TextView) rootView.findViewById(R.id.desc_tx);
					TextView updateText = (TextView) rootView.findViewById(R.id.update_tx);
					TextView liveNowText = (TextView) rootView.findViewById(R.id.live_now_tx);
					ImageView photoImage = (ImageView) rootView.findViewById(R.id.photo_iv);
					ImageView playImage = (ImageView) rootView.findViewById(R.id.video_play_iv);


					playPanel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// open upload screen
							Intent votingIntent = VideoUpload.createFileUploadIntent(VotingDetailsActivity.this, upload);
							// Upload rows always open the file-upload screen, passing the
							// UploadMenu itself.
							startActivity(votingIntent);
						}
					});

					titleText.setText(upload.getTitle());

					playImage.setVisibility(View.GONE);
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
						// Long upload descriptions are cut to their first 10 words by
						// AppUtils.firstWords.
						descText.setText(AppUtils.firstWords(upload.getDescription(), 10));
						descText.setVisibility(View.VISIBLE);
					} else {
						descText.setVisibility(View.GONE);
					}
					g_2.a(VotingDetailsActivity.this).a(upload.getImageLarge()).j().b(R.drawable.placeholder200).a(R.drawable.placeholder200).a(new com.b.a.h.b.g<Bitmap>() {
						@Override
						public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> transition) {
							photoImage.setImageBitmap(bitmap);
						}
					});
					counter++;

					relatedContentPanel.addView(rootView, -1, params);
				} else if (next instanceof AdItem2) {
					showAd((AdItem2) next, relatedContentPanel);
				}
			}
		}


		if (content.getVideoItems() != null && content.getVideoItems().size() > 0) {

			for (Item next : content.getVideoItems()) {
				if (next instanceof ContentItem) {
					final ContentItem video = (ContentItem) next;
					// Videos use the side-thumbnail layout, which has extra fields for channel,
					// views and duration.
					View rootView = inflater.inflate(R.layout.base_video_thumb_side, null);
					View playPanel = rootView.findViewById(R.id.clickable_panel);
					TextView titleText = (TextView) rootView.findViewById(R.id.title_tx);
					TextView descText = (TextView) rootView.findViewById(R.id.desc_tx);
					TextView channelText = (TextView) rootView.findViewById(R.id.channel_tx);
					TextView viewsText = (TextView) rootView.findViewById(R.id.views_total_tx);
					TextView updateText = (TextView) rootView.findViewById(R.id.update_tx);
					View livePanel = rootView.findViewById(R.id.live_now_panel);
					TextView liveNowText = (TextView) rootView.findViewById(R.id.live_now_tx);
					ImageView photoImage = (ImageView) rootView.findViewById(R.id.photo_iv);
					ImageView playImage = (ImageView) rootView.findViewById(R.id.video_play_iv);
					View likesPanel = rootView.findViewById(R.id.panel_likes);
					TextView durationText = (TextView) rootView.findViewById(R.id.duration_tx);
					View totalPanel = rootView.findViewById(R.id.total_panel);

					playPanel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent votingIntent = null;
							// Streaming items open the video details player, and category items
							// open the video list. Any other content type returns without starting
							// anything.
							if(video.getContentType() == ContentType.video_streaming) {
								// open player
								votingIntent = VODDetailsActivity.createVideoIntent(VotingDetailsActivity.this, video);
							} else if(video.getContentType() == ContentType.video_category) {
								votingIntent = VODActivity.createIntent(VotingDetailsActivity.this, video);
							} else return;
							startActivity(votingIntent);
						}
					});

					titleText.setText(video.getTitle());

					playImage.setVisibility(View.GONE);
					likesPanel.setVisibility(View.VISIBLE);
					viewsText.setVisibility(View.VISIBLE);
					// A "live" video type, compared case-insensitively, shows the live badge in
					// place of the duration and total panels. Every other type does the reverse.
					if ("live".equalsIgnoreCase(video.getVideoType())) {
						livePanel.setVisibility(View.VISIBLE);
						liveNowText.setVisibility(View.VISIBLE);
						durationText.setVisibility(View.GONE);
						totalPanel.setVisibility(View.GONE);
					} else {
						livePanel.setVisibility(View.GONE);
						liveNowText.setVisibility(View.GONE);
						durationText.setVisibility(View.VISIBLE);
						totalPanel.setVisibility(View.VISIBLE);
					}

					if (video.getOwnerScreenname() != null) {
						channelText.setVisibility(View.VISIBLE);
						channelText.setText(video.getOwnerScreenname());
					} else {
						channelText.setVisibility(View.GONE);
					}
					if (video.getCreatedTimeUtc() != 0) {
						// The creation time is in seconds and is multiplied by 1000L into the
						// milliseconds that Date expects. A value of 0 hides the label instead.
						updateText.setText(AppUtils.formatTimeAgo(new Date(video.getCreatedTimeUtc() * 1000L)));
						updateText.setVisibility(View.VISIBLE);
					} else {
						updateText.setVisibility(View.GONE);
					}
					if (video.getDescription() != null && !video.getDescription().isEmpty()) {
						descText.setText(AppUtils.firstWords(video.getDescription(), 10));
						descText.setVisibility(View.VISIBLE);
					} else {
						descText.setVisibility(View.GONE);
					}
					durationText.setText(AppUtils.formatDuration((double) video.getDurationSeconds()));
					viewsText.setText(AppUtils.formatCount(video.getViewCount())+" views");
					g_2.a(VotingDetailsActivity.this).a(video.getImageLarge()).j().b(R.drawable.placeholder200).a(R.drawable.placeholder200).a(new com.b.a.h.b.g<Bitmap>() {
						@Override
						public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> transition) {
							photoImage.setImageBitmap(bitmap);
						}
					});
					counter++;

					relatedContentPanel.addView(rootView, -1, params);
				} else if (next instanceof AdItem2) {
					showAd((AdItem2) next, relatedContentPanel);
				}
			}
		}

		// The related container and its underlined title appear only when at least one non-ad row
		// was added.
		if(counter > 0) {
			TextView relatedTitle = (TextView) findViewById(R.id.related_title_tx);
			relatedTitle.setPaintFlags(relatedTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			relatedContainer.setVisibility(View.VISIBLE);
		} else {
			relatedContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Posts username, user_id and session_id, each defaulting to "" when unset, and shows progress
	 * until a listener dismisses it. On "ok" it resets answerViews before populateView renders. On
	 * "error" it shows the server message in a dialog. For either status, tracking runs and the
	 * error view is hidden afterwards. Any exception, including a failure inside populateView,
	 * shows the error view with the default alert.
	 */
	private void loadVoting(ContentRequest item) {
		com.a.a.n.b_2 successListener = new com.a.a.n.b_2<JSONObject>() {
			@Override
			public void a(JSONObject jsonObject) {
				Logger.debug(TAG, jsonObject.toString());
				try {
					String status = jsonObject.getString("status");
					if(status.equalsIgnoreCase("ok")) {
						JSONObject resultsObject = jsonObject.getJSONObject("results");
						voting = QuestionItem.fromJson(resultsObject);
						questionCount = voting.getAnswers().size();
						// answerViews must be a fresh list before populateView, because
						// showQuestion appends every answer container to it.
						answerViews = new ArrayList<>();
						votingNumber = voting.getPage();
						populateView();
						if (voting.getShareUrl() != null) {
							// This relies on onCreateOptionsMenu having already set shareMenuItem.
							// If it is missing, the exception is handled by the catch below.
							shareMenuItem.setVisible(true);
						} else shareMenuItem.setVisible(false);
					} else if(status.equalsIgnoreCase("error")){
						final JSONObject errorObj = jsonObject.getJSONObject("error");
						String message = errorObj.getString("message");
						Dialog2.DialogButtonListener buttonListener = new Dialog2.DialogButtonListener() {
							@Override
							public void onButtonClick(final Dialog2 dialog) {
								try {
									dialog.dismiss();
									// Error code 2002 starts sign-in for REQUEST_SIGN_IN, and 2004
									// closes the screen. Any other code only dismisses the dialog.
									if(errorObj.getInt("code") == 2002){
										startActivityForResult(SignInActivity.createIntentForResult(VotingDetailsActivity.this, true), REQUEST_SIGN_IN);
									} else if(errorObj.getInt("code") == 2004){
										finish();
									}
								} catch (Exception e){
									e.printStackTrace();
								}
							}

						};
						showDialog(message, buttonListener);
					}
					//Tracking
					try {
						AnalyticsTracker.getInstance().sendEventWithExtra(AnalyticsTracker.pages, AnalyticsTracker.votePage,
								AnalyticsTracker.menuId,
								"id - " + voting.getItemId() + " "+voting.getTitle());

					} catch (Exception tre) {
						tre.printStackTrace();
					}
					errorView.setVisibility(View.GONE);
				} catch(Exception e){
					e.printStackTrace();
					errorView.setErrorSubtitle(getString(R.string.default_alert));
					errorView.setVisibility(View.VISIBLE);
				} finally {
					// Progress is dismissed whatever the outcome, because the finally block runs
					// after both the success path and the catch.
					Application.getInstance().dismissProgress(VotingDetailsActivity.this);
				}
			}
		};
		com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
			@Override
			public void a(com.a.a.s requestError) {
				Logger.error(TAG, requestError.toString());
				Application.getInstance().dismissProgress(VotingDetailsActivity.this);
				String message = "Unknown Error!";
				// Error class r maps to the error_timeout string, and j or h to
				// no_internet_connection. Any other error uses its own message, or "Unknown
				// Error!" when that is null.
				if (requestError instanceof com.a.a.r) {
					message = Application.getInstance().getString(R.string.error_timeout);
				} else if (requestError instanceof com.a.a.j || requestError instanceof com.a.a.h) {
					message = Application.getInstance().getString(R.string.no_internet_connection);
				} else if (requestError.getMessage() != null) {
					message = requestError.getMessage();
				}
				errorView.setErrorSubtitle(message);
				errorView.setVisibility(View.VISIBLE);
			}
		};
		String url = item.getUrl();
		Uri uri = Uri.parse(url);
		// The flag is appended only if it is absent and SDK_INT is above 17. The separator depends
		// on existing parameters, for example "/vote?id=5" becomes "/vote?id=5&adsinterstitial=1"
		// and "/vote" becomes "/vote?adsinterstitial=1".
		if (uri.getQueryParameter("adsinterstitial") == null && Build.VERSION.SDK_INT > 17) {
			url = url + (uri.getQueryParameterNames().size() == 0 ? "?" : "&") + "adsinterstitial=1";
		}

		String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
		String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
		String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");

		com.google.a.b.n params = com.google.a.b.n.i().b("username", username).b("user_id", userId).b("session_id", sessionId).b();

		Application.getInstance().showProgress(this, null);
		ApiManager.getInstance().postForm(TAG, url, new SessionErrorListener(this, successListener), errorListener, params);
	}

	/**
	 * Fetches related content with a GET that has empty parameter and header maps. Non-"ok"
	 * statuses, parse exceptions and request errors are all dropped silently, so the related
	 * section keeps whatever it showed before.
	 */
	private void loadRelated(final String url) {
		com.a.a.n.b_2 successListener = new com.a.a.n.b_2<JSONObject>() {
			@Override
			public void a(JSONObject jsonObject) {
				Logger.debug(TAG, jsonObject.toString());
				try {
					String status = jsonObject.getString("status");
					if(status.equalsIgnoreCase("ok")) {
						JSONObject results = jsonObject.getJSONObject("results");
						QuizContent content = QuizContent.fromJson(results);
						if(content != null) {
							showRelatedContent(content);
						}
					}

				} catch(Exception e){

				}
			}
		};
		com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
			@Override
			public void a(com.a.a.s requestError) {

			}
		};

		ApiManager.getInstance().getForm(TAG, url, new SessionErrorListener(this, successListener), errorListener, Collections.<String,String>emptyMap(), Collections.<String, String>emptyMap());
	}

	/**
	 * With a null listener, the OK button closes the activity. Otherwise the caller's listener
	 * decides, and it must dismiss the dialog itself.
	 */
	private void showDialog(String message, Dialog2.DialogButtonListener listener) {
		Dialog2.DialogButtonListener buttonListener = null;
		if (listener == null){
			buttonListener = new Dialog2.DialogButtonListener() {
				@Override
				public void onButtonClick(Dialog2 dialog) {
					finish();
				}
			};
		} else buttonListener = listener;
		MessageDialog messageDialog = new MessageDialog(1,  getString(R.string.dialog_title_alert),
					message);
		Application.getInstance().showDialog(this, messageDialog, getString(R.string.dialog_ok_btn), buttonListener);
	}

	private void logPlacement(String event, String placement, String placementId) {
		// only log ads that have a placement id
		if (placementId != null) {
			// For example, event X with placement id "123" is sent with the extra
			// "placementId-123".
			AnalyticsTracker.getInstance().sendEventWithExtra(AnalyticsTracker.ads, event, placement, "placementId-" + placementId);
		}
	}

	/**
	 * Returns early when no question has been rendered. With pleaseLogin and an invalid session,
	 * it asks for sign-in and sends nothing. It also stops when no question has a selection entry.
	 * Otherwise it posts the selected IDs as JSON to the last question's next-action URL and
	 * handles the response in successListener.
	 */
	private void submitAnswer(boolean pleaseLogin) {
		if(currentQuestion == null) return;
		if (pleaseLogin) {
			if (!voting.isSessionValid()) {
				showDialog(getString(R.string.login_first_to_answer), new Dialog2.DialogButtonListener() {
					@Override
					public void onButtonClick(Dialog2 dialog) {
						startActivityForResult(SignInActivity.createIntentForResult(VotingDetailsActivity.this, true), REQUEST_SIGN_IN);
						dialog.dismiss();
					}
				});
				return;
			}
		}
		com.a.a.n.b_2 successListener = new com.a.a.n.b_2<JSONObject>() {
			@Override
			public void a(JSONObject jsonObject) {
				Logger.debug(TAG, jsonObject.toString());
				try {
					String status = jsonObject.getString("status");
					if(status.equalsIgnoreCase("ok")) {
						JSONObject resultsObject = jsonObject.getJSONObject("results");
						boolean isComplete = true;
						// Only a multiple-question voting with a next page continues. It resets
						// the answer backgrounds and calls loadVoting, which replaces voting and
						// renders the next page. Every other case is treated as complete.
						if (voting.getTypeQuestion().equalsIgnoreCase(ViewTypes.multipleQuestionType)) {
							if (voting.getNextPage() != null) {
								for (View v : answerViews) {
									v.setBackgroundColor(getResources().getColor(R.color.white_smoke));
								}
								isComplete = false;
								loadVoting(voting.getNextPage());
							}
						}
						if (isComplete) {
							String votingMsg = resultsObject.getString("message");
							MessageDialog messageDialog = new MessageDialog(1, "Voting Complete",
									votingMsg);
							Application.getInstance().showDialog(VotingDetailsActivity.this, messageDialog,
									getString(R.string.dialog_tutup_btn), new Dialog2.DialogButtonListener() {
										@Override
										public void onButtonClick(Dialog2 dialog) {
											// The close button acts only for single or multiple
											// question types, showing any loaded interstitial and
											// finishing. For any other type, the button does
											// nothing.
											if (voting.getTypeQuestion().equalsIgnoreCase(ViewTypes.singleQuestionType) || voting.getTypeQuestion().equalsIgnoreCase(ViewTypes.multipleQuestionType)) {
												showInterstitials();
												dialog.dismiss();
												finish();
											}
										}
									});
						}
					} else {
						String fallback = getString(R.string.default_alert);
						// Uses the server's error message when an "error" object exists, and the
						// default alert otherwise.
						String errMsg =  jsonObject.optJSONObject("error") != null ? jsonObject.optJSONObject("error").getString("message") : fallback;
						MessageDialog messageDialog = new MessageDialog(1, getString(R.string.dialog_title_alert),
								errMsg);

						Application.getInstance().showDialog(VotingDetailsActivity.this, messageDialog,
								getString(R.string.dialog_ok_btn));

					}
				} catch(Exception e){
					e.printStackTrace();
				} finally {
					Application.getInstance().dismissProgress(VotingDetailsActivity.this);
				}
			}
		};
		com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
			@Override
			public void a(com.a.a.s requestError) {
				Logger.error(TAG, requestError.toString());
				Application.getInstance().dismissProgress(VotingDetailsActivity.this);
			}
		};
		// values().size() is the number of questions that have an entry, not the number of
		// selected IDs.
		if (selectedAnswers.values().size() == 0) {
			MessageDialog messageDialog = new MessageDialog(1,  getString(R.string.dialog_title_info),
					getString(R.string.select_your_answer));
			Application.getInstance().showDialog(this, messageDialog,
					getString(R.string.dialog_ok_btn));
			return;
		}

		String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
		String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
		String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");
		try {
			JSONArray answerArray = new JSONArray();
			// IDs from all questions are flattened into one array in HashMap iteration order, not
			// screen order. For example, {Q1:[a1], Q2:[b2,b3]} becomes three IDs in whatever order
			// the map yields.
			for(List<String> list: selectedAnswers.values()){
				for(String answerId: list)
					answerArray.put(answerId);
			}

			JSONObject postObject = new JSONObject();
			postObject.put("username", username);
			postObject.put("user_id", userId);
			postObject.put("session_id", sessionId);
			postObject.put("answer_id", answerArray);
			postObject.put("answer_text", "");

			Logger.debug(TAG, "Param: " + postObject.toString());

			// getNextAction() must not be null for the last rendered question. A null URL inside
			// it falls back to ApiManager's votingSubmitAnswerUrl.
			String postUrl = currentQuestion.getNextAction().getUrl();
			if(postUrl == null){
				postUrl = ApiManager.getInstance().votingSubmitAnswerUrl;
			}
			Application.getInstance().showProgress(this, null);
			ApiManager.getInstance().postJson(TAG, postUrl, new SessionErrorListener(this, successListener), errorListener, postObject);
		} catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Each partner that is set is shown while the shared loaded flag is true. The display is
	 * recorded once in AdManager, even if several partners were shown. Exceptions are swallowed so
	 * that the back press or finish that follows still happens.
	 */
	private void showInterstitials() {
		try {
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
			if ((inmobiInterstitial != null || facebookInterstitial != null || admobInterstitial != null || smaatoInterstitial != null) && interstitialLoaded) {
				AdManager.getInstance().recordInterstitialDisplay();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void populateView() {

		if (voting == null) return;

		// The secondary interstitial's primary partner becomes the fallback for the primary's
		// primary partner. Loading starts before the views are filled.
		if (voting.getInterstitialPrimary() != null) {
			AdItem2.AdPartner second = null;
			if (voting.getInterstitialSecondary() != null) {
				second = voting.getInterstitialSecondary().getPrimaryPartner();
			}
			loadInterstitial(voting.getInterstitialPrimary().getPrimaryPartner(), second);
		}
		titleText.setText(voting.getTitle());
		updateText.setText(voting.getProgramSchedule());
		// The answer button appears only while the voting is on schedule and submission is
		// allowed, or when code 1107 keeps it visible.
		if (voting.isOnScheduleNow()) {
			liveNowText.setVisibility(View.VISIBLE);
			if (voting.isAllowedSubmitAnswer()) {
				answerButton.setVisibility(View.VISIBLE);
			} else {
				// Only reason code 1107 keeps the answer button and calls handleInvalidSession.
				// Every other reason hides the button and shows the server's text.
				if (voting.getReasonCode() != 1107) {
					answerButton.setVisibility(View.GONE);
					String reason = voting.getReasonNotAllowed();
					MessageDialog messageDialog =
							new MessageDialog(1, Application.getInstance().getString(R.string.dialog_title_alert),
									reason);

					Application.getInstance().showDialog(this, messageDialog,
							getString(R.string.dialog_ok_btn));
				} else {
					answerButton.setVisibility(View.VISIBLE);
					Application.getInstance().handleInvalidSession(this);
				}
			}
		} else {
			answerButton.setVisibility(View.GONE);
			liveNowText.setVisibility(View.GONE);
		}

		// startCountdown reads getMaxTimer, so it depends on voting being set just above.
		if (voting.isUseTimer()) {
			timerPanel.setVisibility(View.VISIBLE);

			startCountdown();
		} else {
			timerPanel.setVisibility(View.GONE);
		}
		
		questionCountText.setText("Voting ke "+votingNumber);

		showResultButton.setVisibility(View.VISIBLE);

		// Every question of the response is shown, one under the other, and the selections start
		// empty.
		questionsPanel.removeAllViews();
		selectedAnswers = new HashMap<>();
		for (int i = 0; i < voting.getAnswers().size(); i++) {
			// A separator goes between consecutive questions, so one question gets none and n
			// questions get n-1.
			if (i > 0) {
				View viewItem = inflater.inflate(R.layout.question_separator, null);
				questionsPanel.addView(viewItem);
			}
			loadQuestion(i);
		}

		// Related content loads after the questions and fills its own panel independently when its
		// response arrives.
		if(voting.getRelatedContentUrl() != null){
			loadRelated(voting.getRelatedContentUrl());
		}
	}

	private void handleStatistic() {
		if(currentQuestion != null) {
			String imageUrl = currentQuestion.getImageUrl();
			if(imageUrl != null){
				Logger.debug(TAG, "Statistic result " + imageUrl);
				if (imageUrl.endsWith(".png")) {
					Logger.debug(TAG, "No handle for png");
				}
			}
		}
	}

	/**
	 * Cancels any earlier timer under the lock, then restarts from getMaxTimer seconds with ticks
	 * every 1000 ms starting at once. Each tick runs on the Timer thread, subtracts the real
	 * elapsed time and posts the display update to the main thread. For example, maxTimer 90
	 * starts at 90000, and 65000 later displays "1:05".
	 */
	public void startCountdown() {
		timerRunning = true;
		try {
			// Cancelling and clearing countdownTimer is guarded by the same lock used in
			// stopCountdown. This keeps a restart and a stop from interleaving on the field.
			synchronized (lock) {
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			Logger.error(TAG, e.getMessage());
		}
		// The "0:30" placeholder lasts only until the first tick, which is scheduled with zero
		// delay and replaces it.
		timerText.setText("0:30");
		remainingMillis = voting.getMaxTimer() * 1000;
		lastTickMillis = System.currentTimeMillis();
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				double now = System.currentTimeMillis();
				double elapsedMillis = now - lastTickMillis;
				remainingMillis -= elapsedMillis;
				lastTickMillis = now;
				Application.getInstance().postToMainThread(new Runnable() {
					@Override
					public void run() {
						// Integer division truncates. For example, 59999 ms gives 59 seconds, so
						// mins 0 and secs 59 display "0:59". Below 1000 ms, the timeout dialog
						// appears and its button finishes the activity.
						if (remainingMillis >= 1000) {
							int mins  = ((remainingMillis / 1000) / 60);
							int secs = ((remainingMillis / 1000) - (mins * 60));
							timerText.setText(String.format("%d:%02d", mins, secs));
						} else {
							MessageDialog messageDialog = new MessageDialog(1,  getString(R.string.dialog_title_info),
									getString(R.string.timeout_question));

							Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
								@Override
								public void onButtonClick(Dialog2 dialog) {
									dialog.dismiss();
									finish();
								}
							};

							Application.getInstance().showDialog(VotingDetailsActivity.this, messageDialog,
									getString(R.string.dialog_ok_btn), listener);
							stopCountdown();
						}
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Safe to call with no timer running, since it only cancels a non-null timer. onDestroy calls
	 * it so that ticks stop posting to the screen.
	 */
	public void stopCountdown() {
		timerText.setText("0:00");
		try {
			synchronized (lock) {
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
			}
		} catch(Exception e){
			if(e.getMessage().length() !=0)
				Logger.error(TAG, e.getMessage());
		}
	}


	/**
	 * A successful sign-in reloads the same voting request, and a cancelled one leaves the screen.
	 * REQUEST_ANSWER with RESULT_OK submits without the session check, and a cancel only calls
	 * goToMainIfLoggedIn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_SIGN_IN) {
			if(resultCode == RESULT_OK) {
				loadVoting(votingItem);
			} else if(resultCode == RESULT_CANCELED){
				Application.getInstance().goToMainIfLoggedIn();
				finish();
			}
		}
		if(requestCode == REQUEST_ANSWER) {
			if(resultCode == RESULT_OK) {
				submitAnswer(false);
			} else if(resultCode == RESULT_CANCELED){
				Application.getInstance().goToMainIfLoggedIn();
			}
		}
	}

	/**
	 * The interstitial is shown before super.onBackPressed, which may finish the activity.
	 */
	@Override
	public void onBackPressed() {
		showInterstitials();
		super.onBackPressed();
	}

	/**
	 * The answer button submits with the session check on. The result button runs handleStatistic
	 * for the current question.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.answer_btn:
				submitAnswer(true);
				break;
			case R.id.show_result_btn:
				handleStatistic();
				break;
		}
	}

	/**
	 * Views must be bound before loadVoting, because its callbacks and populateView write to them.
	 * The activity must be started with the EXTRA_VOTING extra, as createIntent sets it, since
	 * loadVoting reads the request's URL. The persistent banner loads only when the "voting"
	 * status is 1, and any failure there is ignored.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voting_details);
		titleText = (TextView)findViewById(R.id.title_tx);
		updateText = (TextView)findViewById(R.id.update_tx);
		liveNowText = (TextView)findViewById(R.id.live_now_tx);
		questionCountText = (TextView)findViewById(R.id.count_question_tx);
		questionsPanel = (ViewGroup)findViewById(R.id.questions_panel);
		answerTypeText = (TextView)findViewById(R.id.answer_type_tx);
		participantsText = (TextView)findViewById(R.id.participants_tx);
		timerText = (TextView)findViewById(R.id.timer_tx);
		timerPanel = (ViewGroup)findViewById(R.id.timer_panel);
		showResultButton = (Button) findViewById(R.id.show_result_btn);
		chartImage = (ImageView) findViewById(R.id.chart_iv);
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
		TextView textBar = ((TextView)toolbar.findViewById(R.id.text_bar));
		textBar.setText(getString(R.string.voting_detail_title));
		toolbar.findViewById(R.id.text_bar).setVisibility(View.VISIBLE);
		toolbar.findViewById(R.id.logo_bar).setVisibility(View.GONE);

		Application.getInstance().addObject(this);


		// The inflater comes from the application context and is used by every row and question
		// inflation in this screen.
		inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		showResultButton.setOnClickListener(this);
		votingItem = (ContentRequest)getIntent().getSerializableExtra(EXTRA_VOTING);
		loadVoting(votingItem);

		answerButton.setOnClickListener(this);

		errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
			@Override
			public void a() {
				loadVoting(votingItem);
			}
		});

		try {
			if (AdManager.getInstance().getPersistentBannerConfig().getStatus("voting") == 1) {
				AdManager.getInstance().loadPersistentBanner(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The share item starts with only an icon. loadVoting later shows it when the voting has a
	 * share URL and hides it otherwise.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu_screen, menu);
		shareMenuItem = menu.findItem(R.id.menu_text);
		shareMenuItem.setIcon(R.drawable.ic_share_menu);
		shareMenuItem.setTitle("");
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() {
		stopCountdown();
		super.onDestroy();
	}

	/**
	 * Home closes the screen. The share item shares the voting's title and URL and logs two
	 * events. Every selection returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_text:
				Application.getInstance().shareText(voting.getTitle(), voting.getShareUrl(), null);
				AnalyticsTracker.getInstance().sendEvent(AnalyticsTracker.events,
						AnalyticsTracker.shareVideo, "voting", -1);
				Bundle bundle = new Bundle();
				bundle.putString("content", "voting");
				AnalyticsTracker.getInstance().logFirebaseEvent(AnalyticsTracker.shareVideo, bundle);
				break;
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
