package com.melvolin.smarrt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melvolin.smarrt.util.AppUtils;

/**
 * Horizontal bar filled to a percentage, with a label at its start and one at its end, such as a
 * voting answer's share of votes and its vote count.
 */
public class PackageBarView extends View {

    private Paint trackPaint = new Paint();
    private Paint barPaint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int progress = 0;
    private String startText = "";
    private String endText = "";

    public PackageBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFE0E0E0);
        barPaint.setColor(0xFF5C5C5C);
        textPaint.setColor(0xFF000000);
        textPaint.setTextSize(AppUtils.dpToPx(12.0f));
    }

    public void setPBColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    /**
     * Percent filled, 0 to 100.
     */
    public void setPBProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setStartText(String text) {
        startText = text;
        invalidate();
    }

    public void setEndText(String text) {
        endText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int padding = AppUtils.dpToPx(4.0f);
        // The end label keeps its own room at the right, so the bar never runs under it.
        int barRight = width - (int) textPaint.measureText(endText) - 2 * padding;
        float textY = (height - textPaint.ascent() - textPaint.descent()) / 2;

        canvas.drawRect(0, 0, barRight, height, trackPaint);
        canvas.drawRect(0, 0, barRight * progress / 100, height, barPaint);
        canvas.drawText(startText, padding, textY, textPaint);
        canvas.drawText(endText, barRight + padding, textY, textPaint);
    }
}
