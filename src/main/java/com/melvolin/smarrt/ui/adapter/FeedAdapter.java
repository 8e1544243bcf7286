/*
 * Fills an AdapterView such as a ListView with a mixed list of Item entries. NextQuestion entries
 * become programme rows with title, description, schedule, live badge and image, and AdItem
 * entries become rows holding a WebView that loads the ad URL. getItemViewType splits the two
 * kinds, so getView only reuses a recycled row of the same kind, and the FeedViewHolder kept in
 * the row's tag decides which views exist. bindAd tracks load success in the AdItem's loaded flag
 * and shows the WebView only once a page finishes without error. updateItems replaces or extends
 * the list and triggers a redraw.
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
import com.b.a.h.a.c_2;
import com.b.a.h.b.g;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.NextQuestion;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;

public class FeedAdapter extends BaseAdapter {

    private static final String TAG = "l";

    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Item> items;

    /**
     * Values returned by getItemViewType. They must lie within 0 to getViewTypeCount() - 1, here 0
     * and 1.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_AD = 1;

    /**
     * Looks up only the views of the layout that matches the item's kind. Fields of the other kind
     * stay null, so a holder is only valid for rows of the kind it was built for.
     */
    private class FeedViewHolder {
        TextView titleText;
        TextView liveText;
        TextView descText;
        TextView updateText;
        ImageView photoView;
        WebView adWebView;
        ProgressBar adProgress;
        View likesPanel;

        public FeedViewHolder(View view, Item item) {
            if (item instanceof AdItem) {
                adWebView = (WebView) view.findViewById(R.id.ad_webview);
                adWebView.getSettings().setJavaScriptEnabled(true);
                adWebView.setVerticalScrollBarEnabled(false);
                adWebView.setHorizontalScrollBarEnabled(false);
                // The app cache is capped at 1024 × 1024 = 1,048,576 bytes and stored in the
                // activity's cache directory.
                adWebView.getSettings().setAppCacheMaxSize(1024 * 1024);
                adWebView.getSettings().setAppCachePath(activity.getCacheDir().getAbsolutePath());
                adWebView.getSettings().setAllowFileAccess(true);
                adWebView.getSettings().setAppCacheEnabled(true);
                adWebView.getSettings().setJavaScriptEnabled(true);
                adWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                adProgress = (ProgressBar) view.findViewById(R.id.ad_loading_bar);
            } else {
                titleText = (TextView) view.findViewById(R.id.title_tx);
                descText = (TextView) view.findViewById(R.id.desc_tx);
                photoView = (ImageView) view.findViewById(R.id.photo_iv);
                likesPanel = view.findViewById(R.id.panel_likes);
                updateText = (TextView) view.findViewById(R.id.update_tx);
                liveText = (TextView) view.findViewById(R.id.live_now_tx);
            }
        }
    }

    public FeedAdapter(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Hides the WebView first so a recycled row does not show the previous ad while the new URL
     * loads. A fresh WebViewClient is set on each bind and captures this holder and this AdItem.
     */
    private void bindAd(final FeedViewHolder holder, final AdItem adItem) {
        String adUrl = adItem.getUrl();
        holder.adWebView.setVisibility(View.GONE);
        holder.adWebView.setWebViewClient(new WebViewClient() {
            // Starts at 200 and is overwritten with the error code on failure. It keeps that code
            // for the life of this client, because onPageStarted does not reset it.
            private int statusCode = 200;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug(TAG, "onReceivedError errorCode -- " + errorCode);

                handleError(errorCode);
            }

            // Newer overload that reports request and error objects. Its error.getErrorCode() goes
            // to the same handleError as the older overload.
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

                // Links followed from a loaded ad open outside the app
                if (!url.equalsIgnoreCase(adUrl) && adItem.loaded) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(browserIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
                else
                    return false;
            }

            // Shared by both onReceivedError overloads and by the title check in onPageFinished.
            // It records the code, hides the progress bar and the WebView, and marks the ad not
            // loaded.
            private void handleError(int errorCode) {
                statusCode = errorCode;
                holder.adProgress.setVisibility(View.GONE);
                holder.adWebView.setVisibility(View.GONE);
                adItem.loaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Logger.debug(TAG, "onPageFinished - title: " + view.getTitle() + " " + url);

                // Treats a page whose title starts with "404" or equals "Webpage not available"
                // (in any case) as failed. This catches error pages that reach onPageFinished
                // without an error callback.
                if (view.getTitle() != null && (view.getTitle().startsWith("404") || view.getTitle().equalsIgnoreCase("Webpage not available"))) {
                    statusCode = 404;
                    handleError(statusCode);
                }

                if (statusCode == 200) {
                    holder.adProgress.setVisibility(View.GONE);
                    holder.adWebView.setVisibility(View.VISIBLE);
                }
                // loaded follows statusCode, so after any error it stays false and
                // shouldOverrideUrlLoading keeps later navigations inside the WebView.
                adItem.setCurrentUrl(url);
                adItem.loaded = statusCode == 200;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Clearing loaded here means every new page load, including a followed link,
                // counts as unloaded until onPageFinished decides.
                holder.adProgress.setVisibility(View.VISIBLE);
                adItem.loaded = false;
                Logger.debug(TAG, "onPageStarted -- " + url);
            }
        });

        holder.adWebView.loadUrl(adUrl);
    }

    private void bindItem(final FeedViewHolder holder, final NextQuestion nextQuestion) {
        holder.titleText.setText(nextQuestion.getTitle());
        holder.descText.setText(nextQuestion.getDescription());
        holder.updateText.setText(nextQuestion.getProgramSchedule());

        // The live badge appears only when getOnScheduleNow is true. It is hidden otherwise, so a
        // recycled row does not keep an old badge.
        if (nextQuestion.getOnScheduleNow()) {
            holder.liveText.setText(context.getString(R.string.live_text));
            holder.liveText.setVisibility(View.VISIBLE);
        } else {
            holder.liveText.setVisibility(View.GONE);
        }
        // A fresh token per bind is stored as the ImageView's tag. The g_2 callback sets the
        // bitmap only if the tag still holds this token, so a late result for a row that has since
        // been rebound to another item is dropped.
        final Object imageToken = new Object();
        holder.photoView.setTag(imageToken);
        g_2.b(context).a(nextQuestion.getImageLarge())
                .j()
                .b(R.drawable.placeholder200)
                .a(R.drawable.placeholder200)
                .a(new g<Bitmap>() {
                    @Override
                    public void a(Bitmap resource, c_2<? super Bitmap> animation) {
                        if (holder.photoView.getTag() == imageToken) {
                            holder.photoView.setImageBitmap(resource);
                        }
                    }
                });
    }

    public Item getItemAt(int position) {
        return items.get(position);
    }

    /**
     * next = false replaces the list and true appends, e.g. 10 items plus a call with 5 and next =
     * true leaves 15.
     */
    public void updateItems(ArrayList<Item> iList, boolean next) {
        if (!next)
            items.clear();

        items.addAll(iList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted ahead of a row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItemAt(position) instanceof AdItem)
            return TYPE_AD;
        else
            return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, TYPE_ITEM and
        // TYPE_AD.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        Item item = getItemAt(position);
        FeedViewHolder holder;
        if (convertView != null) {
            // A recycled row only comes from the same view type, so the holder in its tag was
            // built for this item's kind.
            holder = (FeedViewHolder) convertView.getTag();
        }
        else {
            convertView = inflater.inflate(type == TYPE_AD ? R.layout.base_item_ad : R.layout.base_item_default, parent, false);
            // The holder is built from the item's kind, which matches the layout chosen from the
            // view type.
            holder = new FeedViewHolder(convertView, item);
            convertView.setTag(holder);
        }

        // Items that are neither NextQuestion nor AdItem get the default layout but no binding.
        if (item instanceof NextQuestion) {
            NextQuestion nextQuestion = (NextQuestion)getItemAt(position);
            bindItem(holder, nextQuestion);
        } else if (item instanceof AdItem) {
            AdItem adItem = (AdItem)item;
            bindAd(holder, adItem);
        }

        return convertView;
    }
}
