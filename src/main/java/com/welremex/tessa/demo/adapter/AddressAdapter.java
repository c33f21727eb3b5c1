/*
 * Feeds a RecyclerView with address rows kept in one static list shared by every instance of the
 * adapter. addItem appends to that list and clearData empties it, each sending the matching change
 * notification. onBindViewHolder copies the company, the city and a street-number-plus-address
 * line into the row views. A long press on a row's layout goes through the static mListener to
 * SettingsFragment.editAddress, with the pressed entry and SettingsFragment's current instance.
 */
package com.welremex.tessa.demo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.SettingsFragment;
import com.welremex.tessa.demo.model.AddressModel;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder>{
    public static ViewHolder.onLongItemClick mListener;
    private static ArrayList<AddressModel> mList = new ArrayList<>();
    private int mRessource;
    private Context mContext;

    public AddressAdapter(Context context, int itemResource) {
        this.mRessource = itemResource;
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AddressModel addressModel = mList.get(position);

        holder.mCompany.setText(addressModel.getCompany());
        holder.mCity.setText(addressModel.getCity());
        // Number and street are joined by one space, so "12" and "Main Street" show as "12 Main
        // Street".
        String address = addressModel.getStreet_number() + " " + addressModel.getAddress();
        holder.mAddress.setText(address);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.mContext).inflate(this.mRessource, parent, false);
        // Each new holder replaces the static mListener with this callback, which opens the
        // address editor for the entry at the pressed position.
        return new ViewHolder(v, new ViewHolder.onLongItemClick() {
            @Override
            public void onLongClick(View view, final int position) {
                SettingsFragment.editAddress(mContext, SettingsFragment.getInstance(), mList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void addItem(AddressModel addressModel){
        mList.add(addressModel);

        // The new item is at the end, so a list of 2 becomes 3 and index 2 is announced.
        notifyItemInserted(mList.size() - 1);
    }

    public void clearData() {
        int size = this.mList.size();
        if(size > 0){
            // Removing index 0 size times empties the list; with size 3 that is three removals and
            // then one notifyItemRangeRemoved(0, 3), and an empty list sends no notification.
            for(int i = 0; i < size; i++){
                this.mList.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener{
        TextView mCompany;
        TextView mAddress;
        TextView mCity;
        public View mLayout;

        public ViewHolder(View v, onLongItemClick longItemClick) {
            super(v);
            mListener = longItemClick;
            mCompany = v.findViewById(R.id.addresses_company);
            mAddress = v.findViewById(R.id.addresses_address);
            mCity = v.findViewById(R.id.addresses_city);
            mLayout = v.findViewById(R.id.layout_address);

            mLayout.setOnLongClickListener(this);
        }

        interface onLongItemClick {
            public void onLongClick(View view, int position);
        }

        @Override
        public boolean onLongClick(View v) {
            mListener.onLongClick(v, getAdapterPosition());
            // Returning false reports the long press as not consumed.
            return false;
        }
    }

}
