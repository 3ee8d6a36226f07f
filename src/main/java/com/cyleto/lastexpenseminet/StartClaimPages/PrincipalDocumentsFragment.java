/*
 * Builds the principal tab. Two pickers fill request codes 0 and 1, and the send button refuses
 * until both are set. It then reads both images and uploads them in one call, with the session
 * user's sender information.
 */
package com.cyleto.lastexpenseminet.StartClaimPages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cyleto.lastexpenseminet.R;
import com.cyleto.lastexpenseminet.retrofit_modelClass.ImageSenderInfo;

import java.io.IOException;

/**
 * Uploads the principal's two documents, the ID copy and the KRA pin copy.
 */
public class PrincipalDocumentsFragment extends DocumentFormFragment {

    /**
     * These codes index the base class arrays, so they must stay within 0..2.
     */
    private static final int PICK_ID_COPY = 0;
    private static final int PICK_KRA_COPY = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_principal_documents, container, false);
        picker(root, R.id.btnPickPrincipalIdCopy, R.id.tvPrincipalIdCopy, PICK_ID_COPY);
        picker(root, R.id.btnPickPrincipalKraCopy, R.id.tvPrincipalKraCopy, PICK_KRA_COPY);

        root.findViewById(R.id.btnSendPrincipalDocuments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before any file is read, so a missing pick costs no I/O.
                if (picked[PICK_ID_COPY] == null || picked[PICK_KRA_COPY] == null) {
                    show("Kindly pick both the ID copy and the KRA pin copy");
                    return;
                }
                try {
                    // Arguments are evaluated in order: sender info, then the ID copy, then the
                    // KRA copy, as parts pinOne and pinTwo. An IOException from either read stops
                    // before send, so nothing is uploaded.
                    send(api().fileUpload(
                            senderInformation(new ImageSenderInfo(principal(), null, "principal", null, null, null)),
                            document("pinOne", picked[PICK_ID_COPY]),
                            document("pinTwo", picked[PICK_KRA_COPY])));
                } catch (IOException e) {
                    show("Could not read the documents: " + e.getMessage());
                }
            }
        });
        return root;
    }
}
