/*
 * Keeps one process-wide list of open activities and turns content items and menu requests into
 * screen launches or external intents. Activities register through trackActivity and leave through
 * onDestroy, and the list backs bulk finishing in finishAllActivities, finishShoppingActivities
 * and the run callback. A weak map of task indices, read from launch intents and copied forward by
 * restoreTaskIndex, lets cancelTask finish every activity that shares an index. openItem
 * dispatches on an item's runtime class, and startMenuItem and createMenuIntent dispatch on a
 * ContentRequest's type. The populate methods inflate cards and rows whose clicks call back into
 * openItem.
 */
package com.melvolin.smarrt.service2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.ActionCallback;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.ui.CategoryMixActivity;
import com.melvolin.smarrt.ui.DeepLinkActivity;
import com.melvolin.smarrt.ui.ListMenuActivity;
import com.melvolin.smarrt.ui.LoadActivity;
import com.melvolin.smarrt.ui.MarketPlaceActivity;
import com.melvolin.smarrt.ui.MultiTabActivity;
import com.melvolin.smarrt.ui.QuizActivity;
import com.melvolin.smarrt.ui.QuizDetailsActivity;
import com.melvolin.smarrt.ui.RichMediaDetailsActivity;
import com.melvolin.smarrt.ui.ShoppingCartActivity;
import com.melvolin.smarrt.ui.SignInActivity;
import com.melvolin.smarrt.ui.VODActivity;
import com.melvolin.smarrt.ui.VODDetailsActivity;
import com.melvolin.smarrt.ui.VideoUpload;
import com.melvolin.smarrt.ui.VotingActivity;
import com.melvolin.smarrt.ui.VotingDetailsActivity;
import com.melvolin.smarrt.ui.WebviewActivity;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.ContentItem2;
import com.melvolin.smarrt.ui.content.Deeplink;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.MenuCard;
import com.melvolin.smarrt.ui.content.NextQuestion;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.ui.content.QuizContent;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.ImageLoader;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Singleton with a private constructor; callers reach it only through getInstance, and as an
 * ActionCallback its run method closes every tracked screen.
 */
public class ActivityNavigator implements ActionCallback {

    /**
     * Created during class initialization before the static block below runs, because static
     * initializers execute in textual order, so addObject receives a non-null instance.
     */
    private static final ActivityNavigator INSTANCE = new ActivityNavigator();

    static {
        // Registers the singleton with the Application object once per process, the first time
        // this class is loaded.
        Application.getInstance().addObject(INSTANCE);
    }

    /**
     * Request code used when the sign-in screen is started for a result from the deeplink login
     * prompt; onActivityResult here only logs what comes back.
     */
    private final int loginRequestCode = 100;

    private final String TAG = ActivityNavigator.class.getSimpleName();
    /**
     * Cached at construction; onResume asks it whether startup loading has finished before letting
     * a screen run.
     */
    private final Application application = Application.getInstance();
    /**
     * Strong references to registered activities in registration order. Entries leave through
     * onDestroy or when removeFinishedActivities sees isFinishing() return true. Duplicates are
     * not checked, so registering the same activity twice stores it twice.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();
    /**
     * Task index per activity, taken from the launch intent extra. Weak keys drop an entry once
     * its activity is garbage-collected, and activities launched without the extra have no entry
     * here.
     */
    private final WeakHashMap<Activity, Integer> taskIndices;

    private int nextTaskIndex = 0;

    private ActivityNavigator() {
        taskIndices = new WeakHashMap<>();
    }

    /**
     * Returns the eagerly created instance, so no lazy creation or locking is needed.
     */
    public static ActivityNavigator getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the task index from an activity's intent into taskIndices. A missing extra returns
     * the getIntExtra default of -1, which leaves the map unchanged, and so does an explicit -1.
     * Any other value, for example 3, maps the activity to 3 and replaces an earlier entry for the
     * same activity.
     */
    private void storeTaskIndex(Activity activity, Intent intent) {
        int taskIndex = intent.getIntExtra("data.ActivityManager.EXTRA_TASK_INDEX", -1);
        if (taskIndex == -1) {
            return;
        }

        Logger.info(TAG, "fetch task index " + taskIndex);
        taskIndices.put(activity, taskIndex);
    }

