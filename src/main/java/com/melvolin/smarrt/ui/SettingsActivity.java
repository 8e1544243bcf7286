/*
 * Shows the app's settings list under a toolbar that is spliced into the framework preference
 * layout, and routes taps on single entries to other screens or stored flags. onCreate registers
 * the activity with ActivityNavigator and sets the theme. onPostCreate runs once the content view
 * exists: it builds the toolbar, then calls setupPreferences, which loads the preference XML,
 * wires click listeners and adds a version header. Storing a new API server value calls logout,
 * which ends the process either after a server logout request or directly after a delay.
 */
package com.melvolin.smarrt.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.h;
import com.a.a.j;
import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.Prefs;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;
import com.melvolin.smarrt.util.PreferenceTitleUtil;

import org.json.JSONObject;

/**
 * The activity is itself the click and change listener, so the keys registered in setupPreferences
 * all come back to onPreferenceClick and onPreferenceChange below.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, SettingsActivity.class);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration with the shared navigator comes before the superclass call; resume, pause
        // and destroy are forwarded to the same navigator further down.
        ActivityNavigator.getInstance().trackActivity(this);

        super.onCreate(savedInstanceState);

        // Add a custom theme to add toolbars
        setTheme(R.style.AppTheme_SettingList);

        if (isFinishing()) {
            // make sure onCreate is not run in the finishing
            return;
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Create views
        AppBarLayout appBarLayout;

        // On API 14 and above the list sits three parents deep inside a LinearLayout root, and the
        // cast fails with ClassCastException if the framework layout differs from that shape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // Insert AppBarLayout on to the top by hierarchy manipulation
            final View content = findViewById(android.R.id.list);
            final LinearLayout root = (LinearLayout) content.getParent().getParent().getParent();
            // Remove the padding of the root view
            root.setPadding(0, 0, 0, 0);
            // Add a toolbar to the root view
            appBarLayout = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            // Index 0 puts the toolbar above the list inside the vertical root.
            root.addView(appBarLayout, 0);


        } else {

            // Below API 14: rebuild the content view with the list padded below the toolbar
            ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
            // The list is taken to be the content view's first child; it is detached by
            // removeAllViews and added back once its top padding is set.
            ListView mListView = (ListView) mContentView.getChildAt(0);
            mContentView.removeAllViews();
            appBarLayout = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, mContentView, false);

            TypedValue typedValue = new TypedValue();
            int padding = 0;
            // The list's top padding becomes the theme's actionBarSize converted to pixels, e.g.
            // 56dp at density 2.0 gives 112 px.
            if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                int toolbarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
                padding = toolbarSize;

            } else {
                // The toolbar was only inflated, not measured or laid out, so its height here is 0
                // and the list then gets no top padding.
                padding = appBarLayout.getHeight();
            }
            mListView.setPadding(0, padding, 0, 0);
            mContentView.addView(mListView);

            // Added after the list so the toolbar is drawn over the padded top area of the list.
            mContentView.addView(appBarLayout);
        }

        // Setup Toolbar
        final LinearLayout toolbarParent = (LinearLayout) appBarLayout.getChildAt(0);
        final Toolbar toolBar = (Toolbar) toolbarParent.getChildAt(0);

        // Set a custom navigation icon on the toolbar
        toolBar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_setting);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon calls finish directly, while the home menu item goes through
                // onBackPressed.
                finish();
            }
        });

        // Context.getColor only exists from API 23, so older versions fall back to
        // Resources.getColor.
        toolBar.setTitleTextColor(Build.VERSION.SDK_INT >= 23 ?
                getColor(R.color.med_blue) :
                getResources().getColor(R.color.med_blue));

        // Initialize views
        setupPreferences();
    }

    @Override
    protected void onResume() {
        // Each lifecycle callback tells the navigator first and then calls the superclass.
        ActivityNavigator.getInstance().onResume(this);
        super.onResume();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; every other id goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        ActivityNavigator.getInstance().onPause(this);
        super.onPause();
    }

    // Set by a first tap on the version label; a second tap within 2 seconds opens the intro
    private boolean exitArmed = false;

    @Override
    protected void onDestroy() {
        ActivityNavigator.getInstance().onDestroy(this);
        super.onDestroy();
    }

    private void setupPreferences() {
        // Titles are split only after the XML is inflated, so every preference on the screen is
        // seen.
        addPreferencesFromResource(R.xml.setting);
        PreferenceTitleUtil.splitTitleAndSummary(getPreferenceScreen());

        // Each of these keys must exist in R.xml.setting, because findPreference returns null for
        // an unknown key and the call would throw NullPointerException. onPreferenceClick
        // dispatches on these same keys.
        findPreference("language").setOnPreferenceClickListener(this);
        findPreference("feedback").setOnPreferenceClickListener(this);
        findPreference("rating").setOnPreferenceClickListener(this);
        findPreference("term_of_use").setOnPreferenceClickListener(this);
        findPreference("privacy_policy").setOnPreferenceClickListener(this);
        findPreference("video_upload").setOnPreferenceClickListener(this);

        // Leading header
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a null root the attach flag has no effect, so the header is returned detached and
        // is added to the list below.
        final View header = inflater.inflate(R.layout.setting_top, null, true);
        // The label text is built from a fixed string literal, not from package information.
        final String versionName = "1.2.3";
        final String verTxt = "Version " + String.valueOf(versionName);
        final TextView buildVer = (TextView) header.findViewById(R.id.build_version);
        buildVer.setText(verTxt);
        buildVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap sets the flag and schedules its reset 2000 ms later. A tap while
                // armed starts IntroActivity without clearing the flag, so each further tap before
                // the reset starts it again. The Handler is bound to the UI thread's looper,
                // because click callbacks run there.
                if (exitArmed)
                    startActivity(IntroActivity.createIntent(SettingsActivity.this));
                else {
                    exitArmed = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitArmed = false;
                        }
                    }, 2000);
                }
            }
        });

        // The header sits above the first preference row in the list.
        getListView().addHeaderView(header);


        {
            // Setup API SERVER LIST


            final ListPreference e = (ListPreference) findPreference("api_server_preference");

            // The summary shows the stored server value, or the production string when nothing is
            // stored yet.
            if (e.getValue() != null) {
                e.setSummary(e.getValue());
            } else {
                e.setSummary(R.string.api_production);
            }

            // The entry is removed from the screen after its summary is set, and is looked up
            // again by key for the removal.
            getPreferenceScreen().removePreference(findPreference("api_server_preference"));
        }

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {

        // Every change is logged by key, whatever preference it comes from.
        Logger.debug(com.facebook.login.widget.a_2.a, "onPreferenceChange -- " + preference.getKey());

        // Only the API server key gets handling. Returning true for every key lets the framework
        // keep each new value.
        if (preference.getKey().equalsIgnoreCase("api_server_preference")) {
            Logger.debug(com.facebook.login.widget.a_2.a, "value -- " + value.toString());

            preference.setSummary(value.toString());

            // Only act when the value differs from the stored api server
            Prefs.getInstance();
            // The new value is compared case-insensitively with the stored server, which defaults
            // to the production string. If they are equal, nothing is written and no logout
            // happens.
            if (!Prefs.getString("api_server", Application.getInstance().getString(R.string.api_production)).equalsIgnoreCase(value.toString())) {
                Prefs.putString("api_server", value.toString());
                Logger.debug(com.facebook.login.widget.a_2.a, "changed");
                // The value is written before logout, which ends the process, so the new server is
                // what stays stored.
                logout();
            }
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // url and preTitle are only assigned in the term and privacy branches, which are the only
        // paths that reach the web view intent.
        String url;
        int preTitle = 0;
        Intent intent = null;
        boolean checked;
        // The system language screen is opened by explicit class name. Any failure to start it,
        // including ActivityNotFoundException, is caught and only printed.
        if (preference.getKey().equals("language")) {
            try {
                Intent mLanguageIntent =
                        new Intent(Intent.ACTION_MAIN);
                mLanguageIntent.setClassName("com.android.settings",
                        "com.android.settings.LanguageSettings");
                startActivity(mLanguageIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            if (preference.getKey().equals("feedback")) {
                //Open feed back activity
                intent = ContactUsActivity.newIntent(this);
                startActivity(intent);
            } else if (preference.getKey().equals("rating")) {
                // The store app's market scheme is tried first. If no activity handles it, a web
                // page for the same package id is opened instead.
                final String appPackageName = AppUtils.getPackageName(this);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            } else {
                if (preference.getKey().equals("term_of_use")) {
                    url = getString(R.string.term_url);
                    preTitle = R.string.term_title;

                } else if (preference.getKey().equals("privacy_policy")) {
                    url = getString(R.string.privacy_policy_url);
                    preTitle = R.string.privacy_title;
                } else if (preference.getKey().equals("video_upload")) {
                    // By the time this listener runs, the framework has already toggled the
                    // checkbox, so isChecked gives the new state to copy into Prefs.
                    checked = ((CheckBoxPreference) preference).isChecked();
                    Prefs.putBoolean("video_upload", checked);
                    return false;
                } else {
                    return false;
                }
                // The web view gets the resolved title string and the URL chosen above.
                intent = WebviewActivity.createIntent(this, getString(preTitle), url);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        // Every path returns false, so the framework goes on with its default click handling
        // afterwards.
        return false;
    }

    /**
     * Reads the stored account state. A signed-in account posts a logout form and exits only after
     * an "ok" reply. Any other state exits after the same 1200 ms delay with no request.
     */
    private void logout() {
        // Accounts default to ACCOUNT_GUEST. Only ACCOUNT_SIGNED_IN accounts call the server before exiting.
        String accountState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);

        if (accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {

            // Missing username, user id or session id values are sent as empty strings.
            String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
            String accountId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
            String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");

            n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    Logger.debug(com.facebook.login.widget.a_2.a, response.toString());
                    try {
                        // A status of "ok", in any case, clears the session and schedules the
                        // exit. Any other status shows the server's error message, or the default
                        // alert when no error object is present.
                        if (response.getString("status").equalsIgnoreCase("ok")) {
                            Application.getInstance().clearSession();
                            Application.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Exits with a nonzero status from the Application's delayed
                                    // runnable, after the 1200 ms wait.
                                    System.exit(1);
                                }
                            }, 1200L);
                        } else {
                            String displayMessage = getString(R.string.default_alert);
                            // If "error" is absent, the default alert text is shown instead.
                            if (response.optJSONObject("error") != null) {
                                displayMessage = response.optJSONObject("error").getString("message");
                            }

                            MessageDialog dialog = new MessageDialog(1,
                                    getString(R.string.dialog_title_info),
                                    displayMessage);
                            Application.getInstance().showDialog(SettingsActivity.this,
                                    dialog,
                                    getString(R.string.dialog_ok_btn));
                        }

                    } catch (Exception e) {

                    } finally {
                        // dismiss progress dialog if exist
                        Application.getInstance().dismissProgress(SettingsActivity.this);
                    }

                }
            };

            // The alert text is chosen by error type: r gives the timeout string, j or h gives the
            // no-internet string, and anything else uses the error's own message, or "Unknown
            // Error!" when that message is null. No exit happens on this path.
            n.a_2 errorListener = new n.a_2() {
                @Override
                public void a(s error) {
                    Logger.error(com.facebook.login.widget.a_2.a, error.toString());
                    // dismiss progress dialog if exist
                    Application.getInstance().dismissProgress(SettingsActivity.this);
                    // Display a message to the user
                    String message = "Unknown Error!";
                    if (error instanceof r) {
                        message = Application.getInstance().getString(R.string.error_timeout);

                    } else if (error instanceof j || error instanceof h) {
                        // handle network failure
                        message = Application.getInstance().getString(R.string.no_internet_connection);


                    } else {
                        // use the error message if available
                        if (error.getMessage() != null) {
                            message = error.getMessage();
                        }
                    }
                    MessageDialog dialog = new MessageDialog(1,
                            getString(R.string.dialog_title_alert),
                            message);
                    Application.getInstance().showDialog(SettingsActivity.this,
                            dialog,
                            getString(R.string.dialog_ok_btn));
                }
            };

            // Display Progress Bar
            Application.getInstance().showProgress(this, null);

            // The form carries three fields: session id, username and user id.
            com.google.a.b.n params = com.google.a.b.n.i()

                    .b("session_id", sessionId)
                    .b("username", username)
                    .b("user_id", accountId)
                    .b();

            // The request is tagged "logout" and posted to the API manager's logout URL. The
            // success listener is passed through a SessionErrorListener built with this activity.
            ApiManager.getInstance().postForm("logout", ApiManager.getInstance().logoutUrl, new SessionErrorListener(this, (successListener)), errorListener, params);
        } else {
            // Non-ACCOUNT_SIGNED_IN accounts skip the request and exit after the same 1200 ms delay.
            Application.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Same nonzero exit as the success path, reached without contacting the
                    // server.
                    System.exit(1);
                }
            }, 1200L);

        }

    }
}
