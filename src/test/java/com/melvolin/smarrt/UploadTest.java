/*
 * Exercises the upload screen against the API server. Tests pick a file by answering the
 * ACTION_GET_CONTENT request, trim it in VideoEditor by dispatching touch events to its
 * ProgressSlider, and send it, then check the server holds the converted file byte for byte. Other
 * tests check the refusals: a video over the length limit, a guest, a closed schedule, and a
 * session ended at the server. The result of each activity the upload screen starts is handed back
 * with receiveResult. The last test calls libconverter directly on a tiny frame.
 */
package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.alert;
import static com.melvolin.smarrt.AppDriver.ok;
import static com.melvolin.smarrt.UploadSupport.find;
import static com.melvolin.smarrt.UploadSupport.mp4;
import static com.melvolin.smarrt.UploadSupport.openUploadMenu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.MediaStorage;
import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.SignInActivity;
import com.melvolin.smarrt.ui.VideoEditor;
import com.melvolin.smarrt.ui.VideoUpload;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.widget.ProgressSlider;
import com.melvolin.smarrt.util.VideoConverter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Uploading a video from the upload menu (VideoUpload, VideoEditor, the trimming converter), and libconverter. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void userTrimsAVideoAndSendsItAndTheServerStoresTheTrimmedFile() throws Exception {
        Activity app = AppDriver.load();
        SignedInUser.signIn("rina@example.com", "rina123");
        UploadSupport.systemBindsUploadService();
        // A 10 s file with 2000-byte frames: 430 frames of noise payload.
        File video = mp4(new File(app.getCacheDir(), "experiment.mp4"), 10, 2000);
        VideoUpload upload = openUploadMenu(app);
        View first = upload.findViewById(R.id.video_uploader_first);
        assertTrue(AppDriver.texts(first).containsAll(Arrays.asList("Send Your Video", "Show us your science experiment", "Choose video")));

        ShadowActivity.IntentForResult edit = pick(upload, video);
        VideoEditor editor = Robolectric.buildActivity(VideoEditor.class, edit.intent).setup().get();
        // Dragging to the middle of the track leaves the range 00:04 - 00:09, about half of the
        // roughly 9.99 s file.
        drag(find(editor.getWindow().getDecorView(), ProgressSlider.class).get(0), 0.5f);
        assertTrue(AppDriver.texts(editor.getWindow().getDecorView()).contains("00:04 - 00:09"));
        // find walks in tree order, so this is the editor's first Button.
        find(editor.getWindow().getDecorView(), Button.class).get(0).performClick();
        // The editor's result code and intent are passed to the upload screen as its activity
        // result.
        shadowOf(upload).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        View second = upload.findViewById(R.id.video_uploader_second);
        AppDriver.waitUntil(() -> second.getVisibility() == View.VISIBLE, 10000);
        // The message argument prints the panel's texts if the duration text is missing.
        assertTrue(AppDriver.texts(second).toString(), AppDriver.texts(second).contains("5 seconds"));
        ((EditText) upload.findViewById(R.id.comment_ed)).setText("my experiment");
        upload.findViewById(R.id.start_stop_btn).performClick();
        AppDriver.waitUntil(() -> upload.findViewById(R.id.thanks_panel).getVisibility() == View.VISIBLE, 20000);
        assertTrue(AppDriver.texts(second).containsAll(Arrays.asList("my experiment", "Thank you for your upload")));

        // the server holds the converted file, byte for byte, and it is the kept half of the video
        List<String> ids = TestApp.server.uploadIds();
        byte[] stored = TestApp.server.storedUpload(ids.get(ids.size() - 1));
        // The most recently modified .mp4 in MediaStorage directory 4 is taken as the converter's
        // output. get() throws if there is none.
        File converted = Arrays.stream(MediaStorage.getInstance().getDirectory(4).listFiles((d, n) -> n.endsWith(".mp4")))
                .max(Comparator.comparingLong(File::lastModified)).get();
        assertArrayEquals(Files.readAllBytes(converted.toPath()), stored);
        try (IsoFile iso = new IsoFile(converted.getPath())) {
            MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
            // The movie header's duration divided by its timescale gives seconds. The 4.5–5.5
            // window allows for rounding to frame boundaries.
            double seconds = (double) header.getDuration() / header.getTimescale();
            assertTrue("kept " + seconds + " s", seconds > 4.5 && seconds < 5.5);
        }
    }

    @Test
    public void videoLongerThanTheProgramAllowsIsRefusedBeforeTheEditor() throws Exception {
        Activity app = AppDriver.load();
        SignedInUser.signIn("rina@example.com", "rina123");
        UploadSupport.systemBindsUploadService();
        VideoUpload upload = openUploadMenu(app);

        // 125 s with 4-byte payloads is 5383 frames: a small file, but longer than the 120 s limit
        // the alert names.
        pickOnly(upload, mp4(new File(app.getCacheDir(), "long.mp4"), 125, 4));
        alert("Durasi video anda melebihi batas maksimal 120 detik. Silakan untuk edit terlebih dahulu");
        // Drains every started activity. A null component counts as "", so implicit intents pass,
        // but none may be the editor.
        for (Intent started; (started = shadowOf(Application.getInstance()).getNextStartedActivity()) != null; ) {
            assertNotEquals(VideoEditor.class.getName(), started.getComponent() == null ? "" : started.getComponent().getClassName());
        }
    }

    @Test
    public void guestIsSentToSignInBeforeChoosingAVideo() throws Exception {
        Activity app = AppDriver.load();
        // Clearing the session leaves the app as a guest before the menu opens.
        Application.getInstance().clearSession();
        UploadSupport.systemBindsUploadService();
        VideoUpload upload = openUploadMenu(app);

        upload.findViewById(R.id.browse_video_btn).performClick();
        AlertDialog alert = alert(app.getString(R.string.login_first_upload));
        ok(alert);
        // After OK, sign-in is started for a result, so the flow can continue once the user signs
        // in.
        assertEquals(SignInActivity.class.getName(), shadowOf(upload).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void uploadOutsideItsScheduleOffersNeitherRecordingNorChoosing() throws Exception {
        Activity app = AppDriver.load();
        Application.getInstance().clearSession();
        UploadSupport.systemBindsUploadService();
        // Holiday Clips ran in July and August
        UploadMenu card = UploadMenu.parse(SignedInUser.post("upload-menu/602", new JSONObject()).getJSONObject("results"));
        ActivityNavigator.getInstance().openItem(app, card);
        VideoUpload upload = AppDriver.follow(app, VideoUpload.class);
        // The buttons are only set once the screen loads, so the test waits for the program title
        // first.
        AppDriver.waitUntil(() -> AppDriver.texts(upload.findViewById(R.id.video_uploader_first)).contains("Holiday Clips"), 10000);
        assertEquals(View.GONE, upload.findViewById(R.id.browse_video_btn).getVisibility());
        assertEquals(View.GONE, upload.findViewById(R.id.record_video_btn).getVisibility());
    }

    @Test
    public void sessionEndedSinceTheCardWasShownHidesTheButtonsAndSignsTheUserOut() throws Exception {
        Activity app = AppDriver.load();
        SignedInUser.signIn("rina@example.com", "rina123");
        JSONObject ids = SignedInUser.ids();
        // The card is fetched while the session is valid, then the session is ended at the server,
        // so the screen opens from a card that predates the logout.
        UploadMenu card = UploadMenu.parse(SignedInUser.post("upload-menu/601", ids).getJSONObject("results"));
        SignedInUser.post("logout", ids).getJSONObject("results");
        UploadSupport.systemBindsUploadService();
        ActivityNavigator.getInstance().openItem(app, card);
        VideoUpload upload = AppDriver.follow(app, VideoUpload.class);

        AlertDialog alert = alert(app.getString(R.string.session_invalid_message));
        assertEquals(View.GONE, upload.findViewById(R.id.browse_video_btn).getVisibility());
        assertEquals(View.GONE, upload.findViewById(R.id.record_video_btn).getVisibility());
        ok(alert);
        // Confirming the dialog resets the account state to guest, returns to MainActivity and
        // closes the upload screen.
        assertEquals(PropertyDao.ACCOUNT_GUEST, PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                app.getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST));
        assertEquals(MainActivity.class.getName(), shadowOf(Application.getInstance()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(upload.isFinishing());
    }

    /** libconverter: one 4x2 YUV 4:2:0 frame, planar to semi-planar with padding after Y, and back with U and V swapped. */
    @Test
    public void frameIsConvertedBetweenPlanarAndSemiPlanar() {
        // A 4x2 frame: 8 Y bytes, then one U and one V sample for each of the two 2x2 blocks.
        byte[] planar = {1, 2, 3, 4, 5, 6, 7, 8, /* U */ 20, 21, /* V */ 30, 31};
        ByteBuffer src = ByteBuffer.allocateDirect(planar.length).put(planar);
        // The destination is 14 bytes: the 12 frame bytes plus the 2 padding bytes expected after
        // Y.
        ByteBuffer semi = ByteBuffer.allocateDirect(14);
        assertEquals(14, VideoConverter.convertVideoFrame(src, semi, 21, 4, 2, 2, 0));
        byte[] out = new byte[14];
        // An absolute bulk get reads from index 0 without moving the buffer's position.
        semi.get(0, out);
        // Y is copied unchanged, followed by two zero padding bytes, then U and V interleaved:
        // 20,30 and 21,31.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 20, 30, 21, 31}, out);

        // The reverse direction takes a 12-byte semi-planar frame without padding. The planar
        // output has V before U: 30,31 then 20,21.
        ByteBuffer semiIn = ByteBuffer.allocateDirect(12).put(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 20, 30, 21, 31});
        ByteBuffer back = ByteBuffer.allocateDirect(12);
        assertEquals(12, VideoConverter.convertVideoFrame(semiIn, back, 19, 4, 2, 0, 1));
        byte[] swapped = new byte[12];
        back.get(0, swapped);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 30, 31, 20, 21}, swapped);
    }

    /** Taps "Choose video" and answers the picker with the file. */
    private static void pickOnly(VideoUpload upload, File video) {
        // Granting read access first makes the click open the picker directly.
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        upload.findViewById(R.id.browse_video_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/mp4", pick.intent.getType());
        // The picker answers RESULT_OK with a file: Uri of the video.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    /** Picks the video and returns the editor the app opens for it. */
    private static ShadowActivity.IntentForResult pick(VideoUpload upload, File video) {
        pickOnly(upload, video);
        // The request started after the picker is the editor, opened for a result with the picked
        // path in video_path.
        ShadowActivity.IntentForResult edit = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(VideoEditor.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(video.getPath(), edit.intent.getStringExtra("video_path"));
        return edit;
    }

    /** Drags the slider's thumb from where it is to the given fraction of its track. */
    private static void drag(ProgressSlider slider, float to) {
        // The thumb's travel is the width minus 12 dp, with progress a fraction of it. Example: a
        // 300 px track at progress 0 dragged to 0.5 puts DOWN at x = 1 and MOVE and UP at 151.
        float track = slider.getWidth() - com.melvolin.smarrt.util.AppUtils.dpToPx(12.0f);
        float x = track * slider.getProgress() + 1, y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + track * (to - slider.getProgress()), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + track * (to - slider.getProgress()), y, 0));
    }
}
