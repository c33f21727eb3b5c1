/*
 * Shows a vertical list of TripModel items with pull-to-refresh and an empty-state text. A pull
 * asks TripFragment.getInstance() to request trips, and the results come back through clearData,
 * addItem and addAll. The spinner stops only when stopRefreshing or clearData is called. Callers
 * reach one shared fragment through the companion `instance`. clearData, addItem and addAll call
 * requireView(), so they throw if the view does not exist, while refreshLayout and stopRefreshing
 * go through the nullable `view` and do nothing without it.
 */
package com.welremex.tessa.demo.main.tripFragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.adapter.TripDoneAdapter
import com.welremex.tessa.demo.model.TripModel

class TripDoneFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created on first use and kept for the fragment's lifetime, so items survive a rebuild of the
     * view and are attached again in onViewCreated.
     */
    private val mAdapter: TripDoneAdapter by lazy { TripDoneAdapter(this, R.layout.row_trip) }
    private var mRefresh = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout must contain the ids coming_trip_recyclerview, refresh and empty, which the
        // other methods look up.
        return inflater.inflate(R.layout.fragment_coming_trip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.coming_trip_recyclerview)?.layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.coming_trip_recyclerview)?.adapter = mAdapter
        // The spinner cycles between the primary and accent colors; a missing context throws here.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)?.setColorSchemeColors(
            ContextCompat.getColor(context ?: throw NullPointerException(), R.color.colorPrimary),
            ContextCompat.getColor(context ?: throw NullPointerException(), R.color.colorAccent)
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)?.setOnRefreshListener(this)
    }

    companion object {
        private var mFragment: TripDoneFragment? = null
        /**
         * The first read creates the fragment and stores it, and every later read returns that
         * same object, so all callers share one adapter and its data.
         */
        val instance: TripDoneFragment
            get() {
                if (mFragment == null)
                    mFragment = TripDoneFragment()
                return mFragment ?: throw NullPointerException()
            }
    }

    override fun onRefresh() {
        // The spinner keeps turning until the trip results lead to a call to stopRefreshing or
        // clearData.
        TripFragment.getInstance().requestTrip()
    }

    fun refreshLayout(){
        // A post is scheduled only when the layout is missing or not already refreshing. The
        // lambda looks the layout up again after the 1 ms delay, so the spinner appears if the
        // view exists by then. Handler() binds to the calling thread's Looper.
        if(view?.findViewById<SwipeRefreshLayout>(R.id.refresh) == null || view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing == false)
            Handler().postDelayed({view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = true}, 1)
    }

    fun clearData() {
        mAdapter.clearData()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = false
        requireView().findViewById<TextView>(R.id.empty)?.visibility = View.VISIBLE
    }

    fun addItem(mTrip: TripModel) {
        // Each item goes in at position 0, so the latest added trip is shown first.
        mAdapter.addItem(0, mTrip)
        requireView().findViewById<TextView>(R.id.empty)?.visibility = View.GONE
    }

    fun addAll(mTrips: MutableList<TripModel>) {
        mAdapter.addAll(mTrips)
        // The empty text depends only on the list passed in, not on what the adapter already held.
        if(mTrips.isNotEmpty())
            requireView().findViewById<TextView>(R.id.empty)?.visibility = View.GONE
        else
            requireView().findViewById<TextView>(R.id.empty)?.visibility = View.VISIBLE
    }

    fun stopRefreshing() {
        if(view?.findViewById<SwipeRefreshLayout>(R.id.refresh) != null){
            if(view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing == true){
                view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = false
            }
        }
        mRefresh = false
    }
}
