/*
 * Signs a user in with one Volley JSON POST to the login script. execute builds the body and
 * queues the request on the shared MySingleton queue, and Volley later calls one of the two
 * listeners. A status of 0 stores the returned details through SessionHandler and hands the user
 * id and full name to the MainActivityDataTaskNotification. Any other status, a missing field or a
 * network failure ends in a long toast, and nothing is stored.
 */
package com.cyleto.lastexpenseminet;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyleto.lastexpenseminet.LoginPage.MySingleton;
import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.Util.ServerAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in data task: posts the username and password, keeps the user's details in the
 * session and notifies the activity; otherwise the server's message is shown.
 */
class LoginDataTask {

    /**
     * Used for the toasts and the request queue; the session is built on its application context
     * instead.
     */
    private final Context context;
    private final MainActivityDataTaskNotification notification;

    LoginDataTask(Context context, MainActivityDataTaskNotification notification) {
        this.context = context;
        this.notification = notification;
    }

    /**
     * Returns at once, because the outcome arrives later on a listener, so callers learn of
     * success only through notifyMainActivity.
     */
    void execute(String username, String password) {
        JSONObject request = new JSONObject();
        // If a put fails, the error is only logged and the request is still sent with whatever was
        // put so far.
        try {
            request.put("username", username);
            request.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ServerAddress.script("login"), request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any status other than 0 counts as a refusal; the server's message is
                            // shown as it is and nothing is stored.
                            if (response.getInt("status") != 0) {
                                show(response.getString("message"));
                                return;
                            }
                            String userId = response.getString("users_id");
                            String firstName = response.getString("first_name");
                            String secondName = response.getString("second_name");
                            String lastName = response.getString("last_name");
                            // Every getString here and above runs before loginUser is called, so
                            // one missing key throws to the catch below and nothing is stored. The
                            // arguments are positional, so their order must follow loginUser's
                            // parameter list.
                            new SessionHandler(context.getApplicationContext()).loginUser(firstName,
                                    secondName, lastName, userId, response.getString("id_number"),
                                    response.getString("kra_pin"), response.getString("date_of_birth"),
                                    response.getString("Gender"), response.getString("Address"),
                                    response.getString("CellPhone"), response.getString("username"),
                                    response.getString("EmpType"));
                            // The name parts are joined with single spaces, so "A", "" and "B"
                            // give "A  B" with two spaces.
                            notification.notifyMainActivity(userId,
                                    firstName + " " + secondName + " " + lastName);
                        } catch (JSONException e) {
                            // Shows the parser's message, for example about a missing key, instead
                            // of the server's message.
                            show(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts, unreachable hosts and HTTP error statuses all end here alike.
                        show("Could not reach the server: " + error.getMessage());
                    }
                });
        // The shared queue sends the request off the main thread and delivers the listeners back
        // on it, which is why they can show toasts and change the activity's views.
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    private void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
