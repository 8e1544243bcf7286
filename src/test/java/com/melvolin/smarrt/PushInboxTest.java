/*
 * Robolectric tests that hand push payloads straight to the push listener service, then check the
 * notifications the shadowed notification manager holds, the activities their tap intents name and
 * the inbox screens built from stored pushes. Each test first starts the app through SignedInUser,
 * takes seed payloads from TestApp.server and builds activities with Robolectric rather than by
 * navigating. Notifications pile up within a test, so waitForNotification counts on the order in
 * which pushes are received. The last test follows a token refresh from the instance id service
 * into Prefs and into the server's account record.
 */
package com.melvolin.smarrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.melvolin.smarrt.push.InstanceIDListenerService;
import com.melvolin.smarrt.push.PushGCMListener;
import com.melvolin.smarrt.service2.Prefs;
import com.melvolin.smarrt.ui.DeepLinkActivity;
import com.melvolin.smarrt.ui.InboxActivity;
import com.melvolin.smarrt.ui.InboxDetailsActivity;
import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.QuizActivity;
import com.melvolin.smarrt.ui.WebviewActivity;
import com.melvolin.smarrt.ui.content.ScheduleItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push, the push token and the inbox. */
@RunWith(RobolectricTestRunner.class)
public class PushInboxTest {

    private final Application app = Application.getInstance();
    /**
     * The shadow of this manager lists every notification posted so far, which is what
     * waitForNotification polls.
     */
    private final NotificationManager notifications = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Each push gets a new service through Robolectric's create step, so nothing held by one
     * service instance carries into the next push; the map is the push's data payload.
     */
    private void receive(Map<String, String> data) {
        PushGCMListener service = Robolectric.buildService(PushGCMListener.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", data));
    }

    /**
     * Waits for exactly count notifications, not at least count, and returns the newest, at index
     * count - 1: after the second push, count 2 returns element 1. An extra notification would
     * keep the wait from passing.
     */
    private Notification waitForNotification(int count) throws Exception {
        AppDriver.waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == count, 20000);
        return shadowOf(notifications).getAllNotifications().get(count - 1);
    }

    private ListView inboxList(InboxActivity inbox) {
        return (ListView) inbox.findViewById(R.id.list_content);
    }

    @Test
    public void serverPushShowsNotificationThatOpensTheMenuAndLandsInInbox() throws Exception {
        SignedInUser.startApp();
        // The seed map is passed as is because this test never changes it; the other tests copy it
        // before editing.
        Map<String, String> push = TestApp.server.inbox().get(0); // pushmode 6, menu "quizzes", stored
        receive(push);

        Notification n = waitForNotification(1);
        assertEquals("New quiz", shadowOf(n).getContentTitle().toString());
        assertEquals(push.get("msg"), shadowOf(n).getContentText().toString());
        // getSavedIntent exposes the intent inside the notification's PendingIntent, so the tap
        // target is checked without firing it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(QuizActivity.class.getName(), SignedInUser.component(tap));

        // A fresh inbox reads what was stored, so a count of one shows that the stored push was
        // kept.
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        ListView list = inboxList(inbox);
        assertEquals(1, list.getAdapter().getCount());
        // the row's own "Open page" link opens the menu too
        shadowOf(list).populateItems();
        List<String> row = AppDriver.texts(list.getChildAt(0));
        assertTrue(row.toString(), row.contains("Open page"));
        AppDriver.tap(list.getChildAt(0), "Open page");
        assertEquals(QuizActivity.class.getName(), SignedInUser.component(AppDriver.started(inbox)));
        // A plain item click, unlike the row's link, opens the details screen for that entry.
        shadowOf(list).performItemClick(0);
        InboxDetailsActivity details = AppDriver.follow(inbox, InboxDetailsActivity.class);
        List<String> texts = AppDriver.texts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("New quiz") && texts.contains(push.get("msg")));
        assertTrue(AppDriver.standsOut(details, "New quiz") && AppDriver.standsOut(details, push.get("msg")));

