/*
 * Shows partner locations from TripAdvisorModel items that callers add with addItem, remove with
 * clearData, and patch with updateItemImage once a photo URL arrives after the row is already
 * shown. Each bind fills the row's texts and rating, loads the photo with Picasso or clears it,
 * and sets a tap listener that first notifies the fragment and then opens the item's web URL with
 * ACTION_VIEW. The fragment supplies the formatted strings and starts the activity, so it has to
 * be attached whenever rows are bound or tapped.
 */
package com.welremex.tessa.demo.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.PartnersFragment;
import com.welremex.tessa.demo.model.TripAdvisorModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Partner rows of the partners screen. A tap opens the partner's web page.
 */
public class PartnersAdapter extends RecyclerView.Adapter<PartnersAdapter.ViewHolder> {

    /**
     * Backing list of the rows; getItems returns this same list, so changes made through it are
     * not followed by any notify call.
     */
    private final List<TripAdvisorModel> mList = new ArrayList<>();
    private final PartnersFragment mFragment;
    /**
     * Row layout given by the caller, inflated once per created holder.
     */
    private final int mRessource;

    public PartnersAdapter(PartnersFragment fragment, int itemResource) {
        this.mFragment = fragment;
        this.mRessource = itemResource;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false: the parent only supplies layout params, and
        // RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(this.mRessource, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TripAdvisorModel item = mList.get(position);

        holder.mName.setText(item.getName());
        holder.mCategory.setText(item.getCategory());
        // The model's rating is cast to float, the type RatingBar.setRating takes.
        holder.mRating.setRating((float) item.getRating());
        // Resource string formatted with the review count as its argument; the distance below
        // works the same way.
        holder.mReviews.setText(mFragment.getString(R.string.partner_reviews, item.getNumReviews()));
        holder.mDistance.setText(mFragment.getString(R.string.partner_distance, item.getDistance()));
        // Address line is the street and the city joined by a comma, e.g. "1 Main St, Lyon".
        holder.mAddress.setText(item.getStreet1() + ", " + item.getCity());

        // The else branch is needed because holders are recycled: without it, a partner with no
        // photo would keep the previous partner's image.
        if (item.getImageUrl() != null) {
            Picasso.get().load(item.getImageUrl()).into(holder.mImage);
        } else {
            holder.mImage.setImageDrawable(null);
        }

        // A new listener is set on every bind and replaces the one left by the row's previous
        // item; it keeps the item bound at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is told before the browser intent starts.
                mFragment.onPartnerClicked();
                mFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getWebUrl())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public List<TripAdvisorModel> getItems() {
        return mList;
    }

    public void addItem(TripAdvisorModel model) {
        mList.add(model);
        // Only the new last position is notified, so existing rows are not rebound.
        notifyItemInserted(mList.size() - 1);
    }

    public void clearData() {
        // The size is read before clear() because notifyItemRangeRemoved needs the count of
        // removed rows; an empty list sends no notification.
        int size = mList.size();
        if (size > 0) {
            mList.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Stores the photo of the partner with this location id and redraws its row.
     */
    public void updateItemImage(String locationId, String imageUrl) {
        // The loop does not stop at the first match, so every row with this id gets the URL and is
        // redrawn; an unknown id changes nothing.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId().equals(locationId)) {
                mList.get(i).setImageUrl(imageUrl);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Caches the row's views, looked up once when the holder is created rather than on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mName;
        TextView mCategory;
        RatingBar mRating;
        TextView mReviews;
        TextView mDistance;
        TextView mAddress;

        public ViewHolder(View v) {
            super(v);
            mImage = v.findViewById(R.id.partner_image);
            mName = v.findViewById(R.id.partner_name);
            mCategory = v.findViewById(R.id.partner_category);
            mRating = v.findViewById(R.id.partner_rating);
            mReviews = v.findViewById(R.id.partner_reviews);
            mDistance = v.findViewById(R.id.partner_distance);
            mAddress = v.findViewById(R.id.partner_address);
        }
    }
}
