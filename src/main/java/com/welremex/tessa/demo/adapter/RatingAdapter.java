/*
 * Holds RatingModel criteria, one row each, and keeps the validate button's enabled state in step
 * with them. The state is recomputed at construction, after each addItem, and after each rating
 * change made through a row's bar, so the button is enabled exactly when some model has a non-zero
 * rating. Each bind restores the saved rating and then attaches a listener that looks up its model
 * by the holder's current position, so edits land on the item the row shows at the time of the
 * change.
 */
package com.welremex.tessa.demo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.model.RatingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rating criteria of a finished trip, one RatingBar each. The rating is written back into the
 * model, and the validate button is enabled once at least one criterion is rated.
 */
public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.ViewHolder> {

    private final List<RatingModel> mList = new ArrayList<>();
    private final Context mContext;
    private final int mRessource;
    /**
     * Owned by the adapter for its enabled state only; nothing else in the adapter touches it.
     */
    private final Button mValidateButton;

    public RatingAdapter(Context context, int itemResource, Button validateButton) {
        this.mContext = context;
        this.mRessource = itemResource;
        this.mValidateButton = validateButton;
        // The list is still empty here, so the button starts disabled.
        updateValidateButton();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.mContext).inflate(this.mRessource, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RatingModel item = mList.get(position);

        holder.mTitle.setText(item.getTitle());
        // Cleared before setRating so a recycled row does not write into the previous model.
        holder.mRatingBar.setOnRatingBarChangeListener(null);
        holder.mRatingBar.setRating(item.getRating());
        holder.mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The position is read when the event fires, not when the row was bound, so a
                // moved row still updates the model it displays; NO_POSITION (-1) makes getItem
                // return null, and the change is ignored.
                RatingModel model = getItem(holder.getAdapterPosition());
                if (model != null) {
                    // fromUser is not checked, so any change reported while the listener is
                    // attached is stored.
                    model.setRating(rating);
                    updateValidateButton();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Null for a position outside the list.
     */
    public RatingModel getItem(int position) {
        // With three items, positions 0 to 2 are valid and both -1 and 3 return null.
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    public void addItem(RatingModel model) {
        mList.add(model);
        notifyItemInserted(mList.size() - 1);
        // Recomputed after adding because the new model may already carry a rating.
        updateValidateButton();
    }

    private void updateValidateButton() {
        // Stops at the first non-zero rating: ratings 0, 0, 2.5 enable the button, while all zeros
        // or an empty list disable it.
        boolean rated = false;
        for (RatingModel model : mList) {
            if (model.getRating() != 0f) {
                rated = true;
                break;
            }
        }
        mValidateButton.setEnabled(rated);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        RatingBar mRatingBar;

        public ViewHolder(View v) {
            super(v);
            mTitle = v.findViewById(R.id.rating_title);
            mRatingBar = v.findViewById(R.id.rating_bar);
        }
    }
}
