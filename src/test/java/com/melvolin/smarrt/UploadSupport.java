/*
 * Helpers the upload tests share. They wire a Robolectric-built FileUploadService into
 * bindService, open the upload menu and wait until it has settled, build an AAC-only MP4 of a
 * chosen length, and collect views of a given type from a view tree.
 */
package com.melvolin.smarrt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service.FileUploadService;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.ui.VideoUpload;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.robolectric.Robolectric;

/** What the upload tests share: the system's service binding, the upload menu, test videos, views by type (start, sign-in: AppDriver, SignedInUser). */
class UploadSupport {

    /** The system side of bindService: creates FileUploadService and hands its binder to whoever binds. */
    static FileUploadService systemBindsUploadService() {
        Application app = Application.getInstance();
        Intent intent = FileUploadService.getStartIntent(app);
        // create() runs the service's onCreate before its binder is handed out.
        FileUploadService service = Robolectric.buildService(FileUploadService.class, intent).create().get();
        // Every bindService call for this component now receives this instance's binder. Returning
        // the same instance lets a test call createUpload on the object the app is bound to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileUploadService.class), service.onBind(intent));
        return service;
    }

    private static ContentRequest uploadMenu() {
        return new ContentRequest(ContentType.upload_menu, TestApp.server.url() + "/v11/sdk/upload-menu/601", 1, false);
    }

    /** Taps the upload menu and waits for its first view (the precheck answered, when signed in). */
    static VideoUpload openUploadMenu(Activity from) throws Exception {
        ActivityNavigator.getInstance().startMenuItem("Send Your Video", uploadMenu(), from);
        VideoUpload upload = AppDriver.follow(from, VideoUpload.class);
        // The signed-in state comes from PropertyDao, with guest as the default when the property
        // is unset.
        boolean signedIn = PropertyDao.ACCOUNT_SIGNED_IN.equals(PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                from.getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST));
        Application app = Application.getInstance();
        // Signed-in users also wait for the precheck's progress dialog to exist and close. Guests
        // wait only for the title. Both give up after 10 s.
        AppDriver.waitUntil(() -> AppDriver.texts(upload.findViewById(R.id.video_uploader_first)).contains("Send Your Video")
                && (!signedIn || app.progressDialog != null && !app.progressDialog.isShowing()), 10000);
        return upload;
    }

    /** An MP4 of AAC audio (44.1 kHz mono, 1024 samples a frame, the frames' payload noise), written by isoparser. */
    static File mp4(File file, int seconds, int frameBytes) throws Exception {
        ByteArrayOutputStream adts = new ByteArrayOutputStream();
        Random random = new Random(seconds);
        // The 7-byte header plus the payload: frameBytes 2000 gives len 2007.
        int len = 7 + frameBytes;
        // The frame count uses integer division: 10 s gives 441000 / 1024 = 430 frames, about 9.99
        // s of audio at 1024 samples a frame.
        for (int i = 0; i < seconds * 44100 / 1024; i++) {
            // len is spread across header bytes 4–6 as len >> 11, len >> 3, and (len & 7) << 5.
            // For 2007 that gives 0x40, 250, and 224 | 0x1F = 255.
            adts.write(new byte[] {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x40 | (len >> 11)), (byte) (len >> 3),
                    (byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC});
            byte[] payload = new byte[frameBytes];
            // Seeding by seconds makes files of the same length identical.
            random.nextBytes(payload);
            adts.write(payload);
        }
        Movie movie = new Movie();
        // AACTrackImpl reads the ADTS stream built above. DefaultMp4Builder then wraps it in an
        // MP4 container written to the file.
        movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts.toByteArray())));
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        return file;
    }

    /**
     * Searches depth-first, root before children and children in index order, so get(0) is the
     * first match in tree order.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }
}
