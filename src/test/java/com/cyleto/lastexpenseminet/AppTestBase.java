package com.cyleto.lastexpenseminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.LastExpenseServer;

/** Drives MainActivity against the server stand-in, which runs once for all tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final LastExpenseServer server = LastExpenseServer.start(0);
    /**
     * Counter that keeps each new user's e-mail unique on the shared server.
     */
    private static final AtomicInteger users = new AtomicInteger();
    /** Drives the lifecycle of the activity that start() returned last. */
    protected static ActivityController<MainActivity> controller;

    static {
        // Static initialisers run in textual order, so the server has started before its port is
        // read here.
        System.setProperty("lastexpense.server", "http://localhost:" + server.port());
    }

    /** Registers a new user at the stand-in and returns its e-mail address; the password is "secret1". */
    protected static String newUser() throws Exception {
        String email = "user" + users.incrementAndGet() + "@mail.example";
        // Alternating key and value entries.
        String[] form = {"first_name", "Jane", "second_name", "Wanjiru", "last_name", "Otieno", "id_number", "12345678",
                "kra_pin", "A123", "date_of_birth", "05-03-1990", "Address", "Box 1 Nairobi", "CellPhone", "0711000111",
                "username", email, "Gender", "Female", "password", "secret1"};
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            // Only values are URL-encoded; the trailing '&' leaves an empty last pair.
            body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port()
                + "/api/LastExpense/register.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Success is judged by the reply text containing "status":0.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"status\":0"));
        return email;
    }

    protected static void acceptConsent() {
        // Written before start(), so the activity opens past the consent screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("consent_preferences", 0)
                .edit().putBoolean("consentAccepted_complete", true).commit();
    }

    protected static MainActivity start() {
        // setup() runs create, start and resume; the controller is kept for later lifecycle steps.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Consent given, a new user signed in from the sign-in screen: the drawer shows. */
    protected static MainActivity signedIn() throws Exception {
        acceptConsent();
        MainActivity activity = start();
        signIn(activity, newUser(), "secret1");
        // Sign-in answers asynchronously, so the drawer is awaited rather than checked at once.
        waitFor(() -> activity.findViewById(R.id.drawer_layout) != null);
        return activity;
    }

    protected static void signIn(Activity activity, String email, String password) {
        type(activity, R.id.etLoginUsername, email);
        type(activity, R.id.etLoginPassword, password);
        click(activity, R.id.btnLogin);
    }

    /** The stored session runs out. */
    protected static void expire() {
        // Writes 1 as the session's "expires" value.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserSession", 0).edit()
                .putLong("expires", 1).commit();
    }

    protected static void assertSentToSignIn() {
        // getNextStartedActivity removes the intent it returns and is null when none was started,
        // so this must run once per expected start.
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    /** Cancels the progress dialog and goes back before its 3 s have passed, then lets them pass. */
    protected static void leaveBeforeThreeSeconds(MainActivity activity) {
        // The dialog is cancelled and back pressed while the delayed step is still pending.
        ShadowDialog.getLatestDialog().cancel();
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Advancing the looper's clock fires whatever was scheduled for after the 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The app goes to the background before the 3 s have passed, then they pass. */
    protected static void backgroundBeforeThreeSeconds() {
        // The activity is paused and stopped first, so the delayed step fires while it is stopped.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Holds the AsyncTasks started from now on, each to be run when the test chooses. */
    protected static List<Runnable> holdWorkers() {
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask started afterwards is appended to the list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    protected static void open(MainActivity activity, int menuItem) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Acts as if the menu item were tapped in the drawer.
        nav.getMenu().performIdentifierAction(menuItem, 0);
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock because replies come from the server's threads.
        // Sleeping gives them time between looper passes.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
