/*
 * Runs the cut off the main thread: convert schedules trim, trim snaps the start back to a key
 * frame and crops every track by sample index, then writes the new mp4 to outputPath. trim also
 * updates the task's size and duration. Whatever happens, the listener is called once on the main
 * thread, with the file or with null.
 */
package com.melvolin.smarrt.util.video;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.ui.content2.UploadTask;
import com.melvolin.smarrt.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes an edited video to its task's outputPath: the task's path cut to trimStart..trimEnd (ms)
 * and written again as mp4, without re-encoding. The start moves back to the key frame before
 * it. Runs in the background; the result comes on the main thread.
 */
public class VideoConverter {

    private static final String TAG = VideoConverter.class.getSimpleName();
    /**
     * Holds no state, so one instance serves every conversion; each call touches only its own
     * task.
     */
    private static final VideoConverter INSTANCE = new VideoConverter();

    public interface ConvertListener {
        /**
         * finished and error are always opposites: a non-null file gives true and false.
         */
        void onConvertResult(File file, boolean finished, boolean error);
    }

    public static VideoConverter getInstance() {
        return INSTANCE;
    }

    public void convert(final UploadTask task, final ConvertListener listener) {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                File file = null;
                // Any exception from reading, cropping or writing becomes a null result, so the
                // listener is still called.
                try {
                    file = trim(task);
                } catch (Exception e) {
                    Logger.error(TAG, "convert failed: " + e);
                }
                final File result = file;
                Application.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConvertResult(result, result != null, result == null);
                    }
                });
            }
        });
    }

    private File trim(UploadTask task) throws Exception {
        Movie movie = MovieCreator.build(task.path);
        try {
            double start = task.trimStart / 1000.0;
            // A trimEnd of 0 keeps the rest; MAX_VALUE means the end test in the crop loop is
            // never met.
            double end = task.trimEnd > 0 ? task.trimEnd / 1000.0 : Double.MAX_VALUE;
            for (Track track : movie.getTracks()) {
                // Each track with sync samples snaps start again, and a snap can only move start
                // earlier, so the final start falls on or before a key frame.
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    start = keyFrameTime(track, start);
                }
            }

            Movie out = new Movie();
            for (Track track : movie.getTracks()) {
                long[] durations = track.getSampleDurations();
                double timescale = track.getTrackMetaData().getTimescale();
                // Both default to the sample count, so a start past the last sample gives an empty
                // crop.
                long from = durations.length, to = durations.length;
                double time = 0;
                for (int i = 0; i < durations.length; i++) {
                    // from is the first sample starting at or after start. For example, samples of
                    // 0.1 s each with start 0.25 give from 3, which starts at 0.3.
                    if (from == durations.length && time >= start) from = i;
                    if (time >= end) {
                        to = i;
                        break;
                    }
                    time += durations[i] / timescale;
                }
                // When end comes before start, to is set while from is still unset, and min turns
                // this into an empty range.
                out.addTrack(new CroppedTrack(track, Math.min(from, to), to));
            }

            Container container = new DefaultMp4Builder().build(out);
            File file = new File(task.outputPath);
            FileOutputStream stream = new FileOutputStream(file);
            try {
                container.writeContainer(stream.getChannel());
            } finally {
                stream.close();
            }
            task.size = file.length();
            // The duration comes from the times, clamped to the longest track, and not from the
            // cropped samples. For example, trimStart 2000 snapped to 1.5 s, with trimEnd 0 and a
            // 10 s movie, gives 8500.
            task.duration = (float) ((Math.min(end, movieSeconds(movie)) - start) * 1000);
            return file;
        } finally {
            // The tracks are closed even when writing fails; this comes after movieSeconds, which
            // still reads them.
            for (Track track : movie.getTracks()) {
                track.close();
            }
        }
    }

    /**
     * The time (s) of the last key frame at or before the given time.
     */
    private static double keyFrameTime(Track track, double time) {
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double timescale = track.getTrackMetaData().getTimescale();
        double sampleTime = 0, keyTime = 0;
        int next = 0;
        // The loop stops at the first sample starting after time; keyTime keeps the last sync
        // sample seen, or 0. For example, with 1/30 s samples and sync samples 1 and 31, a time of
        // 1.2 gives 1.0.
        for (int i = 0; i < durations.length && sampleTime <= time; i++) {
            // sync sample numbers start at 1
            if (next < syncSamples.length && syncSamples[next] == i + 1) {
                keyTime = sampleTime;
                next++;
            }
            sampleTime += durations[i] / timescale;
        }
        return keyTime;
    }

    private static double movieSeconds(Movie movie) {
        double longest = 0;
        for (Track track : movie.getTracks()) {
            // getDuration is in timescale units, so dividing by the timescale gives seconds.
            longest = Math.max(longest, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
        }
        return longest;
    }
}
