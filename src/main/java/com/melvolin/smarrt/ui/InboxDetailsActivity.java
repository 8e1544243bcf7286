/*
 * Shows one inbox message passed in through the launch intent and offers actions for it: follow
 * its link, open its image, jump to an app page, or delete it. createIntent packs a ScheduleItem
 * into the intent. onCreate reads it back, fills in the title, description and time, then picks
 * which action views to show from the item's position value (1 to 6; any other value hides them
 * all). The back key and the toolbar arrow both start MainActivity when no instance of it is
 * registered in SingleInstanceActivity.activitiesByClass, then finish. Creating the screen also
 * cancels the item's notification and loads a banner.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.b.a.g_2;
import com.b.a.h.a.c_2;
import com.b.a.h.b.g;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.InboxRepository;
import com.melvolin.smarrt.service2.NotificationHelper;
import com.melvolin.smarrt.ui.content.ScheduleItem;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

public class InboxDetailsActivity extends BaseStackActivity implements View.OnClickListener {
    /**
     * Intent extra key: createIntent stores the ScheduleItem under it, and onCreate reads it back
     * with getSerializableExtra.
     */
    public static String EXTRA_INBOX = "inbox.extra";

    private static String TAG = "InboxDetailsActivity";

    private TextView titleTx;
    private TextView messageTx;
    private ImageView iconIv;
    private TextView clickTx;
    private TextView timeTx;
    private TextView deleteTx;
    /**
     * The item on screen, read from the intent in onCreate; the click handlers set up later in
     * onCreate read it again when tapped.
     */
    private ScheduleItem inboxItem;
    private View separator;
    private Toolbar toolbar;

    /**
     * onCreate reads this extra with getSerializableExtra, so the item travels as a Serializable
     * extra.
     */
    public static Intent createIntent(Context context, ScheduleItem inboxItem) {
        Intent i = new Intent(context, InboxDetailsActivity.class);
        i.putExtra(EXTRA_INBOX, inboxItem);
        return i;
    }

    @Override
    public void onBackPressed() {
        // Return to the main screen if it is no longer running
        if (SingleInstanceActivity.activitiesByClass.get(MainActivity.class) == null) {
            startActivity(new Intent(this, MainActivity.class));
        }


        // finish runs in both cases, so when MainActivity was just started, it is left in place of
        // this screen instead of under it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the delete text comes here; every other clickable view gets its own listener in
        // onCreate.
        if (v.getId() == R.id.delete_tx) {

            // Nothing is deleted until the positive button is tapped; the negative button has no
            // callback attached.
            new MaterialDialog.Builder(this).title("Info").content(getString(R.string.delete_inbox_confirmation))
                    .positiveText("Yes").negativeText("No").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // The repository delete runs through runInBackground, so the database call
                    // stays off the UI thread.
                    Application.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            Application.getInstance().runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    // The screen closes only once a row is deleted. A zero result
                                    // leaves it open.
                                    int result = InboxRepository.getInstance().deleteMessage(inboxItem.getId());
                                    Logger.debug(TAG, "result - " + result);

                                    if (result != 0) {
                                        finish();
                                    }
                                }
                            });
                        }
                    });


                }
            }).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar title is switched off and the toolbar title blanked, so the heading shows
        // only through the custom text_bar view set below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        // The arrow repeats onBackPressed: start MainActivity when none is registered, then
        // finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SingleInstanceActivity.activitiesByClass.get(MainActivity.class) == null) {
                    startActivity(new Intent(InboxDetailsActivity.this, MainActivity.class));
                }


                finish();


            }
        });
        ((TextView) toolbar.findViewById(R.id.text_bar)).setText(getString(R.string.inbox_title));
        toolbar.findViewById(R.id.text_bar).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.logo_bar).setVisibility(View.GONE);

        Application.getInstance().applyTransparentWindow(this);


        titleTx = (TextView) findViewById(R.id.title_tx);
        messageTx = (TextView) findViewById(R.id.message_tx);

        timeTx = (TextView) findViewById(R.id.time_tx);
        clickTx = (TextView) findViewById(R.id.click_tx);
        deleteTx = (TextView) findViewById(R.id.delete_tx);
        iconIv = (ImageView) findViewById(R.id.icon_iv);
        separator = findViewById(R.id.separator);
        // The delete listener is attached before the item is read, and onClick uses inboxItem when
        // the dialog is confirmed.
        deleteTx.setOnClickListener(this);

        // With no extra the screen ends at once, and nothing below runs: no views are filled, no
        // notification is cancelled and no banner is loaded.
        inboxItem = (ScheduleItem) getIntent().getSerializableExtra(EXTRA_INBOX);
        if (inboxItem == null) {
            finish();
            return;
        }


        // A null title and an empty title both show as an empty string. The description is passed
        // through as it is.
        titleTx.setText(inboxItem.getTitle() != null && !inboxItem.getTitle().isEmpty() ? inboxItem.getTitle() : "");
        messageTx.setText(inboxItem.getDescription());

        // If formatting the start time throws, only timeTx stays unset; the branches below still
        // run.
        try {
            String date = AppUtils.formatRelativeDay(inboxItem.getStartTime());
            String timeStr = AppUtils.formatClockTime(inboxItem.getStartTime());
            timeTx.setText(date + " " + timeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Position picks the layout. 1 is text only. 2 and 3 add a link button that opens the
        // thumbnail URL. 4 is image only. 5 has an image plus a link button that opens getLink. 6
        // has a page button built from getNavigation. Any other value hides all three action
        // views.
        if (inboxItem.getPosition() == 1) {
            clickTx.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            iconIv.setVisibility(View.GONE);
        } else if (inboxItem.getPosition() == 2) {
            clickTx.setText(getString(R.string.open_url_text));
            clickTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "1" opens the link in an external app, otherwise in the in-app web view
                    Intent intent;
                    if (inboxItem.getImageUrl().equalsIgnoreCase("1")) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(inboxItem.getThumbnailUrl()));
                    } else {
                        intent = WebviewActivity.createIntent(InboxDetailsActivity.this,
                                inboxItem.getTitle(), inboxItem.getThumbnailUrl());
                        // FLAG_ACTIVITY_NEW_TASK is set only on the web-view intent, not on the
                        // ACTION_VIEW one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                }
            });
            iconIv.setVisibility(View.GONE);
            clickTx.setVisibility(View.VISIBLE);
        } else if (inboxItem.getPosition() == 3) {
            clickTx.setText(getString(R.string.open_url_text));
            clickTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Same rule as position 2: an image URL equal to "1" sends the thumbnail URL
                    // to ACTION_VIEW, and any other value opens it in WebviewActivity.
                    if (inboxItem.getImageUrl().equalsIgnoreCase("1")) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(inboxItem.getThumbnailUrl()));
                    } else {
                        intent = WebviewActivity.createIntent(InboxDetailsActivity.this,
                                inboxItem.getTitle(), inboxItem.getThumbnailUrl());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);

                }
            });
            iconIv.setVisibility(View.GONE);
            clickTx.setVisibility(View.VISIBLE);
        } else if (inboxItem.getPosition() == 4) {
            // When the thumbnail URL is null, nothing is requested and no tap listener is set, but
            // iconIv is still made visible below.
            if (inboxItem.getThumbnailUrl() != null) {
                g_2.a(this).a(inboxItem.getThumbnailUrl()).j().b(R.drawable.placeholder900).a(R.drawable.placeholder900)
                        .a(new g<Bitmap>() {
                            @Override
                            public void a(Bitmap bitmap, c_2<? super Bitmap> transition) {
                                // The Bitmap callback puts the delivered bitmap into iconIv.
                                iconIv.setImageBitmap(bitmap);
                            }
                        });
                iconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the image opens the thumbnail URL itself in WebviewActivity.
                        Intent intent = WebviewActivity.createIntent(InboxDetailsActivity.this, inboxItem.getTitle(), inboxItem.getThumbnailUrl());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), "imissu", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            iconIv.setVisibility(View.VISIBLE);
            clickTx.setVisibility(View.GONE);
            // The separator is hidden because this layout has no link button to separate.
            separator.setVisibility(View.GONE);

        } else if (inboxItem.getPosition() == 5) {
            // Position 5 uses two different targets: tapping the image opens the thumbnail URL,
            // while the link button opens getLink.
            if (inboxItem.getThumbnailUrl() != null) {
                g_2.a(this).a(inboxItem.getThumbnailUrl()).j().b(R.drawable.placeholder900).a(R.drawable.placeholder900)
                        .a(new g<Bitmap>() {
                            @Override
                            public void a(Bitmap bitmap, c_2<? super Bitmap> transition) {
                                iconIv.setImageBitmap(bitmap);
                            }
                        });
                iconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = WebviewActivity.createIntent(InboxDetailsActivity.this, inboxItem.getTitle(), inboxItem.getThumbnailUrl());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
            clickTx.setText(getString(R.string.open_url_text));
            clickTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Here the "1" check chooses between ACTION_VIEW and WebviewActivity for
                    // getLink, not for the thumbnail URL.
                    if (inboxItem.getImageUrl().equalsIgnoreCase("1")) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(inboxItem.getLink()));
                    } else {
                        intent = WebviewActivity.createIntent(InboxDetailsActivity.this,
                                inboxItem.getTitle(), inboxItem.getLink());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                }
            });
            iconIv.setVisibility(View.VISIBLE);
            clickTx.setVisibility(View.VISIBLE);

        } else if (inboxItem.getPosition() == 6) {
            // Position 6 depends on a navigation request. Without one, only the button is hidden,
            // and iconIv and the separator keep the visibility set in the layout.
            final ContentRequest request = inboxItem.getNavigation();
            if (request != null) {
                clickTx.setText(getString(R.string.open_page_text));
                clickTx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // createMenuIntent may return null, and then the tap does nothing.
                        Intent intent = ActivityNavigator.getInstance().createMenuIntent(inboxItem.getTitle(), request, InboxDetailsActivity.this);
                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
                if (inboxItem.getThumbnailUrl() != null) {
                    iconIv.setVisibility(View.VISIBLE);
                    g_2.a(this).a(inboxItem.getThumbnailUrl()).j().b(R.drawable.placeholder900).a(R.drawable.placeholder900)
                            .a(new g<Bitmap>() {
                                @Override
                                public void a(Bitmap bitmap, c_2<? super Bitmap> transition) {
                                    iconIv.setImageBitmap(bitmap);
                                }
                            });

                    iconIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = WebviewActivity.createIntent(InboxDetailsActivity.this, inboxItem.getTitle(), inboxItem.getThumbnailUrl());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                } else {
                    iconIv.setVisibility(View.GONE);
                }
                clickTx.setVisibility(View.VISIBLE);

            } else {
                clickTx.setVisibility(View.GONE);
            }
        } else {
            iconIv.setVisibility(View.GONE);
            clickTx.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);

        }

        // Ids -1 and 0 hide the delete button and the separator, overriding whatever visibility
        // the branches above gave the separator.
        if (inboxItem.getId() == -1 || inboxItem.getId() == 0) {
            deleteTx.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }

        // A source id of -1 means there is nothing to cancel. Any other value is passed to cancel
        // each time the screen is created.
        if (inboxItem.getSourceId() != -1) {
            Logger.debug(TAG, "notif id -- " + inboxItem.getSourceId());
            NotificationHelper.getInstance().cancel(inboxItem.getSourceId());
        }

        // The banner is requested last, so it is reached only when an item was present.
        AdManager.getInstance().loadPersistentBanner(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
