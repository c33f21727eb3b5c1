/*
 * Lists upcoming trips in a swipe-to-refresh RecyclerView and shows an empty-state text when the
 * list is empty. getInstance hands out one shared instance. Its public methods let other code
 * fill, prune and read the list, and turn the refresh spinner on and off. A swipe does not load
 * data here; it asks TripFragment's shared instance to request trips, and stopRefreshing turns the
 * spinner off again.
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
import com.welremex.tessa.demo.adapter.TripAdapter
import com.welremex.tessa.demo.model.TripModel

class TripComingFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created on first use and kept by the fragment object rather than the view, so its items
     * outlive view re-creation.
     */
    private val mAdapter: TripAdapter by lazy { TripAdapter(this, R.layout.row_trip) }
    private var mRefresh = false

    companion object {
        /**
         * Holds the single instance handed out by getInstance: it is created on the first call and
         * reused after that, so every caller shares the same adapter.
         */
        private var mFragment: TripComingFragment? = null

        fun getInstance(): TripComingFragment {
            if (mFragment == null) {
                mFragment = TripComingFragment()
            }
            return mFragment ?: throw NullPointerException()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coming_trip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.coming_trip_recyclerview)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.coming_trip_recyclerview)?.adapter = mAdapter
        // The spinner alternates between the primary and accent colours; the listener routes
        // swipes to onRefresh.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)?.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorPrimary), ContextCompat.getColor(requireContext(), R.color.colorAccent))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)?.setOnRefreshListener(this)
    }

    override fun onRefresh() {
        // Only starts the request; the spinner turned on by the swipe stays on until
        // stopRefreshing clears it.
        TripFragment.getInstance().requestTrip()
    }

    /**
     * Every method below that calls requireView() needs the view to exist, or it throws
     * IllegalStateException. refreshLayout also runs before the tab's view exists.
     */
    fun refreshLayout() {
        // Skips the post when the spinner is already on; through view? it also does nothing while
        // no view exists.
        if (view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing == true) {
            return
        }
        // Setting the spinner is deferred by 1 ms on the current thread's looper. The view is
        // looked up again when the Runnable runs, so nothing happens if it is gone by then.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = true
            }
        }, 1)
    }

    fun getItem(pos: Int): TripModel? {
        return mAdapter.getItem(pos)
    }

    fun clearData() {
        mAdapter.clearData()
        requireView().findViewById<TextView>(R.id.empty)?.visibility = View.VISIBLE
    }

    fun removeRow(pos: Int) {
        mAdapter.removeItem(pos)
        if (mAdapter.getItemCount() == 0) {
            requireView().findViewById<TextView>(R.id.empty)?.visibility = View.VISIBLE
        }
    }

    fun addItem(trip: TripModel) {
        // New trips are inserted at position 0, the top of the list.
        mAdapter.addItem(0, trip)
        requireView().findViewById<TextView>(R.id.empty)?.visibility = View.GONE
    }

    fun addAll(trips: List<TripModel>) {
        mAdapter.addAll(trips)
        // Visibility depends only on whether trips is empty, not on what the adapter held before
        // the call.
        if (!trips.isEmpty()) {
            requireView().findViewById<TextView>(R.id.empty)?.visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.empty)?.visibility = View.VISIBLE
        }
    }

    fun stopRefreshing() {
        if (view?.findViewById<SwipeRefreshLayout>(R.id.refresh) != null && view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing == true) {
            view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = false
        }
        mRefresh = false
    }
}
