/*
 * Shows a list of airports near the device's last known location, with a progress view while a
 * search runs and a "nothing found" layout when the list is empty. On each resume the fragment
 * asks the fused location provider for the last location. A new search runs when no search
 * position is stored or the device has moved at least the reload distance. The search runs in an
 * AsyncTask that queries PlacesService, stores the search position and hands the results back; the
 * fragment displays them and saves them as JSON in the shared preferences. Otherwise the saved
 * JSON list is loaded, but only into an empty adapter.
 */
package com.welremex.tessa.demo.main.SearchFragments

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.adapter.SearchAirportAdapter
import com.welremex.tessa.demo.main.BaseActivity
import com.welremex.tessa.demo.main.CommandFragment
import com.welremex.tessa.demo.model.PlaceModel
import com.welremex.tessa.demo.utils.KeyboardUtil
import com.welremex.tessa.demo.utils.MapUtils
import com.welremex.tessa.demo.utils.PlacesService
import com.welremex.tessa.demo.utils.Utils
import com.welremex.tessa.demo.utils.Variables
import com.welremex.tessa.demo.utils.getDouble
import com.welremex.tessa.demo.utils.putDouble

class SearchAirportFragment : Fragment() {

    companion object {

        @JvmStatic
        private var instance: SearchAirportFragment? = null

        @JvmStatic
        private var keyboardUtil: KeyboardUtil? = null

        private val TAG = "SearchAirportFragment"

        /**
         * Returns the stored fragment and creates one only when none is stored. onCreateView
         * replaces the stored one with whichever fragment inflated its view last, so callers such
         * as RequestAirport reach that fragment.
         */
        @JvmStatic
        fun getInstance(): SearchAirportFragment {
            if (null == instance) {
                instance = SearchAirportFragment()
            }
            return instance as SearchAirportFragment
        }

        @JvmStatic
        private fun setInstance(mInstance: SearchAirportFragment?) {
            instance = mInstance
        }
    }

    private var mAdapter: SearchAirportAdapter? = null

    var mProgress: View? = null

    var mLayout: View? = null

    val adapter: RecyclerView.Adapter<*>?
        get() = mAdapter

    /**
     * Set on the first requestAirport(true) call, so the permission check runs at most once per
     * fragment object, and later calls go straight to the location request.
     */
    private var permissionChecked = false

    /**
     * Built on first access from Variables.BASE_ACTIVITY, which must be non-null by then or the !!
     * throws.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(Variables.BASE_ACTIVITY!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_tab, container, false)
        // Registered before the views are looked up, so getInstance() returns this fragment while
        // its views exist.
        setInstance(this)
        mProgress = view.findViewById(R.id.progress_recycler)
        mLayout = view.findViewById(R.id.nothing_layout)

        view.findViewById<TextView>(R.id.nothing_title).text = getString(R.string.no_airport_found)
        view.findViewById<ImageView>(R.id.nothing_icon).setImageResource(R.drawable.ic_local_airport_82dp)
        view.findViewById<TextView>(R.id.nothing_desc).text = getString(R.string.no_airport_found_desc)

        view.findViewById<TextView>(R.id.title).text = getString(R.string.airport_title)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_search)

        val mManager = LinearLayoutManager(Variables.BASE_ACTIVITY as Context)
        mManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = mManager

        // keyboardUtil is shared by every instance. Each new view replaces it, and onDestroyView
        // disables whichever one was set last.
        keyboardUtil = KeyboardUtil(Variables.BASE_ACTIVITY as Activity, view.findViewById(R.id.main_layout) as RelativeLayout)
        keyboardUtil?.enable()

        mAdapter = SearchAirportAdapter(CommandFragment.getInstance(), this, R.layout.row_autocomplete)
        recyclerView.adapter = mAdapter
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disables the shared keyboardUtil, which is the one created by the most recent
        // onCreateView.
        keyboardUtil?.disable()
    }

    override fun onResume() {
        super.onResume()
        // Every resume requests the location again; the permission check happens only on the first
        // call.
        requestAirport(true)
    }

    /**
     * Decides whether a fresh search is needed by comparing the current location with the last
     * search position saved in preferences.
     */
    private fun needReloadAirports(location: Location?): Boolean {
        val lastLat = BaseActivity.mPreferences.getDouble(Variables.PLACES.AEROPORT.LAST_POS_LAT, 0.0)
        val lastLng = BaseActivity.mPreferences.getDouble(Variables.PLACES.AEROPORT.LAST_POS_LNG, 0.0)

        // A null location never triggers a reload, even when no search position was ever saved.
        if (null == location) {
            Utils.loge(TAG, "needReloadAirports : location = null, liste non rechargée")
            return false
        }

        Utils.logw(TAG,
                "needReloadAirports : lastLat = $lastLat - lastLng = $lastLng || currentLat = ${location.latitude}" +
                        " - currentLng = ${location.longitude}")

        // A stored lat or lng of 0.0, the default when nothing was saved, counts as no previous
        // search and forces a reload. Otherwise the distance in kilometres is compared with the
        // threshold: with a threshold of D km, a move of exactly D km reloads, and any shorter
        // move reuses the saved list.
        val needReloadList =
                if (lastLat == 0.0 || lastLng == 0.0) {
                    true
                } else {
                    val dist = MapUtils.getDistanceFromLatLonInKm(
                            lastLat,
                            lastLng,
                            location.latitude,
                            location.longitude
                    )
                    dist >= Variables.PLACES.AEROPORT.DISTANCE_TO_RELOAD
                }

        Utils.logw(TAG, "needReloadAirports : $needReloadList")
        return needReloadList
    }

