/*
 * Edits the signed-in user's profile in two server round trips. The view is filled from the
 * session's User, and a date picker writes the birth date into its text view. The save button
 * copies the widgets into fields, validates them and hands them to a BackGroundWorker under the
 * "EditProfile" type. When that worker reports back, UpdateSessionHandler posts the username with
 * Volley, rebuilds the local session from the reply and replaces the screen with
 * MyProfileFragment. Two progress dialogs cover the waits: mProgressDialog for the worker and
 * pDialog for the Volley request.
 */
package com.cyleto.lastexpenseminet.MyProfilePages;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyleto.lastexpenseminet.LoginPage.BackGroundWorker;
import com.cyleto.lastexpenseminet.LoginPage.MySingleton;
import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.LoginPage.User;
import com.cyleto.lastexpenseminet.NavDrawerMain.ui.myprofile.MyProfileFragment;
import com.cyleto.lastexpenseminet.R;
import com.cyleto.lastexpenseminet.Util.ServerAddress;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserProfileFragment extends Fragment {

    private Spinner spinnerEmploymentType;
    private EditText etIdNumberEdit;
    private TextView tvDobEdit;
    private EditText etMobileEdit;
    private TextView tvEmailEdit;
    private Button buttonEditMyProfileDetails;
    private SessionHandler session;
    private ProgressDialog mProgressDialog;
    private ProgressDialog pDialog;
    /**
     * Stored employment type from the session, used only to choose the spinner's starting
     * position.
     */
    private String spinnerSelection;

    //initialize variables
    private String userId;
    /**
     * Snapshots of the form taken on each save tap. validateInputs and OnUpdateProfile read these
     * fields rather than the widgets, so they must be refreshed first.
     */
    private String employmentType;
    private String idNumber;
    private String dob;
    private String mobile;
    private String email;

    /* Variable to store an empty value */
    private static final String KEY_EMPTY = "";


    // calendar backing the date picker
    final Calendar cldr = Calendar.getInstance();

    // URL for Posting data to server
    String updateProfileURL = ServerAddress.of("https://collaboration.example/api/LastExpense/updateProfileSessionHandler.php");

    /* Variables to store the keys of the request and the server response */
    private static final String KEY_STATUS = "status";
    /**
     * Reply keys must match the server's JSON spelling exactly, including case such as "Gender",
     * "CellPhone" and "EmpType". A missing key makes getString throw, which abandons the whole
     * success branch.
     */
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_USERID = "users_id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_SECOND_NAME = "second_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_ID_NUMBER = "id_number";
    private static final String KEY_KRA_PIN = "kra_pin";
    private static final String KEY_DATE_OF_BIRTH = "date_of_birth";
    private static final String KEY_GENDER = "Gender";
    private static final String KEY_ADDRESS = "Address";
    private static final String KEY_PHONE = "CellPhone";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_EMPLOYMENT_TYPE = "EmpType";
    /**
     * Spinner item text that validateInputs treats as "nothing chosen". It is compared
     * case-sensitively against the trimmed selected item.
     */
    private static final String KEY_SPINNER_EMPLOYMENT_TYPE = "Employment Type";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_edit_user_profile, container, false);

        session = new SessionHandler(getActivity().getApplicationContext());
        final User user = session.getUserDetails();
        // Without a user, the inflated layout is returned with no fields filled and no listeners
        // attached, so the save button does nothing.
        if (user == null) {
            // The session has expired: sign in again
            session.checkLogin();
            return rootView;
        }

        // Initialize fields
        spinnerEmploymentType = rootView.findViewById(R.id.spinnerEmploymentType);
        etIdNumberEdit = rootView.findViewById(R.id.etIdNumberEdit);
        tvDobEdit = rootView.findViewById(R.id.tvDobEdit);
        etMobileEdit = rootView.findViewById(R.id.etMobileEdit);
        tvEmailEdit = rootView.findViewById(R.id.tvEmailEdit);
        buttonEditMyProfileDetails = rootView.findViewById(R.id.buttonEditMyProfileDetails);

        etIdNumberEdit.setText(user.getUserIdNumber());
        tvDobEdit.setText(user.getUserDateofBirth());
        etMobileEdit.setText(user.getUserPhone());
        // The email box shows the username, and that same value is sent as the email on save.
        tvEmailEdit.setText(user.getUsername());

        userId = user.getUserId();

        // code to set Employment type
        spinnerSelection = user.getEmploymentType ();
        // Maps the stored text to a spinner position, ignoring case. For example, "permanent"
        // selects position 2, and any value other than the two names falls back to position 0.
        if (spinnerSelection.equalsIgnoreCase("Contract"))
        {
            spinnerEmploymentType.setSelection(1);
        } else if (spinnerSelection.equalsIgnoreCase("Permanent")){
            spinnerEmploymentType.setSelection(2);
        }else {
            spinnerEmploymentType.setSelection(0);
        }

        tvDobEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on the date held in cldr: today on the first open, then the
                // last picked date, because onDateSet writes back into the same calendar.
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);

                // date picker dialog
                DatePickerDialog picker = new DatePickerDialog(
                        getActivity(), R.style.MySpinnerDatePickerStyle,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                cldr.set(year, monthOfYear, dayOfMonth);
                                // monthOfYear is zero-based, as Calendar expects. Picking 5 March
                                // 1990 arrives as (1990, 2, 5) and is shown as "05-03-1990",
                                // formatted with the default locale.
                                String dateString = new SimpleDateFormat("dd-MM-yyyy").format(cldr.getTime());
                                tvDobEdit.setText(dateString);
                            }
                        }, year, month, day);
                picker.show();
            }
        });

        buttonEditMyProfileDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // initiate variables
                employmentType = spinnerEmploymentType.getSelectedItem().toString().trim();
                idNumber = etIdNumberEdit.getText().toString();
                dob = tvDobEdit.getText().toString();
                mobile = etMobileEdit.getText().toString();
                email = tvEmailEdit.getText().toString();

                // The edit is sent first, and the session is reloaded from the server once the
                // server has answered the edit (see OnUpdateProfile).
                if (validateInputs()) {
                    // The request is started before the dialog below is created. The worker's
                    // onPostExecute override dismisses this same mProgressDialog field.
                    OnUpdateProfile();

                    // Show a progress dialog
                    mProgressDialog = ProgressDialog.show(getActivity(), " ", "Please wait...", false,
                            true);
                }
            }
        });
        return rootView;
    }

    /**
     * Passes the form snapshots to the worker in a fixed positional order after the type string.
     * The anonymous subclass chains the worker's finish into the Volley session refresh.
     */
    public void OnUpdateProfile() {
        String type = "EditProfile";
        BackGroundWorker backgroundWorker = new BackGroundWorker(getActivity()) {
            @Override
            protected void onPostExecute(String message) {
                // The worker's own handling runs first, then this page's follow-up. The result
                // string is not inspected here, so the session refresh follows any reply.
                super.onPostExecute(message);
                // Nothing more to do once the page was left
                if (!isAdded()) {
                    return;
                }

                // Hide the progress bar
                mProgressDialog.dismiss();

                UpdateSessionHandler();
            }
        };
        backgroundWorker.execute(type, employmentType, idNumber, dob, mobile, email, userId);
    }

    /**
     * Creates a fresh pDialog on every call and overwrites the previous reference. Each call is
     * therefore matched by exactly one dismiss in the response or error callback.
     */
    private void displayLoader() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Updating profile.. Please wait...");
        pDialog.setIndeterminate(false);
        // Not cancellable, so only the response or error callback below can close it. Both
        // callbacks dismiss it first while this page is shown.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void UpdateSessionHandler() {
        // The session is re-created and re-read to get the current username. Only that username is
        // sent, and the success reply is read for the full profile.
        session = new SessionHandler(getActivity().getApplicationContext());
        User user = session.getUserDetails();
        final String username = user.getUsername();

        // show a progress dialog
        displayLoader();

        JSONObject request = new JSONObject();
        try {
            request.put(KEY_USERNAME, username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, updateProfileURL, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Nothing more to do once the page was left
                        if (!isAdded()) {
                            return;
                        }

                        pDialog.dismiss();

                        int status = 0;

                        try {
                            // A missing or non-numeric status throws into the catch below. The
                            // session and screen then stay unchanged and no message is shown,
                            // though the loader was already dismissed.
                            status = response.getInt(KEY_STATUS);
                            // check for status 0 => success
                            if (status == 0) {
                                // Every field is read before any is used, so a single absent key
                                // leaves the old session untouched.
                                String userId = response.getString(KEY_USERID);
                                String firstName = response.getString(KEY_FIRST_NAME);
                                String secondName = response.getString(KEY_SECOND_NAME);
                                String lastName = response.getString(KEY_LAST_NAME);
                                String idNumber = response.getString(KEY_ID_NUMBER);
                                String kraPin = response.getString(KEY_KRA_PIN);
                                String dob = response.getString(KEY_DATE_OF_BIRTH);
                                String gender = response.getString(KEY_GENDER);
                                String address = response.getString(KEY_ADDRESS);
                                String phone = response.getString(KEY_PHONE);
                                String username = response.getString(KEY_USERNAME);
                                String employmentType = response.getString(KEY_EMPLOYMENT_TYPE);

                                /* Use the members created above in the loginUser method to create a new session */
                                session.loginUser(firstName, secondName, lastName, userId, idNumber, kraPin,
                                        dob, gender, address, phone, username, employmentType);

                                // display to my profile
                                Fragment fragment = new MyProfileFragment();
                                // Puts the profile screen into screen_area and keeps this edit
                                // page on the back stack, so Back returns here.
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.screen_area, fragment);
                                fragmentTransaction.addToBackStack(null);
                                // Also while the app is in the background
                                fragmentTransaction.commitAllowingStateLoss();

                            } else {
                                // Edit profile error response, show the error message
                                String message = response.getString(KEY_MESSAGE);
                                // Any non-zero status counts as failure. Its message is shown and
                                // the session is left as it was.
                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same guard as onResponse: getActivity() may return null once the
                        // fragment is detached, so the callback stops early.
                        if (!isAdded()) {
                            return;
                        }
                        // Hide the loader and show the error
                        pDialog.dismiss();
                        Toast.makeText(getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // Access the RequestQueue through singleton class
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Checks run in this order and stop at the first failure: ID number, birth date, email,
     * employment type, mobile. Only the exact empty string counts as empty, so a value of spaces
     * passes. ID number and mobile put an error on their own field; the others show a toast.
     */
    private boolean validateInputs() {
        if (KEY_EMPTY.equals(idNumber)) {
            etIdNumberEdit.setError("National ID Number cannot be empty");
            etIdNumberEdit.requestFocus();
            return false;
        }

        if (KEY_EMPTY.equals(dob)) {
            Toast.makeText(getActivity(), "Date of Birth cannot be empty", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (KEY_EMPTY.equals(email)) {
            Toast.makeText(getActivity(), "Email Address can not be empty", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (KEY_SPINNER_EMPLOYMENT_TYPE.equals(employmentType)) {
            Toast.makeText(getActivity(), "Kindly Select Employment Type", Toast.LENGTH_SHORT).show();
            spinnerEmploymentType.requestFocus();
            return false;
        }

        if (KEY_EMPTY.equals(mobile)) {
            etMobileEdit.setError("Mobile Number cannot be empty");
            etMobileEdit.requestFocus();
            return false;
        }

        return true;
    }
}
