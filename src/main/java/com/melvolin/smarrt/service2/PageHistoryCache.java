/*
 * Stores raw response strings in the cache database through CacheDao, each under a tag and an
 * endpoint with a timestamp taken at save time, and parses them back into JSONObjects on read.
 * Writes run on background tasks, so a read straight after a save may not see it yet. initialize
 * prunes rows older than expiryDays, measured from local midnight. Rows tagged "landing_page" and
 * "humberger_menu" are kept regardless of age.
 */
package com.melvolin.smarrt.service2;

import android.content.Context;
import android.database.Cursor;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.network.ApiLifecycle;
import com.melvolin.smarrt.prefs.CacheDao;
import com.melvolin.smarrt.util.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All the operations are performed against the cache database.
 */
public class PageHistoryCache implements ApiLifecycle {
    private static final String logTag = PageHistoryCache.class.getSimpleName();

    /**
     * The age limit in days. 5 days is 5 * 86,400,000 = 432,000,000 ms, well within int range.
     */
    private int expiryDays = 5;
    private static volatile PageHistoryCache instance;

    private PageHistoryCache(final Context context) {
    }

    public static PageHistoryCache getInstance() {
        return instance;
    }

    /**
     * Returns null when nothing is stored for endpoint. A stored string that is not valid JSON
     * throws JSONException to the caller.
     */
    public JSONObject getCachedJson(String endpoint) throws JSONException {
        CacheDao dao = CacheDao.getInstance();
        String payload = dao.getResponseByEndpoint(endpoint);

        return payload != null ? new JSONObject(payload) : null;
    }

    public void saveLandingPageEvent(final String endpoint, final String landingPageRaw){
        Application.getInstance().runInBackground(new Runnable() {

            @Override
            public void run() {
                long timestamp = new Date().getTime();
                // A fixed tag that getLandingPage reads back and that the prune in initialize
                // skips.
                CacheDao.getInstance().upsert("landing_page", endpoint, landingPageRaw, timestamp);
            }
        });
    }

    /**
     * Entries saved under any tag other than "landing_page" or "humberger_menu" are subject to the
     * expiry prune in initialize.
     */
    public void saveTaggedEntry(final String tag, final String endpoint, final String message) {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                long timestamp = new Date().getTime();

                CacheDao.getInstance().upsert(tag, endpoint, message, timestamp);
            }
        });
    }

    @Override
    public void initialize() {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                Calendar today = new GregorianCalendar();
                // Midnight at the start of today in the default time zone, so age is measured to
                // the day boundary rather than to the current moment.
                Calendar todayChangesTime = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

                CacheDao dao = CacheDao.getInstance();
                Cursor cursor = dao.queryAll();

                // A missing or empty result returns early, closing the cursor if one exists.
                if(cursor == null || cursor.getCount() == 0 ) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }

                try {
                    if (cursor.moveToLast()) {
                        // Walks the rows from last to first. A continue inside a do-while still
                        // runs moveToPrevious, so skipped rows do not stop the walk.
                        do  {
                            String tag;
                            tag = cursor.getString(cursor.getColumnIndex("tag"));

                            if(tag.equalsIgnoreCase("humberger_menu") || tag.equalsIgnoreCase("landing_page")){
                                continue;
                            }

                            long dbDate = cursor.getLong(cursor.getColumnIndex("timestamp"));

                            long delta = todayChangesTime.getTime().getTime() - dbDate;

                            Logger.debug(logTag, "delta -- " + delta + " expired -- " + (expiryDays * 86400000));

                            // A row saved at noon six days ago has a delta of 5.5 days, above the
                            // 5-day limit, and is deleted. A row saved at noon five days ago has
                            // 4.5 days and stays. Deletion goes through deleteByTag with the row's
                            // tag.
                            if (delta > (expiryDays * 86400000)) {
                                dao.deleteByTag(tag);
                            }
                        } while (cursor.moveToPrevious());
                    }
                }
                finally {
                    cursor.close();
                }
            }
        });
    }


    public void saveHamburgerMenuEvent(final String endpoint, final String menuRaw) {
        Application.getInstance().runInBackground(new Runnable() {

            @Override
            public void run() {
                long timestamp = new Date().getTime();
                // The tag is spelled "humberger_menu" to match getHamburgerMenu and the prune
                // exclusion. Changing one spelling without the others breaks the lookup.
                CacheDao.getInstance().upsert("humberger_menu", endpoint, menuRaw, timestamp);
            }
        });
    }

    /**
     * Returns null when no landing_page entry exists; invalid JSON throws JSONException.
     */
    public JSONObject getLandingPage() throws JSONException {
        CacheDao dao = CacheDao.getInstance();
        String payload = dao.getResponseByTag("landing_page");

        return payload != null ? new JSONObject(payload) : null;
    }

    public JSONObject getHamburgerMenu() throws JSONException{
        CacheDao dao = CacheDao.getInstance();
        String payload = dao.getResponseByTag("humberger_menu");

        return payload != null ? new JSONObject(payload) : null;
    }

    static {
        // Created at class load and registered with the Application object.
        instance = new PageHistoryCache(Application.getInstance().getApplicationContext());

        Application.getInstance().addObject(instance);
    }
}
