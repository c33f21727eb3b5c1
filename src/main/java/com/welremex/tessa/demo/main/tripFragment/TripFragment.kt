/*
 * Shows the user's bookings in two pager tabs, upcoming and done, and lets the user cancel an
 * upcoming booking or rate a trip. Every server call goes through VolleyHelper with the one shared
 * callback `request`, and the tag passed back to it picks the branch that handles the answer.
 * onResume calls requestTrip, and the read_bookings answer is parsed into TripModel lists that are
 * split by state and pushed into the two child fragments. cancelTrip stores the row index in `pos`
 * for its answer to use. createRatingDialog sends read_ratings, and that answer fills the dialog's
 * adapter, whose button then sends rate_booking.
 */
package com.welremex.tessa.demo.main.tripFragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.volley.VolleyError
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.adapter.RatingAdapter
import com.welremex.tessa.demo.analytics.AnalyticsApplication
import com.welremex.tessa.demo.components.SnackBar
import com.welremex.tessa.demo.components.VolleyHelper
import com.welremex.tessa.demo.components.VolleyInterface
import com.welremex.tessa.demo.main.BaseActivity
import com.welremex.tessa.demo.main.CommandFragment
import com.welremex.tessa.demo.model.RatingModel
import com.welremex.tessa.demo.model.TripModel
import com.welremex.tessa.demo.utils.Utils
import com.welremex.tessa.demo.utils.Variables
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.Locale

class TripFragment : Fragment() {
    /**
     * Progress bar inside the rating dialog. It stays null until createRatingDialog first runs and
     * is hidden when a read_ratings answer succeeds.
     */
    private var mProgressCriteria: ProgressBar? = null
    /**
     * Adapter of the most recently built rating dialog. Each new dialog replaces it, and
     * read_ratings answers append to whichever adapter is current.
     */
    private var mRatingAdapter: RatingAdapter? = null
    /**
     * Row index in the upcoming list of the booking being cancelled. cancelTrip sets it and the
     * cancel_booking answer reads it, so only the latest cancel's position is kept.
     */
    private var pos: Int = 0

    /**
     * Both child fragments come from their own shared instances. The pager and the callback
     * therefore work on the same objects.
     */
    private val tripDoneFragment: TripDoneFragment by lazy { TripDoneFragment.instance }
    private val tripCommingFragment: TripComingFragment by lazy { TripComingFragment.getInstance() }


