/*
 * Custom view for a horizontal slider: a thin track with a round thumb placed by a progress
 * fraction from 0 to 1. Pressing on or near the thumb starts a drag, each move updates progress
 * and redraws, and lifting reports the final fraction to the listener. setProgress clamps values
 * set from code and redraws without calling the listener.
 */
package com.melvolin.smarrt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import com.melvolin.smarrt.util.AppUtils;

public class ProgressSlider extends View {

    private Paint trackPaint = new Paint();
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int thumbWidth = AppUtils.dpToPx(12.0f);
    private int thumbHeight = AppUtils.dpToPx(12.0f);
    /**
     * Gap between the finger and the thumb's left edge at press time, so the thumb keeps its place
     * under the finger while dragging.
     */
    private int touchOffset = 0;

    private float progress = 0;
    private boolean dragging = false;

    private OnProgressChangeListener delegate;

    public ProgressSlider(Context paramContext) {
        super(paramContext);
        this.trackPaint.setColor(0xFF5C5C5C);
        this.thumbPaint.setColor(0xFFFFFFFF);
    }

    public float getProgress() {
        return this.progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int t = (getMeasuredHeight() - thumbHeight) / 2;
        // Thumb left edge: travel is width minus thumb width, so progress 0.5 on a 200px view with
        // a 24px thumb gives 88.
        int w = (int) ((this.getMeasuredWidth() - this.thumbWidth) * this.progress);

        // The track is inset half a thumb at each end so the thumb centre sits on a track end at 0
        // and at 1.
        canvas.drawRect(this.thumbWidth / 2, this.getMeasuredHeight() / 2 - AppUtils.dpToPx(1.0f), this.getMeasuredWidth() - this.thumbWidth / 2, this.getMeasuredHeight() / 2 + AppUtils.dpToPx(1.0f), this.trackPaint);
        canvas.drawCircle(w + this.thumbWidth / 2, t + this.thumbHeight / 2, this.thumbWidth / 2, this.thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null)
            return false;

        float x = event.getX();
        float y = event.getY();
        // Recomputed from progress on every event, so on ACTION_UP it holds the position the last
        // move set.
        float w = (int) ((this.getMeasuredWidth() - this.thumbWidth) * this.progress);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int t = (this.getMeasuredHeight() - this.thumbWidth) / 2;
            // Accepts x within t pixels of the thumb on either side and any y inside the view;
            // other presses return false and the gesture is not tracked.
            if (w - t <= x && x <= w + this.thumbWidth + t && y >= 0 && y <= this.getMeasuredHeight()) {
                this.dragging = true;
                this.touchOffset = (int) (x - w);
            } else
                return false;
            // Keeps a scrolling parent from taking over the following move events during the drag.
            this.getParent().requestDisallowInterceptTouchEvent(true);
        } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
            if (!this.dragging)
                return false;

            // Only a real lift reports a value; a cancel ends the drag without calling the
            // listener.
            if ((event.getAction() == MotionEvent.ACTION_UP) && (this.delegate != null))
                this.delegate.onProgressChanged(w / (this.getMeasuredWidth() - this.thumbWidth));

            this.dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                w = (int) (x - this.touchOffset);

                // Clamps the thumb to the track, so a finger past the right end gives progress 1.
                if (w < 0)
                    w = 0;
                else if (w > this.getMeasuredWidth() - this.thumbWidth)
                    w = this.getMeasuredWidth() - this.thumbWidth;

                this.progress = w / (float) (this.getMeasuredWidth() - this.thumbWidth);
            } else
                return false;
        } else
            return false;

        // Returning true after handled events keeps the rest of the gesture coming to this view.
        this.invalidate();
        return true;
    }

    public void setDelegate(OnProgressChangeListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Out-of-range values are clamped, for example 1.5 becomes 1 and -0.2 becomes 0.
     */
    public void setProgress(float progress) {
        this.progress = progress;

        if (this.progress < 0)
            this.progress = 0;
        else if (this.progress > 1)
            this.progress = 1;

        this.invalidate();
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(float progress);
    }
}
