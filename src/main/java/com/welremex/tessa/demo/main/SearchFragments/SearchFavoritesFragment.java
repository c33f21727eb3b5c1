/*
 * Builds the favorites tab of the search pager from the shared search-tab layout, with favorites
 * wording and an icon for its empty state. onCreateView wires a vertical list to a
 * SearchFavoritesAdapter and enables a KeyboardUtil on the root layout, which onDestroyView
 * disables. The adapter sits in a static field so the static searchInDatabase can ask it to reload
 * favorites. SearchViewPager does that whenever the favorites tab is selected.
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
import com.welremex.tessa.demo.adapter.SearchFavoritesAdapter;
import com.welremex.tessa.demo.main.CommandFragment;
import com.welremex.tessa.demo.utils.KeyboardUtil;
import com.welremex.tessa.demo.utils.Variables;

public class SearchFavoritesFragment extends Fragment {

    /**
     * Static, so each new view replaces it, and onDestroyView disables the most recently created
     * KeyboardUtil.
     */
    private static KeyboardUtil keyboardUtil;
    public View mLayout, mProgress;
    private static SearchFavoritesFragment instance;

    public SearchFavoritesFragment() {}

    public static SearchFavoritesFragment getInstance() {
        if (instance == null) instance = new SearchFavoritesFragment();
        return instance;
    }

    /**
     * Static and replaced on each onCreateView, so it refers to the adapter of the most recently
     * created view, or null before the first one.
     */
    private static SearchFavoritesAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_tab, container, false);

        mProgress = view.findViewById(R.id.progress_recycler);
        mLayout = view.findViewById(R.id.nothing_layout);
        ((TextView) view.findViewById(R.id.nothing_title)).setText(getString(R.string.no_favorite_found));
        ((ImageView) view.findViewById(R.id.nothing_icon)).setImageResource(R.drawable.ic_favorite_outline_82dp);
        ((TextView) view.findViewById(R.id.nothing_desc)).setText(getString(R.string.favorite_desc));

        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.favorite_title));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_search);
        LinearLayoutManager recyclerMgr = new LinearLayoutManager(Variables.BASE_ACTIVITY);
        recyclerMgr.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(recyclerMgr);

        RelativeLayout rootLayout = view.findViewById(R.id.main_layout);
        keyboardUtil = new KeyboardUtil(Variables.BASE_ACTIVITY, rootLayout);
        // Paired with the disable call in onDestroyView, so keyboard handling lasts as long as
        // this view.
        keyboardUtil.enable();

        mAdapter = new SearchFavoritesAdapter(CommandFragment.getInstance(), this, R.layout.row_autocomplete);
        recyclerView.setAdapter(mAdapter);
        
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        keyboardUtil.disable();
    }

    public static void searchInDatabase() {
        // Before any view exists the adapter is null and the reload is skipped without error.
        if (mAdapter != null) mAdapter.getFavFromDatabase();
    }

    public RecyclerView.Adapter getAdapter() {
        // Returns the static adapter, so every caller gets the same one rather than one tied to
        // this instance.
        return mAdapter;
    }

}
