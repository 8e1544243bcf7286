/*
 * Builds a vertical list of rows related to one video: quizzes, votings, uploads, app links and
 * menu cards, with ad slots between them, and a no-content label when no content row is built.
 * newInstance stores the video item and the related content in a Bundle under two keys. a(Bundle)
 * reads them back, and a(LayoutInflater, ViewGroup, Bundle) then inflates the layout, sets the
 * title and calls addRelatedContent, so it relies on a(Bundle) having run first.
 * refreshRelatedContent lets a caller swap in new content later; it empties the panel and rebuilds
 * it. The relatedLoaded flag is state shared by these paths and blocks a second build into the
 * same panel until one of them resets it.
 */
package com.melvolin.smarrt.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.i;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.g_2;
import com.b.a.h.b.g;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.Deeplink;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.MenuCard;
import com.melvolin.smarrt.ui.content.NextQuestion;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.ui.content.QuizContent;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.util.Logger;

/**
 * Data arrives through the Bundle that newInstance fills rather than through a constructor, and
 * the view fields below stay null until a(LayoutInflater, ViewGroup, Bundle) has run.
 */
public class RelatedContentFragment extends i {

    /**
     * Tag passed to Logger.debug for the refresh message, the per-group size summary and each
     * successful deeplink launch.
     */
    private static final String LOG_TAG = "f";
    /**
     * Inflater used by addRelatedContent for every row. It is fetched from the application
     * context's LAYOUT_INFLATER_SERVICE in a(LayoutInflater, ViewGroup, Bundle) rather than kept
     * from that method's parameter.
     */
    private LayoutInflater inflater;
    private View containerPanel;
    /**
     * Panel that receives content rows and ad containers in build order; refreshRelatedContent
     * empties it before rebuilding.
     */
    private LinearLayout contentPanel;
    /**
     * Made visible at the end of addRelatedContent when no content row was added, and hidden
     * otherwise.
     */
    private TextView noContentView;

    /**
     * Only the title of this item is read, to fill title_tx when the view is created.
     */
    private ContentItem videoObject;
    /**
     * Source of every row. It starts as the Bundle value and is replaced on each
     * refreshRelatedContent call, even by null.
     */
    private QuizContent relatedObject;
    /**
     * Guards addRelatedContent so rows are built once per load. refreshRelatedContent and each new
     * view clear it.
     */
    private boolean relatedLoaded = false;