    /**
     * One callback for all four requests. The tag string sent with each request comes back here
     * and selects which branch runs.
     */
    private val request: VolleyInterface =
        object : VolleyInterface {
            override fun onResponse(response: JSONObject, tag: String) {
                // The "result" object carries both result_code and the payload under "data".
                val data: JSONObject? = response.getJSONObject("result")
                // Both tabs stop their refresh indicator on any answer, whatever the tag.
                tripCommingFragment.stopRefreshing()
                tripDoneFragment.stopRefreshing()

                if (data == null) {
                    Utils.loge("COMMAND - RESPONSE", "DATA IS NULL")
                    return
                }

                // A code of 0 means success. Any other code is turned into a user message by
                // Utils.errorMessage.
                val resultCode: Int = data.getInt("result_code")
                if ("read_bookings" == tag) {
                    // Both lists are cleared before the result code is checked, so a failed read
                    // leaves both tabs empty.
                    tripDoneFragment.clearData()
                    tripCommingFragment.clearData()

                    if (resultCode == 0) {
                        val bookings: JSONArray = data.getJSONArray("data")
                        var booking: JSONObject?
                        val tripsDone: ArrayList<TripModel> = ArrayList()
                        val tripsComing: ArrayList<TripModel> = ArrayList()

                        val count: Int = bookings.length()
                        for (i in 0 until count) {
                            booking = bookings.getJSONObject(i)
                            val trip: TripModel = TripModel()

                            // date_time feeds both the sortable timestamp and the display date.
                            // getString throws if the key is missing, while the optString fields
                            // below default to an empty string.
                            trip.timestamp = Utils.strDateToTimestamp(booking.getString("date_time"))
                            trip.date = Utils.strDateToRealStrDate(booking.getString("date_time"))
                            trip.id = booking.optString("id_reservation")
                            trip.reference = booking.optString("reference")
                            trip.companyName = booking.optString("company_name")

                            // optString returns "" when comments is absent, and trip.comment is
                            // then left untouched. Only one leading newline is stripped, for
                            // example "\nNear gate" becomes "Near gate".
                            var comment: String = booking.optString("comments")
                            if (comment != "") {
                                if (comment.startsWith("\n")) {
                                    comment = comment.substring(1)
                                }
                                trip.comment = comment
                            }

                            trip.luggages = booking.optString("luggages")
                            trip.passengers = booking.optString("passengers")
                            trip.contraints = booking.optString("constraints")

                            // trip.amount stays unset when the booking has no payment object;
                            // otherwise a missing amount becomes "".
                            if (booking.has("payment")) {
                                trip.amount = booking.getJSONObject("payment").optString("amount", "")
                            }

                            // Pickup
                            val pickup: JSONObject = booking.getJSONObject("pickup")
                            // The pickup object is required, and its address, latitude and
                            // longitude must be present or getString/getDouble throw.
                            trip.from = pickup.getString("address")
                            trip.fromCity = pickup.optString("city")
                            val fromNumber: String = pickup.optString("street_number")
                            // The street number is only copied when it is non-empty, so the model
                            // keeps its own default otherwise.
                            if (fromNumber != "") {
                                trip.fromNumber = fromNumber
                            }
                            trip.fromPos = LatLng(pickup.getDouble("latitude"), pickup.getDouble("longitude"))

                            // Destination
                            if (booking.has("destination")) {
                                // Destination is optional; when it is absent, every "to" field of
                                // the trip is left unset.
                                val destination: JSONObject = booking.getJSONObject("destination")
                                trip.to = destination.getString("address")
                                trip.toCity = destination.optString("city")
                                val toNumber: String = destination.optString("street_number")
                                if (toNumber != "") {
                                    trip.toNumber = toNumber
                                }
                                trip.toPos = LatLng(destination.getDouble("latitude"), destination.getDouble("longitude"))
                            }


                            // Status
                            val status: JSONObject = booking.getJSONObject("status")
                            trip.taxi = status.optString("taxi")
                            trip.state = status.getString("state")

                            // The state is read as a string for the model and as an int for the
                            // split. For example, state 5 or 6 goes to the done list and state 4
                            // goes to upcoming.
                            if (status.getInt("state") >= 5) { // states from 5 up are finished trips
                                tripsDone.add(trip)
                            } else {
                                tripsComing.add(trip)
                            }
                        }

                        // Both lists are sorted in the reverse of TripModel's own Comparable order
                        // before being handed to the tabs.
                        Collections.sort(tripsDone, Collections.reverseOrder())
                        Collections.sort(tripsComing, Collections.reverseOrder())

                        tripDoneFragment.addAll(tripsDone)
                        tripCommingFragment.addAll(tripsComing)

                    } else {
                        // Failure messages are shown on the root content view of the activity held
                        // in Variables.BASE_ACTIVITY.
                        SnackBar(
                            Variables.BASE_ACTIVITY.findViewById(android.R.id.content))
                            .show(Utils.errorMessage(AnalyticsApplication.getInstance()!!.applicationContext, resultCode), Snackbar.LENGTH_LONG)
                    }

                } else if ("cancel_booking" == tag) {

                    if (resultCode == 0) {
                        // `pos` is the index that cancelTrip recorded. If that row no longer
                        // exists, the branch returns without moving the row or showing a message.
                        val trip = tripCommingFragment.getItem(pos) ?: return

                        // When the cancelled booking is the stored current trip, this clears the
                        // stored id, resets and persists the ordering state as 0, and cancels the
                        // notification. The command screen is reset only if the drawer is
                        // currently showing it.
                        if (trip.id == BaseActivity.mPreferences.getString("current_trip", "")) {
                            BaseActivity.mPreferences.edit().putString("current_trip", "").apply()
                            CommandFragment.getInstance().mOrderingState = 0
                            BaseActivity.mPreferences.edit().putInt("app_state", CommandFragment.getInstance().mOrderingState).apply()
                            CommandFragment.mNotification!!.cancelNotification()

                            if (Variables.BASE_ACTIVITY.mCurrentDrawerItem.fragment === Variables.BASE_ACTIVITY.mCommandFragment) {
                                CommandFragment.getInstance().resetToDefaultPhase()
                            }
                        }
                        // The trip is moved locally from upcoming to done instead of reloading the
                        // whole list.
                        tripDoneFragment.addItem(trip)
                        tripCommingFragment.removeRow(pos)

                        SnackBar(
                            Variables.BASE_ACTIVITY.findViewById(android.R.id.content))
                            .show(AnalyticsApplication.getInstance()!!.applicationContext.getString(R.string.trip_successfuly_deleted), Snackbar.LENGTH_LONG)
                    } else {
                        SnackBar(
                            Variables.BASE_ACTIVITY.findViewById(android.R.id.content))
                            .show(Utils.errorMessage(AnalyticsApplication.getInstance()!!.applicationContext, resultCode), Snackbar.LENGTH_LONG)
                    }
                } else if ("read_ratings" == tag) {
                    if (resultCode == 0) {
                        if (mProgressCriteria != null) {
                            mProgressCriteria?.visibility = View.GONE
                        }

                        val ratingsData: JSONObject = data.getJSONObject("data")
                        val ratings: JSONArray = ratingsData.getJSONArray("ratings")
                        val count: Int = ratings.length()
                        for (i in 0 until count) {
                            val rating: JSONObject = ratings.getJSONObject(i)
                            val ratingModel: RatingModel = RatingModel()
                            ratingModel.id = rating.getString("id_criterion")
                            ratingModel.title = rating.getString("name")
                            // A missing rate becomes 0 through optInt, so the criterion starts
                            // unrated at 0f.
                            ratingModel.rating = rating.optInt("rate").toFloat()

                            // If no dialog has been built yet, mRatingAdapter is null and the
                            // parsed criteria are dropped.
                            if (mRatingAdapter != null){
                                mRatingAdapter?.addItem(ratingModel)
                            }

                        }
                    } else {
                        SnackBar(
                            Variables.BASE_ACTIVITY.findViewById(android.R.id.content))
                            .show(Utils.errorMessage(AnalyticsApplication.getInstance()!!.applicationContext, resultCode), Snackbar.LENGTH_LONG)
                    }

                } else if ("rate_booking" == tag) {

                    // Only success produces feedback; non-zero codes show nothing in this branch.
                    if (resultCode == 0) {
                        Toast.makeText(Variables.BASE_ACTIVITY, R.string.thanks_rate, Toast.LENGTH_SHORT).show()
                    }
                }

            }

