/*
 * Drives the My profile screens against the server's record of the signed-in user. Each test calls
 * page, which signs in a new user, keeps the activity in main and that user's stored map in me,
 * opens My profile and may tap one of its buttons. Assertions read me directly, so they see what
 * the server holds at that moment, and waitFor is used wherever a change arrives through a request
 * that runs off the main thread. later gives delayed work time to run on both the main looper and
 * real threads before a test checks that nothing was sent.
 */
package com.cyleto.lastexpenseminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My profile, edit profile, change password. */
public class MyProfileTest extends AppTestBase {
    private MainActivity main;
    /**
     * Read live rather than copied once: the tests wait for its values to change after an edit and
     * compare its password after a refused change.
     */
    private Map<String, String> me;

    /** Signs a new user in and opens My profile, then the page behind button (0: none). */
    private void page(int button) throws Exception {
        main = signedIn();
        // The session stores the user id, which keys the server's users map.
        me = server.users.get(new SessionHandler(main).getUserDetails().getUserId());
        open(main, R.id.nav_my_profile);
        // A button id of 0 means stay on My profile itself.
        if (button != 0) {
            click(main, button);
        }
    }

    private Spinner employment() {
        return main.findViewById(R.id.spinnerEmploymentType);
    }

    /**
     * Advances the paused main looper's clock by ms so posted delays come due, sleeps the same
     * real time so request threads can finish, then runs what they posted back; later(700) covers
     * a 700 ms delay on either side.
     */
    private static void later(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
        idle();
    }

    @Test
    public void myProfileShowsTheSessionUser() throws Exception {
        page(0);
        // A new user has no employment type yet, so the text ends right after that label; the
        // email line shows the username.
        assertEquals("Name: Jane Wanjiru Otieno\nID number: 12345678\nKRA pin: A123\nDate of birth: 05-03-1990"
                + "\nGender: Female\nAddress: Box 1 Nairobi\nPhone: 0711000111\nEmail: " + me.get("username")
                + "\nEmployment type: ", ((TextView) main.findViewById(R.id.tvProfileDetails)).getText().toString());
    }

    @Test
    public void editIsStoredThenReloadedIntoMyProfileAndTheForm() throws Exception {
        page(R.id.btnOpenEditProfile);
        type(main, R.id.etMobileEdit, "0722333444");
        // Position 1 is stored as Contract, as the waits below check; position 0 is the
        // placeholder refused in employmentPlaceholderAndEmptyMobileSendNothing.
        employment().setSelection(1);
        click(main, R.id.buttonEditMyProfileDetails);
        // The save runs off the main thread, so the test waits for EmpType first and checks
        // CellPhone once that same request has landed.
        waitFor(() -> "Contract".equals(me.get("EmpType")));
        assertEquals("0722333444", me.get("CellPhone"));
        // After a save the app returns to My profile, so the details view reappears holding the
        // reloaded profile.
        waitFor(() -> main.findViewById(R.id.tvProfileDetails) != null);
        TextView details = main.findViewById(R.id.tvProfileDetails);
        assertTrue(details.getText().toString().endsWith(
                "Phone: 0722333444\nEmail: " + me.get("username") + "\nEmployment type: Contract"));
        // Reopening the form shows it is filled from the reloaded profile: spinner position 1 and
        // the new number.
        click(main, R.id.btnOpenEditProfile);
        assertEquals(1, employment().getSelectedItemPosition());
        assertEquals("0722333444", ((EditText) main.findViewById(R.id.etMobileEdit)).getText().toString());
    }

    @Test
    public void aSlowEditIsReloadedOnlyOnceTheServerHasItEvenInTheBackground() throws Exception {
        page(R.id.btnOpenEditProfile);
        // The first held entry is started by hand below, only after the activity is paused and
        // stopped, so its reply arrives while the app is in the background.
        List<Runnable> held = holdWorkers();
        type(main, R.id.etMobileEdit, "0722333444");
        employment().setSelection(1);
        click(main, R.id.buttonEditMyProfileDetails);
        // 700 ms pass on both clocks while the request is still held, before the activity leaves
        // the foreground.
        later(700);
        controller.pause().stop();
        new Thread(held.get(0)).start();
        // Both must hold: the server has the edit, and the details view is back although the
        // activity was stopped when the reply came.
        waitFor(() -> "Contract".equals(me.get("EmpType")) && main.findViewById(R.id.tvProfileDetails) != null);
        assertTrue(((TextView) main.findViewById(R.id.tvProfileDetails)).getText().toString().contains("Phone: 0722333444"));
    }

    @Test
    public void anExpiredSessionIsSentBackToSignIn() throws Exception {
        page(0);
        // Expiring after the page opens lets the page load with a valid session and makes the next
        // action the first to meet a lapsed one.
        expire();
        click(main, R.id.btnOpenChangePassword);
        type(main, R.id.etNewPassword, "newpass2");
        type(main, R.id.etConfirmPassword, "newpass2");
        click(main, R.id.btnChangePassword);
        assertSentToSignIn();
        // A second, fresh sign-in, since the first half ended on the sign-in screen.
        page(0);
        expire();
        click(main, R.id.btnOpenEditProfile);
        assertSentToSignIn();
    }

    @Test
    public void employmentPlaceholderAndEmptyMobileSendNothing() throws Exception {
        page(R.id.btnOpenEditProfile);
        // Nothing is chosen yet, so the spinner is still on its placeholder and a toast refuses
        // the submit.
        click(main, R.id.buttonEditMyProfileDetails);
        assertEquals("Kindly Select Employment Type", ShadowToast.getTextOfLatestToast());
        employment().setSelection(2);
        type(main, R.id.etMobileEdit, "");
        click(main, R.id.buttonEditMyProfileDetails);
        assertEquals("Mobile Number cannot be empty", ((EditText) main.findViewById(R.id.etMobileEdit)).getError());
        // After 700 ms on both clocks the server still has the fixture's number and no employment
        // type, and the form is still showing, so neither refused submit sent a request.
        later(700);
        assertEquals("", me.get("EmpType"));
        assertEquals("0711000111", me.get("CellPhone"));
        assertNotNull(main.findViewById(R.id.buttonEditMyProfileDetails));
    }

    @Test
    public void newPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        page(R.id.btnOpenChangePassword);
        type(main, R.id.etNewPassword, "newpass2");
        type(main, R.id.etConfirmPassword, "newpass2");
        click(main, R.id.btnChangePassword);
        waitFor(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        open(main, R.id.nav_sign_out);
        // A new MainActivity after sign-out shows the sign-in form, where the old password must
        // fail and the new one reach the drawer.
        MainActivity again = start();
        signIn(again, me.get("username"), "secret1");
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        signIn(again, me.get("username"), "newpass2");
        waitFor(() -> again.findViewById(R.id.drawer_layout) != null);
    }

    @Test
    public void emptyOrMismatchedConfirmationSendsNothing() throws Exception {
        page(R.id.btnOpenChangePassword);
        type(main, R.id.etNewPassword, "newpass2");
        click(main, R.id.btnChangePassword);
        // An empty confirmation is a field error; only when both fields are filled and differ does
        // the toast appear.
        assertEquals("Confirm cannot be empty", ((EditText) main.findViewById(R.id.etConfirmPassword)).getError());
        type(main, R.id.etConfirmPassword, "newpass3");
        click(main, R.id.btnChangePassword);
        assertEquals("Password does not match confirm password!", ShadowToast.getTextOfLatestToast());
        // 300 ms on both clocks, after which the server must still hold the password the user was
        // created with.
        later(300);
        assertEquals("secret1", me.get("password"));
    }
}
