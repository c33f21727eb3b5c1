/*
 * Adapts a list of place suggestions to a RecyclerView, showing each place's name and street with
 * a favorite star, and animating rows the first time they appear while scrolling down. Tapping a
 * row sends the place to the fragment's search bar. Tapping the star opens a naming dialog,
 * fetches the place's details from the Places client, builds a new PlaceModel and hands it to
 * Utils.getAddressFromPlace, which reports back through listenerAddFromPos to save the favorite.
 * The star click and that callback share the dialog, the tapped star and the current place through
 * mutable fields. The rows live in a companion-level list, so every instance of this adapter reads
 * and changes the same data.
 */
package com.welremex.tessa.demo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.database.SqlDatabase
import com.welremex.tessa.demo.main.BaseActivity
import com.welremex.tessa.demo.main.CommandFragment
import com.welremex.tessa.demo.main.ListenerAddFromPos
import com.welremex.tessa.demo.main.SearchFragments.SearchTrainFragment
import com.welremex.tessa.demo.model.PlaceModel
import com.welremex.tessa.demo.utils.PlaceUtils
import com.welremex.tessa.demo.utils.Utils
import com.welremex.tessa.demo.utils.Variables
import com.sackcentury.shinebuttonlib.ShineButton

/**
 * Each row is inflated from the layout resource mRessource; the caller fragment is used only once,
 * in init.
 */
class SearchTrainAdapter(val mFragment: CommandFragment, caller: SearchTrainFragment, private val mRessource: Int) : RecyclerView.Adapter<SearchTrainAdapter.ViewHolder>() {

    /**
     * Passed to Utils.getAddressFromPlace from the dialog's save button, so it depends on
     * currCaller, currPlaceModel and addDialog having been set by the star click that opened that
     * dialog.
     */
    val listenerAddFromPos = object : ListenerAddFromPos {
        override fun onResult(model: PlaceModel) {
            // Receives the model once its address is resolved. It marks the tapped row's place as
            // a favorite (so a rebind keeps its star), closes the dialog, checks the star that was
            // tapped, then saves the favorite. The second argument to setChecked is true here and
            // false in onBindViewHolder.
            currPlaceModel?.isFaved = true
            currPlaceModel = model

            addDialog?.dismiss()
            (currCaller as ShineButton?)?.setChecked(true, true)
            mFragment.addFavoriteWith(currPlaceModel!!)
        }
    }

    /**
     * These three fields are written by the star click and read later by listenerAddFromPos; a new
     * star tap before the callback arrives replaces them.
     */
    var currCaller: View? = null
    var currPlaceModel: PlaceModel? = null
    var addDialog: AlertDialog? = null
    /**
     * Starts at -1 so that position 0 counts as new and is animated on its first bind.
     */
    private var lastPosition = -1
    /**
     * Favorite IDs are read from the database once, here, and addItems marks places against this
     * snapshot.
     */
    private val mPlaceIds: List<String>
    val mPlacesClient: PlacesClient