            // Any transport error stops both refresh indicators and shows one generic message,
            // whatever request failed.
            override fun onErrorResponse(error:VolleyError) {
                tripCommingFragment.stopRefreshing()
                tripDoneFragment.stopRefreshing()

                SnackBar(
                    Variables.BASE_ACTIVITY.findViewById(android.R.id.content)
                ).show("Une erreur est survenue", Snackbar.LENGTH_LONG)
            }
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar is optional in the layout and becomes the action bar only when it is found.
        if (requireView().findViewById<Toolbar>(R.id.toolbar) != null) {
            (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        }
        // The pages are nested fragments, so the pager uses childFragmentManager.
        val mSectionsPagerAdapter: SectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
        val mViewPager: ViewPager = requireView().findViewById(R.id.container)
        mViewPager.adapter = mSectionsPagerAdapter

        val tabLayout: TabLayout = requireView().findViewById<TabLayout>(R.id.tabs)
        // The tabs take their labels from getPageTitle of the adapter set just above.
        tabLayout.setupWithViewPager(requireView().findViewById(R.id.container))

    }

    fun requestTrip() {
        // read_bookings is sent with an empty parameters object.
        val data = HashMap<String, Any>()
        val param: HashMap<String, Any?> = HashMap<String, Any?>()
        data["parameters"] = JSONObject(param)

        // Each request first records its payload, tag, path and callback in the Variables LAST_*
        // fields, then passes those same fields to VolleyHelper.
        Variables.LAST_DATA = data
        Variables.LAST_TAG = "read_bookings"
        Variables.LAST_ADDRESS = "/booking/read_bookings.php"
        Variables.LAST_INTERFACE = request
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE)
        // Both tabs show refreshing after the request is issued, until an answer or an error calls
        // stopRefreshing.
        tripDoneFragment.refreshLayout()
        tripCommingFragment.refreshLayout()
    }

    fun createRatingDialog(tripId: String) {
        // An empty id returns at once, sending no request and showing no dialog.
        if ("" == tripId) {
            return
        }

        val data: HashMap<String, Any?> = HashMap<String, Any?>()
        val param: HashMap<String, Any> = HashMap<String, Any>()
        // Criterion names are requested in the device language code, for example "fr" or "en".
        param.put("language", Locale.getDefault().language)
        param.put("id_reservation", tripId)
        data["parameters"] = JSONObject(param)

        Variables.LAST_DATA = data
        Variables.LAST_TAG = "read_ratings"
        Variables.LAST_ADDRESS = "/booking/read_ratings.php"
        Variables.LAST_INTERFACE = request
        // The criteria request goes out before the dialog and adapter below are built. Its answer
        // is added to mRatingAdapter, which this method assigns a few lines later.
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE)

