/*
 * Shows a dialog that lets the user keep the current place or pick a nearby point of interest, and
 * reports the result through the MorePrecisionInterface passed in. Once the view is built, a
 * RequestPoi task runs a PlacesService search off the main thread. Back on the main thread it
 * hands those results to updatePlaces and then calls getPoi. getPoi sends a Volley request whose
 * reply is parsed in request and also fed to updatePlaces. Both batches are appended to one
 * adapter, each place getting its distance from currentPlace. The hasSelectedChoice flag lets the
 * dismiss listener tell a row pick apart from every other way of closing.
 */
package com.welremex.tessa.demo.main.dialog

import android.content.DialogInterface
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.VolleyError
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.adapter.PlacesAroundAdapter
import com.welremex.tessa.demo.components.MorePrecisionDialog.MorePrecisionInterface
import com.welremex.tessa.demo.components.VolleyHelper
import com.welremex.tessa.demo.components.VolleyInterface
import com.welremex.tessa.demo.model.PlaceModel
import com.welremex.tessa.demo.utils.PlaceUtils
import com.welremex.tessa.demo.utils.PlacesService
import com.welremex.tessa.demo.utils.Utils
import com.welremex.tessa.demo.utils.Variables
import com.welremex.tessa.demo.volleyconstants.Poi

import org.json.JSONObject

/**
 * currentPlace is both the row shown at the top and the centre of both searches; morePrecision
 * receives the final choice, always with a null query.
 */
class PoiDialog(private val currentPlace: PlaceModel, private val morePrecision: MorePrecisionInterface) : DialogFragment() {

