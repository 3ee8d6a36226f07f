/*
 * Starts a mobile-money payment for a cart, then moves to the policies screen. Amount, package,
 * cart ID and session ID arrive in the fragment's arguments and are shown beside the user's
 * registered phone. Each of the two buttons builds the same payment query, one with the registered
 * number and one with a typed number. It loads that query into an embedded WebView, shows a
 * progress dialog, and after three seconds replaces the screen with PoliciesInMyProfileFragment.
 * The shared mProgressDialog field blocks a second payment while its dialog shows.
 */
package com.cyleto.lastexpenseminet.MyProfilePages;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.LoginPage.User;
import com.cyleto.lastexpenseminet.R;

public class PaymentsFragment extends Fragment {

    private EditText etNewPhoneNumber;
    /**
     * Assigned at the end of onCreateView. The click listeners read this field only when tapped,
     * after the view is built, so the later assignment is already in place for them.
     */
    private WebView myWebView;

    private Button TransactionLipaNaMpesa;
    private Button TransactionLipaNaMpesaNewNumber;
    private String amountPayable;
    private String cartId;
    /**
     * validateInputs reads this field rather than the text box, so each button sets it before
     * validating.
     */
    private String newMpesaNumber;
    private String RegisteredNumber;
    private String MpesaAmountPayable;
    private String PackageClass;
    private String SessionId;
    private SessionHandler session;
    /**
     * Shared by both buttons. When it is non-null and showing, a payment is in progress.
     */
    private ProgressDialog mProgressDialog;
    private TextView tvAmount;
    private TextView tvDbPhoneNumber;
    private TextView tvPackageDb;

    /* Variable to store an empty value */
    private static final String KEY_EMPTY = "";
    private static final String KEY_ZERO = "0";
    private static final String KEY_PREMIUMS = "Premiums";
    private static final String KEY_CLASS = "Items";
    private static final String KEY_CART_ID = "CartID";
    private static final String KEY_SESSION_ID = "SessionID";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_payments, container, false);

        // Read once here. Both click listeners reuse this captured user for the phone number and
        // user ID.
        session = new SessionHandler(getActivity().getApplicationContext());
        final User user = session.getUserDetails();
        if (user == null) {
            // The session has expired: sign in again
            session.checkLogin();
            return rootView;
        }

        // getArguments() must be non-null. Each value comes from the caller's bundle, and a
        // missing key reads as null.
        MpesaAmountPayable = getArguments().getString(KEY_PREMIUMS);
        PackageClass = getArguments().getString(KEY_CLASS);
        RegisteredNumber = user.getUserPhone();
        cartId = getArguments().getString(KEY_CART_ID);
        SessionId = getArguments().getString(KEY_SESSION_ID);

        tvAmount = rootView.findViewById(R.id.tvAmountToPay);
        tvDbPhoneNumber = rootView.findViewById(R.id.tvDbPhoneNumber);
        tvPackageDb = rootView.findViewById(R.id.tvPackageDb);

        etNewPhoneNumber = rootView.findViewById(R.id.etNewPhoneNumber);

        tvAmount.setText (MpesaAmountPayable);
        tvDbPhoneNumber.setText (RegisteredNumber);
        tvPackageDb.setText (PackageClass);

        //Lipa Na Mpesa Buttons
        TransactionLipaNaMpesa = rootView.findViewById(R.id.TransactionLipaNaMpesa);
        TransactionLipaNaMpesaNewNumber = rootView.findViewById(R.id.TransactionLipaNaMpesaOther);

        TransactionLipaNaMpesa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A second tap while a payment's dialog shows sends no second payment
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    return;
                }
                // The amount is read back from the displayed text, lower-cased and trimmed; for
                // example, " 1500 " becomes "1500".
                amountPayable = tvAmount.getText().toString().toLowerCase().trim();
                String userId = user.getUserId();
                // This validation only checks newMpesaNumber, which this payment does not use:
                // it is cleared so that an empty one left by the other button passes.
                newMpesaNumber = null;
                if (validateInputs()) {

                    // The query is built by concatenation: PhoneNumber is the session's phone, No
                    // the cart ID, CartIDs the session ID and Reference the user ID.
                    myWebView.loadUrl("https://payments.example/PayMed/stkPush?" +
                      "PhoneNumber=" +user.getUserPhone()+"&AmountToPay=" +amountPayable+"&No="
                      +cartId+"&CartIDs="+SessionId+ "&Reference=" +userId );

                    // Show a progress dialog
                    mProgressDialog = ProgressDialog.show(getActivity(), "Loading Mpesa", "Please wait...", false,
                            true);

                    // Add a delay of 3 seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing more to do once the page was left
                            if (!isAdded()) {
                                return;
                            }
                            // Hide the progress bar
                            mProgressDialog.dismiss();

                            // Puts the policies screen into screen_area with this page on the back
                            // stack, so Back returns to the payment page.
                            Fragment policiesFragment = new PoliciesInMyProfileFragment();
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.screen_area, policiesFragment);
                            fragmentTransaction.addToBackStack(null);
                            // Also while the app is in the background
                            fragmentTransaction.commitAllowingStateLoss();

                        }
                    }, 3000);
                }
            }
        });

        TransactionLipaNaMpesaNewNumber.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A second tap while a payment's dialog shows sends no second payment
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    return;
                }
                amountPayable = tvAmount.getText().toString().toLowerCase().trim();
                // Any non-empty text passes validation. For example, " " passes and is sent
                // encoded as "%20".
                newMpesaNumber = etNewPhoneNumber.getText().toString();
                String userId = user.getUserId();
                if (validateInputs()) {

                    // the typed number is encoded so it cannot add query parameters
                    myWebView.loadUrl("https://payments.example/PayMed/stkPush?" +
                      "PhoneNumber=" +Uri.encode(newMpesaNumber)+"&AmountToPay=" +amountPayable+"&No="
                      +cartId+"&CartIDs="+SessionId+ "&Reference=" +userId );

                    // Show a progress dialog
                    mProgressDialog = ProgressDialog.show(getActivity(), "Loading Mpesa", "Please wait...", false,
                            true);

                    // Add a delay of 3 seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing more to do once the page was left
                            if (!isAdded()) {
                                return;
                            }
                            // Hide the progress bar
                            mProgressDialog.dismiss();

                            Fragment policiesFragment = new PoliciesInMyProfileFragment();
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.screen_area, policiesFragment);
                            fragmentTransaction.addToBackStack(null);
                            // Also while the app is in the background
                            fragmentTransaction.commitAllowingStateLoss();

                        }
                    }, 3000);
                }
            }
        });

        // WebView
        myWebView = rootView.findViewById(R.id.webView);
        // Returning false lets the WebView itself follow the payment page's links and redirects
        // instead of passing them to another app.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        return rootView;
    }

    /**
     * Reads only newMpesaNumber. An empty string shows a toast and focuses the typed-number box,
     * while null and any other text pass.
     */
    private boolean validateInputs() {

        if (KEY_EMPTY.equals(newMpesaNumber)) {
            Toast.makeText(getActivity(), "Phone Number cannot be empty", Toast.LENGTH_SHORT).show();
            etNewPhoneNumber.requestFocus();
            return false;
        }
        return true;
    }
}
