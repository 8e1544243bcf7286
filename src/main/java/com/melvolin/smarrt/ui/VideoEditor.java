/*
 * Reads the video's duration from its ISO media movie header, builds the preview and two sliders
 * in code, and maps each slider's progress onto that duration by multiplication. Both sliders
 * share one listener that keeps start at or before end, refreshes the range text and seeks the
 * preview to the start. finishWithTask turns the two positions into millisecond trim points for
 * the result.
 */
package com.melvolin.smarrt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.UploadTask;
import com.melvolin.smarrt.ui.widget.ProgressSlider;
import com.melvolin.smarrt.util.AppUtils;

import java.io.File;

/**
 * Trims the video given as "video_path" before upload: a preview and two sliders for the start
 * and the end of the part to keep. OK returns RESULT_OK with an UploadTask under "video_edit"
 * holding the path, the size, the kept duration and the trim; back returns RESULT_CANCELED.
 */
public class VideoEditor extends BaseStackActivity {

    private String path;
    /**
     * Zero when the header could not be read, which makes every trim point and the shown range
     * zero.
     */
    private long durationMs;
    private VideoView videoView;
    private ProgressSlider startSlider, endSlider;
    private TextView rangeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("video_path");
        durationMs = readDuration(path);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(this);
        root.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        rangeText = new TextView(this);
        root.addView(rangeText);
        ProgressSlider.OnProgressChangeListener onChange = new ProgressSlider.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
                // Only the start slider is moved: dragging end below start pulls start down to it,
                // and dragging start past end snaps it back to end.
                if (startSlider.getProgress() > endSlider.getProgress()) {
                    startSlider.setProgress(endSlider.getProgress());
                }
                showRange();
                // Progress is treated as a fraction of the duration; at 0.25 of 80000 ms the
                // preview seeks to 20000 ms.
                videoView.seekTo((int) (startSlider.getProgress() * durationMs));
            }
        };
        startSlider = new ProgressSlider(this);
        startSlider.setDelegate(onChange);
        root.addView(startSlider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(40)));
        endSlider = new ProgressSlider(this);
        // The end slider starts at 1, so 1 * durationMs makes the initial range cover the whole
        // video.
        endSlider.setProgress(1);
        endSlider.setDelegate(onChange);
        root.addView(endSlider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(40)));
        Button done = new Button(this);
        done.setText(R.string.dialog_ok_btn);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithTask();
            }
        });
        root.addView(done);
        setContentView(root);

        showRange();
        videoView.setVideoPath(path);
        videoView.start();
    }

    /**
     * The movie header's duration in milliseconds, or 0 when the file cannot be read.
     */
    private static long readDuration(String path) {
        try {
            IsoFile isoFile = new IsoFile(path);
            try {
                MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
                // Header duration is in timescale units; 90000 units at a timescale of 600 give
                // 90000 * 1000 / 600 = 150000 ms, with integer division dropping any remainder. A
                // timescale of 0 throws and is caught below.
                return header.getDuration() * 1000 / header.getTimescale();
            } finally {
                isoFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void showRange() {
        // formatDuration gets seconds as a double, e.g. progress 0.5 of 120000 ms gives 60.0.
        rangeText.setText(AppUtils.formatDuration(startSlider.getProgress() * durationMs / 1000.0) + " - "
                + AppUtils.formatDuration(endSlider.getProgress() * durationMs / 1000.0));
    }

    private void finishWithTask() {
        UploadTask task = new UploadTask();
        task.path = path;
        task.size = new File(path).length();
        // The casts truncate toward zero, and duration is the difference of the two truncated
        // values.
        task.trimStart = (long) (startSlider.getProgress() * durationMs);
        task.trimEnd = (long) (endSlider.getProgress() * durationMs);
        task.duration = task.trimEnd - task.trimStart;
        setResult(RESULT_OK, new Intent().putExtra("video_edit", task));
        finish();
    }
}
