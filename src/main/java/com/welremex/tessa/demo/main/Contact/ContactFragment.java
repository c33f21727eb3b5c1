/*
 * Builds the contact screen as two swipeable tabs. onCreateView inflates the layout, installs its
 * toolbar as the activity's action bar when one is present, gives the ViewPager a
 * ContactPagerAdapter and links the TabLayout to it. The tabs take their labels from getPageTitle
 * and switch pages on tap. The adapter serves the shared CompanyFragment at position 0 and the
 * shared AppFragment at position 1.
 */
package com.welremex.tessa.demo.main.Contact;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welremex.tessa.demo.R;

public class ContactFragment extends Fragment {

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    /**
     * Page positions; they must stay in step with getCount, which reports 2.
     */
    private static final int COMPANY = 0;
    private static final int APP = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        Toolbar toolbar = view.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.toolbar);
        // The cast requires the host activity to be an AppCompatActivity.
        if (toolbar != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        }

        // The pages are children of this fragment, so they follow its view.
        ContactPagerAdapter adapter = new ContactPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = view.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.tabs);
        // setupWithViewPager creates one tab per adapter page and keeps tab selection and pager
        // position in sync in both directions.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    public class ContactPagerAdapter extends FragmentPagerAdapter {

        public ContactPagerAdapter(FragmentManager fm) {
            // With this behavior only the page on screen is moved to the resumed state, while the
            // other page stays started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case COMPANY:
                    return getString(R.string.contact_tab1);
                case APP:
                    return getString(R.string.contact_tab2);
            }
            // Reached only for a position outside 0 and 1, which the pager does not ask for while
            // getCount returns 2.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case COMPANY:
                    // The adapter hands out the fragments shared through getInstance rather than
                    // creating new ones on each call.
                    return CompanyFragment.getInstance();
                case APP:
                    return AppFragment.getInstance();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
