/*
 * Shows the package the user picked on the previous page, with its price and the three
 * extra-member counts. On Continue it sends that package, its price and the signed-in user's id to
 * the server through AddPolicyWorker. onCreateView and OnRegnewPolicy both test the Diamond,
 * Platnum, Gold and Silver keys in that order and take the first non-null one, so the package
 * shown and the premium sent agree. The static Go*Page helpers swap the fragment in screen_area
 * for another page and push the change onto the back stack; each needs a Context that is a
 * FragmentActivity.
 */
package com.cyleto.lastexpenseminet.PurchaseInsurancePages;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cyleto.lastexpenseminet.Database.AddPolicyWorker;
import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.LoginPage.User;
import com.cyleto.lastexpenseminet.MyProfilePages.PoliciesInMyProfileFragment;
import com.cyleto.lastexpenseminet.NavDrawerMain.ui.beneficiaries.BeneficiariesFragment;
import com.cyleto.lastexpenseminet.NavDrawerMain.ui.dependants.DependantsFragment;
import com.cyleto.lastexpenseminet.R;

public class DetailsFragment extends Fragment {
    //elements of the texts
    private TextView tvAdditionalParent, tvAdditionalSpouses, tvAdditionalChildren, tvInsurancePackage;
    private LinearLayout btnContinueBuyInsurance;

    //elements of values to get from the previous page
    private static final String stringDiamond = "stringDiamond";
    /**
     * All seven keys here must equal the ones PageCheckScopeFragment writes into the bundle; that
     * page sets exactly one package key per selection, and which one is present is how the package
     * is chosen.
     */
    private static final String stringPlatnum = "stringPlatnum";
    private static final String stringGold = "stringGold";
    private static final String stringSilver = "stringSilver";
    private static final String stringAdditionalSpouse = "stringAdditionalSpouse";
    private static final String stringAdditionalChildren = "stringAdditionalChildren";
    private static final String stringAdditionalParent = "stringAdditionalParent";
    private String newStringDiamond;
    private String newStringPlatnum;
    private String newStringGold;
    private String newStringSilver;
    private String newStringSpouse;
    private String newStringChildren;
    private String newStringParent;

    //elements of sending on server
    String STRINGPrinciple;
    String STRINGPremiums;
    String typePolicy;
    private SessionHandler session;