    private var mProgress: ProgressBar? = null
    private var mAdapter: PlacesAroundAdapter? = null
    private var mDescSelectPoi: TextView? = null
    /**
     * Set only by the row listener, just before it dismisses; the dismiss listener reads it so
     * that a row pick is not followed by a second, null report.
     */
    private var hasSelectedChoice = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_poi, container)
    }

    /**
     * Handles replies for the request that getPoi sends; getPoi stores this object in
     * Variables.LAST_INTERFACE.
     */
    private val request = object : VolleyInterface {
        override fun onResponse(response: JSONObject, tag: String) {
            val data = response.getJSONObject("result")
            if (data != null) {
                val resultCode = data.getInt("result_code")
                // Only replies tagged "poi", the tag getPoi sets, are handled; any other tag is
                // ignored after result_code is read.
                if ("poi" == tag) {
                    mProgress?.visibility = View.GONE
                    // A result_code of 0 is the only success case; any other code is logged and
                    // nothing is added.
                    if (resultCode == 0) {
                        val places = ArrayList<PlaceModel>()
                        val array = data.getJSONObject("data")
                                .optJSONArray("poi")
                        if (array != null) {
                            // Each entry must carry lat and lng, since getDouble throws when
                            // either is absent or not numeric; name, vicinity and city use
                            // optString, so missing ones do not stop the loop.
                            for (i in 0 until array.length()) {
                                val place = array.getJSONObject(i)
                                val model = PlaceModel()
                                model.name = place.optString("name")
                                model.street = place.optString("vicinity")
                                model.city = place.optString("city")
                                model.longitude = place.getDouble("lng")
                                model.latitude = place.getDouble("lat")
                                Utils.logw(TAG, "Poi : $model")
                                places.add(model)
                            }
                            // Called even for an empty array; updatePlaces then only updates the
                            // hint's visibility.
                            updatePlaces(places)
                        } else {
                            Utils.loge(TAG, "Aucun POI à proximité")
                        }
                    } else {
                        Utils.loge(TAG, "Une erreur est survenue lors de la récupération des POI : $resultCode")
                    }
                }
            } else {
                Utils.loge(TAG, "Réponse requête : Data = null")
            }
        }

        // Only logs; the progress bar is hidden only by a "poi" reply in onResponse.
        override fun onErrorResponse(error: VolleyError) {
            Utils.loge(TAG, "Une erreur est survenue lors de la récupération des POI : ${error.message}")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With both set to false, the back key and outside touches do not close the dialog, so
        // within this class it closes only through the two click handlers below.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Any dismissal not preceded by a row pick, including a tap on the current-place row,
        // reports (null, null) to the caller.
        dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface?) {
                if (!hasSelectedChoice) {
                    morePrecision.onFinish(null, null)
                }
            }
        })
        mProgress = view.findViewById(R.id.progress)
        mDescSelectPoi = view.findViewById(R.id.desc_select_poi)
        val currentPlaceLayout = view.findViewById<View>(R.id.current_place)
        //currentPlace
        val tvCurrentPlace = currentPlaceLayout.findViewById<View>(R.id.desc) as TextView
        val tvCurrentPlaceMore = currentPlaceLayout.findViewById<View>(R.id.desc_more) as TextView
        currentPlaceLayout.findViewById<View>(R.id.distance).visibility = View.GONE
        tvCurrentPlace.text = PlaceUtils.getPlaceDesc(currentPlace)
        tvCurrentPlaceMore.text = PlaceUtils.getPlaceDescMore(currentPlace)
        currentPlaceLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog?.dismiss()
            }
        })
        //Other places
        val placesView = view.findViewById<View>(R.id.places) as RecyclerView
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        placesView.layoutManager = linearLayoutManager
        // Passed to the adapter; when invoked it forwards the place with the query dropped, then
        // sets the flag before dismissing so the dismiss listener stays silent.
        val rowListener = object : MorePrecisionInterface {
            override fun onFinish(place: PlaceModel?, query: String?) {
                morePrecision.onFinish(place, null)
                hasSelectedChoice = true
                dialog?.dismiss()
            }
        }
        mAdapter = PlacesAroundAdapter(context, rowListener, R.layout.row_places_around)
        placesView.adapter = mAdapter
        //Request
        val currLoc = Location("")
        currLoc.longitude = currentPlace.longitude
        currLoc.latitude = currentPlace.latitude
        RequestPoi(this).execute(currLoc)
        // The task can deliver on the main thread only after onViewCreated returns, so this clear
        // runs before either batch of results arrives.
        mAdapter?.clearData()
    }

    /**
     * Builds the body {parameters: {longitude, latitude, radius, codes}} with a single type code.
     * It records tag, body, URL and handler in the shared Variables fields, then sends the request
     * with those same values.
     */
    private fun getPoi() {
        val mData = HashMap<String, Any>()
        val params = HashMap<String, Any>()
        params["longitude"] = currentPlace.longitude
        params["latitude"] = currentPlace.latitude
        params["radius"] = Variables.POI.RADIUS
        val codes = ArrayList<Any>()
        codes.add(Variables.POI.TYPES.IMM)
        params["codes"] = codes
        mData["parameters"] = JSONObject(params)
        Variables.LAST_TAG= "poi"
        Variables.LAST_DATA = mData
        Variables.LAST_ADDRESS = Poi.URL_READ
        Variables.LAST_INTERFACE = request
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE)
    }

    /**
     * Computes each new place's straight-line distance in metres from currentPlace, appends the
     * batch to the adapter and re-sorts it. A null or empty list adds nothing.
     */
    fun updatePlaces(newPlaces: ArrayList<PlaceModel>?) {
        if (newPlaces != null && newPlaces.size > 0) {
            mDescSelectPoi?.visibility = View.VISIBLE
            for (place in newPlaces) {
                val results = FloatArray(2)
                try {
                    Location.distanceBetween(currentPlace.latitude, currentPlace.longitude,
                            place.latitude, place.longitude, results)
                } catch (e: IllegalArgumentException) {
                    Utils.loge(TAG, "Impossible de calculer la distance entre les 2 coordonnées")
                }
                place.distance = results[0].toDouble()
            }
            mAdapter?.addItems(newPlaces)
            mAdapter?.sort()
        }
        // Decided from the adapter's total, not from this batch. For example, a first batch of 3
        // and an empty second batch leave itemCount at 3, so the hint stays visible.
        mDescSelectPoi?.visibility = if (mAdapter?.itemCount == 0) View.GONE else View.VISIBLE
    }

    /**
     * Holds the dialog so onPostExecute can call back into it. places stays null when the location
     * is null, and updatePlaces treats that as nothing found.
     */
    class RequestPoi(private var poiDialog: PoiDialog?) :
            AsyncTask<Location?, Void?, Void?>() {
        var places: ArrayList<PlaceModel>? = null

        /**
         * Runs off the main thread; only the first location passed to execute is used.
         */
        override fun doInBackground(vararg location: Location?): Void? {
            val currentLocation = location[0]
            if (currentLocation != null) {
                places = PlacesService.search(
                        currentLocation.latitude,
                        currentLocation.longitude,
                        Variables.POI.RADIUS,
                        null
                )
            }
            return null
        }

        /**
         * Runs on the main thread. The PlacesService results reach the adapter first, and only
         * then does getPoi start the Volley request, so the two batches are added in that order.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            poiDialog?.updatePlaces(places)
            poiDialog?.getPoi()
        }
    }

    companion object {
        private val TAG = "PoiDialog"
    }
}
