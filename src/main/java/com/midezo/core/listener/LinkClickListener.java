/*
 * Callback taking the widget and the URL of a clicked link.
 */
package com.midezo.core.listener;

import android.view.View;

public interface LinkClickListener {

  void onLinkClick(View widget, String url);
}
