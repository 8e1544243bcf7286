/*
 * Backs a list of comments mixed with ad rows. Comment rows are bound through a ViewHolder, while
 * each ad row is built once and kept in viewCache under its position. The first time an ad
 * position is shown, getView calls addAdItem, which dispatches on the item type and the primary
 * partner's name to a banner or native loader. Each loader caches its container before loading,
 * and on failure hides it and tries the secondary partner once through addBannerAd or addNativeAd.
 * Comment rows expand into replies that loadComments fetches, updateReplies merges and
 * renderReplies draws, with per-comment paging in nextPages. Edit, delete and more-text actions
 * post to request URLs carried by each comment.
 */
package com.melvolin.smarrt.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.s;
import com.b.a.g_2;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.RichMediaDetailsActivity;
import com.melvolin.smarrt.ui.VODDetailsActivity;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.Comment;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.LinkSpan;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.smaato.soma.x;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the Activity rather than just a Context because dialogs, ad SDK views, window metrics and
 * the instanceof checks that choose request URLs and form fields all need the activity itself.
 */
public class CommentAdapter extends BaseAdapter {
    /**
     * Used both as the log tag and as the request tag passed to every ApiManager.postForm call in
     * this class.
     */
    private static final String TAG = "d";
    /**
     * These two values are what getItemViewType returns; they must stay within 0 to
     * getViewTypeCount() - 1, which is why getViewTypeCount returns 2.
     */
    private final int typeComment = 0;
    private final int typeAd = 1;
    /**
     * Base context of the activity, used for inflation, resources, image loading and starting link
     * intents; because it is not the Activity itself, those intents set FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Host activity. loadComments and the comment delete handler branch on whether it is a
     * RichMediaDetailsActivity or a VODDetailsActivity.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Mixed Comment and AdItem2 entries in display order; their list positions are the viewCache
     * keys and also the ids returned by getItemId.
     */
    private List<Item> items;
    /**
     * Ad row views, keyed by adapter position rather than by item. The load methods write entries
     * and fallback loads replace them. The cache is cleared whenever items are removed, prepended
     * or replaced, since positions then no longer match.
     */
    private Map<Integer, View> viewCache;
    /**
     * Receives reply-icon taps with the row's adapter position. bindComment calls it without a
     * null check, so setListener must run before any reply icon can be tapped.
     */
    private ReplyClickListener listener;
    /**
     * Holds the page request from the most recent reply response, whichever comment it was for.
     * Each response also stores it under its comment id in nextPages, which the load-more panels
     * read. A panel is only made visible while this is non-null.
     */
    private ContentRequest nextPage;
    /**
     * Next reply page per parent comment id. The load-more click reads this map, and it does
     * nothing when the id has no entry or its entry is null.
     */
    private Map<Long, ContentRequest> nextPages = new HashMap<>();
    /**
     * Starts false, so rows bound before the first notifyDataSetChanged keep any open editor;
     * bindComment reads it together with the comment stored in messageEdit's tag.
     */
    private boolean editHidden;
    /**
     * These fields are static and so shared by every instance; loadComments reads them when it
     * builds each request. videoId is always sent, and contentSourceId and contentId are sent as
     * well unless the activity is a RichMediaDetailsActivity, so they must hold the current
     * content's ids before replies are opened.
     */
    public static String videoId;
    public static String contentSourceId;
    public static String contentId;