        // "open page" opens the menu the push named
        details.findViewById(R.id.click_tx).performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), SignedInUser.component(open));

        // leaving the details with no home screen open goes home
        details.onBackPressed();
        // With no home screen in the stack, the back press starts MainActivity instead of just
        // closing.
        assertEquals(MainActivity.class.getName(), SignedInUser.component(shadowOf(details).getNextStartedActivity()));
    }

    @Test
    public void openMenuPushToADeepLinkMenuOpensTheOtherAppFromItsNotification() throws Exception {
        SignedInUser.startApp();
        // Copied so the shared seed map stays unchanged for the other tests.
        Map<String, String> push = new HashMap<>(TestApp.server.inbox().get(0));
        push.put("menu_id", "dictionary-app"); // the server answers with the deep link itself
        receive(push);
        Intent tap = shadowOf(waitForNotification(1).contentIntent).getSavedIntent();
        // The deep link screen is started with the notification's own intent and must open the
        // address the server returned.
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class, tap).setup().get();
        assertEquals("dictionary://open", AppDriver.started(link).getDataString());
    }

    @Test
    public void linkPushOpensTheLinkInTheWebViewOrInTheInboxWhenMarked() throws Exception {
        SignedInUser.startApp();
        String page = TestApp.server.url() + "/page/about";
        Map<String, String> link = new HashMap<>();
        // Mode 2 carries a link; with no other flags the tap goes to the web view with the link in
        // the "bar.url" extra.
        link.put("pushmode", "2");
        link.put("title", "About us");
        link.put("msg", "Read about the team");
        link.put("link", page);
        receive(link);
        Intent tap = shadowOf(waitForNotification(1).contentIntent).getSavedIntent();
        assertEquals(WebviewActivity.class.getName(), SignedInUser.component(tap));
        assertEquals(page, tap.getStringExtra("bar.url"));

        // The same map is reused with the ob and stored keys set, so the only difference from the
        // first push is these flags.
        link.put("ob", "true");
        link.put("stored", "true");
        receive(link);
        // The first notification is still posted, so this one is the second.
        tap = shadowOf(waitForNotification(2).contentIntent).getSavedIntent();
        assertEquals(InboxDetailsActivity.class.getName(), SignedInUser.component(tap));
        InboxDetailsActivity details = Robolectric.buildActivity(InboxDetailsActivity.class, tap).setup().get();
        details.findViewById(R.id.click_tx).performClick();
        Intent outside = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(page, outside.getDataString());
    }

    @Test
    public void inboxKeepsOnlyStoredPushesNewestFirstAndDeletesThem() throws Exception {
        SignedInUser.startApp();
        receive(TestApp.server.inbox().get(0));
        waitForNotification(1);
        receive(TestApp.server.inbox().get(1));
        waitForNotification(2);
        // A copy of the second seed push with mode 1, a new title and no stored key: it still gets
        // a notification (the third) but must stay out of the inbox.
        Map<String, String> notStored = new HashMap<>(TestApp.server.inbox().get(1));
        notStored.put("pushmode", "1");
        notStored.put("title", "Not kept");
        notStored.remove("stored");
        receive(notStored);
        waitForNotification(3);

        // The controller is kept so the inbox can later be paused and resumed to reload its list.
        ActivityController<InboxActivity> controller = Robolectric.buildActivity(InboxActivity.class).setup();
        InboxActivity inbox = controller.get();
        ListView list = inboxList(inbox);
        assertEquals(2, list.getAdapter().getCount());
        // newest first
        shadowOf(list).populateItems();
        // The second push received is the first row, which shows the newest-first order.
        assertEquals("Vote now", AppDriver.texts(list.getChildAt(0)).get(0));

        // delete the newest from its details screen
        shadowOf(list).performItemClick(0);
        InboxDetailsActivity details = AppDriver.follow(inbox, InboxDetailsActivity.class);
        details.findViewById(R.id.delete_tx).performClick();
        MaterialDialog confirm = AppDriver.waitForDialog(MaterialDialog.class);
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The details screen finishes only after the confirmed deletion, so the inbox is refreshed
        // only after that.
        AppDriver.waitUntil(details::isFinishing, 20000);
        // The list only drops the deleted entry once the inbox goes through pause and resume.
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());

        // Clear All empties it and goes away
        assertTrue(AppDriver.shows(inbox, "Clear All"));
        // menu_text is the menu item that shows "Clear All"; its confirmation is the latest
        // dialog.
        shadowOf(inbox).clickMenuItem(R.id.menu_text);
        confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 0, 20000);
        assertTrue(inbox.findViewById(R.id.no_inbox).isShown());
        assertFalse(AppDriver.shows(inbox, "Clear All"));
    }

    @Test
    public void inboxEntryFromAWeekAgoShowsItsDateNotDaysLeft() throws Exception {
        SignedInUser.startApp();
        Calendar now = Calendar.getInstance();
        // Today's local midnight, built from year, month and day only, so the time of day is
        // dropped.
        Calendar midnight = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // 180 hours is 7.5 days back from midnight, so the entry is over a week old at any time of
        // day: at 10:00 it lies 190 hours in the past.
        Date weekAgo = new Date(midnight.getTimeInMillis() - 180L * 60 * 60 * 1000); // 7.5 days before midnight
        ScheduleItem entry = new ScheduleItem(1, 1, "Old news", "From last week", weekAgo, false, "0", null, null);

        InboxDetailsActivity details = Robolectric.buildActivity(InboxDetailsActivity.class,
                InboxDetailsActivity.createIntent(app, entry)).setup().get();
        String shown = AppDriver.text(details, R.id.time_tx);
        // A date in the "dd MMM" pattern followed by a space must lead the text, not a count of
        // days.
        assertTrue(shown, shown.startsWith(DateFormat.format("dd MMM", weekAgo) + " "));
    }

    @Test
    public void tokenRefreshIsStoredAndSentToTheServerForTheSignedInUser() throws Exception {
        SignedInUser.startApp();
        JSONObject user = SignedInUser.signIn("budi@example.com", "budi123");
        // The flag starts false, so the wait below proves the service set it.
        assertFalse(Prefs.getBoolean(app.getString(R.string.is_token_already_store), false));

        // the system starts the instance id service when a token is made
        Robolectric.buildService(InstanceIDListenerService.class).create().startCommand(0, 1);
        AppDriver.waitUntil(() -> Prefs.getBoolean(app.getString(R.string.is_token_already_store), false), 20000);

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, SignedInUser.stored(R.string.token_gcm));
        // The server's copy must hold the same token, which shows that it was sent for this user.
        assertEquals(token, serverAccount(user.getString("user_id")).getString("push_token"));
    }

    @SuppressWarnings("unchecked")
    private static JSONObject serverAccount(String userId) throws Exception {
        Field f = TestApp.server.getClass().getDeclaredField("accounts");
        f.setAccessible(true);
        return ((Map<String, JSONObject>) f.get(TestApp.server)).get(userId);
    }
}
