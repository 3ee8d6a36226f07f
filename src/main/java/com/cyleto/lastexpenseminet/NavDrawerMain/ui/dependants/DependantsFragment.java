/*
 * Inflates the page, wires the add button to a fresh AddDependantFragment, and asks UserRecords to
 * fetch the "dependants" records through "getDependants", adding one text row for each once they
 * arrive.
 */
package com.cyleto.lastexpenseminet.NavDrawerMain.ui.dependants;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyleto.lastexpenseminet.DependantsPages.AddDependantFragment;
import com.cyleto.lastexpenseminet.R;
import com.cyleto.lastexpenseminet.Util.Pages;
import com.cyleto.lastexpenseminet.Util.UserRecords;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the session user's dependants, with a button to add one.
 */
public class DependantsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dependants, container, false);
        final LinearLayout list = root.findViewById(R.id.listDependants);

        // The AddDependantFragment is created once, when the view is built, not on each tap.
        Pages.openOnClick(this, root.findViewById(R.id.btnOpenAddDependant), new AddDependantFragment());

        UserRecords.load(this, "getDependants", "dependants", new UserRecords.Listener() {
            @Override
            public void onRecords(JSONArray records) throws JSONException {
                for (int i = 0; i < records.length(); i++) {
                    JSONObject dependant = records.getJSONObject(i);
                    // Reads four keys, and a missing one throws out of onRecords, leaving the
                    // earlier rows in place. A record reads like "Name (Son, Male) - born"
                    // followed by its date_of_birth text.
                    UserRecords.addRow(list, dependant.getString("DependantName") + " ("
                            + dependant.getString("Relationship") + ", "
                            + dependant.getString("Gender") + ") - born "
                            + dependant.getString("date_of_birth"));
                }
            }
        });
        return root;
    }
}
