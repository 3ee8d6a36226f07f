/*
 * Collects how many extra spouses, children and parents a buyer wants covered and opens
 * PageCheckScopeFragment with those counts as strings under the keys "spouse", "children" and
 * "parent". The scope-check button reads the three fields and goes on only when validateInputs
 * finds none of them empty. The basic-cover button skips the fields and sends "0" for each. Both
 * buttons replace the content of screen_area and push the transaction onto the back stack under
 * "PURCHASE", so Back returns here.
 */
package com.cyleto.lastexpenseminet.PurchaseInsurancePages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyleto.lastexpenseminet.NavDrawerMain.ui.purchaseInsurance.PurchaseInsuranceViewModel;
import com.cyleto.lastexpenseminet.R;

public class PurchaseCoverinPurchaseInsuranceFragment extends Fragment {

    private PurchaseInsuranceViewModel purchaseInsuranceViewModel;

    private Button btnBasicCover, btnCheckScope;
    private EditText editTextSpouse, editTextChildren, editTextParent;


    //sending to next fragment page
    private static final String KEY_EMPTY = "";
    /**
     * These key strings must equal the KEY_ADDITIONAL_* values PageCheckScopeFragment reads with;
     * a mismatch gives that page null, and its parse step then fails.
     */
    private static final String KEY_ADDITIONAL_SPOUSE = "spouse";
    private static final String KEY_ADDITIONAL_CHILDREN = "children";
    private static final String KEY_ADDITIONAL_PARENT = "parent";

    //Spouse and Children storage variables
    String additionalSpouse;
    String additionalChildren;
    String additionalParent;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_purchase_cover_in_purchase_insurance_fragment, container, false);

        btnCheckScope = v.findViewById(R.id.btnScopeCheck);
        btnBasicCover = v.findViewById(R.id.btnBasicCover);
        editTextSpouse = v.findViewById(R.id.editTextAdditionalSpouses);
        editTextChildren = v.findViewById(R.id.editTextAdditionalChildren);
        editTextParent = v.findViewById(R.id.editTextAdditionalParents);

        btnCheckScope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is copied into fields before validation because validateInputs reads
                // these fields, not the EditTexts.
                additionalSpouse = editTextSpouse.getText().toString();
                additionalChildren = editTextChildren.getText().toString();
                additionalParent = editTextParent.getText().toString();
                // Only emptiness is checked here; the next page parses each string with
                // Integer.parseInt, which throws NumberFormatException on text such as "1.5" or "
                // 2".
                if (validateInputs()) {


                    Fragment myFragment = new PageCheckScopeFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                            .beginTransaction();

                    /* SYNTAX: replace(FrameLayout_Name, Fragment_Name, Tag_Name),
                     * then the transaction is added to the back stack.
                     */
                    transaction.replace(R.id.screen_area, myFragment, "PURCHASE");
                    transaction.addToBackStack("PURCHASE");
                    // commit() only schedules the transaction, so the arguments set below are
                    // attached before PageCheckScopeFragment's onCreateView runs and reads them.
                    transaction.commit();

                    Bundle bundle = new Bundle();
                    //wrapping the values to the pricing card fragment page
                    bundle.putString(KEY_ADDITIONAL_SPOUSE, additionalSpouse);
                    bundle.putString(KEY_ADDITIONAL_CHILDREN, additionalChildren);
                    bundle.putString(KEY_ADDITIONAL_PARENT, additionalParent);

                    myFragment.setArguments(bundle);


                }
            }
        });

        btnBasicCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Basic cover means no extras, so all three counts are "0" and the next page shows
                // only the base prices 12500, 6500, 3500 and 2500.
                additionalSpouse = "0";
                additionalChildren = "0";
                additionalParent = "0";
                Fragment myFragment = new PageCheckScopeFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();

                /* SYNTAX: replace(FrameLayout_Name, Fragment_Name, Tag_Name),
                 * then the transaction is added to the back stack.
                 */
                transaction.replace(R.id.screen_area, myFragment, "PURCHASE");
                transaction.addToBackStack("PURCHASE");
                transaction.commit();

                Bundle bundle = new Bundle();
                //wrapping the values to the pricing card fragment page
                bundle.putString(KEY_ADDITIONAL_SPOUSE, additionalSpouse);
                bundle.putString(KEY_ADDITIONAL_CHILDREN, additionalChildren);
                bundle.putString(KEY_ADDITIONAL_PARENT, additionalParent);

                myFragment.setArguments(bundle);

            }
        });


        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Compares each field with KEY_EMPTY, in the order spouse, children, parent, and stops at the
     * first empty one, setting an error on that field and focusing it. For example, with spouse
     * "1" and the other two "", only the children field is flagged. EditText text converts to ""
     * rather than null when blank, so this test catches untouched fields; it returns true only
     * when all three are non-empty.
     */
    private boolean validateInputs() {


        if (KEY_EMPTY.equals(additionalSpouse)) {
            editTextSpouse.setError("Additional Spouse cannot be empty. Put zero if there are none!");
            editTextSpouse.requestFocus();
            return false;
        }
        if (KEY_EMPTY.equals(additionalChildren)) {
            editTextChildren.setError("Additional Children cannot be empty. Put zero if there are none!");
            editTextChildren.requestFocus();
            return false;
        }
        if (KEY_EMPTY.equals(additionalParent)) {
            editTextParent.setError("Additional Parent cannot be empty. Put zero if there are none!");
            editTextParent.requestFocus();
            return false;
        }

        return true;
    }

}
