/*
 * Follows the app's start-up gate: MainActivity sends the user to ConsentActivity until consent is
 * accepted, then shows the sign-in form until a session exists, then the drawer. Consent is kept
 * in the consent_preferences file and the session in UserSession, whose expires time the last test
 * reads and rewrites to show that a lapsed session counts as signed out. Each start() builds a new
 * MainActivity, which picks its screen from the state stored at that moment.
 */
package com.cyleto.lastexpenseminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyleto.lastexpenseminet.LoginPage.ConsentActivity;
import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Consent and sign in, session and sign out. */
public class SignInTest extends AppTestBase {

    @Test
    public void consentIsAskedUntilAcceptedThenSignInShows() {
        MainActivity main = start();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsentActivity.class.getName(), next.getComponent().getClassName());

        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, next).setup().get();
        click(consent, R.id.btnDeclineConsent);
        // Declining asks for confirmation first; confirming it starts ConsentActivity again, and
        // the accepted flag stays false, the default read when the key is missing.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ConsentActivity.class.getName(),
                shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("consent_preferences", 0)
                .getBoolean("consentAccepted_complete", false));

        click(consent, R.id.btnAcceptConsent);
        assertEquals(MainActivity.class.getName(),
                shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        // Once accepted, a new MainActivity shows the sign-in button instead of sending the user
        // to consent.
        assertNotNull(start().findViewById(R.id.btnLogin));
    }

    @Test
    public void signInKeepsTheSessionAndSignOutEndsIt() throws Exception {
        MainActivity main = signedIn();
        TextView header = main.findViewById(R.id.tvNavHeaderName);
        assertEquals("Jane Wanjiru Otieno", header.getText().toString());
        SessionHandler session = new SessionHandler(main);
        String id = session.getUserDetails().getUserId();
        // The session keeps the user id and the username the server has for that id.
        assertEquals(server.users.get(id).get("username"), session.getUserDetails().getUsername());
        assertNotNull(main.findViewById(R.id.btnScopeCheck));

        // A valid session goes straight to the drawer.
        assertNotNull(start().findViewById(R.id.drawer_layout));

        open(main, R.id.nav_sign_out);
        // Signing out clears the session and restarts MainActivity, which then shows the sign-in
        // form.
        assertFalse(session.isLoggedIn());
        assertEquals(MainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(start().findViewById(R.id.btnLogin));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsKeepYouOut() throws Exception {
        acceptConsent();
        MainActivity main = start();
        String email = newUser();
        signIn(main, email, "");
        // An empty password is refused on the form with a field error.
        assertEquals("Password cannot be empty", ((EditText) main.findViewById(R.id.etLoginPassword)).getError());

        signIn(main, email, "wrong");
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the drawer absent and stores no session.
        assertNull(main.findViewById(R.id.drawer_layout));
        assertFalse(new SessionHandler(main).isLoggedIn());
    }

    @Test
    public void sessionLasts999Minutes() throws Exception {
        long before = System.currentTimeMillis();
        MainActivity main = signedIn();
        SharedPreferences prefs = main.getSharedPreferences("UserSession", 0);
        long expires = prefs.getLong("expires", 0);
        // 999 minutes are 59,940,000 ms; the expiry is set between the two clock reads, so it must
        // lie between before and now plus that span.
        assertTrue(expires >= before + 999 * 60_000L && expires <= System.currentTimeMillis() + 999 * 60_000L);

        // An expiry one millisecond in the past is enough for the session to count as signed out.
        prefs.edit().putLong("expires", System.currentTimeMillis() - 1).commit();
        assertFalse(new SessionHandler(main).isLoggedIn());
        assertNotNull(start().findViewById(R.id.btnLogin));
    }
}
