/*
 * Exercises the three Start claim tabs and the document viewer by picking real PNG files and
 * checking the bytes the server stores. pick writes an image one pixel high whose width tags the
 * file, taps a pick button and answers the app's GET_CONTENT request with that file's Uri, as if
 * the user had chosen it. The server ends each stored name with an underscore and the file's name,
 * so stored and holds find an upload by that suffix and compare its bytes with the file. Refusal
 * tests show that nothing was sent by waiting briefly and comparing the server's file count.
 */
package com.cyleto.lastexpenseminet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyleto.lastexpenseminet.DocumentPages.ImagePageViewUploadsinDocumentFragment;
import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Start claim: principal, dependant and claim tabs; the uploaded document viewer. */
public class StartClaimTest extends AppTestBase {

    private static MainActivity tab(int n) throws Exception {
        MainActivity a = signedIn();
        open(a, R.id.nav_start_claim);
        ((ViewPager) a.findViewById(R.id.view_pagerclaim)).setCurrentItem(n);
        idle();
        return a;
    }

    /** Picks a new PNG, width pixels wide, with the button; returns the file. */
    private static File pick(Activity a, int button, int width) throws Exception {
        // createTempFile adds a random part to the name, so each picked file has its own name and
        // finds only its own upload; the "doc " prefix also puts a space in it.
        File f = File.createTempFile("doc ", ".png");
        f.deleteOnExit();
        // Each test gives its files different widths so the viewer can be checked by the decoded
        // bitmap's width.
        ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", f);
        click(a, button);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Answers the request the pick button started for a result, as a successful pick of f.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
        return f;
    }

    /** The stand-in's name for the upload of f, checked to hold f's bytes. */
    private static String stored(File f) throws Exception {
        // get() throws when no upload ends with this name, which fails the test.
        return holds(server.files.keySet().stream().filter(k -> k.endsWith("_" + f.getName())).findFirst().get(), f);
    }

    private static String holds(Object name, File f) throws Exception {
        assertTrue(((String) name).endsWith("_" + f.getName()));
        // Byte-for-byte equal, so the upload carried the whole file unchanged.
        assertArrayEquals(Files.readAllBytes(f.toPath()), server.files.get(name));
        return (String) name;
    }

    private static void beneficiary(Activity a) {
        type(a, R.id.etClaimBeneficiaryName, "Ann Otieno");
        type(a, R.id.etClaimBeneficiaryKra, "B456");
        type(a, R.id.etClaimDescription, "Funeral costs");
    }

    private static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void principalUploadsBothDocuments() throws Exception {
        MainActivity a = tab(0);
        File id = pick(a, R.id.btnPickPrincipalIdCopy, 2);
        File kra = pick(a, R.id.btnPickPrincipalKraCopy, 3);
        // The picked file's name is shown beside its pick button.
        assertEquals(kra.getName(), ((TextView) a.findViewById(R.id.tvPrincipalKraCopy)).getText().toString());
        click(a, R.id.btnSendPrincipalDocuments);
        toast("Documents uploaded successfully");
        stored(id);
        stored(kra);
    }