    init {
        mPlacesClient = BaseActivity.mPlacesClient

        mPlaceIds = SqlDatabase.getInstance(mFragment.context).placeIds

        caller.requestTrain(false)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout params.
        val v = LayoutInflater.from(mFragment.context).inflate(mRessource, parent, false)

        // The ViewHolder also stores this listener in the companion's mListener, so all holders
        // call it.
        return ViewHolder(v, object : ViewHolder.OnItemClick {
            override fun onClick(caller: View, icone: View, position: Int) {
                // A place without an ID can neither fill the search bar nor be fetched, so only a
                // toast is shown.
                if (mList[position].placeId != null) {
                    // Only the row layout and the star layout have click listeners, so any other
                    // caller is the star.
                    if (caller.id == R.id.layout_autocomplete) {
                        mFragment.setSearchBarFromPlaceId(mList[position].placeId, CommandFragment.IS_SEARCHING_FROM)
                        mFragment.setSearchAddress(false, false)
                    } else {
                        // icone is the holder's favButton; it is kept so the callback can check
                        // the star once saving succeeds.
                        currCaller = icone
                        currPlaceModel = mList[position]

                        val builder = AlertDialog.Builder(mFragment.context!!)

                        // Get the layout inflater
                        val inflater = (Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)

                        // Inflate and set the layout for the dialog
                        // Pass null as the parent view because its going in the dialog layout
                        val view = inflater.inflate(R.layout.dialog_favorite_name, null)
                        builder.setView(view)

                        // Create the AlertDialog object
                        addDialog = builder.create()

                        addDialog?.show()

                        val favoriteName = view.findViewById<EditText>(R.id.favorite_name)
                        favoriteName.setText(currPlaceModel!!.name)
                        // When the name field gains focus, the dialog asks for the soft keyboard
                        // to stay visible.
                        favoriteName.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                            if (hasFocus) {
                                addDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                            }
                        }

                        // The prefilled place name is selected, so typing replaces it in one go.
                        favoriteName.selectAll()

                        view.findViewById<Button>(com.welremex.tessa.taxi_tele_bdx.R.id.button_cancel)
                                .setOnClickListener {
                                    addDialog?.dismiss()
                                }

                        val loadingLayout = view.findViewById<View>(R.id.loading_layout)
                        view.findViewById<Button>(R.id.button_action)
                                .setOnClickListener {

                            // The loading layout stays visible until the address callback closes
                            // the dialog or an error hides it again.
                            loadingLayout.visibility = View.VISIBLE
                            // The typed name is kept on the current model so it can be copied into
                            // the freshly built model below.
                            currPlaceModel?.givenName = favoriteName.text.toString()
                            val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.TYPES, Place.Field.LAT_LNG, Place.Field.ADDRESS)
                            // The request reuses the shared session token from Utils; the success
                            // path and the ApiException path both set it back to null afterwards.
                            val request = FetchPlaceRequest.builder(currPlaceModel!!.placeId!!, placeFields)
                                    .setSessionToken(Utils.getSessionToken())
                                    .build()
                            mPlacesClient.fetchPlace(request)
                                    .addOnSuccessListener { response: FetchPlaceResponse ->
                                        try {
                                            val place = response.place
                                            Utils.logi(TAG, "Place found: " + place.name!!)

                                            val latLng = place.latLng

                                            val placeModel = PlaceModel()
                                            // Any entry equal to POINT_OF_INTEREST sets isPOI; a
                                            // null types list leaves the model's default.
                                            place.types?.let {
                                                for (i in 0 until place.types!!.size) {
                                                    if (it[i] == Place.Type.POINT_OF_INTEREST)
                                                        placeModel.isPOI = true
                                                }
                                            }
                                            placeModel.givenName = currPlaceModel?.givenName
                                            placeModel.name = place.name.toString()
                                            // A place without coordinates gets 0.0 for both
                                            // latitude and longitude.
                                            placeModel.latitude = latLng?.latitude ?: 0.0
                                            placeModel.longitude = latLng?.longitude ?: 0.0
                                            placeModel.placeId = currPlaceModel?.placeId

                                            // On success the address lookup calls
                                            // listenerAddFromPos.onResult, which dismisses the
                                            // dialog and saves the favorite.
                                            Utils.getAddressFromPlace(mFragment.context, placeModel, listenerAddFromPos)
                                        } catch (e: RuntimeException) {
                                            loadingLayout.visibility = View.GONE
                                            Utils.loge(TAG, "Une erreur est survenue lors de la récupération de l'adresse : " + e.message)
                                        } finally {
                                            // Runs whether or not an exception was thrown, right
                                            // after the address lookup is started.
                                            Utils.setSessionToken(null)
                                            Utils.loge("CommandFragment", "Fin de la session, sessionToken mis à null")
                                        }
                                            }
                                            .addOnFailureListener { exception: Exception ->
                                                if (exception is ApiException) {
                                                    val statusCode = exception.statusCode
                                                    Utils.loge(TAG, "Place not found: " + exception.message + " - Status code = " + statusCode)

                                                    loadingLayout.visibility = View.GONE
                                                    Utils.loge("CommandFragment", "Fin de la session, sessionToken mis à null")
                                                    Utils.setSessionToken(null)
                                                }
                                            }
                        }
                    }
                } else
                    Toast.makeText(mFragment.context, "Non disponible", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun getItemCount(): Int {
        // Counts the shared companion list, not a per-instance one.
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val placeDetail = mList[position]

        holder.description.text = placeDetail.name
        holder.descriptionMore.text = placeDetail.street

        // Both states are set explicitly because holders are recycled, and a reused row would
        // otherwise keep the previous place's star.
        if (placeDetail.isFaved) {
            holder.favButton.setChecked(true, false)
        } else {
            holder.favButton.setChecked(false, false)
        }

        setAnimation(holder.mLayout, position)
    }

    /**
     * On attache une nouvelle animation à l'élément si nécessaire
     * @param viewToAnimate View
     * @param position Int
     */
    private fun setAnimation(viewToAnimate: View, position: Int) {
        // With lastPosition at 2, binding position 3 animates and stores 3, while scrolling back
        // to position 1 does not animate.
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(mFragment.context, R.anim.recycler_view_anim)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    /**
     * Ajout d'un lieu à la liste des propositions...
     * @param place PlaceModel
     */
    fun addItem(place: PlaceModel) {
        mList.add(place)
        // After the add the new item is the last one: a list of 4 grows to 5 and index 4 is
        // reported.
        notifyItemInserted(mList.size -1)
    }

    /**
     * Ajout d'une liste de lieux aux propositions
     * @param places ArrayList<PlaceModel>
     */
    fun addItems(places: ArrayList<PlaceModel>) {
        // Only the places kept by PlaceUtils.filterPlaces are added, each one through addItem so
        // every insert is notified.
        val filteredPlaces = PlaceUtils.filterPlaces(places)
        filteredPlaces.forEach {
            // A null placeId is never found among the stored IDs, so such a place is shown as not
            // faved.
            it.isFaved = mPlaceIds.contains(it.placeId)
            addItem(it)
        }
    }

    /**
     * Réinitialisation de la liste propositions
     */
    fun clearData() {
        val size = mList.size
        if (size > 0) {
            // Clearing the full-range subList empties the list itself: with 3 items, indices 0 to
            // 2 go and notifyItemRangeRemoved(0, 3) follows.
            mList.subList(0, size).clear()
            notifyItemRangeRemoved(0, size)
        }
    }

    class ViewHolder(itemView: View, listener: OnItemClick) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var mLayout: View = itemView.findViewById(R.id.layout_autocomplete)
        var description: TextView = itemView.findViewById(R.id.desc)
        var descriptionMore: TextView = itemView.findViewById(R.id.desc_more)
        var favButton: ShineButton = itemView.findViewById(R.id.fav_button)
        var favLayout: View = itemView.findViewById(R.id.fav_button_layout)

        init {
            // Every new holder writes the shared listener, so clicks from all holders go to the
            // listener passed in most recently.
            mListener = listener
            mLayout.setOnClickListener(this)
            favLayout.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // A row being removed or refilled has no position: its click is ignored.
            if (adapterPosition != RecyclerView.NO_POSITION) mListener.onClick(v, favButton, adapterPosition)
        }

        interface OnItemClick {
            fun onClick(caller: View, icone: View, position: Int)
        }
    }

    companion object {

        /**
         * Kept in the companion object, so the list is shared by all adapter instances and
         * outlives any single one until clearData empties it.
         */
        internal val mList = ArrayList<PlaceModel>()
        /**
         * Assigned in each ViewHolder's init; onClick can only run after a holder exists, so it is
         * set by then.
         */
        lateinit var mListener: ViewHolder.OnItemClick
        private const val TAG = "SearchTrainAdapter"
    }

}
