/*
 * Wires the five search tabs into a ViewPager inside a CommandFragment's view. The pager adapter
 * maps each position constant to the matching fragment singleton, and the TabLayout mirrors the
 * pager. A tab listener moves keyboard focus between the CommandFragment's address field and the
 * other tabs, and reloads favorites when that tab opens. searchText is the entry point for typed
 * text: it filters the results tab's adapter and brings that tab to the front.
 */
package com.welremex.tessa.demo.main.SearchFragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.R;
import com.google.android.material.tabs.TabLayout;
import com.welremex.tessa.demo.main.CommandFragment;

import java.util.Objects;

public class SearchViewPager {

    /**
     * Static, so the tab listener uses the CommandFragment from the most recent constructor call.
     */
    private static CommandFragment mFragment;
    private TabLayout mTabLayout;
    /**
     * Tab positions; getItem, the icons and the listener all rely on this order.
     */
    private final static int SEARCH = 0, AIRPORT = 1, TRAIN = 2, FAVORITES = 3, CONTACT = 4;

    public class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible page is resumed, and the others stop at
            // started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case SEARCH: return SearchFragment.getInstance();
                case AIRPORT: return SearchAirportFragment.getInstance();
                case TRAIN: return SearchTrainFragment.getInstance();
                case FAVORITES: return SearchFavoritesFragment.getInstance();
                case CONTACT: return SearchContactFragment.getInstance();
                // Unreachable while getCount returns 5, since the pager asks only for positions 0
                // to 4.
                default: return null;
            }
        }

        @Override
        public int getCount() { return 5; }
    }

    public SearchViewPager(CommandFragment fragment, @NonNull View view) {
        mFragment = fragment;
        SearchViewPager.SearchPagerAdapter sectionsPagerAdapter = new SearchViewPager.SearchPagerAdapter(fragment.getChildFragmentManager());
        ViewPager mViewPager = view.findViewById(R.id.container);
        mViewPager.setAdapter(sectionsPagerAdapter);
        // From any page the other four are within 4 positions, so all five fragments stay created.
        mViewPager.setOffscreenPageLimit(4);

        mTabLayout = view.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.tabs);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The superclass moves the pager to the tapped tab's page before focus is
                // adjusted.
                super.onTabSelected(tab);
                int position = tab.getPosition();
                if (position != SEARCH) {
                    InputMethodManager imgr = (InputMethodManager) mFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.hideSoftInputFromWindow(mFragment.mAddressEditText.getWindowToken(), 0);
                    mFragment.mAddressEditText.clearFocus();
                } else {
                    mFragment.mAddressEditText.requestFocus();
                }
                if (position == FAVORITES) {
                    SearchFavoritesFragment.searchInDatabase();
                }
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
        });
        // requireNonNull throws if setupWithViewPager produced fewer tabs than these positions
        // expect.
        Objects.requireNonNull(mTabLayout.getTabAt(SEARCH)).setIcon(com.welremex.tessa.demo.R.drawable.ic_search_24dp);
        Objects.requireNonNull(mTabLayout.getTabAt(AIRPORT)).setIcon(com.welremex.tessa.demo.R.drawable.ic_local_airport_24dp);
        Objects.requireNonNull(mTabLayout.getTabAt(TRAIN)).setIcon(com.welremex.tessa.demo.R.drawable.ic_directions_train_24dp);
        Objects.requireNonNull(mTabLayout.getTabAt(FAVORITES)).setIcon(com.welremex.tessa.demo.R.drawable.ic_favorite_24dp);
        Objects.requireNonNull(mTabLayout.getTabAt(CONTACT)).setIcon(com.welremex.tessa.demo.R.drawable.ic_people_white_24dp);
    }

    public void searchText(String text) {
        // The null checks cover the case where location permission was missing and no adapter was
        // attached.
        if (SearchFragment.getInstance() != null && SearchFragment.getInstance().getAdapter() != null)
            SearchFragment.getInstance().getAdapter().getFilter().filter(text);
        // Typing always returns the user to the results tab; select is skipped when that tab is
        // already showing.
        if (mTabLayout.getSelectedTabPosition() != SEARCH) {
            Objects.requireNonNull(mTabLayout.getTabAt(SEARCH)).select();
        }
    }

}
