/*
 * Shows Google Places autocomplete predictions in a RecyclerView and lets the user save a row as a
 * named favorite. Filtering runs getPredictions on the Filter's worker thread, which waits on the
 * Places task and turns each prediction into a PlaceModel, starred if its id is among the saved
 * ids. publishResults then clears and refills the shared mList through addItems. Tapping a row
 * passes its place id to the fragment's search bar. Tapping the star opens a naming dialog;
 * confirming it fetches the place details and resolves the address, and listenerAddFromPos
 * finishes the favorite. currPlaceModel, currCaller and addDialog carry state from the tap to
 * those callbacks.
 */
package com.welremex.tessa.demo.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.database.SqlDatabase
import com.welremex.tessa.demo.main.BaseActivity
import com.welremex.tessa.demo.main.CommandFragment
import com.welremex.tessa.demo.main.ListenerAddFromPos
import com.welremex.tessa.demo.main.SearchFragments.SearchFragment
import com.welremex.tessa.demo.model.PlaceModel
import com.welremex.tessa.demo.utils.PlaceUtils
import com.welremex.tessa.demo.utils.Utils
import com.welremex.tessa.demo.utils.Utils.loge
import com.welremex.tessa.demo.utils.Variables
import com.sackcentury.shinebuttonlib.ShineButton
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * mRessource is the layout inflated for each row. mCaller's mLayout is hidden while results are
 * shown and made visible when a search returns nothing.
 */
