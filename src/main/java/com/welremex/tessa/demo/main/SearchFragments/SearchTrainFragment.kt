/*
 * Shows a list of train stations near the device, fetched by a places search and cached in shared
 * preferences. On resume, requestTrain reads the last known location from the fused provider.
 * needReloadTrain then compares that location with the position of the last search. Either the
 * RequestTrain background task runs a new search, or the saved list is restored when the adapter
 * is empty. RequestTrain reaches the fragment only through the companion's shared instance, which
 * onCreateView reassigns, so results go to the fragment whose view was created last. updateList
 * fills the adapter and stores non-empty results as JSON for later restores.
 */
package com.welremex.tessa.demo.main.SearchFragments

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
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.adapter.SearchTrainAdapter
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

class SearchTrainFragment : Fragment() {

    private var mAdapter: SearchTrainAdapter? = null
    var mLayout: View? = null
    var mProgress: View? = null
    /**
     * Set on the first requestTrain(true) call. After that, this object never checks location
     * permission again, so only that first call can return early.
     */
    private var permissionChecked = false
    /**
     * Built on first access, which is the first requestTrain call that gets past the permission
     * check, using whatever Variables.BASE_ACTIVITY holds at that moment.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(Variables.BASE_ACTIVITY)
    }

    /**
     * Null until onCreateView has built the adapter.
     */
    val adapter: RecyclerView.Adapter<*>?
        get() = mAdapter

    companion object {

        /**
         * Held in the companion, so a new onCreateView replaces the one made earlier;
         * onDestroyView disables whichever is current.
         */
        private var keyboardUtil: KeyboardUtil? = null

        private val TAG = "SearchTrainFragment"

        private var instance: SearchTrainFragment? = null

        /**
         * Creates one shared fragment on first use and returns that same object on every later
         * call, or the fragment whose view onCreateView made last.
         */
        @JvmStatic
        fun getInstance(): SearchTrainFragment? {
            if (instance == null) {
                setInstance(SearchTrainFragment())
            }
            return instance
        }

        private fun setInstance(inst: SearchTrainFragment) {
            instance = inst
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_tab, container, false)
        // Makes this fragment the target of RequestTrain's callbacks, replacing any object that
        // getInstance created earlier.
        setInstance(this)
        mProgress = view.findViewById(R.id.progress_recycler)
        mLayout = view.findViewById(R.id.nothing_layout)
        (view.findViewById(R.id.nothing_title) as TextView).text = this.getString(R.string.no_train_station_found)
        (view.findViewById(R.id.nothing_icon) as ImageView).setImageResource(R.drawable.ic_directions_train_82dp)
        (view.findViewById(R.id.nothing_desc) as TextView).text = this.getString(R.string.train_station_desc)
        (view.findViewById(R.id.title) as TextView).text = this.getString(R.string.train_station_title)
        val mRecyclerView = view.findViewById(R.id.recycler_view_search) as RecyclerView
        val mLayoutManager = LinearLayoutManager(Variables.BASE_ACTIVITY)
        mLayoutManager.orientation = RecyclerView.VERTICAL
        mRecyclerView.layoutManager = mLayoutManager
        val mainView = view.findViewById(R.id.main_layout) as RelativeLayout
        keyboardUtil = KeyboardUtil(Variables.BASE_ACTIVITY, mainView)
        keyboardUtil?.enable()
        // The adapter is given both this fragment and the current CommandFragment instance.
        mAdapter = SearchTrainAdapter(CommandFragment.getInstance(), this, R.layout.row_autocomplete)

        mRecyclerView.adapter = mAdapter

        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
        keyboardUtil?.disable()
    }

    override fun onResume() {
        super.onResume()

        requestTrain(true)
    }

    /**
     * Returns true when no usable saved position exists or the device has moved far enough. Saved
     * coordinates default to 0.0, and a zero latitude or longitude counts as "never searched".
     * Because the comparison is >=, a move of exactly DISTANCE_TO_RELOAD km already triggers a
     * reload.
     */
    private fun needReloadTrain(location: Location?): Boolean {
        val lastLat = BaseActivity.mPreferences.getDouble(Variables.PLACES.TRAIN.LAST_POS_LAT, 0.toDouble())
        val lastLng = BaseActivity.mPreferences.getDouble(Variables.PLACES.TRAIN.LAST_POS_LNG, 0.toDouble())

        // Without a location there is nothing to measure against, so the cached list is kept.
        if (location == null) {
            Utils.loge(TAG, "needReloadTrain : location = null, liste non rechargée");
            return false;
        }

        Utils.logw(TAG, "needReloadTrain : lastLat = " + lastLat + " - lastLng = " + lastLng + " || currentLat = " + location.latitude + " - currentLng = " + location.longitude);

        val needReload = lastLat == 0.toDouble() || lastLng == 0.toDouble() || MapUtils.getDistanceFromLatLonInKm(lastLat, lastLng, location.latitude, location.longitude) >= Variables.PLACES.TRAIN.DISTANCE_TO_RELOAD

        Utils.logw(TAG, "needReloadTrain : " + needReload);

        return needReload
    }

