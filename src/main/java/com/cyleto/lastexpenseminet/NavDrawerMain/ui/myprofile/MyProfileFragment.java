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

/**
 * Shows the session user's details, with the pages that edit the profile, change the password
 * and list the policies.
 */
public class MyProfileFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_profile, container, false);
        User user = new SessionHandler(getActivity().getApplicationContext()).getUserDetails();

        TextView tvProfileDetails = root.findViewById(R.id.tvProfileDetails);
        tvProfileDetails.setText("Name: " + user.getFirstName() + " " + user.getSecondName() + " " + user.getLastName()
                + "\nID number: " + user.getUserIdNumber()
                + "\nKRA pin: " + user.getUserKraPin()
                + "\nDate of birth: " + user.getUserDateofBirth()
                + "\nGender: " + user.getUserGender()
                + "\nAddress: " + user.getUserAddress()
                + "\nPhone: " + user.getUserPhone()
                + "\nEmail: " + user.getUsername()
                + "\nEmployment type: " + user.getEmploymentType());

        openOnClick(root, R.id.btnOpenEditProfile, new EditUserProfileFragment());
        openOnClick(root, R.id.btnOpenChangePassword, new ChangePasswordInMyProfileFragment());
        openOnClick(root, R.id.btnOpenMyPolicies, new PoliciesInMyProfileFragment());
        return root;
    }

    /** The button opens the page in screen_area; back returns to My profile. */
    private void openOnClick(View root, int buttonId, final Fragment page) {
        root.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.screen_area, page)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }
}
