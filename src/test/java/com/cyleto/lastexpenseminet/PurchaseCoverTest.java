/*
 * Buys cover and pays for it through the app's screens, checking both the text shown and the
 * policies the server stores. Each test signs in a new user, so after one purchase that user's My
 * policies list holds exactly one row, which waitForPolicies relies on. buyAndChoose runs the
 * whole purchase, taps that row and returns the server's newest policy; stkPush rebuilds from it
 * the payment URL the WebView is expected to load. After a payment tap, three seconds of
 * main-looper time are expected to bring the app back to My policies, even when the activity is
 * left or sent to the background first.
 */
package com.cyleto.lastexpenseminet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.MyProfilePages.PaymentsFragment;
import com.cyleto.lastexpenseminet.MyProfilePages.PoliciesInMyProfileFragment;
import com.cyleto.lastexpenseminet.PurchaseInsurancePages.PurchaseCoverinPurchaseInsuranceFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Buy cover, my policies, pay with M-Pesa. */
public class PurchaseCoverTest extends AppTestBase {
    private MainActivity main;

    private Fragment page() {
        // screen_area holds the current page fragment; tests compare its class to tell which
        // screen is showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.screen_area);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void counts(String spouse, String children, String parent) {
        type(main, R.id.editTextAdditionalSpouses, spouse);
        type(main, R.id.editTextAdditionalChildren, children);
        type(main, R.id.editTextAdditionalParents, parent);
        click(main, R.id.btnScopeCheck);
    }

    private void assertPrices(String... prices) {
        // Prices are given in the order Diamond, Platinum, Gold, Silver, so prices needs at least
        // four values.
        int[] ids = {R.id.tvDiamond, R.id.tvPlatnum, R.id.tvGold, R.id.tvSilver};
        for (int i = 0; i < 4; i++) {
            assertEquals(prices[i], text(ids[i]));
        }
    }

    private void waitForPolicies() throws Exception {
        // Both conditions, because the row list fills from a background request after the fragment
        // is already showing.
        waitFor(() -> page() instanceof PoliciesInMyProfileFragment
                && ((LinearLayout) main.findViewById(R.id.listPolicies)).getChildCount() == 1);
    }

    /** Signs a new user in and chooses basic Diamond cover: its details show. */
    private void chooseBasicDiamond() throws Exception {
        main = signedIn();
        // Basic cover skips the member counts, so its Diamond price is the base 12500 that stkPush
        // puts in the URL.
        click(main, R.id.btnBasicCover);
        click(main, R.id.btnLinearDiamond);
    }

    /** Buys basic Diamond cover, then taps it in My policies; returns the stored policy. */
    private Map<String, String> buyAndChoose(boolean expired) throws Exception {
        chooseBasicDiamond();
        click(main, R.id.btnContinueBuyInsurance);
        waitForPolicies();
        // Expiring after the list has loaded but before the tap makes tapping the policy the
        // action that meets the lapsed session; then no payments page is expected, which the
        // assertion below allows.
        if (expired) {
            expire();
        }
        ((LinearLayout) main.findViewById(R.id.listPolicies)).getChildAt(0).performClick();
        idle();
        assertTrue(expired || page() instanceof PaymentsFragment);
        // The newest stored policy is the one this call just bought.
        return server.policies.get(server.policies.size() - 1);
    }

