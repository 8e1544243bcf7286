/*
 * Feeds a list view with video rows and ad rows, where the layout of the video rows is fixed by
 * the mode passed to the constructor. getItemViewType maps each item to one of four types from its
 * class and that mode, and getView inflates the matching layout and then hands the holder to
 * bindVideo or bindAd. In the favorites activity, bindVideo also adds a per-row spinner menu whose
 * second entry posts a removal request and, on an "ok" reply, drops the item from the shared list
 * and redraws. bindAd loads a banner URL into a web view and tracks success in the item's loaded
 * flag through its web client callbacks.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.a.a.s;
import com.b.a.g_2;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.VODFavoriteActivity;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class VideoListAdapter extends BaseAdapter {
    private static final String TAG = "p";

    /**
     * These doubles serve as view type values and as layout modes; as view types they must stay in
     * the range 0 to 3.
     */
    public static int viewTypeDefault = 0;
    public static int viewTypeFull = 1;
    public static int viewTypeSide = 2;
    public static int viewTypeAd = 3;


    private List<Item> items;

    private LayoutInflater inflater;
    private Context context;
    private Activity activity;

    /**
     * Fixed for the adapter's lifetime; it decides which layout video rows use.
     */
    private int layoutMode = viewTypeDefault;

    public Item getItemAt(int i) {
        return items.get(i);
    }

    /**
     * With keep false the list is cleared first: given 4 items, adding 3 leaves 3, while keep true
     * leaves 7.
     */
    public void addItems(List<Item> newItems, boolean keep) {
        if (!keep) {
            items.clear();
        }

        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public VideoListAdapter(Activity activity, int layoutMode) {
        this.activity = activity;
        this.layoutMode = layoutMode;
        // The application context is used for inflating; the activity is kept for the spinner,
        // request listener, external viewers and cache directory.
        context = activity.getApplicationContext();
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
        return (long) position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Item item = getItemAt(position);
        // For example, in mode viewTypeSide a ContentItem gets type 2 and the side layout, in mode
        // viewTypeFull it gets type 1, and in default mode it falls through to type 0. An AdItem
        // is type 3 in every mode.
        if (item instanceof ContentItem) {
            if (layoutMode == viewTypeSide) return viewTypeSide;
            if (layoutMode == viewTypeFull) return viewTypeFull;
        } else if (item instanceof AdItem) {
            return viewTypeAd;
        }

        return viewTypeDefault;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final VideoViewHolder viewHolder;

        int viewType = getItemViewType(position);
        final Item item = getItemAt(position);

        if (convertView != null) {
            viewHolder = (VideoViewHolder) convertView.getTag();
        } else {
            if (viewType == viewTypeSide) {
                convertView = inflater.inflate(R.layout.base_video_thumb_side, viewGroup, false);
            } else if (viewType == viewTypeFull) {
                convertView = inflater.inflate(R.layout.base_video_thumb_full, viewGroup, false);
            } else if (viewType == viewTypeAd) {
                convertView = inflater.inflate(R.layout.base_item_ad, viewGroup, false);
            } else {
                // Type 0 uses the same full-width layout as type 1, but as a separate type its
                // rows are recycled apart from type 1 rows.
                convertView = inflater.inflate(R.layout.base_video_thumb_full, viewGroup, false);
            }

            // The holder is built for the kind of this first item, and only that kind's widgets
            // are looked up.
            viewHolder = new VideoViewHolder(convertView, item);
            convertView.setTag(viewHolder);
        }

        // Items that are neither ContentItem nor AdItem come back without any binding.
        if (item instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) item;
            bindVideo(viewHolder, contentItem);
        } else if (item instanceof AdItem) {
            AdItem adItem = (AdItem) item;
            bindAd(viewHolder, adItem);
        }

        return convertView;
    }

    private void bindVideo(final VideoViewHolder viewHolder, final ContentItem item) {
        final String title = item.getTitle();
        final String desc = item.getDescription();
        // The creation time is in seconds and Date takes milliseconds, so 1,500 seconds becomes
        // 1,500,000 ms.
        final String upd = AppUtils.formatTimeAgo(new Date(item.getCreatedTimeUtc() * 1000L));
        final String imgUrl = item.getImageMedium();
        final String duration = AppUtils.formatDuration((double)item.getDurationSeconds());

        // Only in the favorites activity does the row get the menu; every other activity hides the
        // menu panel.
        if (activity instanceof VODFavoriteActivity) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    activity, R.layout.spinner_item, R.id.spinner_text,
                    Application.getInstance().getResources().getStringArray(R.array.menu_library_video)) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View mView;
                    // the first entry is a hidden placeholder row
                    if (position == 0) {
                        TextView tv = new TextView(getContext());
                        tv.setHeight(0);
                        tv.setVisibility(View.GONE);
                        mView = tv;
                    } else {
                        String s = getItem(position);
                        mView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);
                        TextView textView = (TextView) mView.findViewById(R.id.spinner_text);
                        textView.setText(s);
                    }
                    return mView;
                }
            };
            viewHolder.menuSpinner.setAdapter(spinnerArrayAdapter);
            // Passing false selects entry 0 without animation, so the spinner rests on the hidden
            // entry after every bind.
            viewHolder.menuSpinner.setSelection(0, false);

            viewHolder.menuPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.debug(TAG, "menu panel -- onClick");
                    // A tap anywhere on the panel opens the spinner's drop-down.
                    viewHolder.menuSpinner.performClick();
                }
            });
            viewHolder.menuPanel.setVisibility(View.VISIBLE);

            // attach item click listener
            viewHolder.menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                    Logger.debug(TAG, "onItemSelected i - " + i);

                    // Only entry 1 acts; selecting entry 0, including the initial selection, only
                    // logs.
                    if (i == 1) {
                        // remove favorite

                        com.a.a.n.b_2<JSONObject> successCallback = new com.a.a.n.b_2<JSONObject>() {
                            @Override
                            public void a(JSONObject jsonObject) {
                                Logger.debug(TAG, jsonObject.toString());

                                try {
                                    // The item is removed only when the reply's status is "ok",
                                    // ignoring case. A missing key or a parsing error is printed
                                    // and leaves the list unchanged.
                                    String status = jsonObject.getString("status");
                                    if (status.equalsIgnoreCase("ok")) {
                                        JSONObject results = jsonObject.getJSONObject("results");

                                        // Removes the item object that this row was bound with,
                                        // from the same list getView reads, and then redraws.
                                        items.remove(item);
                                        notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        com.a.a.n.a_2 failCallback = new com.a.a.n.a_2() {
                            @Override
                            public void a(s requestError) {
                                Logger.error(TAG, requestError.toString());
                            }
                        };
                        // Each account value defaults to an empty string when it is not stored, so
                        // the form is still sent with empty fields.
                        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
                        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_user_id_prop), "");
                        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");
                        com.google.a.b.n form = com.google.a.b.n.i()
                                .b("username", username)
                                .b("user_id", userId)
                                .b("session_id", sessionId)
                                .b("video_id", String.valueOf(item.getItemId()))
                                .b("content_source_id", String.valueOf(item.getContentSourceId()))
                                .b("content_id", item.getContentId())
                                .b();
                        ApiManager.getInstance().postForm(TAG, ApiManager.getInstance().videoSubmitCommentUnlikeUrl,
                                new SessionErrorListener(activity, successCallback), failCallback , form);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Logger.debug(TAG, "onNothingSelected");

                }
            });
        } else {
            viewHolder.menuPanel.setVisibility(View.GONE);
        }


        // Description text is shown only for live videos; a null description shows as empty text.
        if ("live".equalsIgnoreCase(item.getVideoType())) {
            viewHolder.descriptionText.setVisibility(View.VISIBLE);
            viewHolder.descriptionText.setText(desc == null ? "" : desc);
        } else {
            viewHolder.descriptionText.setVisibility(View.GONE);
        }
        // Reset on every bind, so a recycled row never keeps a different line limit.
        viewHolder.titleText.setMaxLines(4);

        viewHolder.titleText.setText(title);
        viewHolder.updatedText.setText(upd);
        viewHolder.durationText.setText(duration);
        viewHolder.viewsTotalText.setText(AppUtils.formatCount(item.getViewCount()) + " views");
        viewHolder.photoView.setImageResource(R.drawable.placeholder900);
        // A new token per bind; the image callback below compares identity with ==, so only the
        // callback from the latest bind of this row may set its image.
        final Object imageToken = new Object();
        viewHolder.photoView.setTag(imageToken);

        // Only URLs starting with "http" are requested; otherwise the placeholder set above stays.
        if (imgUrl != null && imgUrl.startsWith("http")) {
            g_2.b(viewHolder.photoView.getContext())
                    .a(imgUrl)
                    .j()
                    .b(R.drawable.placeholder900)
                    .a(new com.b.a.h.b.g<Bitmap>() {
                        @Override
                        public void a(Bitmap resource, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                            if (viewHolder.photoView.getTag() == imageToken) {
                                viewHolder.photoView.setImageBitmap(resource);
                            }
                        }
                    });
        }

        if (item.isPromo()) {
            viewHolder.promoText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.promoText.setVisibility(View.GONE);
        }

        // Live videos show the live label and hide the duration and totals; all other videos show
        // them instead.
        if (item.getVideoType() != null && item.getVideoType().equalsIgnoreCase("live")) {
            viewHolder.liveNowText.setVisibility(View.VISIBLE);
            viewHolder.durationText.setVisibility(View.GONE);
            viewHolder.totalPanel.setVisibility(View.GONE);
        } else {
            viewHolder.liveNowText.setVisibility(View.GONE);
            viewHolder.durationText.setVisibility(View.VISIBLE);
            viewHolder.totalPanel.setVisibility(View.VISIBLE);
        }
    }

    private void bindAd(final VideoViewHolder viewHolder, final AdItem item) {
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
                // viewer, and returning true stops the web view from loading it.
                if (!url.equalsIgnoreCase(bannerUrl) && item.loaded) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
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
     * Holds the widgets of one row. Video rows fill only the text, image and menu fields, and ad
     * rows fill only webView and progressBar; the other fields stay null.
     */
    private class VideoViewHolder {
        TextView titleText;
        TextView updatedText;
        TextView durationText;
        TextView descriptionText;
        ImageView photoView;
        TextView promoText;
        TextView liveNowText;
        TextView viewsTotalText;
        View totalPanel;

        WebView webView;
        ProgressBar progressBar;

        View menuPanel;
        TextView menuItemText;
        Spinner menuSpinner;

        public VideoViewHolder(View v, Item item) {
            if (!(item instanceof AdItem)) {
                titleText = (TextView) v.findViewById(R.id.title_tx);
                updatedText = (TextView) v.findViewById(R.id.update_tx);
                descriptionText = (TextView) v.findViewById(R.id.desc_tx);
                durationText = (TextView) v.findViewById(R.id.duration_tx);
                photoView = (ImageView) v.findViewById(R.id.photo_iv);
                liveNowText = (TextView) v.findViewById(R.id.live_now_tx);
                promoText = (TextView) v.findViewById(R.id.promo_tx);
                viewsTotalText = (TextView) v.findViewById(R.id.views_total_tx);
                totalPanel = v.findViewById(R.id.total_panel);

                menuPanel = v.findViewById(R.id.panel_menu_item);
                menuItemText = (TextView) v.findViewById(R.id.menu_item_iv);
                menuSpinner = (Spinner) v.findViewById(R.id.menu_item_spinner);
            } else {
                webView = (WebView) v.findViewById(R.id.ad_webview);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);

                // Caps the web cache at 1024 * 1024 * 2 = 2,097,152 bytes (2 MiB).
                webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 2);
                webView.getSettings().setAppCachePath(activity.getCacheDir().getAbsolutePath());
                webView.getSettings().setAllowFileAccess(false);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                progressBar = (ProgressBar) v.findViewById(R.id.ad_loading_bar);
            }

        }
    }

}
