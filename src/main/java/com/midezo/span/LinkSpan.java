/*
 * A URLSpan with a configurable colour and underline. Clicks go to the LinkClickListener with the
 * URL when one is set, and to the default URLSpan handling otherwise.
 */
package com.midezo.span;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.midezo.core.listener.LinkClickListener;

public class LinkSpan extends URLSpan {

  private int linkColor;
  private boolean underlined;
  private LinkClickListener clickListener;

  public LinkSpan(String url, int linkColor, boolean underlined,
      LinkClickListener clickListener) {
    super(url);
    this.linkColor = linkColor;
    this.underlined = underlined;
    this.clickListener = clickListener;
  }

  @Override public void onClick(View widget) {
    if (clickListener != null) {
      clickListener.onLinkClick(widget, getURL());
    } else {
      super.onClick(widget);
    }
  }

  @Override public void updateDrawState(TextPaint ds) {
    // super is not called, so only the colour and underline are set on the paint here.
    ds.setColor(linkColor);
    ds.setUnderlineText(underlined);
  }
}