    private String lastUrl() {
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private String stkPush(String phone, Map<String, String> p) {
        // Parameter names differ from the stored fields: No carries CartID, CartIDs carries
        // SessionID and Reference the user id. The phone is inserted as already encoded, and the
        // amount is fixed at basic Diamond's 12500.
        return "https://payments.example/PayMed/stkPush?PhoneNumber=" + phone + "&AmountToPay=12500&No="
                + p.get("CartID") + "&CartIDs=" + p.get("SessionID") + "&Reference=" + p.get("users_id");
    }

    @Test
    public void pricesFollowTheCountsAndBasicCoverShowsBasePrices() throws Exception {
        main = signedIn();
        assertTrue(page() instanceof PurchaseCoverinPurchaseInsuranceFragment);
        // One extra spouse, two children and one parent raise Diamond to 19900 from its basic
        // 12500.
        counts("1", "2", "1");
        assertPrices("19900", "10700", "6000", "4200");
        // Reopening the purchase page brings back the choice between counts and basic cover.
        open(main, R.id.nav_purchase_insurance);
        click(main, R.id.btnBasicCover);
        assertPrices("12500", "6500", "3500", "2500");
    }

    @Test
    public void anEmptyCountIsRefusedAtTheFirstEmptyField() throws Exception {
        main = signedIn();
        // Spouse is filled, children and parents are both empty, yet only children is marked:
        // checks stop at the first empty field in the order spouse, children, parents.
        counts("1", "", "");
        assertEquals("Additional Children cannot be empty. Put zero if there are none!",
                ((EditText) main.findViewById(R.id.editTextAdditionalChildren)).getError());
        assertNull(((EditText) main.findViewById(R.id.editTextAdditionalParents)).getError());
        assertTrue(page() instanceof PurchaseCoverinPurchaseInsuranceFragment);
    }

    @Test
    public void diamondIsStoredAndListedInMyPolicies() throws Exception {
        main = signedIn();
        String id = new SessionHandler(main).getUserDetails().getUserId();
        counts("1", "2", "1");
        click(main, R.id.btnLinearDiamond);
        assertEquals("Diamond - Package : Ksh 19900", text(R.id.tvInsurancePackage));
        click(main, R.id.btnContinueBuyInsurance);
        waitForPolicies();
        assertEquals("Diamond policy added to your account", ShadowToast.getTextOfLatestToast());
        // The policy is stored with the user id, package name and premium, all as text.
        assertTrue(server.policies.stream().anyMatch(p -> id.equals(p.get("users_id"))
                && "Diamond".equals(p.get("Items")) && "19900".equals(p.get("Premiums"))));

        open(main, R.id.nav_my_profile);
        click(main, R.id.btnOpenMyPolicies);
        waitForPolicies();
        // Each row shows package, premium and a prompt to tap it for payment.
        assertEquals("Diamond - Ksh 19900 (tap to pay)",
                ((TextView) ((LinearLayout) main.findViewById(R.id.listPolicies)).getChildAt(0)).getText().toString());
    }

    @Test
    public void payingWithTheRegisteredNumberLoadsStkPushThenReturns() throws Exception {
        Map<String, String> policy = buyAndChoose(false);
        assertEquals("Diamond", text(R.id.tvPackageDb));
        assertEquals("0711000111", text(R.id.tvDbPhoneNumber));
        click(main, R.id.TransactionLipaNaMpesa);
        assertEquals(stkPush("0711000111", policy), lastUrl());
        // Three seconds of main-looper time after the push URL loads bring the app back to My
        // policies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(page() instanceof PoliciesInMyProfileFragment);
    }

    @Test
    public void anEmptyOtherNumberIsRefusedWithoutBlockingTheRegisteredOne() throws Exception {
        Map<String, String> policy = buyAndChoose(false);
        click(main, R.id.TransactionLipaNaMpesaOther);
        assertEquals("Phone Number cannot be empty", ShadowToast.getTextOfLatestToast());
        // A null last URL means the WebView loaded nothing for the refused number.
        assertNull(lastUrl());
        click(main, R.id.TransactionLipaNaMpesa);
        assertEquals(stkPush("0711000111", policy), lastUrl());
        // Cancels the latest dialog, left open by the payment with the registered number, before
        // the other number is tried.
        ShadowDialog.getLatestDialog().cancel();
        type(main, R.id.etNewPhoneNumber, "0722 000&1");
        click(main, R.id.TransactionLipaNaMpesaOther);
        // The typed number reaches the URL percent-encoded: "0722 000&1" becomes "0722%20000%261",
        // the space as %20 and & as %26, so it stays one PhoneNumber value instead of starting a
        // new parameter.
        assertEquals(stkPush("0722%20000%261", policy), lastUrl());
    }

    @Test
    public void leavingThePaymentBeforeItsThreeSecondsPassKeepsMyPolicies() throws Exception {
        buyAndChoose(false);
        click(main, R.id.TransactionLipaNaMpesa);
        leaveBeforeThreeSeconds(main);
        assertTrue(page() instanceof PoliciesInMyProfileFragment);
    }

    @Test
    public void anExpiredSessionIsSentBackToSignInFromBuyingAndPaying() throws Exception {
        chooseBasicDiamond();
        // Expiring after the package is chosen makes the continue tap the first action with a
        // lapsed session.
        expire();
        click(main, R.id.btnContinueBuyInsurance);
        assertSentToSignIn();
        // buyAndChoose signs in another new user and buys, then expires the session before tapping
        // the policy.
        buyAndChoose(true);
        assertSentToSignIn();
    }

    @Test
    public void buyingAndPayingLeftInTheBackgroundStillMoveToMyPolicies() throws Exception {
        chooseBasicDiamond();
        List<Runnable> held = holdWorkers();
        click(main, R.id.btnContinueBuyInsurance);
        // The purchase reply is started on its own thread only after the activity is paused and
        // stopped; the list must still appear.
        controller.pause().stop();
        new Thread(held.get(0)).start();
        waitForPolicies();
        // The activity is brought back to the foreground before the row is tapped, so the tap and
        // payment run on a resumed screen.
        controller.restart().resume();
        ((LinearLayout) main.findViewById(R.id.listPolicies)).getChildAt(0).performClick();
        idle();
        click(main, R.id.TransactionLipaNaMpesa);
        backgroundBeforeThreeSeconds();
        assertTrue(page() instanceof PoliciesInMyProfileFragment);
    }
}
