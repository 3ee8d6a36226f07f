/*
 * Collects a beneficiary's name, phone, percentage, relationship, ID number and email, checks
 * them, and hands them with the signed-in user's id to AddBeneficiaryWorker. A click on the add
 * button runs validateInputs, then OnRegnewBeneficiary, then shows a progress dialog and later
 * swaps in BeneficiariesFragment. Both methods fill the same STRING fields from the views. The
 * views and session they use are set up in onCreateView, so neither method can run before it.
 */
package com.cyleto.lastexpenseminet.BeneficiaryPages;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyleto.lastexpenseminet.Database.AddBeneficiaryWorker;
import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.LoginPage.User;
import com.cyleto.lastexpenseminet.NavDrawerMain.ui.beneficiaries.BeneficiariesFragment;
import com.cyleto.lastexpenseminet.R;

public class AddBeneficiaryFragment extends Fragment {

    private EditText etBeneficiaryName;
    private EditText etBeneficiaryPhone;
    private EditText etBeneficiaryPercent;
    private EditText etAddBeneficieryIdNumber;
    private EditText etBeneficiaryEmails;
    private Spinner SpinnerRelationship;
    private Button btnAddBeneficiary;

    /**
     * Compared with the raw, untrimmed field text, so a field holding only spaces counts as
     * filled.
     */
    private static final String KEY_EMPTY = "";
    /**
     * Spinner text meaning no relationship was chosen. It is matched against the trimmed selected
     * item.
     */
    private static final String KEY_SPINNER_RELATIONSHIP = "Beneficiary";

    /**
     * validateInputs writes these, and OnRegnewBeneficiary writes them again just before the
     * worker call, so the values sent are the ones read at that moment.
     */
    String STRINGFullname,STRINGPercent,STRINGIdNumber,STRINGRelationship,STRINGPrinciple,STRINGEmail,STRINGPhoneNumber;

    private SessionHandler session;
    /**
     * Kept in a field so the delayed Runnable can dismiss the dialog that the same click opened.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_beneficiary, container, false);
        session = new SessionHandler(getActivity().getApplicationContext());

        etBeneficiaryName = view.findViewById(R.id.etAddBeneficieryName);
        etBeneficiaryPhone = view.findViewById(R.id.etAddBeneficieryPhoneNumber);
        etBeneficiaryPercent = view.findViewById(R.id.etAddBeneficieryPercent);
        SpinnerRelationship = view.findViewById(R.id.spinnerRelationshipAddBeneficiery);
        etAddBeneficieryIdNumber = view.findViewById(R.id.etAddBeneficieryIdNumber);
        etBeneficiaryEmails = view.findViewById(R.id.etAddBeneficieryEmail);

        btnAddBeneficiary = view.findViewById(R.id.btnAddBeneficiary);

        btnAddBeneficiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While any check fails, nothing is sent and no dialog appears. Only the first
                // failing field shows its problem.
                if (validateInputs()) {

                    // Runs before the dialog. If no user is in session it returns early, but the
                    // dialog and the timed navigation below still follow.
                    OnRegnewBeneficiary();

                    // With cancelable true, Back can close the dialog early, and the timer still
                    // calls dismiss later.
                    mProgressDialog = ProgressDialog.show(getActivity(),"Adding Beneficiary","Please wait...",false,true);
                    // After a fixed 3000 ms the dialog closes and the beneficiaries list replaces
                    // this form, whatever the worker's outcome, unless the form was left meanwhile.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // Once the fragment is detached, getActivity() returns null
                                    // and the transaction below could not be built, so the
                                    // Runnable returns here.
                                    if (!isAdded()) {
                                        return;
                                    }

                                    mProgressDialog.dismiss();

                                    Fragment fragment = new BeneficiariesFragment();
                                    FragmentTransaction transaction = getActivity()
                                            .getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.screen_area, fragment);
                                    // Keeps this form on the back stack, so pressing Back on the
                                    // list returns to it.
                                    transaction.addToBackStack(null);
                                    // Also while the app is in the background
                                    transaction.commitAllowingStateLoss();

                                }
                            }, 3000);

                }
            }
        });




        return view;
    }
    public void OnRegnewBeneficiary() {

        User user = session.getUserDetails();
        if (user == null) {
            // The session has expired: sign in again
            session.checkLogin();
            return;
        }

        STRINGFullname = etBeneficiaryName.getText().toString();
        STRINGPhoneNumber = etBeneficiaryPhone.getText().toString();
        STRINGPercent = etBeneficiaryPercent.getText().toString();
        // Needs the spinner to have a selected item, because getSelectedItem() returns null when
        // it has none.
        STRINGRelationship = SpinnerRelationship.getSelectedItem().toString().trim();
        STRINGIdNumber = etAddBeneficieryIdNumber.getText().toString();
        STRINGEmail = etBeneficiaryEmails.getText().toString();

        STRINGPrinciple = user.getUserId();

        // The arguments are positional: the action name, then name, phone, percent, relationship,
        // user id, ID number and email. Reordering them changes which value lands in each slot the
        // worker reads.
        new AddBeneficiaryWorker(getActivity()).execute("addBeneficiary", STRINGFullname, STRINGPhoneNumber, STRINGPercent, STRINGRelationship,STRINGPrinciple, STRINGIdNumber, STRINGEmail);

    }

    /**
     * Checks the fields in order: name, phone, percentage, relationship, ID number, email. It
     * stops at the first problem and tests only for emptiness, so a percentage of "abc" passes.
     * Example: with the name filled and the phone blank, the phone field gets the error and focus,
     * and false is returned.
     */
    private boolean validateInputs() {

        // Read the current field values before checking them
        STRINGFullname = etBeneficiaryName.getText().toString();
        STRINGPhoneNumber = etBeneficiaryPhone.getText().toString();
        STRINGPercent = etBeneficiaryPercent.getText().toString();
        STRINGRelationship = SpinnerRelationship.getSelectedItem().toString().trim();
        STRINGIdNumber = etAddBeneficieryIdNumber.getText().toString();
        STRINGEmail = etBeneficiaryEmails.getText().toString();

        if (KEY_EMPTY.equals(STRINGFullname)) {
            etBeneficiaryName.setError("Beneficiary Name cannot be empty");

            etBeneficiaryName.requestFocus();
            return false;

        }

        if (KEY_EMPTY.equals(STRINGPhoneNumber)) {
            etBeneficiaryPhone.setError("Beneficiary Phone Number cannot be empty");

            etBeneficiaryPhone.requestFocus();
            return false;

        }

        if (KEY_EMPTY.equals(STRINGPercent)) {
            etBeneficiaryPercent.setError("Beneficiary percentage cannot be empty");

            etBeneficiaryPercent.requestFocus();
            return false;

        }

        // Matches while the spinner still shows its placeholder entry. A Toast is used here
        // because a Spinner has no setError.
        if (KEY_SPINNER_RELATIONSHIP.equals(STRINGRelationship)) {

            Toast.makeText(getActivity(),"Kindly Select Relationship", Toast.LENGTH_SHORT).show();

            SpinnerRelationship.requestFocus();
            return false;

        }

        if (KEY_EMPTY.equals(STRINGIdNumber)) {
            etAddBeneficieryIdNumber.setError("Beneficiary KRA pin cannot be empty");

            etAddBeneficieryIdNumber.requestFocus();
            return false;

        }

        if (KEY_EMPTY.equals(STRINGEmail)) {
            etBeneficiaryEmails.setError("Beneficiary email cannot be empty");

            etBeneficiaryEmails.requestFocus();
            return false;

        }


        return true;
    }
}
