/*
 * Shows the details panel for one video item: its title, duration, view count, upload age, a
 * collapsible description, clickable tags and a list of related items with ads mixed in. The item
 * arrives as a serializable argument under "videoobj", is read back into videoItem, and
 * populateVideoDetails then fills the views bound in onCreateView. The description is either plain
 * text with its web addresses made clickable or markdown split into paragraphs with ad slots
 * placed between them. Related items are fetched from the item's related content URL and drawn
 * into relatedContent when the response status is "ok". The owning activity can push a new title
 * and description later through updateContent or updateRichContent.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.n;
import com.a.a.s;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.RemoteConfigManager;
import com.melvolin.smarrt.ui.adapter.TagAdapter;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.ContentTag;
import com.melvolin.smarrt.ui.content.HtmlArticle;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.QuizContent;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.LinkSpan;
import com.melvolin.smarrt.ui.widget.ImageLoader;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * The toggle state of the description lives only in the text of angleIcon, so any code that
 * changes that text also changes what the next tap does.
 */
public class VodDetailsFragment extends android.support.v4.app.i {
    private static final String logTag = "e";
    /**
     * Holds the markdown paragraph views and ad containers that renderDescription builds; it is
     * cleared at the start of each render so repeated updates do not stack.
     */
    private LinearLayout descRichContent;
    /**
     * Stays visible until the related-content request ends, and is hidden on success, on a parse
     * exception and on a network error.
     */
    private View loadingView;
    private TagAdapter adapter;
    private View descPanel;
    private TextView descText;
    private TextView angleIcon;
    private TextView relatedTitle;
    private LinearLayout relatedContent;
    private View relatedContainer;
    private TextView durationText, updateText, viewsText;
    private View titlePanel;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private View viewsSep, durationSep;
    private TextView titleText;
    /**
     * Set from the fragment arguments and used by every fill and update method, so those methods
     * fail if it was never read.
     */
    private ContentItem videoItem;

    /**
     * Builds the fragment with the item stored under the key "videoobj", the same key the
     * a(Bundle) override reads it back from.
     */
    public static VodDetailsFragment newInstance(ContentItem feedItem) {
        VodDetailsFragment fragment = new VodDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("videoobj", feedItem);
        fragment.g(args);
        return fragment;
    }