    fun requestTrain(checkPermission: Boolean) {
        // With checkPermission false, the permission check is skipped entirely.
        if (checkPermission && !permissionChecked) {
            permissionChecked = true
            if (!Utils.hasLocationPermission(Variables.BASE_ACTIVITY)) {
                return
            }
        }

        // The success callback can receive a null location. Both a null location and a position
        // that hasn't moved far enough end in updateListWithSave, which changes the screen only
        // when the adapter is empty.
        fusedLocationClient.lastLocation
                .addOnSuccessListener { location : Location? ->
                    if (location == null) {
                        Utils.logw(TAG, "location = null")
                        updateListWithSave()
                        return@addOnSuccessListener
                    }

                    if (needReloadTrain(location)) {
                        // A new task object is made on each call, since an AsyncTask can be
                        // executed only once.
                        RequestTrain().execute(location)
                    } else {
                        updateListWithSave()
                    }
                }
    }

    private fun savePlaces(places: ArrayList<PlaceModel>?) {
        val data = Gson().toJson(places)
        Utils.logw(TAG, "Sauvegarde des résultats de recherche train")
        BaseActivity.mPreferences.edit().putString(Variables.PLACES.TRAIN.LAST_SEARCH_RESULTS, data).apply()
    }

    /**
     * When nothing has been saved yet, data is null and Gson returns null, which callers show as
     * the empty state.
     */
    private fun getSavedPlaces(): ArrayList<PlaceModel>? {
        val data = BaseActivity.mPreferences.getString(Variables.PLACES.TRAIN.LAST_SEARCH_RESULTS, null)

        // The anonymous subclass keeps the generic element type, so Gson builds PlaceModel items
        // rather than untyped maps.
        val listType = object : TypeToken<ArrayList<PlaceModel>>() {}.type
        val result = Gson().fromJson<ArrayList<PlaceModel>>(data, listType)

        Utils.logw(TAG, "Récupération des résulats de recherche train sauvegardés")

        return result
    }

    /**
     * Clears the list and hides the progress view. A null or empty result shows the "nothing
     * found" layout and returns before savePlaces, so the previous cache stays intact. A non-empty
     * result is shown and overwrites the cache.
     */
    fun updateList(places: ArrayList<PlaceModel>?) {
        mAdapter?.clearData()
        mProgress?.visibility = View.GONE

        if (places == null || places.isEmpty()) {
            mLayout?.visibility = View.VISIBLE
            return
        }

        mLayout?.visibility = View.INVISIBLE
        mAdapter?.addItems(places)

        savePlaces(places)
    }

    /**
     * Acts only when the adapter exists and currently has no items. A list already on screen is
     * left as is, and the restored data is not written back to storage.
     */
    private fun updateListWithSave() {
        val data = if (mAdapter != null && mAdapter!!.itemCount == 0) {

            Utils.logw(TAG, "updateListWithSave() : Liste vide, les trains sont chargé depuis la sauvegarde")

            getSavedPlaces()
        } else {

            Utils.logw(TAG, "updateListWithSave() : La liste n'est pas vide, aucune action")

            return
        }

        mAdapter?.clearData()
        mProgress?.visibility = View.GONE

        if (data == null || data.isEmpty()) {
            mLayout?.visibility = View.VISIBLE
            return
        }

        mLayout?.visibility = View.INVISIBLE
        mAdapter?.addItems(data)

    }

    /**
     * A nested, not inner, class: it holds no reference to a fragment and looks up the shared
     * instance in its main-thread callbacks.
     */
    class RequestTrain : AsyncTask<Location, Void, Void>() {

        internal var places: ArrayList<PlaceModel>? = null

        /**
         * Runs off the main thread. The result is kept in places for onPostExecute to read.
         */
        override fun doInBackground(vararg loc: Location): Void? {
            val location: Location? = loc[0]
            if(location != null) {
                places = PlacesService.search(
                        location.latitude,
                        location.longitude,
                        Variables.PLACES.TRAIN.RADIUS,
                        Variables.PLACES.TRAIN.TYPE)

                // The position is stored even when the search returns null or nothing. A later
                // resume within DISTANCE_TO_RELOAD then skips the search and uses whatever list
                // was last cached.
                BaseActivity.mPreferences.edit()
                        .putDouble(Variables.PLACES.TRAIN.LAST_POS_LAT, location.latitude)
                        .putDouble(Variables.PLACES.TRAIN.LAST_POS_LNG, location.longitude)
                        .apply()

            } else {
                Utils.logw(TAG, "La recherche d'aéroport est annulée, aucune localisation trouvée");
            }
            return null;
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the main thread before the search: it hides the empty-state layout and shows
            // the progress view.
            getInstance()?.mLayout?.visibility = View.INVISIBLE
            getInstance()?.mProgress?.visibility = View.VISIBLE
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // Runs on the main thread. places is still null if no location was given or the search
            // returned null, and updateList then shows the empty state.
            getInstance()?.updateList(places)
        }
    }
}
