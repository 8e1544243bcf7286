/*
 * Receives Firebase Cloud Messaging data messages, turns the data map into a ScheduleItem and
 * posts a system notification whose tap target depends on the numeric "pushmode" field.
 * onMessageReceived parses the shared fields and hands modes 1 to 5 and 7 straight to
 * handlePushAction. Mode 6 first asks the server about a menu, then either goes through
 * handlePushAction or builds its own intent. Mode 8 forwards the raw map to Application.
 * handlePushAction takes a notification id from NotificationHelper, may store the item in
 * InboxRepository and picks the screen to open. Image modes download the picture on a background
 * thread and return to the main thread before showNotification builds the notification.
 */
package com.melvolin.smarrt.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.InboxRepository;
import com.melvolin.smarrt.service2.NotificationHelper;
import com.melvolin.smarrt.ui.DeepLinkActivity;
import com.melvolin.smarrt.ui.InboxDetailsActivity;
import com.melvolin.smarrt.ui.VODActivity;
import com.melvolin.smarrt.ui.VODDetailsActivity;
import com.melvolin.smarrt.ui.VideoUpload;
import com.melvolin.smarrt.ui.WebviewActivity;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.Deeplink;
import com.melvolin.smarrt.ui.content.ScheduleItem;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.util.Logger;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PushGCMListener extends FirebaseMessagingService {

    /**
     * Used as the log tag, and also passed as the request tag to ApiManager's postForm and getForm
     * calls for the menu lookup.
     */
    private static final String TAG = PushGCMListener.class.getSimpleName();

    /**
     * Builds and posts one notification. The title defaults to the app name and is replaced when
     * title is non-null. A non-null bitmap switches the expanded view from big text to big
     * picture. Every exception is caught and printed, so a failure here drops the notification
     * without ending the service.
     */
    private void showNotification(final int id, final String title, final String message, final Bitmap bitmap, Intent intent, boolean withSound) {
        try {
            // PendingIntents count as equal when their intents match on action, data and
            // components, extras not included. A fresh time-based action stops this notification
            // from reusing and overwriting the extras of an earlier notification's PendingIntent.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            // Request code 0 is shared by every notification, so the action set above is what
            // keeps them apart. FLAG_UPDATE_CURRENT would replace extras only on an exact match.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // setDefaults(-1) is DEFAULT_ALL, which turns on the default sound, vibration and
            // lights. The channel id must be the same string as the channel created below for
            // Android 8 and later.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(getNotificationIcon())
                    .setAutoCancel(true)
                    .setDefaults(-1)
                    .setChannelId("tvone_connect_02")
                    .setContentIntent(pIntent);
            if (title != null) {
                mBuilder.setContentTitle(title);
            }
            if (message != null) {
                mBuilder.setContentText(message);
            }
            // BigTextStyle lets a long message expand to full length. Its summary text and big
            // title are filled only when those values are non-null.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            if (message != null) {
                bigTextStyle.bigText(message);
                bigTextStyle.setSummaryText(message);
            }
            if (title != null) {
                bigTextStyle.setBigContentTitle(title);
            }
            mBuilder.setStyle(bigTextStyle);
            // Priority 2 is PRIORITY_MAX. It controls heads-up display only before Android 8. From
            // Android 8 on, the channel importance set below decides this.
            mBuilder.setPriority(2);

            // A builder holds one style, so the picture style replaces the text style set above.
            // Its summary text is the message, which may be null.
            if (bitmap != null) {
                mBuilder.setLargeIcon(bitmap);
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
                bigPictureStyle.setSummaryText(message);
                mBuilder.setStyle(bigPictureStyle);
            }

            // The explicit sound URI is set only when the push asked for sound ("sound" is stored
            // as the item's live flag).
            if (withSound) {
                mBuilder.setSound(defaultSoundUri);
            }

            Logger.debug(TAG, "Display notification " + id + " -- title: " + title + " message: " + message);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android 8 on, a notification must belong to a channel. Once the system has a
            // channel, calling createNotificationChannel again with the same id does not change
            // its sound or importance. This step runs only when a default notification sound URI
            // resolves.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (defaultSoundUri != null) {
                    // 2 is DEFAULT_VIBRATE, which replaces the earlier DEFAULT_ALL. This leaves
                    // the sound to the channel's settings on these versions.
                    mBuilder.setDefaults(2);
                    AudioAttributes attributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build();
                    NotificationChannel notificationChannel = new NotificationChannel("tvone_connect_02",
                            "Bimbel SMARRT Notification",
                            NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setSound(defaultSoundUri, attributes);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            // Posting with an id that is already shown replaces that notification. Ids come from
            // NotificationHelper.nextId, so each push normally gets its own slot.
            notificationManager.notify(id, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without an image URL the notification is shown at once with no picture. Otherwise the
     * picture is fetched off the main thread and the notification is posted from the main thread.
     * If the connection fails, the exception is printed and no notification appears at all. If the
     * bytes cannot be decoded, decodeStream returns null and the notification shows without a
     * picture.
     */
    private void showNotificationWithImage(final int id, final String title, final String message, final String imageUrl, final Intent intent, final boolean withSound) {
        if (imageUrl != null) {
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL ulrn = new URL(imageUrl);
                        URLConnection con = ulrn.openConnection();
                        InputStream is = con.getInputStream();
                        final Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(is);
                        } finally {
                            // Closing in finally frees the connection's stream even when decoding
                            // throws.
                            is.close();
                        }

                        // showNotification runs on the main thread, like the calls that skip the
                        // download.
                        Application.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                showNotification(id, title, message, bitmap, intent, withSound);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            showNotification(id, title, message, (Bitmap) null, intent, withSound);
        }
    }

    /**
     * The item's position holds the push mode. Each mode chooses the title, message, sound flag
     * and tap intent from fields that onMessageReceived stored in the item. Modes 4 to 6 finish
     * asynchronously after an image download. Unknown modes do nothing here beyond the id
     * assignment and the possible save.
     */
    private void handlePushAction(final ScheduleItem item) {
        final int action = item.getPosition();
        Intent intent = null;
        String title;
        String message;
        boolean withSound;
        String imageUrl;
        // The id is taken before saving so that the stored inbox entry carries the same id as the
        // notification it belongs to.
        final int notificationId = NotificationHelper.getInstance().nextId();
        item.setSourceId(notificationId);

        // Mode 7 only triggers a refresh and never shows a notification, so it is never stored in
        // the inbox even when "stored" is true.
        if (item.isRemindable() && action != 7) {
            InboxRepository.getInstance().save(item);
        }

        Logger.debug(TAG, "action push type: " + action);

        if (action == 1) {
            intent = InboxDetailsActivity.createIntent(this, item);
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above the target when the target is
            // already in the task, so the tap does not pile up copies.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            title = item.getTitle();
            message = item.getDescription();
            withSound = item.isLive();
            showNotification(notificationId, title, message, (Bitmap) null, intent, withSound);
        } else if (action == 2) {
            // For mode 2, thumbnailUrl holds the message's "link" value. When the item is not
            // highlighted, that value is the page the web view opens, and it is not used as a
            // picture.
            imageUrl = item.getThumbnailUrl();
            title = item.getTitle();
            message = item.getDescription();
            withSound = item.isLive();
            item.getLabel();

            if (!item.isHighlighted()) {
                intent = WebviewActivity.createIntent(this, title, imageUrl);
            } else {
                intent = InboxDetailsActivity.createIntent(this, item);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            showNotification(notificationId, title, message, (Bitmap) null, intent, withSound);
        } else if (action == 3) {
            imageUrl = item.getThumbnailUrl();
            title = item.getTitle();
            message = item.getDescription();
            withSound = item.isLive();

            // Mode 3 chooses between the same two screens as mode 2: inbox details when
            // highlighted, otherwise the web view on the "link" value kept in thumbnailUrl. No
            // picture is downloaded.
            if (item.isHighlighted()) {
                intent = InboxDetailsActivity.createIntent(this, item);
            } else {
                intent = WebviewActivity.createIntent(this, title, imageUrl);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            showNotification(notificationId, title, message, (Bitmap) null, intent, withSound);
        } else if (action == 4) {
            // For mode 4, thumbnailUrl is a picture URL. The tap always opens inbox details. A
            // missing or unreachable URL throws inside the runnable, the catch prints it, and
            // nothing is shown.
            imageUrl = item.getThumbnailUrl();
            // The anonymous Runnable can only capture final locals, hence the copy.
            final String finalImageUrl = imageUrl;
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL ulrn = new URL(finalImageUrl);
                        URLConnection con = ulrn.openConnection();
                        InputStream is = con.getInputStream();
                        final Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(is);
                        } finally {
                            is.close();
                        }

                        Application.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The intent is built only after the download finishes, on the
                                // main thread, and uses the service as its Context.
                                Intent intent = InboxDetailsActivity.createIntent(PushGCMListener.this, item);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                showNotification(notificationId, item.getTitle(), item.getDescription(), bitmap, intent, item.isLive());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (action == 5) {
            // For mode 5, thumbnailUrl is the picture and link is the "click" page. The click page
            // is opened in the web view unless the item is highlighted.
            imageUrl = item.getThumbnailUrl();
            final String link = item.getLink();
            final String finalImageUrl1 = imageUrl;
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL ulrn = new URL(finalImageUrl1);
                        URLConnection con = ulrn.openConnection();
                        InputStream is = con.getInputStream();
                        final Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(is);
                        } finally {
                            is.close();
                        }

                        Application.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = null;
                                if (item.isHighlighted()) {
                                    intent = InboxDetailsActivity.createIntent(PushGCMListener.this, item);
                                } else {
                                    intent = WebviewActivity.createIntent(PushGCMListener.this, item.getTitle(), link);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                showNotification(notificationId, item.getTitle(), item.getDescription(), bitmap, intent, item.isLive());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (action == 6) {
            // For mode 6 the navigation request was attached by the menu lookup in
            // onMessageReceived. Unlike modes 4 and 5, a null image skips the download and the
            // notification is still shown without a picture.
            final ContentRequest request = item.getNavigation();
            imageUrl = item.getThumbnailUrl();
            final String image = imageUrl;
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {

                        Bitmap img = null;
                        if (image != null) {
                            URL ulrn = new URL(image);
                            URLConnection con = ulrn.openConnection();
                            InputStream is = con.getInputStream();
                            try {
                                img = BitmapFactory.decodeStream(is);
                            } finally {
                                is.close();
                            }
                        }
                        // img is reassigned above, so a final copy is needed for capture by the
                        // inner Runnable.
                        final Bitmap old = img;

                        Application.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = null;
                                // The open_browser content type opens inbox details. Every other
                                // type gets an intent built by ActivityNavigator from the title
                                // and the request.
                                if (request.getContentType() == ContentType.open_browser) {
                                    intent = InboxDetailsActivity.createIntent(PushGCMListener.this, item);
                                } else {
                                    intent = ActivityNavigator.getInstance().
                                            createMenuIntent(item.getTitle(), request, getApplicationContext());
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                showNotification(notificationId, item.getTitle(), item.getDescription(), old, intent, item.isLive());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (action == 7) {
            // Mode 7 shows no notification and only asks Application to refresh its data.
            Application.getInstance().notifyRefresh();
        }
    }

    private int getNotificationIcon() {
        // From API 21 (Lollipop) on, the dedicated push drawable is used. Earlier versions get the
        // launcher mipmap.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_push_notif : R.mipmap.ic_launcher;
    }

    /**
     * Reads only the data payload. "pushmode" must be an integer string, otherwise parseInt
     * throws, the outer catch prints it and the message is dropped. Boolean.parseBoolean gives
     * true only for "true" in any case, so a missing "stored", "sound" or "ob" means false. A
     * pushmode with no matching branch is ignored.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        Logger.debug(TAG, "[GCM] Raw: " + remoteMessage.toString());
        Logger.debug(TAG, "[GCM] Data: " + data.toString());

        try {
            final int action = Integer.parseInt(data.get("pushmode"));
            boolean remindable = Boolean.parseBoolean(data.get("stored"));
            boolean withSound = Boolean.parseBoolean(data.get("sound"));
            // The default title applies only when the key is absent. "msg" may be missing, which
            // leaves the message null and lets showNotification skip it.
            String title = data.containsKey("title") ? data.get("title") : "Bimbel SMARRT";
            String message = data.get("msg");
            // The item's imageUrl field stores the highlight flag as "1" or "0", not a picture
            // address. For example, "ob" = "true" sets isHighlighted to true and imageUrl to "1".
            // Picture and page addresses go into thumbnailUrl and link.
            String imageUrl = "0";
            boolean isHighlighted = false;
            if (data.get("ob") != null) {
                isHighlighted = Boolean.parseBoolean(data.get("ob"));
                imageUrl = isHighlighted ? "1" : "0";
            }

            // position carries the push mode, and live carries the sound flag. startTime is the
            // receive time. sourceId stays 0 until a notification id is assigned.
            final ScheduleItem newItem = new ScheduleItem();
            newItem.setPosition(action);
            newItem.setImageUrl(imageUrl);
            newItem.setTitle(title);
            newItem.setDescription(message);
            newItem.setLive(withSound);
            newItem.setRemindable(remindable);
            newItem.setSourceId(0);
            newItem.setHighlighted(isHighlighted);
            newItem.setStartTime(new Date());

            if (action == 1) {
                //handle normal push notification
                handlePushAction(newItem);
            } else if (action == 2 || action == 3) {
                // Modes 2 and 3 both keep "link" in thumbnailUrl, where handlePushAction reads it
                // as the web view address. Mode 2 also keeps "show" as the label.
                String linkUrl = data.get("link");
                if (action == 2) {
                    String label = data.get("show");
                    newItem.setThumbnailUrl(linkUrl);
                    newItem.setLabel(label);
                } else {
                    newItem.setThumbnailUrl(linkUrl);
                }
                //handle open link push notification
                handlePushAction(newItem);
            } else if (action == 4) {
                // In mode 4, "link" is the picture URL that handlePushAction downloads.
                String url = data.get("link");
                newItem.setThumbnailUrl(url);
                handlePushAction(newItem);
            } else if (action == 5) {
                // In mode 5, "link" is the picture and "click" is the page opened on tap.
                String link = data.get("link");
                String click = data.get("click");

                newItem.setThumbnailUrl(link);
                newItem.setLink(click);
                handlePushAction(newItem);
            } else if (action == 6) {
                //handle open menu notification
                final String menuId = data.get("menu_id");
                // An empty "img" is ignored, so thumbnailUrl stays unset and no download is
                // attempted later.
                if (data.get("img") != null) {
                    String img = data.get("img");
                    if (!img.isEmpty()) {
                        newItem.setThumbnailUrl(img);
                    }
                }

                // Without "menu_id" there is no lookup, so mode 6 shows nothing.
                if (menuId != null) {
                    // Expects a JSON reply whose "status" equals "ok" in any case and that holds a
                    // "results" object. Only one of next_menu, next_question or next_upload is
                    // used, checked in that order, so when several are present the first one wins.
                    Response.Listener<JSONObject> successListener =
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject result) {
                                    Logger.debug(TAG, result.toString());
                                    try {
                                        if (result.getString("status").equalsIgnoreCase("ok")) {
                                            JSONObject results = result.getJSONObject("results");
                                            JSONObject nextMenu = null;
                                            boolean showVideoUploadNotification = false;
                                            if (results.has("next_menu")) {
                                                nextMenu = results.getJSONObject("next_menu");
                                            } else if (results.has("next_question")) {
                                                nextMenu = results.getJSONObject("next_question");
                                            } else if (results.has("next_upload")) {
                                                nextMenu = results.getJSONObject("next_upload");
                                                showVideoUploadNotification = true;
                                            }
                                            // The next item must have "url", "type_item", "method"
                                            // and "use_session", or getString and getBoolean throw
                                            // into the catch below. A method of "POST" in any case
                                            // maps to 2, and anything else maps to 1. For example,
                                            // "post" gives 2 and "GET" gives 1.
                                            if (nextMenu != null) {
                                                //open next menu
                                                String url = nextMenu.getString("url");
                                                String typeItem = nextMenu.getString("type_item");
                                                String method = nextMenu.getString("method");
                                                boolean withSession = nextMenu.getBoolean("use_session");
                                                int methodInt = 1;
                                                if (method.equalsIgnoreCase("POST")) {
                                                    methodInt = 2;
                                                }

                                                ContentRequest request = new ContentRequest(
                                                        ContentType.getTypeContent(typeItem),
                                                        url,
                                                        methodInt,
                                                        withSession);

                                                newItem.setNavigation(request);
                                                // A next menu or question goes through
                                                // handlePushAction with position still 6, so
                                                // ActivityNavigator builds the tap intent there. An
                                                // upload builds its own intent from the whole
                                                // results object instead.
                                                if (!showVideoUploadNotification) {
                                                    handlePushAction(newItem);
                                                } else {
                                                    UploadMenu uploadMenu = UploadMenu.parse(results);
                                                    Intent intent = VideoUpload.createFileUploadIntent(getApplicationContext(), uploadMenu);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    final int notificationId = NotificationHelper.getInstance().nextId();
                                                    // The menu address is the base URL plus two path
                                                    // segments, the white label id and then the menu id.
                                                    // For menu_id "42" that gives base/<white label
                                                    // id>/42.
                                                    String url1 = ApiManager.getInstance().pushOpenMenuUrl +
                                                            "/" +
                                                            getString(R.string.white_label_id)+
                                                            "/"+
                                                            menuId;
                                                    ContentRequest request1 = new ContentRequest(
                                                            ContentType.upload_menu,
                                                            url1,
                                                            1,
                                                            false);
                                                    // The id is set before saving so that the inbox
                                                    // entry matches the notification shown.
                                                    newItem.setSourceId(notificationId);
                                                    newItem.setNavigation(request1);

                                                    showNotificationWithImage(notificationId, newItem.getTitle(),
                                                            newItem.getDescription(),
                                                            newItem.getThumbnailUrl(),
                                                            intent,
                                                            newItem.isLive());

                                                    if (newItem.isRemindable() && action != 7) {
                                                        InboxRepository.getInstance().save(newItem);
                                                    }
                                                }
                                            } else {
                                                // With no next step, results itself describes the
                                                // content. Without "type_item" the push is dropped
                                                // without a notification.
                                                if (!results.has("type_item")) {
                                                    return;
                                                }
                                                ContentType contentType = ContentType.getTypeContent(results.getString("type_item"));
                                                String url1 = ApiManager.getInstance().pushOpenMenuUrl +
                                                        "/" +
                                                        getString(R.string.white_label_id)+
                                                        "/"+
                                                        menuId;
                                                ContentRequest request = new ContentRequest(contentType,
                                                        url1,
                                                        1,
                                                        false);
                                                newItem.setNavigation(request);

                                                // A null content type ends handling without a
                                                // notification or an inbox save.
                                                if (contentType == null) {
                                                    return;
                                                }
                                                Intent intent = null;
                                                // Only video streaming, video category and deeplink
                                                // content produce an intent. Any other type, or a
                                                // deeplink that does not parse, leaves intent null,
                                                // and nothing is shown.
                                                if (contentType == ContentType.video_streaming) {
                                                    ContentItem item = ContentItem.fromJson(results);
                                                    intent = VODDetailsActivity.createVideoIntent(getApplicationContext(), item);
                                                } else if (contentType == ContentType.video_category) {
                                                    ContentItem item = ContentItem.fromJson(results);
                                                    intent = VODActivity.createIntent(getApplicationContext(), item);
                                                } else if (contentType == ContentType.deeplink) {
                                                    Deeplink deeplink = Deeplink.fromJson(results);
                                                    if (deeplink != null) {
                                                        intent = DeepLinkActivity.createDeepLinkIntent(getApplicationContext(), "external", deeplink);
                                                    }
                                                }
                                                if (intent == null) {
                                                    return;
                                                }

                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // This path skips handlePushAction, so the id is
                                                // assigned here and the inbox save below is done by
                                                // hand.
                                                final int notificationId = NotificationHelper.getInstance().nextId();
                                                newItem.setSourceId(notificationId);

                                                showNotificationWithImage(notificationId, newItem.getTitle(),
                                                        newItem.getDescription(),
                                                        newItem.getThumbnailUrl(),
                                                        intent,
                                                        newItem.isLive());

                                                if (newItem.isRemindable() && action != 7) {
                                                    InboxRepository.getInstance().save(newItem);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A missing key or a wrong type in the reply raises
                                        // JSONException, which ends up here, so the push shows
                                        // nothing.
                                        e.printStackTrace();
                                    }
                                }
                            };
                    // A failed lookup is only logged, and no notification is shown.
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error(TAG, error.toString());
                        }
                    };

                    // ImmutableMap keeps insertion order, so white_label_id always comes before
                    // menu_id. The signed-in branch depends on that order when it turns the values
                    // into URL segments.
                    Map<String, String> paramMenu = ImmutableMap.<String, String>builder()
                            .put("white_label_id", getString(R.string.white_label_id))
                            .put("menu_id", menuId)
                            .build();

                    String urlBuilder = ApiManager.getInstance().pushOpenMenuUrl;

                    // The account state defaults to guest when no value is stored, and that sends
                    // the lookup down the GET branch.
                    String accountState = PropertyDao.getInstance().getValueOrDefault(
                            PropertyDao.GLOBAL_USER,
                            Application.getInstance().getString(R.string.account_state_prop),
                            PropertyDao.ACCOUNT_GUEST);

                    // Signed-in users get a POST to base/<white label id>/<menu id> with username,
                    // user id and session id as the form body. Guests get a GET on the base URL,
                    // with paramMenu and an empty map passed to getForm.
                    if (accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
                        // Missing account values are sent as empty strings, so the session map
                        // never holds nulls.
                        String userName = PropertyDao.getInstance().getValueOrDefault(
                                PropertyDao.GLOBAL_USER,
                                Application.getInstance().getString(R.string.account_username_prop),
                                "");
                        String userId = PropertyDao.getInstance().getValueOrDefault(
                                PropertyDao.GLOBAL_USER,
                                Application.getInstance().getString(R.string.account_user_id_prop),
                                "");
                        String sessionId = PropertyDao.getInstance().getValueOrDefault(
                                PropertyDao.GLOBAL_USER,
                                Application.getInstance().getString(R.string.account_session_id_prop),
                                "");

                        Map<String, String> paramSession = ImmutableMap.<String, String>builder()
                                .put("username", userName)
                                .put("user_id", userId)
                                .put("session_id", sessionId)
                                .build();

                        // menu parameter values become path segments of the URL
                        if (paramMenu.size() != 0) {
                            // Only the values are appended and the keys are dropped, for example
                            // base + "/" + label id + "/" + menu id.
                            Iterator iterator = paramMenu.keySet().iterator();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                String value = paramMenu.get(key);
                                urlBuilder += "/" + value;
                            }
                        }

                        ApiManager.getInstance().postForm(TAG, urlBuilder, successListener, errorListener, paramSession);
                    } else {
                        ApiManager.getInstance().getForm(TAG, urlBuilder, successListener, errorListener, paramMenu, Collections.EMPTY_MAP);
                    }
                }
            } else if (action == 7) {
                //refresh data
                handlePushAction(newItem);
            } else if (action == 8) {
                //send data
                Application.getInstance().notifyData(data);
            }
        } catch (Exception e) {
            // Catches failures from parsing, item building and request setup, for example a
            // non-numeric pushmode. The message is then dropped with only a printed stack trace.
            e.printStackTrace();
        }
    }
}
