/*
 * Shows a list of finished trips in a RecyclerView, where each row switches between a compact
 * cover and an expanded detail panel. The adapter owns the trip list and the single expanded
 * position, and callers fill the list through addItem, addAll and clearData, which also send the
 * matching change notifications. Each ViewHolder registers one click listener on four views when
 * it is created. On every bind, bindTripDone rewrites all fields from a TripModel and a few shared
 * preferences. Clicks on the cover or the detail panel move expandedPosition and rebind the
 * affected rows, while the rating and replay clicks hand off to the TripFragment and
 * CommandFragment instances.
 */
package com.welremex.tessa.demo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.components.SnackBar
import com.welremex.tessa.demo.main.BaseActivity
import com.welremex.tessa.demo.main.CommandFragment
import com.welremex.tessa.demo.main.tripFragment.TripFragment
import com.welremex.tessa.demo.model.TripModel
import com.welremex.tessa.demo.utils.Variables

/**
 * mRessource is the row layout inflated for every holder, so it must contain every view id that
 * ViewHolder looks up; a missing id makes findViewById return null and the call on it throw.
 */
class TripDoneAdapter(private val mFragment: Fragment, private val mRessource: Int) :
        RecyclerView.Adapter<TripDoneAdapter.ViewHolder>() {

    /**
     * Backing list read by position in getItemCount, onBindViewHolder and onClick; changing it
     * directly instead of through the methods below sends no notification to the RecyclerView.
     */
    val mList: ArrayList<TripModel> = ArrayList()
    /**
     * Position of the one row showing its detail panel, or -1 when every row shows its cover;
     * clearData and a click on the detail panel reset it to -1.
     */
    private var expandedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripDoneAdapter.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself, while passing the
        // parent still applies the layout params of the row's root.
        return ViewHolder(LayoutInflater.from(mFragment.context).inflate(mRessource, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindTripDone(mList[position], mFragment)
    }

    fun addItem(trip: TripModel) {
        mList.add(trip)
        // The new trip is last, so its index is size - 1; with 3 trips after the add, the insert
        // is reported at 2.
        notifyItemInserted(mList.size - 1)
    }

    fun addItem(pos: Int, trip: TripModel) {
        mList.add(pos, trip)
        // pos must lie within 0..size, or ArrayList.add throws IndexOutOfBoundsException before
        // any notification is sent.
        notifyItemInserted(pos)
    }

    fun addAll(trips: List<TripModel>) {
        mList.addAll(trips)
        // A whole-list refresh is sent even though the trips are appended, so every visible row is
        // rebound.
        notifyDataSetChanged()
    }

    fun clearData() {
        // Reset before the removal so that no later bind shows a detail panel for a reused
        // position.
        expandedPosition = -1
        // Read before clearing, because the removal notice needs the count of rows that existed;
        // an empty list sends no notification at all.
        val size = mList.size
        if (size > 0) {
            mList.subList(0, size).clear()
            notifyItemRangeRemoved(0, size)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            // Listeners are set once per holder and read adapterPosition at click time, so they
            // still act on the right trip after the holder is rebound to another one.
            itemView.findViewById<TextView>(R.id.replay).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.note).setOnClickListener(this)
            itemView.findViewById<ConstraintLayout>(R.id.layout_trip_detail).setOnClickListener(this)
            itemView.findViewById<ConstraintLayout>(R.id.layout_trip_cover).setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // A row being removed or refilled has no position: its click is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (v.id) {
                R.id.note -> {
                    // A trip without an id opens no rating dialog, and the tap does nothing.
                    if (mList[adapterPosition].id != null) {
                        TripFragment.getInstance().createRatingDialog(mList[adapterPosition].id!!)
                    }
                }
                R.id.replay -> {
                    // Replay is offered only while the app_state preference is 0, which is also
                    // its value when unset.
                    if (BaseActivity.mPreferences.getInt("app_state", 0) == 0) {
                        val builder = AlertDialog.Builder(mFragment.context!!)
                        val inflater = mFragment.activity!!
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val view = inflater.inflate(R.layout.dialog_order_again, null)
                        builder.setView(view)
                        val dialog = builder.create()
                        dialog.show()
                        // Both buttons call commandSwitch, set the CommandFragment mode with
                        // orderAgainUI, copy the trip at this holder's position at press time into
                        // it, and close the dialog; they differ only in the flag, false for order
                        // now and true for order later.
                        view.findViewById<View>(R.id.button_order_now)
                                .setOnClickListener {
                                    Variables.BASE_ACTIVITY.commandSwitch()
                                    CommandFragment.getInstance().orderAgainUI(false)
                                    CommandFragment.getInstance().setDataFromTripModel(mList[adapterPosition])
                                    dialog.dismiss()
                                }
                        view.findViewById<View>(R.id.button_order_later)
                                .setOnClickListener {
                                    Variables.BASE_ACTIVITY.commandSwitch()
                                    CommandFragment.getInstance().orderAgainUI(true)
                                    CommandFragment.getInstance().setDataFromTripModel(mList[adapterPosition])
                                    dialog.dismiss()
                                }
                    } else if (mFragment.view != null) {
                        // Otherwise the refusal appears in the activity's content view, and only
                        // while the fragment still has a view.
                        SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content))
                                .show(mFragment.getString(R.string.error_still_in_order), Snackbar.LENGTH_LONG)
                    }
                }
                R.id.layout_trip_cover -> {
                    // The old expanded row is rebound first so that it collapses. For example,
                    // with row 2 open, tapping row 5 rebinds row 2 as a cover, sets
                    // expandedPosition to 5 and rebinds row 5 with its panel, so at most one row
                    // is open.
                    if (expandedPosition >= 0) {
                        notifyItemChanged(expandedPosition)
                    }
                    expandedPosition = adapterPosition
                    notifyItemChanged(expandedPosition)
                }
                R.id.layout_trip_detail -> {
                    // Collapses this row; since at most one row is expanded, only this row needs
                    // rebinding after the reset to -1.
                    expandedPosition = -1
                    notifyItemChanged(adapterPosition)
                }
            }
        }

        /**
         * Every view is rewritten on each bind because holders are reused; the suppression covers
         * text built by concatenation.
         */
        @SuppressLint("SetTextI18n")
        fun bindTripDone(trip: TripModel, mFragment: Fragment) {

            itemView.findViewById<TextView>(R.id.date).text = trip.date

            // The start address is built as number, street, then city: fromNumber "12", from "Main
            // St" and fromCity "Lyon" give "12 Main St, Lyon". The city is skipped when the text
            // already contains it, and if all three are null the line is empty.
            var entry: String = if (trip.fromNumber != null) trip.fromNumber + " " else ""
            if (trip.from != null) entry += trip.from
            if (trip.fromCity != null && !entry.contains(trip.fromCity!!)) entry += ", " + trip.fromCity

            itemView.findViewById<TextView>(R.id.from).text = entry
            itemView.findViewById<TextView>(R.id.detail_from).text = entry
            itemView.findViewById<TextView>(R.id.detail_reference).text = trip.reference
            itemView.findViewById<TextView>(R.id.detail_trip_number).text = "#" + trip.id
            itemView.findViewById<TextView>(R.id.detail_date).text = trip.date

            // Done trips never offer cancel, update or details, only rating and replay.
            itemView.findViewById<TextView>(R.id.cancel).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.update).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.infos).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.note).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.replay).visibility = View.VISIBLE

            // Built the same way as the start address, but only when to is set; a null to shows a
            // fixed text and ignores toNumber and toCity.
            val destination = if (trip.to != null) {
                var dest: String = if (trip.toNumber != null) trip.toNumber + " " else ""
                if (trip.to != null) dest += trip.to
                if (trip.toCity != null && !dest.contains(trip.toCity!!)) dest += ", " + trip.toCity
                dest
            } else "Aucune destination renseignée"

            itemView.findViewById<TextView>(R.id.to).text = destination
            itemView.findViewById<TextView>(R.id.detail_to).text = destination

            // Each known state sets the cover strip color, the detail header color, the state text
            // in reference and a prefixed label in detail_state. State 5 takes its color from
            // R.color.state_4, states 11 to 14 share the state_11 text and color, and any other
            // state, null included, only hides the detail header.
            when (trip.state) {

                "5" -> {
                    val text = mFragment.getString(R.string.state_5)
                    val color = ContextCompat.getColor(mFragment.context!!, R.color.state_4)
                    itemView.findViewById<LinearLayout>(R.id.layout_state_cover).setBackgroundColor(color)
                    itemView.findViewById<TextView>(R.id.detail_state).text = mFragment.getString(R.string.trip_str) + " " + text
                    itemView.findViewById<TextView>(R.id.reference).text = text
                    itemView.findViewById<LinearLayout>(R.id.detail_header).setBackgroundColor(color)
                }
                "6" -> {
                    val text = mFragment.getString(R.string.state_6)
                    val color = ContextCompat.getColor(mFragment.context!!, R.color.state_6)
                    itemView.findViewById<LinearLayout>(R.id.layout_state_cover).setBackgroundColor(color)
                    itemView.findViewById<TextView>(R.id.detail_state).text = mFragment.getString(R.string.taxi_str_3) + " " + text
                    itemView.findViewById<TextView>(R.id.reference).text = text
                    itemView.findViewById<LinearLayout>(R.id.detail_header).setBackgroundColor(color)
                }
                "7" -> {
                    val text = mFragment.getString(R.string.state_7)
                    val color = ContextCompat.getColor(mFragment.context!!, R.color.state_7)
                    itemView.findViewById<LinearLayout>(R.id.layout_state_cover).setBackgroundColor(color)
                    itemView.findViewById<TextView>(R.id.detail_state).text = mFragment.getString(R.string.taxi_str_3) + " " + text
                    itemView.findViewById<TextView>(R.id.reference).text = text
                    itemView.findViewById<LinearLayout>(R.id.detail_header).setBackgroundColor(color)
                }
                "8" -> {
                    val text = mFragment.getString(R.string.state_8)
                    val color = ContextCompat.getColor(mFragment.context!!, R.color.state_8)
                    itemView.findViewById<LinearLayout>(R.id.layout_state_cover).setBackgroundColor(color)
                    itemView.findViewById<TextView>(R.id.detail_state).text = mFragment.getString(R.string.taxi_str_3) + " " + text
                    itemView.findViewById<TextView>(R.id.reference).text = text
                    itemView.findViewById<LinearLayout>(R.id.detail_header).setBackgroundColor(color)
                }
                "9" -> {
                    val text = mFragment.getString(R.string.state_9)
                    val color = ContextCompat.getColor(mFragment.context!!, R.color.state_9)
                    itemView.findViewById<LinearLayout>(R.id.layout_state_cover).setBackgroundColor(color)
                    itemView.findViewById<TextView>(R.id.detail_state).text = mFragment.getString(R.string.client_str) + " " + text
                    itemView.findViewById<TextView>(R.id.reference).text = text
                    itemView.findViewById<LinearLayout>(R.id.detail_header).setBackgroundColor(color)
                }
                "10" -> {
                    val text = mFragment.getString(R.string.state_10)
                    val color = ContextCompat.getColor(mFragment.context!!, R.color.state_10)
                    itemView.findViewById<LinearLayout>(R.id.layout_state_cover).setBackgroundColor(color)
                    itemView.findViewById<TextView>(R.id.detail_state).text = mFragment.getString(R.string.trip_str) + " " + text
                    itemView.findViewById<TextView>(R.id.reference).text = text
                    itemView.findViewById<LinearLayout>(R.id.detail_header).setBackgroundColor(color)
                }
                "11", "12", "13", "14" -> {
                    val text = mFragment.getString(R.string.state_11)
                    val color = ContextCompat.getColor(mFragment.context!!, R.color.state_11)
                    itemView.findViewById<LinearLayout>(R.id.layout_state_cover).setBackgroundColor(color)
                    itemView.findViewById<TextView>(R.id.detail_state).text = mFragment.getString(R.string.trip_str) + " " + text
                    itemView.findViewById<TextView>(R.id.reference).text = text
                    itemView.findViewById<LinearLayout>(R.id.detail_header).setBackgroundColor(color)
                }
                else -> itemView.findViewById<LinearLayout>(R.id.detail_header).visibility = View.GONE
            }

            // The taxi number appears only when it is non-null and non-empty and the
            // hide_taxi_number preference is false, which is its default; otherwise only the
            // company name follows the handled label.
            itemView.findViewById<TextView>(R.id.taxi).text = if (trip.taxi != null && trip.taxi != "" && !BaseActivity.mPreferences.getBoolean("hide_taxi_number", false)) {
                mFragment.getString(R.string.handled) +
                        " le taxi " + trip.taxi + " " +
                        mFragment.getString(R.string.from_company) + " " +
                        trip.companyName
            } else {
                mFragment.getString(R.string.handled) + " : " + trip.companyName
            }

            // A null or unknown value shows no text, not the previous trip's.
            itemView.findViewById<TextView>(R.id.luggages).text = ""
            if (trip.luggages != null) {
                // Only the codes 0, 2 and 4 have a label; any other value leaves the text that was
                // cleared above.
                when (trip.luggages) {
                    "0" -> itemView.findViewById<TextView>(R.id.luggages).text = mFragment.getString(R.string.none)
                    "2" -> itemView.findViewById<TextView>(R.id.luggages).text = mFragment.getString(R.string.some)
                    "4" -> itemView.findViewById<TextView>(R.id.luggages).text = mFragment.getString(R.string.alot)
                }
            }

            // With estimated_price at 0 (its default is 1), the comment is hidden for every trip
            // that has a destination, whatever it says; otherwise it is hidden only when it equals
            // the empty string.
            if (BaseActivity.mPreferences.getInt("estimated_price", 1) == 0 && trip.to != null) {
                itemView.findViewById<TextView>(R.id.comment).visibility = View.GONE
            } else if (trip.comment == "") {
                itemView.findViewById<TextView>(R.id.comment).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.comment).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.comment).text = trip.comment
            }

            itemView.findViewById<TextView>(R.id.passengers).text = trip.passengers

            // The price is hidden when there is no amount, and the VISIBLE branch restores it on
            // holders reused from a trip that had none.
            if (trip.amount == null) {
                itemView.findViewById<TextView>(R.id.price).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.price).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.price).text = trip.amount
            }


            // isNullOrEmpty guards the !! below. The value must be hexadecimal, because
            // getConstraintsFromHex parses it with toLong(16), which throws NumberFormatException
            // otherwise.
            if (!trip.contraints.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.constraints).text = getConstraintsFromHex(trip.contraints!!)
            } else {
                itemView.findViewById<TextView>(R.id.constraints).text = ""
            }

            // Visibility follows the final text, so a value whose bits match no constraint hides
            // the view as well, not only a missing value.
            if ("" == itemView.findViewById<TextView>(R.id.constraints).text.toString()) {
                itemView.findViewById<TextView>(R.id.constraints).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.constraints).visibility = View.VISIBLE
            }

            // Exactly one of the detail panel and the cover is shown, chosen by comparing the
            // holder's position with expandedPosition.
            if (adapterPosition == expandedPosition) {

                itemView.findViewById<ConstraintLayout>(R.id.layout_trip_detail).visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.layout_trip_cover).visibility = View.GONE

            } else {

                itemView.findViewById<ConstraintLayout>(R.id.layout_trip_detail).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.layout_trip_cover).visibility = View.VISIBLE

            }

        }

        // Lists the names of the constraints whose hex mask is set in the given hex value
        private fun getConstraintsFromHex(hexConstraints: String): String {

            var result = ""
            val constraintsSize = Variables.CONTRAINT_MAP.size

            // Each entry of Variables.CONTRAINT_MAP is tested by ANDing its hex mask with the
            // value. For example, value "5" (binary 101) matches masks "1" and "4" but not "2".
            // Matching names are joined in map order, each followed by a space, so an empty result
            // means no match.
            for (i in 0 until constraintsSize) {
                val constraint = Variables.CONTRAINT_MAP[i]
                if (hexConstraints.toLong(16) and constraint.mask.toLong(16) != 0L) {
                    result += "${constraint.name} "
                }
            }
            return result

        }

    }

}
