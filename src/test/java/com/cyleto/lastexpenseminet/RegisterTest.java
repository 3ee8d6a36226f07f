/*
 * Covers the screens reached from the sign-in page: registering and resetting a password. open
 * accepts consent, starts MainActivity, taps a button and uses go to check and build the activity
 * that tap started; go also follows each screen back to MainActivity. register fills every field
 * from fixed values, of which the tests vary only email, last name, gender position and
 * confirmation, then picks a birth date and submits. Results are read from the server's users and
 * its outbox of sent passwords.
 */
package com.cyleto.lastexpenseminet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyleto.lastexpenseminet.LoginPage.ForgotPasswordActivity;
import com.cyleto.lastexpenseminet.LoginPage.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Register an account and forgot password, from the sign-in screen. */
public class RegisterTest extends AppTestBase {

    private static <T extends Activity> T go(Activity from, Class<T> to) {
        // Takes the next started activity recorded by Robolectric, so each call consumes one
        // start; the class check fails the test if the tap opened something else.
        var next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        // Built from the very intent the app sent, so any extras it carries reach the new
        // activity.
        return Robolectric.buildActivity(to, next).setup().get();
    }

    private static <T extends Activity> T open(int button, Class<T> to) {
        acceptConsent();
        var main = start();
        click(main, button);
        return go(main, to);
    }

    private static RegisterActivity register(String email, String last, int gender, String confirm) {
        var r = open(R.id.btnOpenRegister, RegisterActivity.class);
        int[] ids = {R.id.etFirstNameRegister, R.id.etSecondNameRegister, R.id.etLastNameRegister,
                R.id.etIdNumberRegister, R.id.etKRANumberRegister, R.id.etAddressRegister, R.id.etPhoneRegister,
                R.id.etEmailRegister, R.id.etPasswordRegister, R.id.etConfirmPasswordRegister};
        // ids and values pair up by index, so both arrays must keep the same order and length.
        String[] values = {"Ann", "Akinyi", last, "2345", "B9", "Box 2", "0722000222", email, "pass12", confirm};
        for (int i = 0; i < ids.length; i++) {
            type(r, ids[i], values[i]);
        }
        ((Spinner) r.findViewById(R.id.spinnerGenderRegister)).setSelection(gender);
        click(r, R.id.textviewDateOfBirth);
        var picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 6 is July and the stored date_of_birth becomes
        // 09-07-1985.
        picker.updateDate(1985, 6, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        click(r, R.id.btnRegister);
        return r;
    }

    private static ForgotPasswordActivity reset(String email) {
        var f = open(R.id.btnOpenForgotPassword, ForgotPasswordActivity.class);
        type(f, R.id.etUsername, email);
        click(f, R.id.btnResetPassword);
        return f;
    }

    private static Map<String, String> user(String email) {
        // Gives null when no user has this email, which formChecksSendNothing relies on.
        return server.users.values().stream().filter(u -> email.equals(u.get("username"))).findFirst().orElse(null);
    }

    private static void toast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerThenSignIn() throws Exception {
        String e = "ann@mail.example";
        var r = register(e, "Odhiambo", 1, "pass12");
        toast("Registration successful. You can now sign in");
        assertEquals("09-07-1985", user(e).get("date_of_birth"));
        // Gender position 1 is stored as Male; position 0 is the placeholder refused in
        // formChecksSendNothing.
        assertEquals("Male", user(e).get("Gender"));
        // Going back from registration starts MainActivity, which go checks and builds.
        r.onBackPressed();
        var main = go(r, MainActivity.class);
        signIn(main, e, "pass12");
        waitFor(() -> main.findViewById(R.id.drawer_layout) != null);
    }

    @Test
    public void formChecksSendNothing() throws Exception {
        String e = "bo@mail.example";
        var r = register(e, "", 1, "pass12");
        assertEquals("Last Name cannot be empty", ((EditText) r.findViewById(R.id.etLastNameRegister)).getError());
        // Each register call opens a fresh registration screen from a new MainActivity.
        register(e, "O", 0, "pass12");
        assertEquals("Kindly Select gender", ShadowToast.getTextOfLatestToast());
        register(e, "O", 2, "pass13");
        assertEquals("The Passwords DO NOT match", ShadowToast.getTextOfLatestToast());
        // Only the gender and mismatch refusals are toasts, the empty last name being a field
        // error, hence a count of 2; the sleep and idle give any stray request time to reach the
        // server before it is checked for the user.
        Thread.sleep(500);
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(user(e));
    }

    @Test
    public void resetSendsANewPassword() throws Exception {
        String email = newUser();
        var f = reset(email);
        // The button is disabled while the reset request runs and must be enabled again within
        // five seconds of main-looper time.
        assertFalse(f.findViewById(R.id.btnResetPassword).isEnabled());
        toast("A new password has been sent to " + email);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(f.findViewById(R.id.btnResetPassword).isEnabled());
        // Each outbox entry is the address and the new password sent to it.
        String[] mail = server.outbox.get(server.outbox.size() - 1);
        assertEquals(email, mail[0]);

        click(f, R.id.btnSignIn);
        var main = go(f, MainActivity.class);
        signIn(main, email, "secret1");
        // After the reset the password the user was created with is refused.
        toast("Invalid username or password");
        signIn(main, email, mail[1]);
        waitFor(() -> main.findViewById(R.id.drawer_layout) != null);
    }

    @Test
    public void unknownOrInvalidAddress() throws Exception {
        // A well-formed unknown address reaches the server and gets its message; "nobody" is
        // refused on the form as not an email.
        reset("nobody@mail.example");
        toast("No account is registered with that email address");
        var f = reset("nobody");
        assertEquals("The email is not valid", ((EditText) f.findViewById(R.id.etUsername)).getError());
    }
}
