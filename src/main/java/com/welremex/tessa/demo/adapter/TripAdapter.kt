/*
 * Shows trip records in a RecyclerView where each row has a collapsed cover and a detail panel,
 * and at most one row is expanded at a time through a shared index. Callers change the list
 * through the add, remove and clear methods, and each of these tells RecyclerView which range
 * changed. RecyclerView then creates holders and binds them, and bindTrip fills every view of a
 * row from one TripModel. Taps on a row go to onClick, which toggles expansion, hands the trip to
 * CommandFragment or TripFragment, or opens a dialog with the same details.
 */
package com.welremex.tessa.demo.adapter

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
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.main.BaseActivity
import com.welremex.tessa.demo.main.CommandFragment
import com.welremex.tessa.demo.main.tripFragment.TripFragment
import com.welremex.tessa.demo.model.TripModel
import com.welremex.tessa.demo.utils.Variables

/**
 * mRessource is the row layout to inflate. It must contain every view id that ViewHolder and
 * bindTrip look up.
 */
class TripAdapter(private val mFragment: Fragment, private val mRessource: Int): RecyclerView.Adapter<TripAdapter.ViewHolder>() {

    /**
     * The adapter owns this list. Every change to it goes through the methods below so that the
     * matching notify call follows it.
     */
    private val mList = ArrayList<TripModel>()
    /**
     * Holds the position of the one expanded row, or -1 when no row is expanded.
     */
    private var expandedPosition = -1

    /**
     * All binding work happens in the holder, which reads expandedPosition while it binds.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var currentTrip = mList[position]
        holder.bindTrip(currentTrip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params of the row resolve.
        var tripView: View = LayoutInflater.from(mFragment.context).inflate(mRessource, parent, false)
        return ViewHolder(tripView)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Returns null only when the list is empty. Otherwise it indexes directly, so a position
     * outside 0 until size throws.
     */
    fun getItem(position: Int): TripModel? {
        if (mList.isEmpty()){
            return null
        }
        return mList[position]
    }

    fun addItem(trip: TripModel){
        mList.add(trip)
        // The new trip is last, so its index is size - 1. For example, adding to 3 trips inserts
        // at 3.
        notifyItemInserted(mList.size-1)
    }

    fun addAll(trips: List<TripModel>){
        mList.addAll(trips)
        // Redraws every row instead of notifying only the appended range.
        notifyDataSetChanged()
    }

    /**
     * pos must be in 0..size, otherwise add throws before any notify happens.
     */
    fun addItem(pos: Int, trip: TripModel){
        mList.add(pos, trip)
        notifyItemInserted(pos)
    }

    fun removeItem(pos: Int){
        mList.removeAt(pos)
        notifyItemRemoved(pos)
    }

