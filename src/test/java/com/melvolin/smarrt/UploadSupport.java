package com.melvolin.smarrt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the upload tests share: the app's start, a server sign-in, the system's service binding, test videos. */
class UploadSupport {

    /** Opens the app from its launcher and waits until it has loaded (the loader moves on to the main screen). */
    static Activity startApp() throws Exception {
        Application app = Application.getInstance();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity loader = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        AppDriver.runStartedServices();
        AppDriver.waitUntil(() -> shadowOf(loader).getNextStartedActivity() != null, 20000);
        return loader;
    }

    /** POSTs a JSON body to the server's API and returns its "results". */
    static JSONObject api(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("results");
        }
    }

    /** Signs in at the server and keeps the account as AuthFragment does after a manual sign-in; returns the login results. */
    static JSONObject signIn(String user, String password) throws Exception {
        JSONObject r = api("/v11/sdk/login", new JSONObject().put("username", user).put("password", password));
        Application app = Application.getInstance();
        PropertyDao dao = PropertyDao.getInstance();
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_auth_type), "1");
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_state_prop), PropertyDao.TYPE_TWO);
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_username_prop), r.getString("username"));
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_user_id_prop), r.getString("user_id"));
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_session_id_prop), r.getString("session_id"));
        return r;
    }

    /** The system side of bindService: creates FileUploadService and hands its binder to whoever binds. */
    static FileUploadService systemBindsUploadService() {
        Application app = Application.getInstance();
        Intent intent = FileUploadService.getStartIntent(app);
        FileUploadService service = Robolectric.buildService(FileUploadService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileUploadService.class), service.onBind(intent));
        return service;
    }

    /** An MP4 of AAC audio (44.1 kHz mono, 1024 samples a frame, the frames' payload noise), written by isoparser. */
    static File mp4(File file, int seconds, int frameBytes) throws Exception {
        ByteArrayOutputStream adts = new ByteArrayOutputStream();
        Random random = new Random(seconds);
        int len = 7 + frameBytes;
        for (int i = 0; i < seconds * 44100 / 1024; i++) {
            adts.write(new byte[] {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x40 | (len >> 11)), (byte) (len >> 3),
                    (byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC});
            byte[] payload = new byte[frameBytes];
            random.nextBytes(payload);
            adts.write(payload);
        }
        Movie movie = new Movie();
        movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts.toByteArray())));
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        return file;
    }

    /** Waits for a dialog with the message and returns it. */
    static AlertDialog dialog(String message) throws Exception {
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message), 10000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }
}
