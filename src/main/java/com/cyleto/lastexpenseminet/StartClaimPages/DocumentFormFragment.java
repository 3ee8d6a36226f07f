/*
 * Gives start-claim pages a shared way to pick documents and upload them. picker wires a button to
 * the system image picker. onActivityResult stores the chosen Uri and shows its name, both keyed
 * by the request code. A subclass then builds a Retrofit call from principal(),
 * senderInformation() and document() parts and passes it to send(). send() shows the server's
 * message on the UI thread and calls onSent() only when the upload succeeded.
 */
package com.cyleto.lastexpenseminet.StartClaimPages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.retrofit_modelClass.ImageSenderInfo;
import com.cyleto.lastexpenseminet.retrofit_modelClass.ResponseModel;
import com.cyleto.lastexpenseminet.retrofit_networkRelatedClass.ApiInterface;
import com.cyleto.lastexpenseminet.retrofit_networkRelatedClass.RetrofitApiClient;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A start-claim page: documents are picked as images, sent with the sender information through
 * ApiInterface, and the server's message is shown.
 */
public abstract class DocumentFormFragment extends Fragment {

    /** The picked documents, by the request code of their picker. */
    protected final Uri[] picked = new Uri[3];
    /**
     * Label for each request code, filled by picker and written by onActivityResult; the array
     * size, 3, caps request codes at 0 to 2.
     */
    private final TextView[] pickedNames = new TextView[3];

    /** Tapping the button picks an image for that request code; the label shows its name. */
    protected void picker(View root, int buttonId, int labelId, final int requestCode) {
        // requestCode indexes both arrays, so it must lie in 0..2; calling picker again after the
        // view is recreated points the slot at the new label.
        pickedNames[requestCode] = root.findViewById(labelId);
        root.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result comes back to onActivityResult under the same requestCode.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without a Uri leaves any earlier pick and its label untouched.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            picked[requestCode] = data.getData();
            // Any successful result that reaches this method must use a code set up by picker, or
            // the label lookup fails on a null entry or an index past 2.
            pickedNames[requestCode].setText(data.getData().getLastPathSegment());
        }
    }

    protected String principal() {
        // The user id is read from the stored session on every call, not cached.
        return new SessionHandler(requireContext().getApplicationContext()).getUserDetails().getUserId();
    }

    protected ApiInterface api() {
        return RetrofitApiClient.getClient().create(ApiInterface.class);
    }

    protected RequestBody senderInformation(ImageSenderInfo info) {
        // The sender information travels as a JSON part serialised by Gson.
        return RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(info));
    }

    /** The picked image as a file part, read through the ContentResolver. */
    protected MultipartBody.Part document(String partName, Uri uri) throws IOException {
        String type = requireContext().getContentResolver().getType(uri);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole document is buffered in memory before the part is built.
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return MultipartBody.Part.createFormData(partName, uri.getLastPathSegment(),
                RequestBody.create(MediaType.parse(type == null ? "image/*" : type), bytes.toByteArray()));
    }

    /** Sends the call and shows the server's message; onSent follows a success. */
    protected void send(Call<ResponseModel> call) {
        // enqueue returns at once; both callbacks go through onUiThread before touching views.
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, final Response<ResponseModel> response) {
                onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseModel answer = response.body();
                        // Retrofit gives no body for a non-2xx reply or an empty one, so the HTTP
                        // status code is shown instead.
                        if (answer == null) {
                            show("The server could not take the documents (" + response.code() + ")");
                            return;
                        }
                        show(answer.getMessage());
                        // Any other status only shows the message, so a page stays as it is on
                        // refusal.
                        if (answer.getStatus() == 0) {
                            onSent(answer);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseModel> call, final Throwable t) {
                onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show("Could not reach the server: " + t.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onSent(ResponseModel answer) {
    }

    protected void show(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    /** Callbacks may arrive on a network thread; the page is only touched while it is shown. */
    private void onUiThread(final Runnable action) {
        // getActivity is null once the fragment is detached, and the result is then dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the page may leave between posting
                    // and running.
                    if (isAdded()) {
                        action.run();
                    }
                }
            });
        }
    }
}