    /**
     * Drops every activity that reports isFinishing(). An explicit Iterator is used because
     * calling remove on the ArrayList inside a for-each loop would throw
     * ConcurrentModificationException.
     */
    private void removeFinishedActivities() {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.isFinishing()) {
                it.remove();
            }
        }
    }

    /**
     * ActionCallback entry point; closes every tracked activity through finishAllActivities.
     */
    @Override
    public void run() {
        finishAllActivities(true);
    }

    /**
     * Called by each activity to register itself. The new activity is added first and finishing
     * entries are pruned afterwards, so stale entries are cleared on every registration. The task
     * index is then read from the activity's current intent.
     */
    public void trackActivity(Activity activity) {
        activities.add(activity);
        removeFinishedActivities();
        storeTaskIndex(activity, activity.getIntent());
    }

    /**
     * Only logs the request code, result code and data; no navigation follows from a result in
     * this method.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);
    }

    /**
     * Only logs; the new intent's extras, including any task index, are not read back into
     * taskIndices.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        Logger.info(TAG, "onNewIntent: " + activity.getClass().getSimpleName());
    }

    /**
     * Opens the screen for a clicked item by testing its runtime class in a fixed order and acting
     * on the first match, so a subclass that matches an earlier branch never reaches a later one.
     * Ads do nothing and unrecognised classes get a "No action" alert.
     */
    public void openItem(final Activity activity, Item item) {
        if (item instanceof QuestionSummary) {
            QuestionSummary question = (QuestionSummary) item;

            // Voting details open only when the summary carries a next question, and the program
            // schedule travels along as an extra; without a next question the click only reaches
            // analytics.
            if (question.getNextQuestion() != null) {
                Intent intent = VotingDetailsActivity.createIntent(activity, question.getNextQuestion(), question.getTitle());
                intent.putExtra(VotingDetailsActivity.EXTRA_SCHEDULE, question.getProgramSchedule());
                activity.startActivity(intent);
            }
        } else if (item instanceof NextQuestion) {
            NextQuestion question = (NextQuestion) item;

            // Same rule as the voting summary: without a next question there is no navigation.
            if (question.getNextQuestion() != null) {
                Intent intent = QuizDetailsActivity.createIntent(activity, question.getNextQuestion(), question.getTitle());
                activity.startActivity(intent);
            }
        } else if (item instanceof UploadMenu) {
            UploadMenu upload = (UploadMenu) item;
            // Upload menus go straight to the file-upload screen built from the menu item itself.
            Intent intent = VideoUpload.createFileUploadIntent(activity, upload);
            activity.startActivity(intent);
        } else if (item instanceof MenuCard) {
            MenuCard menuCard = (MenuCard) item;
            // Menu cards reuse startMenuItem, so the card's behaviour follows the type of its
            // nested ContentRequest; startMenuItem calls getType() on it at once, so the card must
            // carry a next menu.
            final ContentRequest nextMenu = menuCard.getNextMenu();
            getInstance().startMenuItem(menuCard.getTitle(), nextMenu, activity);

        } else if (item instanceof ContentItem) {
            ContentItem content = (ContentItem) item;
            Intent intent = null;
            // Only streaming videos and video categories navigate; any other content type leaves
            // intent null and starts nothing.
            if (content.getContentType() == ContentType.video_streaming) {
                intent = VODDetailsActivity.createVideoIntent(activity, content);
            } else if (content.getContentType() == ContentType.video_category) {
                intent = VODActivity.createIntent(activity, content);
            }
            if (intent != null) {
                activity.startActivity(intent);
            }
        } else if (item instanceof Deeplink) {
            Deeplink deeplink = (Deeplink) item;

            // Any exception while parsing or launching the link sends control to the store
            // fallback in the catch block. That includes a null link string, a link without a
            // scheme, and no installed app handling the view intent.
            try {
                String deeplinkUrl = deeplink.getAppDeeplinkUri();
                Uri deeplinkUri = Uri.parse(deeplinkUrl);
                Logger.debug(TAG, "deeplink - " + deeplinkUrl + " scheme - "+deeplinkUri.getScheme());
                // A link without a scheme makes getScheme() return null, so this call throws and
                // the catch takes over. The scheme comparison ignores case, and matching links go
                // to handleTvOneDeeplink, which may add the signed-in user's details or ask the
                // user to sign in.
                if (deeplinkUri.getScheme().equalsIgnoreCase("tvone-bc")) {
                    handleTvOneDeeplink(activity, deeplink);
                }else{
                    // Other schemes are handed to whichever app handles the URI; if none does, the
                    // resulting ActivityNotFoundException reaches the catch below.
                    Intent intent = new Intent(Intent.ACTION_VIEW, deeplinkUri);
                    activity.startActivity(intent);
                }

            } catch (Exception ex) {
                if (deeplink.getAppPackageName() != null && !deeplink.getAppPackageName().isEmpty()) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + deeplink.getAppPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + deeplink.getAppPackageName())));
                    }
                }

            }
        } else if (item instanceof ContentItem2) {
            // Rich-media items open their details screen with no further type check.
            ContentItem2 c = (ContentItem2) item;
            Intent intent = RichMediaDetailsActivity.createIntent(activity, c);
            activity.startActivity(intent);
        }else if(item instanceof AdItem){
            // ads have no click action
        } else {
            // Reached by any Item subclass not listed above; the alert uses the application's
            // shared dialog title and OK button strings.
            MessageDialog dialog = new MessageDialog(1, Application.getInstance().getString(R.string.dialog_title_alert), "No action");
            Application.getInstance().showDialog(activity, dialog, Application.getInstance().getString(R.string.dialog_ok_btn));
        }

        // Runs after every branch that returns normally, including ads and the no-action alert;
        // only streaming ContentItems produce an analytics event.
        trackContentSelection(item);
    }

    /**
     * Logs a select_content analytics event for streaming videos only. The id, title and file
     * content type must all be non-null, so a video missing any of them logs nothing. Failures are
     * printed and swallowed, so an analytics error cannot propagate back into openItem.
     */
    private void trackContentSelection(Item item) {
        try {

            String item_id = null;
            String item_name = null;
            String content_type = null;

            if (item instanceof ContentItem) {
                ContentItem contentItem = (ContentItem) item;
                if (contentItem.getContentType() == ContentType.video_streaming) {
                    item_id = contentItem.getContentId();
                    item_name = contentItem.getTitle();
                    content_type = contentItem.getFileContentType();
                }
            }
            // All three values are checked together; a ContentItem of another type leaves all
            // three null and falls through without logging.
            if (item_id != null && item_name != null && content_type != null) {
                Bundle item_contentType = new Bundle();
                item_contentType.putString("item_id", item_id);
                item_contentType.putString("item_name", item_name);
                item_contentType.putString("content_type", content_type);
                AnalyticsTracker.getInstance().logFirebaseEvent("select_content", item_contentType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the screen for a menu request, chosen by its type. The branches mirror
     * createMenuIntent, with two differences: api_viva links are started and returned from
     * immediately, and unknown types return without doing anything. All other branches build an
     * intent and share the single startActivity at the end.
     */
    public void startMenuItem(String title, final ContentRequest contentRequest, Context context) {
        Intent intent = null;
        // List menus and plain text lists share one list screen.
        if (contentRequest.getType() == ContentType.list_menu || contentRequest.getType() == ContentType.list_text) {
            intent = ListMenuActivity.createIntent(context, title, contentRequest);
        } else if (contentRequest.getType() == ContentType.api_viva) {
            String url = contentRequest.getUrl();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            // This type is started here and returns at once, so it skips the shared startActivity
            // at the end of the method.
            Intent submitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(submitIntent);
            return;
        } else if (contentRequest.getType() == ContentType.text_display) {
            // Account state falls back to the guest constant when nothing is stored. The signed-in
            // branch is taken only when the stored value equals ACCOUNT_SIGNED_IN, compared
            // ignoring case.
            String accountState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
            if (accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
                String url = contentRequest.getUrl();
                Uri uri = Uri.parse(url);
                // logged-in users get their credentials appended for the app's own host
                if (isApiHost(uri.getHost())) {
                    String userName = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
                    String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");
                    // The separator depends on whether the URL already has a query. A URL ending
                    // in /page gets ?username=...&session_id=..., while /page?id=7 gets
                    // &username=....
                    String delimiter = (uri.getQueryParameterNames().size() == 0) ? "?" : "&";
                    url = url + delimiter + "username=" + userName + "&session_id=" + sessionId;
                }
                // Here the URL is either extended with credentials or, when the host is not the
                // API host, passed through unchanged.
                intent = WebviewActivity.createIntent(context, title, url);
            } else {
                // Guests always get the request URL as it came, whatever its host.
                intent = WebviewActivity.createIntent(context, title, contentRequest.getUrl());
            }
        } else if (contentRequest.getType() == ContentType.list_quiz) {
            intent = QuizActivity.createIntent(context, title, contentRequest);
        } else if (contentRequest.getType() == ContentType.list_voting) {
            intent = VotingActivity.createIntent(context, title, contentRequest);
        } else if (contentRequest.getType() == ContentType.list_question_quiz) {
            // The question-detail factories take the request before the title, unlike the quiz and
            // voting list factories above.
            intent = QuizDetailsActivity.createIntent(context, contentRequest, title);
        } else if (contentRequest.getType() == ContentType.list_question_voting) {
            intent = VotingDetailsActivity.createIntent(context, contentRequest, title);
        } else if (contentRequest.getType() == ContentType.video_streaming) {
            intent = VODDetailsActivity.createEndpointIntent(context, contentRequest);
        } else if (contentRequest.getType() == ContentType.video_category) {
            // The same activity serves video_category and list_video; only the endpoint key string
            // passed with the request differs.
            String endPointKey = "endpoint_video_category";
            intent = VODActivity.createEndpointIntent(context, endPointKey, contentRequest);
        } else if (contentRequest.getType() == ContentType.list_video) {
            String endPointKey = "endpoint_list_video";
            intent = VODActivity.createEndpointIntent(context, endPointKey, contentRequest);
        } else if (contentRequest.getType() == ContentType.content_mix) {
            intent = CategoryMixActivity.createIntent(context,title, contentRequest);
        } else if (contentRequest.getType() == ContentType.deeplink) {
            // Deep-link requests are routed through DeepLinkActivity, with the fixed string
            // external passed alongside the request.
            intent = DeepLinkActivity.createUrlIntent(context, "external", contentRequest);
        } else if (contentRequest.getType() == ContentType.open_browser) {
            // Normalised the same way as api_viva; the parsed Uri is kept so the signed-in check
            // below can read its host and scheme.
            String url = contentRequest.getUrl();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            Uri parseUrl = Uri.parse(url);
            String accountState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
            if (accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {

                // The session leaves the app for the browser only over https.
                if (isApiHost(parseUrl.getHost()) && "https".equalsIgnoreCase(parseUrl.getScheme())) {
                    String userName = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
                    String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");
                    // Same separator rule as text_display: ? when the URL has no query yet, &
                    // otherwise.
                    String delimiter = (parseUrl.getQueryParameterNames().size() == 0) ? "?" : "&";
                    url = url + delimiter + "username=" + userName + "&session_id=" + sessionId;
                    // Re-parsed after appending, because setData below uses parseUrl and not the
                    // url string; without it the intent would carry the URL without credentials.
                    parseUrl = Uri.parse(url);
                }

            }

            // A plain ACTION_VIEW intent with data, so the system resolves whichever app handles
            // the URL's scheme.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(parseUrl);
        }  else if (contentRequest.getType() == ContentType.upload_menu) {
            intent = VideoUpload.createEndpointIntent(context, contentRequest);
        } else if (contentRequest.getType() == ContentType.tabmenu || contentRequest.getType() == ContentType.multitab) {
            // Tab menus and multi-tab requests share one screen.
            intent = MultiTabActivity.createIntent(context, contentRequest);
        } else {
            // Unrecognised request types return without starting anything.
            return;
        }

        // Shared launch for every branch except api_viva and unknown types.
        context.startActivity(intent);
    }

    /**
     * Finishes every tracked activity. Already-finishing entries are pruned first. finish() only
     * schedules destruction, so onDestroy does not change the list during the loop. Every activity
     * then reports isFinishing(), so the second prune empties those entries without waiting for
     * onDestroy.
     */
    public void finishAllActivities(boolean loginOut) {
        removeFinishedActivities();
        for (Activity activity : activities) {
            activity.finish();
        }

        removeFinishedActivities();
    }

    /**
     * Builds, without starting, the intent startMenuItem would launch for the same request. Here
     * api_viva yields a browser ACTION_VIEW intent instead of being started, and unknown types
     * return null, which callers must check before starting it.
     */
    public Intent createMenuIntent(String title, final ContentRequest contentRequest, Context context) {
        Intent intent = null;
        if (contentRequest.getType() == ContentType.list_menu || contentRequest.getType() == ContentType.list_text) {
            intent = ListMenuActivity.createIntent(context, title, contentRequest);
        } else if (contentRequest.getType() == ContentType.content_mix) {
            intent = CategoryMixActivity.createIntent(context,title, contentRequest);
        } else if (contentRequest.getType() == ContentType.api_viva) {
            // Normalised with the same http prefix rule as in startMenuItem, but returned rather
            // than started.
            String url = contentRequest.getUrl();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (contentRequest.getType() == ContentType.text_display) {
            // Same credential rule as startMenuItem: only a signed-in user opening a URL on the
            // API host gets username and session_id appended.
            String accountState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
            if (accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
                String url = contentRequest.getUrl();
                Uri uri = Uri.parse(url);
                // isApiHost returns false for a URL without a host, so such URLs are opened
                // unchanged even for signed-in users.
                if (isApiHost(uri.getHost())) {

                    String userName = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
                    String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");
                    String delimiter = (uri.getQueryParameterNames().size() == 0) ? "?" : "&";
                    url = url + delimiter + "username=" + userName + "&session_id=" + sessionId;
                }
                intent = WebviewActivity.createIntent(context, title, url);
            } else {
                intent = WebviewActivity.createIntent(context, title, contentRequest.getUrl());
            }
        } else if (contentRequest.getType() == ContentType.list_quiz) {
            intent = QuizActivity.createIntent(context, title, contentRequest);
        } else if (contentRequest.getType() == ContentType.list_voting) {
            intent = VotingActivity.createIntent(context, title, contentRequest);
        } else if (contentRequest.getType() == ContentType.list_question_quiz) {
            intent = QuizDetailsActivity.createIntent(context, contentRequest, title);
        } else if (contentRequest.getType() == ContentType.list_question_voting) {
            intent = VotingDetailsActivity.createIntent(context, contentRequest, title);
        } else if (contentRequest.getType() == ContentType.video_streaming) {
            intent = VODDetailsActivity.createEndpointIntent(context, contentRequest);
        } else if (contentRequest.getType() == ContentType.video_category) {
            String endPointKey = "endpoint_video_category";
            intent = VODActivity.createEndpointIntent(context, endPointKey, contentRequest);
        } else if (contentRequest.getType() == ContentType.list_video) {
            String endPointKey = "endpoint_list_video";
            intent = VODActivity.createEndpointIntent(context, endPointKey, contentRequest);
        } else if (contentRequest.getType() == ContentType.deeplink) {
            intent = DeepLinkActivity.createUrlIntent(context, "external", contentRequest);
        } else if (contentRequest.getType() == ContentType.open_browser) {
            // Browser URLs are normalised to http first, so a value without a scheme never passes
            // the https check below and never receives credentials.
            String url = contentRequest.getUrl();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            Uri parseUrl = Uri.parse(url);
            String accountState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
            if (accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {

                // The session leaves the app for the browser only over https.
                if (isApiHost(parseUrl.getHost()) && "https".equalsIgnoreCase(parseUrl.getScheme())) {
                    String userName = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
                    String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");
                    String delimiter = (parseUrl.getQueryParameterNames().size() == 0) ? "?" : "&";
                    url = url + delimiter + "username=" + userName + "&session_id=" + sessionId;
                    // Re-parsed so setData sees the appended query, as in startMenuItem.
                    parseUrl = Uri.parse(url);
                }
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(parseUrl);
        } else if (contentRequest.getType() == ContentType.upload_menu) {
            intent = VideoUpload.createEndpointIntent(context, contentRequest);
        } else if (contentRequest.getType() == ContentType.tabmenu || contentRequest.getType() == ContentType.multitab) {
            intent = MultiTabActivity.createIntent(context, contentRequest);
        } else {
            // Callers receive null for request types this method does not know.
            return null;
        }
        return intent;
    }

    /**
     * Runs on every resume. While the application is not yet initialized, any activity other than
     * LoadActivity starts the loading screen; LoadActivity is exempt because resuming it would
     * otherwise start another copy of itself. The resumed activity is not finished here.
     */
    public void onResume(Activity activity) {
        Logger.info(TAG, "onResume: " + activity.getClass().getSimpleName());
        if (!application.isInitialized()) {
            if (!(activity instanceof LoadActivity)) {
                Logger.info(TAG, "wait loading " + activity.getClass().getSimpleName());
                activity.startActivity(LoadActivity.createIntent(activity));
            }
        }
    }

    /**
     * Copies a remembered task index onto an outgoing intent. The activity it starts then receives
     * the same index through storeTaskIndex when it calls trackActivity. Activities without an
     * entry add nothing, so the started activity gets no index either.
     */
    public void restoreTaskIndex(Activity activity, Intent intent) {
        Integer taskIndex = taskIndices.get(activity);
        if (taskIndex == null) {
            return;
        }

        intent.putExtra("data.ActivityManager.EXTRA_TASK_INDEX", taskIndex.intValue());
    }

    /**
     * True when the host equals the API base URL's host, ignoring case. A null host, as with URLs
     * that have no authority, is never an API host.
     */
    private boolean isApiHost(String host) {
        if (host == null) {
            return false;
        }
        String baseUrl = ApiManager.getInstance().getBaseUrl();
        String baseHost = Uri.parse(baseUrl).getHost();
        if (baseHost == null) {
            baseHost = Uri.parse("http://" + baseUrl).getHost();
        }
        return host.equalsIgnoreCase(baseHost);
    }

    /**
     * Inflates one horizontal card per item into container, fills title, image and type-specific
     * panels, and wires each card to openItem. Unlike populateHorizontalCards, it keeps the
     * layout's own photo size and title text size.
     */
    public void populateCardsWithoutSpacing(final Activity activity, List<Item> items, ViewGroup container) {

        LayoutInflater inflater = LayoutInflater.from(activity);

        // A null list is treated as empty, so nothing is added.
        int nitems = (items != null) ? items.size() : 0;

        for (int i = 0; i < nitems; i++) {
            final Item item = items.get(i);
            View cardView = inflater.inflate(R.layout.base_card_horizontal, null);
            TextView titleTx = (TextView) cardView.findViewById(R.id.title_tx);

            ImageView photoIv = (ImageView) cardView.findViewById(R.id.photo_iv);

            // Title defaults to empty and image to null, so an item type not matched below still
            // produces a blank card whose click goes to openItem.
            String title = "";
            String image = null;

            if (item instanceof Deeplink) {
                Deeplink deeplink = (Deeplink) item;
                title = deeplink.getTitle();
                image = deeplink.getImageMedium();
                // The description row becomes visible only when there is text; otherwise it keeps
                // its visibility from the layout.
                if (deeplink.getDescription() != null) {
                    TextView desc = (TextView) cardView.findViewById(R.id.desc_tx);
                    desc.setText(deeplink.getDescription());
                    desc.setVisibility(View.VISIBLE);
                }

                View subTitle = cardView.findViewById(R.id.sub_title_panel);
                subTitle.setVisibility(View.GONE);

            } else if (item instanceof ContentItem) {
                ContentItem content = (ContentItem) item;
                title = content.getTitle();
                image = content.getImageMedium();
                if (content.getContentType() == ContentType.video_streaming) {
                    View durationPanel = cardView.findViewById(R.id.duration_panel);
                    durationPanel.setVisibility(View.VISIBLE);

                    // A null video type counts as not live; the live check ignores case. Live
                    // streams hide duration, view count and age, and leave the live label as laid
                    // out.
                    if (content.getVideoType() != null && content.getVideoType().equalsIgnoreCase("live")) {
                        View videoDurationTx = cardView.findViewById(R.id.duration_tx);
                        videoDurationTx.setVisibility(View.GONE);

                        View viewsPanel = cardView.findViewById(R.id.views_total_panel);
                        viewsPanel.setVisibility(View.GONE);

                        View updateTx = cardView.findViewById(R.id.update_tx);
                        updateTx.setVisibility(View.GONE);
                    } else {
                        // Recorded videos show formatted duration and view count, hide the live
                        // label and show an age when a creation time is known.
                        String formatPlayDuration = AppUtils.formatDuration((double) content.getDurationSeconds());

                        TextView videoViewTx = (TextView) cardView.findViewById(R.id.views_total_tx);
                        videoViewTx.setText(AppUtils.formatCount(content.getViewCount()) + " views");

                        TextView videoDurationTx = (TextView) cardView.findViewById(R.id.duration_tx);
                        videoDurationTx.setText(formatPlayDuration);

                        View liveTx = cardView.findViewById(R.id.live_now_tx);
                        liveTx.setVisibility(View.GONE);

                        // A creation time of 0 skips the age label. Otherwise the seconds value is
                        // multiplied by 1000L into milliseconds for Date, for example 1000 becomes
                        // 1000000 ms. The long factor keeps the multiplication in long arithmetic,
                        // so values above about 2147483 seconds do not overflow int.
                        if (content.getCreatedTimeUtc() != 0) {
                            String updateTxTime = AppUtils.formatTimeAgo(new Date(content.getCreatedTimeUtc() * 1000L));
                            TextView updateTx = (TextView) cardView.findViewById(R.id.update_tx);
                            updateTx.setText(updateTxTime);
                            updateTx.setVisibility(View.VISIBLE);
                        }
                    }

                    // Promo label visibility is set explicitly for both cases, so no state from
                    // the layout carries over.
                    if (content.isPromo()) {
                        View tx = cardView.findViewById(R.id.promo_tx);
                        tx.setVisibility(View.VISIBLE);
                    } else {
                        View tx = cardView.findViewById(R.id.promo_tx);
                        tx.setVisibility(View.GONE);
                    }
                } else if (content.getContentType() == ContentType.video_category) {
                    // Categories drop the duration and subtitle panels and show their description
                    // when present.
                    View durationPanel = cardView.findViewById(R.id.duration_panel);
                    durationPanel.setVisibility(View.GONE);

                    View subTitle = cardView.findViewById(R.id.sub_title_panel);
                    subTitle.setVisibility(View.GONE);

                    if (content.getDescription() != null) {
                        TextView desc = (TextView) cardView.findViewById(R.id.desc_tx);
                        desc.setText(content.getDescription());
                        desc.setVisibility(View.VISIBLE);
                    }
                } else {

                    // Any other content type only hides the subtitle panel and keeps the rest of
                    // the layout's defaults.
                    View subTitle = cardView.findViewById(R.id.sub_title_panel);
                    subTitle.setVisibility(View.GONE);
                }
            } else if (item instanceof UploadMenu) {
                UploadMenu upload = (UploadMenu) item;
                title = upload.getTitle();
                image = upload.getImageMedium();

                View viewsPanel = cardView.findViewById(R.id.views_total_panel);
                viewsPanel.setVisibility(View.GONE);

                TextView liveTx = (TextView) cardView.findViewById(R.id.live_now_tx);
                TextView updateTx = (TextView) cardView.findViewById(R.id.update_tx);

                // Off schedule, the live label is hidden; on schedule, it shows the live string
                // from resources.
                if (!upload.isOnScheduleNow()) {
                    liveTx.setVisibility(View.GONE);
                } else {
                    liveTx.setText(activity.getString(R.string.live_text));
                }
                // A null schedule hides the update line; otherwise the schedule text replaces it,
                // tinted with the tvone_red_btn_dark colour resource.
                if (upload.getProgramSchedule() == null) {
                    updateTx.setVisibility(View.GONE);
                } else {
                    updateTx.setTextColor(activity.getResources().getColor(R.color.tvone_red_btn_dark));
                    String pSchedule = upload.getProgramSchedule();
                    updateTx.setText(pSchedule);
                }
            } else if (item instanceof MenuCard) {
                MenuCard menuCard = (MenuCard) item;
                title = menuCard.getTitle();
                image = menuCard.getImageMedium();
                if (menuCard.getDescription() != null) {
                    TextView desc = (TextView) cardView.findViewById(R.id.desc_tx);
                    desc.setText(menuCard.getDescription());
                    desc.setVisibility(View.VISIBLE);
                }

                View subTitle = cardView.findViewById(R.id.sub_title_panel);
                subTitle.setVisibility(View.GONE);
            } else if (item instanceof QuestionSummary) {
                QuestionSummary q = (QuestionSummary) item;
                title = q.getTitle();
                image = q.getImageMedium();
                View viewsPanel = cardView.findViewById(R.id.views_total_panel);
                viewsPanel.setVisibility(View.GONE);

                TextView liveTx = (TextView) cardView.findViewById(R.id.live_now_tx);
                TextView updateTx = (TextView) cardView.findViewById(R.id.update_tx);
                if (!q.isOnScheduleNow()) {
                    liveTx.setVisibility(View.GONE);

                } else {
                    liveTx.setText(activity.getString(R.string.live_text));
                }
                if (q.getProgramSchedule() == null) {
                    updateTx.setVisibility(View.GONE);

                } else {
                    updateTx.setTextColor(activity.getResources().getColor(R.color.tvone_red_btn_dark));
                    String pSchedule = q.getProgramSchedule();
                    updateTx.setText(pSchedule);
                }
            } else if (item instanceof NextQuestion) {
                NextQuestion q = (NextQuestion) item;
                title = q.getTitle();
                image = q.getImageMedium();

                View viewsPanel = cardView.findViewById(R.id.views_total_panel);
                viewsPanel.setVisibility(View.GONE);

                TextView liveTx = (TextView) cardView.findViewById(R.id.live_now_tx);

                TextView updateTx = (TextView) cardView.findViewById(R.id.update_tx);
                // Same live and schedule rules as for upload menus and question summaries.
                if (q.getOnScheduleNow() == false) {
                    liveTx.setVisibility(View.GONE);
                } else {
                    liveTx.setText(activity.getString(R.string.live_text));
                }
                if (q.getProgramSchedule() == null) {
                    updateTx.setVisibility(View.GONE);
                } else {
                    updateTx.setTextColor(activity.getResources().getColor(R.color.tvone_red_btn_dark));
                    String pSchedule = q.getProgramSchedule();
                    updateTx.setText(pSchedule);
                }
            }

            // The image loader is called only when an image URL was found; otherwise photo_iv
            // stays as inflated.
            titleTx.setText(title);
            if (image != null) {
                ImageLoader.load(activity, image, photoIv);
            }

            View card = cardView.findViewById(R.id.card_view);
            // Every card except the first gets an 8dp start margin, converted to pixels with the
            // display density; on a density of 2.0 that is 16 px. setMarginStart exists from API
            // 17, so older devices get no gap. card_view's params must be
            // RelativeLayout.LayoutParams or the cast throws.
            if (i > 0 && Build.VERSION.SDK_INT >= 17) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) card.getLayoutParams();
                int margin = (int) (activity.getResources().getDisplayMetrics().density * 8);

                layoutParams.setMarginStart(margin);
                card.setLayoutParams(layoutParams);
            }

            // The listener captures the final item and activity, so each card opens its own item
            // and keeps a reference to the activity for as long as the view exists.
            cardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.getInstance().openItem(activity, item);
                }
            });


            // Cards are appended after whatever the container already holds; nothing is cleared
            // first.
            container.addView(cardView);
        }
    }

    /**
     * Finishes tracked cart and marketplace screens and leaves all others open. Entries are not
     * removed here; they stay in the list until onDestroy or the next prune.
     */
    public void finishShoppingActivities() {
        for (Activity activity : activities) {
            if (activity instanceof ShoppingCartActivity) {
                activity.finish();
            }
            if (activity instanceof MarketPlaceActivity) {
                activity.finish();
            }
        }
    }

    /**
     * remove(Object) drops only the first matching entry, and an activity that was never tracked
     * is ignored. taskIndices is not touched; its weak key clears once the activity is collected.
     */
    public void onDestroy(Activity activity) {
        Logger.info(TAG, "onDestroy: " + activity.getClass().getSimpleName());
        activities.remove(activity);
    }

    /**
     * Only logs; pausing does not change the tracked list or task indices.
     */
    public void onPause(Activity activity) {
        Logger.info(TAG, "onPause: " + activity.getClass().getSimpleName());
    }

    /**
     * Ends the group of activities that share the caller's task index. Without a stored index, the
     * caller's whole task is sent to the background instead; the true argument allows this from a
     * non-root activity. Exceptions are printed and swallowed.
     */
    public void cancelTask(Activity activity) {
        try {
            Integer taskIndex = taskIndices.get(activity);

            Logger.info(TAG, "cancel task " + taskIndex);
            if (taskIndex == null) {
                activity.moveTaskToBack(true);
            } else {
                // Every entry with the same index is finished, the caller included. equals
                // compares the values, so boxed Integers outside the small cached range, for
                // example two separate 200s, still match.
                for (Map.Entry<Activity, Integer> entry : taskIndices.entrySet()) {
                    if (taskIndex.equals(entry.getValue())) {
                        entry.getKey().finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles links in the tvone-bc scheme by path length and sign-in state. For a signed-in user,
     * the stored username and session id are appended as two more path segments and the intent is
     * limited to the link's package. A user who is not signed in is shown a sign-in prompt. Launch
     * failures fall back to the store page when the link names a package.
     */
    private void handleTvOneDeeplink(final Activity activity, Deeplink deeplink) {
        String deeplinkUrl = deeplink.getAppDeeplinkUri();
        Uri parseUrl = Uri.parse(deeplinkUrl);
        // getPathSegments splits the path on / without the host, so a link whose path is /a/b/c/d
        // gives [a, b, c, d], size 4.
        List<String> paths = parseUrl.getPathSegments();

        String accountState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, activity.getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
        Logger.debug(TAG, "tvone-bc deeplink - url: "+deeplinkUrl+" params: "+paths.size());
        // a link with four path segments already carries the session
        if (paths.size() == 4) {
            // A four-segment link is opened as it is, with no package restriction and regardless
            // of sign-in state.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, parseUrl);
                activity.startActivity(intent);
            } catch (Exception e) {
                if (deeplink.getAppPackageName() != null && !deeplink.getAppPackageName().isEmpty()) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + deeplink.getAppPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + deeplink.getAppPackageName())));
                    }
                }
            }
        } else if (accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
            // Missing username or session values default to empty strings, which still add their /
            // separators.
            String userName = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, activity.getString(R.string.account_username_prop), "");
            String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, activity.getString(R.string.account_session_id_prop), "");

            // For a link with path /a/b, user u and session s, the result is /a/b/u/s, which is
            // the four-segment shape the first branch opens unchanged.
            deeplinkUrl = deeplinkUrl + "/" + userName + "/" + sessionId;
            // The log line is rebuilt from the original link with the session masked, so the
            // session id itself is not written to the log.
            Logger.debug(TAG, "tvone-bc deeplink - new url: "+deeplink.getAppDeeplinkUri()+"/"+userName+"/***");
            try {

                // The session goes only to the app the link names.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl)).setPackage(deeplink.getAppPackageName());
                activity.startActivity(intent);
            } catch (Exception ex) {

                // An ActivityNotFoundException, for example when the named package is not
                // installed, leads to the store page of that package.
                if (deeplink.getAppPackageName() != null && !deeplink.getAppPackageName().isEmpty()) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + deeplink.getAppPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + deeplink.getAppPackageName())));
                    }
                }

            }


        } else {
            // The prompt's button opens the sign-in screen for a result under loginRequestCode and
            // then dismisses the dialog.
            Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
                @Override
                public void onClick(Dialog2 dialog) {
                    activity.startActivityForResult(SignInActivity.createIntentForResult(activity, true), loginRequestCode);
                    dialog.dismiss();
                }

            };
            // Alert-style dialog with a fixed message; the OK button is wired to the sign-in
            // listener above.
            MessageDialog dialog = new MessageDialog(1, activity.getString(R.string.dialog_title_alert), "To open video broadcast, please login first");
            Application.getInstance().showDialog(activity, dialog, activity.getString(R.string.dialog_ok_btn), listener);
        }

    }

    /**
     * Same card population as populateCardsWithoutSpacing, but each card with an image gets a
     * photo sized from the screen width and a 14sp title. The photo is 100 px narrower than the
     * display and about 16:9; on a 1080 px wide screen it is 980 px wide and (int)(980 / 1.78) =
     * 550 px high.
     */
    public void populateHorizontalCards(final Activity activity, List<Item> items, ViewGroup container) {

        LayoutInflater inflater = LayoutInflater.from(activity);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        int photoWidth = displayMetrics.widthPixels - 100;
        int photoHeight = (int) (photoWidth / 1.78);

        // A null list is treated as empty, as in the other card method.
        int nitems = (items != null) ? items.size() : 0;

        for (int i = 0; i < nitems; i++) {
            final Item item = items.get(i);
            View cardView = inflater.inflate(R.layout.base_card_horizontal, null);
            TextView titleTx = (TextView) cardView.findViewById(R.id.title_tx);

            ImageView photoIv = (ImageView) cardView.findViewById(R.id.photo_iv);

            String title = "";
            String image = null;

            if (item instanceof Deeplink) {
                Deeplink deeplink = (Deeplink) item;
                title = deeplink.getTitle();
                image = deeplink.getImageMedium();
                if (deeplink.getDescription() != null) {
                    TextView desc = (TextView) cardView.findViewById(R.id.desc_tx);
                    desc.setText(deeplink.getDescription());
                    desc.setVisibility(View.VISIBLE);
                }
                View subTitle = cardView.findViewById(R.id.sub_title_panel);
                subTitle.setVisibility(View.GONE);

            } else if (item instanceof ContentItem) {
                ContentItem content = (ContentItem) item;
                title = content.getTitle();
                image = content.getImageMedium();
                if (content.getContentType() == ContentType.video_streaming) {
                    View durationPanel = cardView.findViewById(R.id.duration_panel);
                    durationPanel.setVisibility(View.VISIBLE);

                    // Case-insensitive match, so LIVE or Live also count as live; a null video
                    // type is treated as recorded.
                    if (content.getVideoType() != null && content.getVideoType().equalsIgnoreCase("live")) {
                        View videoDurationTx = cardView.findViewById(R.id.duration_tx);
                        videoDurationTx.setVisibility(View.GONE);

                        View viewsPanel = cardView.findViewById(R.id.views_total_panel);
                        viewsPanel.setVisibility(View.GONE);

                        View updateTx = cardView.findViewById(R.id.update_tx);
                        updateTx.setVisibility(View.GONE);
                    } else {
                        // Recorded videos get duration, view count and, when the creation time is
                        // non-zero, an age label.
                        String formatPlayDuration = AppUtils.formatDuration((double) content.getDurationSeconds());

                        TextView videoViewTx = (TextView) cardView.findViewById(R.id.views_total_tx);
                        videoViewTx.setText(AppUtils.formatCount(content.getViewCount()) + " views");

                        TextView videoDurationTx = (TextView) cardView.findViewById(R.id.duration_tx);
                        videoDurationTx.setText(formatPlayDuration);

                        View liveTx = cardView.findViewById(R.id.live_now_tx);
                        liveTx.setVisibility(View.GONE);

                        // The creation time is in seconds and is widened with 1000L before Date
                        // receives it in milliseconds.
                        if (content.getCreatedTimeUtc() != 0) {
                            String updateTxTime = AppUtils.formatTimeAgo(new Date(content.getCreatedTimeUtc() * 1000L));
                            TextView updateTx = (TextView) cardView.findViewById(R.id.update_tx);
                            updateTx.setText(updateTxTime);
                            updateTx.setVisibility(View.VISIBLE);
                        }
                    }

                    if (content.isPromo()) {
                        View tx = cardView.findViewById(R.id.promo_tx);
                        tx.setVisibility(View.VISIBLE);
                    } else {
                        View tx = cardView.findViewById(R.id.promo_tx);
                        tx.setVisibility(View.GONE);
                    }
                } else if (content.getContentType() == ContentType.video_category) {
                    View durationPanel = cardView.findViewById(R.id.duration_panel);
                    // Categories hide duration and subtitle panels and show their description when
                    // present.
                    durationPanel.setVisibility(View.GONE);

                    View subTitle = cardView.findViewById(R.id.sub_title_panel);
                    subTitle.setVisibility(View.GONE);

                    if (content.getDescription() != null) {
                        TextView desc = (TextView) cardView.findViewById(R.id.desc_tx);
                        desc.setText(content.getDescription());
                        desc.setVisibility(View.VISIBLE);
                    }
                } else {

                    View subTitle = cardView.findViewById(R.id.sub_title_panel);
                    subTitle.setVisibility(View.GONE);
                }
            } else if (item instanceof UploadMenu) {
                UploadMenu upload = (UploadMenu) item;
                title = upload.getTitle();
                image = upload.getImageMedium();

                View viewsPanel = cardView.findViewById(R.id.views_total_panel);
                viewsPanel.setVisibility(View.GONE);

                TextView liveTx = (TextView) cardView.findViewById(R.id.live_now_tx);
                TextView updateTx = (TextView) cardView.findViewById(R.id.update_tx);

                // Live label and schedule line follow the same rules as in
                // populateCardsWithoutSpacing.
                if (!upload.isOnScheduleNow()) {
                    liveTx.setVisibility(View.GONE);
                } else {
                    liveTx.setText(activity.getString(R.string.live_text));
                }
                if (upload.getProgramSchedule() == null) {
                    updateTx.setVisibility(View.GONE);
                } else {
                    updateTx.setTextColor(activity.getResources().getColor(R.color.tvone_red_btn_dark));
                    String pSchedule = upload.getProgramSchedule();
                    updateTx.setText(pSchedule);
                }
            } else if (item instanceof MenuCard) {
                MenuCard menuCard = (MenuCard) item;
                title = menuCard.getTitle();
                image = menuCard.getImageMedium();
                if (menuCard.getDescription() != null) {
                    TextView desc = (TextView) cardView.findViewById(R.id.desc_tx);
                    desc.setText(menuCard.getDescription());
                    desc.setVisibility(View.VISIBLE);
                }

                View subTitle = cardView.findViewById(R.id.sub_title_panel);
                subTitle.setVisibility(View.GONE);
            } else if (item instanceof QuestionSummary) {
                QuestionSummary q = (QuestionSummary) item;
                title = q.getTitle();
                image = q.getImageMedium();
                View viewsPanel = cardView.findViewById(R.id.views_total_panel);
                viewsPanel.setVisibility(View.GONE);

                TextView liveTx = (TextView) cardView.findViewById(R.id.live_now_tx);
                TextView updateTx = (TextView) cardView.findViewById(R.id.update_tx);
                if (!q.isOnScheduleNow()) {
                    liveTx.setVisibility(View.GONE);

                } else {
                    liveTx.setText(activity.getString(R.string.live_text));
                }
                if (q.getProgramSchedule() == null) {
                    updateTx.setVisibility(View.GONE);

                } else {
                    updateTx.setTextColor(activity.getResources().getColor(R.color.tvone_red_btn_dark));
                    String pSchedule = q.getProgramSchedule();
                    updateTx.setText(pSchedule);
                }
            } else if (item instanceof NextQuestion) {
                NextQuestion q = (NextQuestion) item;
                title = q.getTitle();
                image = q.getImageMedium();

                View viewsPanel = cardView.findViewById(R.id.views_total_panel);
                viewsPanel.setVisibility(View.GONE);

                TextView liveTx = (TextView) cardView.findViewById(R.id.live_now_tx);

                TextView updateTx = (TextView) cardView.findViewById(R.id.update_tx);
                // Same live and schedule rules as for upload menus and question summaries.
                if (q.getOnScheduleNow() == false) {
                    liveTx.setVisibility(View.GONE);
                } else {
                    liveTx.setText(activity.getString(R.string.live_text));
                }
                if (q.getProgramSchedule() == null) {
                    updateTx.setVisibility(View.GONE);
                } else {
                    updateTx.setTextColor(activity.getResources().getColor(R.color.tvone_red_btn_dark));
                    String pSchedule = q.getProgramSchedule();
                    updateTx.setText(pSchedule);
                }
            }

            titleTx.setText(title);
            if (image != null) {
                // The size changes apply only when there is an image to load, so image-less cards
                // keep the layout's photo size and default title size.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoIv.getLayoutParams();
                layoutParams.width = photoWidth;
                layoutParams.height = photoHeight;
                photoIv.setLayoutParams(layoutParams);

                // Scaled pixels follow the user's font-size setting.
                titleTx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                ImageLoader.load(activity, image, photoIv);
            }

            View card = cardView.findViewById(R.id.card_view);
            // Same 8dp start-margin rule, from the second card on and only on API 17 or later.
            if (i > 0 && Build.VERSION.SDK_INT >= 17) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) card.getLayoutParams();
                int margin = (int) (activity.getResources().getDisplayMetrics().density * 8);

                layoutParams.setMarginStart(margin);
                card.setLayoutParams(layoutParams);
            }

            cardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.getInstance().openItem(activity, item);
                }
            });


            // Cards are appended in list order after any existing children of the container.
            container.addView(cardView);
        }
    }

    /**
     * Adds a full-width row to container for each menu card, rich-media item and deeplink in the
     * quiz's text items, plus a wrapper for each AdItem2 entry. Other item types are skipped.
     * container is made visible only if at least one non-ad row was added.
     */
    public void populateRelatedMenu(final Activity activity, QuizContent quiz, ViewGroup container) {
        // Rows fill the container's width and wrap their content's height, with zero margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        View cardView = null;
        Logger.debug(TAG, "related menu: "+quiz.getTextItems().size());
        int nitems = 0;
        // A null or empty list inflates nothing, leaves nitems at 0 and ends with the container
        // hidden.
        if (quiz.getTextItems() != null && quiz.getTextItems().size() > 0) {
            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (final Item item : quiz.getTextItems()) {
                if (item instanceof MenuCard) {
                    final MenuCard menu = (MenuCard) item;
                    // Menu rows use the shared rich-media row layout and hide its live and totals
                    // panels.
                    cardView = inflater.inflate(R.layout.base_item_rich_media, null);
                    View contentPanel = cardView.findViewById(R.id.clickable_panel);
                    final TextView textTitle = cardView.findViewById(R.id.title_tx);

                    View live = cardView.findViewById(R.id.live_now_panel);
                    live.setVisibility(View.GONE);

                    View views = cardView.findViewById(R.id.total_panel);
                    views.setVisibility(View.GONE);

                    // Clicks go through openItem, so a menu row opens through startMenuItem like
                    // any menu card.
                    contentPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openItem(activity, menu);
                        }
                    });


                    // Titles are capped at four lines.
                    textTitle.setMaxLines(4);
                    textTitle.setText(menu.getTitle());

                    nitems++;
                    // Index -1 appends the row after the existing children.
                    container.addView(cardView, -1, params);
                } else if (item instanceof ContentItem2) {
                    final ContentItem2 r = (ContentItem2) item;
                    cardView = inflater.inflate(R.layout.base_item_rich_media, null);
                    View contentPanel = cardView.findViewById(R.id.clickable_panel);
                    final TextView textTitle = cardView.findViewById(R.id.title_tx);
                    // Only rich-media rows show an update date; the totals panel is left as laid
                    // out for them.
                    TextView dateText = cardView.findViewById(R.id.update_tx);

                    View live = cardView.findViewById(R.id.live_now_panel);
                    live.setVisibility(View.GONE);

                    contentPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openItem(activity, r);
                        }
                    });


                    textTitle.setMaxLines(4);
                    textTitle.setText(r.getTitle());
                    // The creation time in seconds is scaled to milliseconds; unlike the card
                    // methods, a value of 0 is not skipped here.
                    Date dateTime = new Date(r.getCreatedTimeUtc() * 1000L);
                    dateText.setText(AppUtils.formatTimeAgo(dateTime));
                    dateText.setVisibility(View.VISIBLE);

                    nitems++;
                    container.addView(cardView, -1, params);
                }  else if (item instanceof Deeplink) {
                    final Deeplink r = (Deeplink) item;
                    cardView = inflater.inflate(R.layout.base_item_rich_media, null);
                    View contentPanel = cardView.findViewById(R.id.clickable_panel);
                    final TextView textTitle = cardView.findViewById(R.id.title_tx);

                    View live = cardView.findViewById(R.id.live_now_panel);
                    live.setVisibility(View.GONE);
                    View views = cardView.findViewById(R.id.total_panel);
                    views.setVisibility(View.GONE);

                    contentPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openItem(activity, r);
                        }
                    });
                    textTitle.setMaxLines(4);
                    textTitle.setText(r.getTitle());

                    nitems++;
                    container.addView(cardView, -1, params);
                }  else if(item instanceof AdItem2) {
                    AdItem2 ad = (AdItem2) item;

                    // Each ad gets its own vertical wrapper, which is attached to container before
                    // the ad manager is asked to fill it. Ads do not count toward nitems.
                    LinearLayout adContainer = new LinearLayout(activity);
                    adContainer.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;
                    adContainer.setLayoutParams(layoutParams);
                    container.addView(adContainer);

                    // Placement is chosen first by ad type and then by the primary partner's name,
                    // compared ignoring case. An ad type other than native feed or banner, or an
                    // unlisted partner name, leaves the wrapper empty. The secondary partner is
                    // passed to every call.
                    if(ad.getType() == ContentType.ad_native_feed){
                        if(ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")){
                            AdManager.getInstance().showInmobiNativeAd(activity, ad.getPrimaryPartner(),ad.getSecondaryPartner(),adContainer,false);
                        }else if(ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")){
                            AdManager.getInstance().showFacebookNativeAd(activity, ad.getPrimaryPartner(),ad.getSecondaryPartner(),adContainer,false);
                        }else if(ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")){
                            AdManager.getInstance().showAdmobNativeAd(activity, ad.getPrimaryPartner(),ad.getSecondaryPartner(),adContainer,false);
                        }else if(ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("imx")){
                            AdManager.getInstance().showSmaatoNativeAd(activity, ad.getPrimaryPartner(),ad.getSecondaryPartner(),adContainer,false);
                        }
                    }else if(ad.getType() == ContentType.ad_banner){

                        if(ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")){
                            AdManager.getInstance().showInmobiBanner(activity, ad.getPrimaryPartner(),ad.getSecondaryPartner(),adContainer);
                        }else if(ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")){
                            AdManager.getInstance().showFacebookBanner(activity, ad.getPrimaryPartner(),ad.getSecondaryPartner(),adContainer);
                        }else if(ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")){
                            AdManager.getInstance().showAdmobBanner(activity, ad.getPrimaryPartner(),ad.getSecondaryPartner(),adContainer);
                        }else if(ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("imx")){
                            AdManager.getInstance().showSmaatoBanner(activity, ad.getPrimaryPartner(),ad.getSecondaryPartner(),adContainer);
                        }
                    }
                }
            }
        }

        // Visibility depends only on content rows, so a list holding nothing but ads or
        // unsupported types hides container even though ad wrappers were added to it.
        if (nitems > 0) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
