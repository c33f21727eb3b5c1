/*
 * Shows the user's saved places and lets them delete one with an undo option. The public
 * volleyInterface handles two replies: for "read_favorites" it turns each JSON item into a
 * PlaceModel and appends it to the adapter, and for "delete_favorite" it shows an undo snackbar.
 * removeFavorite takes the row out of the adapter before sending the delete request, so the list
 * changes at once whatever the server answers. canShowLayout resets the adapter and looks up the
 * empty-state view, and it is called on view creation, after a delete succeeds and after an undo.
 * onCreateView must run first, because it creates the adapter and the refresh layout that both the
 * callbacks and removeFavorite use.
 */
package com.welremex.tessa.demo.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.adapter.FavoritesAdapter;
import com.welremex.tessa.demo.components.SnackBar;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favorites fragment is used to allow the user to see and delete it's favorites locations.
 */
public class FavoritesFragment extends Fragment {

    /**
     * Static, and set in onCreateView; Utils.errorMessage uses it to turn a failing result code
     * into text.
     */
    private static Context mContext;
    public SwipeRefreshLayout mSpSwipeRefreshLayout;
    /**
     * Empty-state view shown when there are no favorites; canShowLayout finds it once, and the
     * response handler then toggles its visibility.
     */
    public View noFavs;
    private FavoritesAdapter adapter;
    /**
     * Only the most recent removal is kept, so the undo action can restore just the last deleted
     * place.
     */
    private PlaceModel lastPlaceModel;
    /**
     * The current delete snackbar; onHiddenChanged and the delayed dismiss both read this field
     * when they run, so they act on whichever snackbar is newest.
     */
    private Snackbar mDeleteSnackbar;
    /**
     * Volley interface that allows to treat the JSON Object answer from the query.
     * Here the JSON Array will be loaded in the favorites adapter.
     */
    public VolleyInterface volleyInterface = new VolleyInterface() {
        @Override
        public void onResponse(JSONObject response, String tag) throws JSONException {
            // The indicator is cleared before any parsing, so it still goes off if getJSONObject
            // throws or the method returns early.
            mSpSwipeRefreshLayout.setRefreshing(false);
            JSONObject result = response.getJSONObject("result");
            if (result == null) {
                noFavs.setVisibility(View.VISIBLE);
                return;
            }
            // For both tags a result code of 0 means success; any other code takes the error
            // branch.
            int resultCode = result.getInt("result_code");
            switch (tag) {
                case "read_favorites":
                    if (resultCode == 0) {
                        JSONArray array = result.getJSONArray("data");
                        // With two items in "data" the empty view is hidden and two rows are
                        // added; with zero items it is shown and the loop does nothing.
                        if (array.length() > 0) {
                            noFavs.setVisibility(View.GONE);
                        } else {
                            noFavs.setVisibility(View.VISIBLE);
                        }

                        // Items are appended to what the adapter already holds; nothing in this
                        // handler clears it first.
                        for (int i = 0; i < array.length(); i++) {
                            PlaceModel placeModel = new PlaceModel();
                            JSONObject item = array.getJSONObject(i);
                            placeModel.setId(item.getInt("id_favorite"));
                            placeModel.setPlaceId(item.getString("place_id"));
                            placeModel.setGivenName(item.getString("name"));
                            placeModel.setNumber(item.getString("street_number"));
                            placeModel.setStreet(item.getString("address"));
                            placeModel.setCity(item.getString("city"));
                            // Coordinates arrive as strings and are parsed, so "44.84" becomes
                            // 44.84; text that is not a number throws NumberFormatException out of
                            // onResponse.
                            placeModel.setLatitude(Double.parseDouble(item.getString("latitude")));
                            placeModel.setLongitude(Double.parseDouble(item.getString("longitude")));
                            adapter.addItem(placeModel, true);
                        }
                    } else {
                        String error = Utils.errorMessage(mContext, resultCode);
                        // With no view there is no screen to show the error on, so the message is
                        // dropped.
                        if (getView() != null) {
                            SnackBar mSnackBar = new SnackBar(getActivity().findViewById(android.R.id.content));
                            mSnackBar.show(error, Snackbar.LENGTH_LONG);
                        }
                    }
                    break;
                case "delete_favorite":
                    // A failed delete shows nothing; the row has already been removed locally.
                    // Once the fragment is detached there is no screen to show the result on.
                    if (resultCode == 0 && isAdded()) {
                        // Called before the snackbar appears, so the adapter is reset to match the
                        // row removed in removeFavorite.
                        canShowLayout(getView());
                        // LENGTH_INDEFINITE keeps the snackbar open until the undo tap, the
                        // delayed dismiss below, or onHiddenChanged.
                        mDeleteSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                getString(R.string.fav_deleted), Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Undo only puts lastPlaceModel back into the adapter; it
                                        // sends no request to restore the favorite on the server.
                                        adapter.addItem(lastPlaceModel, true);
                                        canShowLayout(getView());
                                    }
                                });
                        mDeleteSnackbar.show();
                        // After 6000 ms the runnable closes the snackbar, so it stays up for about
                        // six seconds at most; the isShown check skips snackbars that undo or
                        // hiding already closed.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (mDeleteSnackbar.isShown()) {
                                    mDeleteSnackbar.dismiss();
                                }
                            }
                        }, 6000);
                    }
                    break;
            }
        }

        /**
         * Stops the refresh indicator when the request fails.
         * @param error the error from volley
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            mSpSwipeRefreshLayout.setRefreshing(false);
        }
    };

    public FavoritesFragment() {
    }

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_favorites, container, false);
        // Kept in the static field for the error messages built in the response handler.
        mContext = getContext();
        Toolbar toolbar = view.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.toolbar);
        if (toolbar != null) {
            // If the layout has a toolbar, it becomes the support action bar of the shared base
            // activity.
            Variables.BASE_ACTIVITY.setSupportActionBar(toolbar);
        }
        mSpSwipeRefreshLayout = view.findViewById(R.id.fav_refresh);
        mSpSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary),
                ContextCompat.getColor(getContext(), R.color.colorAccent));
        // Pull-to-refresh is turned off, so the user cannot start a refresh; code only uses the
        // layout to show or hide the spinner.
        mSpSwipeRefreshLayout.setEnabled(false);
        // The adapter must exist before canShowLayout, which calls adapter.reset().
        adapter = new FavoritesAdapter(this, R.layout.row_favorites);
        canShowLayout(view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_favorites);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Variables.BASE_ACTIVITY);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * On the first call view must be non-null to find noFavs; later calls reuse the cached view
     * and use the argument only if noFavs is still null.
     */
    public void canShowLayout(View view) {
        adapter.reset();
        if (noFavs == null) {
            noFavs = view.findViewById(R.id.no_fav_layout);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs whenever the fragment is hidden or shown again, so a pending undo offer does not
        // stay on another screen.
        if (mDeleteSnackbar != null && mDeleteSnackbar.isShown())
            mDeleteSnackbar.dismiss();
    }

    /**
     * Remove a favorite from the favorite list of the user.
     * Load the tag, php file and parameters for volley (delete_favorite).
     * @param placeModel the model of the remove place
     * @param position the position, to delete in the adapter too
     */
    public void removeFavorite(PlaceModel placeModel, int position) {
        // The row is removed locally before the request goes out, and the model is kept for undo.
        lastPlaceModel = placeModel;
        adapter.removeItem(position);

        HashMap<String, Object> jsonParams = new HashMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // For a favorite with id 12 the request body is {"parameters": {"id_favorite": 12}}.
        params.put("id_favorite", placeModel.getId());
        JSONObject parameters = new JSONObject(params);
        jsonParams.put("parameters", parameters);
        // Data, tag, address and callback are stored in shared Variables fields first, and the
        // request is then built from those same fields.
        Variables.LAST_DATA = jsonParams;
        Variables.LAST_TAG = "delete_favorite";
        Variables.LAST_ADDRESS = "/status/delete_favorite.php";
        Variables.LAST_INTERFACE = volleyInterface;
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);
    }
}
