/*
 * Collects three text fields and up to three picked documents, then sends them in one call built
 * from the DocumentFormFragment helpers. picker binds each button and label to a slot in the
 * inherited picked array. On send, the fields and the two required slots are checked, the text
 * goes into one ImageSenderInfo body, and the documents go into parts named pinCopy, idCopy and
 * deathCopy. Whether a death certificate was picked decides between the three-document and
 * two-document API calls.
 */
package com.cyleto.lastexpenseminet.StartClaimPages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.cyleto.lastexpenseminet.R;
import com.cyleto.lastexpenseminet.retrofit_modelClass.ImageSenderInfo;

import java.io.IOException;

import okhttp3.RequestBody;

/**
 * Sends the claim: the beneficiary's name and KRA pin, a description, the KRA pin copy, the ID
 * copy and, when picked, the death certificate.
 */
public class ClaimDocumentsFragment extends DocumentFormFragment {

    /**
     * Slot indexes into picked; each picker call below must use the matching constant.
     */
    private static final int PICK_KRA_COPY = 0;
    private static final int PICK_ID_COPY = 1;
    private static final int PICK_DEATH_CERTIFICATE = 2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_claim_documents, container, false);
        // The order matters: indexes 0, 1 and 2 are passed to ImageSenderInfo in that order.
        final EditText[] fields = {root.findViewById(R.id.etClaimBeneficiaryName),
                root.findViewById(R.id.etClaimBeneficiaryKra), root.findViewById(R.id.etClaimDescription)};
        picker(root, R.id.btnPickClaimKraCopy, R.id.tvClaimKraCopy, PICK_KRA_COPY);
        picker(root, R.id.btnPickClaimIdCopy, R.id.tvClaimIdCopy, PICK_ID_COPY);
        picker(root, R.id.btnPickClaimDeathCertificate, R.id.tvClaimDeathCertificate, PICK_DEATH_CERTIFICATE);

        root.findViewById(R.id.btnSendClaim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first empty field, so only one error shows at a time; a hint of
                // "Description" gives "Description cannot be empty". The text is not trimmed, so a
                // field of spaces passes.
                for (EditText field : fields) {
                    if (field.getText().toString().isEmpty()) {
                        field.setError(field.getHint() + " cannot be empty");
                        field.requestFocus();
                        return;
                    }
                }
                // Only these two slots are required; the death certificate may stay empty.
                if (picked[PICK_KRA_COPY] == null || picked[PICK_ID_COPY] == null) {
                    show("Kindly pick both the KRA pin copy and the ID copy");
                    return;
                }
                try {
                    // If building the body or any document part throws IOException, send is never
                    // called.
                    RequestBody sender = senderInformation(new ImageSenderInfo(principal(), null, "claim",
                            fields[0].getText().toString(), fields[1].getText().toString(),
                            fields[2].getText().toString()));
                    // A picked certificate adds a third part and switches to the three-document
                    // call; otherwise only two parts are sent.
                    if (picked[PICK_DEATH_CERTIFICATE] != null) {
                        send(api().sendClaimEmailThree(sender, document("pinCopy", picked[PICK_KRA_COPY]),
                                document("idCopy", picked[PICK_ID_COPY]),
                                document("deathCopy", picked[PICK_DEATH_CERTIFICATE])));
                    } else {
                        send(api().sendClaimEmailTwo(sender, document("pinCopy", picked[PICK_KRA_COPY]),
                                document("idCopy", picked[PICK_ID_COPY])));
                    }
                } catch (IOException e) {
                    show("Could not read the documents: " + e.getMessage());
                }
            }
        });
        return root;
    }
}
