/*
 * Extends BackGroundWorker only to move on once a policy is stored: the toast always shows first,
 * then the policies page opens on success.
 */
package com.cyleto.lastexpenseminet.Database;

import android.content.Context;

import com.cyleto.lastexpenseminet.LoginPage.BackGroundWorker;
import com.cyleto.lastexpenseminet.PurchaseInsurancePages.DetailsFragment;

/**
 * Runs as execute("addPolicy", type, userId, premium). Once the server has stored the policy,
 * the user's policies are shown.
 */
public class AddPolicyWorker extends BackGroundWorker {

    public AddPolicyWorker(Context context) {
        super(context);
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        // succeeded was set in doInBackground before this runs; on any failure the user stays
        // where they are with only the toast.
        if (succeeded) {
            DetailsFragment.GoPoliciesPage(context);
        }
    }
}
