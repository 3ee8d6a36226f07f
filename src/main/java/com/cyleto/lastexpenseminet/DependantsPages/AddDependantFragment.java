/*
 * Collects a dependant's name, relationship, gender, date of birth, ID number and phone, checks
 * them, and hands them with the signed-in user's id to AddDependantWorker. Tapping the
 * date-of-birth view opens a DatePickerDialog, which writes the chosen date into that view as
 * text, and that text is the value later sent. The add button runs validateInputs, then
 * OnRegnewDependants, then shows a progress dialog and later swaps in DependantsFragment. Both
 * methods refill the same STRING fields from the views.
 */
package com.cyleto.lastexpenseminet.DependantsPages;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyleto.lastexpenseminet.Database.AddDependantWorker;
import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.LoginPage.User;
import com.cyleto.lastexpenseminet.NavDrawerMain.ui.dependants.DependantsFragment;
import com.cyleto.lastexpenseminet.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddDependantFragment extends Fragment {

    private EditText etDependantName;
    private Spinner SpinnerRelationship;
    private Spinner SpinnerGender;
    private TextView tvDateOfBirth;
    private EditText etIdNumber;
    private EditText etPhoneNumber;

    /**
     * Starts at the moment the fragment is created. Each pick overwrites it, so the picker reopens
     * on the last chosen date rather than on today.
     */
    final Calendar cldr = Calendar.getInstance();

    private Button btnAddDependant;

    private static final String KEY_EMPTY = "";
    /**
     * Spinner text meaning no gender was chosen. validateInputs treats it as missing.
     */
    private static final String KEY_SPINNER_GENDER = "Gender";

    /**
     * Shared by validateInputs and OnRegnewDependants. The second method's read is the one sent to
     * the worker.
     */
    String STRINGFullname,STRINGDob,STRINGIdNumber,STRINGRelationship,STRINGGender,STRINGPrinciple,STRINGPhoneNumber;

    private SessionHandler session;
    /**
     * Kept in a field so the delayed Runnable can dismiss the dialog that the same click opened.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_dependant, container, false);
        session = new SessionHandler(getActivity().getApplicationContext());

        etDependantName = view.findViewById(R.id.editDependantName);
        SpinnerRelationship = view.findViewById(R.id.spinnerRelationshipAddDependant);
        SpinnerGender = view.findViewById(R.id.spinnerGenderAddDependant);
        tvDateOfBirth = view.findViewById(R.id.textviewDateOfBirthDependant);
        etIdNumber = view.findViewById(R.id.editIdNumberAddDependant);
        etPhoneNumber = view.findViewById(R.id.editPhoneNumberAddDependant);

        btnAddDependant = view.findViewById(R.id.btnAddDependantActivity);

        btnAddDependant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While any check fails, nothing is sent and no dialog appears. Only the first
                // failing field is flagged.
                if (validateInputs()) {

                    // If no user is in session this returns without starting the worker, but the
                    // dialog and the timed navigation below still follow.
                    OnRegnewDependants();

                    mProgressDialog = ProgressDialog.show(getActivity(),"Adding Dependant","Please wait...",false,true);
                    // After a fixed 3000 ms the dialog closes and the dependants list replaces
                    // this form, whatever the worker's outcome, unless the form was left meanwhile.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // Once the fragment is detached, getActivity() returns null
                                    // and the transaction could not be built, so the Runnable
                                    // returns here.
                                    if (!isAdded()) {
                                        return;
                                    }

                                    mProgressDialog.dismiss();

                                    Fragment fragment = new DependantsFragment();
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

        tvDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, which is also what DatePickerDialog takes, so it
                // is passed unchanged.
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);

                DatePickerDialog picker = new DatePickerDialog(getActivity(), R.style.MySpinnerDatePickerStyle, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Example: picking 5 March 2001 delivers monthOfYear 2. cldr stores that
                        // date, and the pattern below prints 05-03-2001, because MM writes the
                        // month one-based.
                        cldr.set(year, monthOfYear, dayOfMonth);
                        String date = new SimpleDateFormat("dd-MM-yyyy").format(
                                cldr.getTime());
                        // Only this text carries the date onward. validateInputs and
                        // OnRegnewDependants read the view, not cldr.
                        tvDateOfBirth.setText(date);


                    }

                }, year, month, day);
                picker.show();
            }
        });




        return view;
    }
    public void OnRegnewDependants() {

        User user = session.getUserDetails();
        if (user == null) {
            // The session has expired: sign in again
            session.checkLogin();
            return;
        }

        STRINGFullname = etDependantName.getText().toString();
        // Needs a selected item, because getSelectedItem() returns null on an empty spinner and
        // toString() would then throw.
        STRINGRelationship = SpinnerRelationship.getSelectedItem().toString().trim();
        STRINGGender = SpinnerGender.getSelectedItem().toString().trim();
        STRINGDob = tvDateOfBirth.getText().toString();
        STRINGIdNumber = etIdNumber.getText().toString();
        STRINGPhoneNumber = etPhoneNumber.getText().toString();

        STRINGPrinciple = user.getUserId();

        // The arguments are positional: the action name, then name, relationship, gender, date, ID
        // number and phone, with the user id last. Reordering them changes which value lands in
        // each slot the worker reads.
        new AddDependantWorker(getActivity()).execute("addDependant", STRINGFullname, STRINGRelationship, STRINGGender, STRINGDob, STRINGIdNumber,STRINGPhoneNumber, STRINGPrinciple);

    }

    /**
     * Checks the fields in order: name, gender, date of birth, ID number, phone. It stops at the
     * first failure. Only emptiness is tested, so the date is accepted in whatever form the view
     * holds. Example: with a name entered and the gender spinner still on its placeholder, a Toast
     * appears and false is returned.
     */
    private boolean validateInputs() {

        // Read the current field values before checking them
        STRINGFullname = etDependantName.getText().toString();
        STRINGGender = SpinnerGender.getSelectedItem().toString().trim();
        STRINGDob = tvDateOfBirth.getText().toString();
        STRINGIdNumber = etIdNumber.getText().toString();
        STRINGPhoneNumber = etPhoneNumber.getText().toString();

        if (KEY_EMPTY.equals(STRINGFullname)) {
            etDependantName.setError("Dependant Name cannot be empty");

            etDependantName.requestFocus();
            return false;

        }

        // A Spinner has no setError, so a Toast reports the missing choice instead.
        if (KEY_SPINNER_GENDER.equals(STRINGGender)) {

            Toast.makeText(getActivity(),"Kindly Select gender", Toast.LENGTH_SHORT).show();

            SpinnerGender.requestFocus();
            return false;

        }

        if (KEY_EMPTY.equals(STRINGDob)) {

            // A TextView shows setError's icon and message too. The requestFocus call that follows
            // takes effect only if the view is focusable.
            tvDateOfBirth.setError("Dependant date of birth cannot be empty");

            tvDateOfBirth.requestFocus();
            return false;

        }

        if (KEY_EMPTY.equals(STRINGIdNumber)) {

            etIdNumber.setError("Dependant National ID Number cannot be empty");

            etIdNumber.requestFocus();
            return false;

        }
        if (KEY_EMPTY.equals(STRINGPhoneNumber)) {

            etPhoneNumber.setError("Dependant Phone Number cannot be empty");

            etPhoneNumber.requestFocus();
            return false;

        }


        // Reached only when every text value is non-empty and a gender other than the placeholder
        // is chosen.
        return true;
    }
}