    fun requestAirport(checkPermission: Boolean) {
        // When permission is missing this call returns without touching the list, the progress
        // view or the empty layout.
        if (checkPermission && !permissionChecked) {
            permissionChecked = true

            // Check if location permission has been granted
            if (!Utils.hasLocationPermission(Variables.BASE_ACTIVITY as Activity)) {
                return
            }
        }

        // Only a success listener is attached, so a failed lookup leaves the list untouched. A
        // null location falls back to the saved list.
        fusedLocationClient.lastLocation
                .addOnSuccessListener(object : OnSuccessListener<Location> {
                    override fun onSuccess(location: Location?) {
                        if (null == location) {
                            Utils.logw(TAG, "location = null")
                            updateListWithSave()
                        } else {
                            // We show places only if the user location has been changed
                            if (needReloadAirports(location)) {
                                RequestAirport().execute(location)
                            } else {
                                updateListWithSave()
                            }
                        }
                    }
                }
                )
    }

    /**
     * Writes the whole list as one JSON string under LAST_SEARCH_RESULTS and replaces the previous
     * save; apply() writes asynchronously.
     */
    private fun savePlaces(places: ArrayList<PlaceModel>?) {
        val gson = Gson()
        val json = gson.toJson(places)

        Utils.logw(TAG, "Sauvegarde des résultats de recherche aéroports")
        BaseActivity.mPreferences.edit()
                .putString(Variables.PLACES.AEROPORT.LAST_SEARCH_RESULTS, json)
                .apply()
    }

    private fun getSavedPlaces(): ArrayList<PlaceModel>? {
        val json = BaseActivity.mPreferences.getString(Variables.PLACES.AEROPORT.LAST_SEARCH_RESULTS, null)
        val gson = Gson()
        // The anonymous subclass captures the generic type ArrayList<PlaceModel>, so Gson builds
        // PlaceModel elements instead of generic maps.
        val type = object : TypeToken<ArrayList<PlaceModel>>() {

        }.type
        // When nothing was saved, json is null and Gson returns null, which callers treat like an
        // empty list.
        val places = gson.fromJson<ArrayList<PlaceModel>>(json, type)
        Utils.logw(TAG, "Récupération des résulats de recherche aéroport sauvegardés")
        return places
    }

    /**
     * Called with fresh search results; the adapter is cleared first so the results replace the
     * old items instead of being appended.
     */
    fun updateList(places: ArrayList<PlaceModel>?) {
        mAdapter?.clearData()
        mProgress?.visibility = View.GONE
        if (null == places || places.isEmpty()) {
            mLayout?.visibility = View.VISIBLE
        } else {
            mLayout?.visibility = View.INVISIBLE
            mAdapter?.addItems(places)
            // Only non-empty results are saved, so an empty or failed search leaves the previously
            // saved list in place.
            savePlaces(places)
        }
    }

    // Recharge la liste depuis la sauvegarde si elle est vide. Ne sauvegarde pas.
    private fun updateListWithSave() {
        // A list already on screen is kept as is, so a resume without enough movement does not
        // reload the adapter.
        if (null != mAdapter && mAdapter!!.itemCount == 0) {
            Utils.logw(TAG, "updateListWithSave() : Liste vide, les aéroports sont chargé depuis la sauvegarde")
            val places = getSavedPlaces()
            mAdapter?.clearData()
            mProgress?.visibility = View.GONE
            if (null == places || places.isEmpty()) {
                mLayout?.visibility = View.VISIBLE
            } else {
                mLayout?.visibility = View.INVISIBLE
                mAdapter?.addItems(places)
            }
        } else {
            Utils.logw(TAG, "updateListWithSave() : La liste n'est pas vide, aucune action")
        }
    }

    /**
     * Runs the place search off the main thread, then updates the list on the main thread through
     * getInstance().
     */
    class RequestAirport : AsyncTask<Location, Void, Void>() {

        /**
         * Written in doInBackground and read in onPostExecute; it stays null when no location was
         * passed.
         */
        internal var places: ArrayList<PlaceModel>? = null

        override fun doInBackground(vararg locations: Location?): Void? {
            val location = locations[0]
            if (null != location) {
                Utils.logw(TAG,
                        "Recherche d'aéroports\n" +
                                "Localisation = latitude : " + location.latitude + " - longitude : " + location.longitude)
                places = PlacesService.search(
                        location.latitude,
                        location.longitude,
                        Variables.PLACES.AEROPORT.RADIUS,
                        Variables.PLACES.AEROPORT.TYPE)
                // The search position is stored even when the search returned nothing. The next
                // resume within the reload distance then uses the saved list instead of searching
                // again.
                BaseActivity.mPreferences.edit()
                        .putDouble(Variables.PLACES.AEROPORT.LAST_POS_LAT, location.latitude)
                        .putDouble(Variables.PLACES.AEROPORT.LAST_POS_LNG, location.longitude)
                        .apply()
            } else {
                Utils.logw(TAG, "La recherche d'aéroport est annulée, aucune localisation trouvée")
            }

            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Hides the empty layout and shows the progress view of the registered fragment while
            // the search runs.
            getInstance()?.mLayout?.visibility = View.INVISIBLE
            getInstance()?.mProgress?.visibility = View.VISIBLE
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // Goes through getInstance(), so the results reach the fragment registered last, which
            // may not be the one that started the task.
            getInstance()?.updateList(places)
        }
    }

}