    //Progress Dialog
    private ProgressDialog mProgressDialog;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_details, container, false);
        super.onCreate(savedInstanceState);
        // OnRegnewPolicy uses this SessionHandler later to look up the user at click time.
        session = new SessionHandler(getActivity().getApplicationContext());
        btnContinueBuyInsurance = v.findViewById(R.id.btnContinueBuyInsurance);

        tvInsurancePackage = v.findViewById(R.id.tvInsurancePackage);
        tvAdditionalParent = v.findViewById(R.id.tvAdditionalParent);
        tvAdditionalSpouses = v.findViewById(R.id.tvAdditionalSpouses);
        tvAdditionalChildren = v.findViewById(R.id.tvAdditionalChildren);

        // getArguments() must be non-null here; a key absent from the bundle reads as null, which
        // is what the package checks below depend on.
        newStringDiamond = getArguments().getString(stringDiamond);
        newStringPlatnum = getArguments().getString(stringPlatnum);
        newStringGold = getArguments().getString(stringGold);
        newStringSilver = getArguments().getString(stringSilver);
        newStringSpouse = getArguments().getString(stringAdditionalSpouse);
        newStringChildren = getArguments().getString(stringAdditionalChildren);
        newStringParent = getArguments().getString(stringAdditionalParent);

        // Example: arguments {"stringGold": "5100", counts "1", "2", "0"} skip the first two
        // branches, set typePolicy to "Gold" and show "Gold - Package : Ksh 5100". If no package
        // key is present, no branch runs, typePolicy stays null and the text views keep their
        // layout text.
        if (newStringDiamond != null) {
            typePolicy = "Diamond";
            String textInsurance = "Diamond" + " - Package : "  + "Ksh " + newStringDiamond;
            // The counts are shown exactly as passed, without parsing, for example "1".
            tvAdditionalParent.setText(newStringParent);
            tvAdditionalSpouses.setText(newStringSpouse);
            tvAdditionalChildren.setText(newStringChildren);
            tvInsurancePackage.setText(textInsurance);
        } else if (newStringPlatnum != null) {
            typePolicy = "Platnum";
            String textInsurance = "Platnum" + " - Package : "  +"Ksh " + newStringPlatnum;
            tvAdditionalParent.setText(newStringParent);
            tvAdditionalSpouses.setText(newStringSpouse);
            tvAdditionalChildren.setText(newStringChildren);
            tvInsurancePackage.setText(textInsurance);
        } else if (newStringGold != null) {
            typePolicy = "Gold";
            String textInsurance = "Gold" + " - Package : "  + "Ksh " + newStringGold;
            tvAdditionalParent.setText(newStringParent);
            tvAdditionalSpouses.setText(newStringSpouse);
            tvAdditionalChildren.setText(newStringChildren);
            tvInsurancePackage.setText(textInsurance);
        } else if (newStringSilver != null) {
            typePolicy = "Silver";
            String textInsurance = "Silver" + " - Package : " + "Ksh " + newStringSilver;
            tvAdditionalParent.setText(newStringParent);
            tvAdditionalSpouses.setText(newStringSpouse);
            tvAdditionalChildren.setText(newStringChildren);
            tvInsurancePackage.setText(textInsurance);
        }

        // OnRegnewPolicy runs before the dialog appears; if the session has no user it calls
        // checkLogin and returns, and the dialog is still shown. The last argument of show makes
        // the dialog cancelable, so Back closes it early.
        btnContinueBuyInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * calling a method - adding policy to user
                 */
                OnRegnewPolicy();

                //display progress while policy is being created and added to the user
                mProgressDialog = ProgressDialog.show(getActivity(), "Adding Policy",
                        "Please wait...", false, true);

                //display how many seconds app should wait before hiding the progress
                new Handler().postDelayed(
                        new Runnable() {
                            // Runs on the main thread after a fixed 3000 ms, whenever
                            // AddPolicyWorker finishes.
                            @Override
                            public void run() {
                                //hiding the progress once the process is completed
                                mProgressDialog.dismiss();
                            }
                        }, 3000);
            }
        });
        return v;
    }

    /**
     * The cast throws ClassCastException unless the context is a FragmentActivity, and that
     * activity's layout must contain screen_area.
     */
    public static void GoDependantsPage(Context context) {
        Fragment DependantsFragment = new DependantsFragment();
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction();

        transaction.replace(R.id.screen_area, DependantsFragment);
        // The replacement is recorded without a name, so Back restores the page that was in
        // screen_area before.
        transaction.addToBackStack(null);
        // commit() throws IllegalStateException if the activity has already saved its state;
        // GoPoliciesPage uses commitAllowingStateLoss instead.
        transaction.commit();

    }

    public static void GoBeneficiariesPage(Context context) {
        Fragment BeneficiariesFragment = new BeneficiariesFragment();
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction();

        transaction.replace(R.id.screen_area, BeneficiariesFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Same contract as GoDependantsPage: FragmentActivity context, replace screen_area, add to the
     * back stack; also while the app is in the background.
     */
    public static void GoPoliciesPage(Context context) {
        Fragment PoliciesInMyProfileFragment = new PoliciesInMyProfileFragment();
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction();

        transaction.replace(R.id.screen_area, PoliciesInMyProfileFragment);


        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public static void GoDocumentsPage(Context context) {
        Fragment ProfileDocumentsFragment = new DependantsFragment();
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction();

        transaction.replace(R.id.screen_area, ProfileDocumentsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Sends the chosen package and its premium for the current user to the server.
     */
    public void OnRegnewPolicy() {

        // The user id comes from the session at click time, not from when the page was built.
        User user = session.getUserDetails();
        if (user == null) {
            // The session has expired: sign in again
            session.checkLogin();
            return;
        }
        STRINGPrinciple = user.getUserId();
        // Uses the same key order as onCreateView, so STRINGPremiums is the price shown for
        // typePolicy; with no package key it keeps its earlier value, which is null on the first
        // call.
        if (newStringDiamond != null) {
            STRINGPremiums = newStringDiamond;

        } else if (newStringPlatnum != null) {
            STRINGPremiums = newStringPlatnum;
        } else if (newStringGold != null) {
            STRINGPremiums = newStringGold;

        } else if (newStringSilver != null) {
            STRINGPremiums = newStringSilver;

        }

        // The arguments are, in order, an action name, the package name, the user id and the
        // premium string; for the Gold example they are "addPolicy", "Gold", the user's id and
        // "5100".
        new AddPolicyWorker(getActivity()).execute(
                "addPolicy", typePolicy, STRINGPrinciple, STRINGPremiums);

    }

}
