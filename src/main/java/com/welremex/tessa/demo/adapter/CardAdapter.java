/*
 * Feeds a RecyclerView with saved payment cards from one static list shared by all instances,
 * showing a name, number, date and brand image for each row. Long pressing a row opens a dialog
 * built from dialog_favorites, and its remove_fav button sends a delete request for that card and
 * then closes the dialog. The request payload is {"parameters": {"id_alias": card id}}. It is
 * stored with its tag and path in the shared Variables fields and then sent through
 * VolleyHelper.jsonObjectRequest, with SettingsFragment's current instance as the callback.
 * addItem and clearData change the list and send the matching notifications.
 */
package com.welremex.tessa.demo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.main.SettingsFragment;
import com.welremex.tessa.demo.model.CardModel;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    public static ViewHolder.onLongItemClick mListener;
    private static ArrayList<CardModel> mList = new ArrayList<>();
    private int mRessource;
    private Context mContext;

    public CardAdapter(Context context, int itemResource) {
        this.mRessource = itemResource;
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CardModel cardModel = mList.get(position);

        holder.mName.setText(cardModel.getName());
        holder.mNumber.setText(cardModel.getNumber());
        holder.mDate.setText(cardModel.getDate());
        // Utils.getCardBrandFromStr turns the brand text into the image resource shown in the row.
        holder.mBrand.setImageResource(Utils.getCardBrandFromStr(cardModel.getBrand()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.mContext).inflate(this.mRessource, parent, false);
        // Each holder's constructor stores this callback in the static mListener, so every row's
        // long press ends here with that row's adapter position.
        return new ViewHolder(v, new ViewHolder.onLongItemClick() {
            @Override
            public void onLongClick(View view, final int position) {
                final CardModel card = mList.get(position);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The dialog layout is inflated without a parent and handed to the builder, so the
                // remove_fav button is then found on this inflated view.
                final View layout = inflater.inflate(R.layout.dialog_favorites, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                alertDialogBuilder.setView(layout);


                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                View removeFav = layout.findViewById(R.id.remove_fav);

                removeFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> data = new HashMap<>();
                        Map<String, Object> parameters;
                        parameters = new HashMap<>();
                        // The card was taken at the long press, so a list refreshed meanwhile
                        // does not change which card is removed.
                        parameters.put("id_alias", card.getId());
                        data.put("parameters", new JSONObject(parameters));

                        // The tag, payload and path are written to the shared Variables fields
                        // first, and the request call reads them back from there.
                        Variables.LAST_TAG = "delete_card";
                        Variables.LAST_DATA = data;
                        Variables.LAST_ADDRESS = "/admin/delete_card.php";

                        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, SettingsFragment.getInstance());

                        // The dialog closes as soon as the request call returns, without waiting
                        // for the server's answer.
                        alertDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void addItem(CardModel cardModel){
        mList.add(cardModel);

        notifyItemInserted(mList.size() - 1);
    }

    public void clearData() {
        int size = this.mList.size();
        if(size > 0){
            // Removes index 0 size times and then sends a single range notification; with size 2
            // that is notifyItemRangeRemoved(0, 2), and an empty list sends none.
            for(int i = 0; i < size; i++){
                this.mList.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener{
        public TextView mName;
        public TextView mNumber;
        public TextView mDate;
        public ImageView mBrand;
        public View mLayout;

        public ViewHolder(View v, onLongItemClick longItemClick) {
            super(v);
            mListener = longItemClick;
            mName = v.findViewById(R.id.card_name);
            mNumber = v.findViewById(R.id.card_number);
            mDate = v.findViewById(R.id.card_date);
            mBrand = v.findViewById(R.id.card_brand);
            mLayout = v.findViewById(R.id.layout_card);

            mLayout.setOnLongClickListener(this);
        }

        public interface onLongItemClick {
            public void onLongClick(View view, int position);
        }

        @Override
        public boolean onLongClick(View v) {
            // The adapter position is -1 (NO_POSITION) while the row is being removed or a layout
            // update is pending: such a press is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) mListener.onLongClick(v, getAdapterPosition());
            // Returning false reports the long press as not consumed.
            return false;
        }
    }

}
