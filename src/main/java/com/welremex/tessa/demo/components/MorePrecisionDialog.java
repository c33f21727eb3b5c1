/*
 * Shows a dialog that lets the user refine a position, either by typing a street number or by
 * picking one of the places found around given coordinates. The constructor builds the view, wires
 * both choices to the caller's callback and starts a background search at once; show() only
 * displays the dialog. RequestTask fetches places off the main thread, then computes each place's
 * distance from the coordinates, sorts them nearest first and fills the adapter. The
 * hasSelectedChoice flag is shared by the two choice handlers and the dismiss listener, so a
 * choice is not followed by a second, null report.
 */
package com.welremex.tessa.demo.components;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.adapter.PlacesAroundAdapter;
import com.welremex.tessa.demo.main.CommandFragment;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.utils.PlacesService;
import com.welremex.tessa.demo.utils.Variables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MorePrecisionDialog {

    private double latitude;
    private double longitude;
    /**
     * Both choice handlers set this before calling dismiss(), so the dismiss listener can tell a
     * choice from a plain close.
     */
    private boolean hasSelectedChoice = false;
    private AlertDialog mDialog;
    private PlacesAroundAdapter mAdapter;
    private ProgressBar mProgress;
    private MorePrecisionInterface mMorePrecision;

    MorePrecisionDialog(CommandFragment commandFragment, double lat, double lon, MorePrecisionInterface morePrecision){

        Context context = commandFragment.getContext();
        mMorePrecision = morePrecision;
        latitude = lat;
        longitude = lon;

        LayoutInflater factory = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = factory.inflate(R.layout.dialog_more_precision, null);

        /* Building alert */
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(dialogView);

        mDialog = dialog.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing without a choice reports null for both arguments, which is how the
                // caller learns that nothing was picked.
                if(!hasSelectedChoice)
                    mMorePrecision.onFinish(null, null);
            }
        });
        mProgress = dialogView.findViewById(R.id.progress);


        final EditText streetNumber = dialogView.findViewById(R.id.street_number);

        dialogView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is passed as-is and may be empty. The flag is set before
                // dismiss() so onDismiss does not send a second, null result.
                mMorePrecision.onFinish(null, streetNumber.getText().toString());
                hasSelectedChoice = true;
                mDialog.dismiss();
            }
        });
        // RecyclerView: nearby places
        RecyclerView recycler = dialogView.findViewById(R.id.places);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);

        // Adapter callback for a tapped row. It forwards only the place and drops any number, so
        // the caller gets exactly one of the two arguments set.
        MorePrecisionInterface onPlaceChosen = new MorePrecisionInterface() {
            @Override
            public void onFinish(PlaceModel model, String number) {
                mMorePrecision.onFinish(model, null);
                hasSelectedChoice = true;
                mDialog.dismiss();
            }
        };
        mAdapter = new PlacesAroundAdapter(context, onPlaceChosen, R.layout.row_places_around);
        recycler.setAdapter(mAdapter);
        // The search starts here, before show() is called, so results may already be loaded when
        // the dialog appears.
        new RequestTask().execute();

        // AsyncTask must be started from the main thread, so this clear runs before onPostExecute
        // can add the search results.
        mAdapter.clearData();
    }
    private class RequestTask extends AsyncTask<Void, Void, Void> {

        ArrayList<PlaceModel> places;
        @Override
        protected Void doInBackground(Void... params) {

            // Runs off the main thread. A null result is handled like an empty list in
            // onPostExecute.
            places = PlacesService.search(latitude, longitude, Variables.POI.RADIUS, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgress.setVisibility(View.GONE);
            if(places != null && places.size() > 0) {

                for(PlaceModel p : places){
                    // distanceBetween writes the distance in metres into results[0]. If it rejects
                    // the coordinates, the exception is logged and results[0] stays 0, so that
                    // place sorts first.
                    float[] results = new float[2];
                    try {
                        Location.distanceBetween(latitude, longitude, p.getLatitude(), p.getLongitude(), results);
                    }catch (IllegalArgumentException e){e.printStackTrace();}
                    p.setDistance((double)results[0]);
                }
                // Sorts by ascending distance. For example, places at 120 m, 40 m and 300 m end up
                // in the order 40, 120, 300.
                Collections.sort(places, new Comparator<PlaceModel>() {
                    @Override
                    public int compare(PlaceModel lhs, PlaceModel rhs) {
                        return lhs.getDistance().compareTo(rhs.getDistance());
                    }
                });
                mAdapter.addItems(places);
            }
        }
    }
    public void show(){
        mDialog.show();
    }

    public interface MorePrecisionInterface {
        void onFinish(PlaceModel place, String number);
    }
}
