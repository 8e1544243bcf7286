/*
 * Robolectric tests of the signed-in account screens, each run against the test server with rina
 * signed in by the @Before step unless a test signs in as budi at its start. A test builds the
 * screen under test with Robolectric, waits for the server's answer, drives the views and then
 * checks both what the screen shows and what the server keeps, the latter read back through
 * SignedInUser.post with the session ids. Child screens such as the gallery, the crop screen and
 * the password screen do not return on their own here, so the tests take the started intent from
 * the shadow and feed a result back with receiveResult. The private helpers wait for loading, tap
 * the toolbar icon, pick from the photo sheet and read the visible pager page; FileImageDecoder
 * lets picked pictures decode under Robolectric.
 */
package com.melvolin.smarrt;

import static org.junit.Assert.assertArrayEquals;
import static com.melvolin.smarrt.AppDriver.error;
import static com.melvolin.smarrt.AppDriver.text;
import static com.melvolin.smarrt.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.RemoteConfigManager;
import com.melvolin.smarrt.ui.ChangePasswordActivity;
import com.melvolin.smarrt.ui.HistoryActivity;
import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.ProfileActivity;
import com.melvolin.smarrt.ui.ReferralActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** The signed-in account screens: profile (edit, photo, password, logout), referral, points history. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Runs before every test, so each one starts signed in as rina; tests that need another
     * account sign in as budi at their start.
     */
    @Before
    public void signInAsRina() throws Exception {
        SignedInUser.signIn("rina@example.com", "rina123");
    }

    /** Opens the profile and waits for the server's profile to fill it. */
    private static ProfileActivity openProfile() throws Exception {
        // setup() takes the activity through create, start and resume, so the profile's request to
        // the server is already under way when the wait begins.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        SwipeRefreshLayout loading = profile.findViewById(R.id.swipe_container);
        // The refresh indicator serves as the loading signal: the fields are read only after it
        // stops, with up to 20000 ms for the server's answer.
        AppDriver.waitUntil(() -> !loading.isRefreshing(), 20000);
        AppDriver.idle();
        return profile;
    }

    /** Taps the toolbar's edit/submit icon. */
    private static void tapToolbarIcon(Activity a) {
        // One menu id does two jobs: the first tap switches the form to editing (the name field
        // becomes enabled) and the next tap submits, so tests call this twice per edit.
        shadowOf(a).clickMenuItem(R.id.menu_icon);
        AppDriver.idle();
    }

    private static JSONObject serverProfile() throws Exception {
        // Reads the profile straight from the server with the session ids, bypassing the app, so a
        // check sees what the server kept rather than what the screen shows.
        return SignedInUser.post("profile", SignedInUser.ids()).getJSONObject("results");
    }

    // The profile shows the server's values; edit, change the name and province, submit,
    // confirm: the server keeps them and the screen closes.
    @Test
    public void profileShowsTheAccountAndSavesAnEdit() throws Exception {
        // Taken before the screen opens because the screen shows the number without its first two
        // characters, e.g. "628121110001" appears as "8121110001"; the save must still leave the
        // full value on the server.
        String phone = serverProfile().getString("phone_number");
        ProfileActivity profile = openProfile();
        assertEquals("rina@example.com", text(profile, R.id.email_tx));
        assertEquals("Rina Wulandari", text(profile, R.id.name_ed));
        assertEquals(phone.substring(2), text(profile, R.id.phone_ed));
        assertEquals("1996", text(profile, R.id.year_ed));
        Spinner province = profile.findViewById(R.id.state_spin);
        assertEquals("DKI Jakarta", province.getSelectedItem());
        assertFalse(profile.findViewById(R.id.name_ed).isEnabled());

        tapToolbarIcon(profile);
        assertTrue(profile.findViewById(R.id.name_ed).isEnabled());
        profile.findViewById(R.id.day_ed).performClick(); // the picker opens on the server's birth date
        DatePickerDialog picker = AppDriver.waitForDialog(DatePickerDialog.class);
        assertEquals(1996, picker.getDatePicker().getYear());
        // DatePicker months count from zero, so 3 is April: the picker opens on 12 April 1996.
        assertEquals(3, picker.getDatePicker().getMonth());
        assertEquals(12, picker.getDatePicker().getDayOfMonth());
        // Cancelling leaves the birth date as loaded, so only the name and province change in this
        // edit.
        picker.getButton(DatePickerDialog.BUTTON_NEGATIVE).performClick();
        type(profile, R.id.name_ed, "Rina Putri");
        // The province is chosen by its label, since the test does not rely on the list's order;
        // the matching position is selected.
        for (int i = 0; i < province.getCount(); i++) {
            if ("Bali".equals(province.getItemAtPosition(i))) province.setSelection(i);
        }
        AppDriver.idle();
        tapToolbarIcon(profile);
        AppDriver.confirm(profile.getString(R.string.update_profile_confirmation));
        AppDriver.ok("Your profile has been updated.");

        // The success message ends the edit, and the screen is expected to be finishing after it;
        // the name is checked both on the server and in the local store.
        assertTrue(profile.isFinishing());
        JSONObject saved = serverProfile();
        assertEquals("Rina Putri", saved.getString("fullname"));
        assertEquals("Bali", saved.getString("province"));
        assertEquals(phone, saved.getString("phone_number"));
        assertEquals("Rina Putri", SignedInUser.stored(R.string.account_name_prop));
    }

    // Profile rules: a name with other characters than letters, digits and spaces and an empty phone
    // are refused on the form; a phone typed with "+" and the country code is sent once-prefixed.
    @Test
    public void profileSaveChecksNameAndPhoneAndJoinsTheCountryCode() throws Exception {
        ProfileActivity profile = openProfile();
        tapToolbarIcon(profile);
        // The period makes the name break the letters, digits and spaces rule; both errors appear
        // only after the confirmation, so the form's checks run once the user confirms, and no
        // alert follows because nothing reaches the server.
        type(profile, R.id.name_ed, "Rina W.");
        type(profile, R.id.phone_ed, "");
        tapToolbarIcon(profile);
        AppDriver.confirm(profile.getString(R.string.update_profile_confirmation));
        assertEquals("The name may contain only letters, digits and spaces.", String.valueOf(error(profile, R.id.name_ed)));
        assertEquals("Please enter your phone number.", String.valueOf(error(profile, R.id.phone_ed)));
        assertNull(AppDriver.shownAlert());

        type(profile, R.id.name_ed, "Rina Wulandari");
        // Typed with a plus; the server ends up with "628129990001", the digits without the plus
        // and with a single 62 in front.
        type(profile, R.id.phone_ed, "+628129990001");
        tapToolbarIcon(profile);
        AppDriver.confirm(profile.getString(R.string.update_profile_confirmation));
        AppDriver.ok("Your profile has been updated.");
        assertEquals("628129990001", serverProfile().getString("phone_number"));
    }

    // From the profile, change the password; the server takes the new one and both the
    // password screen and the profile close.
    @Test
    public void changePasswordFromProfile() throws Exception {
        SignedInUser.signIn("budi@example.com", "budi123");
        ProfileActivity profile = openProfile();
        assertEquals("budi@example.com", text(profile, R.id.email_tx));
        profile.findViewById(R.id.change_password_btn).performClick();
        // peek leaves the intent queued for AppDriver.follow; the copy is needed later, because
        // receiveResult matches the returned result to this request.
        Intent started = shadowOf(profile).peekNextStartedActivity();
        ChangePasswordActivity change = AppDriver.follow(profile, ChangePasswordActivity.class);
        type(change, R.id.old_password_ed, "budi123");
        type(change, R.id.new_password_ed, "budi456");
        type(change, R.id.confirm_password_ed, "budi456");
        tapToolbarIcon(change);
        AppDriver.confirm(change.getString(R.string.change_password_confirmation));
        AppDriver.ok("Your password has been changed.");

        assertTrue(change.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The password screen's result is handed to the profile by hand; on RESULT_OK the profile
        // is expected to finish as well.
        shadowOf(profile).receiveResult(started, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertTrue(profile.isFinishing());
        // Logging in at the server with the new password proves the change took effect there, not
        // only on the screen.
        assertEquals("ok", SignedInUser.post("login", new JSONObject().put("username", "budi@example.com").put("password", "budi456")).getString("status"));
    }

    // Password-change refusals: a short new password and a confirmation that differs are stopped on the form;
    // a wrong old password gets the server's message and the screen stays.
    @Test
    public void changePasswordRefusesBadInputAndAWrongOldPassword() throws Exception {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.old_password_ed, "rina123");
        // "rina4" has five characters, below the minimum of 6, and "rina45" differs from it, so
        // one tap yields both field errors.
        type(change, R.id.new_password_ed, "rina4");
        type(change, R.id.confirm_password_ed, "rina45");
        tapToolbarIcon(change);
        AppDriver.confirm(change.getString(R.string.change_password_confirmation));
        assertEquals("The new password must be 6 to 30 characters, letters and digits only.", String.valueOf(error(change, R.id.new_password_ed)));
        assertEquals("The passwords do not match.", String.valueOf(error(change, R.id.confirm_password_ed)));

        // These values pass the form's checks, so the request reaches the server, whose refusal is
        // shown while the screen stays open.
        type(change, R.id.old_password_ed, "rina999");
        type(change, R.id.new_password_ed, "rina456");
        type(change, R.id.confirm_password_ed, "rina456");
        tapToolbarIcon(change);
        AppDriver.confirm(change.getString(R.string.change_password_confirmation));
        AppDriver.ok("The old password is wrong");
        assertFalse(change.isFinishing());
    }

    // Logout from the profile ends the session at the server, forgets it here and opens home,
    // whose header no longer shows the user's photo.
    @Test
    public void logoutEndsTheSessionAndOpensHome() throws Exception {
        // Kept before logout so the ended session can be tried afterwards; the server answers it
        // with error 1103.
        JSONObject ids = SignedInUser.ids();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The header avatar must first show the user's photo rather than the avatar placeholder;
        // otherwise the final check that the placeholder is back could pass without logout
        // changing anything.
        ImageView avatar = main.get().<NavigationView>findViewById(R.id.nav_view).getHeaderView(0).findViewById(R.id.avatar);
        AppDriver.waitUntil(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.avatar, 20000);
        // Home is stopped while the profile is used and restarted after logout, so its header is
        // refreshed on resume as on a device.
        main.pause().stop();
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.logout_btn).performClick();
        AppDriver.confirm("Log out now?");
        AppDriver.waitUntil(profile::isFinishing, 20000);

        // Home is started through the application context, so it is recorded on the application's
        // shadow, not the profile's.
        Intent home = shadowOf(Application.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(PropertyDao.ACCOUNT_GUEST, SignedInUser.stored(R.string.account_state_prop));
        assertNull(SignedInUser.stored(R.string.account_session_id_prop));
        JSONObject stale = SignedInUser.post("profile", ids);
        assertEquals(1103, stale.getJSONObject("error").getInt("code"));
        main.restart().resume();
        assertEquals(R.drawable.avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    // Avatar, gallery, crop: the cropped photo is resized, uploaded as a multipart request
    // and the server keeps exactly the bytes the app saved; the local file becomes the photo.
    @Test
    @Config(shadows = FileImageDecoder.class)
    public void profilePhotoFromGalleryIsCroppedAndUploaded() throws Exception {
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.avatar).performClick();
        AppDriver.idle();
        pickFromSheet(R.id.take_galery);

        // the gallery answers with a picture
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        File picture = new File(profile.getCacheDir(), "picked.jpg");
        // A 1200x900 picture stands for the gallery's answer; the crop output below is square at
        // 900x900.
        writeJpeg(picture, 1200, 900);
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // the crop screen writes its output where it was asked to
        Intent crop = shadowOf(profile).getNextStartedActivity();
        // No crop app runs under Robolectric, so the test writes the cropped picture to the output
        // Uri the app put in its request.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()), 900, 900);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        AppDriver.ok("Your profile photo has been updated.");
        String local = SignedInUser.stored(R.string.account_profile_photo_url);
        assertEquals(new File(profile.getFilesDir(), "avatar.jpg").getPath(), local);
        byte[] uploaded = SignedInUser.get("/v11/sdk/photo/1001");
        // The upload is compared with the file the app saved after resizing, not with the crop
        // output, so the check holds whatever size the app scales to.
        assertArrayEquals(Files.readAllBytes(new File(local).toPath()), uploaded);
    }

    /**
     * Robolectric's legacy ImageDecoder shadow has no decoder for a file descriptor on SDK 35, so
     * ImageView.setImageURI(file) would fail here where a device shows the picture: read it as a stream.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // Wraps the descriptor in a FileInputStream with an 8 KiB buffer and hands it to the
            // stream-based decoder; length and preferAnimation are not used.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
        }
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        // A single opaque colour fills the bitmap; only a valid JPEG of the given size matters,
        // saved at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the entry with this menu id in the bottom sheet showing now. */
    @SuppressWarnings("rawtypes")
    private static void pickFromSheet(int itemId) {
        // The most recently created dialog is taken to be the sheet the avatar tap opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdapterView list = findAdapterView(sheet.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Entries are matched by menu id rather than position, so a change in the sheet's
            // order does not break the test; a missing id fails with an AssertionError.
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no such entry in the sheet");
    }

    @SuppressWarnings("rawtypes")
    private static AdapterView findAdapterView(View v) {
        // Depth-first over the children in order, returning the first AdapterView found, or null
        // when the tree has none.
        if (v instanceof AdapterView) return (AdapterView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView found = findAdapterView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // The referral screen shows the account's code and shares it in the download link.
    @Test
    public void referralShowsTheCodeAndSharesIt() throws Exception {
        // Registers one app that answers ACTION_SEND with text/plain; its package name becomes the
        // utm_source of the shared link.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.chat.app";
        chat.activityInfo.name = "com.chat.app.ShareActivity";
        shadowOf(Application.getInstance().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);

        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        assertEquals("rina", text(referral, R.id.referral_tx));
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        assertEquals(config.getConfigValue("announcement_referral_string"), text(referral, R.id.announcement_tx));

        referral.findViewById(R.id.referral_btn).performClick();
        Intent chooser = shadowOf(Application.getInstance()).getNextStartedActivity();
        // The share intent sits inside the chooser's EXTRA_INTENT; its text is the share string, a
        // space, the URL, then utm_source, utm_medium and the code "rina" as a bare parameter.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(config.getConfigValue("share_referral_string") + " " + config.getConfigValue("share_referral_url")
                + "?utm_source=com.chat.app&utm_medium=android&rina", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // The history's two tabs list what the account earned and what it used.
    @Test
    public void historyListsEarnedAndUsedPoints() throws Exception {
        SignedInUser.signIn("budi@example.com", "budi123");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        View root = history.getWindow().getDecorView();
        // The first tab's data comes from the server, so the test waits for one of its entries
        // before reading the rest.
        AppDriver.waitUntil(() -> AppDriver.texts(root).contains("Welcome bonus"), 20000);
        List<String> earned = AppDriver.texts(root);
        assertTrue(earned.toString(), earned.containsAll(List.of("EARNED", "USED", "01 Dec 2026", "08:15", "+90")));

        ViewPager pager = history.findViewById(R.id.viewpager);
        assertTrue(shownPage(pager).contains("Welcome bonus"));
        assertFalse(shownPage(pager).contains("Redeemed: Data Package"));
        // Switches to the second tab without smooth scrolling, then waits for the used list, which
        // may load only now.
        pager.setCurrentItem(1, false);
        AppDriver.waitUntil(() -> shownPage(pager).contains("Redeemed: Data Package"), 20000);
        List<String> used = shownPage(pager);
        assertTrue(used.toString(), used.containsAll(List.of("03 Dec 2026", "19:40", "-50")));
        assertFalse(used.contains("Welcome bonus"));
    }

    /** The texts of the pager's page on screen. */
    private static List<String> shownPage(ViewPager pager) {
        // The pager is measured and laid out again at its current size so the pages' positions
        // follow the current item; with no page margin, a pager 1080 wide on item 1 has scrollX
        // 1080, and the page whose left edge is 1080 is the one on screen.
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) return AppDriver.texts(page);
        }
        throw new AssertionError("no page on screen");
    }
}
