/*
 * Shows a trip received as JSON in the "duplicateTrip" extra inside a dialog-style activity, and
 * lets the user either confirm or back out. onCreate parses the extra with Gson and then either
 * fills the layout through initLayout or finishes with RESULT_CANCELED. initLayout fills every
 * detail view and wires the two buttons, which return RESULT_OK or RESULT_CANCELED to the caller
 * with an empty Intent. Constraints arrive as a hex bit field that getConstraintsFromHex turns
 * into names using Variables.CONTRAINT_MAP. The taxi line and the comment also depend on values
 * read from BaseActivity.mPreferences.
 */
package com.welremex.tessa.demo.main.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.main.BaseActivity
import com.welremex.tessa.demo.model.TripModel
import com.welremex.tessa.demo.utils.Variables

class DuplicateTripDialog : AppCompatActivity() {

    /**
     * Must run after setContentView, because each lookup casts the result to TextView and so
     * assumes dialog_duplicate_trip_error declares these ids as TextViews.
     */
    private fun initLayout(trip: TripModel) {

        // TRIP FROM
        var from_text = ""
        // Built as number, space, street, then ", city". For example "12", "Rue X" and "Lyon" give
        // "12 Rue X, Lyon". The city is skipped when the text already contains it. A number with
        // no street leaves a trailing space.
        if (null != trip.fromNumber) {
            from_text = trip.fromNumber + " "
        }
        if (null != trip.from) {
            from_text += trip.from
        }
        if (null != trip.fromCity && !from_text.contains(trip.fromCity!!)) {
            from_text += ", " + trip.fromCity
        }
        val fromView = findViewById<View>(R.id.detail_from) as TextView
        fromView.text = from_text

        // TRIP REFERENCE
        val referenceView = findViewById<View>(R.id.detail_reference) as TextView
        referenceView.text = trip.reference

        // TRIP ID
        val idView = findViewById<View>(R.id.detail_trip_number) as TextView
        idView.text = "#" + trip.id

        // TRIP DATE
        val dateView = findViewById<View>(R.id.detail_date) as TextView
        dateView.text = trip.date

        // TRIP TO
        var to_text = "Aucune destination renseignée"
        if (null != trip.to) {
            to_text = ""
            if (null != trip.toNumber) {
                to_text = trip.toNumber + " "
            }
            if (null != trip.to) {
                to_text += trip.to
            }
            if (null != trip.toCity && !to_text.contains(trip.toCity!!)) {
                to_text += ", " + trip.toCity
            }
        }
        val toView = findViewById<View>(R.id.detail_to) as TextView
        toView.text = to_text

        // State
        var header_color = 0
        var status_text = ""
        val statusView = findViewById<View>(R.id.detail_state) as TextView
        var has_state = true
        // Maps the status code string to a label and a header color. Codes "1" to "3" share the
        // state_1 color, and "4" and "5" share state_4. "4" shows its own full string with no
        // prefix. Codes "6" to "8" get the taxi_str_3 prefix, "9" gets client_str, and "11" to
        // "14" collapse to the same label and color.
        when (trip.state) {
            "1" -> {
                status_text = getString(R.string.state_1)
                header_color = ContextCompat.getColor(applicationContext, R.color.state_1)
                statusView.text = getString(R.string.trip_str) + " " + status_text
                findViewById<View>(R.id.detail_header).setBackgroundColor(header_color)
            }
            "2" -> {
                status_text = getString(R.string.state_2)
                header_color = ContextCompat.getColor(applicationContext, R.color.state_1)
                statusView.text = getString(R.string.trip_str) + " " + status_text
                findViewById<View>(R.id.detail_header).setBackgroundColor(header_color)
            }
            "3" -> {
                status_text = getString(R.string.state_3)
                header_color = ContextCompat.getColor(applicationContext, R.color.state_1)
                statusView.text = getString(R.string.trip_str) + " " + status_text
                findViewById<View>(R.id.detail_header).setBackgroundColor(header_color)
            }
            "4" -> {
                header_color = ContextCompat.getColor(applicationContext, R.color.state_4)
                statusView.text = getString(R.string.state_4_str)
                findViewById<View>(R.id.detail_header).setBackgroundColor(header_color)
            }
            "5" -> {
                status_text = getString(R.string.state_5)
                header_color = ContextCompat.getColor(applicationContext, R.color.state_4)
                statusView.text = getString(R.string.trip_str) + " " + status_text
                findViewById<View>(R.id.detail_header).setBackgroundColor(header_color)
            }
            "6" -> {
                status_text = getString(R.string.state_6)
                header_color = ContextCompat.getColor(applicationContext, R.color.state_6)
                statusView.text = getString(R.string.taxi_str_3) + " " + status_text
                findViewById<View>(R.id.detail_header).setBackgroundColor(header_color)
            }
            "7" -> {
                status_text = getString(R.string.state_7)
                header_color = ContextCompat.getColor(applicationContext, R.color.state_7)
                statusView.text = getString(R.string.taxi_str_3) + " " + status_text
                findViewById<View>(R.id.detail_header).setBackgroundColor(header_color)
            }
            "8" -> {
                status_text = getString(R.string.state_8)
                header_color = ContextCompat.getColor(applicationContext, R.color.state_8)
                statusView.text = getString(R.string.taxi_str_3) + " " + status_text
                findViewById<View>(R.id.detail_header).setBackgroundColor(header_color)
            }
            "9" -> {
                status_text = getString(R.string.state_9)
                header_color = ContextCompat.getColor(applicationContext, R.color.state_9)
                statusView.text = getString(R.string.client_str) + " " + status_text
                findViewById<View>(R.id.detail_header).setBackgroundColor(header_color)
            }
            "10" -> {
                status_text = getString(R.string.state_10)
                header_color = ContextCompat.getColor(applicationContext, R.color.state_10)
                statusView.text = getString(R.string.trip_str) + " " + status_text
                findViewById<View>(R.id.detail_header).setBackgroundColor(header_color)
            }
            "11", "12", "13", "14" -> {
                status_text = getString(R.string.state_11)
                header_color = ContextCompat.getColor(applicationContext, R.color.state_11)
                statusView.text = getString(R.string.trip_str) + " " + status_text
                findViewById<View>(R.id.detail_header).setBackgroundColor(header_color)
            }
            else -> has_state = false
        }

        // A null or unknown state shows no header at all rather than one without a color.
        if (!has_state) {
            findViewById<View>(R.id.detail_header).visibility = View.GONE
        }

        // TAXI & COMPANY INFO
        var taxi_info = ""
        val taxiView = findViewById<View>(R.id.taxi) as TextView
        // The taxi number appears only when it is non-empty and the "hide_taxi_number" preference
        // is false, which is also its default. Otherwise only the company name is shown.
        if (null != trip.taxi && "" != trip.taxi &&
            !BaseActivity.mPreferences.getBoolean("hide_taxi_number", false)
        ) {
            taxi_info =
                getString(R.string.handled) + " le taxi " + trip.taxi + " " + getString(R.string.from_company) + " " + trip.companyName
        } else {
            taxi_info = getString(R.string.handled) + " : " + trip.companyName
        }
        taxiView.text = taxi_info

        // TRIP LUGGAGES INFO
        val luggages = trip.luggages
        // Only the codes "0", "2" and "4" are mapped. A null value or any other value leaves the
        // layout's default text in place.
        if (null != luggages) {
            when (luggages) {
                "0" -> {
                    val luggagesView = findViewById<View>(R.id.luggages) as TextView
                    luggagesView.text = getString(R.string.none)
                }
                "2" -> {
                    val luggagesView = findViewById<View>(R.id.luggages) as TextView
                    luggagesView.text = getString(R.string.some)
                }
                "4" -> {
                    val luggagesView = findViewById<View>(R.id.luggages) as TextView
                    luggagesView.text = getString(R.string.alot)
                }
            }
        }

        // TRIP PRICE & COMMENT

        if (BaseActivity.mPreferences.getInt(
                "estimated_price",
                1
            ) == 0 && null != trip.to
        ) {
            val commentView = findViewById<View>(R.id.comment) as TextView
            commentView.visibility = View.GONE
        } else if ("" == trip.comment) {
            val commentView = findViewById<View>(R.id.comment) as TextView
            commentView.visibility = View.GONE
        } else {
            val commentView = findViewById<View>(R.id.comment) as TextView
            commentView.text = trip.comment
        }

        val passengersView =
            findViewById<View>(R.id.passengers) as TextView
        passengersView.text = trip.passengers

        // Only a null amount hides the price. An empty string still leaves a visible, blank view.
        if (null == trip.amount) {
            val priceView = findViewById<View>(R.id.price) as TextView
            priceView.visibility = View.GONE
        } else {
            val priceView = findViewById<View>(R.id.price) as TextView
            priceView.text = trip.amount
        }

        // Decoding runs only for a non-empty value, so getConstraintsFromHex never receives an
        // empty string from here.
        if (!trip.contraints.isNullOrEmpty()) {
            val constraintsView = findViewById<View>(R.id.constraints) as TextView
            constraintsView.text = getConstraintsFromHex(trip.contraints!!)
        }

        val constraintsView = findViewById<View>(R.id.constraints) as TextView
        // The text stays empty when contraints is null or empty (layout default) or when no mask matched.
        // The view is then hidden rather than left blank.
        if ("" == constraintsView.text.toString()) {
            constraintsView.visibility = View.GONE
        }

        // Both buttons report only a result code, because the Intent carries no extras. Each
        // finishes the activity, so the caller learns the choice in its result handling.
        findViewById<View>(R.id.button_send).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setResult(RESULT_OK, Intent())
                finish()
            }
        })
        findViewById<View>(R.id.button_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets fade animations for the transition into this activity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setContentView(R.layout.dialog_duplicate_trip_error)
        val json = intent.getStringExtra("duplicateTrip")
        // Gson returns null for a null or empty string, which sends control to the cancel branch
        // below.
        val trip = Gson().fromJson(json, TripModel::class.java)

        if (null != trip) {
            initLayout(trip)
        } else {
            setResult(RESULT_CANCELED, Intent())
            finish()
        }
    }

    /**
     * Parses the hex input as a Long and ANDs it with each mask in map order, appending the
     * entry's name and a space for every nonzero overlap. For input "5" with masks "1", "2" and
     * "4", the first and third names are returned with a trailing space. Input that is not hex, or
     * too large for a Long, makes parseLong throw. When no mask matches, the result is empty,
     * which leads initLayout to hide the view.
     */
    private fun getConstraintsFromHex(hexConstraints: String): String {
        var constraints = ""
        for (i in 0 until Variables.CONTRAINT_MAP.size) {
            val constraint = Variables.CONTRAINT_MAP[i]
            val constraint_mask = java.lang.Long.parseLong(constraint.mask, 16)
            // Infix "and" binds tighter than "!=", so this compares the masked value with zero. A
            // mask with several bits matches if any one of them is set.
            if (java.lang.Long.parseLong(hexConstraints, 16) and constraint_mask != 0L) {
                constraints += constraint.name + " "
            }
        }
        return constraints
    }
}
