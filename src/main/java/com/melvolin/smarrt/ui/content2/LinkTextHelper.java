package com.melvolin.smarrt.ui.content2;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a text in which one part is a tappable link, such as the terms inside a consent line.
 */
public class LinkTextHelper {

    public interface LinkClickListener {
        void onLinkClick();
    }

    /**
     * The first occurrence of linkText in fullText becomes the link, drawn in the link colour.
     * When fullText does not contain it, the text shows without a link.
     */
    public static void setClickableText(Activity activity, TextView textView, String fullText, String linkText, LinkClickListener listener) {
        setLinkText(textView, fullText, linkText, listener, false);
    }

    /**
     * As setClickableText, with the link drawn grey.
     */
    public static void setClickableTextGrey(Activity activity, TextView textView, String fullText, String linkText, LinkClickListener listener) {
        setLinkText(textView, fullText, linkText, listener, true);
    }

    private static void setLinkText(TextView textView, String fullText, String linkText, final LinkClickListener listener, final boolean grey) {
        SpannableString text = new SpannableString(fullText);
        int start = fullText.indexOf(linkText);
        if (start >= 0) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onLinkClick();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    if (grey) {
                        ds.setColor(Color.GRAY);
                    }
                }
            }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