    @Test
    public void dependantCertificateOpensTheViewerOnTheStoredImage() throws Exception {
        MainActivity a = tab(1);
        type(a, R.id.etClaimDependantName, "Tom Otieno");
        File cert = pick(a, R.id.btnPickDeathCertificate, 7);
        click(a, R.id.btnSendDependantDocument);
        toast("Death certificate uploaded successfully");
        Fragment viewer = a.getSupportFragmentManager().findFragmentById(R.id.screen_area);
        assertEquals(ImagePageViewUploadsinDocumentFragment.class, viewer.getClass());
        // The viewer gets the server's stored name, not the local file name.
        assertEquals(stored(cert), viewer.getArguments().getString("filename"));
        ImageView image = a.findViewById(R.id.imageViewUploadedDocs);
        // The image loads in the background, and the progress bar hides once it has arrived.
        waitFor(() -> a.findViewById(R.id.progressBarViewImage).getVisibility() == View.GONE);
        // Width 7 proves the viewer shows the picked certificate and not another upload.
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aRefusedCertificateShowsTheServersMessageAndNoViewer() throws Exception {
        MainActivity a = tab(1);
        // A blank name passes the form, but the server refuses it and its message is shown as the
        // toast.
        type(a, R.id.etClaimDependantName, " ");
        pick(a, R.id.btnPickDeathCertificate, 1);
        click(a, R.id.btnSendDependantDocument);
        toast("dependant is required");
        assertNull(a.findViewById(R.id.imageViewUploadedDocs));
    }

    @Test
    public void claimSendsTwoDocumentsOrThreeWithTheCertificate() throws Exception {
        MainActivity a = tab(2);
        String principal = new SessionHandler(a).getUserDetails().getUserId();
        beneficiary(a);
        File kra = pick(a, R.id.btnPickClaimKraCopy, 1);
        File id = pick(a, R.id.btnPickClaimIdCopy, 2);
        // Claims saved earlier are skipped: the first send lands at index before, the second at
        // before + 1.
        int before = server.claims.size();
        click(a, R.id.btnSendClaim);
        toast("Claim sent successfully with 2 documents");
        File death = pick(a, R.id.btnPickClaimDeathCertificate, 3);
        click(a, R.id.btnSendClaim);
        toast("Claim sent successfully with 3 documents");
        // The uploads are expected in the order KRA copy, ID copy, certificate, which the loop
        // pairs with the server's names by index.
        List<File> docs = List.of(kra, id, death);
        for (int n = 2; n <= 3; n++) {
            Map<String, Object> claim = server.claims.get(before + n - 2);
            assertEquals(principal, claim.get("Principal"));
            assertEquals("Ann Otieno", claim.get("BeneficiaryName"));
            assertEquals("B456", claim.get("BeneficiaryKra"));
            assertEquals("Funeral costs", claim.get("Description"));
            List<?> files = (List<?>) claim.get("files");
            assertEquals(n, files.size());
            for (int i = 0; i < n; i++) {
                holds(files.get(i), docs.get(i));
            }
        }
    }

    @Test
    public void aMissingOrUnreadableDocumentIsRefusedAndNothingSent() throws Exception {
        // Counted before this test sends anything, so the final check covers all its refused
        // sends.
        int files = server.files.size();
        MainActivity a = tab(0);
        pick(a, R.id.btnPickPrincipalIdCopy, 1);
        click(a, R.id.btnSendPrincipalDocuments);
        assertEquals("Kindly pick both the ID copy and the KRA pin copy", ShadowToast.getTextOfLatestToast());
        // Deleting the file after the pick leaves the app holding a Uri to a missing file, so
        // reading it fails.
        assertTrue(pick(a, R.id.btnPickPrincipalKraCopy, 1).delete());
        click(a, R.id.btnSendPrincipalDocuments);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not read the documents: "));
        ((ViewPager) a.findViewById(R.id.view_pagerclaim)).setCurrentItem(2);
        idle();
        click(a, R.id.btnSendClaim);
        assertEquals("Beneficiary name cannot be empty",
                ((EditText) a.findViewById(R.id.etClaimBeneficiaryName)).getError().toString());
        beneficiary(a);
        pick(a, R.id.btnPickClaimKraCopy, 1);
        // A KRA copy and certificate without the ID copy are refused before anything is sent.
        pick(a, R.id.btnPickClaimDeathCertificate, 1);
        click(a, R.id.btnSendClaim);
        assertEquals("Kindly pick both the KRA pin copy and the ID copy", ShadowToast.getTextOfLatestToast());
        // Gives any stray upload time to reach the server before its files are counted.
        Thread.sleep(300);
        idle();
        assertEquals(files, server.files.size());
    }
}
