package com.melvolin.smarrt.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a typeface on the text it is spanned over. Its one caller (MainActivity's menu titles)
 * uses it as a span, so despite the name it is a span and not a View; no layout may name it.
 */
public class FontTextView extends MetricAffectingSpan {

    private Typeface typeface;

    public FontTextView(Context context) {
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = Typeface.create(typeface, style);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
