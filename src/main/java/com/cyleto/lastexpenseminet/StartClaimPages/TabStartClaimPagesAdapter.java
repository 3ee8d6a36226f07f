/*
 * Supplies the three start-claim tabs, pairing each position with a new fragment and a title.
 */
package com.cyleto.lastexpenseminet.StartClaimPages;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The start-claim tabs: the principal's documents, a dependant's death certificate, and the
 * claim itself.
 */
public class TabStartClaimPagesAdapter extends FragmentPagerAdapter {

    /**
     * getCount comes from this array, so its order must match the positions in getItem.
     */
    private static final String[] TITLES = {"Principal", "Dependant", "Claim"};

    public TabStartClaimPagesAdapter(FragmentManager fm) {
        // Only the visible tab's fragment is resumed; the others stay no further than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PrincipalDocumentsFragment();
            case 1:
                return new DependantDocumentsFragment();
            // Covers position 2 and any other position.
            default:
                return new ClaimDocumentsFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
