package com.melvolin.smarrt;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.melvolin.smarrt.service.FileUploadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.robolectric.Robolectric;

/** What the upload tests share: the system's service binding, test videos, views by type (start, sign-in: AppDriver, SignedInUser). */
class UploadSupport {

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

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }
}
