/*
 * Adapts a mixed feed list to a RecyclerView: content entries, carousels, card containers, partner
 * ads, web ads and a trailing loading footer. getItemViewType maps each Item to one of the TYPE_
 * ids, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it.
 * Ad and card-container views are built once per adapter position and kept in adViews and
 * cardViews. Later binds of that position reuse the stored view, while asynchronous ad callbacks
 * reveal or hide it and call notifyDataSetChanged. A scroll listener asks the OnLoadMoreListener
 * for more data near the end of the list, and setItems or setLoading(false) re-arms it.
 */
package com.melvolin.smarrt.ui.adapter2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.ui.DeepLinkActivity;
import com.melvolin.smarrt.ui.adapter.CardAdapter;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.CardCarousel;
import com.melvolin.smarrt.ui.content.CardView2;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.ContentItem2;
import com.melvolin.smarrt.ui.content.Deeplink;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.MenuCard;
import com.melvolin.smarrt.ui.content.NextQuestion;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.ViewTypes;
import com.melvolin.smarrt.ui.widget.CustomGridLayoutManager;
import com.melvolin.smarrt.ui.widget.GridSpacingItemDecoration;
import com.melvolin.smarrt.ui.widget.ImageLoader;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.smaato.soma.q;
import com.smaato.soma.x;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedAdapter extends RecyclerView.Adapter {

    private final static String TAG = "j";

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; because
     * they are final ints with constant initialisers they count as compile-time constants, which
     * is what lets them serve as case labels.
     */
    private final int TYPE_THUMBNAIL_FULL = 0;
    private final int TYPE_DEFAULT = 1;
    private final int TYPE_VIDEO_DEFAULT = 2;
    private final int TYPE_THUMBNAIL_CENTER = 3;

    private final int TYPE_VIDEO_THUMBNAIL_CENTER = 4;
    private final int TYPE_RESERVED = 5;
    /**
     * Returned for CardView2 items, for which onCreateViewHolder builds a CardContainerViewHolder
     * filled from cardViews rather than an ad holder.
     */
    private final int TYPE_AD_PARTNER = 6;
    private final int TYPE_AD_BANNER = 7;
    private final int TYPE_AD_NATIVE_FEED = 8;
    private final int TYPE_AD_INHOUSE = 9;
    private final int TYPE_VIEW_PAGER = 10;
    /**
     * Marks the null entry that addLoadingItem appends; getItemViewType maps null to this type.
     */
    private final int TYPE_FOOTER = 11;

    /**
     * Backing list for the adapter; it may hold one null element at the end while a load-more
     * request is pending.
     */
    private final ArrayList<Item> items;
    /**
     * Card-container views built by bindCardContainer, keyed by adapter position; a present key
     * means the position is never rebuilt, even when its container was hidden for being empty.
     */
    private final Map<Integer, View> cardViews;
    /**
     * Ad container views keyed by adapter position, written by every ad loader; failure fallbacks
     * overwrite the entry for the same position with a fresh container, and the keys stay valid
     * only until the list is replaced or cleared.
     */
    private final Map<Integer, View> adViews;
    /**
     * Built from the application context, so inflated layouts do not carry the activity's theme.
     */
    private final LayoutInflater inflater;
    /**
     * Both values are refreshed on every scroll event and only read by the load-more test in the
     * scroll listener.
     */
    private int lastVisiblePosition;
    private int itemCount;
    /**
     * How many rows may still remain below the last visible one before more data is requested.
     */
    private int visibleThreshold = 5;
    /**
     * Blocks repeated load-more calls from the scroll listener; only setLoading and setItems reset
     * it.
     */
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Application context used for inflation, resources and image loading; the activity is kept
     * separately for starting activities, reading window metrics and creating ad views.
     */
    private Context context;
    private Activity activity;

    /**
     * The load-more listener is attached only when the RecyclerView already has a
     * LinearLayoutManager (or a subclass such as GridLayoutManager) at construction time; with any
     * other manager, or none yet, no load-more calls are made.
     */
    public FeedAdapter(final Activity activity, RecyclerView recyclerView) {
        super();
        this.activity = activity;
        context = activity.getApplicationContext();
        inflater = LayoutInflater.from(context);

        items = new ArrayList<>();
        cardViews = new HashMap<>();
        adViews = new HashMap<>();

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();


            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                    super.onScrolled(recyclerView, dx, dy);

                    // layoutManager.getItemCount() includes the null footer entry when one is
                    // present.
                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // With 20 items and the last visible position at 15, 20 <= 15 + 5 holds and
                    // more data is requested; at position 14 the test gives 20 <= 19 and nothing
                    // happens.
                    if (!loading && itemCount <= (lastVisiblePosition + visibleThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so a listener added later is
                        // not called until setLoading(false) or setItems clears the
                        // flag.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * The item and activity are handed to the holder before bindItem runs, so bindItem is called
     * last.
     */
    private void bindDefaultHolder(RecyclerView.ViewHolder holder, Item item) {
        DefaultViewHolder vh = (DefaultViewHolder) holder;
        vh.setItem(item);
        vh.setActivity(activity);
        vh.bindItem();
    }

    /**
     * Called from the scroll listener at most once until loading is cleared again.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Requests a native app-install ad through the Google Mobile Ads AdLoader and fills the AdMob
     * block inside adContViews. On failure it hides the container and, when otherPartner is set,
     * loads that partner's native ad for the same index.
     */
    private void loadAdmobNative(final View adContViews, final AdItem2.AdPartner ad, final AdItem2.AdPartner otherPartner, final int index) {

        // Cached before the request starts so that rebinding this position while the request is in
        // flight reuses this container instead of starting a second load.
        adViews.put(index, adContViews);


        // Surrounding whitespace in the configured placement id is removed before it is used as
        // the ad unit id.
        final String adId = ad.getPlacementId().trim();
        AdLoader.Builder adLoader = new AdLoader.Builder(activity, adId);
        adLoader.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView)
                        adContViews.findViewById(R.id.ad_native_admob);

                TextView headline = (TextView) adContViews.findViewById(R.id.appinstall_headline);
                TextView appinstall_sponsored = (TextView) adContViews.findViewById(R.id.appinstall_sponsored);
                adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                adView.setPriceView(adView.findViewById(R.id.appinstall_price));
                adView.setStoreView(adView.findViewById(R.id.appinstall_store));

                // We populate the ad and change the visibility of the views that will be shown.
                headline.setText(appInstallAd.b());
                adView.setHeadlineView(headline);
                appinstall_sponsored.setText("Sponsored");
                ((Button) adView.getCallToActionView()).setText(appInstallAd.f());
                ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.e().a());
                // A missing price leaves the view INVISIBLE rather than GONE, so it still takes up
                // its space in the layout.
                if (appInstallAd.i() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(appInstallAd.i());
                }

                // The store view follows the same rule as the price view: INVISIBLE when absent,
                // so the row layout does not shift.
                if (appInstallAd.h() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(appInstallAd.h());
                }

                MediaView mediaView = (MediaView)
                        adView.findViewById(R.id.media_view_admob);
                adView.setMediaView(mediaView);

                // The AdMob block and its shadow stay hidden in base_item_ad_partner until an ad
                // has actually arrived.
                adContViews.findViewById(R.id.ad_native_admob).setVisibility(View.VISIBLE);
                adContViews.findViewById(R.id.shadow).setVisibility(View.VISIBLE);

                // setNativeAd comes after all asset views have been registered on the
                // NativeAppInstallAdView.
                adView.setNativeAd(appInstallAd);

                // Rebinds the list so that the holder at this position receives the now-filled
                // container from adViews.
                FeedAdapter.this.notifyDataSetChanged();
            }
        });

        // The failure path hides the whole container and passes the second partner into
        // loadPartnerAdView, which inflates a fresh container under the same index; that call gets
        // null as its own fallback, so at most two partners are tried.
        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.debug(TAG, "[admob native] onAdError: " + errorCode);
                adContViews.setVisibility(View.GONE);
                FeedAdapter.this.notifyDataSetChanged();
                if (otherPartner != null) {
                    FeedAdapter.this.loadPartnerAdView(otherPartner, index);
                }
            }
        };

        // The listener must be attached to the builder before build(); the request is a default
        // AdRequest with no extra targeting.
        adLoader.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows an in-house ad by loading adItem's URL into a WebView inside a base_item_ad container.
     * The WebView stays hidden until a page finishes without an error, and once loaded, link
     * clicks leave the WebView for an external viewer or a deep link.
     */
    private void loadWebAd(final AdItem adItem, final int index) {

        final String url = adItem.getUrl();
        final View adContView = inflater.inflate(R.layout.base_item_ad, null, false);
        // Stored under the position before loading starts so that later binds reuse this WebView
        // rather than inflating another.
        adViews.put(index, adContView);
        final WebView adWebView = (WebView) adContView.findViewById(R.id.ad_webview);
        final ProgressBar progress = (ProgressBar) adContView.findViewById(R.id.ad_loading_bar);

        // JavaScript plus an app cache of 2 * 1024 * 1024 = 2,097,152 bytes in the activity's
        // cache directory; file access is enabled so the cache files can be read back.
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.setVerticalScrollBarEnabled(false);
        adWebView.setHorizontalScrollBarEnabled(false);
        adWebView.getSettings().setAppCacheMaxSize(2 * 1024 * 1024);
        adWebView.getSettings().setAppCachePath(activity.getCacheDir().getAbsolutePath());
        adWebView.getSettings().setAllowFileAccess(true);
        adWebView.getSettings().setAppCacheEnabled(true);
        adWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Hidden until onPageFinished sees a successful page, so a failed page is never displayed;
        // the progress bar is shown meanwhile.
        adWebView.setVisibility(View.GONE);
        adWebView.setWebViewClient(new WebViewClient() {
            // 200 is the "no error" value that onPageFinished checks. It is not reset when a new
            // page starts, so after any error this client keeps the WebView hidden for later pages
            // too.
            private int errorCode = 200;

            // Error callback used on older platform versions; both overloads go through
            // handleError so the hiding logic lives in one place.
            @Override
            public void onReceivedError(WebView view, int ec, String description, String failingUrl) {
                Logger.debug(TAG, "onReceivedError errorCode - " + ec);
                handleError(ec);
            }

            // Newer error callback that carries a WebResourceRequest; it delegates to the
            // superclass, then to handleError with the numeric error code.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.debug(TAG, "onReceivedError - error: " + error.toString());
                super.onReceivedError(view, request, error);
                handleError(error.getErrorCode());
            }

            // Clicks are taken over only once the ad has loaded and the target differs (ignoring
            // case) from the original ad URL. Before that, redirects during the first load return
            // false, so the WebView follows them itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String clickUrl) {
                Logger.debug(TAG, "shouldOverrideUrlLoading - " + clickUrl);

                if (!clickUrl.equalsIgnoreCase(url) && adItem.loaded) {
                    try {
                        Uri uri = Uri.parse(clickUrl);
                        // Any URL starting with "http" (https included) opens in an external
                        // viewer in a new task; every other scheme is turned into a deep-link
                        // intent by DeepLinkActivity.createUriIntent.
                        if (clickUrl.startsWith("http")) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = DeepLinkActivity.createUriIntent(activity, clickUrl);
                            activity.startActivity(intent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returning true stops the WebView from navigating even when starting the
                    // activity threw, so the ad page stays in place.
                    return true;
                }
                return false;
            }

            // Records the code, hides both the progress bar and the WebView, and marks the item
            // not loaded so later clicks stay inside the WebView.
            private void handleError(int ec) {
                Logger.debug(TAG, "handleError - " + ec);
                errorCode = ec;
                progress.setVisibility(View.GONE);
                adWebView.setVisibility(View.GONE);
                adItem.loaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                Logger.debug(TAG, "onPageFinished - title: " + view.getTitle() + " " + errorCode + " " + finishedUrl);
                super.onPageFinished(view, finishedUrl);

                // Error pages that arrive as normal loads are recognised by their title: a title
                // starting with "404", the "Webpage not available" title, or a title equal to the
                // ad URL, which is what appears when the page has no title of its own.
                if (view.getTitle() != null &&
                        (view.getTitle().startsWith("404") ||
                                view.getTitle().equalsIgnoreCase("Webpage not available") ||
                                view.getTitle().equalsIgnoreCase(url))) {
                    errorCode = 404;
                    handleError(errorCode);
                }
                // Only a page with no recorded error becomes visible and marks the item loaded,
                // which in turn lets shouldOverrideUrlLoading start redirecting clicks.
                if (errorCode == 200) {
                    progress.setVisibility(View.GONE);
                    adWebView.setVisibility(View.VISIBLE);
                    adItem.loaded = true;
                }
                // The finished URL, after any redirects, is written back to the item, while the
                // url captured in this closure remains the one originally requested.
                adItem.setUrl(finishedUrl);
            }

            // Each new page clears the loaded flag, so navigation during a reload is not
            // redirected out of the WebView.
            @Override
            public void onPageStarted(WebView view, String clickUrl, Bitmap favicon) {
                Logger.debug(TAG, "onPageStarted - " + clickUrl);
                progress.setVisibility(View.VISIBLE);
                adItem.loaded = false;
            }
        });
        // When the item is already marked loaded, no request is made and the freshly inflated
        // WebView stays GONE.
        if (!adItem.loaded) {
            adWebView.loadUrl(url);
        }
    }

    /**
     * Banner counterpart of loadPartnerAdView, used for the second partner after a banner fails;
     * the partner name is matched ignoring case, an unknown name loads nothing, and null is passed
     * as the next fallback so the chain ends here.
     */
    private void loadPartnerAd(AdItem2.AdPartner ad, int id) {
        if (ad.getPartnerName().equalsIgnoreCase("inmobi")) {
            loadInmobiBanner(ad, null, id);
        } else if (ad.getPartnerName().equalsIgnoreCase("facebook")) {
            loadFacebookBanner(ad, null, id);
        } else if (ad.getPartnerName().equalsIgnoreCase("admob")) {
            loadAdmobBanner(ad, null, id);
        } else if (ad.getPartnerName().equalsIgnoreCase("smaato")) {
            loadImxBanner(ad, null, id);
        }
    }

    /**
     * Loads a com.facebook.ads banner into a new base_item_ad_partner container stored at index;
     * on failure the container is hidden and otherPartner, when set, is tried through
     * loadPartnerAd.
     */
    private void loadFacebookBanner(final AdItem2.AdPartner ad,
                                    final AdItem2.AdPartner otherPartner, final int index) {
        final String placementId = ad.getPlacementId().trim();
        final AdView adView;
        AdSize adSize = AdSize.BANNER_HEIGHT_50;

        // Phones get BANNER_HEIGHT_50 for every template mode. Tablets get BANNER_HEIGHT_90 for
        // the small, medium and large modes, but any other mode keeps the initial BANNER_HEIGHT_50
        // even on a tablet.
        if (!Application.isTablet(activity)) {
            if (ad.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                adSize = AdSize.BANNER_HEIGHT_50;
            } else if (ad.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                adSize = AdSize.BANNER_HEIGHT_50;
            } else if (ad.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                adSize = AdSize.BANNER_HEIGHT_50;
            }
        } else {

            if (ad.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                adSize = AdSize.BANNER_HEIGHT_90;
            } else if (ad.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                adSize = AdSize.BANNER_HEIGHT_90;
            } else if (ad.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                adSize = AdSize.BANNER_HEIGHT_90;
            }
        }

        // The AdView is created with its size fixed here; the container is cached before loading
        // so the bind path can show it right away.
        adView = new AdView(activity, placementId, adSize);
        final View adContView = inflater.inflate(R.layout.base_item_ad_partner, null, false);
        adViews.put(index, adContView);

        final LinearLayout layout = (LinearLayout) adContView.findViewById(R.id.ad_banner_container);

        layout.addView(adView);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.debug(TAG, "[facebook banner] onAdError: " + adError.getErrorMessage());
                // Hiding the container and rebinding comes before the fallback request, which
                // stores a new container under the same index.
                adContView.setVisibility(View.GONE);
                FeedAdapter.this.notifyDataSetChanged();
                if (otherPartner != null) {
                    FeedAdapter.this.loadPartnerAd(otherPartner, index);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.debug(TAG, "[facebook banner] onAdLoad");
                // The banner container and shadow only become visible once an ad is shown, and the
                // rebind passes the updated container to the holder.
                layout.setVisibility(View.VISIBLE);
                adContView.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                FeedAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.debug(TAG, "[facebook banner] onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.debug(TAG, "[facebook banner] onImpression");
            }
        };

        Logger.debug(TAG, "[facebook banner] load placement id: " + placementId);

        adView.setAdListener(adListener);
        adView.loadAd();
    }

    /**
     * Picks a loader from the ad's type and primary partner name, ignoring case. Only
     * ad_native_feed and ad_banner types are handled; for any other type nothing is cached, so
     * every bind of this position calls this method again.
     */
    private void loadAdItem(final AdItem2 ad, final int index) {
        try {
            if (ad.getType() == ContentType.ad_native_feed) {
                if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
                    final View adContViews = inflater.inflate(R.layout.base_item_ad_partner, null, false);
                    loadInmobiNative(adContViews, ad.getPrimaryPartner(), ad.getSecondaryPartner(), index);
                } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                    final View adContViews = inflater.inflate(R.layout.base_item_ad_partner, null, false);
                    loadFacebookNative(adContViews, ad.getPrimaryPartner(), ad.getSecondaryPartner(), index);
                } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                    final View adContViews = inflater.inflate(R.layout.base_item_ad_partner, null, false);
                    loadAdmobNative(adContViews, ad.getPrimaryPartner(), ad.getSecondaryPartner(), index);
                } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                    final View adContViews = inflater.inflate(R.layout.base_item_ad_partner, null, false);
                    loadImxNative(adContViews, ad.getPrimaryPartner(), ad.getSecondaryPartner(), index);
                } else {
                    // Unknown partner: an empty container with its ad area hidden is cached so
                    // that this position does not retry on every bind.
                    final View adContViews = inflater.inflate(R.layout.base_item_ad_partner, null, false);
                    adContViews.findViewById(R.id.ad_container).setVisibility(View.GONE);
                    adViews.put(index, adContViews);
                }
            } else {
                if (ad.getType() == ContentType.ad_banner) {
                    if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
                        loadInmobiBanner(ad.getPrimaryPartner(), ad.getSecondaryPartner(), index);
                    } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                        loadFacebookBanner(ad.getPrimaryPartner(), ad.getSecondaryPartner(), index);
                    } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                        loadAdmobBanner(ad.getPrimaryPartner(), ad.getSecondaryPartner(), index);
                    } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                        loadImxBanner(ad.getPrimaryPartner(), ad.getSecondaryPartner(), index);
                    } else {
                        // Same handling for a banner whose partner name matches no loader.
                        final View adContViews = inflater.inflate(R.layout.base_item_ad_partner, null, false);
                        adContViews.findViewById(R.id.ad_container).setVisibility(View.GONE);
                        adViews.put(index, adContViews);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception a loader throws here, such as a non-numeric placement id, is printed
            // and the position keeps whatever adViews already held for it.
            ex.printStackTrace();
        }
    }

    // Grid templates show the items in a nested RecyclerView, other templates in a horizontal row
    private void bindCardContainer(final CardView2 containerView, final int position) {
        final List<Item> itemList = containerView.getItems();
        final View containerViews = inflater.inflate(R.layout.card_container_layout, null, false);
        final RelativeLayout containerGrid = (RelativeLayout) containerViews.findViewById(R.id.container_grid_layout);
        final HorizontalScrollView containerRow = (HorizontalScrollView) containerViews.findViewById(R.id.container_scroll_view);
        // Cached before any content is added, so even an empty, hidden container is reused rather
        // than rebuilt.
        cardViews.put(position, containerViews);
        // A null list counts as empty; the empty case takes the final branch and hides the whole
        // container.
        final int count = itemList != null ? itemList.size() : 0;
        if (count != 0) {
            final TextView title = (TextView) containerViews.findViewById(R.id.title_tx);
            final TextView action = (TextView) containerViews.findViewById(R.id.more_tx);
            // The "more" action is visible only when a next menu exists; if the navigator cannot
            // build an intent for it, the click hides the action instead.
            if (containerView.getNextMenu() != null) {
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = ActivityNavigator.getInstance().createMenuIntent(containerView.getTitle(), containerView.getNextMenu(), activity);
                        if (intent != null) {
                            activity.startActivity(intent);
                        } else {
                            action.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                action.setVisibility(View.GONE);
            }
            title.setText(containerView.getTitle());
            // Grid templates are listed in the nested RecyclerView, and every other template is
            // listed in the horizontal row.
            if (containerView.getTemplateMode().equalsIgnoreCase(ViewTypes.cardViewGridDetail) ||
                    containerView.getTemplateMode().equalsIgnoreCase(ViewTypes.cardViewGridSingle)) {
                containerRow.setVisibility(View.GONE);
                containerGrid.setVisibility(View.VISIBLE);
                RecyclerView recyclerView = (RecyclerView) containerViews.findViewById(R.id.recyclerview);

                // cardViewGridDetail keeps two columns and cardViewGridSingle drops to one.
                int span = 2;

                if (containerView.getTemplateMode().equalsIgnoreCase(ViewTypes.cardViewGridSingle)) {
                    span = 1;
                }

                // Ad entries are removed from the list returned by getItems before it is handed to
                // the grid adapter. The i-- re-checks the slot just filled by the shift: for [A,
                // Ad, Ad, B], i=1 removes the first Ad, i goes back to 0, and i=1 then removes the
                // second, leaving [A, B].
                for (int i = 0; i < itemList.size(); i++) {
                    Item item = itemList.get(i);
                    if (item instanceof AdItem2) {
                        itemList.remove(item);
                        i--;
                    }
                }

                final CardAdapter adapter = new CardAdapter(activity, span);
                adapter.setItems(itemList);

                // Turning off nested scrolling lets the inner list scroll along with the outer
                // feed instead of catching the gesture.
                recyclerView.setNestedScrollingEnabled(false);

                // One column uses a plain vertical list; two columns use the custom grid manager
                // with a 6 dp gap, rounded to pixels, applied by GridSpacingItemDecoration.
                if (span == 1) {
                    LinearLayoutManager llm = new LinearLayoutManager(context);
                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(llm);
                } else {
                    // setHasFixedSize is applied only in the two-column case.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new CustomGridLayoutManager(Application.getInstance().getApplicationContext(), 2));
                    int spacingInPixels = AppUtils.dpToPxRounded(6);
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true));
                }

                recyclerView.setItemAnimator(new DefaultItemAnimator());

                recyclerView.setAdapter(adapter);
            } else {
                // Row templates add one inflated card per item to a LinearLayout inside a
                // HorizontalScrollView, so every card is created here at once rather than
                // recycled.
                containerRow.setVisibility(View.VISIBLE);
                containerRow.setSmoothScrollingEnabled(true);
                containerGrid.setVisibility(View.GONE);
                LinearLayout layout = (LinearLayout) containerViews.findViewById(R.id.card_view_container);

                // Only the cardViewThumbnailDetail template resizes the images and can show native
                // ads inside the row.
                final boolean cardViewThumbnailDetail = containerView.getTemplateMode().equalsIgnoreCase(ViewTypes.cardViewThumbnailDetail);
                int imageWidth = 0;
                int imageHeight = 0;
                if (cardViewThumbnailDetail) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // Width is the screen width minus 100 pixels and height follows a 1.78 ratio,
                    // truncated: a 1080 px screen gives 980 x 550, since 980 / 1.78 = 550.56.
                    imageWidth = displayMetrics.widthPixels - 100;
                    imageHeight = (int) (imageWidth / 1.78);
                }

                for (int i = 0; i < itemList.size(); i++) {
                    final Item item = itemList.get(i);
                    // Ads are not removed from the list in this mode; they are either shown as
                    // native ads below or skipped.
                    if (!(item instanceof AdItem2)) {
                        final View carouselView = inflater.inflate(R.layout.base_card_horizontal, null);
                        final TextView name = (TextView) carouselView.findViewById(R.id.title_tx);
                        final ImageView photo = (ImageView) carouselView.findViewById(R.id.photo_iv);
                        String imageUrl = null;
                        // Item types that match no branch keep this empty title and a null image
                        // URL, so their card shows no text and loads no picture.
                        String cardTitle = "";
                        if (item instanceof Deeplink) {
                            Deeplink deeplink = (Deeplink) item;
                            cardTitle = (deeplink).getTitle();
                            imageUrl = deeplink.getImageMedium();
                            if (deeplink.getDescription() != null) {
                                TextView desc = (TextView) carouselView.findViewById(R.id.desc_tx);
                                desc.setText(deeplink.getDescription());
                                desc.setVisibility(View.VISIBLE);
                            }
                            carouselView.findViewById(R.id.sub_title_panel).setVisibility(View.GONE);
                        } else if (item instanceof ContentItem) {
                            ContentItem contentItem = (ContentItem) item;
                            cardTitle = (contentItem).getTitle();
                            imageUrl = contentItem.getImageMedium();
                            // Streaming videos show the duration panel; for anything other than a
                            // "live" video type, including a null type, the duration, view count
                            // and creation time are filled in.
                            if (contentItem.getContentType() == ContentType.video_streaming) {
                                carouselView.findViewById(R.id.duration_panel).setVisibility(View.VISIBLE);
                                if (contentItem.getVideoType() == null || !contentItem.getVideoType().equalsIgnoreCase("live")) {
                                    String durationString = AppUtils.formatDuration((double) contentItem.getDurationSeconds());
                                    ((TextView) carouselView.findViewById(R.id.views_total_tx)).setText(AppUtils.formatCount(contentItem.getViewCount()) + " views");
                                    ((TextView) carouselView.findViewById(R.id.duration_tx)).setText(durationString);
                                    carouselView.findViewById(R.id.live_now_tx).setVisibility(View.GONE);
                                    // The creation time is in seconds, so it is multiplied by
                                    // 1000L for Date; the long literal prevents int overflow, and
                                    // a value of 0 hides the time-ago text.
                                    if (contentItem.getCreatedTimeUtc() != 0) {
                                        String times = AppUtils.formatTimeAgo(new Date(contentItem.getCreatedTimeUtc() * 1000L));
                                        TextView updateTx = (TextView) carouselView.findViewById(R.id.update_tx);
                                        updateTx.setText(times);
                                        updateTx.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    carouselView.findViewById(R.id.duration_tx).setVisibility(View.GONE);
                                    carouselView.findViewById(R.id.views_total_panel).setVisibility(View.GONE);
                                    carouselView.findViewById(R.id.update_tx).setVisibility(View.GONE);
                                }
                                // The promo label is set explicitly in both directions, so the
                                // card does not depend on the layout's default visibility.
                                if (contentItem.isPromo()) {
                                    carouselView.findViewById(R.id.promo_tx).setVisibility(View.VISIBLE);
                                } else {
                                    carouselView.findViewById(R.id.promo_tx).setVisibility(View.GONE);
                                }
                            } else if (contentItem.getContentType() == ContentType.video_category) {
                                carouselView.findViewById(R.id.duration_panel).setVisibility(View.GONE);
                                carouselView.findViewById(R.id.sub_title_panel).setVisibility(View.GONE);
                                if (contentItem.getDescription() != null) {
                                    TextView desc = (TextView) carouselView.findViewById(R.id.desc_tx);
                                    desc.setText(contentItem.getDescription());
                                    desc.setVisibility(View.VISIBLE);
                                }
                            } else {
                                carouselView.findViewById(R.id.sub_title_panel).setVisibility(View.GONE);
                            }
                        } else if (item instanceof UploadMenu) {
                            UploadMenu uploadMenu = (UploadMenu) item;
                            cardTitle = (uploadMenu).getTitle();
                            imageUrl = uploadMenu.getImageMedium();
                            carouselView.findViewById(R.id.views_total_panel).setVisibility(View.GONE);
                            TextView liveNow = (TextView) carouselView.findViewById(R.id.live_now_tx);
                            TextView updateTx = (TextView) carouselView.findViewById(R.id.update_tx);
                            // The "live" text replaces the default text only while the menu is on
                            // schedule; the program schedule, when present, appears in the red
                            // button colour.
                            if (!uploadMenu.isOnScheduleNow()) {
                                liveNow.setVisibility(View.GONE);
                            } else {
                                liveNow.setText(context.getString(R.string.live_text));
                            }

                            if (uploadMenu.getProgramSchedule() != null) {
                                updateTx.setTextColor(activity.getResources().getColor(R.color.tvone_red_btn_dark));
                                updateTx.setText(uploadMenu.getProgramSchedule());
                            } else {
                                updateTx.setVisibility(View.GONE);
                            }
                        } else if (item instanceof MenuCard) {
                            MenuCard menuCard = (MenuCard) item;
                            cardTitle = (menuCard).getTitle();
                            imageUrl = menuCard.getImageMedium();
                            if (menuCard.getDescription() != null) {
                                TextView desc = (TextView) carouselView.findViewById(R.id.desc_tx);
                                desc.setText(menuCard.getDescription());
                                desc.setVisibility(View.VISIBLE);
                            }
                            carouselView.findViewById(R.id.sub_title_panel).setVisibility(View.GONE);
                        } else if (item instanceof QuestionSummary) {
                            QuestionSummary questionSummary = (QuestionSummary) item;
                            cardTitle = (questionSummary).getTitle();
                            imageUrl = questionSummary.getImageMedium();
                            carouselView.findViewById(R.id.views_total_panel).setVisibility(View.GONE);
                            TextView liveNow = (TextView) carouselView.findViewById(R.id.live_now_tx);
                            TextView updateTx = (TextView) carouselView.findViewById(R.id.update_tx);
                            if (!questionSummary.isOnScheduleNow()) {
                                liveNow.setVisibility(View.GONE);
                            } else {
                                liveNow.setText(context.getString(R.string.live_text));
                            }

                            if (questionSummary.getProgramSchedule() != null) {
                                updateTx.setTextColor(activity.getResources().getColor(R.color.tvone_red_btn_dark));
                                updateTx.setText(questionSummary.getProgramSchedule());
                            } else {
                                updateTx.setVisibility(View.GONE);
                            }
                        } else if (item instanceof NextQuestion) {
                            NextQuestion nextQuestion = (NextQuestion) item;
                            cardTitle = (nextQuestion).getTitle();
                            imageUrl = nextQuestion.getImageMedium();
                            carouselView.findViewById(R.id.views_total_panel).setVisibility(View.GONE);
                            TextView liveNow = (TextView) carouselView.findViewById(R.id.live_now_tx);
                            TextView updateTx = (TextView) carouselView.findViewById(R.id.update_tx);
                            if (!nextQuestion.getOnScheduleNow()) {
                                liveNow.setVisibility(View.GONE);
                            } else {
                                liveNow.setText(context.getString(R.string.live_text));
                            }

                            if (nextQuestion.getProgramSchedule() != null) {
                                updateTx.setTextColor(activity.getResources().getColor(R.color.tvone_red_btn_dark));
                                updateTx.setText(nextQuestion.getProgramSchedule());
                            } else {
                                updateTx.setVisibility(View.GONE);
                            }
                        }
                        // The title is always set, but the image is loaded only when a URL was
                        // found, so cards without one keep the layout's default image.
                        name.setText(cardTitle);
                        if (imageUrl != null) {
                            // In the thumbnail-detail template the photo takes the size computed
                            // above and the title is set to 14 sp.
                            if (cardViewThumbnailDetail) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photo.getLayoutParams();
                                layoutParams.width = imageWidth;
                                layoutParams.height = imageHeight;
                                photo.setLayoutParams(layoutParams);
                                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            }
                            ImageLoader.load(activity, imageUrl, photo);
                        }



                        final View cardView = carouselView.findViewById(R.id.card_view);
                        // Every card after the first gets an 8 dp start margin, set only on API 17
                        // and up where setMarginStart exists. i counts ads too, so if the list
                        // starts with an ad the first real card still gets the margin.
                        if (i > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                                int dp8 = 8;
                                // dp to pixels by density, truncated: on a 2.625 density screen 8
                                // dp gives 21 px.
                                int margin = (int) (context.getResources().getDisplayMetrics().density * dp8);
                                params.setMarginStart(margin);
                                cardView.setLayoutParams(params);
                            }
                        }
                        // The card is sized to the image height plus 60 dp, rounded with +0.5: for
                        // density 3 that gives 180 + 550 = 730 px on a 1080 px screen.
                        if (cardViewThumbnailDetail) {
                            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                            imageParams.height = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f) + imageHeight;
                            cardView.setLayoutParams(imageParams);
                        }

                        // The click goes to ActivityNavigator with the item captured for this
                        // card.
                        carouselView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityNavigator.getInstance().openItem(activity, item);
                            }
                        });
                        layout.addView(carouselView);
                    } else {
                        // Native ads appear in the row only for the thumbnail-detail template and
                        // the ad_native_feed type; other ads in the row are dropped without adding
                        // a view.
                        if (cardViewThumbnailDetail) {
                            AdItem2 adItem = (AdItem2) item;
                            if (adItem.getType() == ContentType.ad_native_feed) {
                                try {
                                    // An empty vertical layout is added to the row first, and
                                    // AdManager fills it for the matching partner; the final true
                                    // argument is passed the same way for all four partners.
                                    LinearLayout adLayout = new LinearLayout(activity);
                                    adLayout.setOrientation(LinearLayout.VERTICAL);
                                    adLayout.setLayoutParams(new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    layout.addView(adLayout);
                                    // Partner names are matched ignoring case; an unknown name
                                    // leaves the added layout empty.
                                    if (adItem.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
                                        Logger.debug(TAG, "[native card] inmobi");
                                        AdManager.getInstance().showInmobiNativeAd(activity, adItem.getPrimaryPartner(), adItem.getSecondaryPartner(), adLayout, true);
                                    } else if (adItem.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                                        Logger.debug(TAG, "[native card] facebook");
                                        AdManager.getInstance().showFacebookNativeAd(activity, adItem.getPrimaryPartner(), adItem.getSecondaryPartner(), adLayout, true);
                                    } else if (adItem.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                                        Logger.debug(TAG, "[native card] admob");
                                        AdManager.getInstance().showAdmobNativeAd(activity, adItem.getPrimaryPartner(), adItem.getSecondaryPartner(), adLayout, true);
                                    } else if (adItem.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                                        Logger.debug(TAG, "[native card] imx");
                                        AdManager.getInstance().showSmaatoNativeAd(activity, adItem.getPrimaryPartner(), adItem.getSecondaryPartner(), adLayout, true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Empty card lists hide the container, which stays cached under this position.
            containerViews.setVisibility(View.GONE);
        }
    }

    /**
     * The item and activity are passed to the ContentHolder before bind runs.
     */
    private void bindThumbnailCenterHolder(RecyclerView.ViewHolder holder, Item item) {
        ContentHolder vh = (ContentHolder) holder;
        vh.setItem(item);
        vh.setActivity(activity);
        vh.bind();
    }

    /**
     * Loads a native ad through the com.smaato.soma classes into the IMX block of a
     * base_item_ad_partner container. On failure it hides the container and moves on to
     * otherPartner's native loader.
     */
    private void loadImxNative(final View adContViews, final AdItem2.AdPartner adItem,
                               final AdItem2.AdPartner otherPartner, final int index) {
        // Cached before the ids are parsed, so a non-numeric id leaves an unfilled container
        // stored for this position and the load is not retried.
        adViews.put(index, adContViews);
        com.smaato.soma.g.c nativeAd = new com.smaato.soma.g.c(activity);

        // The publisher id comes from the partner's "pub" setting and otherwise from a string
        // resource; both it and the placement id must parse as ints or NumberFormatException
        // propagates to the caller.
        String publisherId;
        if (adItem.getSettings().get("pub") != null) {
            publisherId = adItem.getSettings().get("pub");
        } else {
            publisherId = activity.getString(R.string.imx_ad_space_320x50);
        }
        String placementId = adItem.getPlacementId().trim();

        nativeAd.c().a(Integer.parseInt(publisherId));
        nativeAd.c().b(Integer.parseInt(placementId));

        final RelativeLayout adLayout = (RelativeLayout) adContViews.findViewById(R.id.ad_imx_native_stream);
        ImageView adIcon = (ImageView) adContViews.findViewById(R.id.ad_icon_imx);
        TextView adTitle = (TextView) adContViews.findViewById(R.id.ad_title_imx);
        ImageView adImage = (ImageView) adContViews.findViewById(R.id.ad_image_imx);
        TextView adDescription = (TextView) adContViews.findViewById(R.id.ad_description_imx);
        Button adAction = (Button) adContViews.findViewById(R.id.ad_action_btn_imx);

        // The layout and the individual asset views are attached before the request is started by
        // the call that follows the listener.
        nativeAd.a(adLayout);
        nativeAd.a(adAction).a(adIcon).b(adImage).b(adDescription).a(adTitle);

        // The whole container is visible from the start, while the IMX block inside it becomes
        // visible only on success.
        adContViews.setVisibility(View.VISIBLE);

        nativeAd.a(new com.smaato.soma.e() {
            @Override
            public void a(com.smaato.soma.d view, x ex) {
                // Any status other than q.NO_ERROR counts as failure: the container is hidden and
                // the fallback partner, if any, gets a fresh container under the same index.
                if (ex.k() == q.NO_ERROR) {
                    Logger.debug(TAG, "[imx native] NO_ERROR");
                    adLayout.setVisibility(View.VISIBLE);
                    adContViews.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                } else {
                    Logger.debug(TAG, "[imx native] error");
                    adContViews.setVisibility(View.GONE);
                    if (otherPartner != null) {
                        FeedAdapter.this.loadPartnerAdView(otherPartner, index);
                    }
                }
            }
        });

        Logger.debug(TAG, "[imx native] load - " + placementId);
        nativeAd.b();
    }

    /**
     * Native counterpart of loadPartnerAd: inflates a new container for the fallback partner,
     * ignoring case in the name, and passes null as its fallback so no third partner is tried; an
     * unknown name leaves the failed, hidden container in place.
     */
    private void loadPartnerAdView(AdItem2.AdPartner ad, int id) {
        if (ad.getPartnerName().equalsIgnoreCase("inmobi")) {
            loadInmobiNative(inflater.inflate(R.layout.base_item_ad_partner, null, false), ad, null, id);
        } else if (ad.getPartnerName().equalsIgnoreCase("facebook")) {
            loadFacebookNative(inflater.inflate(R.layout.base_item_ad_partner, null, false), ad, null, id);
        } else if (ad.getPartnerName().equalsIgnoreCase("admob")) {
            loadAdmobNative(inflater.inflate(R.layout.base_item_ad_partner, null, false), ad, null, id);
        } else if (ad.getPartnerName().equalsIgnoreCase("smaato")) {
            loadImxNative(inflater.inflate(R.layout.base_item_ad_partner, null, false), ad, null, id);
        }
    }

    /**
     * Loads a banner from the com.smaato.soma classes into a new base_item_ad_partner container
     * stored at index. On failure it removes the banner, hides the container and tries
     * otherPartner's banner.
     */
    private void loadImxBanner(final AdItem2.AdPartner adItem,
                               final AdItem2.AdPartner otherPartner, final int index) {

        final com.smaato.soma.k bannerView = new com.smaato.soma.k(activity);

        String publisherId;
        if (adItem.getSettings().get("pub") != null) {
            publisherId = adItem.getSettings().get("pub");
        } else {
            publisherId = activity.getString(R.string.imx_ad_space_320x50);
        }
        // Both ids are parsed before the container is cached, so a NumberFormatException here
        // leaves nothing stored and the position is tried again on the next bind.
        String placementId = adItem.getPlacementId().trim();

        bannerView.getAdSettings().a(com.smaato.soma.c_2.DEFAULT);
        bannerView.getAdSettings().a(Integer.parseInt(publisherId));
        bannerView.getAdSettings().b(Integer.parseInt(placementId));
        // Auto reload is turned off, so each container receives at most the one result handled by
        // the listener.
        bannerView.setAutoReloadEnabled(false);
        final View adContViews = inflater.inflate(R.layout.base_item_ad_partner, null, false);
        adViews.put(index, adContViews);

        final LinearLayout v = (LinearLayout) adContViews.findViewById(R.id.ad_banner_container);
        // The banner area is shown right away, with the shadow added only when an ad arrives.
        v.setVisibility(View.VISIBLE);

        v.addView(bannerView);

        bannerView.a(new com.smaato.soma.e() {
            @Override
            public void a(com.smaato.soma.d view, x ex) {
                Logger.debug(TAG, "[imx banner] onReceiveAd: " + ex.k());
                if (ex.k() == q.NO_ERROR) {
                    Logger.debug(TAG, "[imx banner] available");
                    adContViews.setVisibility(View.VISIBLE);
                    adContViews.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                    FeedAdapter.this.notifyDataSetChanged();
                } else {
                    Logger.debug(TAG, "[imx banner] error");
                    adContViews.setVisibility(View.GONE);
                    // The failed banner is taken out of its parent before the fallback inflates a
                    // separate container for this index.
                    v.removeView(bannerView);
                    FeedAdapter.this.notifyDataSetChanged();
                    if (otherPartner != null) {
                        FeedAdapter.this.loadPartnerAd(otherPartner, index);
                    }
                }
            }
        });
        bannerView.f();
    }

    /**
     * Activity and item are given to the ImageHolder before bind runs.
     */
    private void bindThumbnailFullHolder(RecyclerView.ViewHolder holder, Item item) {
        ImageHolder vh = (ImageHolder) holder;
        vh.setActivity(activity);
        vh.setItem(item);
        vh.bind();
    }

    /**
     * Loads a com.facebook.ads NativeAd in two stages: onAdLoaded only starts the media download,
     * and the container is filled in onMediaDownloaded. Errors hide the container and fall back to
     * otherPartner's native loader.
     */
    private void loadFacebookNative(final View adContViews, final AdItem2.AdPartner adItem,
                                    final AdItem2.AdPartner otherPartner, final int index) {
        // Cached at once so rebinding during the two-stage load reuses this container.
        adViews.put(index, adContViews);
        final String placementId = adItem.getPlacementId().trim();
        final NativeAd nativeAd = new NativeAd(activity, placementId);

        // The container starts visible, while the native stream block and shadow inside it appear
        // only after the media has downloaded.
        adContViews.setVisibility(View.VISIBLE);

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.debug(TAG, "[facebook native] onAdError: " + adError.getErrorMessage());
                adContViews.setVisibility(View.GONE);
                if (otherPartner != null) {
                    FeedAdapter.this.loadPartnerAdView(otherPartner, index);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.debug(TAG, "[facebook native] onAdLoaded");
                // The identity check ignores callbacks that refer to a different ad instance; only
                // this request downloads its media.
                if (nativeAd != null && nativeAd == ad) {
                    nativeAd.downloadMedia();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.debug(TAG, "[facebook native] onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.debug(TAG, "[facebook native] onImpression");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Logger.debug(TAG, "[facebook native] onMediaDownloaded");
                // The same identity check guards filling the views.
                if (nativeAd != null && nativeAd == ad) {
                    Logger.debug(TAG, "[facebook native] display");
                    // Any earlier registration is removed before the views are registered again
                    // below.
                    nativeAd.unregisterView();
                    ImageView adIcon = (ImageView) adContViews.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) adContViews.findViewById(R.id.native_ad_title);
                    com.facebook.ads.MediaView adMedia = (com.facebook.ads.MediaView) adContViews.findViewById(R.id.native_ad_media);
                    TextView adSocialContext = (TextView) adContViews.findViewById(R.id.native_ad_social_context);
                    Button adCallToAction = (Button) adContViews.findViewById(R.id.native_ad_call_to_action);
                    LinearLayout adChoicesContainer = (LinearLayout) adContViews.findViewById(R.id.ad_choices_container);

                    adTitle.setText(nativeAd.getAdvertiserName());
                    adSocialContext.setText(nativeAd.getAdSocialContext());
                    adCallToAction.setText(nativeAd.getAdCallToAction());

                    // The media listener only logs playback and fullscreen events.
                    adMedia.setListener(new MediaViewListener() {
                        @Override
                        public void onVolumeChange(com.facebook.ads.MediaView mediaView, float v) {
                            Logger.info(TAG, "[facebook native] MediaViewEvent: Volume " + v);
                        }

                        @Override
                        public void onPause(com.facebook.ads.MediaView mediaView) {
                            Logger.info(TAG, "[facebook native] MediaViewEvent: Paused");
                        }

                        @Override
                        public void onPlay(com.facebook.ads.MediaView mediaView) {
                            Logger.info(TAG, "[facebook native] MediaViewEvent: Play");
                        }

                        @Override
                        public void onComplete(com.facebook.ads.MediaView mediaView) {
                            Logger.info(TAG, "[facebook native] MediaViewEvent: Completed");
                        }

                        @Override
                        public void onEnterFullscreen(com.facebook.ads.MediaView mediaView) {
                            Logger.info(TAG, "[facebook native] MediaViewEvent: EnterFullscreen");
                        }

                        @Override
                        public void onExitFullscreen(com.facebook.ads.MediaView mediaView) {
                            Logger.info(TAG, "[facebook native] MediaViewEvent: ExitFullscreen");
                        }

                        @Override
                        public void onFullscreenBackground(com.facebook.ads.MediaView mediaView) {
                            Logger.info(TAG, "[facebook native] MediaViewEvent: FullscreenBackground");
                        }

                        @Override
                        public void onFullscreenForeground(com.facebook.ads.MediaView mediaView) {
                            Logger.info(TAG, "[facebook native] MediaViewEvent: FullscreenForeground");
                        }
                    });

                    // The AdChoices view is placed at index 0 after the container is emptied, so
                    // repeated callbacks do not stack several of them.
                    AdChoicesView adChoicesView = new AdChoicesView(FeedAdapter.this.activity, nativeAd, true);

                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adChoicesView, 0);
                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adTitle);
                    clickableViews.add(adCallToAction);

                    // Only the title and call-to-action button are passed as clickable; the
                    // container, media view and icon are handed over as the ad's views.
                    nativeAd.registerViewForInteraction(adContViews, adMedia, adIcon, clickableViews);

                    // Made visible after registration so the block never appears without its
                    // content.
                    adContViews.findViewById(R.id.ad_facebook_native_stream).setVisibility(View.VISIBLE);
                    adContViews.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                }
            }
        });

        Logger.debug(TAG, "[facebook native] load - " + placementId);

        nativeAd.loadAd();
    }

    /**
     * Requests a banner from the com.google.android.gms.ads package into a new
     * base_item_ad_partner container stored at index; on failure it tries otherPartner's banner.
     */
    private void loadAdmobBanner(final AdItem2.AdPartner adItem,
                                 final AdItem2.AdPartner otherPartner, final int index) {

        com.google.android.gms.ads.e adView = new com.google.android.gms.ads.e(activity);
        adView.setAdUnitId(adItem.getPlacementId().trim());
        com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.a;

        // Phones use AdSize.a, c or e for the small, medium or large template; tablets use
        // AdSize.c for all three, and any other mode keeps AdSize.a.
        if (!Application.isTablet(activity)) {
            if (adItem.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                adSize = com.google.android.gms.ads.AdSize.a;
            } else if (adItem.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                adSize = com.google.android.gms.ads.AdSize.c;
            } else if (adItem.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                adSize = com.google.android.gms.ads.AdSize.e;
            }
        } else {
            if (adItem.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                adSize = com.google.android.gms.ads.AdSize.c;
            } else if (adItem.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                adSize = com.google.android.gms.ads.AdSize.c;
            } else if (adItem.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                adSize = com.google.android.gms.ads.AdSize.c;
            }
        }
        adView.setAdSize(adSize);

        // Cached before the request so that rebinding during the load shows this container.
        final View adContViews = inflater.inflate(R.layout.base_item_ad_partner, null, false);
        adViews.put(index, adContViews);

        LinearLayout layout = (LinearLayout) adContViews.findViewById(R.id.ad_banner_container);
        layout.setVisibility(View.VISIBLE);

        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Logger.debug(TAG, "[admob ad banner] onAdFailedToLoad " + i);
                // Failure only starts the fallback, which stores its own container under the same
                // index.
                if (otherPartner != null) {
                    loadPartnerAd(otherPartner, index);
                }
            }

            @Override
            public void a() {
                Logger.debug(TAG, "[admob ad banner] loaded");
                // On success the shadow is shown and the list is rebound.
                adContViews.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                FeedAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void d() {
                Logger.debug(TAG, "[admob ad banner] opened");
            }

            @Override
            public void f() {
                Logger.debug(TAG, "[admob ad banner] closed");
            }

            @Override
            public void e() {
                Logger.debug(TAG, "[admob ad banner] leftApplication");
            }
        };

        adView.setAdListener(adListener);
        Logger.debug(TAG, "[admob ad banner] request");
        adView.a(adRequest);
    }

    /**
     * Loads a native ad from the com.inmobi classes into the InMobi block of adContViews. The
     * media view is sized to the screen width, and failure hides the container and falls back to
     * otherPartner's native loader.
     */
    private void loadInmobiNative(final View adContViews, final AdItem2.AdPartner adItem,
                                  final AdItem2.AdPartner otherPartner, final int index) {
        // Cached before the placement id is parsed as a long, so a non-numeric id leaves an
        // unfilled container for this position.
        adViews.put(index, adContViews);
        long placementId = Long.parseLong(adItem.getPlacementId().trim());

        final com.inmobi.a.h native_ad =
                new com.inmobi.a.h(activity, placementId,
                        new com.inmobi.a.h.c() {
                            @Override
                            public void a(final com.inmobi.a.h ad) {
                                Logger.debug(TAG, "[inmobi native] onAdLoadSucceeded");
                                // The success callback fills the icon (through Picasso, using the
                                // application context), title, description and call-to-action
                                // views, and the button's click is passed back to the ad object.
                                Picasso.with(context).load(ad.d()).into
                                        ((ImageView) adContViews.findViewById(R.id.ad_icon));
                                ((TextView) adContViews.findViewById(R.id.ad_title)).setText(ad.b());
                                ((TextView) adContViews.findViewById(R.id.ad_description)).setText(ad.c());

                                ViewGroup actionlayout = (ViewGroup) adContViews.findViewById(R.id.ad_inmobi_native_stream);
                                Button cta = (Button) adContViews.findViewById(R.id.ad_action_btn);
                                cta.setText(ad.e());
                                cta.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ad.f();
                                    }
                                });

                                // The shared layout also holds a com.facebook.ads MediaView, which
                                // is hidden here so only this partner's media shows in the
                                // ad_content frame.
                                FrameLayout mediaView = (FrameLayout) adContViews.findViewById(R.id.ad_content);
                                ((com.facebook.ads.MediaView) adContViews.findViewById(R.id.native_ad_media)).setVisibility(View.GONE);
                                // The current screen width in pixels is read from the window and
                                // passed when the media view is requested.
                                DisplayMetrics dm = new DisplayMetrics();
                                activity.getWindowManager().
                                        getDefaultDisplay().getMetrics(dm);
                                mediaView.addView(ad.a(mediaView,
                                        actionlayout,
                                        dm.widthPixels));
                                actionlayout.setVisibility(View.VISIBLE);

                                adContViews.findViewById(R.id.shadow).setVisibility(View.VISIBLE);

                                FeedAdapter.this.notifyDataSetChanged();
                            }

                            @Override
                            public void a(com.inmobi.a.h ad, com.inmobi.a.e inmobiError) {
                                Logger.debug(TAG, "[inmobi native] onAdLoadFailed");
                                // Hide, rebind and fallback happen in the same order as in the
                                // other native loaders.
                                adContViews.setVisibility(View.GONE);
                                FeedAdapter.this.notifyDataSetChanged();
                                if (otherPartner != null) {
                                    FeedAdapter.this.loadPartnerAdView(otherPartner, index);
                                }
                            }

                            @Override
                            public void b(com.inmobi.a.h ad) {
                                Logger.debug(TAG, "[inmobi native] onAdFullScreenDismissed");
                            }

                            @Override
                            public void c(com.inmobi.a.h ad) {
                                Logger.debug(TAG, "[inmobi native] onAdFullScreenWillDisplay");
                            }

                            @Override
                            public void d(com.inmobi.a.h ad) {
                                Logger.debug(TAG, "[inmobi native] onAdFullScreenDisplayed");
                            }

                            @Override
                            public void e(com.inmobi.a.h ad) {
                                Logger.debug(TAG, "[inmobi native] onUserWillLeaveApplication");
                            }

                            @Override
                            public void f(com.inmobi.a.h ad) {
                                Logger.debug(TAG, "[inmobi native] onAdImpressed");
                            }

                            @Override
                            public void g(com.inmobi.a.h ad) {
                                Logger.debug(TAG, "[inmobi native] onAdClicked");
                            }

                            @Override
                            public void h(com.inmobi.a.h ad) {
                                Logger.debug(TAG, "[inmobi native] onMediaPlaybackComplete");
                            }

                            @Override
                            public void i(com.inmobi.a.h ad) {
                                Logger.debug(TAG, "[inmobi native] onAdStatusChanged");
                            }
                        });

        Logger.debug(TAG, "[inmobi native] load placement id: " + placementId);
        native_ad.a(activity);
    }

    /**
     * Loads a banner from the com.inmobi classes with a pixel size chosen by device and template
     * mode; failure removes the banner, hides the container and tries otherPartner's banner.
     */
    private void loadInmobiBanner(final AdItem2.AdPartner adItem,
                                  final AdItem2.AdPartner otherPartner, final int index) {

        // Parsed before the container is cached, so a non-numeric id stores nothing and the
        // position retries on the next bind.
        long placementId = Long.parseLong(adItem.getPlacementId().trim());

        final com.inmobi.a.f bannerView = new com.inmobi.a.f(activity, placementId);

        final View adContViews = inflater.inflate(R.layout.base_item_ad_partner, null, false);
        adViews.put(index, adContViews);

        final LinearLayout layout = (LinearLayout) adContViews.findViewById(R.id.ad_banner_container);

        // Sizes are given in dp and converted to pixels with the application's display metrics;
        // the default is 320 x 50 dp, so on a density of 2 that is 640 x 100 px.
        Integer width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                320, context.getResources().getDisplayMetrics());
        Integer height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                50, context.getResources().getDisplayMetrics());

        // Phones use 216 x 36 dp for small, 300 x 50 for medium and 320 x 48 for large; tablets
        // use 728 x 90 for all three, and any other mode keeps the 320 x 50 default.
        if (!Application.isTablet(activity)) {
            if (adItem.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        216, context.getResources().getDisplayMetrics());
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        36, context.getResources().getDisplayMetrics());
            } else if (adItem.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        300, context.getResources().getDisplayMetrics());
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        50, context.getResources().getDisplayMetrics());
            } else if (adItem.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        320, context.getResources().getDisplayMetrics());
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        48, context.getResources().getDisplayMetrics());
            }
        } else {
            if (adItem.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        728, context.getResources().getDisplayMetrics());
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        90, context.getResources().getDisplayMetrics());
            } else if (adItem.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        728, context.getResources().getDisplayMetrics());
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        90, context.getResources().getDisplayMetrics());
            } else if (adItem.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        728, context.getResources().getDisplayMetrics());
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        90, context.getResources().getDisplayMetrics());
            }
        }

        // The same pixel size goes both to the view's layout params and to the banner object
        // itself.
        bannerView.setLayoutParams(new ViewGroup.LayoutParams(
                width, height));
        bannerView.a(width, height);
        bannerView.setAnimationType(com.inmobi.a.f.a.ANIMATION_OFF);
        bannerView.setListener(new com.inmobi.a.f.b() {
            @Override
            public void a(com.inmobi.a.f inMobiBanner, Map<Object, Object> map) {
                Logger.debug(TAG, "[inmobi banner] onAdInteraction");
            }

            @Override
            public void b(com.inmobi.a.f inMobiBanner) {
                Logger.debug(TAG, "[inmobi banner] onAdDisplayed");
            }

            @Override
            public void c(com.inmobi.a.f inMobiBanner) {
                Logger.debug(TAG, "[inmobi banner] onAdDismissed");
                adContViews.setVisibility(View.GONE);
            }

            @Override
            public void a(com.inmobi.a.f inMobiBanner) {
                Logger.debug(TAG, "[inmobi banner] onAdLoadSucceeded");
                adContViews.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                FeedAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void a(com.inmobi.a.f inMobiBanner, com.inmobi.a.e inMobiAdRequestStatus) {
                Logger.debug(TAG, "[inmobi banner] onAdLoadFailed: " + inMobiAdRequestStatus.b());
                // The failed banner is detached from its container before the fallback inflates a
                // new one for this index.
                adContViews.setVisibility(View.GONE);
                layout.removeView(bannerView);
                FeedAdapter.this.notifyDataSetChanged();
                if (otherPartner != null) {
                    loadPartnerAd(otherPartner, index);
                }
            }

            @Override
            public void d(com.inmobi.a.f inMobiBanner) {
                Logger.debug(TAG, "[inmobi banner] onUserLeftApplication");
            }

            @Override
            public void b(com.inmobi.a.f inMobiBanner, Map<Object, Object> map) {
                Logger.debug(TAG, "[inmobi banner] onAdRewardActionCompleted");
            }
        });

        layout.setVisibility(View.VISIBLE);
        layout.addView(bannerView);

        Logger.debug(TAG, "[inmobi banner] load placement id: " + placementId);
        bannerView.a(activity);
    }

    /**
     * Returns null for the footer slot and throws IndexOutOfBoundsException for a position outside
     * the list.
     */
    public Item getItem(int index) {
        return items.get(index);
    }

    /**
     * Appends the null footer entry; with 10 items it lands at index 9 and only that insertion is
     * announced.
     */
    public void addLoadingItem() {
        try {
            items.add(null);
            notifyItemInserted(items.size() - 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener ls) {
        this.loadMoreListener = ls;
    }


    /**
     * A fresh load (loadMore false) empties the list and both view caches, because cached views
     * are keyed by position and would otherwise be shown for new items. An append first removes
     * the last entry, expected to be the footer, then adds data, and both paths clear the loading
     * flag.
     */
    public void setItems(ArrayList<Item> data, boolean loadMore) {
        if (!loadMore) {
            this.items.clear();
            this.cardViews.clear();
            this.adViews.clear();
            setLoading(false);
        } else {
            // removeLoadingItem drops the last element whether or not it is null, so
            // addLoadingItem must have been called before an append, or a real item is lost.
            removeLoadingItem();
            setLoading(false);
        }
        // addAll throws NullPointerException for null data, which is not caught here.
        this.items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Setting false re-arms the scroll listener so the next approach to the end calls onLoadMore
     * again.
     */
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    /**
     * Drops the last element; on an empty list remove(-1) throws, and the exception is caught and
     * printed.
     */
    public void removeLoadingItem() {
        try {
            // After removal the size equals the removed index: with 11 entries index 10 is
            // removed, leaving 10, and position 10 is announced.
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * items, cardViews and adViews are all cleared here, as setItems(data, false) also clears all
     * three.
     */
    public void clearItems() {
        items.clear();
        cardViews.clear();
        adViews.clear();
        // The loading flag is left as it is, unlike setItems.
        notifyDataSetChanged();
    }

    /**
     * The null footer counts as an element, so a list holding only the footer is not empty.
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Item item = getItem(position);
        // Branches are tried in order and the first instanceof match wins, so moving a check
        // changes the type for any class that extends another in this chain.
        if (item == null) {
            return TYPE_FOOTER;
        } else if (item instanceof CardCarousel) {
            return TYPE_VIEW_PAGER;
        } else if (item instanceof ContentItem) {
            // ContentItem uses the video variants for the default and thumbnail-center templates,
            // while every other template falls back to the full thumbnail.
            ContentItem item1 = (ContentItem) item;
            if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
                return TYPE_VIDEO_DEFAULT;
            } else if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.thumbnailCenter)) {
                return TYPE_VIDEO_THUMBNAIL_CENTER;
            } else {
                return TYPE_THUMBNAIL_FULL;
            }
        } else if (item instanceof AdItem2) {
            AdItem2 ad = (AdItem2) item;
            // An AdItem2 of any other type leaves this branch without returning and reaches the
            // final TYPE_THUMBNAIL_FULL, so it is bound as an ImageHolder and never goes to
            // loadAdItem.
            if (ad.getType() == ContentType.ad_native_feed) {
                return TYPE_AD_NATIVE_FEED;
            } else if (ad.getType() == ContentType.ad_banner) {
                return TYPE_AD_BANNER;
            }
        } else if (item instanceof ContentItem2) {
            ContentItem2 item1 = (ContentItem2) item;
            if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
                return TYPE_DEFAULT;
            } else if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.thumbnailCenter)) {
                return TYPE_THUMBNAIL_CENTER;
            } else {
                return TYPE_THUMBNAIL_FULL;
            }
        } else if (item instanceof NextQuestion) {
            NextQuestion item1 = (NextQuestion) item;
            if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
                return TYPE_DEFAULT;
            } else if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.thumbnailCenter)) {
                return TYPE_THUMBNAIL_CENTER;
            } else {
                return TYPE_THUMBNAIL_FULL;
            }
        } else if (item instanceof QuestionSummary) {
            QuestionSummary item1 = (QuestionSummary) item;
            if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
                return TYPE_DEFAULT;
            } else if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.thumbnailCenter)) {
                return TYPE_THUMBNAIL_CENTER;
            } else {
                return TYPE_THUMBNAIL_FULL;
            }
        } else if (item instanceof UploadMenu) {
            UploadMenu item1 = (UploadMenu) item;
            if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
                return TYPE_DEFAULT;
            } else if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.thumbnailCenter)) {
                return TYPE_THUMBNAIL_CENTER;
            } else {
                return TYPE_THUMBNAIL_FULL;
            }
        } else if (item instanceof Deeplink) {
            Deeplink item1 = (Deeplink) item;
            if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
                return TYPE_DEFAULT;
            } else if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.thumbnailFull)) {
                return TYPE_THUMBNAIL_FULL;
            } else if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.thumbnailCenter)) {
                return TYPE_THUMBNAIL_CENTER;
            } else {
                return TYPE_THUMBNAIL_FULL;
            }
        } else if (item instanceof MenuCard) {
            MenuCard item1 = (MenuCard) item;
            if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
                return TYPE_DEFAULT;
            } else if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.thumbnailFull)) {
                return TYPE_THUMBNAIL_FULL;
            } else if (item1.getTemplateMode().equalsIgnoreCase(ViewTypes.thumbnailCenter)) {
                return TYPE_THUMBNAIL_CENTER;
            } else {
                return TYPE_THUMBNAIL_FULL;
            }
        } else if (item instanceof CardView2) {
            // CardView2 shares the TYPE_AD_PARTNER id, which onCreateViewHolder turns into a
            // CardContainerViewHolder.
            return TYPE_AD_PARTNER;
        } else if (item instanceof AdItem) {
            return TYPE_AD_INHOUSE;
        }
        // Unknown item types are shown with the full-thumbnail layout.
        return TYPE_THUMBNAIL_FULL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All failures during binding, including a ClassCastException when an item does not match
        // its holder, are printed and leave the holder as it was.
        try {
            Item item = getItem(position);

            // Holders are chosen by class in this order, so a holder class extending another must
            // be checked before its parent. FooterViewHolder has no branch and is left unbound.
            if (holder instanceof ViewPagerViewHolder) {
                ViewPagerViewHolder vh = (ViewPagerViewHolder) holder;
                vh.setItem(item);
                vh.bind();
            } else {
                if (holder instanceof VideoDefaultViewHolder) {
                    VideoDefaultViewHolder vh = (VideoDefaultViewHolder) holder;
                    vh.setActivity(activity);
                    vh.setItem(item);
                    // Video default holders always receive ContentItem entries, because only
                    // ContentItem maps to TYPE_VIDEO_DEFAULT.
                    vh.bind((ContentItem) item);

                } else if (holder instanceof DefaultViewHolder) {
                    bindDefaultHolder(holder, item);
                } else if (holder instanceof VideoHolder) {
                    VideoHolder vh = (VideoHolder) holder;
                    vh.setActivity(activity);
                    vh.setItem(item);
                    vh.bind();

                } else if (holder instanceof ContentHolder) {
                    bindThumbnailCenterHolder(holder, item);

                } else if (holder instanceof ImageHolder) {
                    bindThumbnailFullHolder(holder, item);
                } else if (holder instanceof AdPartnerViewHolder) {
                    AdPartnerViewHolder vh = (AdPartnerViewHolder) holder;
                    vh.setActivity(activity);

                    // The ad is loaded only the first time a position is bound; showAd then gets
                    // whatever adViews holds, which can be a container still loading, a hidden
                    // failed one or a fallback.
                    final View existView = adViews.get(position);
                    if (existView == null) {
                        loadAdItem((AdItem2) item, position);
                    }
                    // Reads the map again instead of reusing existView, so a container stored by
                    // loadAdItem during this call is included.
                    vh.showAd(adViews.get(position));

                } else if (holder instanceof AdNativeFeedViewHolder) {
                    AdNativeFeedViewHolder vh = (AdNativeFeedViewHolder) holder;
                    vh.setActivity(activity);
                    final View existView = adViews.get(position);
                    if (existView == null) {
                        loadAdItem((AdItem2) item, position);
                    }
                    vh.showAd(adViews.get(position));
                } else if (holder instanceof CardContainerViewHolder) {
                    CardContainerViewHolder vh = (CardContainerViewHolder) holder;
                    vh.setActivity(activity);
                    // Card containers follow the same build-once pattern, with bindCardContainer
                    // writing to cardViews.
                    final View existView = cardViews.get(position);
                    if (existView == null) {
                        bindCardContainer((CardView2) item, position);
                    }
                    vh.showAd(cardViews.get(position));
                } else if (holder instanceof EmptyHolder) {
                    EmptyHolder vh = (EmptyHolder) holder;
                    vh.setActivity(activity);
                    vh.setItem(item);
                } else if (holder instanceof InhouseAdViewHolder) {
                    InhouseAdViewHolder vh = (InhouseAdViewHolder) holder;
                    vh.setActivity(activity);
                    final View existView = adViews.get(position);
                    if (existView == null) {
                        loadWebAd((AdItem) item, position);
                    }
                    vh.showAd(adViews.get(position));
                }
            }
        } catch (Exception ex) {
            // The exception is printed and not rethrown, so one bad row does not stop the rest of
            // the list from binding.
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type inflates with the parent and attachToRoot false, so the RecyclerView supplies
        // layout params while still adding the view itself.
        switch (viewType) {
            case TYPE_THUMBNAIL_FULL: {
                View view = inflater.inflate(R.layout.new_item_thumbnail_full, parent, false);
                return new ImageHolder(view);
            }

            case TYPE_DEFAULT: {
                View view = inflater.inflate(R.layout.new_item_default, parent, false);
                return new DefaultViewHolder(view);
            }

            case TYPE_VIDEO_DEFAULT: {
                View view = inflater.inflate(R.layout.new_item_video_default, parent, false);
                return new VideoDefaultViewHolder(view);
            }

            case TYPE_THUMBNAIL_CENTER: {
                View view = inflater.inflate(R.layout.new_item_thumbnail_center, parent, false);
                return new ContentHolder(view);
            }
            case TYPE_VIDEO_THUMBNAIL_CENTER: {
                View view = inflater.inflate(R.layout.new_video_item_thumbnail_center, parent, false);
                return new VideoHolder(view);
            }

            // Container, banner and native-feed holders share the new_holder_ad_partner layout and
            // differ only in which map and loader fill them at bind time.
            case TYPE_AD_PARTNER: {
                View view = inflater.inflate(R.layout.new_holder_ad_partner, parent, false);
                return new CardContainerViewHolder(view);
            }
            case TYPE_AD_BANNER: {
                View view = inflater.inflate(R.layout.new_holder_ad_partner, parent, false);
                return new AdPartnerViewHolder(view);
            }
            case TYPE_AD_NATIVE_FEED: {
                View view = inflater.inflate(R.layout.new_holder_ad_partner, parent, false);
                return new AdNativeFeedViewHolder(view);
            }
            case TYPE_AD_INHOUSE: {
                View view = inflater.inflate(R.layout.new_holder_ad_inhouse, parent, false);
                return new InhouseAdViewHolder(view);
            }
            case TYPE_VIEW_PAGER: {
                View view = inflater.inflate(R.layout.layout_view_pager, parent, false);
                // Only the view-pager holder receives the activity at construction; the others get
                // it through setActivity while binding.
                return new ViewPagerViewHolder(activity, view);
            }
            case TYPE_FOOTER: {
                View view = inflater.inflate(R.layout.new_layout_footer, parent, false);
                return new FooterViewHolder(view);
            }
            // Any type value not listed above falls back to the full-thumbnail holder.
            default: {
                View view = inflater.inflate(R.layout.new_item_thumbnail_full, parent, false);
                return new ImageHolder(view);
            }
        }
    }
}
