/*
 * Lists the device contacts that have a postal address and turns a tapped one into the searched
 * location. The constructor runs getContacts at once, which queries the postal data sorted by
 * name, keeps non-blank addresses, hides the caller's progress view, shows its empty layout when
 * nothing was found and refreshes the list. A tap starts GeocodeTask, which resolves the address
 * off the main thread and, on the main thread, gives the first match's coordinates to the command
 * fragment as a search bar value before calling setSearchAddress. Permission checks, the content
 * resolver, the geocoder and the toasts all use Variables.BASE_ACTIVITY, so it must be set before
 * this adapter is built.
 */
package com.welremex.tessa.demo.adapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.CommandFragment;
import com.welremex.tessa.demo.main.SearchFragments.SearchContactFragment;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Contacts tab of the address search: the device contacts that have a postal address. Picking one
 * geocodes its address and uses it as the searched address.
 */
public class SearchContactAdapter extends RecyclerView.Adapter<SearchContactAdapter.ViewHolder> {

    private static final String TAG = "SearchContactAdapter";
    /**
     * Request code under which the permission answer is reported back to the activity.
     */
    private static final int REQUEST_READ_CONTACTS = 6;

    private final List<ContactAddress> mList = new ArrayList<>();
    private final CommandFragment mFragment;
    private final SearchContactFragment mCaller;
    private final int mRessource;
    /**
     * Highest position animated so far; starting at -1 lets row 0 animate.
     */
    private int lastPosition = -1;

    public SearchContactAdapter(CommandFragment fragment, SearchContactFragment caller, int itemResource) {
        this.mFragment = fragment;
        this.mCaller = caller;
        this.mRessource = itemResource;
        // The query runs in the constructor, so the caller's mProgress and mLayout views must
        // already exist.
        getContacts();
    }

    /**
     * Reads the contacts with a postal address; without READ_CONTACTS the permission is asked and
     * the list stays empty until the tab is built again.
     */
    private void getContacts() {
        // Cleared first so a second load does not duplicate rows.
        mList.clear();
        if (ContextCompat.checkSelfPermission(Variables.BASE_ACTIVITY, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // The projection has two columns, read below by index (0 name, 1 formatted address),
            // sorted by display name; a contact with several postal addresses gives one row for
            // each.
            Cursor cursor = Variables.BASE_ACTIVITY.getContentResolver().query(
                    StructuredPostal.CONTENT_URI,
                    new String[]{StructuredPostal.DISPLAY_NAME, StructuredPostal.FORMATTED_ADDRESS},
                    null, null, StructuredPostal.DISPLAY_NAME + " ASC");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String address = cursor.getString(1);
                        // Null addresses and whitespace-only ones such as "  " are skipped.
                        if (address != null && !address.trim().isEmpty()) {
                            mList.add(new ContactAddress(cursor.getString(0), address));
                        }
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading throws.
                    cursor.close();
                }
            }
        } else {
            ActivityCompat.requestPermissions(Variables.BASE_ACTIVITY, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }

        // The progress view is hidden on both branches; after a permission request the list is
        // empty, so the empty layout is shown.
        mCaller.mProgress.setVisibility(View.GONE);
        mCaller.mLayout.setVisibility(mList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mRessource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ContactAddress item = mList.get(position);
        holder.description.setText(item.name);
        holder.descriptionMore.setText(item.address);
        // Contacts cannot be made favourites.
        holder.favLayout.setVisibility(View.GONE);
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position read at tap time; NO_POSITION while a row is being removed or laid out,
                // in which case the tap is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // Geocoding may go to the network, so it runs in the task's background method
                    // rather than on the main thread.
                    new GeocodeTask().execute(mList.get(pos).address);
                }
            }
        });
        // Only positions beyond lastPosition animate: after rows 0 to 7 have been seen, scrolling
        // back to row 3 does not replay the animation.
        setAnimation(holder.mLayout, position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.recycler_view_anim);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Finds the coordinates of a contact's address and hands them to the order screen.
     */
    private class GeocodeTask extends AsyncTask<String, Void, Address> {

        @Override
        protected Address doInBackground(String... addresses) {
            // Uses the device's default locale for the lookup.
            Geocoder geocoder = new Geocoder(Variables.BASE_ACTIVITY, Locale.getDefault());
            try {
                // Asks for at most one match; only the first is used.
                List<Address> results = geocoder.getFromLocationName(addresses[0], 1);
                if (results != null && !results.isEmpty()) {
                    return results.get(0);
                }
            } catch (IOException e) {
                // A failed lookup is logged and falls through to null, which onPostExecute reports
                // with a toast.
                Utils.loge(TAG, "Géocodage impossible : " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            // A match lacking latitude or longitude is handled like no match at all.
            if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
                Toast.makeText(Variables.BASE_ACTIVITY, R.string.contact_address_not_found, Toast.LENGTH_LONG).show();
                return;
            }
            // Only the coordinates are set on the place; its name and address fields keep
            // PlaceModel's defaults.
            PlaceModel place = new PlaceModel();
            place.setLatitude(address.getLatitude());
            place.setLongitude(address.getLongitude());
            // The place is passed with the IS_SEARCHING_FROM mode before setSearchAddress runs.
            mFragment.setSearchBarFromPlaceModel(place, CommandFragment.IS_SEARCHING_FROM);
            mFragment.setSearchAddress(false, false);
        }
    }

    /**
     * Name and formatted address taken from one postal data row.
     */
    private static class ContactAddress {
        final String name;
        final String address;

        ContactAddress(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView description;
        TextView descriptionMore;
        View favLayout;
        View mLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.desc);
            descriptionMore = itemView.findViewById(R.id.desc_more);
            favLayout = itemView.findViewById(R.id.fav_button_layout);
            mLayout = itemView.findViewById(R.id.layout_autocomplete);
        }
    }
}
