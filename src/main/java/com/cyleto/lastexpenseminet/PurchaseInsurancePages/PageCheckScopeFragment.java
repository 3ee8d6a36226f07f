/*
 * Shows the prices of four packages (Diamond, Platnum, Gold, Silver) for the counts of extra
 * spouses, children and parents passed from the previous page, and lets the user pick one.
 * onCreateView binds the views, reads the three count strings from the arguments and calls
 * onTotalSum, which parses them, computes each price into a field and writes it to the cards. Each
 * card's click listener then opens DetailsFragment with that package's price under its own key
 * plus the three counts unchanged, so DetailsFragment receives exactly one package key.
 */
package com.cyleto.lastexpenseminet.PurchaseInsurancePages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyleto.lastexpenseminet.R;

public class PageCheckScopeFragment extends Fragment {
    //TextViews elements
    private TextView tvDiamond, tvPlatnum, tvGold, tvSilver;
    private LinearLayout btnLinearDiamond, btnLinearPlatnum, btnLinearGold, btnLinearSilver;

    //additional members storage variables
    String additionalSpouse;
    String additionalChildren;
    String additionalParent;

    //sending to next fragment page
    private static final String stringDiamond = "stringDiamond";
    /**
     * These keys, like stringDiamond above, must equal the ones DetailsFragment reads; the package
     * key present is how DetailsFragment tells which card was chosen.
     */
    private static final String stringPlatnum = "stringPlatnum";
    private static final String stringGold = "stringGold";
    private static final String stringSilver = "stringSilver";
    private static final String stringAdditionalSpouse = "stringAdditionalSpouse";
    private static final String stringAdditionalChildren = "stringAdditionalChildren";
    private static final String stringAdditionalParent = "stringAdditionalParent";

    //getting the data from the pricing card fragment screen
    private static final String KEY_ADDITIONAL_SPOUSE = "spouse";
    /**
     * These keys, like the spouse key above, must match the ones
     * PurchaseCoverinPurchaseInsuranceFragment writes.
     */
    private static final String KEY_ADDITIONAL_CHILDREN = "children";
    private static final String KEY_ADDITIONAL_PARENT = "parent";
    int intSpouse;
    int intChildren;
    int intParent;

