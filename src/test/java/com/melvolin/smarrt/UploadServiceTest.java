/*
 * Drives FileUploadService end to end against the app's API server. Each test binds the service
 * the way the system would and queues an UploadTask built from a seeded random file. It then
 * follows the upload through the notification text, UploaderControlActivity, and the server's
 * stored bytes and transaction records. midUpload synchronizes on the server object so a test can
 * act after part of the file has arrived. network() replaces the connectivity state and broadcasts
 * the change. Each test counts uploadIds() before createUpload, so it can tell the transaction it
 * started from any earlier ones.
 */
package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.alert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.melvolin.smarrt.service.FileUploadService;
import com.melvolin.smarrt.service2.Prefs;
import com.melvolin.smarrt.ui.UploaderControlActivity;
import com.melvolin.smarrt.ui.content2.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The upload transfer service (FileUploadService over libuploadernative), its notification and UploaderControlActivity. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    @Test
    public void userPausesAndResumesTheUploadFromItsNotification() throws Exception {
        AppDriver.load();
        SignedInUser.signIn("budi@example.com", "budi123");
        FileUploadService service = UploadSupport.systemBindsUploadService();
        File video = video("lesson.mp4", 8);
        // Taking the count before createUpload lets midUpload wait for a transaction beyond it,
        // and lastTransaction later names that new one.
        int before = TestApp.server.uploadIds().size();
        service.createUpload(task(video));

        // The Pause click runs inside midUpload's synchronized block, so it happens while only
        // part of the file is stored on the server.
        UploaderControlActivity control = midUpload(before, () -> {
            waitForProgress();
            // The notification's content intent is the one a tap would start. Building the
            // activity from its saved intent replays that tap.
            Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();
            UploaderControlActivity screen = Robolectric.buildActivity(UploaderControlActivity.class, tapped).setup().get();
            assertTrue(AppDriver.texts(screen.getWindow().getDecorView()).contains("lesson.mp4"));
            Button startStop = screen.findViewById(R.id.start_stop_btn);
            assertEquals("Pause", startStop.getText().toString());
            startStop.performClick();
            return screen;
        });
        Button startStop = control.findViewById(R.id.start_stop_btn);
        // The click only asks for a pause. The notification text changes once the service has
        // acted, so the test polls for it for up to 10 s.
        AppDriver.waitUntil(() -> "Upload paused.".equals(text(notification())), 10000);
        assertEquals("Resume", startStop.getText().toString());
        String tid = lastTransaction();
        // Holding fewer bytes than the file proves the pause cut the transfer short instead of
        // letting it finish.
        assertTrue(TestApp.server.storedUpload(tid).length < video.length());

        startStop.performClick();
        AppDriver.waitUntil(() -> control.findViewById(R.id.thanks_panel).getVisibility() == View.VISIBLE, 20000);
        assertEquals("Upload completed.", text(notification()));
        // The transaction id is unchanged, so resuming continued the existing server transaction
        // rather than opening a new one.
        assertEquals(tid, lastTransaction());
        assertArrayEquals(Files.readAllBytes(video.toPath()), TestApp.server.storedUpload(tid));
        // A finished upload is removed from the service's queue.
        assertFalse(service.hasUploads());
    }

    @Test
    public void uploadPausesWithoutNetworkStaysPausedOnMobileDataWhenSetToWifiOnlyAndResumesOnWifi() throws Exception {
        Activity app = AppDriver.load();
        SignedInUser.signIn("rina@example.com", "rina123");
        FileUploadService service = UploadSupport.systemBindsUploadService();
        File video = video("field-trip.mp4", 8);
        int before = TestApp.server.uploadIds().size();
        service.createUpload(task(video));

        midUpload(before, () -> {
            waitForProgress();
            // With no network, the wifi and mobile entries are both disconnected. Idling the main
            // looper delivers the connectivity broadcast while the server is still stalled.
            network(null);
            shadowOf(Looper.getMainLooper()).idle();
            return null;
        });
        AppDriver.waitUntil(() -> "Upload paused.".equals(text(notification())), 10000);
        assertTrue(TestApp.server.storedUpload(lastTransaction()).length < video.length());
        // The preference is set before moving to mobile data. With it set, the upload is expected
        // to stay paused on a mobile connection.
        Prefs.putBoolean("video_upload", true);
        network(mobile());
        // Giving the app 300 ms to react to the mobile network before checking that the
        // notification still reads paused.
        settle(300);
        assertEquals("Upload paused.", text(notification()));
        // While a paused upload is still queued, choosing another video is refused with a dialog.
        UploadSupport.openUploadMenu(app).findViewById(R.id.browse_video_btn).performClick();
        AppDriver.ok("An upload is in progress. Please wait until it finishes.");

        network(wifi());
        AppDriver.waitUntil(() -> "Upload completed.".equals(text(notification())), 20000);
        assertArrayEquals(Files.readAllBytes(video.toPath()), TestApp.server.storedUpload(lastTransaction()));
    }

    @Test
    public void stoppingFromTheControlScreenCancelsTheTransactionAtTheServer() throws Exception {
        AppDriver.load();
        SignedInUser.signIn("budi@example.com", "budi123");
        FileUploadService service = UploadSupport.systemBindsUploadService();
        int before = TestApp.server.uploadIds().size();
        service.createUpload(task(video("draft.mp4", 8)));
        // The intent is captured before stopping so the same tap can be replayed after the upload
        // is gone.
        Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();

        UploaderControlActivity control = midUpload(before, () -> {
            waitForProgress();
            UploaderControlActivity screen = Robolectric.buildActivity(UploaderControlActivity.class, tapped).setup().get();
            screen.findViewById(R.id.stop_btn).performClick();
            return screen;
        });
        // Stop both closes the control screen and drops the upload from the service.
        assertTrue(control.isFinishing());
        assertFalse(service.hasUploads());
        String tid = lastTransaction();
        // The server records the cancellation asynchronously, so the transaction record is polled
        // until it says cancelled.
        AppDriver.waitUntil(() -> transaction(tid).getBoolean("cancelled"), 10000);
        // Fewer bytes received than the declared size shows the stop landed mid-transfer.
        assertTrue(transaction(tid).getLong("received") < transaction(tid).getLong("size"));

        // the notification still opens the screen, which closes as the upload is gone
        assertTrue(Robolectric.buildActivity(UploaderControlActivity.class, tapped).setup().get().isFinishing());
    }

    @Test
    public void serverRefusalsReachTheNotificationAndTheControlScreen() throws Exception {
        AppDriver.load();
        SignedInUser.signIn("budi@example.com", "budi123");
        // Logging out directly at the server ends the session there, while the app still holds it.
        // The upload is then refused.
        SignedInUser.post("logout", SignedInUser.ids()).getJSONObject("results");
        FileUploadService service = UploadSupport.systemBindsUploadService();
        service.createUpload(task(video("late.mp4", 1)));
        UploaderControlActivity control = Robolectric.buildActivity(UploaderControlActivity.class,
                shadowOf(notification().contentIntent).getSavedIntent()).setup().get();
        AppDriver.waitUntil(() -> "The upload session has expired.".equals(text(notification())), 10000);
        alert("The upload session has expired.");
        // An expired session leaves the upload queued. Only Stop on the control screen removes it.
        assertTrue(service.hasUploads());
        control.findViewById(R.id.stop_btn).performClick();

        // a new account's quota: three uploads, then the fourth is refused and dropped
        SignedInUser.post("signup", new JSONObject().put("username", "sari@example.com").put("password", "sari123")).getJSONObject("results");
        SignedInUser.signIn("sari@example.com", "sari123");
        // Each upload is waited out before the next, so they reach the server one at a time. Clips
        // 0–2 are accepted, which uses up the new account's three-upload quota.
        for (int i = 0; i < 3; i++) {
            service.createUpload(task(video("clip" + i + ".mp4", 1)));
            AppDriver.waitUntil(() -> !service.hasUploads(), 10000);
        }
        service.createUpload(task(video("clip3.mp4", 1)));
        AppDriver.waitUntil(() -> "Your upload quota has been used up.".equals(text(notification())), 10000);
        // Unlike the expired session, a quota refusal drops the upload from the queue.
        assertFalse(service.hasUploads());

        // a program whose schedule is over refuses the upload (3003), which is dropped
        UploadTask closed = task(video("holiday.mp4", 1));
        // Overriding the default "601" from task() sends this upload to program 602.
        closed.uploadId = "602";
        service.createUpload(closed);
        AppDriver.waitUntil(() -> "Uploads are closed at this time.".equals(text(notification())), 10000);
        assertFalse(service.hasUploads());
    }

    /**
     * Size comes from the file on disk, so it matches what the server should end up storing. Every
     * test uses program "601" and category "7" unless it overrides them.
     */
    private static UploadTask task(File video) {
        UploadTask task = new UploadTask();
        task.path = video.getPath();
        task.size = video.length();
        task.uploadId = "601";
        task.categoryId = "7";
        task.uploadType = "video";
        return task;
    }

    private static File video(String name, int megabytes) throws Exception {
        File file = new File(Application.getInstance().getCacheDir(), name);
        // megabytes is counted in MiB: 8 gives 8,388,608 bytes. The Random is seeded by the size,
        // so files of equal size hold identical bytes, and an existing file of the same name is
        // overwritten.
        byte[] bytes = new byte[megabytes * 1024 * 1024];
        new Random(megabytes).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification the shadow recorded under this id, or null before the service
        // has posted one.
        return shadowOf(manager).getNotification(2222);
    }

    private static String text(Notification notification) {
        // EXTRA_TEXT may be absent, so null is passed through instead of calling toString on it.
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }

    /** Waits until the notification shows the upload under way. */
    private static void waitForProgress() throws Exception {
        // The null checks come first because text() dereferences the notification. Excluding "0%"
        // means at least some progress was reported; "37%" passes, "0%" does not.
        AppDriver.waitUntil(() -> notification() != null && text(notification()) != null && text(notification()).endsWith("%")
                && !"0%".equals(text(notification())), 10000);
    }

    /**
     * Runs the steps with the network stalled part-way into the upload created after {@code before} transactions: once
     * the server has stored some of it, its lock is held (it answers nothing) until the steps are done.
     */
    private static <T> T midUpload(int before, Callable<T> steps) throws Exception {
        // The loop spins without sleeping until the upload appears or the 10 s deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The steps run inside this block, so they complete while the test still holds the
            // server object's monitor.
            synchronized (TestApp.server) {
                List<String> ids = TestApp.server.uploadIds();
                // Both conditions must hold: a transaction newer than before, and at least one of
                // its bytes stored. The last id is taken as the newest.
                if (ids.size() > before && TestApp.server.storedUpload(ids.get(ids.size() - 1)).length > 0) {
                    return steps.call();
                }
            }
        }
        throw new AssertionError("the upload did not start");
    }

    /** Lets the app run for a while. */
    private static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The condition becomes true after ms. A timeout of ms + 5000 keeps waitUntil from failing
        // first.
        AppDriver.waitUntil(() -> System.currentTimeMillis() > end, ms + 5000);
    }

    private static String lastTransaction() {
        List<String> ids = TestApp.server.uploadIds();
        // Throws IndexOutOfBoundsException if the server has no transactions yet.
        return ids.get(ids.size() - 1);
    }

    /** The server's record of an upload transaction (GET /sdk/user_upload?tid=T, as the uploader asks to resume). */
    private static JSONObject transaction(String tid) throws Exception {
        // The response body is decoded as UTF-8. Its results object carries the cancelled,
        // received and size fields read above.
        return new JSONObject(new String(SignedInUser.get("/sdk/user_upload?tid=" + tid), StandardCharsets.UTF_8)).getJSONObject("results");
    }

    private static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static NetworkInfo mobile() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
    }

    /** The system's side of a connectivity change: the network now up (null: none) and its broadcast. */
    private static void network(NetworkInfo up) {
        Application app = Application.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each type gets up when the types match, and a disconnected entry otherwise. For example,
        // network(mobile()) leaves wifi disconnected and mobile connected.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, up != null && up.getType() == type ? up
                    : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        // The active network is null when up is null, matching a device with no connection.
        shadowOf(cm).setActiveNetworkInfo(up);
        // The broadcast extra is never null. With no network it carries a disconnected wifi entry.
        NetworkInfo reported = up != null ? up
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, reported));
    }
}
