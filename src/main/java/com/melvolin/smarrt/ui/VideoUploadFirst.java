/*
 * Shows the first screen of a video upload flow. setParams fills the title, schedule, description
 * and image from an UploadMenu passed in a Bundle, then checkUploadAllowed posts the user's stored
 * credentials to the item's precheck URL. The JSON reply decides whether the record and browse
 * buttons show or an alert dialog appears, and it may carry ads_interstitial data that starts
 * loadInterstitial with a primary and an optional secondary partner. Ad callbacks set the shared
 * adLoaded flag that showInterstitial checks, and report events through trackPlacement. The view
 * binds FileUploadService while attached, and onClick blocks recording or picking while that
 * service is missing or reports uploads.
 */
package com.melvolin.smarrt.ui;

import static com.melvolin.smarrt.service2.AnalyticsTracker.adFacebookInterstitialClicked;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adFacebookInterstitialDisplayed;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adFacebookInterstitialImpressed;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adFacebookInterstitialLoaded;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adFacebookInterstitialRequest;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adFacebookPlacement;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adInmobiInterstitialClicked;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adInmobiInterstitialDisplayed;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adInmobiInterstitialImpressed;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adInmobiInterstitialLoaded;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adInmobiInterstitialRequest;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adInmobiPlacement;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adMobInterstitialClicked;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adMobInterstitialDisplayed;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adMobInterstitialImpressed;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adMobInterstitialLoaded;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adMobInterstitialRequest;
import static com.melvolin.smarrt.service2.AnalyticsTracker.adMobPlacement;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.n;
import com.a.a.s;
import com.b.a.g_2;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service.FileUploadService;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.AdItem2.AdPartner;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.ContentView;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.h;
import com.inmobi.a.g;

import java.util.Map;

import org.json.JSONObject;

/**
 * listener is cast to Activity for ad and image loading and to VideoUpload for upload actions, so
 * the host behind listener must be both, or the casts throw ClassCastException.
 */
public class VideoUploadFirst extends ContentView implements ServiceConnection, View.OnClickListener {

	private final static String logTag = VideoUploadFirst.class.getSimpleName();
	/**
	 * One flag is shared by all three partners. Any partner's load-success callback sets it to
	 * true, and nothing in this class resets it.
	 */
	private boolean adLoaded = false;
	
	public VideoUploadFirst(Context context) {
		super(context);
	}