class PlaceArrayAdapter(internal val mFragment: CommandFragment, private val mCaller: SearchFragment, private val mRessource: Int) :
    RecyclerView.Adapter<PlaceArrayAdapter.ViewHolder>(), Filterable {

    /**
     * currPlaceModel and currCaller are set on each star tap before the dialog opens, and are read
     * later by the fetch callback and listenerAddFromPos. A second star tap replaces them.
     */
    internal var currPlaceModel: PlaceModel? = null
    internal var currCaller: View? = null

    private val mPlacesClient: PlacesClient

    /**
     * Read once in init and never reassigned here. It decides isFaved in both getPredictions and
     * addItems.
     */
    private val mPlaceIds: List<String>

    init {
        val database = SqlDatabase.getInstance(mFragment.context)

        mPlacesClient = BaseActivity.mPlacesClient

        mPlaceIds = database.placeIds
        // mList lives in the companion object and is shared by every instance, so rows left by an
        // earlier adapter are removed when a new one is built.
        clearData()
    }

    /**
     * Notifies only the new index. With 3 rows, the new place is inserted and reported at index 3.
     */
    fun addItem(place: PlaceModel) {
        mList.add(place)
        notifyItemInserted(mList.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mFragment.context).inflate(mRessource, parent, false)

        val click = object : ViewHolder.OnItemClick {
            override fun onClick(caller: View, icone: View, position: Int) {
                // Rows without a place id cannot be searched or saved, so they only show a toast.
                if (mList[position].placeId != null) {

                    // The row body and the star area share one listener, so the clicked view's id
                    // decides the action: layout_autocomplete searches and anything else adds a
                    // favorite.
                    if (caller.id == R.id.layout_autocomplete) {
                        mFragment.setSearchBarFromPlaceId(mList[position].placeId, CommandFragment.IS_SEARCHING_FROM)
                        mFragment.setSearchAddress(false, false)
                    } else {
                        //Ajout du favoris
                        currCaller = icone
                        currPlaceModel = mList[position]

                        // The `!!` throws if the fragment has no context, for example when it is
                        // detached.
                        val alert = AlertDialog.Builder(mFragment.context!!)
                        val inflater = Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val layout = inflater.inflate(R.layout.dialog_favorite_name, null)
                        alert.setView(layout)
                        addDialog = alert.create()
                        addDialog?.show()

                        val input = layout.findViewById<EditText>(R.id.favorite_name)
                        input.setText(currPlaceModel?.name)
                        // The soft keyboard is forced visible once the name field gains focus, so
                        // the user can edit straight away.
                        input.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                            if (hasFocus) {
                                addDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                            }
                        }
                        // Selecting the prefilled place name lets typing replace it in one step.
                        input.selectAll()

                        layout.findViewById<Button>(com.welremex.tessa.taxi_tele_bdx.R.id.button_cancel).setOnClickListener { addDialog?.dismiss() }
                        val addButton = layout.findViewById<Button>(R.id.button_action)
                        val layoutLoading = layout.findViewById<View>(R.id.loading_layout)
                        // Confirming shows the loading layout and stores the typed text as
                        // givenName. It then requests only the fields that are read below.
                        addButton.setOnClickListener {
                            layoutLoading.visibility = View.VISIBLE
                            if (currPlaceModel != null)
                                currPlaceModel!!.givenName = input.getText().toString()
                            val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.TYPES, Place.Field.LAT_LNG, Place.Field.ADDRESS)

                            // The request reuses the session token from the autocomplete queries.
                            // Both callbacks clear the token afterward, which ends that session.
                            val request = FetchPlaceRequest.builder(currPlaceModel!!.placeId!!, placeFields).setSessionToken(Utils.getSessionToken()).build()

                            mPlacesClient.fetchPlace(request)
                                .addOnSuccessListener(OnSuccessListener<FetchPlaceResponse> { response ->
                                    try {
                                        val place = response.place
                                        Utils.logi(TAG, "Place found: " + place.name!!)
                                        val location = place.latLng
                                        val addedPlace = PlaceModel()

                                        // Any POINT_OF_INTEREST entry in the place types marks the
                                        // model as a POI.
                                        if (place.types != null)
                                            for (i in 0 until place.types!!.size) {
                                                if (place.types!!.get(i) == Place.Type.POINT_OF_INTEREST) {
                                                    addedPlace.isPOI = true
                                                }
                                            }

                                        addedPlace.givenName = currPlaceModel?.givenName
                                        addedPlace.name = place.name.toString()
                                        // A place without coordinates is stored at 0.0, 0.0.
                                        addedPlace.latitude = location?.latitude ?: 0.0
                                        addedPlace.longitude = location?.longitude ?: 0.0
                                        addedPlace.placeId = currPlaceModel?.placeId
                                        // The address lookup reports back through
                                        // listenerAddFromPos. The loading layout stays visible
                                        // until onResult dismisses the dialog.
                                        Utils.getAddressFromPlace(mFragment.context, addedPlace, listenerAddFromPos)

                                    } catch (e: RuntimeException) {
                                        layoutLoading.visibility = View.GONE
                                        loge(TAG, "Une erreur est survenue lors de la récupération de l'adresse : " + e.message)
                                    } finally {
                                        // Runs on both the success and the caught-error path, so
                                        // the next search starts a new session.
                                        Utils.setSessionToken(null)
                                        loge(TAG, "Fin de la session, sessionToken mis à null")
                                    }
                                })
                                .addOnFailureListener { exception ->
                                    if (exception is ApiException) {
                                        val statusCode = exception.statusCode
                                        loge(TAG, "Place not found: " + exception.message + " - Status code = " + statusCode)

                                        layoutLoading.visibility = View.GONE
                                        loge(TAG, "Fin de la session, sessionToken mis à null")
                                        Utils.setSessionToken(null)
                                    }
                                }

                        }
                    }
                } else
                    Toast.makeText(mFragment.context, "Non disponible", Toast.LENGTH_SHORT).show()
            }
        }
        return ViewHolder(v, click)
    }

    /**
     * Passed to Utils.getAddressFromPlace when the favorite is confirmed. onResult closes the
     * dialog, animates the tapped row's star and hands the resolved model to the fragment.
     */
    internal val listenerAddFromPos: ListenerAddFromPos = object : ListenerAddFromPos {
        override fun onResult(model: PlaceModel) {
            // The tapped row's place is marked as a favorite, so a rebind keeps its star. The model
            // returned by the address lookup replaces it, so the favorite is saved with the
            // resolved address.
            currPlaceModel?.isFaved = true
            currPlaceModel = model
            addDialog?.dismiss()
            // currCaller is the holder's favButton, passed as icone by ViewHolder.onClick, so for
            // rows of this adapter it is a ShineButton.
            val starButton = currCaller as ShineButton?
            starButton?.setChecked(true, true)
            mFragment.addFavoriteWith(currPlaceModel)
        }
    }

    /**
     * Holds the naming dialog so the cancel button and listenerAddFromPos can dismiss it.
     */
    internal var addDialog: AlertDialog? = null

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Both star states are set explicitly because a recycled holder still shows the previous row's
     * state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList[position]
        holder.description.text = item.name
        holder.descriptionMore.text = item.street
        if (item.isFaved) {
            holder.favButton.setChecked(true, false)
        } else {
            holder.favButton.setChecked(false, false)
        }
        // Only positions beyond the highest one already animated get the entry animation.
        setAnimation(holder.mLayout, position)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs off the UI thread, so the progress indicator is changed through runOnUI, and
             * getPredictions is allowed to block here.
             */
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                SearchFragment.runOnUI {
                    SearchFragment.mProgress.isClickable = true
                    SearchFragment.mProgress.animate().alpha(1f).setDuration(300).setInterpolator(BaseActivity.interpolatorIn).start()
                }
                val results = Filter.FilterResults()
                // A null constraint leaves count at 0, so publishResults shows mCaller's layout
                // and the list stays empty.
                if (constraint != null) {
                    // mResultList is written here on the worker thread and read in publishResults
                    // on the UI thread.
                    mResultList = getPredictions(constraint)
                    if (mResultList != null) {
                        results.values = mResultList
                        results.count = mResultList!!.size
                    }
                }
                return results
            }

            /**
             * Runs on the UI thread. It empties the list and notifies before refilling, so stale
             * rows never sit beside new ones.
             */
            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults?) {

                SearchFragment.runOnUI {

                    SearchFragment.mProgress.isClickable = false
                    SearchFragment.mProgress.animate().alpha(0f).setDuration(300).setInterpolator(BaseActivity.interpolatorIn).start()
                }
                mList.clear()
                notifyDataSetChanged()
                if (results != null && results.count > 0) {
                    mCaller.mLayout.visibility = View.INVISIBLE
                    // Passes mResultList, the same object that was stored in results.values.
                    addItems(mResultList)
                } else {
                    mCaller.mLayout.visibility = View.VISIBLE
                }

            }
        }
    }

    /**
     * PlaceUtils.filterPlaces decides which places are kept. isFaved is then recomputed from
     * mPlaceIds, and each place is inserted with its own notification.
     */
    fun addItems(places: ArrayList<PlaceModel>?) {
        for (place in PlaceUtils.filterPlaces(places)) {
            place.isFaved = mPlaceIds.contains(place.placeId)
            addItem(place)
        }
    }

    /**
     * Removes every row in one range. For 5 rows it calls notifyItemRangeRemoved(0, 5). An empty
     * list sends no notification.
     */
    fun clearData() {
        val size = mList.size
        if (size > 0) {
            mList.subList(0, size).clear()
            notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * Finds the row's views once. The row body and the star area both send clicks to onClick.
     */
    class ViewHolder(itemView: View, listener: OnItemClick) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var description: TextView
        var descriptionMore: TextView
        var favButton: ShineButton
        var mLayout: View
        var favLayout: View

        init {
            // mListener sits in the companion object, so each new holder overwrites it. All
            // holders dispatch through the listener assigned last.
            mListener = listener
            description = itemView.findViewById(R.id.desc)
            descriptionMore = itemView.findViewById(R.id.desc_more)
            favButton = itemView.findViewById(R.id.fav_button)
            favLayout = itemView.findViewById(R.id.fav_button_layout)
            mLayout = itemView.findViewById(R.id.layout_autocomplete)

            mLayout.setOnClickListener(this)
            favLayout.setOnClickListener(this)

        }

        override fun onClick(v: View) {

            // adapterPosition is read at click time, so the index follows inserts and removals
            // made after binding; a row being removed or refilled has none and is ignored.
            if (adapterPosition != RecyclerView.NO_POSITION) mListener.onClick(v, favButton, adapterPosition)
        }


        /**
         * caller is the clicked view. icone is always the holder's favButton, which the favorite
         * callback later animates.
         */
        interface OnItemClick {
            fun onClick(caller: View, icone: View, position: Int)
        }
    }

    /**
     * The highest position animated so far. It starts at -1 so row 0 animates. The shown code
     * never resets it, so after a new search rows at positions up to it bind without animating.
     * For example, with lastPosition at 7, five new results show no animation.
     */
    private var lastPosition = -1


    private fun setAnimation(viewToAnimate: View, position: Int) {
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(mFragment.context, R.anim.recycler_view_anim)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    private fun getPredictions(constraint: CharSequence): ArrayList<PlaceModel>? {
        // PlaceUtils.toBounds builds bounds around Variables.LOCATION. They are used as a location
        // bias, which favors results in that area without excluding others.
        val bounds = PlaceUtils.toBounds(LatLng(Variables.LOCATION.latitude, Variables.LOCATION.longitude), 10000.0)

        val locationBias = RectangularBounds.newInstance(
            LatLng(bounds.southwest.latitude, bounds.southwest.longitude),
            LatLng(bounds.northeast.latitude, bounds.northeast.longitude))

        val request = FindAutocompletePredictionsRequest.builder()
            // Call either setLocationBias() OR setLocationRestriction().
            .setLocationBias(locationBias)
            .setSessionToken(Utils.getSessionToken())
            .setQuery(constraint.toString())
            .build()

        val autocompletePredictions = mPlacesClient.findAutocompletePredictions(request)

        // Blocks the worker thread for up to 60 seconds. Errors and timeouts are only printed. A
        // task that failed or has not finished is not successful, so an empty list is returned.
        try {
            Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: TimeoutException) {
            e.printStackTrace()
        }

        // Always returns a list, never null. A failed or empty query therefore produces a count of
        // 0 rather than no result.
        val list = ArrayList<PlaceModel>()
        if (autocompletePredictions.isSuccessful) {
            val findAutocompletePredictionsResponse = autocompletePredictions.result
            if (findAutocompletePredictionsResponse != null) {
                for (prediction in findAutocompletePredictionsResponse.autocompletePredictions) {
                    // The primary text becomes the name and the secondary text the street.
                    // toString drops the style spans.
                    val name = prediction.getPrimaryText(StyleSpan(Typeface.BOLD)).toString()
                    val street = prediction.getSecondaryText(StyleSpan(Typeface.NORMAL)).toString()
                    loge(TAG, "$name - $street")

                    // The star state comes from the ids read from the database at construction.
                    val favorite = mPlaceIds.contains(prediction.placeId)

                    list.add(PlaceModel(prediction.placeId, name, street, favorite))
                }
            }
        } else {
            loge(TAG, "Place not found")
        }
        return list
    }

    /**
     * These fields are shared across all adapter instances and holders. They are not kept per
     * adapter.
     */
    companion object {
        private const val TAG = "PlaceArrayAdapter"

        internal val mList = ArrayList<PlaceModel>()
        lateinit var mListener: ViewHolder.OnItemClick
        private var mResultList: ArrayList<PlaceModel>? = null
    }

}
