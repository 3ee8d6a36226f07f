/*
 * Inflates the page, wires the add button to a fresh AddBeneficiaryFragment, and asks UserRecords
 * to fetch the "beneficiaries" records through "getBeneficiaries", adding one text row for each
 * once they arrive.
 */
package com.cyleto.lastexpenseminet.NavDrawerMain.ui.beneficiaries;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyleto.lastexpenseminet.BeneficiaryPages.AddBeneficiaryFragment;
import com.cyleto.lastexpenseminet.R;
import com.cyleto.lastexpenseminet.Util.Pages;
import com.cyleto.lastexpenseminet.Util.UserRecords;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the session user's beneficiaries, with a button to add one.
 */
public class BeneficiariesFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_beneficiaries, container, false);
        final LinearLayout list = root.findViewById(R.id.listBeneficiaries);

        // The AddBeneficiaryFragment is created once, when the view is built, not on each tap.
        Pages.openOnClick(this, root.findViewById(R.id.btnOpenAddBeneficiary), new AddBeneficiaryFragment());

        UserRecords.load(this, "getBeneficiaries", "beneficiaries", new UserRecords.Listener() {
            @Override
            public void onRecords(JSONArray records) throws JSONException {
                for (int i = 0; i < records.length(); i++) {
                    JSONObject beneficiary = records.getJSONObject(i);
                    // Reads four keys, and a missing one throws out of onRecords, leaving the
                    // earlier rows in place. A record reads like "Name (Sister) - 50% - phone".
                    UserRecords.addRow(list, beneficiary.getString("BeneficiaryName") + " ("
                            + beneficiary.getString("Relationship") + ") - "
                            + beneficiary.getString("Percent") + "% - "
                            + beneficiary.getString("BeneficiaryPhone"));
                }
            }
        });
        return root;
    }
}
