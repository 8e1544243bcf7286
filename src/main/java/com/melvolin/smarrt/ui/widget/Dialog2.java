package com.melvolin.smarrt.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert: a title, a message and one button, set up in a chain before show(). The button
 * hands this dialog to its listener and then closes the dialog.
 */
public class Dialog2 extends AlertDialog {

    /**
     * Listeners implement one of the two methods; the button calls onClick, which passes on to
     * onButtonClick unless it is overridden.
     */
    public interface DialogButtonListener {
        default void onClick(Dialog2 dialog) {
            onButtonClick(dialog);
        }

        default void onButtonClick(Dialog2 dialog) {
        }
    }

    /**
     * A button listener written with onButtonClick.
     */
    public interface OnButtonClick extends DialogButtonListener {
    }

    public Dialog2(Context context) {
        super(context);
    }

    public Dialog2 setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public Dialog2 setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public Dialog2 setPositiveButton(String text, final DialogButtonListener listener) {
        setButton(BUTTON_POSITIVE, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(Dialog2.this);
                }
            }
        });
        return this;
    }
}