    /**
     * Starts with an empty list and an empty ad cache; rows appear only after setItems or
     * addItems.
     */
    public CommentAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        viewCache = new HashMap<>();
    }

    /**
     * Fallback entry for banners, called only from loaders' failure paths. It passes null as the
     * secondary partner, so a failed fallback ends the chain. A name matching none of the four
     * branches does nothing, leaving the failed primary's hidden container cached at this
     * position.
     */
    private void addBannerAd(final AdItem2.AdPartner adPartner, final int position, final ViewGroup parent) {

        if (adPartner.getPartnerName().equalsIgnoreCase("inmobi")) {
            loadInmobiBanner(adPartner, null, position, parent);
        } else if (adPartner.getPartnerName().equalsIgnoreCase("facebook")) {
            loadFacebookBanner(adPartner, null, position, parent);
        } else if (adPartner.getPartnerName().equalsIgnoreCase("admob")) {
            loadAdmobBanner(adPartner, null, position, parent);
        } else if (adPartner.getPartnerName().equalsIgnoreCase("smaato")) {
            loadSmaatoBanner(adPartner, null, position, parent);
        }
    }

    /**
     * Builds the ad view, picks its size from the template mode and device class, and caches the
     * inflated row under position before starting the load; the listener callbacks then change the
     * row's visibility as results arrive.
     */
    private void loadAdmobBanner(final AdItem2.AdPartner partner,
                                 final AdItem2.AdPartner secondaryPartner,
                                 final int position,
                                 final ViewGroup parent) {
        // Trimmed so stray whitespace in the partner configuration does not reach the request; a
        // null placement id would throw NullPointerException here.
        String placementId = partner.getPlacementId().trim();
        final com.google.android.gms.ads.e_2 adView = new com.google.android.gms.ads.e_2(activity);
        adView.setAdUnitId(placementId);

        // Size starts at d_2.a. On phones small keeps it, medium picks d_2.c and large picks
        // d_2.e; on tablets any of the three known modes picks d_2.g. An unknown mode keeps d_2.a
        // on both.
        com.google.android.gms.ads.d_2 adSize = com.google.android.gms.ads.d_2.a;
        if (!Application.isTablet(activity)) {
            if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                adSize = com.google.android.gms.ads.d_2.a;
            } else if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                adSize = com.google.android.gms.ads.d_2.c;
            } else if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                adSize = com.google.android.gms.ads.d_2.e;
            }
        } else {
            if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL) ||
                    partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM) ||
                    partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                adSize = com.google.android.gms.ads.d_2.g;
            }
        }

        adView.setAdSize(adSize);

        final View adContainer = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
        // Cached before the load completes, because getView calls addAdItem only while the slot is
        // empty; without this entry every rebind would start another request for the position.
        viewCache.put(position, adContainer);
        LinearLayout view = (LinearLayout) adContainer.findViewById(R.id.ad_banner_container);
        view.setVisibility(View.VISIBLE);
        view.addView(adView);

        com.google.android.gms.ads.c_2 request = new com.google.android.gms.ads.c_2.a_2().a();
        adView.setAdListener(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                Logger.debug(TAG, "[admob ad banner] loaded");
                adContainer.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                notifyDataSetChanged();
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

            @Override
            public void a(int error) {
                Logger.debug(TAG, "[admob ad banner] onAdFailedToLoad " + error);
                adContainer.setVisibility(View.GONE);
                notifyDataSetChanged();
                if (secondaryPartner != null) {
                    addBannerAd(secondaryPartner, position, parent);
                }
            }
        });

        Logger.debug(TAG, "[admob ad banner] request");
        adView.a(request);
    }

    private void loadFacebookBanner(final AdItem2.AdPartner partner,
                                    final AdItem2.AdPartner secondaryPartner,
                                    final int position,
                                    final ViewGroup parent) {
        String placementId = partner.getPlacementId().trim();

        // Phones always get BANNER_HEIGHT_50 whatever the template mode; tablets get
        // RECTANGLE_HEIGHT_250 when the mode is small, medium or large and keep BANNER_HEIGHT_50
        // otherwise.
        AdSize adSize = AdSize.BANNER_HEIGHT_50;
        if (!Application.isTablet(activity)) {
            if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL) ||
                    partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM) ||
                    partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                adSize = AdSize.BANNER_HEIGHT_50;
            }
        } else {
            if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL) ||
                    partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM) ||
                    partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                adSize = AdSize.RECTANGLE_HEIGHT_250;
            }
        }
        final AdView adView = new AdView(activity, placementId, adSize);

        // Same order as the other loaders: inflate against the list without attaching, cache under
        // the position, then load.
        final View adContainer = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
        viewCache.put(position, adContainer);
        LinearLayout view = (LinearLayout) adContainer.findViewById(R.id.ad_banner_container);
        view.addView(adView);
        final LinearLayout container = view;
        // The banner container keeps its layout's default visibility until onAdLoaded sets it
        // visible; onError hides the whole row, rebinds and falls back to the secondary partner if
        // one was given.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.debug(TAG, "[facebook banner] onAdError: " + adError.getErrorMessage());
                adContainer.setVisibility(View.GONE);
                notifyDataSetChanged();
                if (secondaryPartner != null) {
                    addBannerAd(secondaryPartner, position, parent);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.debug(TAG, "[facebook banner] onAdLoad");
                container.setVisibility(View.VISIBLE);
                adContainer.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.debug(TAG, "[facebook banner] onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.debug(TAG, "[facebook banner] onImpression");
            }
        });

        Logger.debug(TAG, "[facebook banner] load placement id: " + placementId);
        adView.loadAd();
    }

    /**
     * Long.parseLong runs before the row is cached, so a non-numeric placement id throws
     * NumberFormatException before any cache entry exists; when called from addAdItem that
     * exception is caught, and getView then caches an empty ad row for the position.
     */
    private void loadInmobiBanner(final AdItem2.AdPartner partner,
                                  final AdItem2.AdPartner secondaryPartner,
                                  final int position,
                                  final ViewGroup parent) {
        Long placementId = Long.parseLong(partner.getPlacementId().trim());
        final com.inmobi.a.f_2 banner;
        banner = new com.inmobi.a.f_2(activity, placementId);
        final View adContainer = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
        viewCache.put(position, adContainer);
        final LinearLayout bannerContainer = (LinearLayout) adContainer.findViewById(R.id.ad_banner_container);

        Resources resources = context.getResources();
        // The default is 320x50 dp converted to pixels with the display density; at density 2.0
        // that gives 640 by 100 pixels. The int casts drop any fractional pixel.
        Integer width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, resources.getDisplayMetrics());
        Integer height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());

        // Phones: small 216x36, medium 300x50, large 320x48 dp. Tablets: 728x90 dp for any of the
        // three modes. Unknown modes keep 320x50 dp.
        if (!Application.isTablet(activity)) {
            if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL)) {
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 216, resources.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, resources.getDisplayMetrics());
            } else if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM)) {
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, resources.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
            } else if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, resources.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources.getDisplayMetrics());
            }
        } else {
            if (partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_SMALL) ||
                    partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_MEDIUM) ||
                    partner.getTemplateMode().equalsIgnoreCase(AdItem2.SIZE_LARGE)) {
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 728, resources.getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, resources.getDisplayMetrics());
            }
        }

        banner.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        banner.a(width, height);
        banner.setAnimationType(com.inmobi.a.f_2.a_2.ANIMATION_OFF);
        banner.setListener(new com.inmobi.a.f_2.b_2() {
            @Override
            public void a(com.inmobi.a.f_2 inMobiBanner, Map<Object, Object> map) {
                Logger.debug(TAG, "[inmobi banner] onAdInteraction");
            }

            @Override
            public void a(com.inmobi.a.f_2 inMobiBanner) {
                Logger.debug(TAG, "[inmobi banner] onAdLoadSucceeded");
                adContainer.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }

            @Override
            public void b(com.inmobi.a.f_2 inMobiBanner, Map<Object, Object> map) {
                Logger.debug(TAG, "[inmobi banner] onAdRewardActionCompleted");
            }

            @Override
            public void a(com.inmobi.a.f_2 inMobiBanner, com.inmobi.a.e_2 requestStatus) {
                Logger.debug(TAG, "[inmobi banner] onAdLoadFailed: " + requestStatus.b());
                // On failure the banner is also detached from its container before the fallback
                // runs, so the hidden row no longer holds this ad view.
                adContainer.setVisibility(View.GONE);
                bannerContainer.removeView(banner);
                notifyDataSetChanged();
                if (secondaryPartner != null) {
                    addBannerAd(secondaryPartner, position, parent);
                }
            }

            @Override
            public void b(com.inmobi.a.f_2 inMobiBanner) {
                Logger.debug(TAG, "[inmobi banner] onAdDisplayed");
            }

            @Override
            public void c(com.inmobi.a.f_2 inMobiBanner) {
                Logger.debug(TAG, "[inmobi banner] onAdDismissed");
                // Only hides the row; the adapter is not notified and no fallback is attempted.
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void d(com.inmobi.a.f_2 inMobiBanner) {
                Logger.debug(TAG, "[inmobi banner] onUserLeftApplication");
            }
        });
        bannerContainer.setVisibility(View.VISIBLE);
        bannerContainer.addView(banner);

        Logger.debug(TAG, "[inmobi banner] load placement id: " + placementId);
        banner.a(activity);
    }

    private void loadSmaatoBanner(final AdItem2.AdPartner partner,
                                  final AdItem2.AdPartner secondaryPartner,
                                  final int position,
                                  final ViewGroup parent) {

        final com.smaato.soma.k banner = new com.smaato.soma.k(activity);
        banner.getAdSettings().a(com.smaato.soma.c_2.DEFAULT);
        // pub comes from the partner settings entry "pub", or from the imx_ad_space_320x50 string
        // resource when that entry is absent. Both pub and the placement id go through
        // Integer.parseInt before the row is cached, so a value that is not a decimal int ends the
        // method with NumberFormatException and no cache entry.
        String pub = partner.getSettings().get("pub") != null ? partner.getSettings().get("pub") :
                activity.getString(R.string.imx_ad_space_320x50);
        String placementId = partner.getPlacementId().trim();
        banner.getAdSettings().a(Integer.parseInt(pub));
        banner.getAdSettings().b(Integer.parseInt(placementId));
        banner.setAutoReloadEnabled(false);

        final View adContainer = inflater.inflate(R.layout.base_item_ad_partner, null, false);
        viewCache.put(position, adContainer);
        final LinearLayout bannerContainer = (LinearLayout) adContainer.findViewById(R.id.ad_banner_container);
        bannerContainer.setVisibility(View.VISIBLE);
        bannerContainer.addView(banner);

        banner.a(new com.smaato.soma.e_2() {
            @Override
            public void a(com.smaato.soma.d_2 source, x receivedBanner) {
                Logger.debug(TAG, "[imx banner] onReceiveAd: " + receivedBanner.k());
                if (receivedBanner.k() == com.smaato.soma.q.NO_ERROR) {
                    Logger.debug(TAG, "[imx banner] available");
                    adContainer.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                } else {
                    Logger.debug(TAG, "[imx banner] error");
                    adContainer.setVisibility(View.GONE);
                    bannerContainer.removeView(banner);
                    notifyDataSetChanged();
                    if (secondaryPartner != null) {
                        addBannerAd(secondaryPartner, position, parent);
                    }
                }
            }
        });

        banner.f();
    }

    /**
     * Called from getView only while viewCache has no entry for the position. Known partners cache
     * their own container, and an unknown partner caches a hidden one. A type other than
     * ad_native_feed or ad_banner caches nothing. Any exception is printed and swallowed; getView
     * covers both of these cases by caching an empty row.
     */
    private void addAdItem(final AdItem2 adItem, final int position, final ViewGroup parent) {
        try {


            // Each known native partner gets a newly inflated container that its loader caches at
            // once and fills when the ad arrives.
            if (adItem.getType() == ContentType.ad_native_feed) {
                if (adItem.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
                    View adContainer = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
                    loadInmobiNative(adContainer, adItem.getPrimaryPartner(), adItem.getSecondaryPartner(), position, parent);
                } else if (adItem.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                    View adContainer = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
                    loadFacebookNative(adContainer, adItem.getPrimaryPartner(), adItem.getSecondaryPartner(), position, parent);
                } else if (adItem.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                    View adContainer = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
                    loadAdmobNative(adContainer, adItem.getPrimaryPartner(), adItem.getSecondaryPartner(), position, parent);
                } else if (adItem.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                    View adContainer = inflater.inflate(R.layout.base_item_ad_partner, null, false);
                    loadSmaatoNative(adContainer, adItem.getPrimaryPartner(), adItem.getSecondaryPartner(), position, parent);
                } else {
                    View adContainer = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
                    // Hiding ad_container and caching the row means getView will not call
                    // addAdItem again for this position.
                    adContainer.findViewById(R.id.ad_container).setVisibility(View.GONE);
                    viewCache.put(position, adContainer);
                }
            } else if (adItem.getType() == ContentType.ad_banner) {
                if (adItem.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
                    loadInmobiBanner(adItem.getPrimaryPartner(), adItem.getSecondaryPartner(), position, parent);
                } else if (adItem.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                    loadFacebookBanner(adItem.getPrimaryPartner(), adItem.getSecondaryPartner(), position, parent);
                } else if (adItem.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                    loadAdmobBanner(adItem.getPrimaryPartner(), adItem.getSecondaryPartner(), position, parent);
                } else if (adItem.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                    loadSmaatoBanner(adItem.getPrimaryPartner(), adItem.getSecondaryPartner(), position, parent);
                } else {
                    View adContainer = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
                    adContainer.findViewById(R.id.ad_container).setVisibility(View.GONE);
                    viewCache.put(position, adContainer);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Caches the container and makes it visible before the request; nativeStream is bound to the
     * row's views only when the callback reports NO_ERROR.
     */
    private void loadSmaatoNative(final View adContainer,
                                  final AdItem2.AdPartner partner,
                                  final AdItem2.AdPartner secondaryPartner,
                                  final int position,
                                  final ViewGroup parent) {

        viewCache.put(position, adContainer);
        final com.smaato.soma.g.c_2 nativeStream = new com.smaato.soma.g.c_2(activity);
        String pub = partner.getSettings().get("pub") != null ? partner.getSettings().get("pub") :
                activity.getString(R.string.imx_ad_space_320x50);
        String placementId = partner.getPlacementId().trim();
        nativeStream.c().a(Integer.parseInt(pub));
        nativeStream.c().b(Integer.parseInt(placementId));
        adContainer.setVisibility(View.VISIBLE);
        nativeStream.a(new com.smaato.soma.e_2() {
            @Override
            public void a(com.smaato.soma.d_2 source, x receivedBanner) {
                Logger.debug(TAG, "[imx native] onReceiveAd: " + receivedBanner.k());
                if (receivedBanner.k() == com.smaato.soma.q.NO_ERROR) {
                    RelativeLayout layout = (RelativeLayout) adContainer.findViewById(R.id.ad_imx_native_stream);
                    ImageView icon = (ImageView) adContainer.findViewById(R.id.ad_icon_imx);
                    TextView title = (TextView) adContainer.findViewById(R.id.ad_title_imx);
                    ImageView image = (ImageView) adContainer.findViewById(R.id.ad_image_imx);
                    TextView desc = (TextView) adContainer.findViewById(R.id.ad_description_imx);
                    Button call = (Button) adContainer.findViewById(R.id.ad_action_btn_imx);

                    nativeStream.a(call).a(icon).b(image).b(desc).a(title).a(layout);
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                } else {
                    Logger.debug(TAG, "[imx native] error");
                    // Failure hides the row without notifying the adapter and tries the secondary
                    // partner through addNativeAd, whose new container replaces this one in the
                    // cache.
                    adContainer.setVisibility(View.GONE);
                    if (secondaryPartner != null) {
                        addNativeAd(secondaryPartner, position, parent);
                    }
                }
            }
        });
        Logger.debug(TAG, "[imx native] load - " + placementId);
        nativeStream.b();
    }

    /**
     * Two callbacks are registered on the builder before the chained call at the end: one fills
     * the NativeAppInstallAdView inside the cached container, and the other hides the row and
     * falls back to the secondary partner.
     */
    private void loadAdmobNative(final View adContainer,
                                 final AdItem2.AdPartner partner,
                                 final AdItem2.AdPartner secondaryPartner,
                                 final int position,
                                 final ViewGroup parent) {

        viewCache.put(position, adContainer);
        String placementId = partner.getPlacementId().trim();
        com.google.android.gms.ads.b_2.a_2 builder = new com.google.android.gms.ads.b_2.a_2(activity, placementId);
        builder.a(new com.google.android.gms.ads.formats.f_2.a_2() {
            @Override
            public void a(com.google.android.gms.ads.formats.f_2 installAd) {
                NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) adContainer.findViewById(R.id.ad_native_admob);
                TextView title = (TextView) adContainer.findViewById(R.id.appinstall_headline);
                TextView sponsored = (TextView) adContainer.findViewById(R.id.appinstall_sponsored);

                // Child views are registered on the ad view before any value is set, so the
                // getters used below return them; the casts rely on the layout declaring a Button,
                // ImageViews and TextViews for these ids.
                appInstallAdView.setImageView(appInstallAdView.findViewById(R.id.appinstall_image));
                appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.appinstall_call_to_action));
                appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));
                appInstallAdView.setPriceView(appInstallAdView.findViewById(R.id.appinstall_price));
                appInstallAdView.setStoreView(appInstallAdView.findViewById(R.id.appinstall_store));

                title.setText(installAd.b());
                appInstallAdView.setHeadlineView(title);
                sponsored.setText("Sponsored");
                ((Button) appInstallAdView.getCallToActionView()).setText(installAd.f());
                ((ImageView) appInstallAdView.getIconView()).setImageDrawable(installAd.e().a());

                // A missing price or store uses INVISIBLE rather than GONE, so the row keeps the
                // same layout whether or not those values exist.
                if (installAd.i() == null) {
                    appInstallAdView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    appInstallAdView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) appInstallAdView.getPriceView()).setText(installAd.i());
                }

                if (installAd.h() == null) {
                    appInstallAdView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    appInstallAdView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) appInstallAdView.getStoreView()).setText(installAd.h());
                }

                // Only the first image is shown; an empty list leaves the image view as it was
                // inflated.
                List<com.google.android.gms.ads.formats.b_2.b_3> images = installAd.c();
                if (images.size() > 0) {
                    com.google.android.gms.ads.formats.b_2.b_3 img = images.get(0);
                    ((ImageView) appInstallAdView.getImageView()).setImageDrawable(img.a());
                }

                adContainer.findViewById(R.id.ad_native_admob).setVisibility(View.VISIBLE);
                adContainer.findViewById(R.id.shadow).setVisibility(View.VISIBLE);

                // setNativeAd comes last, after every asset view is registered and filled.
                appInstallAdView.setNativeAd(installAd);
            }
        });
        builder.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a(int i) {
                Logger.debug(TAG, "[admob native] onAdError: " + i);
                adContainer.setVisibility(View.GONE);
                if (secondaryPartner != null) {
                    addNativeAd(secondaryPartner, position, parent);
                }
            }
        }).a().a(new com.google.android.gms.ads.c_2.a_2().a());
    }

    /**
     * The container is cached before the placement id is parsed, so a non-numeric id leaves the
     * inflated template cached for this position while the exception propagates to the caller.
     */
    private void loadInmobiNative(final View adContainer,
                                  final AdItem2.AdPartner partner,
                                  final AdItem2.AdPartner secondaryPartner,
                                  final int position,
                                  final ViewGroup parent) {

        final com.inmobi.a.h nativeAd;
        viewCache.put(position, adContainer);
        Long placementId = Long.parseLong(partner.getPlacementId().trim());
        nativeAd = new com.inmobi.a.h(activity, placementId, new com.inmobi.a.h.c_2() {

            @Override
            public void a(com.inmobi.a.h ad) {
                Logger.debug(TAG, "[inmobi native] onAdLoadSucceeded");
                // The icon is loaded with Picasso into ad_icon; the title, description and button
                // text are filled directly from the ad object.
                Picasso.with(context).load(ad.d()).into((ImageView) adContainer.findViewById(R.id.ad_icon));
                ((TextView) adContainer.findViewById(R.id.ad_title)).setText(ad.b());
                ((TextView) adContainer.findViewById(R.id.ad_description)).setText(ad.c());
                final ViewGroup layout = (ViewGroup) adContainer.findViewById(R.id.ad_inmobi_native_stream);
                Button btn = (Button) adContainer.findViewById(R.id.ad_action_btn);
                btn.setText(ad.e());
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ad.f();
                    }
                });

                // native_ad_media belongs to the facebook template in the same shared layout and
                // is hidden here. ad.a receives the content frame, the stream layout and the
                // screen width, and the view it returns is added to the frame.
                final FrameLayout content = (FrameLayout) adContainer.findViewById(R.id.ad_content);
                final MediaView mediaView = (MediaView) adContainer.findViewById(R.id.native_ad_media);
                mediaView.setVisibility(View.GONE);
                // The width comes from the default display's metrics, so it is the full screen
                // width in pixels, not the list's width.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                View itemView = ad.a(content, layout, displayMetrics.widthPixels);
                content.addView(itemView);
                layout.setVisibility(View.VISIBLE);
                adContainer.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }

            @Override
            public void a(com.inmobi.a.h inMobiNative, com.inmobi.a.e_2 requestStatus) {
                Logger.debug(TAG, "[inmobi native] onAdLoadFailed");
                // Failure hides the row, rebinds and falls back once through addNativeAd.
                adContainer.setVisibility(View.GONE);
                notifyDataSetChanged();
                if (secondaryPartner != null) {
                    addNativeAd(secondaryPartner, position, parent);
                }
            }

            @Override
            public void g(com.inmobi.a.h inMobiNative) {
                Logger.debug(TAG, "[inmobi native] onAdClicked");
            }

            @Override
            public void h(com.inmobi.a.h inMobiNative) {
                Logger.debug(TAG, "[inmobi native] onMediaPlaybackComplete");
            }

            @Override
            public void i(com.inmobi.a.h inMobiNative) {
                Logger.debug(TAG, "[inmobi native] onAdStatusChanged");
            }

            @Override
            public void f(com.inmobi.a.h inMobiNative) {
                Logger.debug(TAG, "[inmobi native] onAdImpressed");
            }

            @Override
            public void e(com.inmobi.a.h inMobiNative) {
                Logger.debug(TAG, "[inmobi native] onUserWillLeaveApplication");
            }

            @Override
            public void b(com.inmobi.a.h inMobiNative) {
                Logger.debug(TAG, "[inmobi native] onAdFullScreenDismissed");
            }

            @Override
            public void c(com.inmobi.a.h inMobiNative) {
                Logger.debug(TAG, "[inmobi native] onAdFullScreenWillDisplay");
            }

            @Override
            public void d(com.inmobi.a.h inMobiNative) {
                Logger.debug(TAG, "[inmobi native] onAdFullScreenDisplayed");
            }
        });
        Logger.debug(TAG, "[inmobi native] load placement id: " + placementId);
        nativeAd.a(activity);
    }

    /**
     * Native counterpart of addBannerAd. Each partner gets a new container, and null is passed as
     * the secondary partner so a failed fallback ends the chain. An unknown name does nothing, and
     * the failed primary's hidden row stays cached.
     */
    private void addNativeAd(final AdItem2.AdPartner adPartner, final int position, final ViewGroup parent) {
        if (adPartner.getPartnerName().equalsIgnoreCase("inmobi")) {
            View adContainer = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
            loadInmobiNative(adContainer, adPartner, null, position, parent);
        } else if (adPartner.getPartnerName().equalsIgnoreCase("facebook")) {
            View adContainer = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
            loadFacebookNative(adContainer, adPartner, null, position, parent);
        } else if (adPartner.getPartnerName().equalsIgnoreCase("admob")) {
            View adContainer = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
            loadAdmobNative(adContainer, adPartner, null, position, parent);
        } else if (adPartner.getPartnerName().equalsIgnoreCase("smaato")) {
            View adContainer = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
            loadSmaatoNative(adContainer, adPartner, null, position, parent);
        }
    }

    /**
     * Loads in two steps: onAdLoaded requests the media, and onMediaDownloaded fills and reveals
     * the row, so the row shows none of this ad until its assets are ready.
     */
    private void loadFacebookNative(final View adContainer,
                                    final AdItem2.AdPartner partner,
                                    final AdItem2.AdPartner secondaryPartner,
                                    final int position,
                                    final ViewGroup parent) {

        viewCache.put(position, adContainer);
        String placementId = partner.getPlacementId().trim();
        final NativeAd nativeAd = new NativeAd(activity, placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.debug(TAG, "[facebook native] onAdError: " + adError.getErrorMessage());
                adContainer.setVisibility(View.GONE);
                if (secondaryPartner != null) {
                    addNativeAd(secondaryPartner, position, parent);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.debug(TAG, "[facebook native] onAdLoaded");
                // Callbacks for any other ad object are ignored; the comparison is by identity
                // with the ad this listener was created for.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                nativeAd.downloadMedia();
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
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Native ad finished downloading all assets
                nativeAd.unregisterView();

                ImageView icon = (ImageView) adContainer.findViewById(R.id.native_ad_icon);
                TextView title = (TextView) adContainer.findViewById(R.id.native_ad_title);
                MediaView mediaView = (MediaView) adContainer.findViewById(R.id.native_ad_media);
                TextView subtitle = (TextView) adContainer.findViewById(R.id.native_ad_social_context);
                Button callToAction = (Button) adContainer.findViewById(R.id.native_ad_call_to_action);
                LinearLayout adChoicesContainer = (LinearLayout) adContainer.findViewById(R.id.ad_choices_container);

                // Setting the Text
                title.setText(nativeAd.getAdvertiserName());
                subtitle.setText(nativeAd.getAdSocialContext());
                callToAction.setText(nativeAd.getAdCallToAction());

                mediaView.setListener(new MediaViewListener() {
                    @Override
                    public void onVolumeChange(MediaView view, float volume) {
                        Logger.info(TAG, "[facebook native] MediaViewEvent: Volume " + volume);
                    }

                    @Override
                    public void onPause(MediaView view) {
                        Logger.info(TAG, "[facebook native] MediaViewEvent: Paused");
                    }

                    @Override
                    public void onPlay(MediaView view) {
                        Logger.info(TAG, "[facebook native] MediaViewEvent: Play");
                    }

                    @Override
                    public void onComplete(MediaView view) {
                        Logger.info(TAG, "[facebook native] MediaViewEvent: Completed");

                    }

                    @Override
                    public void onEnterFullscreen(MediaView view) {
                        Logger.info(TAG, "[facebook native] MediaViewEvent: EnterFullscreen");

                    }

                    @Override
                    public void onExitFullscreen(MediaView view) {
                        Logger.info(TAG, "[facebook native] MediaViewEvent: ExitFullscreen");

                    }

                    @Override
                    public void onFullscreenBackground(MediaView view) {
                        Logger.info(TAG, "[facebook native] MediaViewEvent: FullscreenBackground");

                    }

                    @Override
                    public void onFullscreenForeground(MediaView view) {
                        Logger.info(TAG, "[facebook native] MediaViewEvent: FullscreenForeground");

                    }
                });

                // Add adChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                // The AdChoices container is cleared first, so a repeated media callback leaves
                // one icon instead of stacking several.
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView, 0);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(title);
                clickableViews.add(callToAction);
                // Only the title and the call-to-action button are listed as clickable; the
                // container, media view and icon are passed as the registered views.
                nativeAd.registerViewForInteraction(adContainer, mediaView, icon, clickableViews);

                // Show the ad once ad assets is downloaded
                adContainer.findViewById(R.id.ad_facebook_native_stream).setVisibility(View.VISIBLE);
                adContainer.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }
        });

        // Initiate a request to load an ad.
        nativeAd.loadAd();
    }

    /**
     * Only Comment items are removed, via List.remove equality. The ad cache is cleared because
     * every later position shifts down by one, and a position-keyed cache would then return ad
     * rows at the wrong places; after clearing, each ad row reloads when it is next shown.
     */
    private void removeItem(Item item) {
        if (item instanceof Comment) {
            items.remove(item);
            viewCache.clear();
            notifyDataSetChanged();

        }
    }

    /**
     * Fetches one page of replies for the comment with this id and merges them through
     * updateReplies. expand=false replaces the comment's replies (first open) and expand=true
     * appends them (load more). holder supplies the spinners and the load-more panel that the
     * callbacks update.
     */
    private void loadComments(String url, final long id, final ViewHolder holder, final boolean expand) {
        try {
            com.a.a.n.b_2 listener = new com.a.a.n.b_2<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    Logger.debug(TAG, response.toString());
                    try {
                        final String status = response.getString("status");
                        if (status.equalsIgnoreCase("ok")) {

                            JSONObject results = response.getJSONObject("results");
                            // next_page counts only when it is a JSON object; any other value,
                            // JSON null included, clears nextPage. The result is also stored under
                            // this id, so each parent comment pages independently.
                            if (results.has("next_page") && results.get("next_page") instanceof JSONObject) {
                                nextPage = ContentRequest.fromJson(results.getJSONObject("next_page"));
                            } else {
                                nextPage = null;
                            }
                            nextPages.put(id, nextPage);

                            // A null list or an empty list leaves the replies and the load-more
                            // panel untouched; the finally block still hides both spinners.
                            if (!results.isNull("list")) {
                                JSONArray array = results.getJSONArray("list");
                                ArrayList<Comment> comments = new ArrayList<>();
                                if (array.length() != 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.getJSONObject(i);
                                        if (item.has("type_item")) {
                                            // typed items (ads) are skipped in the reply list
                                            ContentType type = ContentType.getTypeContent(item.getString(
                                                    "type_item"));
                                            if (type != null) {
                                                if (type != ContentType.ad_banner) {
                                                    if (type == ContentType.ad_native_feed) {
                                                    }
                                                    continue;
                                                } else {
                                                    continue;
                                                }
                                            }
                                        } else {
                                            comments.add(Comment.fromJson(item));
                                        }
                                    }

                                    // Replies are merged before the panel is updated;
                                    // updateReplies rebinds the list, and the panel then reflects
                                    // the page just received.
                                    updateReplies(comments, id, expand);

                                    // A next page whose URL is the literal text "null", in any
                                    // letter case, counts as no page and hides the panel.
                                    if (nextPage != null && !nextPage.getUrl().equalsIgnoreCase("null")) {
                                        holder.loadMorePanel.setVisibility(View.VISIBLE);
                                        holder.loadMoreText.setVisibility(View.VISIBLE);
                                        holder.loadMoreProgress.setVisibility(View.GONE);
                                    } else {
                                        holder.loadMorePanel.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }


                    } catch (Exception exc) {
                        exc.printStackTrace();
                    } finally {
                        // Runs for every outcome of the success callback, including parse failures
                        // and non-ok statuses, so the spinners do not stay up after a response
                        // arrives.
                        if (holder != null) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.loadMoreProgress.setVisibility(View.GONE);
                        }
                    }
                }

            };

            // On request failure both spinners are hidden and the load-more text comes back, so
            // the user can tap the panel again and retry with the same stored page.
            com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
                @Override
                public void a(s error) {
                    Logger.error(TAG, error.toString());
                    if (holder != null) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.loadMoreProgress.setVisibility(View.GONE);
                        holder.loadMoreText.setVisibility(View.VISIBLE);
                    }
                }
            };
            // Credentials are read from PropertyDao under GLOBAL_USER and default to an empty
            // string when unset; they are sent as form fields.
            String user_name = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, activity.getString(R.string.account_username_prop), "");
            String user_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, activity.getString(R.string.account_user_id_prop), "");
            String session_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, activity.getString(R.string.account_session_id_prop), "");

            String white_label_id = activity.getString(R.string.white_label_id);
            // With a non-zero id, a null or empty url falls back to the list URL plus "/" +
            // white_label_id + "/" + id, and an explicit url such as a stored next page is kept.
            // With id 0 any passed url is dropped. For example, id 42 with no url on a
            // RichMediaDetailsActivity posts to contentTextCommentListUrl + "/" + white_label_id +
            // "/42".
            if (id != 0) {
                String _defaultPath = "";
                if (activity instanceof RichMediaDetailsActivity)
                    _defaultPath = ApiManager.getInstance().contentTextCommentListUrl + "/" + white_label_id + "/" + id;
                else
                    _defaultPath = ApiManager.getInstance().videoCommentListUrl + "/" + white_label_id + "/" + id;
                if (url == null || url.isEmpty()) {
                    url = _defaultPath;
                }
            } else {
                url = null;
            }

            // The form always includes username, user_id, session_id and sort_by=newest; which
            // content ids follow depends on the activity type.
            com.google.a.b.n.a_2 params = com.google.a.b.n.i().b("username", user_name).b("user_id", user_id).b("session_id", session_id)
                    .b("sort_by", "newest");
            if (activity instanceof RichMediaDetailsActivity) {
                params.b("content_text_id", videoId);
            } else {
                params.b("video_id", videoId).b("content_source_id", contentSourceId).b("content_id", contentId);
            }
            com.google.a.b.n builtParams = params.b();

            // Only the id-0 case arrives here with a null url, so this branch builds the list URL
            // without an id segment.
            if (url == null) {
                if (activity instanceof RichMediaDetailsActivity) {
                    String _defaultPath = ApiManager.getInstance().contentTextCommentListUrl + "/" + white_label_id;
                    url = _defaultPath;
                } else {
                    String _defaultPath = ApiManager.getInstance().videoCommentListUrl + "/" + white_label_id;
                    url = _defaultPath;
                }
            }

            // The success listener is wrapped in SessionErrorListener before it is passed to
            // postForm; the request is tagged with TAG.
            ApiManager.getInstance().postForm(TAG, url,
                    new SessionErrorListener(activity, listener), errorListener, builtParams);
        } catch (Exception exc) {
            Logger.error(TAG, exc.getMessage());
        }
    }

    /**
     * Applies a page to every Comment whose id matches. expand=false replaces the replies and
     * marks the comment expanded, and expand=true appends through addReplies. notifyDataSetChanged
     * runs once per match, and bindComment then redraws the reply container from the comment's
     * replies.
     */
    private void updateReplies(ArrayList<Comment> items_, long id, boolean expand) {
        for (Item item : items) {
            if (item instanceof Comment) {
                Comment comment = (Comment) item;
                if (comment.getId() == id) {
                    if (!expand) {
                        comment.setReplies(items_);
                        comment.setExpanded(true);
                    } else {
                        comment.addReplies(items_);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds one view per reply and appends it to view. Nothing is recycled, so bindComment clears
     * the container before each call. Each reply repeats the comment row's binding: link spans,
     * date, avatar, attachment panel, owner controls, edited labels and more-text loading.
     */
    private void renderReplies(final List<Comment> replies, final ViewGroup view) {

        // A null reply list is treated as empty, so nothing is added to the container.
        int size = replies != null ? replies.size() : 0;
        for (int i = 0; i < size; i++) {
            final int currentIndex = i;
            // Inflated without a root because the finished view is added to the container only at
            // the end of the loop body.
            final View itemView = inflater.inflate(R.layout.vod_reply_comment_item, null);
            final Comment comment = replies.get(i);
            final ImageView iconImage = (ImageView) itemView.findViewById(R.id.icon_iv);
            final TextView titleText = (TextView) itemView.findViewById(R.id.title_tx);
            final TextView messageText = (TextView) itemView.findViewById(R.id.message_tx);
            final EditText messageEdit = (EditText) itemView.findViewById(R.id.comment_message_ed);
            final TextView timeText = (TextView) itemView.findViewById(R.id.time_tx);
            final View controlPanel = itemView.findViewById(R.id.controll_panel);
            TextView editText = (TextView) itemView.findViewById(R.id.edit_tx);
            TextView deleteText = (TextView) itemView.findViewById(R.id.delete_tx);


            final View additionalPanel = itemView.findViewById(R.id.data_additional_panel);
            final ImageView additionalIcon = (ImageView) itemView.findViewById(R.id.data_additional_iv);
            final TextView additionalText = (TextView) itemView.findViewById(R.id.data_additional_tx);
            final View separatorEdited = itemView.findViewById(R.id.separator_edited);
            final View separator = itemView.findViewById(R.id.separator);
            TextView editedText = (TextView) itemView.findViewById(R.id.edited_tx);
            final TextView moreText = (TextView) itemView.findViewById(R.id.more_tx);

            titleText.setText(comment.getUserName());

            // Each WEB_URL match gets its own LinkSpan, and LinkMovementMethod is set so the
            // TextView passes taps on to those spans.
            Spannable res = AppUtils.toSpannable(comment.getText());
            Matcher mat = Patterns.WEB_URL.matcher(res);

            while (mat.find()) {
                int startLoc = mat.start();
                int endLoc = mat.end();

                res.setSpan(new LinkSpan(activity), startLoc, endLoc, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            messageText.setText(res);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());

            // The raw date string is shown first and replaced only when reformatDate returns
            // non-null, converting yyyy-MM-dd hh:mm:ss into dd MMM yyyy, hh:mm aa. If reformatting
            // throws, the raw text stays.
            try {
                timeText.setText(comment.getDateString());
                String date = AppUtils.reformatDate("yyyy-MM-dd hh:mm:ss", "dd MMM yyyy, hh:mm aa", comment.getDateString());
                if (date != null) {
                    timeText.setText(date);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            // The placeholder is set before the image request, so it shows while the request runs;
            // a null picture leaves the inflated default.
            if (comment.getUserPicture() != null) {
                iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder200));
                g_2.b(iconImage.getContext())
                        .a(comment.getUserPicture())
                        .j()
                        .b(context.getResources().getDrawable(R.drawable.placeholder200))
                        .a(context.getResources().getDrawable(R.drawable.placeholder200))
                        .a(new com.b.a.h.b.g<Bitmap>() {
                            @Override
                            public void a(Bitmap resource, com.b.a.h.a.c_2<? super Bitmap> animation) {
                                iconImage.setImageBitmap(resource);
                            }
                        });
            }

            // The attachment panel appears for any reply with a screenshot. The info text is set
            // only when present, so a reply without it shows the layout's default text.
            if (comment.getDataScreenshot() != null) {
                additionalPanel.setVisibility(View.VISIBLE);
                if (comment.getDataAdditionalInfo() != null) {
                    additionalText.setText(comment.getDataAdditionalInfo());
                }
                g_2.b(context)
                        .a(comment.getDataScreenshot())
                        .j()
                        .b(context.getResources().getDrawable(R.drawable.placeholder900))
                        .a(context.getResources().getDrawable(R.drawable.placeholder900))
                        .a(new com.b.a.h.b.g<Bitmap>() {
                            @Override
                            public void a(Bitmap resource, com.b.a.h.a.c_2<? super Bitmap> animation) {
                                additionalIcon.setImageBitmap(resource);
                            }
                        });
                additionalPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = comment.getDataUrl();

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            } else {
                additionalPanel.setVisibility(View.GONE);
            }

            if (comment.isMine()) {
                controlPanel.setVisibility(View.VISIBLE);

                final TextView _editText = editText;
                // Editing is offered only when the reply carries a next-edit request; otherwise
                // both the edit label and its separator are hidden.
                if (comment.getNextEdit() != null) {
                    editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The edit label works as a two-state toggle read from visibility.
                            // With the message shown, a tap copies its text into the editor and
                            // relabels the control as submit. With the editor shown, a tap
                            // validates and posts.
                            if (messageText.getVisibility() == View.VISIBLE) {
                                messageEdit.setText(messageText.getText());
                                messageEdit.setVisibility(View.VISIBLE);
                                messageText.setVisibility(View.GONE);
                                _editText.setText(Application.getInstance().getString(R.string.submit_edit_btn));
                            } else if (messageEdit.getVisibility() == View.VISIBLE) {
                                // An empty editor shows an inline error and sends nothing.
                                if (messageEdit.getText().toString().isEmpty()) {
                                    messageEdit.setError(Application.getInstance().getString(R.string.enter_comment_alert));
                                } else {
                                    ContentRequest request = comment.getNextEdit();
                                    com.a.a.n.b_2 listener = new com.a.a.n.b_2<JSONObject>() {
                                        @Override
                                        public void a(JSONObject response) {
                                            Logger.debug(TAG, response.toString());
                                            try {
                                                String status = response.getString("status");
                                                // On ok the reply's text is replaced by the text
                                                // parsed from results, the editor closes and the
                                                // label reverts to edit; the new text is set without
                                                // link spans until the row is rendered again. An
                                                // error status shows the server's message, or
                                                // default_alert when the error has none.
                                                if (status.equalsIgnoreCase("ok")) {
                                                    _editText.setText(Application.getInstance().getString(R.string.edit_btn));
                                                    JSONObject results = response.getJSONObject("results");
                                                    Comment targetComment = Comment.fromJson(results);
                                                    comment.setText(targetComment.getText());
                                                    messageText.setText(targetComment.getText());
                                                    messageEdit.setVisibility(View.GONE);
                                                    messageText.setVisibility(View.VISIBLE);


                                                } else if (status.equalsIgnoreCase("error")) {
                                                    JSONObject error = response.getJSONObject("error");
                                                    String msg;
                                                    if (error.has("message")) {
                                                        msg = error.getString("message");
                                                    } else {
                                                        msg = Application.getInstance().getString(R.string.default_alert);
                                                    }
                                                    MessageDialog dialog = new MessageDialog(1, Application
                                                            .getInstance().getString(R
                                                                    .string.dialog_title_alert),
                                                            msg);
                                                    Application.getInstance().showDialog(activity, dialog,
                                                            Application.getInstance().getString(R.string.dialog_ok_btn));
                                                }
                                            } catch (Exception exc) {
                                                exc.printStackTrace();
                                            } finally {
                                                // dismissProgress runs in finally, so the progress
                                                // shown before the post is closed whatever the
                                                // response contains; transport failures close it in
                                                // createErrorListener.
                                                Application.getInstance().dismissProgress(activity);

                                            }
                                        }
                                    };
                                    com.a.a.n.a_2 errorListener = createErrorListener();
                                    String value = messageEdit.getText().toString();
                                    String user_name = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
                                    String user_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_user_id_prop), "");
                                    String session_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");
                                    com.google.a.b.n params = com.google.a.b.n.i().
                                            b("username", user_name).b("user_id", user_id).b("session_id", session_id)
                                            .b("comment", value).b();
                                    // Progress is shown only after validation passes, immediately
                                    // before the post.
                                    Application.getInstance().showProgress(activity, null);
                                    ApiManager.getInstance().postForm(TAG, request.getUrl(), new SessionErrorListener(activity, listener), errorListener, params);
                                }
                            }
                        }
                    });
                    separator.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.VISIBLE);
                } else {
                    separator.setVisibility(View.GONE);
                    editText.setVisibility(View.GONE);
                }

                separator.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new com.afollestad.materialdialogs.f_2.a_2(activity)
                                .a("Info")
                                .b(Application.getInstance().getString(R.string.delete_comment_confirmation))
                                .c(Application.getInstance().getString(R.string.yes_btn))
                                .d(Application.getInstance().getString(R.string.no_btn))
                                .a(new com.afollestad.materialdialogs.f_2.j() {
                                    @Override
                                    public void a(com.afollestad.materialdialogs.f_2 dialog, com.afollestad.materialdialogs.b_2 which) {
                                        // Without a next-delete request the confirmation does
                                        // nothing.
                                        if (comment.getNextDelete() == null) {
                                            return;
                                        }
                                        com.a.a.n.b_2 listener = new com.a.a.n.b_2<JSONObject>() {
                                            @Override
                                            public void a(JSONObject response) {
                                                Logger.debug(TAG, response.toString());
                                                try {
                                                    String status = response.getString("status");
                                                    if (status.equalsIgnoreCase("ok")) {
                                                        // On ok the reply is removed from the list, and its
                                                        // view from the container, at the index captured
                                                        // when this reply was rendered.
                                                        replies.remove(currentIndex);
                                                        view.removeViewAt(currentIndex);
                                                        notifyDataSetChanged();
                                                    } else if (status.equalsIgnoreCase("error")) {
                                                        JSONObject error = response.getJSONObject("error");
                                                        String msg;
                                                        if (error.has("message")) {
                                                            msg = error.getString("message");
                                                        } else {
                                                            msg = Application.getInstance().getString(R.string.default_alert);
                                                        }
                                                        MessageDialog dialog = new MessageDialog(1, Application
                                                                .getInstance().getString(R
                                                                        .string.dialog_title_alert),
                                                                msg);
                                                        Application.getInstance().showDialog(activity, dialog,
                                                                Application.getInstance().getString(R.string.dialog_ok_btn));
                                                    }
                                                } catch (Exception exc) {
                                                    exc.printStackTrace();
                                                } finally {
                                                    Application.getInstance().dismissProgress(activity);

                                                }
                                            }
                                        };
                                        com.a.a.n.a_2 errorListener = createErrorListener();
                                        String url_ = comment.getNextDelete().getUrl();
                                        String user_name = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
                                        String user_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_user_id_prop), "");
                                        String session_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");
                                        com.google.a.b.n params = com.google.a.b.n.i().
                                                b("username", user_name).b("user_id", user_id).b("session_id", session_id)
                                                .b();
                                        Application.getInstance().showProgress(activity, null);
                                        ApiManager.getInstance().postForm(TAG, url_, new SessionErrorListener(activity, listener), errorListener, params);
                                    }
                                }).b(new com.afollestad.materialdialogs.f_2.j() {
                            @Override
                            public void a(com.afollestad.materialdialogs.f_2 dialog, com.afollestad.materialdialogs.b_2 which) {
                            }
                        }).c();
                    }
                });

            } else {
                // For other users' replies the control panel shows only when more text can be
                // loaded, and edit and delete are hidden.
                if (comment.hasMoreText()) {
                    controlPanel.setVisibility(View.VISIBLE);
                } else {
                    controlPanel.setVisibility(View.GONE);
                }
                separator.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);


            }

            // hasEdited is applied first. The admin flag below overrides the edited label when set
            // and decides the message text.
            if (comment.hasEdited()) {
                editedText.setVisibility(View.VISIBLE);
                separatorEdited.setVisibility(View.VISIBLE);
            } else {
                editedText.setVisibility(View.GONE);
                separatorEdited.setVisibility(View.GONE);
            }

            if (comment.isEditedByAdmin()) {
                editedText.setText(context.getString(R.string.edited_comment_by_admin));
                editedText.setVisibility(View.VISIBLE);
                separatorEdited.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.GONE);

            } else {
                editedText.setVisibility(comment.hasEdited() ? View.VISIBLE : View.GONE);
                separatorEdited.setVisibility(comment.hasEdited() ? View.VISIBLE : View.GONE);
                messageText.setVisibility(View.VISIBLE);

            }


            // The more-text link fetches getMoreTextUrl as a plain string. On success it hides
            // itself, stores the full text with hasMoreText false, and shows that text. The
            // failure callback is empty, so on failure the link simply stays.
            if (comment.hasMoreText()) {
                moreText.setVisibility(View.VISIBLE);
                moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.a.a.a.l.a(activity).a(new com.a.a.a.k(0, comment.getMoreTextUrl(),
                                new com.a.a.n.b_2<String>() {
                                    @Override
                                    public void a(String response) {
                                        moreText.setVisibility(View.GONE);
                                        comment.setText(response.toString());
                                        comment.setHasMoreText(false);
                                        messageText.setText(comment.getText());
                                    }
                                }, new com.a.a.n.a_2() {
                            @Override
                            public void a(s error) {

                            }
                        }));
                    }
                });
            } else {
                moreText.setVisibility(View.GONE);
            }

            // The last reply's shadow is hidden; with three replies, indexes 0 and 1 show it and
            // index 2 does not.
            if (currentIndex >= size - 1) {
                itemView.findViewById(R.id.shadow).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
            }
            view.addView(itemView);
        }
    }

    /**
     * Shared failure handler for edit and delete posts: it closes the progress they opened and
     * shows an alert. Errors of class com.a.a.r get error_timeout, com.a.a.j or com.a.a.h get
     * no_internet_connection, and other errors get their own message.
     */
    private com.a.a.n.a_2 createErrorListener() {
        return new com.a.a.n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                Application.getInstance().dismissProgress(activity);
                // Used when the error matches none of the classes below and has a null message.
                String msg = "Unknown Error!";
                if (error instanceof com.a.a.r) {
                    msg = Application.getInstance().getString(R.string.error_timeout);
                } else if (error instanceof com.a.a.j || error instanceof com.a.a.h) {
                    msg = Application.getInstance().getString(R.string.no_internet_connection);
                } else if (error.getMessage() != null) {
                    msg = error.getMessage();
                }
                MessageDialog dialog = new MessageDialog(1, Application
                        .getInstance().getString(R.string.dialog_title_alert), msg);
                Application.getInstance().showDialog(activity, dialog, Application.getInstance().getString(R.string.dialog_ok_btn));

            }
        };
    }

    /**
     * A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException from List.get.
     */
    public Item getItemAt(int position) {
        return items.get(position);
    }

    public void setListener(ReplyClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a locally posted reply to every Comment with this id, expands it and raises its total
     * by one, so a comment showing "2 Reply" shows "3 Reply" after the rebind.
     */
    public void addReply(Comment reply, long id) {
        for (Item item : items) {
            if (item instanceof Comment) {
                Comment comment = (Comment) item;
                if (comment.getId() == id) {
                    comment.addReply(reply);
                    comment.setExpanded(true);
                    comment.setTotalComments(comment.getTotalComments() + 1);
                    notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * append=false empties the list before adding, and append=true appends to the current items.
     */
    public void setItems(List<Item> newItems, boolean append) {
        if (!append) {
            items.clear();
            viewCache.clear();
        }
        // Items are appended in the order given; when appending, existing positions do not move,
        // so cached ad rows stay valid.
        items.addAll(newItems);
        notifyDataSetChanged();
        Logger.debug(TAG, "contents -- size: " + items.size());
    }

    /**
     * prepend=true inserts each item at index 0 in turn, which reverses the batch: prepending [a,
     * b, c] to [x] gives [c, b, a, x]. prepend=false delegates to setItems in append mode, which
     * already notifies, so observers are notified twice.
     */
    public void addItems(List<Item> items_, boolean prepend) {
        if (prepend) {
            viewCache.clear();
            for (Item item : items_
                    ) {
                items.add(0, item);
            }
        } else {
            setItems(items_, true);
        }
        notifyDataSetChanged();
        Logger.debug(TAG, "contents -- size: " + items.size());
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
        // The position doubles as the id, so ids change whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is neither a Comment nor an AdItem2 is treated as a comment row.
        Item item = getItemAt(position);
        if (item instanceof Comment) {
            return typeComment;
        } else if (item instanceof AdItem2) {
            return typeAd;
        }
        return typeComment;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int type = getItemViewType(position);
        final Item item = getItemAt(position);
        ViewHolder holder;
        // A recycled view reuses the holder stored in its tag, and a new view is inflated for its
        // type and tagged. For ad rows this view is then set aside, because the cached ad view is
        // returned instead.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            if (type == typeComment) {
                convertView = inflater.inflate(R.layout.vod_comment_item, parent, false);
            } else if (type == typeAd) {
                convertView = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        if (item instanceof Comment) {
            bindComment(holder, (Comment) item, position);
        } else if (item instanceof AdItem2) {
            // An ad is requested only the first time its position is shown; later calls, including
            // the rebinds that ad callbacks trigger, return the cached view. If addAdItem leaves
            // no entry, an empty row with ad_container hidden is cached so the position is not
            // retried.
            if (viewCache.get(position) == null && item instanceof AdItem2) {
                addAdItem((AdItem2) item, position, parent);
                if (viewCache.get(position) == null) {
                    View emptyAd = inflater.inflate(R.layout.base_item_ad_partner, parent, false);
                    emptyAd.findViewById(R.id.ad_container).setVisibility(View.GONE);
                    viewCache.put(position, emptyAd);
                }
            }
            // The holder is never read for ad rows.
            convertView = viewCache.get(position);
        }
        return convertView;
    }

    /**
     * Rebinds every part of the row on each call because views are recycled: text with links,
     * date, avatar, attachment, owner controls, edited labels, more-text and the reply container.
     */
    private void bindComment(final ViewHolder holder, final Comment comment, final int position) {

        holder.titleText.setText(comment.getUserName());
        // After any data change, an edit field left open for another comment is closed on rebind;
        // see notifyDataSetChanged.
        if (editHidden && holder.messageEdit.getTag() != comment) {
            // Only the editor is hidden here; the visibility check near the end shows the message
            // again once the editor is gone.
            holder.messageEdit.setVisibility(View.GONE);
        }
        // Storing the comment lets a later rebind tell whether an open editor belongs to the
        // comment now being bound.
        holder.messageEdit.setTag(comment);
        Spannable res = AppUtils.toSpannable(comment.getText());
        Matcher mat = Patterns.WEB_URL.matcher(res);

        while (mat.find()) {
            int startLoc = mat.start();
            int endLoc = mat.end();

            res.setSpan(new LinkSpan(activity), startLoc, endLoc, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.messageText.setText(res);
        holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        // The listener receives the position captured at bind time.
        holder.replyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyClick(v, position);
            }
        });
        try {
            holder.timeText.setText(comment.getDateString());
            String date = AppUtils.reformatDate("yyyy-MM-dd hh:mm:ss", "dd MMM yyyy, hh:mm aa", comment.getDateString());
            if (date != null) {
                holder.timeText.setText(date);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // Each bind stores a new token on both image views, and each image callback compares
        // against it. A bitmap that arrives after the row has been rebound for another comment is
        // dropped instead of overwriting the new content.
        final Object imageToken = new Object();
        holder.iconImage.setTag(imageToken);
        holder.additionalIcon.setTag(imageToken);
        if (comment.getUserPicture() != null) {
            // When a picture exists, the placeholder is set synchronously, so a recycled row drops
            // the previous author's image before the new one loads.
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder200));
            g_2.b(holder.iconImage.getContext())
                    .a(comment.getUserPicture())
                    .j()
                    .b(context.getResources().getDrawable(R.drawable.placeholder200))
                    .a(context.getResources().getDrawable(R.drawable.placeholder200))
                    .a(new com.b.a.h.b.g<Bitmap>() {
                        @Override
                        public void a(Bitmap resource, com.b.a.h.a.c_2<? super Bitmap> animation) {
                            if (holder.iconImage.getTag() == imageToken) {
                                holder.iconImage.setImageBitmap(resource);
                            }
                        }
                    });
        }

        // The attachment panel is shown only for comments with a screenshot that were not edited
        // by an admin.
        if (comment.getDataScreenshot() != null && !comment.isEditedByAdmin()) {
            holder.additionalPanel.setVisibility(View.VISIBLE);
            if (comment.getDataAdditionalInfo() != null) {
                holder.additionalText.setText(comment.getDataAdditionalInfo());
            }
            g_2.b(context)
                    .a(comment.getDataScreenshot())
                    .j()
                    .b(context.getResources().getDrawable(R.drawable.placeholder900))
                    .a(context.getResources().getDrawable(R.drawable.placeholder900))
                    .a(new com.b.a.h.b.g<Bitmap>() {
                        @Override
                        public void a(Bitmap resource, com.b.a.h.a.c_2<? super Bitmap> animation) {
                            if (holder.additionalIcon.getTag() == imageToken) {
                                holder.additionalIcon.setImageBitmap(resource);
                            }
                        }
                    });
            holder.additionalPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = comment.getDataUrl();

                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.additionalPanel.setVisibility(View.GONE);
        }

        // For the owner, the reply counter shows when replies exist, with the text built as the
        // total plus " Reply" (3 gives "3 Reply"). Edit depends on a next-edit request, and delete
        // is always offered.
        if (comment.isMine()) {
            holder.controlPanel.setVisibility(View.VISIBLE);
            if (comment.getTotalComments() != 0) {
                holder.replySeparator.setVisibility(View.VISIBLE);
                holder.replyText.setVisibility(View.VISIBLE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.replyText.setText(comment.getTotalComments() + " Reply");
            } else {
                holder.replySeparator.setVisibility(View.GONE);
                holder.replyText.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.GONE);
            }

            if (comment.getNextEdit() != null) {
                holder.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same two-state toggle as for replies, but on holder views; an editor
                        // left open when the row is recycled is closed on a later bind through
                        // editHidden and the messageEdit tag.
                        if (holder.messageText.getVisibility() == View.VISIBLE) {
                            holder.messageEdit.setText(holder.messageText.getText());
                            holder.messageEdit.setVisibility(View.VISIBLE);
                            holder.messageText.setVisibility(View.GONE);
                            holder.editText.setText(Application.getInstance().getString(R.string.submit_edit_btn));
                        } else if (holder.messageEdit.getVisibility() == View.VISIBLE) {
                            if (holder.messageEdit.getText().toString().isEmpty()) {
                                holder.messageEdit.setError(Application.getInstance().getString(R.string.enter_comment_alert));
                            } else {
                                ContentRequest request = comment.getNextEdit();
                                com.a.a.n.b_2 listener = new com.a.a.n.b_2<JSONObject>() {
                                    @Override
                                    public void a(JSONObject response) {
                                        Logger.debug(TAG, response.toString());
                                        try {
                                            String status = response.getString("status");
                                            if (status.equalsIgnoreCase("ok")) {
                                                holder.editText.setText(Application.getInstance().getString(R.string.edit_btn));
                                                JSONObject results = response.getJSONObject("results");
                                                Comment targetComment = Comment.fromJson(results);
                                                // Updating the model keeps later binds in step, so
                                                // the next bind shows the edited text with link
                                                // spans applied.
                                                comment.setText(targetComment.getText());
                                                holder.messageText.setText(targetComment.getText());
                                                holder.messageEdit.setVisibility(View.GONE);
                                                holder.messageText.setVisibility(View.VISIBLE);


                                            } else if (status.equalsIgnoreCase("error")) {
                                                JSONObject error = response.getJSONObject("error");
                                                String msg;
                                                if (error.has("message")) {
                                                    msg = error.getString("message");
                                                } else {
                                                    msg = Application.getInstance().getString(R.string.default_alert);
                                                }
                                                MessageDialog dialog = new MessageDialog(1, Application
                                                        .getInstance().getString(R
                                                                .string.dialog_title_alert),
                                                        msg);
                                                Application.getInstance().showDialog(activity, dialog,
                                                        Application.getInstance().getString(R.string.dialog_ok_btn));
                                            }
                                        } catch (Exception exc) {
                                            exc.printStackTrace();
                                        } finally {
                                            Application.getInstance().dismissProgress(activity);

                                        }
                                    }
                                };
                                com.a.a.n.a_2 errorListener = createErrorListener();
                                String value = holder.messageEdit.getText().toString();
                                String user_name = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
                                String user_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_user_id_prop), "");
                                String session_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");
                                com.google.a.b.n params = com.google.a.b.n.i().
                                        b("username", user_name).b("user_id", user_id).b("session_id", session_id)
                                        .b("comment", value).b();
                                Application.getInstance().showProgress(activity, null);
                                ApiManager.getInstance().postForm(TAG, request.getUrl(), new SessionErrorListener(activity, listener), errorListener, params);
                            }
                        }
                    }
                });
                holder.separator.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.VISIBLE);
            } else {
                holder.separator.setVisibility(View.GONE);
                holder.editText.setVisibility(View.GONE);
            }

            // Delete is always visible for the owner; the confirmation dialog stands between the
            // tap and the request.
            holder.deleteText.setVisibility(View.VISIBLE);
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new com.afollestad.materialdialogs.f_2.a_2(activity)
                            .a("Info")
                            .b(Application.getInstance().getString(R.string.delete_comment_confirmation))
                            .c(Application.getInstance().getString(R.string.yes_btn))
                            .d(Application.getInstance().getString(R.string.no_btn))
                            .a(new com.afollestad.materialdialogs.f_2.j() {
                                @Override
                                public void a(com.afollestad.materialdialogs.f_2 dialog, com.afollestad.materialdialogs.b_2 which) {
                                    if (comment.getNextDelete() == null) {
                                        return;
                                    }
                                    com.a.a.n.b_2 listener = new com.a.a.n.b_2<JSONObject>() {
                                        @Override
                                        public void a(JSONObject response) {
                                            Logger.debug(TAG, response.toString());
                                            try {
                                                String status = response.getString("status");
                                                if (status.equalsIgnoreCase("ok")) {
                                                    // On ok, a VODDetailsActivity has its comment count
                                                    // lowered by 1 before removeItem drops the comment
                                                    // and clears the ad cache.
                                                    if (activity instanceof VODDetailsActivity) {
                                                        ((VODDetailsActivity) activity).removeCommentCount(1);
                                                    }
                                                    removeItem(comment);
                                                } else if (status.equalsIgnoreCase("error")) {
                                                    JSONObject error = response.getJSONObject("error");
                                                    String msg;
                                                    if (error.has("message")) {
                                                        msg = error.getString("message");
                                                    } else {
                                                        msg = Application.getInstance().getString(R.string.default_alert);
                                                    }
                                                    MessageDialog dialog = new MessageDialog(1, Application
                                                            .getInstance().getString(R
                                                                    .string.dialog_title_alert),
                                                            msg);
                                                    Application.getInstance().showDialog(activity, dialog,
                                                            Application.getInstance().getString(R.string.dialog_ok_btn));
                                                }
                                            } catch (Exception exc) {
                                                exc.printStackTrace();
                                            } finally {
                                                Application.getInstance().dismissProgress(activity);

                                            }
                                        }
                                    };
                                    com.a.a.n.a_2 errorListener = createErrorListener();
                                    String url = comment.getNextDelete().getUrl();
                                    String user_name = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
                                    String user_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_user_id_prop), "");
                                    String session_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");
                                    com.google.a.b.n params = com.google.a.b.n.i().
                                            b("username", user_name).b("user_id", user_id).b("session_id", session_id)
                                            .b();
                                    Application.getInstance().showProgress(activity, null);
                                    ApiManager.getInstance().postForm(TAG, url, new SessionErrorListener(activity, listener), errorListener, params);
                                }
                            }).b(new com.afollestad.materialdialogs.f_2.j() {
                        @Override
                        public void a(com.afollestad.materialdialogs.f_2 dialog, com.afollestad.materialdialogs.b_2 which) {
                        }
                    }).c();
                }
            });

        } else {
            if (comment.hasMoreText()) {
                holder.controlPanel.setVisibility(View.VISIBLE);
            }
            if (comment.getTotalComments() != 0) {
                // setMarginStart is applied only on API levels above 17, removing the reply
                // counter's start margin on rows without owner controls.
                int version = Build.VERSION.SDK_INT;
                Logger.debug(TAG, "version - " + version);
                if (version > 17) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.replyText.getLayoutParams();
                    params.setMarginStart(0);
                    holder.replyText.setLayoutParams(params);
                }
                holder.replySeparator.setVisibility(View.VISIBLE);
                holder.replyText.setVisibility(View.VISIBLE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.replyText.setText(comment.getTotalComments() + " Reply");
            } else {
                holder.replySeparator.setVisibility(View.GONE);
                holder.replyText.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.GONE);
            }

            holder.replySeparator.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
            holder.deleteText.setVisibility(View.GONE);
            holder.editText.setVisibility(View.GONE);
        }

        if (comment.hasEdited()) {
            holder.editedText.setVisibility(View.VISIBLE);
            holder.editedSeparator.setVisibility(View.VISIBLE);
        } else {
            holder.editedText.setVisibility(View.GONE);
            holder.editedSeparator.setVisibility(View.GONE);
        }

        if (comment.isEditedByAdmin()) {
            holder.editedText.setText(context.getString(R.string.edited_comment_by_admin));
            holder.editedText.setVisibility(View.VISIBLE);
            holder.editedSeparator.setVisibility(View.VISIBLE);
            holder.messageText.setVisibility(View.GONE);

        } else {
            holder.editedText.setVisibility(comment.hasEdited() ? View.VISIBLE : View.GONE);
            holder.editedSeparator.setVisibility(comment.hasEdited() ? View.VISIBLE : View.GONE);
            // When there is no admin edit, the message stays hidden while the editor is open, so a
            // rebind never shows both.
            holder.messageText.setVisibility(holder.messageEdit.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        }


        // Same plain-string fetch as for replies; the comment model is updated too, so later binds
        // show the full text without the link.
        if (comment.hasMoreText()) {
            holder.moreText.setVisibility(View.VISIBLE);
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.a.a.a.l.a(activity).a(new com.a.a.a.k(0, comment.getMoreTextUrl(), new com.a.a.n.b_2<String>() {
                        @Override
                        public void a(String response) {
                            holder.moreText.setVisibility(View.GONE);
                            comment.setText(response.toString());
                            comment.setHasMoreText(false);
                            holder.messageText.setText(comment.getText());
                        }
                    }, new com.a.a.n.a_2() {
                        @Override
                        public void a(s error) {

                        }
                    }));
                }
            });
        } else {
            holder.moreText.setVisibility(View.GONE);
        }

        // loadComments shows this panel only while a next page exists. The request goes to the
        // next page stored for this comment's id and appends.
        holder.loadMorePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup uses this comment's id rather than the shared nextPage field, so each
                // expanded comment pages from its own last response.
                ContentRequest page = nextPages.get(comment.getId());
                if (page == null) {
                    return;
                }
                // Swaps the label for a spinner; the callbacks in loadComments hide the spinner
                // and, on failure, restore the label.
                holder.loadMoreText.setVisibility(View.GONE);
                holder.loadMoreProgress.setVisibility(View.VISIBLE);
                loadComments(page.getUrl(), comment.getId(), holder, true);
            }
        });

        // Tapping the counter toggles replies. Opening shows the container and a spinner, loads
        // the first page with expand=false and flips the arrow up. Closing hides the container and
        // the load-more panel and flips the arrow down. With a total of 0, taps do nothing.
        holder.replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.getTotalComments() != 0) {
                    if (holder.replyContainer.getVisibility() == View.GONE) {
                        holder.replyContainer.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        loadComments(null, comment.getId(), holder, false);
                        holder.arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_up));
                        comment.setExpanded(true);
                    } else {
                        holder.replyContainer.setVisibility(View.GONE);
                        holder.loadMorePanel.setVisibility(View.GONE);
                        holder.arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_down));
                        comment.setExpanded(false);
                    }
                }
            }
        });

        // The body panel toggles replies the same way, but only for comments that have replies;
        // otherwise its listener is cleared so a recycled row does not keep another comment's
        // handler.
        if (comment.getTotalComments() != 0) {
            holder.bodyPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.replyContainer.getVisibility() == View.GONE) {
                        holder.replyContainer.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        loadComments(null, comment.getId(), holder, false);
                        holder.arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_up));
                        comment.setExpanded(true);
                    } else {
                        holder.replyContainer.setVisibility(View.GONE);
                        holder.loadMorePanel.setVisibility(View.GONE);
                        holder.arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_down));
                        comment.setExpanded(false);
                    }
                }
            });
        } else {
            holder.bodyPanel.setOnClickListener(null);
        }

        // While expanded, the container is rebuilt from getReplies on every bind, after
        // removeAllViewsInLayout drops the views from the previous render.
        if (comment.getReplies().size() == 0 || !comment.isExpanded()) {
            holder.replyContainer.setVisibility(View.GONE);
        } else {
            holder.replyContainer.setVisibility(View.VISIBLE);
            holder.replyContainer.removeAllViewsInLayout();
            renderReplies(comment.getReplies(), holder.replyContainer);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values from getItemViewType so the ListView keeps separate recycle pools
        // for comment and ad rows.
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every data change sets editHidden, including changes fired from ad load callbacks.
        // Nothing in this class resets it, so from the first notification on, every bindComment
        // hides an inline edit field left open for another comment.
        editHidden = true;
        // After the flag is set, the base class notifies registered observers, and the list
        // rebinds its visible rows through getView.
        super.notifyDataSetChanged();
    }

    /**
     * Implemented by the host to react when a row's reply icon is tapped.
     */
    public interface ReplyClickListener {
        void onReplyClick(View view, int position);
    }

    /**
     * Looks up every view id once. It is also built for the ad layout, where ids missing from that
     * layout give null; the ad branch of getView never reads the holder.
     */
    private class ViewHolder {
        protected ImageView iconImage;
        protected TextView titleText;
        protected ImageView replyIcon;
        protected TextView messageText;
        protected EditText messageEdit;
        protected TextView timeText;
        protected View controlPanel;
        protected TextView editText;
        protected TextView deleteText;

        protected View additionalPanel;
        protected ImageView additionalIcon;
        protected TextView additionalText;
        protected View editedSeparator;
        protected View separator;
        protected TextView editedText;
        protected TextView moreText;

        protected LinearLayout replyContainer;
        protected TextView replyText;
        protected TextView replySeparator;
        protected ProgressBar progressBar;
        protected ImageView arrowIcon;
        protected View shadow;


        protected RelativeLayout loadMorePanel;
        protected ProgressBar loadMoreProgress;
        protected TextView loadMoreText;
        protected LinearLayout bodyPanel;

        public ViewHolder(View v) {
            iconImage = (ImageView) v.findViewById(R.id.icon_iv);
            titleText = (TextView) v.findViewById(R.id.title_tx);
            replyIcon = (ImageView) v.findViewById(R.id.iv_reply);
            messageText = (TextView) v.findViewById(R.id.message_tx);
            messageEdit = (EditText) v.findViewById(R.id.comment_message_ed);
            timeText = (TextView) v.findViewById(R.id.time_tx);
            controlPanel = v.findViewById(R.id.controll_panel);
            editText = (TextView) v.findViewById(R.id.edit_tx);
            deleteText = (TextView) v.findViewById(R.id.delete_tx);
            additionalPanel = v.findViewById(R.id.data_additional_panel);
            additionalIcon = (ImageView) v.findViewById(R.id.data_additional_iv);
            additionalText = (TextView) v.findViewById(R.id.data_additional_tx);
            editedSeparator = v.findViewById(R.id.separator_edited);
            separator = v.findViewById(R.id.separator);
            editedText = (TextView) v.findViewById(R.id.edited_tx);
            moreText = (TextView) v.findViewById(R.id.more_tx);
            replyContainer = (LinearLayout) v.findViewById(R.id.reply_container);
            replyText = (TextView) v.findViewById(R.id.reply_tx);
            replySeparator = (TextView) v.findViewById(R.id.separator_reply);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            arrowIcon = (ImageView) v.findViewById(R.id.iv_arrow);
            shadow = v.findViewById(R.id.shadow);
            loadMorePanel = (RelativeLayout) v.findViewById(R.id.laod_more_panel);
            loadMoreProgress = (ProgressBar) v.findViewById(R.id.load_more_progress);
            loadMoreText = (TextView) v.findViewById(R.id.tv_load_more);
            bodyPanel = (LinearLayout) v.findViewById(R.id.body_panel);
        }
    }
}
