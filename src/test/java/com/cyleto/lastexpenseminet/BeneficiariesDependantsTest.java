package com.cyleto.lastexpenseminet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Beneficiaries and dependants: list and add. */
public class BeneficiariesDependantsTest extends AppTestBase {
    private MainActivity main;
    private String id;

    @Before
    public void signIn() throws Exception {
        // A new user per test, so each test's stored rows can be told apart.
        main = signedIn();
        id = new SessionHandler(main).getUserDetails().getUserId();
    }

    private List<Map<String, String>> mine(List<Map<String, String>> all) {
        return all.stream().filter(r -> id.equals(r.get("users_id"))).collect(Collectors.toList());
    }

    private BooleanSupplier stored(List<Map<String, String>> all, int n) {
        return () -> mine(all).size() == n;
    }

    private void spin(int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
    }

    private void beneficiary(String name, String pct, int relationship) {
        click(main, R.id.btnOpenAddBeneficiary);
        type(main, R.id.etAddBeneficieryName, name);
        type(main, R.id.etAddBeneficieryPhoneNumber, "07220000" + pct);
        type(main, R.id.etAddBeneficieryPercent, pct);
        // For beneficiaries, position 1 is stored as Spouse and 2 as Child; position 0 is the
        // refused placeholder.
        spin(R.id.spinnerRelationshipAddBeneficiery, relationship);
        type(main, R.id.etAddBeneficieryIdNumber, "KRA" + pct);
        type(main, R.id.etAddBeneficieryEmail, pct + "@mail.example");
        click(main, R.id.btnAddBeneficiary);
    }

    private void dependant(int gender) {
        open(main, R.id.nav_dependants);
        click(main, R.id.btnOpenAddDependant);
        fillDependant(gender);
    }

    private void fillDependant(int gender) {
        type(main, R.id.editDependantName, "Ann Otieno");
        // For dependants, relationship position 1 is stored as Child; gender position 2 as Female
        // and 0 is the placeholder.
        spin(R.id.spinnerRelationshipAddDependant, 1);
        spin(R.id.spinnerGenderAddDependant, gender);
        click(main, R.id.textviewDateOfBirthDependant);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 2 is March and the stored date is 05-03-2010.
        picker.updateDate(2010, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(main, R.id.editIdNumberAddDependant, "30111222");
        type(main, R.id.editPhoneNumberAddDependant, "0733000111");
        click(main, R.id.btnAddDependantActivity);
    }

    /** Waits for the server's answer, lets the 3 s pass, then returns the list's rows. */
    private List<String> back(BooleanSupplier answered, int list, int rows) throws Exception {
        waitFor(answered);
        // The form moves to its list only after its 3 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The list fills after a second server reply, so its row count is awaited too.
        waitFor(() -> main.findViewById(list) != null && ((ViewGroup) main.findViewById(list)).getChildCount() == rows);
        ViewGroup group = main.findViewById(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void twoBeneficiariesAreListedAndStoredInTheirFields() throws Exception {
        open(main, R.id.nav_beneficiaries);
        beneficiary("Mary Achieng", "60", 1);
        // The first row is awaited before the second form, so the list order is fixed.
        back(stored(server.beneficiaries, 1), R.id.listBeneficiaries, 1);
        beneficiary("Tom Otieno", "40", 2);
        assertEquals(List.of("Mary Achieng (Spouse) - 60% - 0722000060", "Tom Otieno (Child) - 40% - 0722000040"),
                back(stored(server.beneficiaries, 2), R.id.listBeneficiaries, 2));
        assertEquals(Map.of("BeneficiaryName", "Tom Otieno", "BeneficiaryPhone", "0722000040", "Percent", "40",
                "Relationship", "Child", "BeneficiaryKra", "KRA40", "BeneficiaryEmail", "40@mail.example",
                "users_id", id), mine(server.beneficiaries).get(1));
    }

    @Test
    public void aDependantIsListedAndStoredWithThePickedDate() throws Exception {
        dependant(2);
        assertEquals(List.of("Ann Otieno (Child, Female) - born 05-03-2010"),
                back(stored(server.dependants, 1), R.id.listDependants, 1));
        assertEquals(Map.of("DependantName", "Ann Otieno", "Relationship", "Child", "Gender", "Female",
                "date_of_birth", "05-03-2010", "id_number", "30111222", "CellPhone", "0733000111",
                "users_id", id), mine(server.dependants).get(0));
    }

    @Test
    public void leavingAFormBeforeItsThreeSecondsPassKeepsThePageLeftTo() throws Exception {
        open(main, R.id.nav_beneficiaries);
        beneficiary("Mary Achieng", "60", 1);
        // The page left to must survive the form's delayed move.
        leaveBeforeThreeSeconds(main);
        assertNotNull(main.findViewById(R.id.btnOpenAddBeneficiary));
        dependant(2);
        leaveBeforeThreeSeconds(main);
        assertNotNull(main.findViewById(R.id.btnOpenAddDependant));
    }

    @Test
    public void aFormLeftInTheBackgroundStillMovesToItsList() throws Exception {
        open(main, R.id.nav_beneficiaries);
        beneficiary("Mary Achieng", "60", 1);
        backgroundBeforeThreeSeconds();
        assertNotNull(main.findViewById(R.id.listBeneficiaries));
        // The activity is brought back to the front before the dependant form is used.
        controller.restart().resume();
        dependant(2);
        backgroundBeforeThreeSeconds();
        assertNotNull(main.findViewById(R.id.listDependants));
    }

    @Test
    public void anExpiredSessionIsSentBackToSignInFromTheForms() throws Exception {
        open(main, R.id.nav_beneficiaries);
        expire();
        beneficiary("Mary Achieng", "60", 1);
        assertSentToSignIn();
        // The second half signs in a different new user, replacing main.
        main = signedIn();
        open(main, R.id.nav_dependants);
        click(main, R.id.btnOpenAddDependant);
        expire();
        fillDependant(2);
        assertSentToSignIn();
    }

    @Test
    public void placeholderRelationshipAndGenderAreRefused() throws Exception {
        open(main, R.id.nav_beneficiaries);
        beneficiary("Mary Achieng", "60", 0);
        assertEquals("Kindly Select Relationship", ShadowToast.getTextOfLatestToast());
        dependant(0);
        assertEquals("Kindly Select gender", ShadowToast.getTextOfLatestToast());
        // Letting the delay pass shows that a refused form stays open and nothing is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(main.findViewById(R.id.btnAddDependantActivity));
        assertTrue(mine(server.beneficiaries).isEmpty() && mine(server.dependants).isEmpty());
    }
}
