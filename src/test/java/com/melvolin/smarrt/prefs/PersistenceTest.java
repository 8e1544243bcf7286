/*
 * Checks the app's SQLite schema and the DAOs that read and write it, against the database the
 * Application sets up when Robolectric starts it. Each test writes through PropertyDao, CacheDao
 * or InboxDao and checks both what the DAO or InboxRepository reads back and, through count, the
 * rows actually stored, so an update that silently inserts a second row is caught.
 */
package com.melvolin.smarrt.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvolin.smarrt.service2.AppDatabaseHelper;
import com.melvolin.smarrt.service2.InboxRepository;
import com.melvolin.smarrt.ui.content.ScheduleItem;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app's SQLite tables as the Application sets them up at start. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    /**
     * Only the ? values are bound from args; table and where are joined into the SQL text, so they
     * must be fixed strings in the test.
     */
    private static int count(String table, String where, String... args) {
        Cursor c = AppDatabaseHelper.getInstance().getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, args);
        try {
            // COUNT(*) always yields exactly one row, so moveToFirst succeeds and getInt gives 0
            // when nothing matches.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            // The finally closes the cursor even when reading it throws.
            c.close();
        }
    }

    @Test
    public void allThreeTablesExistAfterTheApplicationStarts() {
        SQLiteDatabase db = AppDatabaseHelper.getInstance().getReadableDatabase();
        // getVersion reads SQLite's user_version, the schema version the helper left on the
        // database.
        assertEquals(2, db.getVersion());
        for (String table : new String[] {"property", "cacheendpoint", "inboxhistory"}) {
            // sqlite_master has one row per table, so a count of 1 means the table exists once;
            // the name is the message so a failure says which table.
            assertEquals(table, 1, count("sqlite_master", "type = 'table' AND name = ?", table));
        }
    }

    @Test
    public void propertySetValueUpdatesTheOneRowOfAUserAndKey() {
        PropertyDao dao = PropertyDao.getInstance();
        assertEquals("dflt", dao.getValueOrDefault(PropertyDao.GLOBAL_USER, "k", "dflt"));
        dao.setValue(PropertyDao.GLOBAL_USER, "k", "1");
        // The second write to the same user and key must replace the first, which the row count
        // below proves.
        dao.setValue(PropertyDao.GLOBAL_USER, "k", "2");
        // The same key under another user is a separate row and survives the delete of the global
        // one.
        dao.setValue("other", "k", "3");
        assertEquals("2", dao.getValue(PropertyDao.GLOBAL_USER, "k"));
        assertEquals(1, count("property", "userid = ? AND key = ?", PropertyDao.GLOBAL_USER, "k"));
        assertEquals("3", dao.getValue("other", "k"));
        dao.deleteValue(PropertyDao.GLOBAL_USER, "k");
        assertNull(dao.getValue(PropertyDao.GLOBAL_USER, "k"));
        assertEquals("3", dao.getValue("other", "k"));
    }

    @Test
    public void cacheUpsertReplacesTheResponseOfATagAndKeepsItsEndpoint() {
        CacheDao dao = CacheDao.getInstance();
        assertNull(dao.getResponseByTag("landing_page"));
        dao.upsert("landing_page", "http://h/feed", "{\"v\":1}", 1L);
        // Upserting the same tag again replaces the response but keeps the endpoint stored first,
        // so the new endpoint finds nothing.
        dao.upsert("landing_page", "http://h/other", "{\"v\":2}", 2L);
        assertEquals("{\"v\":2}", dao.getResponseByTag("landing_page"));
        assertEquals("{\"v\":2}", dao.getResponseByEndpoint("http://h/feed"));
        assertNull(dao.getResponseByEndpoint("http://h/other"));
        // One row per tag after two upserts shows the second call updated rather than inserted.
        assertEquals(1, count("cacheendpoint", "tag = ?", "landing_page"));
        dao.deleteByTag("landing_page");
        assertNull(dao.getResponseByTag("landing_page"));
    }

    @Test
    public void inboxRowsReadBackThroughTheRepositoryWithTheirNavigationAndDeleteById() {
        ContentRequest nav = new ContentRequest(ContentType.rich_media, "http://h/article/7", 2, true);
        // a guest's pushes are kept under user id "0000", the id the repository reads them with
        InboxDao.getInstance().insert("0000", 3, "Title", "Message", true, "badge", null, "click",
                1234L, ContentRequest.toJson(nav), 42);

        List<ScheduleItem> inbox = InboxRepository.getInstance().getInbox();
        assertEquals(1, inbox.size());
        ScheduleItem item = inbox.get(0);
        assertEquals("Title", item.getTitle());
        assertEquals(3, item.getPosition());
        assertEquals(42, item.getSourceId());
        assertEquals(ContentType.rich_media, item.getNavigation().getType());
        assertEquals("http://h/article/7", item.getNavigation().getUrl());

        // deleteById returns the number of rows removed, 1 here, after which the inbox reads back
        // empty.
        assertEquals(1, InboxDao.getInstance().deleteById(item.getId()));
        assertTrue(InboxRepository.getInstance().getInbox().isEmpty());
    }
}