    /**
     * Inflates vod_related_fragment without attaching it to container (the false argument) and
     * returns that root. It reads videoObject and relatedObject, so a(Bundle) must have filled
     * them first.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vod_related_fragment, container, false);
        // The row inflater is taken from the application context of l(), not from the inflater
        // argument used for the root layout just above.
        this.inflater = (LayoutInflater) l().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        containerPanel = rootView.findViewById(R.id.related_container_panel);
        contentPanel = (LinearLayout) rootView.findViewById(R.id.related_content_panel);
        noContentView = (TextView) rootView.findViewById(R.id.no_content);

        TextView titleTx = (TextView) rootView.findViewById(R.id.title_tx);
        // Both the item and its title must be non-null; otherwise title_tx keeps whatever text the
        // layout gives it.
        if (null != videoObject && null != videoObject.getTitle()) {
            titleTx.setText(videoObject.getTitle());
        }

        // The flag is cleared because a freshly inflated contentPanel is empty. If it were left
        // true from a build into an earlier view, addRelatedContent would return at once and this
        // view would show no rows.
        relatedLoaded = false;
        addRelatedContent(relatedObject);

        return rootView;
    }


    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // These keys match the ones newInstance writes. A missing key yields null, and a value of
        // another type stored under either key fails the cast.
        videoObject = (ContentItem) h().getSerializable("videoobj");
        relatedObject = (QuizContent) h().getSerializable("relatedobj");
    }

    /**
     * Only delegates to the superclass; no extra setup happens here.
     */
    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
    }

    /**
     * Replaces the content and rebuilds the rows into the existing panel. Clearing relatedLoaded
     * first is what lets addRelatedContent run again after an earlier build.
     */
    public void refreshRelatedContent(QuizContent quizContent) {
        Logger.debug(LOG_TAG, "refresh related content");
        relatedLoaded = false;
        relatedObject = quizContent;
        // With a null argument the flag stays false and relatedObject becomes null, but the rows
        // already on screen are left in place.
        if (null != relatedObject) {
            try {
                // Old rows are removed first so the rebuild does not append after them. Any
                // exception here is printed and the rebuild still goes ahead.
                contentPanel.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            addRelatedContent(relatedObject);
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    /**
     * Walks the five item groups in a fixed order (quiz, voting, upload, deeplink, text), so rows
     * appear on screen in that order. Within each group an item of the group's own type becomes a
     * clickable row, an AdItem2 becomes an ad container, and any other item is skipped. At the end
     * the flag is set and the no-content label is toggled.
     */
    private void addRelatedContent(QuizContent quizContent) {
        if (relatedLoaded) {
            return;
        }

        // One params object is shared by every content row: full width, height wrapped to the row
        // and zero margins. Ad containers set their own params instead.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);

        Logger.debug(LOG_TAG, "setRelatedContent quiz -- " + quizContent.getQuizItems().size() +
                " voting -- " + quizContent.getVotingItems().size() + " upload -- " + quizContent.getUploadItems().size() +
                " deeplink -- " + quizContent.getDeeplinkItems().size() + " menu -- " + quizContent.getTextItems().size());
        // Counts content rows only; ad containers never increase it. This count alone decides
        // whether the no-content label shows.
        int count = 0;
        // A null or empty group is skipped entirely, so a group missing from the content adds
        // nothing.
        if (null != quizContent.getQuizItems() && quizContent.getQuizItems().size() > 0) {

            for (Item item : quizContent.getQuizItems()) {
                if (item instanceof NextQuestion) {
                    final NextQuestion question = (NextQuestion) item;
                    // Populate the view
                    View nextQuestionItem = inflater.inflate(R.layout.base_item_default, null);
                    // Each row inflates base_item_default with no parent, so the row's own root
                    // layout params are not applied. The shared params passed to addView size it
                    // instead.
                    View clickablePanel = nextQuestionItem.findViewById(R.id.clickable_panel);
                    TextView name_tx = (TextView) nextQuestionItem.findViewById(R.id.title_tx);
                    TextView desc_tx = (TextView) nextQuestionItem.findViewById(R.id.desc_tx);
                    TextView last_updated_tx = (TextView) nextQuestionItem.findViewById(R.id.update_tx);
                    TextView live_now_tx = (TextView) nextQuestionItem.findViewById(R.id.live_now_tx);
                    final ImageView photo_iv = (ImageView) nextQuestionItem.findViewById(R.id.photo_iv);
                    ImageView video_play_iv = (ImageView) nextQuestionItem.findViewById(R.id.video_play_iv);

                    // Set on click listener for the image and name panel
                    clickablePanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click does nothing when the question has no next question, so a
                            // row can appear yet stay inert.
                            if (question.getNextQuestion() != null) {
                                a(QuizDetailsActivity.createIntent(
                                        l(), question.getNextQuestion(), question.getTitle()));
                            }
                        }
                    });
                    name_tx.setText(question.getTitle());
                    video_play_iv.setVisibility(View.GONE);
                    // The live label is shown, with the live_text string, only while the item is
                    // on schedule now. Otherwise it is removed from layout.
                    if (question.getOnScheduleNow()) {
                        live_now_tx.setText(a(R.string.live_text));
                        live_now_tx.setVisibility(View.VISIBLE);
                    } else {
                        live_now_tx.setVisibility(View.GONE);
                    }

                    // The schedule line shows only when the item carries a schedule string; a null
                    // value hides it.
                    if (question.getProgramSchedule() != null) {
                        last_updated_tx.setText(question.getProgramSchedule());
                        last_updated_tx.setVisibility(View.VISIBLE);
                    } else {
                        last_updated_tx.setVisibility(View.GONE);
                    }
                    // For every row kind the title is capped at three lines and the description is
                    // hidden, so the title and image carry the row.
                    name_tx.setMaxLines(3);
                    desc_tx.setVisibility(View.GONE);

                    // Load and cache the image.
                    g_2.a(RelatedContentFragment.this)
                            .a(question.getImageLarge())
                            .j()
                            .b(R.drawable.placeholder200)
                            .a(R.drawable.placeholder200)
                            .a(new g<Bitmap>() {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> animation) {
                                    // The loaded bitmap is set straight onto this row's photo_iv,
                                    // which the callback captures as a final local.
                                    photo_iv.setImageBitmap(bitmap);
                                }
                            });
                    // The index argument MATCH_PARENT is -1, which addView treats as append, so
                    // the row lands after everything already added.
                    count += 1;
                    contentPanel.addView(nextQuestionItem, ViewGroup.LayoutParams.MATCH_PARENT, params);

                } else if (item instanceof AdItem2) {
                    // Add the ad view
                    AdItem2 adItem = (AdItem2) item;

                    // ad container view
                    LinearLayout ad_container = new LinearLayout(l());
                    // The container fills its parent in both directions and stacks children
                    // vertically for whatever AdManager puts in it.
                    ad_container.setOrientation(LinearLayout.VERTICAL);
                    ad_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // The container is attached to the panel before addAdView runs, so the parent
                    // handed to AdManager is already in the hierarchy and keeps its place in the
                    // list even if the ad fills it later.
                    contentPanel.addView(ad_container);

                    addAdView(adItem, ad_container);
                }
            }
        }

        // Voting rows follow the same steps as quiz rows. Here the click goes to
        // VotingDetailsActivity and the live flag comes from isOnScheduleNow.
        if (null != quizContent.getVotingItems() && quizContent.getVotingItems().size() > 0) {
            for (Item item : quizContent.getVotingItems()) {
                if (item instanceof QuestionSummary) {
                    final QuestionSummary summary = (QuestionSummary) item;
                    // Populate the view
                    View nextQuestionItem = inflater.inflate(R.layout.base_item_default, null);
                    View clickablePanel = nextQuestionItem.findViewById(R.id.clickable_panel);
                    TextView name_tx = (TextView) nextQuestionItem.findViewById(R.id.title_tx);
                    TextView desc_tx = (TextView) nextQuestionItem.findViewById(R.id.desc_tx);
                    TextView last_updated_tx = (TextView) nextQuestionItem.findViewById(R.id.update_tx);
                    TextView live_now_tx = (TextView) nextQuestionItem.findViewById(R.id.live_now_tx);
                    final ImageView photo_iv = (ImageView) nextQuestionItem.findViewById(R.id.photo_iv);
                    ImageView video_play_iv = (ImageView) nextQuestionItem.findViewById(R.id.video_play_iv);

                    // Set on click listener for the image and name panel
                    clickablePanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // As with quiz rows, a summary without a next question gives a row
                            // that ignores clicks.
                            if (summary.getNextQuestion() != null) {
                                a(VotingDetailsActivity.createIntent(
                                        l(), summary.getNextQuestion(), summary.getTitle()));
                            }
                        }
                    });
                    name_tx.setText(summary.getTitle());
                    video_play_iv.setVisibility(View.GONE);
                    if (summary.isOnScheduleNow()) {
                        live_now_tx.setText(a(R.string.live_text));
                        live_now_tx.setVisibility(View.VISIBLE);
                    } else {
                        live_now_tx.setVisibility(View.GONE);
                    }

                    if (summary.getProgramSchedule() != null) {
                        last_updated_tx.setText(summary.getProgramSchedule());
                        last_updated_tx.setVisibility(View.VISIBLE);
                    } else {
                        last_updated_tx.setVisibility(View.GONE);
                    }
                    name_tx.setMaxLines(3);
                    desc_tx.setVisibility(View.GONE);

                    // Load and cache the image.
                    g_2.a(RelatedContentFragment.this)
                            .a(summary.getImageLarge())
                            .j()
                            .b(R.drawable.placeholder200)
                            .a(R.drawable.placeholder200)
                            .a(new g<Bitmap>() {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> animation) {
                                    photo_iv.setImageBitmap(bitmap);
                                }
                            });
                    count += 1;
                    contentPanel.addView(nextQuestionItem, ViewGroup.LayoutParams.MATCH_PARENT, params);

                } else if (item instanceof AdItem2) {
                    // Add the ad view
                    AdItem2 adItem = (AdItem2) item;

                    // ad container view
                    LinearLayout ad_container = new LinearLayout(l());
                    ad_container.setOrientation(LinearLayout.VERTICAL);
                    ad_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    contentPanel.addView(ad_container);

                    addAdView(adItem, ad_container);
                }
            }
        }

        // Upload rows use the same layout and the same live and schedule rules as quiz rows.
        if (null != quizContent.getUploadItems() && quizContent.getUploadItems().size() > 0) {
            for (Item item : quizContent.getUploadItems()) {
                if (item instanceof UploadMenu) {
                    final UploadMenu upload = (UploadMenu) item;
                    // Populate the view
                    View nextQuestionItem = inflater.inflate(R.layout.base_item_default, null);
                    View clickablePanel = nextQuestionItem.findViewById(R.id.clickable_panel);
                    TextView name_tx = (TextView) nextQuestionItem.findViewById(R.id.title_tx);
                    TextView desc_tx = (TextView) nextQuestionItem.findViewById(R.id.desc_tx);
                    TextView last_updated_tx = (TextView) nextQuestionItem.findViewById(R.id.update_tx);
                    TextView live_now_tx = (TextView) nextQuestionItem.findViewById(R.id.live_now_tx);
                    final ImageView photo_iv = (ImageView) nextQuestionItem.findViewById(R.id.photo_iv);
                    ImageView video_play_iv = (ImageView) nextQuestionItem.findViewById(R.id.video_play_iv);

                    // Set on click listener for the image and name panel
                    clickablePanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the quiz and voting rows, there is no null check here: every
                            // click hands the upload item to VideoUpload.createFileUploadIntent.
                            a(VideoUpload.createFileUploadIntent(
                                    l(), upload));
                        }
                    });
                    name_tx.setText(upload.getTitle());
                    video_play_iv.setVisibility(View.GONE);
                    if (upload.isOnScheduleNow()) {
                        live_now_tx.setText(a(R.string.live_text));
                        live_now_tx.setVisibility(View.VISIBLE);
                    } else {
                        live_now_tx.setVisibility(View.GONE);
                    }

                    if (upload.getProgramSchedule() != null) {
                        last_updated_tx.setText(upload.getProgramSchedule());
                        last_updated_tx.setVisibility(View.VISIBLE);
                    } else {
                        last_updated_tx.setVisibility(View.GONE);
                    }
                    name_tx.setMaxLines(3);
                    desc_tx.setVisibility(View.GONE);

                    // Load and cache the image.
                    g_2.a(RelatedContentFragment.this)
                            .a(upload.getImageLarge())
                            .j()
                            .b(R.drawable.placeholder200)
                            .a(R.drawable.placeholder200)
                            .a(new g<Bitmap>() {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> animation) {
                                    photo_iv.setImageBitmap(bitmap);
                                }
                            });
                    count += 1;
                    contentPanel.addView(nextQuestionItem, ViewGroup.LayoutParams.MATCH_PARENT, params);

                } else if (item instanceof AdItem2) {
                    // Add the ad view
                    AdItem2 adItem = (AdItem2) item;

                    // ad container view
                    LinearLayout ad_container = new LinearLayout(l());
                    ad_container.setOrientation(LinearLayout.VERTICAL);
                    ad_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    contentPanel.addView(ad_container);

                    addAdView(adItem, ad_container);
                }
            }
        }

        // Deeplink rows try to open another app by URI and, when that fails, fall back to its
        // store page.
        if (null != quizContent.getDeeplinkItems() && quizContent.getDeeplinkItems().size() > 0) {
            for (Item item : quizContent.getDeeplinkItems()) {
                if (item instanceof Deeplink) {
                    final Deeplink deeplink = (Deeplink) item;
                    // Populate the view
                    View nextQuestionItem = inflater.inflate(R.layout.base_item_default, null);
                    View clickablePanel = nextQuestionItem.findViewById(R.id.clickable_panel);
                    TextView name_tx = (TextView) nextQuestionItem.findViewById(R.id.title_tx);
                    TextView desc_tx = (TextView) nextQuestionItem.findViewById(R.id.desc_tx);
                    TextView last_updated_tx = (TextView) nextQuestionItem.findViewById(R.id.update_tx);
                    TextView live_now_tx = (TextView) nextQuestionItem.findViewById(R.id.live_now_tx);
                    final ImageView photo_iv = (ImageView) nextQuestionItem.findViewById(R.id.photo_iv);
                    ImageView video_play_iv = (ImageView) nextQuestionItem.findViewById(R.id.video_play_iv);

                    // Set on click listener for the image and name panel
                    clickablePanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any exception from building or handing over the intent, not just
                            // ActivityNotFoundException, sends control to the fallback below.
                            try {
                                String deeplinkString = deeplink.getAppDeeplinkUri();
                                Intent deeplinkIntent =
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkString));
                                a(deeplinkIntent);
                                // Logged only after a(deeplinkIntent) returns normally, so a
                                // failed launch leaves no deeplink log line.
                                Logger.debug(LOG_TAG, "deeplink - " + deeplinkString);
                            } catch (Exception e) {
                                // The fallback runs only when a non-empty package name is present.
                                // Otherwise a failed deeplink click ends with nothing shown.
                                if (deeplink.getAppPackageName() != null &&
                                        !deeplink.getAppPackageName().isEmpty()) {
                                    try {
                                        // Open the app's store page through a market URI
                                        a(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" +
                                                        deeplink.getAppPackageName())));
                                    } catch (ActivityNotFoundException activityNotFound) {
                                        // Fall back to the store page as a web URL
                                        a(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" +
                                                        deeplink.getAppPackageName())));
                                    }
                                }
                            }
                        }
                    });
                    name_tx.setText(deeplink.getTitle());
                    video_play_iv.setVisibility(View.GONE);
                    // Deeplink rows never show the live label or the schedule line, whatever the
                    // item holds.
                    live_now_tx.setVisibility(View.GONE);
                    last_updated_tx.setVisibility(View.GONE);
                    name_tx.setMaxLines(3);
                    desc_tx.setVisibility(View.GONE);

                    // Load and cache the image.
                    g_2.a(RelatedContentFragment.this)
                            .a(deeplink.getImageLarge())
                            .j()
                            .b(R.drawable.placeholder200)
                            .a(R.drawable.placeholder200)
                            .a(new g<Bitmap>() {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> animation) {
                                    photo_iv.setImageBitmap(bitmap);
                                }
                            });
                    count += 1;
                    contentPanel.addView(nextQuestionItem, ViewGroup.LayoutParams.MATCH_PARENT, params);

                } else if (item instanceof AdItem2) {
                    // Add the ad view
                    AdItem2 adItem = (AdItem2) item;

                    // ad container view
                    LinearLayout ad_container = new LinearLayout(l());
                    ad_container.setOrientation(LinearLayout.VERTICAL);
                    ad_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    contentPanel.addView(ad_container);

                    addAdView(adItem, ad_container);
                }
            }
        }

        // Text items become menu cards. Their rows hide the live label and schedule line just as
        // deeplink rows do.
        if (null != quizContent.getTextItems() && quizContent.getTextItems().size() > 0) {
            for (Item item : quizContent.getTextItems()) {
                if (item instanceof MenuCard) {
                    final MenuCard menu = (MenuCard) item;
                    // Populate the view
                    View nextQuestionItem = inflater.inflate(R.layout.base_item_default, null);
                    View clickablePanel = nextQuestionItem.findViewById(R.id.clickable_panel);
                    TextView name_tx = (TextView) nextQuestionItem.findViewById(R.id.title_tx);
                    TextView desc_tx = (TextView) nextQuestionItem.findViewById(R.id.desc_tx);
                    TextView last_updated_tx = (TextView) nextQuestionItem.findViewById(R.id.update_tx);
                    TextView live_now_tx = (TextView) nextQuestionItem.findViewById(R.id.live_now_tx);
                    final ImageView photo_iv = (ImageView) nextQuestionItem.findViewById(R.id.photo_iv);
                    ImageView video_play_iv = (ImageView) nextQuestionItem.findViewById(R.id.video_play_iv);

                    // Set on click listener for the image and name panel
                    clickablePanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The next-menu request is passed on as-is to ActivityNavigator
                            // together with the card title. Nothing here checks whether the
                            // request is null.
                            ContentRequest request = menu.getNextMenu();
                            ActivityNavigator.getInstance().startMenuItem(
                                    menu.getTitle(), request, l());
                        }
                    });
                    name_tx.setText(menu.getTitle());
                    video_play_iv.setVisibility(View.GONE);
                    live_now_tx.setVisibility(View.GONE);
                    last_updated_tx.setVisibility(View.GONE);
                    name_tx.setMaxLines(3);
                    desc_tx.setVisibility(View.GONE);

                    // Load and cache the image.
                    g_2.a(RelatedContentFragment.this)
                            .a(menu.getImageLarge())
                            .j()
                            .b(R.drawable.placeholder200)
                            .a(R.drawable.placeholder200)
                            .a(new g<Bitmap>() {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> animation) {
                                    photo_iv.setImageBitmap(bitmap);
                                }
                            });
                    count += 1;
                    contentPanel.addView(nextQuestionItem, ViewGroup.LayoutParams.MATCH_PARENT, params);

                } else if (item instanceof AdItem2) {
                    // Add the ad view
                    AdItem2 adItem = (AdItem2) item;

                    // ad container view
                    LinearLayout ad_container = new LinearLayout(l());
                    ad_container.setOrientation(LinearLayout.VERTICAL);
                    ad_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    contentPanel.addView(ad_container);

                    addAdView(adItem, ad_container);
                }
            }
        }

        // For example, two quiz rows plus one ad give count 2 and hide the label. A content
        // holding only ad items gives count 0, so the label shows even though ad containers were
        // added.
        if (count > 0) {
            noContentView.setVisibility(View.GONE);
        } else {
            noContentView.setVisibility(View.VISIBLE);
        }

        // Set only after every group is built. A later call returns early until
        // refreshRelatedContent or a new view clears the flag.
        relatedLoaded = true;
    }

    /**
     * Picks an AdManager call from the ad type and the primary partner's name. Both partners and
     * the already-attached container are passed along.
     */
    private void addAdView(AdItem2 ad, ViewGroup parent) {
        // Only the native-feed and banner types are handled. Any other type leaves the container
        // empty.
        if (ad.getType() == ContentType.ad_native_feed) {
            // Partner names are compared ignoring case against four fixed names. A name matching
            // none of them leaves the container empty. The primary partner and its name are read
            // without null checks, so both must be present.
            if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("inmobi")) {
                // The native-feed calls take one more argument than the banner calls, and every
                // one of them passes false.
                AdManager.getInstance().showInmobiNativeAd(l(), ad.getPrimaryPartner(), ad.getSecondaryPartner(), parent, false);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("facebook")) {
                AdManager.getInstance().showFacebookNativeAd(l(), ad.getPrimaryPartner(), ad.getSecondaryPartner(), parent, false);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("admob")) {
                AdManager.getInstance().showAdmobNativeAd(l(), ad.getPrimaryPartner(), ad.getSecondaryPartner(), parent, false);
            } else if (ad.getPrimaryPartner().getPartnerName().equalsIgnoreCase("smaato")) {
                AdManager.getInstance().showSmaatoNativeAd(l(), ad.getPrimaryPartner(), ad.getSecondaryPartner(), parent, false);
            }
        } else if (ad.getType() == ContentType.ad_banner) {
            // The banner branch checks the same four names in the same order, calling the matching
            // banner method instead.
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
     * Builds an instance whose Bundle carries both values. Nothing is read until a(Bundle) runs,
     * so the objects passed here are what that method later restores.
     */
    public static RelatedContentFragment newInstance(ContentItem videoObject, QuizContent relatedObject) {
        RelatedContentFragment f = new RelatedContentFragment();
        Bundle b = new Bundle();
        // The keys videoobj and relatedobj must stay in step with the ones read in a(Bundle); a
        // mismatch leaves both fields null there.
        b.putSerializable("videoobj", videoObject);
        b.putSerializable("relatedobj", relatedObject);
        // The filled Bundle goes to f.g before the instance is returned, so callers receive it
        // already carrying its data.
        f.g(b);

        return f;
    }

}
