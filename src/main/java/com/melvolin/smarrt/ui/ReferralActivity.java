/*
 * Shows the user's referral code and a remotely configured announcement, and opens a share when
 * the referral button is tapped. onCreate reads the code from the stored account nickname property
 * and sends one analytics page event that carries it. The announcement and the share text and URL
 * all come from RemoteConfigManager; the share values are read only at tap time.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.RemoteConfigManager;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;

import tr.xip.errorview.ErrorView;

public class ReferralActivity extends SingleInstanceActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView referralText;
    private TextView announcementText;
    private ErrorView errorView;
    private final String TAG = ReferralActivity.class.getSimpleName();
    private String referralCode;

    public static Intent createIntent(Context context) {
        return new Intent(context, ReferralActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Both values are read on each tap, so the share uses whatever the remote config holds at
        // that moment.
        String referralTxt = RemoteConfigManager.getInstance().getConfigValue("share_referral_string");
        String referralUrl = RemoteConfigManager.getInstance().getConfigValue("share_referral_url");
        Application.getInstance().shareText(referralTxt, referralUrl, "Share your code with");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral);

        referralText = (TextView) findViewById(R.id.referral_tx);
        announcementText = (TextView) findViewById(R.id.announcement_tx);
        errorView = (ErrorView) findViewById(R.id.error_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        ((TextView) toolbar.findViewById(R.id.text_bar)).setText(R.string.referal_menu);
        toolbar.findViewById(R.id.text_bar).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.logo_bar).setVisibility(View.GONE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Application.getInstance().addObject(this);

        // The stored nickname value is what is displayed and reported as the referral code.
        referralCode = PropertyDao.getInstance().getValue(PropertyDao.GLOBAL_USER, getString(R.string.account_nickname_prop));
        referralText.setText(referralCode);

        try{
            // Any exception from the analytics call is logged, so tracking cannot stop the screen
            // from being built.
            AnalyticsTracker.getInstance().sendEventWithExtra(AnalyticsTracker.pages, AnalyticsTracker.referralPage, AnalyticsTracker.menuId, referralCode);
        }catch (Exception e){
            e.printStackTrace();
        }

        String announcementString = RemoteConfigManager.getInstance().getConfigValue("announcement_referral_string");
        // When the config value is null, the text view keeps the text it already has from the
        // layout.
        if (announcementString != null){
            announcementText.setText(announcementString);
        }

        // The activity itself handles the click, so tapping the button runs onClick above.
        findViewById(R.id.referral_btn).setOnClickListener(this);
    }
}
