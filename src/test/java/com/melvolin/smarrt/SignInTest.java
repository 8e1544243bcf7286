package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.error;
import static com.melvolin.smarrt.AppDriver.text;
import static com.melvolin.smarrt.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.ui.ForgotActivity;
import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.ProfileActivity;
import com.melvolin.smarrt.ui.SignInActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-in (Google, Facebook, e-mail), sign-up and forgotten password against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The app's database outlives a test method here: every test starts as a guest. */
    @Before
    public void startAsGuest() {
        Application.getInstance().clearSession();
    }

    /** Opens the manual e-mail form on the sign-in screen. */
    private static SignInActivity manualForm(Intent intent) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        signIn.findViewById(R.id.login_manual).performClick();
        AppDriver.idle();
        return signIn;
    }

    private static String header(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }

    // E-mail sign-in (and the state the rest of the app reads): a guest opens Sign in from the drawer, signs
    // in with e-mail and password, and the home screen shows the account and its points.
    @Test
    public void emailSignInFromDrawerShowsTheAccountOnHome() throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        assertEquals("Guest", header(main, R.id.name_tx));
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_signin));
        SignInActivity signIn = AppDriver.follow(main, SignInActivity.class);
        assertTrue(signIn.findViewById(R.id.login_google_btn).getHeight() > 0);
        assertTrue(AppDriver.shows(signIn, "Sign in with Google") && AppDriver.shows(signIn, "Log in with Facebook"));

        signIn.findViewById(R.id.login_manual).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.standsOut(signIn, "Sign in with email") && AppDriver.standsOut(signIn, "Forgot password?"));
        type(signIn, R.id.email_ed, "rina@example.com");
        type(signIn, R.id.password_ed, "rina123");
        signIn.findViewById(R.id.signin_btn).performClick();
        AppDriver.waitUntil(signIn::isFinishing, 20000);

        MainActivity home = AppDriver.follow(signIn, MainActivity.class);
        assertEquals("RINA WULANDARI", header(home, R.id.name_tx));
        assertFalse(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_signin).isVisible());
        AppDriver.waitUntil(() -> header(home, R.id.points_tx).equals("500"), 20000);
        // the stored session is a live one at the server, and the password is not kept
        assertEquals("ok", SignedInUser.post("profile", SignedInUser.ids()).getString("status"));
        assertNull(SignedInUser.stored(R.string.account_password_prop));
    }

    // Google sign-in, from a "please sign in first" prompt (result wanted): the Google account's ID
    // token goes to the server; the screen returns RESULT_OK and the profile shows the account,
    // without the change-password button of e-mail accounts.
    @Test
    public void googleSignInForResultReturnsOkAndProfileShowsTheAccount() throws Exception {
        GoogleSignInAccount.setAccountForTest("google-token-andi");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                SignInActivity.createIntentForResult(Application.getInstance(), true)).setup().get();
        signIn.findViewById(R.id.login_google).performClick();
        Intent google = shadowOf(signIn).getNextStartedActivity();
        shadowOf(signIn).receiveResult(google, Activity.RESULT_OK, new Intent());
        AppDriver.waitUntil(signIn::isFinishing, 20000);

        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        for (Intent next; (next = shadowOf(signIn).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), MainActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        assertEquals("3", SignedInUser.stored(R.string.account_auth_type));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        AppDriver.waitUntil(() -> text(profile, R.id.email_tx).equals("andi@example.com"), 20000);
        assertEquals("Andi Pratama", text(profile, R.id.name_tx));
        assertEquals(View.GONE, profile.findViewById(R.id.change_password_btn).getVisibility());
    }

    // Facebook sign-in: the login button's account token goes to the server and home opens signed in.
    @Test
    public void facebookSignInOpensHomeSignedIn() throws Exception {
        LoginManager.setAccountForTest("10001", "fb-token-sari");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                SignInActivity.createIntent(Application.getInstance())).setup().get();
        signIn.findViewById(R.id.login_fb_btn).performClick();
        AppDriver.waitUntil(signIn::isFinishing, 20000);

        MainActivity home = AppDriver.follow(signIn, MainActivity.class);
        assertEquals("SARI DEWI", header(home, R.id.name_tx));
        assertEquals("2", SignedInUser.stored(R.string.account_auth_type));
        AppDriver.waitUntil(() -> header(home, R.id.points_tx).equals("120"), 20000);
    }

    // E-mail sign-in refusals: a malformed e-mail is stopped on the form; a wrong password gets the
    // server's message and leaves the user a guest on the sign-in screen.
    @Test
    public void emailSignInRefusesBadAddressAndWrongPassword() throws Exception {
        SignInActivity signIn = manualForm(SignInActivity.createIntent(Application.getInstance()));
        type(signIn, R.id.email_ed, "rina@");
        type(signIn, R.id.password_ed, "rina123");
        signIn.findViewById(R.id.signin_btn).performClick();
        assertEquals("Please enter a valid e-mail address.", String.valueOf(error(signIn, R.id.email_ed)));

        type(signIn, R.id.email_ed, "rina@example.com");
        type(signIn, R.id.password_ed, "wrong1");
        signIn.findViewById(R.id.signin_btn).performClick();
        AppDriver.ok("Wrong e-mail or password");
        assertFalse(signIn.isFinishing());
        assertEquals(PropertyDao.ACCOUNT_GUEST, PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                signIn.getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST));
    }

    // Sign-up creates the account at the server, says so, closes the sign-in screen and does
    // not sign the user in.
    @Test
    public void signUpCreatesAnAccountWithoutSigningIn() throws Exception {
        SignInActivity signIn = manualForm(SignInActivity.createIntent(Application.getInstance()));
        type(signIn, R.id.email_ed, "dewi@example.com");
        type(signIn, R.id.password_ed, "dewi2024");
        signIn.findViewById(R.id.signup_btn).performClick();
        AppDriver.ok("Your account is ready. Please sign in with dewi@example.com.");

        assertTrue(signIn.isFinishing());
        assertNull(SignedInUser.stored(R.string.account_session_id_prop));
        JSONObject login = SignedInUser.post("login", new JSONObject().put("username", "dewi@example.com").put("password", "dewi2024"));
        assertEquals("ok", login.getString("status"));
    }

    // Sign-up rules the server does not hold: 6..30 characters, letters and digits only.
    @Test
    public void signUpRefusesShortOrNonAlphanumericPasswords() throws Exception {
        SignInActivity signIn = manualForm(SignInActivity.createIntent(Application.getInstance()));
        type(signIn, R.id.email_ed, "eko@example.com");
        for (String password : new String[]{"eko12", "eko_123"}) {
            type(signIn, R.id.password_ed, password);
            signIn.findViewById(R.id.signup_btn).performClick();
            assertEquals("The password must be 6 to 30 characters, letters and digits only.", String.valueOf(error(signIn, R.id.password_ed)));
        }
        AppDriver.idle();
        assertNull(AppDriver.shownAlert());
        JSONObject login = SignedInUser.post("login", new JSONObject().put("username", "eko@example.com").put("password", "eko12"));
        assertEquals("error", login.getString("status"));
    }

    // "Forgot password" on the e-mail form opens the screen; the server's answer is shown.
    @Test
    public void forgotPasswordFromTheSignInFormSendsTheResetMail() throws Exception {
        SignInActivity signIn = manualForm(SignInActivity.createIntent(Application.getInstance()));
        signIn.findViewById(R.id.forgot_password_tx).performClick();
        ForgotActivity forgot = AppDriver.follow(signIn, ForgotActivity.class);
        type(forgot, R.id.email_ed, "rina@example.com");
        forgot.findViewById(R.id.submit_forgot_btn).performClick();
        AppDriver.ok("We sent a link to reset your password to rina@example.com.");
    }

    // Forgot-password refusals: an empty address is asked for, an unknown one gets the server's message.
    @Test
    public void forgotPasswordRefusesEmptyAndUnknownAddresses() throws Exception {
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        forgot.findViewById(R.id.submit_forgot_btn).performClick();
        AppDriver.ok("Please enter the e-mail address of your account.");
        type(forgot, R.id.email_ed, "nobody@example.com");
        forgot.findViewById(R.id.submit_forgot_btn).performClick();
        AppDriver.ok("No account uses this e-mail");
    }
}
