/*
 * Builds a feedback email from the typed message and hands it to a mail app through a mailto
 * ACTION_SENDTO intent. The subject and recipient come from remote config keys. A footer with
 * username, user id, app version name/code and device/model is added below the message.
 */
package com.melvolin.smarrt.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.RemoteConfigManager;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.util.AppUtils;

public class ContactUsActivity extends SingleInstanceActivity implements View.OnClickListener {

    private Toolbar toolbar;

    /**
     * Needs no extras; everything is read when submit is pressed.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ContactUsActivity.class);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.submit_btn){

            // Remote config values are read at tap time, so the subject and recipient follow the
            // latest fetched config.
            String subject = RemoteConfigManager.getInstance().getConfigValue("subject_feedback_string");
            String email = RemoteConfigManager.getInstance().getConfigValue("recipient_feedback_string");
            String message = ((EditText) findViewById(R.id.message_ed)).getText().toString();

            String userName = PropertyDao.getInstance().getValueOrDefault(
                    PropertyDao.GLOBAL_USER,
                    this.getString(R.string.account_username_prop),
                    "");
            String userId = PropertyDao.getInstance().getValueOrDefault(
                    PropertyDao.GLOBAL_USER,
                    this.getString(R.string.account_user_id_prop),
                    "");
            // Version name and version code are joined with "/", as are device and model.
            String appVersion = AppUtils.getAppVersionName(ContactUsActivity.this) + "/"+AppUtils.getVersionCode(ContactUsActivity.this);
            String deviceType = Build.DEVICE+"/"+Build.MODEL;

            String textEmail = "Username: "+userName+"\nUser ID: "+userId+"\nApp Version: "+appVersion+"\nDevice Type: "+deviceType;

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            // Seven newlines separate the typed message from the diagnostic footer.
            intent.putExtra(android.content.Intent.EXTRA_TEXT, message+"\n\n\n\n\n\n\n"+textEmail);
            intent.setData(Uri.parse("mailto:"+email));
            try {
                // If no app handles mailto, the exception is caught and the user stays on this
                // screen with the message still typed.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles mailto links; stay on this screen.
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        (findViewById(R.id.submit_btn)).setOnClickListener(this);
        Application.getInstance().applyTransparentWindow(this);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is set to an empty string, so the toolbar shows only the back arrow.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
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