    /**
     * Resets expansion first, so no row stays expanded after the data is refilled.
     */
    fun clearData() {
        expandedPosition = -1
        var size: Int = mList.size
        if (size > 0) {
            // Always removes index 0, size times, which empties the list. Then one range
            // notification covers all the old rows, for example (0, 5) when there were 5 trips.
            for (i in 0 until size) {
                mList.removeAt(0)
            }
            this.notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * Inner class, so each holder reads the adapter's mList, expandedPosition and mFragment
     * directly.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener{

        /**
         * A single listener serves all five views, and onClick tells them apart by view id.
         */
        init {
            itemView.findViewById<ConstraintLayout>(R.id.layout_trip_detail).setOnClickListener(this)
            itemView.findViewById<ConstraintLayout>(R.id.layout_trip_cover).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.update).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.cancel).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.infos).setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // A row being removed or refilled has no position: its click is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (v.id){
                // Tapping a cover first rebinds the row that was expanded so that it collapses,
                // then records and rebinds the tapped row. This keeps a single row expanded.
                R.id.layout_trip_cover -> {
                    // switch to expand the item
                    if (expandedPosition >= 0)
                        notifyItemChanged(expandedPosition) // hide other expanded item
                    expandedPosition = adapterPosition
                    notifyItemChanged(expandedPosition)
                }
                // Tapping the detail panel collapses the row. expandedPosition is cleared before
                // the rebind so that bindTrip shows the cover again.
                R.id.layout_trip_detail -> {
                    expandedPosition = -1
                    notifyItemChanged(adapterPosition)
                }
                // Switches the activity to the command screen, then prepares CommandFragment and
                // fills it from this row's trip.
                R.id.update -> {
                    Variables.BASE_ACTIVITY.commandSwitch()
                    CommandFragment.getInstance().orderUpdateUI()
                    CommandFragment.getInstance().setDataFromTripModel(mList[adapterPosition])
                }
                R.id.cancel -> {
                    // Cancelling needs the trip reference. A trip without one does nothing, and
                    // otherwise the reference and row position go to TripFragment.
                    if (mList[adapterPosition].reference != null){
                        TripFragment.getInstance().cancelTrip(mList[adapterPosition].reference!!, adapterPosition)
                    }
                }
                // Builds a dialog from dialog_more_infos with the same fields as the row's detail
                // panel.
                R.id.infos -> {
                    val builder: AlertDialog.Builder =
                        AlertDialog.Builder(mFragment.context!!)
                    val inflater = mFragment.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val dialogView = inflater.inflate(R.layout.dialog_more_infos, null)

                    builder.setView(dialogView)
                    // The dialog is shown before its views are filled. The fields below are set on
                    // the same inflated view, so they still appear.
                    val alertDialog = builder.create()
                    alertDialog.show()

                    val trip = mList[adapterPosition]

                    val number = dialogView.findViewById<TextView>(R.id.taxi)
                    // The taxi number is included only when it is non-empty and the
                    // hide_taxi_number preference is false, which is its default. Otherwise only
                    // the company is shown.
                    number.text = if (trip.taxi != null && trip.taxi != "" && !BaseActivity.mPreferences.getBoolean("hide_taxi_number", false)) "Taxi ${trip.taxi} ${
                        mFragment.getString(
                            R.string.from_company
                        )
                    } ${trip.companyName}" else "${
                        mFragment.getString(
                            R.string.from_company
                        )
                    } ${trip.companyName}"

                    val luggages = dialogView.findViewById<TextView>(R.id.luggages)
                    when (trip.luggages) {
                        "0" -> {
                            luggages.text = mFragment.getString(R.string.none)
                        }
                        "2" -> {
                            luggages.text = mFragment.getString(R.string.some)
                        }
                        "4" -> {
                            luggages.text = mFragment.getString(R.string.alot)
                        }
                    }

                    val comment = dialogView.findViewById<TextView>(R.id.comment)
                    // Only an empty string hides the comment. A null comment keeps the view
                    // visible.
                    if (trip.comment == "") {
                        comment.visibility = View.GONE
                    } else {
                        comment.text = trip.comment
                    }

                    val passenger = dialogView.findViewById<TextView>(R.id.passengers)
                    passenger.text = trip.passengers

                    val price = dialogView.findViewById<TextView>(R.id.price)
                    // The price line is removed when the trip has no amount.
                    if (trip.amount == null) {
                        price.visibility = View.GONE
                    } else {
                        price.text = trip.amount
                    }

                    val constraint = dialogView.findViewById<TextView>(R.id.constraints)
                    // Decodes the constraints only when there is a value, so the view keeps its
                    // layout text otherwise.
                    if (!trip.contraints.isNullOrEmpty()) {
                        constraint.text = getConstraintsFromHex(trip.contraints!!)
                    }

                    // Hides the line when no constraint name was produced, including when
                    // contraints is null or empty.
                    if ("" == constraint.text.toString()) {
                        constraint.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * Builds a list of the CONTRAINT_MAP names, each followed by a space, for every mask that
         * shares a bit with the trip value. For example, a value of "5" (binary 101) with masks
         * "1", "2" and "4" yields the names for masks 1 and 4. Both the value and the masks are
         * parsed as hex, so a non-hex string throws NumberFormatException.
         */
        private fun getConstraintsFromHex(hexConstraints: String): String {
            var result = ""
            var mask: Long
            var value: Long

            for (i in 0 until Variables.CONTRAINT_MAP.size) {
                mask = Variables.CONTRAINT_MAP[i].mask.toLong(16)
                // The value is parsed again on every pass. The result does not change between
                // passes.
                value = hexConstraints.toLong(16)

                // The test checks for any overlap, not for a full match of the mask.
                if (value and mask != 0L) {
                    result += "${Variables.CONTRAINT_MAP[i].name} "
                }
            }
            return result
        }

        /**
         * Views are recycled, so every field that a branch may hide or change is set again here.
         * Otherwise a row would keep the state of the trip it showed before.
         */
        fun bindTrip(trip: TripModel){
            itemView.findViewById<TextView>(R.id.date).text = trip.date

            // Builds "number street, city" from whichever parts are present. For example, number
            // "12", street "A" and city "B" give "12 A, B".
            var from = if (trip.fromNumber != null) "${trip.fromNumber} " else ""
            if (trip.from != null) from += trip.from
            // The city is added only when it is not already part of the text. For example, a
            // street "A B" with city "B" stays "A B".
            if (trip.fromCity != null && !from.contains(trip.fromCity!!)) from+= ", ${trip.fromCity}"
            itemView.findViewById<TextView>(R.id.from).text = from
            itemView.findViewById<TextView>(R.id.detail_from).text = from
            itemView.findViewById<TextView>(R.id.detail_reference).text = trip.reference
            itemView.findViewById<TextView>(R.id.detail_trip_number).text = "#${trip.id}"
            itemView.findViewById<TextView>(R.id.detail_date).text = trip.date

            // Note and replay are always hidden, and update and cancel are always shown.
            itemView.findViewById<TextView>(R.id.note).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.replay).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.update).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE

            // The destination is built the same way as the origin, but only when trip.to is set.
            // Without it a fixed fallback text is shown.
            var to = if (trip.to != null) {
                var to: String = if (trip.toNumber != null) "${trip.toNumber} " else ""
                if (trip.to != null) to += trip.to
                if (trip.toCity != null && !to.contains(trip.toCity!!)) to += ", ${trip.toCity}"
                to
            } else {
                "Aucune destination renseignée"
            }
            itemView.findViewById<TextView>(R.id.to).text = to
            itemView.findViewById<TextView>(R.id.detail_to).text = to
            when (trip.state) {
               "1" -> {
                   // States "1" to "3" use color state_1, and states "4" and "5" use color
                   // state_4. Each branch sets the cover color, the header color, the short state
                   // label and the detail title.
                   val state = mFragment.getString(R.string.state_1)
                   val bg = ContextCompat.getColor(mFragment.context!!, R.color.state_1)
                   itemView.findViewById<LinearLayout>(R.id.layout_state_cover).setBackgroundColor(bg)
                   itemView.findViewById<TextView>(R.id.detail_state).text = "${mFragment.getString(R.string.trip_str)} $state"
                   itemView.findViewById<TextView>(R.id.reference).text = state
                   itemView.findViewById<LinearLayout>(R.id.detail_header).setBackgroundColor(bg)
               }
                "2" -> {
                    val state = mFragment.getString(R.string.state_2)
                    val bg = ContextCompat.getColor(mFragment.context!!, R.color.state_1)
                    itemView.findViewById<LinearLayout>(R.id.layout_state_cover).setBackgroundColor(bg)
                    itemView.findViewById<TextView>(R.id.detail_state).text = "${mFragment.getString(R.string.trip_str)} $state"
                    itemView.findViewById<TextView>(R.id.reference).text = state
                    itemView.findViewById<LinearLayout>(R.id.detail_header).setBackgroundColor(bg)
                }
                "3" -> {
                    val state = mFragment.getString(R.string.state_3)
                    val bg = ContextCompat.getColor(mFragment.context!!, R.color.state_1)
                    itemView.findViewById<LinearLayout>(R.id.layout_state_cover).setBackgroundColor(bg)
                    itemView.findViewById<TextView>(R.id.detail_state).text = "${mFragment.getString(R.string.trip_str)} $state"
                    itemView.findViewById<TextView>(R.id.reference).text = state
                    itemView.findViewById<LinearLayout>(R.id.detail_header).setBackgroundColor(bg)
                }
                "4" -> {
                    // Unlike the other states, the detail title here is the string state_4_str
                    // alone, without the trip_str prefix.
                    val state = mFragment.getString(R.string.state_4)
                    val bg = ContextCompat.getColor(mFragment.context!!, R.color.state_4)
                    itemView.findViewById<LinearLayout>(R.id.layout_state_cover).setBackgroundColor(bg)
                    itemView.findViewById<TextView>(R.id.detail_state).text = mFragment.getString(R.string.state_4_str)
                    itemView.findViewById<TextView>(R.id.reference).text = state
                    itemView.findViewById<LinearLayout>(R.id.detail_header).setBackgroundColor(bg)
                }
                "5" -> {
                    val state = mFragment.getString(R.string.state_5)
                    val bg = ContextCompat.getColor(mFragment.context!!, R.color.state_4)
                    itemView.findViewById<LinearLayout>(R.id.layout_state_cover).setBackgroundColor(bg)
                    itemView.findViewById<TextView>(R.id.detail_state).text = "${mFragment.getString(R.string.trip_str)} $state"
                    itemView.findViewById<TextView>(R.id.reference).text = state
                    itemView.findViewById<LinearLayout>(R.id.detail_header).setBackgroundColor(bg)
                }
            }
            // Follows the same rule as the dialog: the taxi number only appears when it is set and
            // not hidden by the preference. Otherwise the text shows just the company after a
            // colon.
            itemView.findViewById<TextView>(R.id.taxi).text =
                if (trip.taxi != null && trip.taxi != "" && !BaseActivity.mPreferences.getBoolean("hide_taxi_number", false)) "${mFragment.getString(R.string.handled)} le taxi ${trip.taxi} ${mFragment.getString(R.string.from_company)} ${trip.companyName}" else "${mFragment.getString(R.string.handled)} : ${trip.companyName}"

            // Luggage is stored as the codes "0", "2" and "4". Any other value shows no text, not
            // the previous trip's.
            itemView.findViewById<TextView>(R.id.luggages).text = ""
            when (trip.luggages) {
                "0" -> {
                    itemView.findViewById<TextView>(R.id.luggages).text = mFragment.getString(R.string.none)
                }
                "2" -> {
                    itemView.findViewById<TextView>(R.id.luggages).text = mFragment.getString(R.string.some)
                }
                "4" -> {
                    itemView.findViewById<TextView>(R.id.luggages).text = mFragment.getString(R.string.alot)
                }
            }
            // The comment is hidden when the estimated_price preference is 0 (its default is 1)
            // and the trip has a destination. It is also hidden when the comment is an empty
            // string.
            if (BaseActivity.mPreferences.getInt("estimated_price", 1) == 0 && trip.to != null)
                itemView.findViewById<TextView>(R.id.comment).visibility = View.GONE
            else if(trip.comment == "")
                itemView.findViewById<TextView>(R.id.comment).visibility = View.GONE
            else {
                itemView.findViewById<TextView>(R.id.comment).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.comment).text = trip.comment
            }
            itemView.findViewById<TextView>(R.id.passengers).text = trip.passengers
            // Visibility is set in both branches so that a recycled row shows the price again when
            // this trip has one.
            if(trip.amount == null)
                itemView.findViewById<TextView>(R.id.price).visibility = View.GONE
            else {
                itemView.findViewById<TextView>(R.id.price).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.price).text = trip.amount
            }
            // The text is cleared when there are no constraints, so that the empty check below
            // hides the view.
            if (!trip.contraints.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.constraints).text = getConstraintsFromHex(trip.contraints!!)
            } else {
                itemView.findViewById<TextView>(R.id.constraints).text = ""
            }
            // The constraints view is hidden whenever the decoded text is empty. This covers a
            // null or empty value and a value with no matching mask.
            if ("" == itemView.findViewById<TextView>(R.id.constraints).text.toString()) {
                itemView.findViewById<TextView>(R.id.constraints).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.constraints).visibility = View.VISIBLE
            }

            // The row is expanded only when its current position matches the index set by a cover
            // tap. In that case the detail panel replaces the cover.
            val isExpanded: Boolean = adapterPosition == expandedPosition
            if (isExpanded){
                itemView.findViewById<ConstraintLayout>(R.id.layout_trip_detail).visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.layout_trip_cover).visibility = View.GONE
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.layout_trip_detail).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.layout_trip_cover).visibility = View.VISIBLE
            }
        }
    }

}
