/*
 * Lets a signed-in user set a new password. The view is built once, and the user is read from the
 * session at that moment. Each button tap copies the two text boxes into fields and checks them
 * with validateInputs. When they pass, the username and new password go to a BackGroundWorker
 * under the "changePassword" type. Nothing here waits for or shows the worker's result.
 */
package com.cyleto.lastexpenseminet.MyProfilePages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyleto.lastexpenseminet.LoginPage.BackGroundWorker;
import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.LoginPage.User;
import com.cyleto.lastexpenseminet.R;

public class ChangePasswordInMyProfileFragment extends Fragment {

    private EditText etNewPassword;
    private EditText etConfirmPassword;
    private Button btnChangePassword;
    private SessionHandler session;
    private String username;
    private String password;
    private String confirmPassword;
    /* Variable to store an empty value */
    private static final String KEY_EMPTY = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_change_password_in_my_profile_fragment, container, false);

        session = new SessionHandler(getActivity().getApplicationContext());
        // Captured once here and reused by every tap, so each change is sent under this captured
        // user's username rather than a fresh session read.
        final User user = session.getUserDetails();

        // variables
        etNewPassword = rootView.findViewById(R.id.etNewPassword);
        etConfirmPassword = rootView.findViewById(R.id.etConfirmPassword);
        btnChangePassword = rootView.findViewById(R.id.btnChangePassword);

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user == null) {
                    // The session had expired when this page opened: sign in again
                    session.checkLogin();
                    return;
                }

                // initiate variables
                username = user.getUsername();
                password = etNewPassword.getText().toString();
                confirmPassword = etConfirmPassword.getText().toString();

                if (validateInputs()) {
                    OnChangePassword();
                }
            }
        });

        return rootView;
    }

    /**
     * Relies on username and password already set by the click handler. The worker receives them
     * by position, after the type string.
     */
    public void OnChangePassword() {
        String type = "changePassword";
        BackGroundWorker backgroundWorker = new BackGroundWorker(getActivity());
        backgroundWorker.execute(type, username, password);
    }

    /**
     * Checks run in order and stop at the first failure: empty new password, empty confirmation,
     * then an exact, case-sensitive match. For example, "abc" and "abd" pass the first two checks
     * and fail the third with a toast. Only the exact empty string counts as empty, so a password
     * of spaces passes.
     */
    private boolean validateInputs() {

        if (KEY_EMPTY.equals(password)) {
            etNewPassword.setError("Password cannot be empty");
            etNewPassword.requestFocus();
            return false;
        }

        if (KEY_EMPTY.equals(confirmPassword)) {
            etConfirmPassword.setError("Confirm cannot be empty");
            etConfirmPassword.requestFocus();
            return false;
        }

        if (!password.equals(confirmPassword)){
            Toast.makeText(getActivity(), "Password does not match confirm password!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
