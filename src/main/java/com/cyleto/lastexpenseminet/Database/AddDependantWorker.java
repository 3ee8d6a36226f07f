/*
 * Adds nothing to BackGroundWorker; the values must follow the seven "addDependant" names in
 * order, ending with users_id.
 */
package com.cyleto.lastexpenseminet.Database;

import android.content.Context;

import com.cyleto.lastexpenseminet.LoginPage.BackGroundWorker;

/**
 * Runs as execute("addDependant", values...): sends one dependant for the session user.
 */
public class AddDependantWorker extends BackGroundWorker {

    public AddDependantWorker(Context context) {
        super(context);
    }
}