    //elements of sum arithmetic
    int answerDiamond;
    /**
     * The prices computed by onTotalSum are read by the click listeners and sent on as decimal
     * strings, so onTotalSum must run before any click.
     */
    int answerPlatnum;
    int answerGold;
    int answerSilver;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pagecheckscope, container, false);

        //initialize the text views variables to the TextViews in the card
        tvDiamond = v.findViewById(R.id.tvDiamond);
        tvPlatnum = v.findViewById(R.id.tvPlatnum);
        tvGold = v.findViewById(R.id.tvGold);
        tvSilver = v.findViewById(R.id.tvSilver);

        //initialize and identify the Linear layouts in the card
        btnLinearDiamond = v.findViewById(R.id.btnLinearDiamond);
        btnLinearPlatnum = v.findViewById(R.id.btnLinearPlatnum);
        btnLinearGold = v.findViewById(R.id.btnLinearGold);
        btnLinearSilver = v.findViewById(R.id.btnLinearSilver);


        //getting values from the previous fragment
        additionalSpouse = this.getArguments().getString(KEY_ADDITIONAL_SPOUSE);
        // These reads, like the spouse one above, need getArguments() to be non-null with all
        // three counts set; both buttons of the previous page always set all three.
        additionalChildren = this.getArguments().getString(KEY_ADDITIONAL_CHILDREN);
        additionalParent = this.getArguments().getString(KEY_ADDITIONAL_PARENT);
        //calculating and showing the package prices
        onTotalSum();
        // onTotalSum has already filled the price fields and written into the TextViews bound
        // above; the listeners below send those fields.
        btnLinearDiamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from DetailsFragment pops the "DETAILS" entry and returns here, where
                // onCreateView runs again and recomputes the prices from the retained arguments.
                Fragment myFragment = new DetailsFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();

                /* SYNTAX: replace(FrameLayout_Name, Fragment_Name, Tag_Name),
                 * then the transaction is added to the back stack.
                 */

                transaction.replace(R.id.screen_area, myFragment, "DETAILS");
                transaction.addToBackStack("DETAILS");
                transaction.commit();

                Bundle bundle = new Bundle();
                // The decimal string, for example "19900".
                bundle.putString(stringDiamond, answerDiamond + "");
                bundle.putString(stringAdditionalSpouse, additionalSpouse);
                bundle.putString(stringAdditionalChildren, additionalChildren);
                bundle.putString(stringAdditionalParent, additionalParent);

                // The arguments are set after commit(), which only schedules the transaction, so
                // they are in place before DetailsFragment's onCreateView reads them; they must
                // stay in this same handler.
                myFragment.setArguments(bundle);


            }
        });
        btnLinearPlatnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment myFragment = new DetailsFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();

                /* SYNTAX: replace(FrameLayout_Name, Fragment_Name, Tag_Name),
                 * then the transaction is added to the back stack.
                 */
                transaction.replace(R.id.screen_area, myFragment, "DETAILS");
                transaction.addToBackStack("DETAILS");
                transaction.commit();

                Bundle bundle = new Bundle();
                // Only the Platnum key is set, so DetailsFragment's Diamond check fails and its
                // Platnum check is the one taken.
                bundle.putString(stringPlatnum, answerPlatnum + "");
                bundle.putString(stringAdditionalSpouse, additionalSpouse);
                bundle.putString(stringAdditionalChildren, additionalChildren);
                bundle.putString(stringAdditionalParent, additionalParent);

                myFragment.setArguments(bundle);


            }
        });

        btnLinearGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment myFragment = new DetailsFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();

                /* SYNTAX: replace(FrameLayout_Name, Fragment_Name, Tag_Name),
                 * then the transaction is added to the back stack.
                 */
                transaction.replace(R.id.screen_area, myFragment, "DETAILS");
                transaction.addToBackStack("DETAILS");
                transaction.commit();

                Bundle bundle = new Bundle();
                bundle.putString(stringGold, answerGold + "");
                bundle.putString(stringAdditionalSpouse, additionalSpouse);
                bundle.putString(stringAdditionalChildren, additionalChildren);
                bundle.putString(stringAdditionalParent, additionalParent);

                myFragment.setArguments(bundle);


            }
        });

        btnLinearSilver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment myFragment = new DetailsFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();

                /* SYNTAX: replace(FrameLayout_Name, Fragment_Name, Tag_Name),
                 * then the transaction is added to the back stack.
                 */

                transaction.replace(R.id.screen_area, myFragment, "DETAILS");
                transaction.addToBackStack("DETAILS");
                transaction.commit();

                Bundle bundle = new Bundle();
                // Silver is tested last in DetailsFragment, so it is chosen only when the other
                // three keys are absent, as they are here.
                bundle.putString(stringSilver, answerSilver + "");
                bundle.putString(stringAdditionalSpouse, additionalSpouse);
                bundle.putString(stringAdditionalChildren, additionalChildren);
                bundle.putString(stringAdditionalParent, additionalParent);

                myFragment.setArguments(bundle);


            }
        });

        return v;
    }


    /**
     * Parses the three counts, then computes each package price in int arithmetic as base +
     * spouses × spouse rate + children × child rate + parents × parent rate, stores the four
     * results in fields and shows them. Integer.parseInt accepts only an optional sign and decimal
     * digits, so "-1" parses and lowers each price, while "" or "1.5" throws NumberFormatException
     * out of onCreateView.
     */
    public void onTotalSum() {
        /**
         * parsing the values from string format to int format, to allow calculations
         */
        intSpouse = Integer.parseInt(additionalSpouse);
        intChildren = Integer.parseInt(additionalChildren);
        intParent = Integer.parseInt(additionalParent);


        /**
         * calculations of the package prices
         */
        int diamondPolicy = 12500;
        int platnumPolicy = 6500;
        int goldPolicy = 3500;
        int silverPolicy = 2500;

        int spouseFactorDiamond = 4000;
        int childrenFactorDiamond = 800;
        int parentFactorDiamond = 1800;
        int spouseFactorPlatnum = 1600;
        int childrenFactorPlatnum = 400;
        int parentFactorPlatnum = 1800;
        int spouseFactorGold = 800;
        int childrenFactorGold = 400;
        int parentFactorGold = 900;
        int spouseFactorSilver = 400;
        int childrenFactorSilver = 200;
        int parentFactorSilver = 900;


        // Example: 1 spouse, 2 children and 0 parents give Diamond 4000 + 1600 + 0 + 12500 =
        // 18100, Platnum 1600 + 800 + 6500 = 8900, Gold 800 + 800 + 3500 = 5100 and Silver 400 +
        // 400 + 2500 = 3300. Very large counts overflow int and wrap silently; 600000 spouses ×
        // 4000 already exceeds 2147483647.
        answerDiamond = (intSpouse * spouseFactorDiamond) + (intChildren * childrenFactorDiamond) + (intParent * parentFactorDiamond) + diamondPolicy;
        answerPlatnum = (intSpouse * spouseFactorPlatnum) + (intChildren * childrenFactorPlatnum) + (intParent * parentFactorPlatnum) + platnumPolicy;
        answerGold = (intSpouse * spouseFactorGold) + (intChildren * childrenFactorGold) + (intParent * parentFactorGold) + goldPolicy;
        answerSilver = (intSpouse * spouseFactorSilver) + (intChildren * childrenFactorSilver) + (intParent * parentFactorSilver) + silverPolicy;

        // Adding "" turns the int into its decimal string; setText(int) would instead treat the
        // number as a string resource id.
        tvDiamond.setText(answerDiamond + "");
        tvPlatnum.setText(answerPlatnum + "");
        tvGold.setText(answerGold + "");
        tvSilver.setText(answerSilver + "");


    }
}
