/*
 * Builds the profile page from the stored session alone, with no server call, and wires three
 * buttons to sub-pages through Pages.openOnClick. The text is set once per view, so it shows what
 * the session held when the page was built.
 */
package com.cyleto.lastexpenseminet.NavDrawerMain.ui.myprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.LoginPage.User;
import com.cyleto.lastexpenseminet.MyProfilePages.ChangePasswordInMyProfileFragment;
import com.cyleto.lastexpenseminet.MyProfilePages.EditUserProfileFragment;
import com.cyleto.lastexpenseminet.MyProfilePages.PoliciesInMyProfileFragment;
import com.cyleto.lastexpenseminet.R;
import com.cyleto.lastexpenseminet.Util.Pages;

/**
 * Shows the session user's details, with the pages that edit the profile, change the password
 * and list the policies.
 */
public class MyProfileFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_profile, container, false);
        // getActivity() is non-null here because onCreateView runs while the fragment is attached.
        User user = new SessionHandler(getActivity().getApplicationContext()).getUserDetails();

        TextView tvProfileDetails = root.findViewById(R.id.tvProfileDetails);
        // Concatenation turns an unset field into the text "null"; the username appears under the
        // Email label.
        tvProfileDetails.setText("Name: " + user.getFirstName() + " " + user.getSecondName() + " " + user.getLastName()
                + "\nID number: " + user.getUserIdNumber()
                + "\nKRA pin: " + user.getUserKraPin()
                + "\nDate of birth: " + user.getUserDateofBirth()
                + "\nGender: " + user.getUserGender()
                + "\nAddress: " + user.getUserAddress()
                + "\nPhone: " + user.getUserPhone()
                + "\nEmail: " + user.getUsername()
                + "\nEmployment type: " + user.getEmploymentType());

        // All three target fragments are created here, when the view is built, not on each tap.
        Pages.openOnClick(this, root.findViewById(R.id.btnOpenEditProfile), new EditUserProfileFragment());
        Pages.openOnClick(this, root.findViewById(R.id.btnOpenChangePassword), new ChangePasswordInMyProfileFragment());
        Pages.openOnClick(this, root.findViewById(R.id.btnOpenMyPolicies), new PoliciesInMyProfileFragment());
        return root;
    }
}
