/*
 * Posts form-encoded values on the AsyncTask worker thread and reports back on the main thread.
 * doInBackground looks up the field names for the type in FIELDS, encodes them with the caller's
 * values, posts them to that type's script and parses a JSON reply carrying a status and a
 * message. It sets succeeded and returns the text that onPostExecute shows. Subclasses such as
 * AddPolicyWorker read succeeded after calling super.onPostExecute. Like any AsyncTask, each
 * instance can be executed only once.
 */
package com.cyleto.lastexpenseminet.LoginPage;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cyleto.lastexpenseminet.Util.ServerAddress;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs as execute(type, values...): posts the values, under the names listed for that type and
 * in the order its caller passes them, to the server's script named after the type, then shows
 * the server's message.
 */
public class BackGroundWorker extends AsyncTask<String, Void, String> {

    /**
     * Maps each type to its form names. The type must be a key here, and the caller must pass
     * exactly one value per name, in this order, after the type.
     */
    private static final Map<String, String[]> FIELDS = new HashMap<>();

    static {
        FIELDS.put("register", new String[]{"first_name", "second_name", "last_name", "id_number",
                "kra_pin", "date_of_birth", "Address", "CellPhone", "username", "Gender", "password"});
        FIELDS.put("reset", new String[]{"username"});
        FIELDS.put("changePassword", new String[]{"username", "password"});
        FIELDS.put("EditProfile", new String[]{"EmpType", "id_number", "date_of_birth", "CellPhone",
                "username", "users_id"});
        FIELDS.put("addBeneficiary", new String[]{"BeneficiaryName", "BeneficiaryPhone", "Percent",
                "Relationship", "users_id", "BeneficiaryKra", "BeneficiaryEmail"});
        FIELDS.put("addDependant", new String[]{"DependantName", "Relationship", "Gender",
                "date_of_birth", "id_number", "CellPhone", "users_id"});
        FIELDS.put("addPolicy", new String[]{"Items", "users_id", "Premiums"});
    }

    protected final Context context;
    /** True once the server has answered with status 0. */
    protected boolean succeeded;

    public BackGroundWorker(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the type; the values start at params[1], hence the i + 1 below.
        String[] names = FIELDS.get(params[0]);
        try {
            StringBuilder body = new StringBuilder();
            // For ("addPolicy", "Gold cover", "7", "500") this builds
            // Items=Gold+cover&users_id=7&Premiums=500. Values beyond the listed names are
            // ignored.
            for (int i = 0; i < names.length; i++) {
                if (i > 0) {
                    body.append('&');
                }
                body.append(names[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            // The script address comes from the same type string, through ServerAddress.script.
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    ServerAddress.script(params[0])).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Matches the name=value&... body built above.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the output stream before asking for input sends the whole body first.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // getInputStream throws IOException for HTTP error statuses, which lands in the catch
            // below.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            } finally {
                // Runs in finally, so the connection is released even when reading fails.
                connection.disconnect();
            }
            // The reply must be a JSON object with an int status and a string message; anything
            // else raises a JSONException.
            JSONObject response = new JSONObject(answer.toString("UTF-8"));
            // Assigned before returning, so onPostExecute and subclass overrides see it. It stays
            // false when the request or parsing fails before this line.
            succeeded = response.getInt("status") == 0;
            return response.getString("message");
        } catch (IOException | JSONException e) {
            // Network, HTTP-status and parse failures all come back as text, so the toast shows
            // them and the app does not crash.
            return "Could not reach the server: " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String message) {
        // Runs on the main thread with either the server's message or the failure text.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
