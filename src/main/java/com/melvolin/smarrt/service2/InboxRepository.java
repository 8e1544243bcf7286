/*
 * Reads, stores and deletes inbox messages for the current user through InboxDao, turning each
 * stored row into a ScheduleItem. The user id comes from PropertyDao, with "0000" as the default.
 * getInbox walks the returned cursor from its last row to its first and maps each row with
 * readMessage, which also rebuilds the item's navigation request from a stored JSON endpoint. save
 * does the reverse, inserting an item on a background task, and deleteMessage forwards straight to
 * the DAO. The one instance is built in the static initializer and registered with Application, so
 * Application must already exist when this class is first loaded.
 */
package com.melvolin.smarrt.service2;

import android.content.Context;
import android.database.Cursor;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.ApiLifecycle;
import com.melvolin.smarrt.prefs.InboxDao;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.ui.content.ScheduleItem;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class InboxRepository implements ApiLifecycle {

    private static final String TAG = "h";

    /**
     * Assigned once by the static block; the constructor ignores its context, so no state is kept
     * beyond this reference.
     */
    private static volatile InboxRepository instance;
    /**
     * Fallback id when no user property is stored; save uses the same "0000" as a literal instead
     * of this field.
     */
    private final String defaultUserId = "0000";

    static {
        instance = new InboxRepository(Application.getInstance().getApplicationContext());
        Application.getInstance().addObject(instance);
    }

    private InboxRepository(Context context) {
    }

    public static InboxRepository getInstance() {
        return instance;
    }

    /**
     * Lifecycle hook with nothing to prepare, since every call reads the DAOs afresh.
     */
    @Override
    public void initialize() {
    }

    public List<ScheduleItem> getInbox() {

        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_user_id_prop), defaultUserId);

        // A stored but empty user id skips the query entirely and yields an empty list.
        if (!userId.isEmpty()) {

            Cursor cursor = InboxDao.getInstance().queryByUserId(userId);

            // A null or empty cursor is closed and answered with Collections.emptyList(), which is
            // immutable, unlike the ArrayList returned when rows exist.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return Collections.emptyList();
            }

            List<ScheduleItem> inbox = new ArrayList<ScheduleItem>();
            try {

                // Order follows the DAO's row order reversed: rows A, B, C come back as the list
                // C, B, A.
                if (cursor.moveToLast()) { // newest entries first
                    do {
                        ScheduleItem item = readMessage(cursor);
                        Logger.debug(TAG, "inbox -- list - title: " + item.getTitle() + " message: " + item.getDescription());
                        inbox.add(item);
                    } while (cursor.moveToPrevious());
                }

            } finally {
                // Runs even when readMessage throws, so the cursor is never left open.
                cursor.close();
            }
            return inbox;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Columns are looked up by name on every call. The stored timestamp is passed to Date as
     * milliseconds, and sound is true only for exactly 1, so 0 or 2 both give false.
     */
    private ScheduleItem readMessage(Cursor cursor) {
        int index = cursor.getInt(cursor.getColumnIndex("id"));

        String userId = cursor.getString(cursor.getColumnIndex("userid"));

        int pushtype = cursor.getInt(cursor.getColumnIndex("pushtype"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String message = cursor.getString(cursor.getColumnIndex("message"));
        boolean sound = cursor.getInt(cursor.getColumnIndex("sound")) == 1;
        String badge = cursor.getString(cursor.getColumnIndex("badge"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String click = cursor.getString(cursor.getColumnIndex("click"));
        long sent_dt = cursor.getLong(cursor.getColumnIndex("timestamp"));

        int notif_id = cursor.getInt(cursor.getColumnIndex("notifid"));

        Date date = new Date(sent_dt);

        String endpoint = cursor.getString(cursor.getColumnIndex("endpoint"));

        ScheduleItem item = new ScheduleItem(index, pushtype, title, message, date, sound, badge, image, click);
        // The notifid column becomes the source id, which save writes back through getSourceId.
        item.setSourceId(notif_id);

        // A missing, empty or unparsable endpoint leaves navigation unset; parse errors are
        // printed and the item is still returned.
        if (endpoint != null && !endpoint.isEmpty()) {
            try {
                JSONObject navigation = new JSONObject(endpoint);
                item.setNavigation(ContentRequest.fromJson(navigation));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return item;
    }

    /**
     * Runs synchronously on the caller's thread, unlike save.
     */
    public int deleteMessage(int id) {
        return InboxDao.getInstance().deleteById(id);
    }

    /**
     * Returns before the insert happens. The stored timestamp is the moment the background task
     * runs, not the item's own date, and navigation is stored as JSON or as null when absent.
     */
    public void save(final ScheduleItem item) {

        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_user_id_prop), "0000");

                JSONObject obj = null;
                if (item.getNavigation() != null) {
                    obj = ContentRequest.toJson(item.getNavigation());
                }

                Logger.debug(TAG, "notif ID -- "+item.getSourceId());

                InboxDao.getInstance().insert(userId, item.getPosition(), item.getTitle(), item.getDescription(), item.isLive(), item.getImageUrl(), item.getThumbnailUrl(), item.getLink(), new Date().getTime(), obj, item.getSourceId());
            }
        });
    }
}
