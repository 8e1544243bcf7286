/*
 * Lets a signed-in user change the password. The toolbar's icon item opens a confirmation dialog,
 * and its callback runs changePassword, which checks the three fields on the device and then posts
 * the stored username, user id and session id together with the three passwords to the
 * password-change URL. On a status of ok, the button of the success dialog sets RESULT_OK and
 * closes the screen; any other parsed response shows an info dialog. The show-password check box
 * switches all three fields between visible and masked text together.
 */
package com.melvolin.smarrt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a.n;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.Logger;

import org.json.JSONObject;

public class ChangePasswordActivity extends SingleInstanceActivity implements View.OnClickListener{


    private static String TAG = ChangePasswordActivity.class.getSimpleName();

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private CheckBox showPasswordCheckBox;
    private Toolbar toolbar;

    public static Intent createIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        oldPasswordInput = (EditText) findViewById(R.id.old_password_ed);
        newPasswordInput = (EditText) findViewById(R.id.new_password_ed);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_password_ed);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.show_password_cb);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //set up action bar
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final TextView text_bar = (TextView) toolbar.findViewById(R.id.text_bar);
        text_bar.setText(getString(R.string.change_password_title));
        toolbar.findViewById(R.id.text_bar).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.logo_bar).setVisibility(View.GONE);

        setSupportActionBar(toolbar);

        // Sets the same input type on all three fields, so they always share one visibility:
        // checked picks a visible password, unchecked picks a masked one.
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

                if (!isChecked) inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

                oldPasswordInput.setInputType(inputType);
                newPasswordInput.setInputType(inputType);
                confirmPasswordInput.setInputType(inputType);
            }
        });

    }

    /**
     * Runs every check before returning, so each bad field shows its own error at once; only when
     * none fail does it show progress and send the request.
     */
    private void changePassword() {

        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        //Reset previous error
        oldPasswordInput.setError(null);
        newPasswordInput.setError(null);
        confirmPasswordInput.setError(null);

        // Set by any failing check, so one bad field is enough to stop the request.
        boolean error = false;
        //Validation
        if (oldPassword.isEmpty()) {
            oldPasswordInput.setError(getString(R.string.enter_old_password_alert));
            error = true;
        }
        if (newPassword.isEmpty()){
            newPasswordInput.setError(getString(R.string.enter_new_password_alert));
            error = true;
        }
        if (confirmPassword.isEmpty()){
            confirmPasswordInput.setError(getString(R.string.enter_confirm_password_alert));
            error = true;
        }
        // The length check counts characters, so 6 to 30 pass: "abc12" with 5 characters fails,
        // and so does any 31-character password.
        if (!newPassword.isEmpty() && (newPassword.length() < 6 || newPassword.length() > 30)){
            newPasswordInput.setError(getString(R.string.invalid_new_password_alert));
            error = true;
        }
        // Only ASCII letters and digits are allowed, so "abc_123" fails. This check shares the
        // message that tells both rules, so either failure shows the same text.
        if (!newPassword.isEmpty() && !newPassword.matches("^[a-zA-Z0-9]*$")){
            newPasswordInput.setError(getString(R.string.invalid_new_password_alert));
            error = true;
        }
        // A mismatch is checked only when both fields are filled, so an empty confirm field shows
        // the enter-confirm error and not the mismatch error.
        if (!newPassword.isEmpty() && !confirmPassword.isEmpty() && !newPassword.equals(confirmPassword)){
            confirmPasswordInput.setError(getString(R.string.not_match_password_alert));
            error = true;
        }
        // A failed check stops here, before any progress dialog or network call.
        if (error) return;


        n.b_2<JSONObject> responseListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());
                try {
                    String status = response.getString("status");

                    // Only the ok status counts as success; the match ignores case, so "OK" also
                    // passes.
                    if (status.equalsIgnoreCase("ok")) {
                        Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
                            @Override
                            public void onClick(Dialog2 dialog) {
                                // The result carries an empty intent; the screen closes only after
                                // the user presses the dialog's button.
                                Intent data = new Intent();
                                setResult(Activity.RESULT_OK, data);
                                dialog.dismiss();
                                finish();
                            }
                        };

                        MessageDialog md = new MessageDialog(1, getString(R.string.dialog_title_info), getString(R.string.password_changed_dialog));
                        Application.getInstance().showDialog(ChangePasswordActivity.this, md,
                                getString(R.string.dialog_ok_btn), listener);
                    } else {
                        // If the response has an error object, its message replaces the default
                        // sign-in alert. An error object without "message" throws, and then the
                        // default alert is shown.
                        String message = getString(R.string.default_alert_signin);

                        if (response.optJSONObject("error") != null)
                            message = response.getJSONObject("error").getString("message");

                        MessageDialog md = new MessageDialog(1, getString(R.string.dialog_title_info), message);
                        Application.getInstance().showDialog(ChangePasswordActivity.this, md,
                                getString(R.string.dialog_ok_btn));
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                    MessageDialog md = new MessageDialog(1, getString(R.string.dialog_title_info), getString(R.string.default_alert_signin));
                    Application.getInstance().showDialog(ChangePasswordActivity.this, md,
                            getString(R.string.dialog_ok_btn));
                } finally {
                    // Dismisses the progress for every parsed response, including one whose
                    // handling threw.
                    Application.getInstance().dismissProgress(ChangePasswordActivity.this);
                }

            }
        };

        // A failed request only logs the error and dismisses the progress; no dialog is shown.
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());

                Application.getInstance().dismissProgress(ChangePasswordActivity.this);
            }
        };

        // Each stored value falls back to an empty string, so the request is still sent if a
        // property is missing.
        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");

        // Shown just before the request is posted; each listener dismisses it when the request
        // ends.
        Application.getInstance().showProgress(this, "");

        // The form carries the session identity and all three passwords; the confirm value is sent
        // as typed even though it already matched the new one.
        com.google.a.b.n params = com.google.a.b.n.i().b("username", username).b("user_id", userId)
                .b("session_id", sessionId).b("password_old", oldPassword).b("password_new", newPassword)
                .b("password_confirm", confirmPassword).b();

        // Posted under the tag "change_password" to passwordChangeUrl; the response listener is
        // passed directly without a session wrapper.
        ApiManager.getInstance().postForm("change_password", ApiManager.getInstance().passwordChangeUrl, responseListener, errorListener, params);

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    /**
     * Hides the text item and shows the icon item, which is the only path in this screen that
     * reaches changePassword.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu_screen, menu);
        menu.findItem(R.id.menu_text).setVisible(false);
        menu.findItem(R.id.menu_icon).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item returns true below, whether or not this switch handled it.
        switch (id) {
            case android.R.id.home:{
                finish();
            } break;
            case R.id.menu_icon: {

                // Builds and shows a confirmation dialog; the callback given to the first a(...)
                // runs changePassword, and the one given to b(...) does nothing.
                new com.afollestad.materialdialogs.f_2.a_2(this)
                        .a("Confirmation")
                        .b(getString(R.string.change_password_confirmation))
                        .c("Yes")
                        .d("No")
                        .a(new com.afollestad.materialdialogs.f_2.j() {
                            @Override
                            public void a(com.afollestad.materialdialogs.f_2 dialog, com.afollestad.materialdialogs.b_2 which) {
                                changePassword();
                            }
                        })
                        .b(new com.afollestad.materialdialogs.f_2.j() {
                            @Override
                            public void a(com.afollestad.materialdialogs.f_2 dialog, com.afollestad.materialdialogs.b_2 which) {
                                //Code blank
                            }
                        })
                        .c();

            } break;

        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
