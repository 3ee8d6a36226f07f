/*
 * Posts the session user's id to a named list script and hands the JSON array under a given key to
 * the caller's listener. Server refusals, malformed replies and network errors become toasts.
 * Every callback is skipped once the fragment has left its activity.
 */
package com.cyleto.lastexpenseminet.Util;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyleto.lastexpenseminet.LoginPage.MySingleton;
import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the session user's records (policies, beneficiaries or dependants) from the server's
 * list script of that name, for a page that lists them.
 */
public final class UserRecords {

    /**
     * The listener may throw JSONException while reading rows; load catches it and shows its
     * message.
     */
    public interface Listener {
        void onRecords(JSONArray records) throws JSONException;
    }

    private UserRecords() {}

    public static void load(final Fragment fragment, String script, final String key, final Listener listener) {
        JSONObject request = new JSONObject();
        try {
            // The request body is only {"users_id": id}.
            request.put("users_id", new SessionHandler(fragment.requireContext().getApplicationContext())
                    .getUserDetails().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Going through ServerAddress.script means the lastexpense.server property redirects this
        // request too.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ServerAddress.script(script), request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If the page left before the reply, the reply is dropped; requireContext
                        // would otherwise throw.
                        if (!fragment.isAdded()) {
                            return;
                        }
                        try {
                            // getInt throws JSONException when status is absent, which lands in
                            // the catch below as a toast.
                            if (response.getInt("status") == 0) {
                                listener.onRecords(response.getJSONArray(key));
                            } else {
                                show(fragment, response.getString("message"));
                            }
                        } catch (JSONException e) {
                            show(fragment, e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (fragment.isAdded()) {
                            show(fragment, "Could not reach the server: " + error.getMessage());
                        }
                    }
                });
        // requireContext here means load must be called while the fragment is attached.
        MySingleton.getInstance(fragment.requireContext()).addToRequestQueue(jsonObjectRequest);
    }

    /** Adds one row of text to a list and returns it. */
    public static TextView addRow(LinearLayout list, String text) {
        TextView row = new TextView(list.getContext());
        row.setText(text);
        // Padding is in pixels, 24 above and below each row.
        row.setPadding(0, 24, 0, 24);
        list.addView(row);
        return row;
    }

    private static void show(Fragment fragment, String message) {
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show();
    }
}
