/*
 * Lists favourite places from a static list shared by all instances, with local storage in
 * SqlDatabase. reset empties the list and refills it from the database. When the database holds
 * none, it shows the fragment's refresh spinner and asks the server for favourites through the
 * fragment's volleyInterface. Tapping a row opens a dialog whose remove_fav button deletes the
 * place from the database and hands it to FavoritesFragment.removeFavorite. A row is animated the
 * first time a position beyond the highest one shown so far is bound.
 */
package com.welremex.tessa.demo.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.main.FavoritesFragment;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.utils.Variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

    public static ViewHolder.onItemClick mListener;
    private static ArrayList<PlaceModel> mList = new ArrayList<>();
    private int mRessource;
    private int lastPosition = -1;

    private FavoritesFragment mFragment;
    private SqlDatabase database;


    /**
     * Constructeur de l'adapter
     * @param fragment FavoritesFragment
     * @param itemResource Ressource
     */
    public FavoritesAdapter(FavoritesFragment fragment, int itemResource) {
        this.mRessource = itemResource;
        this.mFragment = fragment;
        this.database = SqlDatabase.getInstance(this.mFragment.getContext());
    }

    /**
     * Mise a jour de la liste des favoris
     */
    public void reset(){
        // Clearing first keeps a reload from duplicating rows already in the list.
        this.clearData();

        List<PlaceModel> places = this.database.getAllPlaces();
        if(places.size() > 0){
            if(this.mFragment.noFavs != null){
                this.mFragment.noFavs.setVisibility(View.GONE);
            }

            for(PlaceModel place : places){
                // These places came from the database, so false keeps them from being written
                // back.
                this.addItem(place, false);
            }
        }
        else {
            //Affichage de l'image chargement
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms after reset on the Looper of the thread that called it, because
                    // the no-argument Handler binds to that thread; reset must therefore run on a
                    // thread that has a Looper.
                    mFragment.mSpSwipeRefreshLayout.setRefreshing(true);
                }
            }, 100);

            HashMap<String, Object> data = new HashMap<>();
            Map<String, Object> parameters;
            parameters = new HashMap<>();
            // No parameters are sent, so the payload is {"parameters": {}}.
            data.put("parameters", new JSONObject(parameters));

            // The request is recorded in the shared Variables fields and then sent from those same
            // values.
            Variables.LAST_DATA = data;
            Variables.LAST_TAG = "read_favorites";
            Variables.LAST_ADDRESS = "/status/read_favorites.php";
            Variables.LAST_INTERFACE = this.mFragment.volleyInterface;

            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
        }
    }

    /**
     * {@inheritDoc}
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlaceModel item = mList.get(position);

        holder.name.setText(item.getGivenName());
        holder.description.setText(item.getNumber() + " " + item.getStreet());
        holder.descriptionMore.setText(item.getCity());

        this.setAnimation(holder.mLayout, position);
    }

    /**
     * Animation pour la liste des favoris
     * @param viewToAnimate
     * @param position
     */
    private void setAnimation(View viewToAnimate, int position) {
        // lastPosition starts at -1, so binding 0, 1 and 2 animates each row and leaves it at 2;
        // binding 1 again afterwards shows no animation.
        if (position > lastPosition) {
            Animation animation;
            animation = AnimationUtils.loadAnimation(this.mFragment.getContext(), R.anim.recycler_view_anim);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }


    /**
     * {@inheritDoc}
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.mFragment.getContext()).inflate(this.mRessource, parent, false);
        // Each holder's constructor stores this callback in the static mListener, which every
        // row's tap then calls with its adapter position.
        return new ViewHolder(v, new ViewHolder.onItemClick() {
            @Override
            public void onClick(View view, final int position) {

                LayoutInflater inflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.dialog_favorites, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mFragment.getContext());

                alertDialogBuilder.setView(layout);


                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();


                // The button is looked up on the dialog after show(), once the dialog's content is
                // in place.
                View removeFav = alertDialog.findViewById(R.id.remove_fav);
                removeFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both lookups read the entry before the fragment is told, so the database
                        // delete and removeFavorite get the same place at the position captured at
                        // tap time.
                        database.deletePlace(mList.get(position).getId());
                        mFragment.removeFavorite(mList.get(position), position);

                        alertDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * {@inheritDoc}
     * @return
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Ajout d'un marqueur au favoris
     * @param placeModel PlaceModel
     * @param addInDb boolean
     */
    public void addItem(PlaceModel placeModel, boolean addInDb){
        // Only a true addInDb writes the place to the database; the in-memory list always gets it.
        if(addInDb){
            this.database.addPlace(placeModel);
        }

        mList.add(placeModel);

        notifyItemInserted(mList.size() - 1);
    }

    /**
     * Suppression d'un marqueur des favoris
     * @param position
     */
    public void removeItem(int position) {
        // A position outside the list makes ArrayList.remove throw IndexOutOfBoundsException
        // before any notification is sent.
        mList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Suppression des favoris
     */
    public void clearData() {
        int size = this.mList.size();
        if(size > 0){
            // Removes index 0 size times and then sends one range notification; size 4 gives
            // notifyItemRangeRemoved(0, 4), and an empty list sends none.
            for(int i = 0; i < size; i++){
                this.mList.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * Le libellé du marqueur
         */
        public TextView name;
        /**
         * La description du marqueur
         */
        public TextView description;
        /**
         * La description longue du marqueur
         */
        public TextView descriptionMore;
        /**
         * L'enfant de la liste
         */
        public View mLayout;

        /**
         * Constructeur de la classe ViewHolder
         * @param v
         */
        public ViewHolder(View v, onItemClick listener) {
            super(v);

            // The listener goes into the static mListener shared by all holders, not into this
            // holder.
            mListener = listener;

            name = v.findViewById(R.id.name);
            description = v.findViewById(R.id.desc);
            descriptionMore = v.findViewById(R.id.desc_more);
            mLayout = v.findViewById(R.id.layout_autocomplete);

            // Only the layout_autocomplete view receives taps for the row.
            mLayout.setOnClickListener(this);
        }

        /**
         * Interface de la liste des favoris
         */
        public interface onItemClick {
            /**
             * L'appui sur un element
             * @param view
             * @param position
             */
            public void onClick(View view, int position);
        }

        /**
         * {@inheritDoc}
         * @param v
         */
        @Override
        public void onClick(View v) {
            // The adapter position is -1 (NO_POSITION) while the row is being removed or a layout
            // update is pending: such a tap is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) mListener.onClick(v, getAdapterPosition());
        }
    }
}
