package com.melvolin.smarrt.ui.content2;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;

/**
 * One page of a screen that switches between pages, inflated from XML with its own children. The
 * host sets listener, hands the page its arguments with setParams and then calls refresh.
 */
public abstract class ContentView extends FrameLayout {

    /**
     * What a page asks of its host screen.
     */
    public interface ContentViewListener {
        /**
         * Leaves the page's screen.
         */
        void closeScreen();

        void hideProgress();

        void showProgress();

        /**
         * A null listener leaves the dialog's button to only close it.
         */
        void showDialog(MessageDialog dialog, Dialog2.DialogButtonListener listener);

        default void showMessageDialog(MessageDialog dialog, Dialog2.OnButtonClick listener) {
            showDialog(dialog, listener);
        }
    }

    public ContentViewListener listener;

    public ContentView(Context context) {
        super(context);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setParams(Bundle params);

    /**
     * Called after setParams; pages override it to redraw from their arguments.
     */
    public void refresh() {
    }

    public abstract String getHeaderName();
}
