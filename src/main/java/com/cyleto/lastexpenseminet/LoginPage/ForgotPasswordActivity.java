/*
 * Collects a username for a password reset, checks that it is a non-empty, email-shaped string,
 * and passes it with the "reset" command to BackGroundWorker. After sending, the button is
 * disabled and a non-cancelable progress dialog is shown; a delayed callback undoes both after a
 * fixed five seconds. Both the back press and the sign-in button return to MainActivity and finish
 * this screen.
 */
package com.cyleto.lastexpenseminet.LoginPage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.cyleto.lastexpenseminet.MainActivity;
import com.cyleto.lastexpenseminet.R;

public class ForgotPasswordActivity extends AppCompatActivity {
    private static final String KEY_EMPTY = "";
    private EditText etUsername;
    private String username;
    private Button btnSignIn, btnResetPassword;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        btnSignIn=findViewById(R.id.btnSignIn);
        btnResetPassword=findViewById(R.id.btnResetPassword);
        etUsername = findViewById(R.id.etUsername);

        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is read into the field before validation, because validateInputs and
                // OnResetPassword both read username rather than the view.
                username = etUsername.getText().toString();

                if (validateInputs()) {
                    OnResetPassword();
                    btnResetPassword.setEnabled(false);
                    displayLoader();
                    // Disabling the button for the 5000 ms window blocks repeat submissions.
                    // Handler() with no argument binds to the main thread's looper here, so the
                    // runnable runs where it may touch the dialog and the button.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pDialog.dismiss();
                            btnResetPassword.setEnabled(true);
                        }
                    }, 5000);

                }

            }
        });

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ForgotPasswordActivity.this, MainActivity.class);
                startActivity(intent);
                ForgotPasswordActivity.this.finish();
            }
        });

    }

    private void displayLoader() {
        pDialog = new ProgressDialog(ForgotPasswordActivity.this);
        pDialog.setTitle("Resetting Password");
        pDialog.setMessage("Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public void OnResetPassword() {
        new BackGroundWorker(this).execute("reset", username);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        ForgotPasswordActivity.this.finish();
    }

    private boolean validateInputs() {

        // Checks run in order and stop at the first failure, so an empty field gets the "cannot be
        // empty" message rather than the email one.
        if(KEY_EMPTY.equals(username)){
            etUsername.setError("Username Name cannot be empty");
            etUsername.requestFocus();
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            etUsername.setError("The email is not valid");
            etUsername.requestFocus();
            return false;
        }
        return true;
    }

}
