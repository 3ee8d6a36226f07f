/*
 * Builds its view, then asks UserRecords to fetch the "policies" records through "getPolicies";
 * the listener adds one tappable row per policy. Tapping a row hands that policy's four fields to
 * a new PaymentsFragment as its arguments.
 */
package com.cyleto.lastexpenseminet.MyProfilePages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyleto.lastexpenseminet.R;
import com.cyleto.lastexpenseminet.Util.Pages;
import com.cyleto.lastexpenseminet.Util.UserRecords;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the session user's policies. Choosing one opens its M-Pesa payment.
 */
public class PoliciesInMyProfileFragment extends Fragment {

    /**
     * These JSON keys double as the Bundle keys that PaymentsFragment receives.
     */
    private static final String KEY_PREMIUMS = "Premiums";
    private static final String KEY_CLASS = "Items";
    private static final String KEY_CART_ID = "CartID";
    private static final String KEY_SESSION_ID = "SessionID";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_policies_in_my_profile, container, false);
        final LinearLayout list = root.findViewById(R.id.listPolicies);

        UserRecords.load(this, "getPolicies", "policies", new UserRecords.Listener() {
            @Override
            public void onRecords(JSONArray records) throws JSONException {
                for (int i = 0; i < records.length(); i++) {
                    JSONObject policy = records.getJSONObject(i);
                    // A new Bundle per policy, declared final, so each row's listener captures its
                    // own policy's values.
                    final Bundle bundle = new Bundle();
                    for (String key : new String[]{KEY_PREMIUMS, KEY_CLASS, KEY_CART_ID, KEY_SESSION_ID}) {
                        // A missing key throws a JSONException out of onRecords here, so rows
                        // already added stay and the later ones are never added.
                        bundle.putString(key, policy.getString(key));
                    }
                    // For Items "Gold" and Premiums "500" the row reads "Gold - Ksh 500 (tap to
                    // pay)".
                    UserRecords.addRow(list, policy.getString(KEY_CLASS) + " - Ksh "
                            + policy.getString(KEY_PREMIUMS) + " (tap to pay)")
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Fragment payments = new PaymentsFragment();
                                    payments.setArguments(bundle);
                                    // getActivity() is read at tap time, while the fragment is on
                                    // screen.
                                    Pages.open(getActivity(), payments);
                                }
                            });
                }
            }
        });
        return root;
    }
}
