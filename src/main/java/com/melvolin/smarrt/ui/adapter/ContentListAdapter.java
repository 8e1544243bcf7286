/*
 * Feeds a list view with two kinds of rows: question summaries, shown as text with an image, and
 * ad items, shown in an embedded web view. addItems replaces or extends the one item list and then
 * asks the list to redraw. getItemViewType picks the row kind from the item's class, so the list
 * hands getView a recycled row only for an item of the same kind, and that row's holder was built
 * for that kind. getView then passes the holder to bindContent or bindAd. Each ad bind installs a
 * new web client whose callbacks update the holder's views and the item's loaded flag while the
 * page loads.
 */
package com.melvolin.smarrt.ui.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b.a.g_2;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;

public class ContentListAdapter extends BaseAdapter {
    private static final String TAG = "r";

    /**
     * The only backing store; every position used by the adapter is an index into this list, so an
     * out-of-range position makes ArrayList.get throw.
     */
    private ArrayList<Item> items;

    private LayoutInflater inflater;
    private Context context;
    private Activity activity;
    /**
     * The view type values must stay in the range 0 to getViewTypeCount() - 1, here 0 and 1.
     */
    private final int viewTypeDefault = 0;
    private final int viewTypeAd = 1;


    public Item getItemAt(int i) {
        return items.get(i);
    }

    /**
     * With keep false the list is cleared first: given 3 items, adding 2 leaves 2, while keep true
     * leaves 5. Either way the list is told to redraw afterwards.
     */
    public void addItems(ArrayList<Item> newItems, boolean keep) {
        if (!keep) {
            items.clear();
        }

        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Inflation uses the application context, while the activity is kept for starting external
     * views and for its cache directory.
     */
    public ContentListAdapter(Activity activity) {
        this.activity = activity;
        context = Application.getInstance().getApplicationContext();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<Item>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return getItemAt(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids move whenever items are cleared or added in front.
        return (long) position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item that is not an AdItem gets the default type, including items that are not
        // QuestionSummary.
        Item item = getItemAt(position);
        if (item instanceof AdItem) {
            return viewTypeAd;
        }

        return viewTypeDefault;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ContentViewHolder viewHolder;

        int viewType = getItemViewType(position);
        final Item item = getItemAt(position);
        if (convertView != null) {
            // A recycled row carries the holder that was attached as its tag when it was inflated.
            viewHolder = (ContentViewHolder) convertView.getTag();
        } else {
            if (viewType == viewTypeAd) {
                convertView = inflater.inflate(R.layout.base_item_ad, viewGroup, false);
            } else {
                convertView = inflater.inflate(R.layout.base_item_default, viewGroup, false);
            }
            // The holder is built for the kind of this first item and looks up only that layout's
            // widgets.
            viewHolder = new ContentViewHolder(convertView, item);
            convertView.setTag(viewHolder);
        }

        // Items that are neither QuestionSummary nor AdItem come back without any binding.
        if (item instanceof QuestionSummary) {
            QuestionSummary questionItem = (QuestionSummary) item;
            bindContent(viewHolder, questionItem);
        } else if (item instanceof AdItem) {
            AdItem adItem = (AdItem) item;
            bindAd(viewHolder, adItem);
        }

        return convertView;
    }

    private void bindAd(final ContentViewHolder viewHolder, final AdItem item) {
        final String bannerUrl = item.getUrl();
        // The web view stays hidden until a page finishes with no error recorded.
        viewHolder.webView.setVisibility(View.GONE);
        viewHolder.webView.setWebViewClient(new WebViewClient() {
            // A new client is installed on every bind, so each bind starts from 200. The value is
            // never set back to 200, so after any error this client keeps the web view hidden.
            private int statusCode = 200;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug(TAG, "onReceivedError errorCode -- " + errorCode);
                handleError(errorCode);
            }

            // This overload is called only on API level 23 and up; the older overload above
            // handles earlier devices. Both end in handleError.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.debug(TAG, "onReceivedError url -- " + request.getUrl());
                handleError(error.getErrorCode());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug(TAG, "shouldOverrideUrlLoading -- " + url);

                // Before the banner has loaded, every navigation stays in the web view. After it
                // has loaded, any other URL (compared case-insensitively) opens in an external
                // viewer and is blocked here by returning true.
                if (!url.equalsIgnoreCase(bannerUrl)  && item.loaded) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Needed for starting an activity from outside an activity task; a failure
                        // to find a viewer is only printed.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }

            private void handleError(int code) {
                statusCode = code;
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.webView.setVisibility(View.GONE);
                item.loaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug(TAG, "onPageFinished - title: " + view.getTitle() + " " + url);
                // A page whose title starts with "404" or equals "Webpage not available", ignoring
                // case, is treated as a failed load even without an error callback.
                if (view.getTitle() != null && (view.getTitle().startsWith("404") || view.getTitle().equalsIgnoreCase("Webpage not available"))) {
                    statusCode = 404;
                    handleError(statusCode);
                }

                if (statusCode == 200) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.webView.setVisibility(View.VISIBLE);
                }
                // The loaded URL is stored before loaded is set. This happens even when the
                // title marked the page as an error.
                item.setCurrentUrl(url);
                item.loaded = statusCode == 200;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                // Keeps loaded false while a page loads, so redirects during loading are not sent
                // out to an external viewer.
                item.loaded = false;
                Logger.debug(TAG, "onPageStarted -- " + url);
            }
        });
        // The client is set before loading, so the callbacks for this load go to it.
        viewHolder.webView.loadUrl(bannerUrl);
    }