    /**
     * Wraps the tags in a flexbox layout so they flow across lines, and hides the whole list when
     * the remote config value is "0".
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        FlexboxLayoutManager staggeredGridLayoutManager = new FlexboxLayoutManager(l());
        staggeredGridLayoutManager.b(0);
        staggeredGridLayoutManager.d(0);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Any value other than "0", compared ignoring case, leaves the tag list visible.
        String isTagEnabled = RemoteConfigManager.getInstance().getConfigValue("video_list_tag_display");

        if (isTagEnabled.equalsIgnoreCase("0")) {
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Picks the ad call by ad type (native feed or banner) and then by the primary partner's name,
     * ignoring case. A type or partner name that matches none of the branches adds nothing to
     * parent, leaving it an empty container.
     */
    private void addAdView(AdItem2 ad, ViewGroup parent) {
        if (ad.getType() == ContentType.ad_native_feed) {

            if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
                AdManager.getInstance().showInmobiNativeAd(l(), ad.getPrimaryPartner(), ad.getSecondaryPartner(), parent, false);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                AdManager.getInstance().showFacebookNativeAd(l(), ad.getPrimaryPartner(), ad.getSecondaryPartner(), parent, false);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                AdManager.getInstance().showAdmobNativeAd(l(), ad.getPrimaryPartner(), ad.getSecondaryPartner(), parent, false);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                AdManager.getInstance().showSmaatoNativeAd(l(), ad.getPrimaryPartner(), ad.getSecondaryPartner(), parent, false);
            }

        } else if (ad.getType() == ContentType.ad_banner) {

            if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
                AdManager.getInstance().showInmobiBanner(l(), ad.getPrimaryPartner(), ad.getSecondaryPartner(), parent);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                AdManager.getInstance().showFacebookBanner(l(), ad.getPrimaryPartner(), ad.getSecondaryPartner(), parent);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                AdManager.getInstance().showAdmobBanner(l(), ad.getPrimaryPartner(), ad.getSecondaryPartner(), parent);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                AdManager.getInstance().showSmaatoBanner(l(), ad.getPrimaryPartner(), ad.getSecondaryPartner(), parent);
            }

        }

    }

    /**
     * Adds one card per content item and one ad container per ad item, in list order, to
     * relatedContent. The related section is shown only if at least one content card was added, so
     * a list of only ads keeps it hidden.
     */
    private void renderRelatedContent(QuizContent content) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);

        ((VODDetailsActivity) l()).initRelatedFragment(content);
        // Counts only content cards; ad items are not counted.
        int totalContent = 0;

        if (content.getVideoItems() != null && content.getVideoItems().size() > 0) {
            for (Item item : content.getVideoItems()) {
                if (item instanceof ContentItem) {
                    final ContentItem videoItem = (ContentItem) item;
                    // Inflated without a parent; the layout params lp are applied when the card is
                    // added below.
                    View card = inflater.inflate(R.layout.base_video_thumb_side, null);

                    View clickablePanel = card.findViewById(R.id.clickable_panel);
                    TextView tvTitle = (TextView) card.findViewById(R.id.title_tx);
                    TextView tvDescription = (TextView) card.findViewById(R.id.desc_tx);
                    TextView tvName = (TextView) card.findViewById(R.id.channel_tx);
                    TextView tvViews = (TextView) card.findViewById(R.id.views_total_tx);
                    TextView tvUpload = (TextView) card.findViewById(R.id.update_tx);
                    View liveNowPanel = card.findViewById(R.id.live_now_panel);
                    TextView liveNowTx = (TextView) card.findViewById(R.id.live_now_tx);
                    ImageView imageView = (ImageView) card.findViewById(R.id.photo_iv);
                    ImageView videoPlaySymbol = (ImageView) card.findViewById(R.id.video_play_iv);
                    View panelLikes = card.findViewById(R.id.panel_likes);
                    TextView duration = (TextView) card.findViewById(R.id.duration_tx);
                    View totalPanel = card.findViewById(R.id.total_panel);
                    card.findViewById(R.id.shadow);

                    // The final local copy of the item lets this click listener open the right
                    // target for its own card rather than the fragment's field.
                    clickablePanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            if (videoItem.getContentType() == ContentType.video_streaming) {
                                intent = VODDetailsActivity.createVideoIntent(l(), videoItem);
                            } else if (videoItem.getContentType() == ContentType.video_category) {
                                intent = VODActivity.createIntent(l(), videoItem);
                            } else {
                                // Items of any other content type give a card that does nothing
                                // when tapped.
                                return;
                            }

                            startActivity(intent);
                        }
                    });

                    tvTitle.setMaxLines(4);
                    tvTitle.setText(videoItem.getTitle());

                    videoPlaySymbol.setVisibility(View.GONE);
                    panelLikes.setVisibility(View.VISIBLE);
                    tvViews.setVisibility(View.VISIBLE);

                    // Live items show the live marker and hide the duration and totals, since a
                    // live stream has no fixed length.
                    if (videoItem.getVideoType().equalsIgnoreCase("live")) {
                        liveNowPanel.setVisibility(View.VISIBLE);
                        liveNowTx.setVisibility(View.VISIBLE);
                        duration.setVisibility(View.GONE);
                        totalPanel.setVisibility(View.GONE);
                    } else {
                        liveNowPanel.setVisibility(View.GONE);
                        liveNowTx.setVisibility(View.GONE);
                        duration.setVisibility(View.VISIBLE);
                        totalPanel.setVisibility(View.VISIBLE);
                    }

                    if (videoItem.getOwnerScreenname() != null) {
                        tvName.setVisibility(View.VISIBLE);
                        tvName.setText(videoItem.getOwnerScreenname());
                    } else {
                        tvName.setVisibility(View.GONE);
                    }

                    // A zero creation time is treated as unknown and hides the upload text;
                    // otherwise seconds are multiplied by 1000 into milliseconds, e.g.
                    // 1,500,000,000 s becomes 1,500,000,000,000 ms.
                    if (videoItem.getCreatedTimeUtc() != 0) {
                        tvUpload.setText(AppUtils.formatTimeAgo(new Date(videoItem.getCreatedTimeUtc() * 1000)));
                        tvUpload.setVisibility(View.VISIBLE);
                    } else {
                        tvUpload.setVisibility(View.GONE);
                    }

                    tvDescription.setVisibility(View.GONE);
                    duration.setText(AppUtils.formatDuration((double) videoItem.getDurationSeconds()));
                    tvViews.setText(AppUtils.formatCount(videoItem.getViewCount()) + " views");
                    ImageLoader.load(l(), videoItem.getImageMedium(), imageView);
                    // Counted here so the visibility check at the end reflects how many cards were
                    // actually added.
                    totalContent += 1;

                    // append at the end of the list
                    relatedContent.addView(card, -1, lp);
                } else if (item instanceof AdItem2) {
                    AdItem2 ad = (AdItem2) item;

                    LinearLayout adViewContainer = new LinearLayout(l());
                    adViewContainer.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    lp2.gravity = Gravity.CENTER;
                    adViewContainer.setLayoutParams(lp2);
                    // The empty container is attached first and then filled by addAdView, which
                    // places the ad inside it.
                    relatedContent.addView(adViewContainer);
                    addAdView(ad, adViewContainer);
                }
            }
        }

        // Example: two content items and one ad give totalContent 2 and a visible section; one ad
        // alone gives 0 and the section stays hidden.
        relatedContainer.setVisibility(totalContent > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the header from videoItem and chooses the description path: rich markdown when rich
     * content data exists, otherwise the plain description with linkified URLs.
     */
    private void populateVideoDetails() {
        String duration = AppUtils.formatDuration((double) videoItem.getDurationSeconds());

        titleText.setText(videoItem.getTitle());
        durationText.setText(duration);
        viewsText.setText(AppUtils.formatCount(videoItem.getViewCount()) + " views");

        // Rich content takes priority over the plain description; renderDescription opens the
        // panel and sets the up arrow itself.
        if(videoItem.getRichContent() != null && videoItem.getRichContent().getContentData() != null){
            renderDescription(videoItem.getRichContent().getContentData());
        }else{
            if(videoItem.getDescription() != null && !videoItem.getDescription().isEmpty()){
                // The down arrow marks the panel as closed, matching the hidden descPanel set
                // below, so the first tap expands it.
                angleIcon.setText(a(R.string.fa_angle_down));

                Spannable spannable = AppUtils.toSpannable(videoItem.getDescription());
                // Every web address match gets its own LinkSpan; LinkMovementMethod below is what
                // makes those spans respond to taps.
                Matcher matcher = Patterns.WEB_URL.matcher(spannable);

                while (matcher.find()) {
                    final int matchStart = matcher.start();
                    final int matchEnd = matcher.end();

                    spannable.setSpan(new LinkSpan(l()), matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                descText.setText(spannable);
                descText.setMovementMethod(LinkMovementMethod.getInstance());
            }else{
                // With no description at all, the toggle arrow is hidden, though tapping the title
                // panel still calls toggleDescription.
                angleIcon.setVisibility(View.GONE);
            }

            // The plain-text panel starts collapsed so the header stays compact until the user
            // opens it.
            descPanel.setVisibility(View.GONE);
        }

        // Both the arrow and the whole title panel toggle the description, so either tap target
        // works.
        angleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDescription();
            }
        });

        titlePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDescription();
            }
        });

        // "Now" is kept when the creation time is zero.
        String updateTime = "Now";

        if (videoItem.getCreatedTimeUtc() != 0) {
            updateTime = AppUtils.formatTimeAgo(new Date(videoItem.getCreatedTimeUtc() * 1000));
        }

        updateText.setText(updateTime);

        // Live videos hide upload time, views, duration and their separators, leaving only the
        // title row.
        if (videoItem.getVideoType().equalsIgnoreCase("live")) {
            updateText.setVisibility(View.GONE);
            viewsText.setVisibility(View.GONE);
            viewsSep.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            durationSep.setVisibility(View.GONE);
        }

        // Tags are only set when present; a null list leaves the adapter as it was.
        if (videoItem.getTags() != null) {
            adapter.setItems(videoItem.getTags());
        }
    }

    /**
     * Reads the current arrow text to decide direction: the down arrow means closed, so it expands
     * and flips to up; anything else collapses and flips to down.
     */
    private void toggleDescription() {
        String symbol = angleIcon.getText().toString();

        if (symbol.equalsIgnoreCase(a(R.string.fa_angle_down))) {
            expandView(descPanel);
            angleIcon.setText(a(R.string.fa_angle_up));
        } else {
            collapseView(descPanel);
            angleIcon.setText(a(R.string.fa_angle_down));
        }
    }

    /**
     * Measures the view at its parent's exact width with unbounded height to learn its full
     * height, then animates the height from near zero up to it.
     */
    public static void expandView(final View view) {
        // The parent must already be laid out, since its width sets the measured wrap of the text.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // This height also sets the duration, e.g. 300 px at density 2.0 gives 150 ms.
        final int targetHeight = view.getMeasuredHeight();
        // Starting at 1 px before making the view visible keeps it from showing at full height for
        // a frame before the animation begins.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height is set back to WRAP_CONTENT so later content
                // changes can resize the panel; earlier frames use a fraction, e.g. 0.5 of 300 px
                // gives 150 px.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * Requests the related-content JSON by URL, and on a status of "ok" parses "results" into a
     * QuizContent and renders it. Any exception while parsing is printed and swallowed, so the
     * related section just stays hidden.
     */
    private void fetchRelated(String url) {
        n.b_2<JSONObject> responseListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(logTag, response.toString());

                try {
                    String status = response.getString("status");

                    // A status other than "ok" renders nothing but still hides the loading view in
                    // the finally block.
                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject results = response.getJSONObject("results");
                        QuizContent quizContent = QuizContent.fromJson(results);

                        if (quizContent != null) {
                            renderRelatedContent(quizContent);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs on success and on parse failure, so the shimmer never stays up after a
                    // response arrives.
                    loadingView.setVisibility(View.GONE);
                }
            }
        };
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                // Network errors only hide the loading view; the related section keeps its layout
                // visibility.
                loadingView.setVisibility(View.GONE);
            }
        };
        // Sends no extra parameters or headers; logTag is passed along with the URL and both
        // listeners.
        ApiManager.getInstance().getForm(logTag, url, new SessionErrorListener(l(), responseListener), errorListener, Collections.EMPTY_MAP, Collections.EMPTY_MAP);
    }

    /**
     * Shrinks the view from its last measured height to zero and then sets it to GONE on the final
     * frame.
     */
    public static void collapseView(final View v) {
        // Uses the last measured height, so the view must have been laid out at least once for
        // this to be non-zero.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Going GONE on the last frame rather than leaving a zero height lets expandView
                // later find it hidden and measure it afresh.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration is one tenth of the height in pixels, e.g. 300 px gives 30 ms, so collapsing is
        // quicker than expanding.
        a.setDuration(initialHeight / 10);
        v.startAnimation(a);
    }

    /**
     * Renders markdown into descRichContent. When the item has ad slots, the text is split on
     * blank lines and each ad is placed at its paragraph position; otherwise the whole text
     * becomes one view. The plain description view is hidden and the panel opened with the up
     * arrow.
     */
    private void renderDescription(String json) {
        // Clearing first makes repeated calls, such as from updateRichContent, replace the
        // previous render rather than append to it.
        descRichContent.removeAllViews();

        com.f.a.a_2.a_3 builder = new com.f.a.a_2.a_3(j())
                .a(new com.f.a.i.b_2())
                .g(Color.RED)
                .a(true)
                .a(0xff33b5e5)
                .a(1.6f)
                .b(1.5f)
                .c(1.4f)
                .d(1.3f)
                .e(1.2f)
                .f(1.1f)
                .b(0xff99cc00)
                .c(0xffff4444)
                .d(0xffaa66cc)
                .e(0xffff8800)
                .f(0xff00ddff)
                .a(new com.f.a.e.a_2(j()));

        // The screen size is read so the builder gets the full width and one third of the height,
        // e.g. 1080 and 640 for a 1080x1920 display.
        DisplayMetrics dm = new DisplayMetrics();
        l().getWindowManager().getDefaultDisplay().getMetrics(dm);

        builder.a(dm.widthPixels, (dm.heightPixels / 3));

        com.f.a.a_2 markdownConfig = builder.a();
        com.f.a.b_2 markdownParser = new com.f.a.b_2(l());
        markdownParser.a(com.f.a.h.a.o.a());
        markdownParser.a(markdownConfig);

        // The ad branch needs rich content with a non-empty ad list; otherwise the text is
        // rendered whole in the else branch.
        if(videoItem.getRichContent() != null && videoItem.getRichContent().getAds() != null
                && videoItem.getRichContent().getAds().size() != 0) {

            List<HtmlArticle.AdSlot> ads = videoItem.getRichContent().getAds();

            if(ads.size() != 0) {

                List<Object> res = new ArrayList<>();
                // Paragraphs are the pieces between blank lines, so a text of five paragraphs
                // gives five splits.
                String[] splits = json.split("\\n\\n");

                Logger.debug(logTag, "[markdown] total paragraph - "+splits.length);

                // Marks the start of the text not yet emitted, so each text chunk begins where the
                // previous ad was placed.
                int last = 0;

                // ads are placed between paragraphs at their line position
                for (HtmlArticle.AdSlot ad2 : ads) {
                    Logger.debug(logTag, "[markdown] ad - "+ad2.getLinePosition());

                    // An ad at position 0 goes before any text.
                    if (ad2.getLinePosition() == 0) {
                        res.add(ad2.getItem());
                    } else if (ad2.getLinePosition() >= 1 && ad2.getLinePosition() < splits.length) {
                        res.add(AppUtils.joinParagraphs(splits, last, ad2.getLinePosition()));
                        res.add(ad2.getItem());
                        last = ad2.getLinePosition();
                    }
                }

                // The rest of the text after the last placed ad is always added, e.g. bounds 2 to
                // 5 in the example above.
                res.add(AppUtils.joinParagraphs(splits, last, splits.length));

                Logger.debug(logTag, "[markdown] result size - "+res.size());

                // Each result entry becomes one child view in order: ad containers for the two ad
                // item types and a markdown text view for each string.
                for (Object obj : res) {
                    if (obj instanceof AdItem2) {
                        AdItem2 adItem2 = (AdItem2) obj;

                        Logger.debug(logTag, "[markdown] result - "+adItem2.getItemId());

                        LinearLayout adContainer = new LinearLayout(l());
                        adContainer.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Margins of 30 px above and below separate the ad from the text around
                        // it.
                        layoutParams.setMargins(0, 30, 0, 30);
                        adContainer.setLayoutParams(layoutParams);
                        descRichContent.addView(adContainer);
                        addAdView(adItem2, adContainer);
                    } else if (obj instanceof AdItem) {

                        LinearLayout adContainer = new LinearLayout(l());
                        adContainer.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 30, 0, 30);
                        adContainer.setLayoutParams(layoutParams);
                        descRichContent.addView(adContainer);
                        AdItem ad = (AdItem) obj;
                        // This ad type is shown as a web ad inside its container rather than
                        // through addAdView.
                        AdManager.getInstance().showWebAd(l(), ad, adContainer);

                    } else if (obj instanceof String) {
                        String text = (String) obj;

                        Logger.debug(logTag, "[markdown] result - "+obj);

                        // Each text chunk gets its own view with the same link handling, color, 5
                        // dp line spacing and font size, so chunks split by ads look like one
                        // text.
                        com.f.a.c_2 tv = new com.f.a.c_2(l());

                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(markdownParser.a(text));
                        tv.setTextColor(m().getColor(R.color.black_text));
                        tv.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, m().getDisplayMetrics()), 1f);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m().getDimension(R.dimen.font_desc));

                        descRichContent.addView(tv);
                    }
                }
            }

        }else{
            // Without ad slots, the whole markdown becomes a single view styled the same as the
            // chunks above.
            Logger.debug(logTag, "[markdown] no ad - "+json);

            com.f.a.c_2 tv = new com.f.a.c_2(l());

            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(markdownParser.a(json));
            tv.setTextColor(m().getColor(R.color.black_text));
            tv.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, m().getDisplayMetrics()), 1f);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m().getDimension(R.dimen.font_desc));

            descRichContent.addView(tv);
        }

        // Rich and plain descriptions never show together: the plain text view is hidden whenever
        // markdown is drawn.
        descText.setVisibility(View.GONE);
        descRichContent.setVisibility(View.VISIBLE);

        descPanel.setVisibility(View.VISIBLE);
        // The up arrow matches the now open panel, so the next tap collapses it.
        angleIcon.setText(a(R.string.fa_angle_up));
    }

    /**
     * Binds every view used by the other methods and sets up the tag list; none of those fields
     * are usable before this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vod_details_fragment, container, false);

        // The inflater for related cards comes from the application context, separate from the one
        // passed in for this layout.
        this.inflater = (LayoutInflater) l().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleText = (TextView) view.findViewById(R.id.title_tx);
        titlePanel = view.findViewById(R.id.title_panel);
        angleIcon = (TextView) view.findViewById(R.id.angle_icon_tx);
        durationText = (TextView) view.findViewById(R.id.duration_tx);
        updateText = (TextView) view.findViewById(R.id.update_tx);
        viewsText = (TextView) view.findViewById(R.id.views_total_tx);
        viewsSep = view.findViewById(R.id.views_total_sep);
        durationSep = view.findViewById(R.id.duration_sep);
        descPanel = view.findViewById(R.id.desc_panel);
        descText = (TextView) view.findViewById(R.id.desc_tx);
        descRichContent= (LinearLayout) view.findViewById(R.id.desc_rich_content_panel);
        relatedContainer = view.findViewById(R.id.related_container_panel);
        relatedContent = (LinearLayout) view.findViewById(R.id.related_content_panel);
        relatedTitle = (TextView) view.findViewById(R.id.related_title_tx);
        loadingView = view.findViewById(R.id.shimmering_loading);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        adapter = new TagAdapter();

        // A tag tap looks up the tag at that adapter position and opens its menu target with its
        // tag and next-menu values.
        adapter.setListener(new TagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View v, int pos) {
                ContentTag item = adapter.getItemAt(pos);

                ActivityNavigator.getInstance().startMenuItem(item.getTag(), item.getNextMenu(), l());
            }
        });

        setupRecyclerView(recyclerView);

        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Reads back the item stored by newInstance; populateVideoDetails and the update methods
        // depend on it being set.
        videoItem = (ContentItem) h().getSerializable("videoobj");
    }

    /**
     * Fills the details first and only then starts the related fetch, so the header shows while
     * related items load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateVideoDetails();

        // Without a related content URL no request is made and the loading view is left as the
        // layout defines it.
        if (videoItem.getRelatedContentUrl() != null) {
            fetchRelated(videoItem.getRelatedContentUrl());
        }
    }

    /**
     * Replaces the title and plain description when given; null arguments leave the current text
     * in place. Tags are reapplied from videoItem, not from the arguments.
     */
    public void updateContent(String title, String desc) {
        Logger.debug(logTag, "fragment updated");

        if (titleText != null && title != null) {
            titleText.setText(title);
        }

        // Uses the same URL linkifying as populateVideoDetails but does not open the panel or
        // change the arrow.
        if (descText != null && desc != null) {
            Spannable spannable = AppUtils.toSpannable(desc);
            Matcher matcher = Patterns.WEB_URL.matcher(spannable);

            while (matcher.find()) {
                final int matchStart = matcher.start();
                final int matchEnd = matcher.end();

                spannable.setSpan(new LinkSpan(l()), matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            descText.setMovementMethod(LinkMovementMethod.getInstance());
            descText.setText(spannable);
        }

        // Any exception from reapplying tags is printed and ignored so the title and description
        // updates above still stand.
        try {
            if (videoItem.getTags() != null) {
                adapter.setItems(videoItem.getTags());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like updateContent, but a non-null description is drawn as markdown through
     * renderDescription, which also opens the panel.
     */
    public void updateRichContent(String title, String desc) {
        Logger.debug(logTag, "fragment updated");

        if (titleText != null && title != null) {
            titleText.setText(title);
        }

        // The null check on descText only confirms the views have been bound; the rendering itself
        // goes to descRichContent.
        if (descText != null && desc != null) {
            renderDescription(desc);
        }

        if (videoItem.getTags() != null) {
            adapter.setItems(videoItem.getTags());
        }
    }

    /**
     * Adds nothing of its own; the item survives recreation through the fragment arguments rather
     * than through this state bundle.
     */
    @Override
    public void d(Bundle outState) {
        super.d(outState);
    }
}
