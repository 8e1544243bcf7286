/*
 * Lets a user request a password reset by email. onClick first validates the entered address
 * locally. It then shows a progress indicator and posts the address, together with the white-label
 * id and language code from resources, to the password-forgot endpoint. The JSON handler shows the
 * server's message in a dialog and logs analytics on success, and both handlers dismiss the
 * progress indicator.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.a.a.n;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.Logger;

import org.json.JSONObject;

public class ForgotActivity extends SingleInstanceActivity implements View.OnClickListener{

	private static String logTag = ForgotActivity.class.getSimpleName();
	private EditText emailField;
	private Toolbar toolbar;
	
	public static Intent createIntent(Context pageContext) {
		final Intent intent = new Intent(pageContext, ForgotActivity.class);
		return intent;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit_forgot_btn:
			final String email = emailField.getText().toString();
			MessageDialog md = null;
			// Empty input and a string failing the platform email pattern each get their own
			// alert, and the early return keeps any request from being sent.
			if (email.isEmpty()) {
				md = new MessageDialog(1, getString(R.string.dialog_title_alert), getString(R.string.enter_email_alert2));
			} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				md = new MessageDialog(1, getString(R.string.dialog_title_alert), getString(R.string.email_invalid_alert));
			}
			if (md != null){
				Application.getInstance().showDialog(this, md, getString(R.string.dialog_ok_btn));
				return;
			}
			
			n.b_2<JSONObject> listener = new n.b_2<JSONObject>() {
				@Override
				public void a(JSONObject response) {
					Logger.debug(logTag, response.toString());
					try {
						// error stays true unless the status equals ok (case-insensitive) and the
						// success dialog was shown. Any other status falls through to the error
						// dialog below.
						boolean error = true;
						if (response.getString("status").equalsIgnoreCase("ok")) {
							JSONObject meta = response.getJSONObject("results");
							String message = getString(R.string.forgot_password_sent);
							// The server's results.message, when present, replaces the default
							// sent-confirmation text.
							if (meta.has("message")){
								message = meta.getString("message");
							}
							MessageDialog md = new MessageDialog(1, getString(R.string.dialog_title_info), message);
							Application.getInstance().showDialog(ForgotActivity.this, md, getString(R.string.dialog_ok_btn));
							error = false;
							
							// Analytics
							AnalyticsTracker.getInstance().sendEvent(AnalyticsTracker.events, AnalyticsTracker.forgotPassword, "user-"+email, -1);
							
							// The same event goes to two trackers: the category event above labels
							// the user as user- plus the email, and the Firebase event carries the
							// email as a parameter.
							Bundle params = new Bundle();
							params.putString(AnalyticsTracker.userEmail, email);
							AnalyticsTracker.getInstance().logFirebaseEvent(AnalyticsTracker.forgotPassword, params);
							
						} 
						if (error){
							String message = getString(R.string.default_alert);
							// The default alert is used unless the response has an error object,
							// and optString keeps the default when that object has no message.
							if (response.optJSONObject("error")!=null){
								message = response.optJSONObject("error").optString("message", message);
							}
							MessageDialog md = new MessageDialog(1, getString(R.string.dialog_title_info), message);
							Application.getInstance().showDialog(ForgotActivity.this, md, getString(R.string.dialog_ok_btn));
						}
					} catch (Exception e) {
						
					}finally{
						// If parsing throws, for example on a missing status or results key, no
						// dialog appears, but this finally block still hides the progress
						// indicator.
						Application.getInstance().dismissProgress(ForgotActivity.this);
					}
				}
			};
			// Request failures are only logged: the progress indicator disappears and no message
			// is shown.
			n.a_2 errorListener = new n.a_2() {
				@Override
				public void a(s error) {
					Logger.error(logTag, error.toString());
					Application.getInstance().dismissProgress(ForgotActivity.this);
				}
			};
			
			final String WHITE_LABEL_ID = getString(R.string.white_label_id);
			final String LANGUAGE_CODE = getString(R.string.language_code);
			// Progress is shown only after validation passes, and the two handlers above dismiss
			// it.
			Application.getInstance().showProgress(this, null);
			com.google.a.b.n postParam = com.google.a.b.n.i()
					.b("username", email)
					.b("white_label_id", WHITE_LABEL_ID)
					.b("language_code", LANGUAGE_CODE)
					.b();
			ApiManager.getInstance().postForm("forgot", 
					ApiManager.getInstance().passwordForgotUrl,
					listener, 
					errorListener, 
					postParam);
			

			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot);
		emailField = (EditText) findViewById(R.id.email_ed);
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

		findViewById(R.id.submit_forgot_btn).setOnClickListener(this);
		Application.getInstance().addObject(this);
	}

	@Override
	protected void onDestroy() {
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