	public VideoUploadFirst(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoUploadFirst(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private TextView titleView;
	private TextView updateView;
	private TextView liveNowView;
	private TextView descView;
	private ImageView photoView;
	private Button recordVideoButton;
	private Button browseVideoButton;
	/**
	 * Each ad field is assigned only in its own branch of loadInterstitial. On load failure the
	 * inmobi and facebook callbacks set their field back to null.
	 */
	private g inmobiAd;
	private InterstitialAd facebookAd;
	private h admobAd;

	/**
	 * Set only in setParams. checkUploadAllowed reads it without a null check, so it must not run
	 * before setParams has stored an item.
	 */
	private UploadMenu uploadItem;

	
	// Loads an interstitial from the primary partner; on failure the secondary partner is tried
	private void loadInterstitial (final AdPartner primary, final AdPartner secondary) {
		// Partner names are compared ignoring case. An unknown name, or admob while
		// AdManager.enabled is false, loads nothing and leaves every ad field as it was.
		if (primary.getPartnerName().equalsIgnoreCase("inmobi")) {
			// The inmobi placement id must parse as a long, so "12345" becomes 12345. A
			// non-numeric id throws NumberFormatException out of this method before any ad object
			// is built.
			final long placementId = Long.parseLong(primary.getPlacementId());
			inmobiAd = new g((Activity)listener, 
					placementId, new g.a_2() {

				// Callbacks are matched by signature, and each logs the event name it handles.
				// Only the interaction, load-success, displayed and received callbacks report to
				// analytics.
				@Override
				public void b(g arg0, Map<Object, Object> arg1) {
					Logger.debug(logTag, "[inmobi interstitial] onAdInteraction "+ arg0);
   					trackPlacement(adInmobiInterstitialClicked, adInmobiPlacement, placementId+"");
				}

				@Override
				public void b(g arg0) {
					Logger.debug(logTag, "[inmobi interstitial] onAdLoadSuccessful "+ arg0);
					adLoaded = true;
   					// The impressed event carries a "-video_upload" suffix, so id 12345 is sent as
   					// placementId-12345-video_upload.
   					trackPlacement(adInmobiInterstitialImpressed, adInmobiPlacement, placementId+"-video_upload");
				}

				@Override
				public void c(g arg0) {
					Logger.debug(logTag, "[inmobi interstitial] onAdDisplayFailed FAILED "+ arg0);
				}

				@Override
				public void d(g arg0) {
					Logger.debug(logTag, "[inmobi interstitial] onAdWillDisplay " + arg0);
				}

				@Override
				public void e(g arg0) {
					Logger.debug(logTag, "[inmobi interstitial] onAdDisplayed "+ arg0);
   					trackPlacement(adInmobiInterstitialDisplayed, adInmobiPlacement, placementId+"");
				}

				@Override
				public void f(g arg0) {
					Logger.debug(logTag, "[inmobi interstitial] onAdDismissed "+ arg0);
				}

				@Override
				public void g(g arg0) {
					Logger.debug(logTag, "[inmobi interstitial] onUserWillLeaveApplication "+ arg0);
				}

				@Override
				public void a(g arg0) {
					Logger.debug(logTag, "[inmobi interstitial] onAdReceived " + arg0);
   					trackPlacement(adInmobiInterstitialLoaded, adInmobiPlacement, placementId+"");
				}

				@Override
				public void a(g arg0, com.inmobi.a.e_2 arg1) {
					Logger.debug(logTag, "[inmobi interstitial] Unable to load interstitial ad (error message: " +
							arg1.b());
					// Clearing inmobiAd keeps showInterstitial from showing it. The fallback call
					// passes a null secondary, so one chain tries at most two partners.
					inmobiAd = null;
					if (secondary != null)
						loadInterstitial(secondary, null);	
				}

				@Override
				public void a(g arg0, Map<Object, Object> arg1) {
					Logger.debug(logTag, "[inmobi interstitial] onAdRewardActionCompleted "+ arg1.size());
				}
				
			});

			Logger.debug(logTag, "[inmobi interstitial] load placement id - "+ placementId);
			// Both the request event and the load call run 3000 ms after this method returns. They
			// read inmobiAd at that moment rather than when the Runnable was built.
			Application.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
   					trackPlacement(adInmobiInterstitialRequest, adInmobiPlacement, placementId+"");
					inmobiAd.a();
				}
			}, 3000);
		}
		else if (primary.getPartnerName().equalsIgnoreCase("facebook")) {
			final String placementId = primary.getPlacementId();

			facebookAd = new InterstitialAd((Activity)listener, placementId);
			facebookAd.setAdListener(new InterstitialAdListener() {
				
				@Override
				public void onLoggingImpression(Ad arg0) {
					Logger.debug(logTag, "[facebook interstitial] Impression logged!");
					// The impression event uses a "-quiz" suffix, while the other facebook events
					// send the bare id.
					trackPlacement(adFacebookInterstitialImpressed, adFacebookPlacement, placementId+"-quiz");
				}
				
				@Override
				public void onInterstitialDisplayed(Ad arg0) {
					Logger.debug(logTag, "[facebook interstitial] Interstitial Ad displayed!");
					trackPlacement(adFacebookInterstitialDisplayed, adFacebookPlacement, placementId);
				}
				
				@Override
				public void onInterstitialDismissed(Ad arg0) {
					Logger.debug(logTag, "[facebook interstitial] Interstitial Ad dismissed!");
				}
				
				@Override
				public void onError(Ad arg0, AdError arg1) {
					Logger.debug(logTag, "[facebook interstitial] Error:" + arg1.getErrorMessage());
					// This follows the same fallback as the inmobi branch: the failed ad is
					// dropped and the secondary partner gets a single try.
					facebookAd = null;
					if (secondary != null)
						loadInterstitial(secondary, null);	
				}
				
				@Override
				public void onAdLoaded(Ad arg0) {
					Logger.debug(logTag, "[facebook interstitial] Ad Loaded!");
					adLoaded = true;
					trackPlacement(adFacebookInterstitialLoaded, adFacebookPlacement, placementId);
				}
				
				@Override
				public void onAdClicked(Ad arg0) {
					Logger.debug(logTag, "[facebook interstitial] Interstitial Ad clicked!");
					trackPlacement(adFacebookInterstitialClicked, adFacebookPlacement, placementId);
				}
			});

			// As in the inmobi branch, tracking and loading wait 3000 ms and read facebookAd when
			// the Runnable runs.
			Application.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					trackPlacement(adFacebookInterstitialRequest, adFacebookPlacement, placementId);
					facebookAd.loadAd();
				}
			}, 3000);
		}
		else if (primary.getPartnerName().equalsIgnoreCase("admob") && AdManager.enabled) {
			final String placementId = primary.getPlacementId();
			admobAd = new h((Activity)listener);
			admobAd.a(placementId);
			com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();
			admobAd.a(new com.google.android.gms.ads.a_2() {
				@Override
				public void a(int error) {
					Logger.debug(logTag, "[admob interstitial ad] loaded " + error);
					if (secondary != null)
						loadInterstitial(secondary, null);	
				}

				@Override
				public void a() {
					Logger.debug(logTag, "[admob interstitial ad] loaded");
					adLoaded = true;
					trackPlacement(adMobInterstitialLoaded, adMobPlacement, placementId);
				}

				@Override
				public void b() {
					Logger.debug(logTag, "[admob interstitial ad] clicked " );
					trackPlacement(adMobInterstitialClicked, adMobPlacement, placementId);
				}

				@Override
				public void c() {
					Logger.debug(logTag, "[admob interstitial ad] impression" );
					// Like facebook, the admob impression event is sent with a "-quiz" suffix on
					// the id.
					trackPlacement(adMobInterstitialImpressed, adMobPlacement, placementId+"-quiz");
				}

				@Override
				public void d() {
					Logger.debug(logTag, "[admob interstitial ad] opened" );
					trackPlacement(adMobInterstitialDisplayed, adMobPlacement, placementId);
				}

				@Override
				public void e() {
					Logger.debug(logTag, "[admob interstitial ad] leftApplication" );
				}

				@Override
				public void f() {
					Logger.debug(logTag, "[admob interstitial ad] closed" );
				}
			});
			// Unlike the other two branches, the admob request is tracked and sent at once, with
			// no delay.
			trackPlacement(adMobInterstitialRequest, adMobPlacement, placementId);
			admobAd.a(adRequest);
		}
	}
	
	
    /**
     * Sends one event in the ads group with the given category and name, and the value prefixed as
     * placementId-<value>. For example, "99" becomes "placementId-99". A null value sends nothing.
     */
    private void trackPlacement (String category, String name, String value) {
    	
    	if (value != null)
    		AnalyticsTracker.getInstance().sendEventWithExtra(AnalyticsTracker.ads,
				category,name,"placementId-"+value);	
    }

     @Override
     public void refresh(){
    	super.refresh();
     }

     /**
      * Checks the partners in a fixed order: inmobi, facebook, then admob. Any non-null ad field
      * is shown once adLoaded is true. An exception from one show call skips the remaining checks
      * and is only printed.
      */
     public void showInterstitial () {
    	 try {
    		 Logger.debug(logTag,"showInterstitial");
			if(inmobiAd!= null && adLoaded)
			{
			    Logger.debug(logTag, "[inmobi interstitial] onBackPressed - show inmobi interstitial");
			    inmobiAd.b();
			}
			if(facebookAd!= null && adLoaded)
			{
			    Logger.debug(logTag, "[facebook interstitial] onBackPressed - show facebook interstitial");
			    facebookAd.show();
			}
			if(admobAd!= null && adLoaded)
			{
			    Logger.debug(logTag, "[admob interstitial] onBackPressed - show admob interstitial");
			    admobAd.b();
			}
    	 }
    	 catch (Exception e) {e.printStackTrace();}
     }

    /**
     * Sends the upload precheck request only when the account state equals ACCOUNT_SIGNED_IN (ignoring
     * case) and the upload item has a precheck. Otherwise nothing is sent, the buttons keep the
     * visibility set in setParams, and hideProgress is not called. Requires uploadItem to be set and
     * listener to be a VideoUpload.
     */
    public void checkUploadAllowed() {
    	String status = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
    			Application.getInstance().getString(R.string.account_state_prop),
    				PropertyDao.ACCOUNT_GUEST);

    	// The cast runs before the status test. A listener that is not a VideoUpload throws here,
    	// even when no request would be sent.
    	VideoUpload videoUpload = ((VideoUpload)listener);

    	if (status.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN) && uploadItem.getPrecheck()!=null)
    	{
    			n.b_2<org.json.JSONObject> onSuccess = new n.b_2<org.json.JSONObject>() {

    				@Override
    				public void a(org.json.JSONObject response) {
    					Logger.debug(logTag, response.toString());
    					try {
    						// Only status "ok", in any case, is handled. Any other status leaves
    						// the buttons unchanged and goes straight to the finally block.
    						String status = response.getString("status");
    						if(status.equalsIgnoreCase("ok") )
    						{
    							JSONObject result = response.getJSONObject("results");
    							// A missing allowed_submit_answer throws here; the catch leaves
    							// the buttons unchanged and hideProgress still runs.
    							boolean allowedSubmitAnswer =  result.getBoolean("allowed_submit_answer");
    							
    		    				// Ad data is optional and is parsed before the allowed check, so
    		    				// an interstitial may load whether or not upload is allowed. Any
    		    				// failure while parsing it is caught here and does not stop the
    		    				// allowed handling below.
    		    				if (result.has("ads_interstitial") && !result.isNull("ads_interstitial")) {
    		    					try {
        	        					JSONObject ads = result.getJSONObject("ads_interstitial");
        	       
        	        					AdPartner primary = null;
        	        					AdPartner secondary = null;
        	        					
        	        					// Only each block's primary partner is used: data_primary
        	        					// supplies primary and data_secondary supplies the
        	        					// fallback. Without a usable primary nothing loads, even
        	        					// if a secondary exists.
        	        					if (ads.has("data_primary") && !ads.isNull("data_primary")) {
        	        						AdItem2 ad = AdItem2.fromJson(ads.getJSONObject("data_primary"));
        	        						if (ad != null)
        	        							primary = ad.getPrimaryPartner();
        	        					}
        	        				
        	        					if (ads.has("data_secondary") && !ads.isNull("data_secondary")) {
        	        						AdItem2 ad = AdItem2.fromJson(ads.getJSONObject("data_secondary"));
        	        						if (ad != null)
        	        							secondary = ad.getPrimaryPartner();
        	        					}

        	        					if (primary != null)
        	        						loadInterstitial(primary, secondary);
        							} catch (Exception e) { e.printStackTrace(); }
    		    				}
    							
    		    				
    							// Both buttons are hidden before the dialog is built, so they stay
    							// hidden even if reading the reason below throws.
    							if (!allowedSubmitAnswer)
    							{
    								recordVideoButton.setVisibility(View.GONE);
    								browseVideoButton.setVisibility(View.GONE);
    								String message = Application.getInstance()
    										.getString(R.string.default_alert);
    								
    								Dialog2.DialogButtonListener buttonListener = null;
    								int reasonCode = 0;
    								// reason_code is read only together with reason_not_allowed.
    								// If the reason is present but the code is missing, getInt
    								// throws, the outer catch skips the dialog, and the buttons
    								// stay hidden. Without a reason, reasonCode stays 0 and the
    								// default alert text is shown.
    								if (result.has("reason_not_allowed") &&
    										!result.isNull("reason_not_allowed"))
    								{
    									message = result.getString("reason_not_allowed");
    									reasonCode = result.getInt("reason_code");
    								}
    								
    								// invalid session: log out and restart from the main screen
    								if (reasonCode == 1107) {
    									message = Application.getInstance()
        										.getString(R.string.session_invalid_message);
    									buttonListener = new Dialog2.DialogButtonListener() {
    										
											@Override
											public void onClick(Dialog2 dialog) {
												Application.getInstance().clearSession();
	    										Intent intent = MainActivity.createIntent(
	    												Application.getInstance());
	    										intent.setFlags(
	    												Intent.FLAG_ACTIVITY_NEW_TASK);
	    										Application.getInstance().startActivity(intent);
	    										dialog.dismiss();
	    										listener.closeScreen();
											}
										};
    								}
    								
    								// For any code other than 1107, buttonListener stays null, so
    								// no click action is passed from here.
    								MessageDialog dialog = new MessageDialog(1,
    										Application.getInstance().getString(R.string.dialog_title_alert),
	    								message
	    								);
    	    						listener.showDialog(dialog,buttonListener);
    							} else {
    								// When upload is allowed, record shows whenever direct
    								// recording is allowed and browse always shows. This holds
    								// even if setParams hid both because the item is not on
    								// schedule now.
    								if (uploadItem.isAllowDirectRecord())
    									recordVideoButton.setVisibility(View.VISIBLE);
    								else
    									recordVideoButton.setVisibility(View.GONE);
    								browseVideoButton.setVisibility(View.VISIBLE);
    							}
    						}
    						
    					} catch (Exception e) { e.printStackTrace(); } finally {
    						// The finally block calls hideProgress on every success-path outcome,
    						// including a non-"ok" status and JSON exceptions; the error listener
    						// calls it as well.
    						listener.hideProgress();
    					}
    				}
    			};

    			// Network errors only log and hide progress. The buttons keep the visibility set
    			// in setParams.
    			n.a_2 onErrorResponse = new n.a_2() {
    				@Override
    				public void a(s error) {
    					Logger.error(logTag, error.toString());
    					listener.hideProgress();
    				}
    			};

    			// Adds adsinterstitial=1 unless the URL already has that parameter. For example,
    			// .../precheck becomes .../precheck?adsinterstitial=1, and .../precheck?id=5
    			// becomes .../precheck?id=5&adsinterstitial=1. On API level 17 or lower the URL is
    			// sent unchanged.
    			String closeEndpoint = uploadItem.getPrecheck().getUrl();
    			Uri uri = Uri.parse(closeEndpoint);
    			String param = uri.getQueryParameter("adsinterstitial");
    			if (param == null && Build.VERSION.SDK_INT > 17) {
    				closeEndpoint += (uri.getQueryParameterNames().size()
    					==	0) ? "?adsinterstitial=1" : "&adsinterstitial=1";
    			}

    			// A missing username, user id or session id is sent as an empty string under its
    			// key, not left out of the form.
    			String username = PropertyDao.getInstance().getValueOrDefault(
    					PropertyDao.GLOBAL_USER,
    					Application.getInstance().getString(R.string.account_username_prop),
    					"");
    			String uid = PropertyDao.getInstance().getValueOrDefault(
    					PropertyDao.GLOBAL_USER,
    					Application.getInstance().getString(R.string.account_user_id_prop),
    					"");
    				String sessionId = PropertyDao.getInstance().getValueOrDefault(
    				PropertyDao.GLOBAL_USER,
    				Application.getInstance().getString(R.string.account_session_id_prop),
    						"");
					com.google.a.b.n postParam = com.google.a.b.n.i().
					b("username", username).
					b("user_id", uid).
					b("session_id",sessionId).
					b();
    			// Progress shows just before the post. The success callback, wrapped in a
    			// SessionErrorListener that also gets videoUpload, and the error callback both end
    			// by calling hideProgress.
    			listener.showProgress();
    			ApiManager.getInstance().postForm(logTag, closeEndpoint,
    					new SessionErrorListener(videoUpload,onSuccess), onErrorResponse,postParam);
    		}
    	}

    @Override
	public String getHeaderName() {
		return getResources().getString(R.string.video_uploader);
	}

	@Override
	public void onClick(View view) {
		MessageDialog dialog = null;
		VideoUpload videoUpload = ((VideoUpload)listener);
		// Both buttons share one guard. With no bound service yet, or while the service reports
		// uploads, an info dialog replaces the action. Other view ids do nothing.
		switch (view.getId()) {
		case R.id.record_video_btn:
			if (uploadService == null || uploadService.hasUploads())
				dialog = new MessageDialog(1,
	    				Application.getInstance().getString(R.string.dialog_title_info),
	    				Application.getInstance().getString(R.string.upload_video_alert)
	    				);
			else
				videoUpload.recordVideo();
			break;
		case R.id.browse_video_btn:
			if (uploadService == null || uploadService.hasUploads())
				dialog = new MessageDialog(1,
	    					Application.getInstance().getString(R.string.dialog_title_info),
	    					Application.getInstance().getString(R.string.upload_video_alert)
	    					);
			else
				videoUpload.pickVideo();
			break;

		}
		
    	if (dialog != null)
    		listener.showDialog(dialog, null);
		

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The views are looked up here, so setParams, which writes to them, must run after
		// inflation has finished.
		titleView = (TextView)findViewById(R.id.title_tx);
		updateView = (TextView)findViewById(R.id.update_tx);
		liveNowView = (TextView)findViewById(R.id.live_now_tx);
		descView = (TextView)findViewById(R.id.desc_tx);
		photoView = (ImageView)findViewById(R.id.photo_iv);
		recordVideoButton = (Button)findViewById(R.id.record_video_btn);
		recordVideoButton.setOnClickListener(this);
		browseVideoButton = (Button)findViewById(R.id.browse_video_btn);
		browseVideoButton.setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Binding on attach pairs with unbinding on detach. uploadService stays null until
		// onServiceConnected fires, and onClick treats that as busy.
		Application.getInstance().bindService(
				FileUploadService.getStartIntent(Application.getInstance()), this, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDetachedFromWindow() {
		Application.getInstance().unbindService(this);
		// Cleared by hand because Android does not call onServiceDisconnected for an explicit
		// unbind.
		uploadService = null;
		super.onDetachedFromWindow();
	}

	private FileUploadService uploadService;
	
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		// The binder must be a FileUploadService.UploadBinder, or this cast throws.
		uploadService = ((FileUploadService.UploadBinder)iBinder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		uploadService = null;
	}

	@Override
	public void setParams(Bundle args) {
		// A missing file_upload_extra closes the screen and returns before any view is touched or
		// any request is sent.
		if (args.getSerializable("file_upload_extra")==null) {
			listener.closeScreen();
			return;
		}
		uploadItem = (UploadMenu)args.getSerializable("file_upload_extra");
		titleView.setText(uploadItem.getTitle());
		updateView.setText(uploadItem.getProgramSchedule());
		// getDescription must be non-null here. When it is non-empty, getDescription2 is shown
		// instead if it is set; otherwise the description itself is shown.
		if(uploadItem.getDescription().isEmpty()==false) {
			descView.setVisibility(VISIBLE);
			if(uploadItem.getDescription2()!=null) {
				descView.setText(uploadItem.getDescription2());
			} else {
				descView.setText(uploadItem.getDescription());
			}
		}else{
			descView.setVisibility(GONE);
		}
		// When not on schedule, both buttons are hidden. Only record is set again below, so browse
		// stays hidden unless checkUploadAllowed finds upload allowed.
		if(uploadItem.isOnScheduleNow()==false){
			recordVideoButton.setVisibility(View.GONE);
			browseVideoButton.setVisibility(View.GONE);
		}
		liveNowView.setVisibility(View.GONE);
		
		g_2.
		a((Activity)listener).
		a(uploadItem.getImageLarge()).
		j().
		b(R.drawable.placeholder900).
		a(R.drawable.placeholder900).
		a((new com.b.a.h.b.g<Bitmap>(){
			@Override
			public void a(Bitmap resource, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
				photoView.setImageBitmap(resource);
			}
		}));

		// The record button shows only when direct recording is allowed and the item is on
		// schedule now.
		if (uploadItem.isAllowDirectRecord() && uploadItem.isOnScheduleNow())
			recordVideoButton.setVisibility(View.VISIBLE);
		else
			recordVideoButton.setVisibility(View.GONE);
		// This runs last, after every view is set, so the reply handling in checkUploadAllowed can
		// override the button visibility chosen above.
		checkUploadAllowed();
	}
}
