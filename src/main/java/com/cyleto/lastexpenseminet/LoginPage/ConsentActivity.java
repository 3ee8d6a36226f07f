/*
 * Shows a consent screen stamped with the current time and date, and lets the user go no further
 * until they accept. Accepting records a flag in the "consent_preferences" store and moves on to
 * MainActivity. Declining opens a dialog that can only be closed with one of its buttons, and
 * either button relaunches this activity, so the user is shown the consent screen again.
 */
package com.cyleto.lastexpenseminet.LoginPage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyleto.lastexpenseminet.MainActivity;
import com.cyleto.lastexpenseminet.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ConsentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);

        final Calendar calendar = Calendar.getInstance();
        // "hh" gives a 12-hour clock and "a" adds the AM/PM marker, so 14:05 displays as "02:05
        // PM" followed by day/month/year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a dd/MM/yyyy");
        String currentDate = dateFormat.format(calendar.getTime());

        TextView consentDateTime = findViewById(R.id.TVcurrentTimeDate);
        consentDateTime.setText("Time & Date: " + currentDate);

        Button btnDeclineConsent = findViewById(R.id.btnDeclineConsent);

        btnDeclineConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCustomDialog();
            }
        });


        Button btnAcceptConsent = findViewById(R.id.btnAcceptConsent);

        btnAcceptConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedPreferences = getSharedPreferences("consent_preferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background, so any reader of "consentAccepted_complete" in the same process sees
                // true straight away.
                editor.putBoolean("consentAccepted_complete", true);
                editor.apply();
                Toast.makeText(getApplicationContext(), "Consent Accepted successfully. Thank you and enjoy the app.", Toast.LENGTH_SHORT).show();
                Intent next = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(next);
                ConsentActivity.this.finish(); //this finishes current activity.

            }
        });
    }

    private void showCustomDialog(){
        AlertDialog.Builder simpleDialog =new AlertDialog.Builder(this);
        // Non-cancelable means back presses and touches outside the dialog are ignored, so the
        // only way out is one of the two buttons.
        simpleDialog.setTitle("Required acceptance Alert")
                .setMessage("Please accept the consent declaration to proceed further.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starting a fresh ConsentActivity and finishing this one reloads the
                        // screen, which also refreshes the displayed time and date. The negative
                        // button's handler does exactly the same.
                        startActivity(new Intent(getApplicationContext(), ConsentActivity.class));
                        ConsentActivity.this.finish(); //this finishes current activity.
                    }
                })
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getApplicationContext(), ConsentActivity.class));
                        ConsentActivity.this.finish(); //this finishes current activity.
                    }
                });

        AlertDialog alertDialog = simpleDialog.create();
        alertDialog.show();

    }

}
