/*
 * Follows the same flow as ClaimDocumentsFragment with a single slot. picker binds the
 * death-certificate button to slot 0, and the send button checks the name and that slot. send then
 * posts the sender body plus a "death" part through fileUploadDependant. onSent opens
 * ImagePageViewUploadsinDocumentFragment with the filename from the server's answer.
 */
package com.cyleto.lastexpenseminet.StartClaimPages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyleto.lastexpenseminet.DocumentPages.ImagePageViewUploadsinDocumentFragment;
import com.cyleto.lastexpenseminet.R;
import com.cyleto.lastexpenseminet.Util.Pages;
import com.cyleto.lastexpenseminet.retrofit_modelClass.ImageSenderInfo;
import com.cyleto.lastexpenseminet.retrofit_modelClass.ResponseModel;

import java.io.IOException;

/**
 * Uploads a dependant's death certificate, then shows the uploaded document.
 */
public class DependantDocumentsFragment extends DocumentFormFragment {

    private static final int PICK_DEATH_CERTIFICATE = 0;
    /**
     * The key under which the answer's filename is handed to the viewer.
     */
    private static final String KEY_FILE_NAME = "filename";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dependant_documents, container, false);
        final EditText etDependantName = root.findViewById(R.id.etClaimDependantName);
        picker(root, R.id.btnPickDeathCertificate, R.id.tvDeathCertificate, PICK_DEATH_CERTIFICATE);

        root.findViewById(R.id.btnSendDependantDocument).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not trimmed, so a name made only of spaces passes the check.
                String dependant = etDependantName.getText().toString();
                if (dependant.isEmpty()) {
                    etDependantName.setError("Dependant name cannot be empty");
                    etDependantName.requestFocus();
                    return;
                }
                if (picked[PICK_DEATH_CERTIFICATE] == null) {
                    show("Kindly pick the death certificate");
                    return;
                }
                try {
                    // The dependant name fills the second ImageSenderInfo argument, which the
                    // claim form leaves null, and the last three text arguments stay null; the
                    // "death" part is sent only if reading it succeeds.
                    send(api().fileUploadDependant(
                            senderInformation(new ImageSenderInfo(principal(), dependant, "deathCertificate", null, null, null)),
                            document("death", picked[PICK_DEATH_CERTIFICATE])));
                } catch (IOException e) {
                    show("Could not read the document: " + e.getMessage());
                }
            }
        });
        return root;
    }

    @Override
    protected void onSent(ResponseModel answer) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FILE_NAME, answer.getFilename());
        Fragment viewer = new ImagePageViewUploadsinDocumentFragment();
        viewer.setArguments(bundle);
        Pages.open(getActivity(), viewer);
    }
}
