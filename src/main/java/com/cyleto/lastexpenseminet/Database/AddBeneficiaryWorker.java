/*
 * Adds nothing to BackGroundWorker: the "addBeneficiary" type picks the field names and the
 * script, and the server's message toast is the only result.
 */
package com.cyleto.lastexpenseminet.Database;

import android.content.Context;

import com.cyleto.lastexpenseminet.LoginPage.BackGroundWorker;

/**
 * Runs as execute("addBeneficiary", values...): sends one beneficiary for the session user.
 */
public class AddBeneficiaryWorker extends BackGroundWorker {

    public AddBeneficiaryWorker(Context context) {
        super(context);
    }
}
