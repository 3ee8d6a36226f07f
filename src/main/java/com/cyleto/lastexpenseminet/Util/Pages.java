/*
 * Switches what the activity's screen_area container shows, recording each switch on the back
 * stack.
 */
package com.cyleto.lastexpenseminet.Util;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyleto.lastexpenseminet.R;

/**
 * Opens a page in the drawer's screen_area; back returns to the page before it.
 */
public final class Pages {

    private Pages() {}

    public static void open(FragmentActivity activity, Fragment page) {
        // replace removes whatever screen_area held; addToBackStack lets back undo the switch.
        // commit is asynchronous, so the page appears on a later main-loop pass.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.screen_area, page)
                .addToBackStack(null)
                .commit();
    }

    /** Tapping the button, on the page from, opens the page. */
    public static void openOnClick(final Fragment from, View button, final Fragment page) {
        // The page instance is made once by the caller, and that same instance is opened on every
        // tap.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(from.requireActivity(), page);
            }
        });
    }
}
