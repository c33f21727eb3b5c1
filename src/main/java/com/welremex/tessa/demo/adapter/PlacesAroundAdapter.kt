package com.welremex.tessa.demo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.components.MorePrecisionDialog
import com.welremex.tessa.demo.model.PlaceModel
import com.welremex.tessa.demo.utils.PlaceUtils

import java.text.DecimalFormat

/**
 * @file PlacesAroundAdapter.kt
 * @brief Adapter to display a list of places found around in a dialog
 * @details These places will be displayed by distance
 */
class PlacesAroundAdapter(
    private val context: Context?,
    private val morePrecision: MorePrecisionDialog.MorePrecisionInterface,
    private val resource: Int
) : RecyclerView.Adapter<PlacesAroundAdapter.ViewHolder>() {

    /**
     * List of found places, held by this adapter alone
     */
    private val mList: ArrayList<PlaceModel> = ArrayList()

    /**
     * ViewHolder, holding its own listener
     */
    class ViewHolder(itemView: View, private val listener: OnItemClick) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var description: TextView = itemView.findViewById(R.id.desc)
        var descriptionMore: TextView = itemView.findViewById(R.id.desc_more)
        var distance: TextView = itemView.findViewById(R.id.distance)
        var mLayout: View = itemView.findViewById(R.id.layout_autocomplete)

        init {
            mLayout.setOnClickListener(this)
        }

        /**
         * View clicked; a row being removed or refilled (no position) is ignored
         */
        override fun onClick(v: View) {
            if (adapterPosition != RecyclerView.NO_POSITION) listener.onClick(v, adapterPosition)
        }

        /**
         * Interface to receive when the user clicks on one of the places
         */
        interface OnItemClick {
            fun onClick(caller: View, position: Int)
        }
    }

    /**
     * Receives row details and puts these details in the view
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val placeModel = mList[position]
        holder.description.text = placeModel.name

        // A street that is null, empty or the literal text "null" counts as missing, and the city
        // is shown instead.
        val streetOrCity = if (placeModel.street.isNullOrEmpty() || placeModel.street.equals("null")) {
            placeModel.city
        } else {
            placeModel.street
        }
        holder.descriptionMore.text = streetOrCity
        // DecimalFormat("#") rounds to a whole number with half-even rounding. For example, 12.5
        // gives "12m" and 13.6 gives "14m".
        holder.distance.text = String.format("%sm", DecimalFormat("#").format(placeModel.distance))
    }

    /**
     * Creates view model
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(resource, parent, false)
        return ViewHolder(v, object : ViewHolder.OnItemClick {
            override fun onClick(caller: View, position: Int) {
                val place = mList[position]
                morePrecision.onFinish(place, null)
            }
        })
    }

    /**
     * Returns number of total items
     */
    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Adds the filtered places to the list
     * @param places places that will be added
     */
    fun addItems(places: ArrayList<PlaceModel>) {
        // Appends only the places that pass filterPlaces. Earlier entries stay until clearData.
        mList.addAll(PlaceUtils.filterPlaces(places))
        notifyDataSetChanged()
    }

    /**
     * Removes all the places from the list
     */
    fun clearData() {
        // Size is read before removing, so the single range notification covers exactly the items
        // that were dropped.
        val size = mList.size
        if (size > 0) {
            for (i in 0 until size) {
                mList.removeAt(0)
            }
            notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * Sorts by distance the found elements
     */
    fun sort() {
        // Sorts ascending, so the nearest place comes first. Every distance must be non-null here,
        // or !! throws.
        mList.sortWith(Comparator { lhs, rhs -> lhs.distance!!.compareTo(rhs.distance!!) })
        notifyDataSetChanged()
    }
}
