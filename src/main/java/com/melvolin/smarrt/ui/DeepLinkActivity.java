/*
 * Routes incoming links to a screen of this app or to another app, then closes itself once it has
 * started that screen or shown an error. onCreate picks the source: a serialized Deeplink extra, a
 * ContentRequest extra whose URL is fetched to get a Deeplink, or a plain URI from the "uri" extra
 * or the intent data. handleDeepLink dispatches on the URI scheme: "tvone-bc" links go to
 * openBroadcastDeepLink, "tvone" links go to handleUri, and anything else goes to the system
 * viewer, with a store page as fallback. handleUri switches on the URI host to open menus, log in
 * by session, or open the launcher, referral and redeem screens. The login, referral and broadcast
 * paths check the sign-in state in PropertyDao, and when sign-in is needed, pendingDeepLink and
 * the two request codes let onActivityResult resume the interrupted path.
 */
package com.melvolin.smarrt.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.a.a.h;
import com.a.a.j;
import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.Deeplink;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeepLinkActivity extends BaseStackActivity {
	private static final String TAG = DeepLinkActivity.class.getSimpleName();
	/**
	 * Request code for the sign-in started from the broadcast path; on RESULT_OK, onActivityResult
	 * reopens pendingDeepLink.
	 */
	private final int signInRequestCode = 100;
	/**
	 * Request code for the sign-in started from the referral path; on RESULT_OK, onActivityResult
	 * opens the referral screen.
	 */
	private final int referralRequestCode = 101;
	/**
	 * Set by handleDeepLink just before openBroadcastDeepLink runs, and read again when that
	 * method resumes after sign-in, so it must be non-null whenever openBroadcastDeepLink is
	 * called.
	 */
	private Deeplink pendingDeepLink;

	/**
	 * onCreate reads the "uri" extra only when neither "deeplink" nor "url" is present; it parses
	 * it and passes it to handleUri.
	 */
	public static Intent createUriIntent(Context context, String uri) {
		Intent i = new Intent(context, DeepLinkActivity.class);
		i.putExtra("uri", uri);
		return i;
	}

	/**
	 * The notification id becomes the intent action, so intents built for different notifications
	 * differ under Intent.filterEquals even though onCreate never reads the action.
	 */
	public static Intent createDeepLinkIntent(Context context, String notificationId, Deeplink deepLink) {
		Intent i = new Intent(context, DeepLinkActivity.class);
		i.setAction(notificationId);
		// onCreate checks "deeplink" before "url", so this extra wins if both are set.
		i.putExtra("deeplink", deepLink);
		return i;
	}

	/**
	 * onCreate fetches only the URL of this ContentRequest and expects the response's "results"
	 * object to parse into a Deeplink.
	 */
	public static Intent createUrlIntent(Context context, String notificationId, ContentRequest contentRequest) {
		Intent i = new Intent(context, DeepLinkActivity.class);
		i.setAction(notificationId);
		i.putExtra("url", contentRequest);
		return i;
	}

	/**
	 * Dispatches on the URI host, ignoring case. Path segments are read by index, so a missing
	 * segment throws, and the outer catch then dismisses progress and finishes. A null host also
	 * lands in that catch. An unknown host leaves the activity open with the error view shown.
	 */
	private void handleUri(Uri uri) {
		List<String> pathSegments = uri.getPathSegments();
		Logger.debug(TAG, "data - " + uri.getHost()+uri.getPath());
		try {
			// tvone://openmenu
			if (uri.getHost().equalsIgnoreCase("openmenu")) {
				String menuId = pathSegments.get(0);
				if (menuId != null) {
					// On status "ok", takes the first of next_menu, next_question and next_upload
					// present in results; for example, results holding both next_menu and
					// next_upload take the menu branch. If none is present, a type_item of
					// video_streaming or video_category opens the video detail or category screen.
					// Every outcome, including a non-ok status or a parse error, ends in finish().
					n.b<JSONObject> successListener = new n.b<JSONObject>() {
						@Override
						public void a(JSONObject response) {
							Logger.debug(TAG, response.toString());
							try {
								if (response.getString("status").equalsIgnoreCase("ok")) {
									JSONObject results = response.getJSONObject("results");
									JSONObject obj = null;
									boolean isUpload = false;
									if (results.has("next_menu")) {
										obj = results.getJSONObject("next_menu");
									} else if (results.has("next_question")) {
										obj = results.getJSONObject("next_question");
									} else if (results.has("next_upload")) {
										obj = results.getJSONObject("next_upload");
										isUpload = true;
									}
									Intent intent;

									if (obj != null) {
										String url = obj.getString("url");
										String type_item = obj.getString("type_item");
										String method = obj.getString("method");
										boolean useSession = obj.getBoolean("use_session");
										// "POST" in any letter case maps to 2 and any other method
										// maps to 1; for example, "get" gives 1.
										int httpMethod = (method.equalsIgnoreCase("POST")) ? 2 : 1;
										if(!isUpload) {
											// The title comes from results, not from the chosen
											// next_* object.
											String title = results.getString("title");
											ContentRequest request = new ContentRequest(
													ContentType.getTypeContent(type_item), url, httpMethod, useSession);
											intent = ActivityNavigator.getInstance().createMenuIntent(title, request, getApplicationContext());
											// With CLEAR_TOP, if the target activity is already in
											// the task, the activities above it are closed instead
											// of a second copy being stacked.
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										} else {
											// The upload menu is parsed from the whole results
											// object, not only from next_upload.
											UploadMenu uploadMenu = UploadMenu.parse(results);
											intent = VideoUpload.createFileUploadIntent(getApplicationContext(), uploadMenu);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										}

									} else if (results.has("type_item")) {
										String type_item = results.getString("type_item");
										ContentType contentType = ContentType.getTypeContent(
												type_item);
										if(contentType != null) {
											if (contentType == ContentType.video_streaming) {
												ContentItem item = ContentItem.fromJson(results);
												intent = VODDetailsActivity.createVideoIntent(getApplicationContext(), item);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
											} else if (contentType == ContentType.video_category) {
												ContentItem item = ContentItem.fromJson(results);
												intent = VODActivity.createIntent(getApplicationContext(), item);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
											}
										}
									}
								}
								// Also reached when the status is not "ok" or no branch matched,
								// so the activity then closes without showing anything.
								finish();
							} catch (Exception e) {
								e.printStackTrace();
								finish();
							}
						}
					};

					// A failed request only logs and closes; this path shows no dialog.
					n.a errorListener = new n.a() {
						@Override
						public void a(s error) {
							Logger.error(TAG, error.toString());
							finish();
						}
					};

					// Guests send these as form params; for signed-in users the values are instead
					// appended to the URL below.
					Map<String, String> params = com.google.a.b.n.<String, String>i()
							.b("white_label_id", getString(R.string.white_label_id))
							.b("menu_id", menuId)
							.b();

					String url = ApiManager.getInstance().pushOpenMenuUrl;
					// A missing state defaults to guest, so only an explicit signed-in value takes
					// the POST branch.
					String state = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
							Application.getInstance().getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
					if (state.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
						String userEmail = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
								Application.getInstance().getString(R.string.account_username_prop), "");
						String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
								Application.getInstance().getString(R.string.account_user_id_prop), "");
						String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
								Application.getInstance().getString(R.string.account_session_id_prop), "");
						com.google.a.b.n userParams = com.google.a.b.n.<String, String>i()
								.b("username", userEmail)
								.b("user_id", userId)
								.b("session_id", sessionId)
								.b();
						// Signed-in users pass the menu parameters as path segments
						if (params.size() != 0) {
							// Values are appended in the map's iteration order; if insertion order
							// is kept, a white label id 7 and menu id 42 turn base URL U into
							// U/7/42.
							for (String key : params.keySet()) {
								String value = params.get(key);
								url += "/"+value;
							}
						}
						// The user's username, user_id and session_id go in the form body.
						ApiManager.getInstance().postForm(TAG, url, successListener, errorListener, userParams);

					} else {
						// The guest request sends white_label_id and menu_id with an empty second
						// map.
						ApiManager.getInstance().getForm(TAG, url, successListener, errorListener, params, Collections.EMPTY_MAP);
					}
				}
			}
			// tvone://login/username/session
			else if (uri.getHost().equalsIgnoreCase("login")) {
				// The segments are username, then session id; for example, a login URI with path
				// /u1/s9 gives userName "u1" and sessionId "s9".
				String userName = pathSegments.get(0);
				String sessionId = pathSegments.get(1);
				// Get the authentication state
				String state = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
						getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
				// Proceed only if not signed in yet
				if (!state.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {

					// On "ok", stores the returned session and profile under GLOBAL_USER, sets
					// auth type "1" and the signed-in state, then opens MainActivity and finishes.
					// Profile fields absent from the response are stored as empty strings.
					// Otherwise it shows error.message, or the default sign-in alert, in a dialog
					// whose button finishes. The finally block dismisses progress on every
					// outcome.
					n.b<JSONObject> successListener = new n.b<JSONObject>() {
						@Override
						public void a(JSONObject response) {
							Logger.debug(TAG, "login_by_session - status: " + response.optString("status"));
							try {
								if (response.getString("status").equalsIgnoreCase("ok")) {
									JSONObject results = response.getJSONObject("results");
									JSONObject profile = results.getJSONObject("profile");

									// session
									String username = results.getString("username");
									String user_id = results.getString("user_id");
									String session_id = results.getString("session_id");

									// profile
									String name = profile.has("fullname") ? profile.getString("fullname") : "";
									String email = profile.has("email") ? profile.getString("email") : "";
									String photoUrl= "";
									if(profile.has("url_picture")){
										photoUrl = profile.getString("url_picture");
									}
									String phone = profile.has("phone_number") ? profile.getString("phone_number") : "";
									String country_code = profile.has("country_code") ? profile.getString("country_code") : "";
									String province = profile.has("province") ? profile.getString("province") : "";
									String dob = profile.has("birth_date") ? profile.getString("birth_date") : "";
									String gender = profile.has("gender") ? profile.getString("gender") : "";

									PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
											getString(R.string.account_auth_type), "1");

									PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
											getString(R.string.account_state_prop), PropertyDao.ACCOUNT_SIGNED_IN);

									// save profile and session
									PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
											getString(R.string.account_username_prop), username);
									PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
											getString(R.string.account_user_id_prop), user_id);
									PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
											getString(R.string.account_name_prop), name);
									PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
											getString(R.string.account_session_id_prop), session_id);
									PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
											getString(R.string.account_email_prop), email);
									PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
											getString(R.string.account_phone_prop), phone);
									PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
											getString(R.string.account_province_prop), province);
									PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
											getString(R.string.account_dob_prop), dob);
									PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
											getString(R.string.account_gender_prop), gender);
									PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
											getString(R.string.account_country_number_prop), country_code);

									// save profile photo url
									Logger.debug(TAG, "photoUrl: "+photoUrl);
									if(photoUrl != null) {
										PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
												getString(R.string.account_profile_photo_url), photoUrl);
									}

									// start MainActivity
									Intent intent = MainActivity.createIntent(DeepLinkActivity.this);
									startActivity(intent);
									finish();

								} else {
									// Used when the response has no "error" object.
									String errMessage = getString(R.string.default_alert_signin);
									JSONObject error = response.optJSONObject("error");
									if (error != null) {
										errMessage = error.getString("message");
									}
									MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_info), errMessage);
									Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
										@Override
										public void onClick(Dialog2 dialog) {
											finish();
										}
									};
									Application.getInstance().showDialog(DeepLinkActivity.this, dialog, getString(R.string.dialog_ok_btn), listener);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								finish();
							} finally {
								Application.getInstance().dismissProgress(DeepLinkActivity.this);
							}
						}
					};

					// An error of type r gets the timeout text and one of type j or h gets the
					// no-connection text. Any other type shows its own message, or "Unknown
					// Error!" when that message is null. The dialog's button finishes the
					// activity.
					n.a errorListener = new n.a() {
						@Override
						public void a(s error) {
							Logger.error(TAG, error.toString());
							Application.getInstance().dismissProgress(DeepLinkActivity.this);
							String errMessage = "Unknown Error!";
							if(error instanceof r) {
								errMessage = Application.getInstance().getString(R.string.error_timeout);
							} else if (error instanceof j || error instanceof h) {
								errMessage = Application.getInstance().getString(R.string.no_internet_connection);
							} else {
								if(error.getMessage() != null) {
									errMessage = error.getMessage();
								}
							}

							MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_alert), errMessage);
							Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
								@Override
								public void onClick(Dialog2 dialog) {
									finish();
								}
							};
							Application.getInstance().showDialog(DeepLinkActivity.this, dialog, getString(R.string.dialog_ok_btn), listener);
							Application.getInstance().dismissProgress(DeepLinkActivity.this);
						}
					};

					// The login_by_session form combines the link's session id and username with
					// device, app and push details from resources and stored properties; a missing
					// push token is sent as "".
					String whiteLabelId = getString(R.string.white_label_id);
					String languageCode = getString(R.string.language_code);
					String platform = getString(R.string.platform);
					String userAgent = getString(R.string.user_agent);
					String appVersion = AppUtils.getVersionString();
					String pushIdentityId = getString(R.string.push_identity_id);
					String pushToken = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
							getString(R.string.token_gcm), "");
					com.google.a.b.n.a paramsBuilder = com.google.a.b.n.i()
							.b("session_id", sessionId)
							.b("username", userName)
							.b("device_id", AppUtils.getDeviceId())
							.b("white_label_id", whiteLabelId)
							.b("language_code", languageCode)
							.b("platform", platform)
							.b("push_identity_id", pushIdentityId)
							.b("push_token_standard",pushToken)
							.b("push_token_voip", "")
							.b("user_agent", userAgent)
							.b("app_version", appVersion);

					// campaign_code is added only when a referral campaign value was stored,
					// because getValue without a default can return null.
					String ref_code = PropertyDao.getInstance().getValue(PropertyDao.GLOBAL_USER,
							getString(R.string.referer_campaign));
					if(ref_code != null) {
						paramsBuilder.b("campaign_code", ref_code);
					}
					com.google.a.b.n params = paramsBuilder.b();

					// Progress is shown before the request; both listeners dismiss it.
					Application.getInstance().showProgress(DeepLinkActivity.this, null);
					ApiManager manager = ApiManager.getInstance();
					// This request is tagged "login_by_session" rather than TAG.
					manager.postForm("login_by_session", ApiManager.getInstance().loginBySessionUrl, successListener, errorListener, params);
				} else {
					// Already signed in: the link is ignored and the activity closes.
					finish();
				}
			}
			// tvone://launcher
			else if (uri.getHost().equalsIgnoreCase("launcher")) {
				Intent intent = MainActivity.createIntent(DeepLinkActivity.this);
				startActivity(intent);
				finish();
			}
			// tvone://referral
			else if (uri.getHost().equalsIgnoreCase("referral")) {
				// Dismiss loading dialog.
				Application.getInstance().dismissProgress(this);
				// Get the authentication state
				String state = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
						getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
				// Ask for sign-in first if not signed in yet
				if (!state.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
					// The OK button starts sign-in for a result under referralRequestCode, and
					// onActivityResult continues from there.
					Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {

						@Override
						public void onClick(Dialog2 dialog) {
							Intent intent2 = SignInActivity.createIntentForResult(DeepLinkActivity.this, true);
							startActivityForResult(intent2, referralRequestCode);
							dialog.dismiss();
						} };

					MessageDialog dialog = new MessageDialog(1,
							getString(R.string.dialog_title_alert), "To open invite friend page, please login first");

					Application.getInstance().showDialog(DeepLinkActivity.this, dialog, this.getString(R.string.dialog_ok_btn),listener);
					// Returns with the activity still open, so the dialog stays up and the sign-in
					// result can come back here.
					return;
				} else {
					Intent intent3 = ReferralActivity.createIntent(DeepLinkActivity.this);
					startActivity(intent3);
					finish();
				}
			}
			// tvone://redeem
			else if (uri.getHost().equalsIgnoreCase("redeem")) {
				// The redeem path opens the marketplace without checking sign-in.
				Intent intent3 = MarketPlaceActivity.newIntent(DeepLinkActivity.this);
				startActivity(intent3);
				finish();
			}
			// ERROR
			else {
				// Progress is dismissed here because this branch leaves the activity on screen.
				Application.getInstance().dismissProgress(this);
				findViewById(R.id.error_view).setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Application.getInstance().dismissProgress(this);
			finish();
		}

	}

	private void handleDeepLink(Deeplink deepLink) {
		try {
			String url = deepLink.getAppDeeplinkUri();
			Logger.debug(TAG, "deeplink - " + url);
			Uri uri = Uri.parse(url);
			if (uri.getScheme().equalsIgnoreCase("tvone-bc")) {
				// Stored first because openBroadcastDeepLink reads the field, both now and again
				// after sign-in.
				pendingDeepLink = deepLink;
				openBroadcastDeepLink();
			} else if (uri.getScheme().equalsIgnoreCase("tvone")) {
				handleUri(uri);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				finish();
			}
		} catch (Exception ex) {
			if(deepLink.getAppPackageName() != null && !deepLink.getAppPackageName().isEmpty()) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + deepLink.getAppPackageName())));
					finish();
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + deepLink.getAppPackageName())));
					finish();
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * A link with exactly two path segments is opened as-is. Any other count requires sign-in; the
	 * stored username and session id are then appended as two more segments and the intent is
	 * limited to the link's package. For example, a path of /live becomes /live/u1/s9 for user u1
	 * with session s9. Guests get a dialog that leads to sign-in under signInRequestCode.
	 */
	private void openBroadcastDeepLink() {
		String url = pendingDeepLink.getAppDeeplinkUri();
		Logger.debug(TAG, "tvone-bc deep - url: " + url);
		Uri uri = Uri.parse(url);
		List<String> pathSegments = uri.getPathSegments();

		// Get the authentication state
		String state = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
				getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);

		try {
			// The sign-in state was read above, outside the try, so when onActivityResult calls
			// this method again it sees the state left by sign-in.
			if (pathSegments.size() != 2) {
				if (!state.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
					Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {

						@Override
						public void onClick(Dialog2 dialog) {
							Intent intent2 = SignInActivity.createIntentForResult(DeepLinkActivity.this, true);
							startActivityForResult(intent2, signInRequestCode);
							dialog.dismiss();
						}
					};

					MessageDialog dialog = new MessageDialog(1,
							getString(R.string.dialog_title_alert), "To open video broadcast, please login first");
					Application.getInstance().showDialog(DeepLinkActivity.this, dialog, this.getString(R.string.dialog_ok_btn), listener);
					// Keeps the activity open to receive the sign-in result.
					return;
				} else {
					String userEmail = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
							getString(R.string.account_username_prop), "");
					String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
							getString(R.string.account_session_id_prop), "");

					url += "/" + userEmail + "/" + sessionId;
					Logger.debug(TAG, "tvone-bc deep - new url with user session appended");
					// The session goes only to the app the link names.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(pendingDeepLink.getAppPackageName()));
				}
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			// Reached after either launch, so the activity closes once the external app has been
			// started.
			finish();
		} catch (Exception ex) {
			// Uses the same store fallback as handleDeepLink, keyed on the pending link's package
			// name.
			if(pendingDeepLink.getAppPackageName() != null && !pendingDeepLink.getAppPackageName().isEmpty()) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + pendingDeepLink.getAppPackageName())));
					finish();
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + pendingDeepLink.getAppPackageName())));
					finish();
				}
			} else {
				finish();
			}

		}
	}

	/**
	 * RESULT_OK from the broadcast sign-in calls openBroadcastDeepLink again, and RESULT_OK from
	 * the referral sign-in opens ReferralActivity. RESULT_CANCELED finishes the activity. Other
	 * result codes leave it open, and other request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == signInRequestCode) {
			if (resultCode == RESULT_OK) {
				openBroadcastDeepLink();
			}
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
		} else if(requestCode == referralRequestCode) {
			if (resultCode == RESULT_OK) {
				Intent intent3 = ReferralActivity.createIntent(DeepLinkActivity.this);
				startActivity(intent3);
				finish();
			}
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
	}

	/**
	 * Progress is shown first, and each path is expected to dismiss it, with onDestroy dismissing
	 * it as a last resort. "deeplink" is checked before "url", and a URI is used only when neither
	 * exists. The "uri" extra wins over the intent data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deeplink);

		Application.getInstance().showProgress(this, null);
		Intent intent = getIntent();
		if(intent.hasExtra("url") || intent.hasExtra("deeplink")) {
			if(intent.hasExtra("deeplink")) {
				Deeplink deeplink = (Deeplink) intent.getSerializableExtra("deeplink");
				handleDeepLink(deeplink);
			} else {
				// With a non-ok status or a parse error, only the progress is dismissed and the
				// activity stays on screen.
				n.b<JSONObject> successListener = new n.b<JSONObject>() {
					@Override
					public void a(JSONObject response) {
						Logger.debug(TAG, response.toString());
						try {
							if (response.getString("status").equalsIgnoreCase("ok")) {
								Deeplink deeplink = Deeplink.fromJson(response.getJSONObject("results"));
								handleDeepLink(deeplink);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							Application.getInstance().dismissProgress(DeepLinkActivity.this);
						}
					}
				};

				n.a errorListener = new n.a() {
					@Override
					public void a(s error) {
						Logger.error(TAG, error.toString());
						Application.getInstance().dismissProgress(DeepLinkActivity.this);
						finish();
					}
				};

				Application.getInstance().showProgress(this, null);
				ContentRequest request = (ContentRequest)getIntent().getSerializableExtra("url");
				// Only the request's URL is used; its content type, HTTP method and session flag
				// are not passed on.
				ApiManager.getInstance().getForm(TAG, request.getUrl(), successListener, errorListener, Collections.EMPTY_MAP, Collections.EMPTY_MAP);
			}
		} else {
			Uri uri =intent.hasExtra("uri") ? Uri.parse(intent.getStringExtra("uri")) : intent.getData();
			handleUri(uri);
		}

	}

	@Override
	protected void onDestroy() {
		// Dismisses any progress still showing for this activity, because several paths finish
		// without doing so.
		Application.getInstance().dismissProgress(this);
		super.onDestroy();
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