        val materialDialog: AlertDialog.Builder = AlertDialog.Builder(Variables.BASE_ACTIVITY)
        val inflater: LayoutInflater = Variables.BASE_ACTIVITY.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.dialog_rating, null)
        materialDialog.setView(view)
        val showDialog: AlertDialog = materialDialog.create()

        val window: Window? = showDialog.window
        // Pan mode keeps the focused comment field visible when the keyboard opens.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        showDialog.show()

        mProgressCriteria = view.findViewById<View>(R.id.progress) as ProgressBar
        val ratingsList: RecyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)

        val mLinearLayoutManager: LinearLayoutManager = LinearLayoutManager(Variables.BASE_ACTIVITY)
        mLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        ratingsList.layoutManager = mLinearLayoutManager

        val button: Button = view.findViewById(R.id.button_action)

        mRatingAdapter = RatingAdapter(Variables.BASE_ACTIVITY, R.layout.row_rating, button)
        ratingsList.adapter = mRatingAdapter

        val comment: EditText = view.findViewById<EditText>(com.welremex.tessa.taxi_tele_bdx.R.id.comment)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val data: HashMap<String, Any?> = HashMap<String, Any?>()
                val param: HashMap<String, Any?> = HashMap<String, Any?>()
                param.put("id_reservation", tripId)
                val ratings: ArrayList<HashMap<String, Any>> = ArrayList<HashMap<String, Any>>()
                var i: Int = 0
                // The loop walks every criterion currently in the adapter, including any added by
                // earlier answers.
                val count: Int = mRatingAdapter!!.getItemCount()
                while (i < count) {
                    val ratingModel: RatingModel? = if ((mRatingAdapter != null)) mRatingAdapter!!.getItem(i) else null

                    if (ratingModel != null) {
                        val rating: HashMap<String, Any> = HashMap<String, Any>()
                        rating.put("id_criterion", ratingModel.id)
                        rating.put("rate", ratingModel.rating)
                        // Criteria left at 0 are not sent. For example, three criteria rated 4, 0
                        // and 5 send two entries.
                        if (ratingModel.rating != 0f) {
                            ratings.add(rating)
                        }
                    }
                    i++
                }

                param.put("ratings", ratings)
                // The comment text is always sent, even when it is empty.
                param.put("comments", comment.text.toString())
                data["parameters"] = JSONObject(param)

                Variables.LAST_DATA = data
                Variables.LAST_TAG = "rate_booking"
                Variables.LAST_ADDRESS = "/booking/rate_booking"
                Variables.LAST_INTERFACE = request
                VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE)

                // The dialog closes right after sending, without waiting for the answer; thanks is
                // shown by the rate_booking branch.
                showDialog.dismiss()
            }
        })

        val cancel: Button = view.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.button_cancel)
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showDialog.dismiss()
            }
        })
    }

    fun cancelTrip(reference: String, position: Int) {
        // The position is kept for the cancel_booking answer, which moves that row once the server
        // confirms.
        pos = position

        val data: HashMap<String, Any?> = HashMap<String, Any?>()
        val param: HashMap<String, Any> = HashMap<String, Any>()
        param.put("reference", reference)
        data["parameters"] = JSONObject(param)

        Variables.LAST_DATA = data
        Variables.LAST_TAG = "cancel_booking"
        Variables.LAST_ADDRESS = "/booking/cancel_booking.php"
        Variables.LAST_INTERFACE = request
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE
        )
    }

    /**
     * The booking list is reloaded every time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        requestTrip()
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab is moved to the resumed
     * state.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Position 0 is upcoming and 1 is done. Any other index falls back to upcoming, though
         * getCount keeps the pager at two pages.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> tripCommingFragment
                1 -> tripDoneFragment
                else -> tripCommingFragment
            }
        }

        override fun getCount(): Int {
            return 2
        }

        /**
         * Positions other than 0 and 1 get no title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return getString(R.string.courses_pager2)
                1 -> return getString(R.string.courses_pager3)
            }
            return null
        }
    }

    companion object {

        /**
         * A single cached instance is created on the first getInstance call and returned on every
         * later call.
         */
        private var mFragment: TripFragment? = null

        fun getInstance(): TripFragment {
            if (mFragment == null) {
                mFragment = TripFragment()
            }
            return mFragment as TripFragment
        }
    }
}
