/*
 * Robolectric tests of the sign-in screen. They cover the local checks on the username and
 * password fields before any request, the server's answers for a wrong and a right pair, and the
 * shortcut taken when an institute id is already stored. They also cover the forgot-password
 * dialog and the no-internet toast on every screen. The static helpers signIn and awaitMessage are
 * shared with the other screen tests, and every network step is waited for through Portal.await.
 */
package com.dalsalin.imagecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startPortal() {
        // Started before each test, since one test stops it on purpose.
        Portal.start();
    }

    /**
     * Fills both fields and taps sign-in; the click handler runs synchronously on the test thread.
     */
    static void signIn(LoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.input_username)).setText(username);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.btn_signin).performClick();
    }

    /** The message of the dialog shown last: the portal's answer once the progress dialog is gone. */
    static String awaitMessage() throws InterruptedException {
        // While a request runs, the latest dialog is a ProgressDialog; once an alert replaces it,
        // the reply has been handled.
        Portal.await(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        // android.R.id.message is the text view an AlertDialog puts its message into.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startShowsDemoLabelAndAsksForUsername() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With nothing stored, the screen shows the default institute label.
        assertEquals("Demo Institutes", ((TextView) activity.findViewById(R.id.institutename)).getText().toString());
        // An empty username is checked first and stops the sign-in with a toast.
        activity.findViewById(R.id.btn_signin).performClick();
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordIsCheckedBeforeAnyRequest() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        signIn(activity, "asha", "");
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        // Three characters fail the minimum length of four, which is checked after emptiness.
        signIn(activity, "asha", "abc");
        assertEquals("Password must be minimum 4 digits", ShadowToast.getTextOfLatestToast());
        // With no dialog at all, no progress dialog was shown, and so no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsThePortalsMessage() throws InterruptedException {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        signIn(activity, "asha", "wrong-password");
        assertEquals("Invalid username or password", awaitMessage());
        // A rejected sign-in leaves the stored institute id at "0".
        assertEquals("0", ((SharedPreferenceClass) activity.getApplication()).getInstID());
    }

    @Test
    public void rightPairStoresTheProfileAndOpensHome() throws InterruptedException {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        signIn(activity, "asha", "asha1234");
        // The next activity is started only in the reply callback, so the test waits for it.
        Portal.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SharedPreferenceClass app = (SharedPreferenceClass) activity.getApplication();
        // Every field of the profile reply is expected in the application object, from the
        // institute id to the address.
        assertEquals("7", app.getInstID());
        assertEquals("asha", app.getusername());
        assertEquals("Asha Rao", app.getstaff_name());
        assertEquals("Green Valley School", app.getinstitutename());
        assertEquals("https://portal.example/photos/logo.png", app.getlogo());
        assertEquals("12 Lake Road, Pune", app.getaddress());
    }

    @Test
    public void storedInstituteSkipsToHomeAndShowsItsNameAndLogo() throws InterruptedException {
        SharedPreferenceClass app = (SharedPreferenceClass) RuntimeEnvironment.getApplication();
        // A stored institute id makes the login screen move straight on without a sign-in, yet it
        // still shows the stored name and logo.
        app.setInstId("7");
        app.setinstitutename("Green Valley School");
        app.setlogo("https://portal.example/photos/logo.png");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("Green Valley School", ((TextView) activity.findViewById(R.id.institutename)).getText().toString());
        ImageView logo = (ImageView) activity.findViewById(R.id.instituteimage);
        // The logo counts as loaded once Picasso has set its own drawable on the view.
        Portal.await(() -> logo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void forgotPasswordDialogAsksThePortal() throws InterruptedException {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.link_signup).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With an empty username the dialog stays open and only a toast appears.
        dialog.findViewById(R.id.btn_signinpasword).performClick();
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.inputusernamepassword)).setText("asha");
        dialog.findViewById(R.id.btn_signinpasword).performClick();
        // With a username entered, the dialog closes as soon as the request is sent, before the
        // reply arrives.
        assertFalse(dialog.isShowing());
        assertEquals("The password of asha has been sent to the registered mobile number", awaitMessage());

        activity.findViewById(R.id.link_signup).performClick();
        // Each tap on the link builds a new dialog, so the latest one is fetched again.
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputusernamepassword)).setText("nobody");
        dialog.findViewById(R.id.btn_signinpasword).performClick();
        assertEquals("No account is registered under the username nobody", awaitMessage());

        activity.findViewById(R.id.link_signup).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The close icon dismisses the dialog without sending anything.
        dialog.findViewById(R.id.iv_closes).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unreachablePortalShowsNoInternetOnEachScreen() throws InterruptedException {
        // With the server stopped, every request fails at the connection, which reaches each
        // screen's error callback.
        PortalServer.stop();
        try {
            LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
            signIn(login, "asha", "asha1234");
            Portal.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Oops!, No internet. Please check once and try again", ShadowToast.getTextOfLatestToast());

            // Clearing the toast record makes the next await wait for this screen's own toast, not
            // the previous one.
            ShadowToast.reset();
            Robolectric.setupActivity(HomeActivity.class);
            Portal.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Oops!, No internet. Please check once and try again", ShadowToast.getTextOfLatestToast());

            ShadowToast.reset();
            Robolectric.setupActivity(StudentNewActivity.class);
            Portal.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Oops!, No internet. Please check once and try again", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarted in finally, so a failed assertion does not leave the server down.
            Portal.start();
        }
    }
}