    /**
     * Fills a text row from a question summary. The live label, schedule text and description are
     * each hidden when their value is absent, so a recycled row shows nothing from a previous
     * item.
     */
    private void bindContent(final ContentViewHolder viewHolder, final QuestionSummary item) {
        viewHolder.titleText.setText(item.getTitle());
        // The play icon is always hidden for these rows.
        viewHolder.playIcon.setVisibility(View.GONE);
        if (item.isOnScheduleNow()) {
            viewHolder.liveNowText.setText(context.getString(R.string.live_text));
            viewHolder.liveNowText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.liveNowText.setVisibility(View.GONE);
        }
        if (item.getProgramSchedule() != null) {
            viewHolder.updatedText.setText(item.getProgramSchedule());
            viewHolder.updatedText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.updatedText.setVisibility(View.GONE);
        }
        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            viewHolder.descriptionText.setText(item.getDescription());
            viewHolder.descriptionText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.descriptionText.setVisibility(View.GONE);
        }

        // The image is requested without checking the URL. The placeholder goes in before the
        // asynchronous load, so a reused row does not keep the previous item's picture.
        viewHolder.photoView.setImageResource(R.drawable.placeholder200);
        // A new token object per bind; the image callback compares identity with ==, so only the
        // callback from the latest bind of this row may set its image.
        final Object imageToken = new Object();
        viewHolder.photoView.setTag(imageToken);
        g_2.b(viewHolder.photoView.getContext())
                .a(item.getImageLarge())
                .j()
                .b(R.drawable.placeholder200)
                .a(R.drawable.placeholder200)
                .a(new com.b.a.h.b.g<Bitmap>() {
                    @Override
                    public void a(Bitmap resource, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                        if (viewHolder.photoView.getTag() == imageToken) {
                            viewHolder.photoView.setImageBitmap(resource);
                        }
                    }
                });

    }

    /**
     * Holds the widgets of one row. Ad rows fill only webView and progressBar, and other rows fill
     * only the text and image fields; the other fields stay null.
     */
    private class ContentViewHolder {
        TextView titleText;
        ImageView photoView;
        TextView updatedText;
        TextView liveNowText;
        TextView descriptionText;
        View likesPanel;

        WebView webView;
        ProgressBar progressBar;
        ImageView playIcon;
        public ContentViewHolder(View v, Item item) {

            if (item instanceof AdItem) {
                webView = (WebView) v.findViewById(R.id.ad_webview);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);

                // Caps the web cache at 1024 * 1024 = 1,048,576 bytes (1 MiB).
                webView.getSettings().setAppCacheMaxSize(1024 * 1024);
                webView.getSettings().setAppCachePath(activity.getCacheDir().getAbsolutePath());
                webView.getSettings().setAllowFileAccess(false);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                progressBar = (ProgressBar) v.findViewById(R.id.ad_loading_bar);
            } else {
                titleText = (TextView) v.findViewById(R.id.title_tx);
                descriptionText = (TextView) v.findViewById(R.id.desc_tx);
                photoView = (ImageView) v.findViewById(R.id.photo_iv);
                likesPanel = v.findViewById(R.id.panel_likes);
                updatedText = (TextView) v.findViewById(R.id.update_tx);
                liveNowText = (TextView) v.findViewById(R.id.live_now_tx);
                playIcon = (ImageView) v.findViewById(R.id.video_play_iv);
            }
        }
    }

}
