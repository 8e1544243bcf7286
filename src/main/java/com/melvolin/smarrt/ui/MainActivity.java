/*
 * Runs the app's main screen: a navigation drawer whose header shows the account name, avatar and
 * points, and a content frame that swaps between a home fragment and a search fragment. onCreate
 * wires the views, shows the home fragment, fills the drawer's dynamic group first from a cached
 * menu and then from the server, and schedules an interstitial ad request. onResume rereads the
 * account state from PropertyDao every time, toggles drawer items, reloads the avatar only when
 * its stored path changes, and refreshes points. The search action and its collapse both go
 * through showFragment, which records currentFragment so the two fragments are reused rather than
 * recreated. The three ApiManager requests each parse a JSON reply and act only when its status is
 * ok.
 */
package com.melvolin.smarrt.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.s;
import com.b.a.g_2;
import com.b.a.h.b.g;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.PageHistoryCache;
import com.melvolin.smarrt.service2.Prefs;
import com.melvolin.smarrt.service2.RemoteConfigManager;
import com.melvolin.smarrt.ui.comment.SearchFragment;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.MenuItem2;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.FontCache;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.FontTextView;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own drawer item listener and as the click listener registered on the drawer
 * header's avatar.
 */
public class MainActivity extends SingleInstanceActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private static final String TAG = "MainActivity";

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout frameFragment;
    private AppBarLayout appBarLayout;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * finishes the activity.
     */
    private boolean exitPending = false;

    private ImageView navBackground;
    private ImageView avatarView;
    private TextView nameText;
    private TextView pointsText;
    private View pointsPanel;

    /**
     * Static drawer items looked up once in onCreate, whose visibility onResume switches by
     * sign-in state.
     */
    private MenuItem signInItem;
    private MenuItem profileItem;
    private MenuItem videoFavoriteItem;
    private MenuItem referralItem;
    private MenuItem historyItem;

    private SearchFragment searchFragment;
    private HomeFragment homeFragment;
    /**
     * Whichever fragment showFragment last made visible; the search toggle and the search collapse
     * compare it with homeFragment and searchFragment.
     */
    private Fragment currentFragment;

    /**
     * Avatar path or URL last requested; onResume skips the reload when the stored value equals
     * it, and sign-out resets it to empty so the next sign-in loads again.
     */
    private String photoUrl;

    private InputMethodManager inputMethodManager;

    private ImageView shopBar;

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Adds the fragment on first use and only shows it afterwards, hiding every other fragment, so
     * each fragment keeps its state across switches. type picks the slide direction: search enters
     * from the right, main from the left, and null or any other value, as in the first call from
     * onCreate, gives no animation.
     */
    private void showFragment(Fragment fragment, /* "main" or "search" */ String type) {
        currentFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (type != null) {
            if (type.equalsIgnoreCase("search")) {
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            } else if (type.equalsIgnoreCase("main")) {
                transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
            }
        }
        // Adding a fragment that is already attached would throw, so later switches reuse it with
        // show.
        if (!fragment.isAdded()) {
            transaction.add(R.id.frame_fragment, fragment);
        } else {
            transaction.show(fragment);
        }
        // Every fragment the manager holds other than the target is hidden, so only the target
        // stays visible in frame_fragment.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment oldFragment : fragmentList) {
                if (oldFragment != fragment)
                    transaction.hide(oldFragment);
            }
        }
        // Allows the switch even after the activity's state has been saved, at the cost that the
        // change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The request chain hands back a Bitmap directly from get(), so the fetch runs on a background
     * thread and the icon is set on the main thread afterwards. A null or empty URL leaves the
     * icon untouched; an exception while fetching sets ic_video instead, while a null bitmap
     * leaves the icon as it was.
     */
    private void loadMenuIcon(final String iconUrl, final MenuItem item) {
        if (iconUrl == null || iconUrl.isEmpty()) return;

        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(TAG, "icon: " + iconUrl);
                    final Bitmap bitmap = g_2.a(MainActivity.this).a(iconUrl)
                            .j().b(R.drawable.ic_video).c(50, 50).get();
                    if (bitmap != null) {
                        Application.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Menu items are changed here on the main thread; a failure
                                    // while wrapping or setting the bitmap is only printed.
                                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                                    item.setIcon(drawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Application.getInstance().postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            item.setIcon(R.drawable.ic_video);
                        }
                    });
                }
            }
        });
    }

    /**
     * Both kinds of dynamic item listener come through here to open the entry's next menu under
     * its title via ActivityNavigator.
     */
    private void bindMenuAction(String title, ContentRequest nextMenu) {
        ActivityNavigator.getInstance().startMenuItem(title, nextMenu, this);
    }

    /**
     * Reads results.list from the payload. An empty list leaves the drawer untouched, so cached
     * entries stay when the server sends none. A non-empty list first hides every item already in
     * the dynamic_menu group and then appends the new entries, so after the cached call and the
     * network call only the latest set is visible; older items are hidden, not removed.
     */
    private void addMenuItems(JSONObject jsonObject) {
        try {
            JSONArray menuList = jsonObject.getJSONObject("results").getJSONArray("list");
            if (menuList.length() != 0) {
                try {
                    Menu menu = navigationView.getMenu();
                    // This pass also reapplies the menu font to every existing top-level item,
                    // static ones included, each time a non-empty list arrives.
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem menuItem = menu.getItem(i);
                        applyMenuFont(menuItem);

                        if (menuItem.getGroupId() == R.id.dynamic_menu) {
                            menuItem.setVisible(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each entry is parsed and added on its own, so a malformed entry is skipped
                // without dropping the rest.
                for (int a = 0; a < menuList.length(); a++) {
                    try {
                        JSONObject dataObj = menuList.getJSONObject(a);
                        MenuItem2 menuItem2 = MenuItem2.parse(dataObj);
                        addMenuEntry(menuItem2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An entry with a next menu becomes one clickable item; otherwise an entry with children
     * becomes a submenu with one clickable item per child, and an entry with neither adds nothing.
     * New top-level items go into dynamic_menu with id 0 and order 0, which is how addMenuItems
     * finds them to hide later. Every branch returns true.
     */
    private boolean addMenuEntry(final MenuItem2 menuItem) {
        final Menu menu = navigationView.getMenu();
        final ContentRequest nextMenu = menuItem.getNextMenu();
        if (nextMenu != null) {
            MenuItem itemMenu = menu.add(R.id.dynamic_menu, 0, 0, menuItem.getTitle());
            applyMenuFont(itemMenu);

            if (menuItem.getImageIcon() != null) {
                loadMenuIcon(menuItem.getImageIcon(), itemMenu);
            }

            // The click is consumed by returning true; a failure while navigating is only printed.
            itemMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem item) {
                    try {
                        ContentRequest nextMenu = menuItem.getNextMenu();
                        bindMenuAction(menuItem.getTitle(), nextMenu);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });
            return true;
        } else {
            if (menuItem.getChildren() != null) {
                // Only the submenu header carries the dynamic_menu group, so hiding it in
                // addMenuItems also hides its children.
                SubMenu subMenu = menu.addSubMenu(R.id.dynamic_menu, 0, 0, menuItem.getTitle());
                List<MenuItem2> menuItemList = menuItem.getChildren();

                for (int x = 0; x < menuItemList.size(); x++) {
                    final MenuItem2 child = menuItemList.get(x);
                    // Children are added with a title only, so they have no group or id of their
                    // own.
                    final MenuItem childMenu = subMenu.add(child.getTitle());
                    applyMenuFont(childMenu);

                    if (child.getImageIcon() != null) {
                        loadMenuIcon(child.getImageIcon(), childMenu);
                    }

                    childMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(android.view.MenuItem item) {
                            try {
                                // The child's next menu is opened under the child's title.
                                ContentRequest nextMenu = child.getNextMenu();
                                bindMenuAction(child.getTitle(), nextMenu);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return true;
                        }
                    });
                }
            }
            return true;
        }
    }

    /**
     * Posts the stored username, user id and session id to the interstitial endpoint. On an ok
     * reply it takes the primary partner of data_primary and, when present, of data_secondary, and
     * asks AdManager to show an interstitial with both. Nothing is shown unless data_primary
     * yields a partner; the second partner may be null.
     */
    private void loadInterstitialAd() {
        com.a.a.n.b_2<JSONObject> listener = new com.a.a.n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject jsonObject) {
                Logger.debug(TAG, jsonObject.toString());
                try {
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("results");
                        try {
                            // has plus isNull treats a missing key and an explicit JSON null
                            // alike, giving a null AdItem2 instead of an exception.
                            AdItem2 adItem = jsonObject2.has("data_primary") && !jsonObject2.isNull("data_primary") ? AdItem2.fromJson(jsonObject2.getJSONObject("data_primary")) : null;
                            AdItem2 adItem2 = jsonObject2.has("data_secondary") && !jsonObject2.isNull("data_secondary") ? AdItem2.fromJson(jsonObject2.getJSONObject("data_secondary")) : null;
                            AdItem2.AdPartner adPartner = adItem != null ? adItem.getPrimaryPartner() : null;
                            AdItem2.AdPartner adPartner2 = adItem2 != null ? adItem2.getPrimaryPartner() : null;
                            if (adPartner != null) {
                                AdManager.getInstance().showInterstitialAd(MainActivity.this, adPartner, adPartner2);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // This error listener does nothing, so a failed ad request leaves no trace on screen or in
        // the log.
        com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
            @Override
            public void a(s requestError) {

            }
        };

        String url = ApiManager.getInstance().adsInterstitialEventUrl;
        // Missing account values default to empty strings, so a guest still sends all three
        // fields.
        String getUserName = PropertyDao.getInstance()
                .getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
        String getUserId = PropertyDao.getInstance()
                .getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
        String getSessionId = PropertyDao.getInstance()
                .getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");

        com.google.a.b.n params = com.google.a.b.n.i()
                .b("username", getUserName)
                .b("user_id", getUserId)
                .b("session_id", getSessionId)
                .b();

        ApiManager.getInstance()
                .postForm(TAG, url, listener, errorListener, params);
    }

    /**
     * Replaces the item's title with a SpannableString whose whole length carries a FontTextView
     * given the FontCache typeface for 6; a new FontTextView is built on each call.
     * SPAN_INCLUSIVE_INCLUSIVE lets the span grow over text inserted at either end.
     */
    private void applyMenuFont(MenuItem itemMenu) {
        Typeface font = FontCache.getTypeface(getAssets(), 6);
        FontTextView fontTextView = new FontTextView(MainActivity.this);
        fontTextView.setTypeface(font, Typeface.NORMAL);
        SpannableString spannableString = new SpannableString(itemMenu.getTitle());
        spannableString.setSpan(fontTextView, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        itemMenu.setTitle(spannableString);
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable code shows the
     * platform error dialog with request code 9000; any other code is only logged. onCreate
     * ignores the result.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            try {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    Logger.debug(TAG, "Google Play Service need updated/downloaded resultCode " + resultCode + " 9000");
                    GooglePlayServicesUtil.getErrorDialog(resultCode,
                            this, 9000).show();
                } else {
                    Logger.info(TAG, "This device is not supported.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Posts the account fields to pointUrl with the reply handler wrapped in SessionErrorListener,
     * and scans results for the first entry whose point_id is 0; its total_point is shown in the
     * drawer header and stored under the point property. Called from onResume only while signed
     * in.
     */
    private void fetchPoints() {
        com.a.a.n.b_2<JSONObject> listener = new com.a.a.n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject jsonObject) {
                Logger.debug(TAG, jsonObject.toString());
                // The progress indicator is dismissed on every reply that reaches this listener,
                // before the status is checked.
                Application.getInstance()
                        .dismissProgress(MainActivity.this);
                try {
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        JSONArray categoryList = jsonObject.getJSONArray("results");
                        boolean pointFound = false;
                        for (int a = 0; a < categoryList.length(); a++) {
                            JSONObject obj = categoryList.getJSONObject(a);
                            // For results [{point_id:2,...},{point_id:0,total_point:"150"}] the
                            // loop skips the first entry, shows and stores 150, and stops.
                            if (obj.getInt("point_id") == 0) {
                                pointsText.setText(obj.getString("total_point"));
                                try {
                                    PropertyDao.getInstance()
                                            .setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_point_prop),
                                                    obj.getString("total_point"));
                                } catch (Exception e) {
                                    Logger.error(TAG, e.getMessage());
                                }
                                pointFound = true;
                                break;
                            }
                        }

                        // With no matching entry the stored value becomes "0", but the text
                        // already on screen is left as it was.
                        if (!pointFound) {
                            PropertyDao.getInstance()
                                    .setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_point_prop),
                                            "0");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
            @Override
            public void a(s requestError) {
                Logger.error(TAG, requestError.toString());
            }
        };

        String getUserName = PropertyDao.getInstance()
                .getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
        String getUserId = PropertyDao.getInstance()
                .getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
        String getSessionId = PropertyDao.getInstance()
                .getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");

        com.google.a.b.n params = com.google.a.b.n.i()
                .b("username", getUserName)
                .b("user_id", getUserId)
                .b("session_id", getSessionId)
                .b();


        ApiManager.getInstance()
                .postForm(TAG, ApiManager.getInstance().pointUrl, new SessionErrorListener(this, listener), errorListener, params);
    }


    /**
     * Runs only while no advertising_id is stored. The lookup runs in doInBackground, off the main
     * thread, and onPostExecute writes the result to Prefs on the main thread.
     */
    private void fetchAdvertisingId() {
        if (Prefs.getString("advertising_id", null) == null) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    AdvertisingIdClient.Info advertisingIdInfo = null;
                    String result = null;

                    try {
                        advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When the lookup failed, advertisingIdInfo is still null, so this call
                    // throws, is caught, and the returned result stays null.
                    try {
                        result = advertisingIdInfo.getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String advertisingId) {
                    Logger.debug(TAG, "getAdvertisingID - advertising id: " + advertisingId);

                    Prefs.getInstance().putString("advertising_id", advertisingId);
                }
            }.execute();
        }
    }

    /**
     * Requests the drawer menu with the white_label_id string resource and an empty map as the
     * last argument. On an ok reply with useCache true, the raw JSON is first saved through
     * PageHistoryCache under the hamburger URL, then passed to addMenuItems. onCreate calls this
     * with true after applying any cached menu, so a non-empty server list hides the cached
     * entries and is stored for the next launch.
     */
    public void fetchMenu(final boolean useCache) {
        com.a.a.n.b_2<JSONObject> listener = new com.a.a.n.b_2<JSONObject>() {
            @Override
            public void a(final JSONObject jsonObject) {
                Logger.debug(TAG, jsonObject.toString());
                try {
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        if (useCache) {
                            String url = ApiManager.getInstance().menuHamburgerUrl;
                            PageHistoryCache.getInstance()
                                    .saveHamburgerMenuEvent(url, jsonObject.toString());
                        }

                        addMenuItems(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
            @Override
            public void a(s requestError) {
                Logger.error(TAG, requestError.toString());
            }
        };

        com.google.a.b.n params = com.google.a.b.n.i()
                .b("white_label_id", getString(R.string.white_label_id))
                .b();
        String url = ApiManager.getInstance().menuHamburgerUrl;
        ApiManager.getInstance().getForm(TAG, url, listener, errorListener, params, Collections.emptyMap());
    }

    /**
     * Maps each static drawer id to the activity it opens. Any id not listed, including the id 0
     * given to dynamic items, returns true at once; nav_youtube_test passes the check with no
     * intent and so reaches the error log instead of starting anything. Every path returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Intent intent = null;
        int id = item.getItemId();

        if (id == R.id.nav_signin) {
            intent = SignInActivity.createIntent(this);
        } else if (id == R.id.nav_profile) {
            intent = ProfileActivity.createIntent(this);
        } else if (id == R.id.nav_video_favorite) {
            intent = VODFavoriteActivity.createIntent(this);
        } else if (id == R.id.nav_referal) {
            intent = ReferralActivity.createIntent(this);
        } else if (id == R.id.nav_setting) {
            intent = SettingsActivity.createIntent(this);
        } else if (id == R.id.nav_history) {
            intent = new Intent(this, HistoryActivity.class);
        } else if (id == R.id.nav_inbox) {
            intent = InboxActivity.createIntent(this);
        } else if (id != R.id.nav_youtube_test) {
            return true;
        }

        if (intent != null) {
            startActivity(intent);
        } else {
            Logger.error(TAG, "invalid click listener for this menu");
        }

        return true;
    }

    /**
     * An open drawer is closed first. Otherwise the first press sets exitPending, shows a toast
     * and posts a reset after 2000 ms, and a press inside that window finishes the activity.
     * Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms show the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (exitPending == true) {
                finish();
                return;
            }

            exitPending = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // new Handler() binds to the calling thread's looper, the main thread here, so the
            // reset runs on the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Only the avatar registers this listener. A signed-in account opens the profile; any other
     * state, guest being the default, shows an info dialog whose OK button opens sign-in and then
     * dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.avatar) {

            String state = PropertyDao.getInstance()
                    .getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
            if (state.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
                startActivity(ProfileActivity.createIntent(this));
            } else {
                // show sign in dialog
                Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog2 dialog) {
                        startActivity(SignInActivity.createIntent(MainActivity.this));
                        dialog.dismiss();
                    }
                };

                MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_info),
                        getString(R.string.not_signin_alert));

                Application.getInstance().showDialog(this, dialog, getString(R.string.dialog_ok_btn), listener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        // Needs no views, so it starts before the layout lookups; its work runs in the background.
        fetchAdvertisingId();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.frame_activity);
        frameFragment = (FrameLayout) findViewById(R.id.frame_fragment);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        shopBar = (ImageView) findViewById(R.id.shop_bar);
        // Opens the marketplace; remote config may hide this icon further down.
        shopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MarketPlaceActivity.newIntent(MainActivity.this));
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // let's set toolbar title empty
        toolbar.setTitle("");

        Application.getInstance().applyTransparentWindow(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Besides the hamburger toggle, onDrawerSlide moves the whole content layout sideways by
        // the drawer's width times slideOffset, so the content is pushed instead of covered; a 300
        // px drawer at offset 0.5 shifts content by 150 px. The drawer is brought to front and the
        // scrim made transparent on every slide event.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                float slideX = drawerView.getWidth() * slideOffset;
                coordinatorLayout.setTranslationX(slideX);

                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
                drawerLayout.setScrimColor(Color.TRANSPARENT);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Matches the toggle icon to the drawer's current open or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps menu icons, including loaded bitmaps, in their own colors.
        navigationView.setItemIconTintList(null);

        // These lookups reach only the inflated static items; dynamic entries are added later and
        // are not held in fields.
        signInItem = navigationView.getMenu().findItem(R.id.nav_signin);
        profileItem = navigationView.getMenu().findItem(R.id.nav_profile);
        videoFavoriteItem = navigationView.getMenu().findItem(R.id.nav_video_favorite);
        referralItem = navigationView.getMenu().findItem(R.id.nav_referal);
        historyItem = navigationView.getMenu().findItem(R.id.nav_history);

        // Starts empty so the first signed-in onResume sees a different path and loads the avatar.
        photoUrl = "";

        /*
        * Menu Header Item
        * */
        navBackground = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.nav_img_background);
        avatarView = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.avatar);
        nameText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.name_tx);
        pointsPanel = navigationView.getHeaderView(0).findViewById(R.id.points_panel);
        pointsText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.points_tx);
        avatarView.setOnClickListener(this);

        // Each fragment is created once per activity instance; showFragment later only shows or
        // hides it.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }

        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }

        // No type is given, so the first display has no animation.
        showFragment(homeFragment, null);

        /*
        * Check if market_icon is enable or not
        * */
        try {
            // Only the value 0, in any case, hides the shop icon. Any other value leaves it, and a
            // null value makes the comparison throw, which is caught and also leaves it visible.
            String marketShow = RemoteConfigManager.getInstance().getConfigValue("market_icon_show");
            if (marketShow.equalsIgnoreCase("0")) {
                shopBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cached menu is read on a background thread; applying it and starting fetchMenu both
        // happen afterwards on the main thread, so the server reply always arrives after the
        // cached entries are in place. If reading the cache throws, nothing is posted and
        // fetchMenu is not called.
        Application.getInstance()
                .runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject cachedMenu = PageHistoryCache.getInstance()
                                    .getHamburgerMenu();
                            Logger.debug(TAG, "cache -- humberger menu: " + (cachedMenu != null ? cachedMenu.toString() : " - "));

                            Application.getInstance()
                                    .postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cachedMenu != null) {
                                                addMenuItems(cachedMenu);
                                            }
                                            fetchMenu(true);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // The result is unused here; only the dialog or log entry has an effect.
        checkPlayServices();

        AnalyticsTracker.getInstance()
                .sendEvent(AnalyticsTracker.pages, AnalyticsTracker.landingPageScreen, null, -1);

        try {
            Bundle bundle = new Bundle();
            bundle.putString(AnalyticsTracker.landingPageEvent,"");
            // Firebase event names allow letters, digits and underscores, so dashes in the screen
            // name become underscores.
            AnalyticsTracker.getInstance()
                    .logFirebaseEvent(AnalyticsTracker.landingPageScreen.replace("-","_"), bundle);
        }catch (Exception e) {
            e.printStackTrace();
        }

        AdManager.getInstance()
                .loadPersistentBanner(this);

        // The interstitial request is made only above API 17, and 3000 ms after onCreate.
        if (Build.VERSION.SDK_INT > 17)
        Application.getInstance()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitialAd();
                    }
                }, 3000);

        // The points panel opens the same HistoryActivity as the history drawer item.
        pointsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HistoryActivity.class));
            }
        });
    }

    /**
     * Wires the search action: submitting a query runs it in searchFragment, scrolls to the top
     * and hides the keyboard, while collapsing the action view clears the search list and returns
     * to home unless home is already showing. Text changes and expansion are accepted without any
     * fragment switch here; the switch to search happens in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video, menu);

        // Associate searchable configuration with the SearchView
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        // A final copy so the listeners can reach the view for its window token.
        final SearchView searchView2 = searchView;
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                 // Collapsing while home is current does nothing beyond closing the action view.
                 if (currentFragment != homeFragment) {
                    searchFragment.clearList();
                    inputMethodManager.hideSoftInputFromWindow(searchView2.getWindowToken(), 0);
                    showFragment(homeFragment, "main");
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                return true;
            }
            });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchFragment.search(s);
                searchFragment.scrollToTop();
                inputMethodManager.hideSoftInputFromWindow(searchView2.getWindowToken(), 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Items other than search go to the default handling.
        if (id != R.id.action_search){
            return super.onOptionsItemSelected(item);
        }

        Fragment fragmentToUpdate = null;
        String fragmentType = null;
        // Toggles between the fragments: any fragment other than search switches to search with
        // the right-side slide, and search switches back to home.
        if (currentFragment != searchFragment) {
            fragmentToUpdate = searchFragment;
            fragmentType = "search";
        } else {
            fragmentToUpdate = homeFragment;
            fragmentType = "main";
        }
        showFragment(fragmentToUpdate, fragmentType);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the drawer for the current account state each time the activity returns, so a
     * sign-in or sign-out done in another activity shows up here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String state = PropertyDao.getInstance()
                .getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
        navBackground.setBackgroundColor(getResources().getColor(R.color.bg_gray_dark));

        if (state.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
            // The display name falls back to the stored username when no name is set.
            String name = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_name_prop),
                    PropertyDao.getInstance().getValue(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop)));

            String fileUri = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_profile_photo_url), "");
            nameText.setText(name.toUpperCase());

            signInItem.setVisible(false);
            videoFavoriteItem.setVisible(true);
            referralItem.setVisible(true);
            historyItem.setVisible(true);
            profileItem.setVisible(true);

            // Loads only when a path is stored and differs from the last one requested; returning
            // from another screen with the same photo skips the load.
            if (!fileUri.isEmpty() && !photoUrl.equalsIgnoreCase(fileUri)) {
                Logger.debug(TAG, "photo: " + fileUri + " " + photoUrl);
                photoUrl = fileUri;

                com.b.a.a_2 request = null;
                g target = null;
                // Values starting with http are loaded as URLs; anything else is treated as a
                // local file path.
                if (fileUri.startsWith("http")) {
                    request = g_2.a(this).a(fileUri)
                            .j().a(com.b.a.d.b.b_2.NONE).a(true).b(R.drawable.avatar).a(R.drawable.avatar);

                    // Both targets put the bitmap in the avatar and pass the same bitmap through
                    // the d.a.a.a_2 chain onto navBackground; a failure in that second step leaves
                    // the avatar set.
                    target = new g<Bitmap>(300, 300) {
                        @Override
                        public void a(Bitmap resource, com.b.a.h.a.c_2 glideAnimation) {
                            avatarView.setImageBitmap(resource);
                            try {
                                d.a.a.a_2.a(MainActivity.this).a(resource).a(navBackground);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } else {
                    request = g_2.a(this).a(new File(fileUri))
                            .j().a(com.b.a.d.b.b_2.NONE).a(true).b(R.drawable.avatar).a(R.drawable.avatar);

                    target = new g<Bitmap>(300, 300) {
                        @Override
                        public void a(Bitmap resource, com.b.a.h.a.c_2 glideAnimation) {
                            avatarView.setImageBitmap(resource);
                            try {
                                d.a.a.a_2.a(MainActivity.this).a(resource).a(navBackground);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }

                // Starts whichever request was built above, delivering its result to the matching
                // target.
                request.a(target);
            }

            // Points are refetched on every resume while signed in.
            fetchPoints();
            pointsPanel.setVisibility(View.VISIBLE);
        } else {
            signInItem.setVisible(true);
            videoFavoriteItem.setVisible(false);
            historyItem.setVisible(false);
            profileItem.setVisible(false);
            referralItem.setVisible(false);
            nameText.setText(getString(R.string.name_profile_not_signin));
            pointsPanel.setVisibility(View.GONE);
            // The last user's photo goes, and the next sign-in loads its own.
            avatarView.setImageResource(R.drawable.avatar);
            // Clears the header background image; the gray background color set above remains.
            navBackground.setImageDrawable(null);
            photoUrl = "";
        }

    }
}
