package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.ui.LoadActivity;
import com.melvolin.smarrt.ui.MainActivity;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start chain, the loader gate, and session errors that sign the user out. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the cold start runs first, before any method has loaded the app
public class StartChainTest {

    /** Home opened before the app has loaded goes to the loader, which runs MainService and comes back home with the feed. */
    @Test
    public void coldStartGoesThroughTheLoaderToTheFeed() throws Exception {
        MainActivity early = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toLoader = started(early);
        assertEquals(LoadActivity.class.getName(), toLoader.getComponent().getClassName());

        LoadActivity loader = Robolectric.buildActivity(LoadActivity.class, toLoader).setup().get();
        AppDriver.runStartedServices();
        Intent toHome = started(loader);
        assertTrue(Application.getInstance().isInitialized());
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        assertTrue(loader.isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, toHome).setup().get();
        waitFor(home, "Quick Maths");
    }

    /** A session the server no longer knows (1103) shows the session dialog; OK signs the user out and reopens home. */
    @Test
    public void endedSessionSignsTheUserOutAndReopensHome() throws Exception {
        String session = SignedInUser.signIn("rina@example.com", "rina123").getString("session_id");
        // the session ends elsewhere (signed out on another device)
        SignedInUser.post("logout", new JSONObject().put("session_id", session));

        MainActivity home = AppDriver.launch(MainActivity.class);
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.session_invalid_message), shadowOf(dialog).getMessage().toString());
        // the points never arrived, so nothing was stored for them
        assertNull(SignedInUser.stored(R.string.account_point_prop));

        ok(dialog);
        Intent reopened = shadowOf(Application.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(PropertyDao.ACCOUNT_GUEST, SignedInUser.stored(R.string.account_state_prop));
        assertNull(SignedInUser.stored(R.string.account_session_id_prop));
        assertNull(SignedInUser.stored(R.string.account_username_prop));
    }
}
