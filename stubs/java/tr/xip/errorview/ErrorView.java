// Stand-in for tr.xip ErrorView (not served): a LinearLayout with a title, a subtitle and a retry button that calls the listener.
package tr.xip.errorview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorView extends LinearLayout {

    private final TextView title;
    private final TextView subtitle;
    private final Button retry;
    private RetryListener listener;

    public ErrorView(Context context) {
        this(context, null);
    }

    /**
     * Builds only a title, subtitle and button and reads no custom attributes from attrs, unlike
     * the library's ErrorView, which also shows an image and takes its texts from XML attributes.
     */
    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setVisibility(GONE);
        subtitle = new TextView(context);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setVisibility(GONE);
        retry = new Button(context);
        retry.setText("Retry");
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(subtitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setErrorTitle(String text) {
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setErrorSubtitle(String text) {
        subtitle.setText(text);
        subtitle.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setRetryButtonText(String text) {
        retry.setText(text);
    }

    public void setOnRetryListener(RetryListener listener) {
        this.listener = listener;
    }
}
