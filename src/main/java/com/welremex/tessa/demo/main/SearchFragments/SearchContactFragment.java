/*
 * Builds the contacts tab of the search pager from the shared search-tab layout, and gives its
 * empty state contact wording and an icon. onCreateView sets up a vertical list backed by a
 * SearchContactAdapter tied to the CommandFragment singleton. It also enables a KeyboardUtil on
 * the root layout, which onDestroyView disables. getInstance hands out one shared fragment, and
 * getAdapter returns null until a view has been created.
 */
package com.welremex.tessa.demo.main.SearchFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.adapter.SearchContactAdapter;
import com.welremex.tessa.demo.main.CommandFragment;
import com.welremex.tessa.demo.utils.KeyboardUtil;
import com.welremex.tessa.demo.utils.Variables;

public class SearchContactFragment extends Fragment {

    /**
     * Static, so each new view replaces it, and onDestroyView disables whichever KeyboardUtil was
     * created most recently.
     */
    private static KeyboardUtil keyboardUtil;
    /**
     * Empty-state container and progress view, public and reassigned on each onCreateView, so they
     * hold the views of the latest inflation.
     */
    public View mLayout, mProgress;
    private static SearchContactFragment instance;

    public SearchContactFragment() {}

    public static SearchContactFragment getInstance() {
        // Created lazily and never reset here, so every call after the first returns the same
        // fragment, whichever view it currently has.
        if (instance == null) instance = new SearchContactFragment();
        return instance;
    }

    private SearchContactAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_tab, container, false);

        mProgress = view.findViewById(R.id.progress_recycler);
        mLayout = view.findViewById(R.id.nothing_layout);
        ((TextView) view.findViewById(R.id.nothing_title)).setText(getString(R.string.no_contact_found));
        ((ImageView) view.findViewById(R.id.nothing_icon)).setImageResource(R.drawable.ic_people_82dp);
        ((TextView) view.findViewById(R.id.nothing_desc)).setText(getString(R.string.my_contacts_desc));

        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.my_contacts));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_search);
        LinearLayoutManager recyclerMgr = new LinearLayoutManager(Variables.BASE_ACTIVITY);
        recyclerMgr.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(recyclerMgr);

        RelativeLayout rootLayout = view.findViewById(R.id.main_layout);
        // Enabled for the root layout here and disabled in onDestroyView. Keep the two calls paired.
        keyboardUtil = new KeyboardUtil(Variables.BASE_ACTIVITY, rootLayout);
        keyboardUtil.enable();

        // A new adapter is built for each view, so getAdapter returns the one attached to the
        // latest list.
        mAdapter = new SearchContactAdapter(CommandFragment.getInstance(), this, R.layout.row_autocomplete);
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes onCreateView ran first; before that the static field is null.
        keyboardUtil.disable();
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }
}
