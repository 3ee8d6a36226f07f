/*
 * Builds the start-claim screen by inflating its layout, filling a ViewPager with pages from
 * TabStartClaimPagesAdapter and linking it to a TabLayout so each page gets a tab. Before that it
 * registers an observer on StartClaimViewModel's text and reads the user details through a
 * SessionHandler.
 */
package com.cyleto.lastexpenseminet.NavDrawerMain.ui.startclaim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.R;
import com.cyleto.lastexpenseminet.StartClaimPages.TabStartClaimPagesAdapter;

public class StartClaimFragment extends Fragment {
    private StartClaimViewModel startClaimViewModel;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SessionHandler session;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        startClaimViewModel =
                ViewModelProviders.of(this).get(StartClaimViewModel.class);
        View root = inflater.inflate(R.layout.fragment_start_claim, container, false);
        startClaimViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
            }
        });

        // The application context is passed, so this call gives the SessionHandler no reference to
        // the hosting activity.
        session = new SessionHandler(getActivity().getApplicationContext());
        session.getUserDetails();


        tabLayout = root.findViewById(R.id.tabsclaim);
        viewPager = root.findViewById(R.id.view_pagerclaim);
        // The adapter is given the child fragment manager, so the tab pages belong to this
        // fragment rather than to the activity's fragment manager.
        viewPager.setAdapter(new TabStartClaimPagesAdapter(getChildFragmentManager()));
        // The TabLayout creates one tab per adapter page, titled from the adapter's page titles,
        // and keeps the selected tab and the swiped page in step.
        tabLayout.setupWithViewPager(viewPager);
        return root;
    }



}
