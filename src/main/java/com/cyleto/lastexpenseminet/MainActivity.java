/*
 * Switches between two layouts within one activity. onCreate first checks the consent flag, then
 * either builds the drawer from the stored session or shows the sign-in form. A successful sign-in
 * comes back through notifyMainActivity, which builds the same drawer. Each drawer item replaces
 * the page in screen_area, and signing out restarts the activity so that onCreate runs again
 * without a session.
 */
package com.cyleto.lastexpenseminet;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.cyleto.lastexpenseminet.LoginPage.ConsentActivity;
import com.cyleto.lastexpenseminet.LoginPage.ForgotPasswordActivity;
import com.cyleto.lastexpenseminet.LoginPage.RegisterActivity;
import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.LoginPage.User;
import com.cyleto.lastexpenseminet.NavDrawerMain.ui.beneficiaries.BeneficiariesFragment;
import com.cyleto.lastexpenseminet.NavDrawerMain.ui.dependants.DependantsFragment;
import com.cyleto.lastexpenseminet.NavDrawerMain.ui.myprofile.MyProfileFragment;
import com.cyleto.lastexpenseminet.NavDrawerMain.ui.startclaim.StartClaimFragment;
import com.cyleto.lastexpenseminet.PurchaseInsurancePages.PurchaseCoverinPurchaseInsuranceFragment;
import com.google.android.material.navigation.NavigationView;

/**
 * The launcher. Until the consent is accepted it opens ConsentActivity; then it shows the
 * sign-in screen, or the drawer with the pages once a session is valid.
 */
public class MainActivity extends AppCompatActivity implements MainActivityDataTaskNotification,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Compared with the field text, so only a truly empty string fails the check.
     */
    private static final String KEY_EMPTY = "";
    private SessionHandler session;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag defaults to false, so a fresh install always goes to consent first; finish and
        // return keep any layout from being built here.
        if (!getSharedPreferences("consent_preferences", MODE_PRIVATE)
                .getBoolean("consentAccepted_complete", false)) {
            startActivity(new Intent(this, ConsentActivity.class));
            finish();
            return;
        }

        session = new SessionHandler(getApplicationContext());
        if (session.isLoggedIn()) {
            User user = session.getUserDetails();
            // Built the same way as the name LoginDataTask passes to notifyMainActivity, so both
            // paths show the same header.
            showDrawer(user.getFirstName() + " " + user.getSecondName() + " " + user.getLastName());
            openPage(new PurchaseCoverinPurchaseInsuranceFragment());
        } else {
            showSignIn();
        }
    }

    /**
     * Sets the sign-in layout. drawer and toggle stay null while this screen is up.
     */
    private void showSignIn() {
        setContentView(R.layout.activity_login);
        final EditText etUsername = findViewById(R.id.etLoginUsername);
        final EditText etPassword = findViewById(R.id.etLoginPassword);
        Button btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed and the password is not, so spaces inside or around a
                // password are sent as typed.
                String username = etUsername.getText().toString().trim();
                String password = etPassword.getText().toString();
                // Only one error shows at a time: the username is checked before the password.
                if (KEY_EMPTY.equals(username)) {
                    etUsername.setError("Username cannot be empty");
                    etUsername.requestFocus();
                } else if (KEY_EMPTY.equals(password)) {
                    etPassword.setError("Password cannot be empty");
                    etPassword.requestFocus();
                } else {
                    // The activity serves as both the context and the receiver, so a successful
                    // sign-in comes back to notifyMainActivity on this same instance.
                    new LoginDataTask(MainActivity.this, MainActivity.this).execute(username, password);
                }
            }
        });

        findViewById(R.id.btnOpenRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RegisterActivity.class));
                // Finishing removes the sign-in screen from the back stack, so back from the
                // register page does not return to it.
                finish();
            }
        });

        findViewById(R.id.btnOpenForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ForgotPasswordActivity.class));
                finish();
            }
        });
    }

    /**
     * setContentView replaces whichever layout is up, so this works both at start-up and after
     * signing in. The drawer listener is set here, which is why drawer is never null in
     * onNavigationItemSelected.
     */
    private void showDrawer(String userFullName) {
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        TextView tvFullName = navigationView.getHeaderView(0).findViewById(R.id.tvNavHeaderName);
        tvFullName.setText(userFullName);

        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the toggle icon with the drawer's current open or closed state.
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void notifyMainActivity(String userId, String userFullName) {
        // Swaps the sign-in form for the drawer and opens the purchase page, the same screen a
        // returning session starts on.
        showDrawer(userFullName);
        openPage(new PurchaseCoverinPurchaseInsuranceFragment());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closed first so the drawer is out of the way whichever page opens.
        drawer.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_purchase_insurance:
                openPage(new PurchaseCoverinPurchaseInsuranceFragment());
                break;
            case R.id.nav_my_profile:
                openPage(new MyProfileFragment());
                break;
            case R.id.nav_dependants:
                openPage(new DependantsFragment());
                break;
            case R.id.nav_beneficiaries:
                openPage(new BeneficiariesFragment());
                break;
            case R.id.nav_start_claim:
                openPage(new StartClaimFragment());
                break;
            case R.id.nav_sign_out:
                session.logoutUser();
                // Starting afresh without a session shows the sign-in screen.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
        // Returning true marks the tapped item as selected, including items no case handles.
        return true;
    }

    private void openPage(Fragment fragment) {
        // replace drops the previous page, and nothing is added to the back stack, so back leaves
        // the activity rather than returning to an earlier page.
        getSupportFragmentManager().beginTransaction().replace(R.id.screen_area, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // toggle is null on the sign-in screen, so the home tap there falls through to the default
        // handling.
        return (toggle != null && toggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }
}
