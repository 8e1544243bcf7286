// Stand-in for Google sign-in's button (not served): a framework view the size of the real standard button (48dp high), white with "Sign in with Google"; the app sets its click listener.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {
    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (48 * dp));
        setBackgroundColor(Color.WHITE);
        TextView label = new TextView(context);
        label.setText("Sign in with Google");
        label.setTextColor(0xFF5F6368);
        label.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
