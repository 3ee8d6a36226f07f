/*
 * Collects registration details, validates them field by field and sends them with the "register"
 * command to BackGroundWorker. The click handler first copies every view's value into instance
 * fields; validateInputs and OnReg then work only from those fields, so the copy must happen
 * first. The date of birth comes from a date picker dialog that writes into a text view, using the
 * shared cldr calendar. A back press returns to MainActivity.
 */
package com.cyleto.lastexpenseminet.LoginPage;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyleto.lastexpenseminet.MainActivity;
import com.cyleto.lastexpenseminet.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Shared by every opening of the date picker. It starts at the current date and afterwards
     * holds the last date picked, so the picker reopens on that date.
     */
    final Calendar cldr = Calendar.getInstance();
    private static final String KEY_EMPTY = "";
    /**
     * The gender spinner's placeholder text; a selection equal to it means no gender has been
     * chosen.
     */
    private static final String KEY_SPINNER_GENDER = "Gender";
    private EditText etFname, etSname, etlname, etIdNumber, etKraPin, etAddress, etCellNumber, etEmail, etPassword, etConfirmPassword;
    private TextView tvDateOfBirth;
    private Spinner spinnerGender;
    private Button btnRegister;

    String fname, sname, lname, idNumber, kraPin, phone, address, email, password, confirmPassword, dob, gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        etFname = findViewById(R.id.etFirstNameRegister);
        etSname = findViewById(R.id.etSecondNameRegister);
        etlname = findViewById(R.id.etLastNameRegister);
        etIdNumber = findViewById(R.id.etIdNumberRegister);
        etKraPin = findViewById(R.id.etKRANumberRegister);
        tvDateOfBirth = findViewById(R.id.textviewDateOfBirth);
        etAddress = findViewById(R.id.etAddressRegister);
        etCellNumber = findViewById(R.id.etPhoneRegister);
        etEmail = findViewById(R.id.etEmailRegister);
        spinnerGender = findViewById(R.id.spinnerGenderRegister);
        etPassword = findViewById(R.id.etPasswordRegister);
        etConfirmPassword = findViewById(R.id.etConfirmPasswordRegister);



        btnRegister=findViewById(R.id.btnRegister);


        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fname = etFname.getText().toString();
                sname = etSname.getText().toString();
                lname = etlname.getText().toString();
                idNumber = etIdNumber.getText().toString();
                kraPin = etKraPin.getText().toString();
                dob = tvDateOfBirth.getText().toString();
                address = etAddress.getText().toString();
                phone = etCellNumber.getText().toString();
                email = etEmail.getText().toString();
                // The selection is trimmed so that whitespace around the entry text does not stop
                // it from matching the "Gender" placeholder exactly.
                gender = spinnerGender.getSelectedItem().toString().trim();
                password = etPassword.getText().toString();
                confirmPassword = etConfirmPassword.getText().toString();

                if (validateInputs()) {

                    OnReg();
                }
            }
        });

        tvDateOfBirth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int mDay = cldr.get(Calendar.DAY_OF_MONTH);
                int mMonth = cldr.get(Calendar.MONTH);
                int mYear = cldr.get(Calendar.YEAR);

                // DatePickerDialog months are zero-based, like Calendar's, so the picked values go
                // into cldr without adjustment.
                DatePickerDialog mDatePicker = new DatePickerDialog(RegisterActivity.this, R.style.MySpinnerDatePickerStyle, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        cldr.set(year, monthOfYear, dayOfMonth);
                        // For example, day 5 with monthOfYear 2 is formatted as "05-03-" followed
                        // by the four-digit year, because the formatter prints months one-based.
                        String selecteddate = new  SimpleDateFormat("dd-MM-yyyy").format(cldr.getTime());

                        tvDateOfBirth.setText(selecteddate);
                    }
                }, mYear, mMonth, mDay);

                mDatePicker.show();
            }

        });
    }

    public void OnReg(){
        String method = "register";
        BackGroundWorker backgroundWorker = new BackGroundWorker(this);
        // The arguments after the command name are positional, so changing their order changes
        // which value BackGroundWorker receives in each slot.
        backgroundWorker.execute(method, fname, sname, lname, idNumber, kraPin, dob, address, phone, email, gender, password);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        RegisterActivity.this.finish();
    }

    private boolean validateInputs() {

        // Each check stops at the first failure and sets the error and focus on that field only,
        // so the user sees one problem at a time, in form order.
        if(KEY_EMPTY.equals(fname)){
            etFname.setError("First Name cannot be empty");
            etFname.requestFocus();
            return false;
        }

        if(KEY_EMPTY.equals(sname)){
            etSname.setError("Second Name cannot be empty");
            etSname.requestFocus();
            return false;
        }

        if(KEY_EMPTY.equals(lname)){
            etlname.setError("Last Name cannot be empty");
            etlname.requestFocus();
            return false;
        }

        if(KEY_EMPTY.equals(idNumber)){
            etIdNumber.setError("National ID Number cannot be empty");
            etIdNumber.requestFocus();
            return false;
        }

        if(KEY_EMPTY.equals(kraPin)){
            etKraPin.setError("KRA Pin cannot be empty");
            etKraPin.requestFocus();
            return false;
        }

        if(KEY_EMPTY.equals(dob)){
            tvDateOfBirth.setError("Date of Birth cannot be empty");
            tvDateOfBirth.requestFocus();
            return false;
        }

        if(KEY_EMPTY.equals(address)){
            etAddress.setError("Address cannot be empty");
            etAddress.requestFocus();
            return false;
        }

        if(KEY_EMPTY.equals(phone)){
            etCellNumber.setError("Phone Number cannot be empty");
            etCellNumber.requestFocus();
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("The email is not valid");
            etEmail.requestFocus();
            return false;
        }

        if(KEY_EMPTY.equals(email)){
            etEmail.setError("Email Address can not be empty");
            etEmail.requestFocus();
            return false;
        }

        if(KEY_SPINNER_GENDER.equals(gender)){
            Toast.makeText(RegisterActivity.this, "Kindly Select gender", Toast.LENGTH_SHORT).show();
            spinnerGender.requestFocus();
            return false;
        }

        if(KEY_EMPTY.equals(password)){
            etPassword.setError("Password cannot be empty");
            etPassword.requestFocus();
            return false;
        }

        // Objects.equals compares the text content. A mismatch shows only a toast, with no field
        // error and no focus change, and both password fields are left as typed.
        if (!Objects.equals(password, confirmPassword)) {
            Toast.makeText(RegisterActivity.this, "The Passwords DO NOT match", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

}
