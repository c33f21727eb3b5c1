/*
 * Lists airport search results in a RecyclerView and lets the user either pick a row as the search
 * origin or save it as a named favourite. Rows come from addItems, which filters the incoming
 * places and marks those whose placeId is already stored in the database. onBindViewHolder then
 * shows each row's name, street and star state. A tap goes through the ViewHolder to the click
 * handler built in onCreateViewHolder, which either fills the fragment's search bar or opens a
 * naming dialog. Saving fetches the place from the Places API, rebuilds a PlaceModel, resolves its
 * address and ends in listenerAddFromPos, which passes the model to the fragment.
 */
package com.welremex.tessa.demo.adapter

import android.annotation.SuppressLint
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
import com.welremex.tessa.demo.main.SearchFragments.SearchAirportFragment
import com.welremex.tessa.demo.model.PlaceModel
import com.welremex.tessa.demo.utils.PlaceUtils
import com.welremex.tessa.demo.utils.Utils
import com.welremex.tessa.demo.utils.Variables
import com.sackcentury.shinebuttonlib.ShineButton

/**
 * mRessource is the layout inflated for each row. Constructing the adapter loads the stored
 * favourite ids and asks caller to request airports, in the init block at the end.
 */
class SearchAirportAdapter(
    private val mFragment: CommandFragment,
    caller: SearchAirportFragment,
    private val mRessource: Int
) : RecyclerView.Adapter<SearchAirportAdapter.ViewHolder>() {

    /**
     * Places client held by BaseActivity; every place fetch made by this adapter goes through it.
     */
    private val mPlacesClient: PlacesClient = BaseActivity.mPlacesClient
    /**
     * Highest position animated so far. It starts at -1 so that position 0 animates on its first
     * bind.
     */
    private var lastPosition = -1
    /**
     * Star view of the row whose favourite dialog is open; it is checked with an animation once
     * the address is resolved.
     */
    private var currCaller: View? = null
    /**
     * Naming dialog currently shown, kept so that the cancel button and listenerAddFromPos can
     * dismiss it.
     */
    private var addDialog: AlertDialog? = null

    /**
     * Row model being saved. It is set when the star is tapped, then replaced by the resolved
     * model in listenerAddFromPos.
     */
    private var currPlaceModel: PlaceModel? = null
    /**
     * Called once the address for the fetched place is resolved. It marks the tapped row's place as
     * a favourite (so its star stays checked when the row is bound again), closes the name dialog,
     * checks the star that was tapped with its animation, and hands the model on. The model must
     * be non-null, or the !! below throws.
     */
    private val listenerAddFromPos = object : ListenerAddFromPos {
        override fun onResult(model: PlaceModel?) {
            // Order matters here: the old value is the list entry shown in the row, so it must be
            // flagged before it is overwritten by the new model.
            currPlaceModel?.isFaved = true
            currPlaceModel = model

            addDialog?.dismiss()

            (currCaller as ShineButton?)?.setChecked(true, true)
            mFragment.addFavoriteWith(currPlaceModel!!)
        }
    }

    /**
     * Place ids of stored favourites, read once in the init block and used by addItems to preset
     * each row's star.
     */
    private val mPlaceIds: List<String>

    /**
     * Both fields sit in the companion object, so every instance of this adapter shares them: the
     * row list outlives any single adapter, and mListener holds whichever click handler was set
     * last.
     */
    companion object {
        // Every ViewHolder that is created overwrites this, so all rows dispatch through the
        // handler of the most recently created holder.
        var mListener: ViewHolder.OnItemClick? = null
        private val mList = ArrayList<PlaceModel>()
        private const val TAG = "SearchAirportAdapter"
    }

    /**
     * Each call builds a new click handler. The handler reads mList by position and chooses the
     * action from the id of the clicked view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(mFragment.context)
        val v = inflater.inflate(mRessource, parent, false)
        val click = object : ViewHolder.OnItemClick {
            override fun onClick(caller: View, icone: View, position: Int) {
                if (mList[position].placeId != null) { // Si le placeId peut être récupéré
                    // Tapping the row body uses the place as the search origin. Any other caller
                    // is the star's layout, which starts the favourite flow.
                    if (caller.id == R.id.layout_autocomplete) {
                        mFragment.setSearchBarFromPlaceId(mList[position].placeId, CommandFragment.IS_SEARCHING_FROM)
                        mFragment.setSearchAddress(false, false)
                    } else {
                        // Try to fav
                        currCaller = icone
                        // This holds the list entry itself, so the isFaved flag set later in
                        // listenerAddFromPos reaches the row's item.
                        currPlaceModel = mList[position]

                        val alertDialogBuilder: AlertDialog.Builder =
                            AlertDialog.Builder(mFragment.context!!)
                        val layoutInflater =
                            Variables.BASE_ACTIVITY
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                        // Get the layout inflater

                        // Inflate and set the layout for the dialog
                        // Pass null as the parent view because its going in the dialog layout
                        @SuppressLint("InflateParams") val dialogLayout: View =
                            layoutInflater.inflate(R.layout.dialog_favorite_name, null)

                        // Inject the layout in the dialog
                        alertDialogBuilder.setView(dialogLayout)
                        addDialog = alertDialogBuilder.create()

                        addDialog?.show()

                        // Put the name of the POI to the EditText
                        val nameInput: EditText = dialogLayout.findViewById(R.id.favorite_name)
                        // Forces the soft keyboard open when the name field gains focus inside the
                        // dialog window.
                        nameInput.onFocusChangeListener =
                            View.OnFocusChangeListener { _, hasFocus ->
                                if (hasFocus) {
                                    addDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                                }
                            }
                        // Prefills the field with the place name and selects it. Typing replaces
                        // the name, while leaving it unchanged keeps the place name as the
                        // favourite name.
                        nameInput.setText(if (currPlaceModel != null) currPlaceModel!!.name else null)
                        nameInput.selectAll()

                        // Cancel button
                        val btnCancel: Button = dialogLayout.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.button_cancel)
                        btnCancel.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                addDialog?.dismiss()
                            }
                        })

                        // Loading Layout
                        val loadingLayout: View = dialogLayout.findViewById(R.id.loading_layout)
                        // Add button
                        val btnAdd: Button = dialogLayout.findViewById(R.id.button_action)
                        btnAdd.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // The loader stays visible until the address callback dismisses
                                // the dialog or an error path hides it.
                                loadingLayout.visibility = View.VISIBLE

                                // The typed name is stored on the row model before the fetch,
                                // because the success listener copies givenName from
                                // currPlaceModel.
                                if (currPlaceModel != null) currPlaceModel!!.givenName =
                                    nameInput.text.toString()
                                // Specify the fields to return.
                                val placeFields = listOf(
                                    Place.Field.ID,
                                    Place.Field.NAME,
                                    Place.Field.TYPES,
                                    Place.Field.LAT_LNG,
                                    Place.Field.ADDRESS
                                )

                                // Construct a request object, passing the place ID and fields array.
                                val request =
                                    FetchPlaceRequest.builder(currPlaceModel!!.placeId!!, placeFields)
                                        .setSessionToken(Utils.getSessionToken())
                                        .build()

                                // fetchPlace is asynchronous, so both listeners run later and read
                                // currPlaceModel as it is then, not as it was at the tap.
                                mPlacesClient.fetchPlace(request)
                                    .addOnSuccessListener { response: FetchPlaceResponse ->
                                        try {
                                            val place = response.place
                                            // A null place name makes the !! here throw. The
                                            // RuntimeException branch below catches it and hides
                                            // the loader.
                                            Utils.logi(TAG, "Place found: " + place.name!!)
                                            val latLng = place.latLng
                                            val pModel = PlaceModel()
                                            // pModel.isPOI becomes true if any returned type is
                                            // POINT_OF_INTEREST. With types [AIRPORT,
                                            // POINT_OF_INTEREST] the loop sets it on the second
                                            // element; a null types list leaves it at its default.
                                            if (place.types != null) {
                                                for (i in place.types!!.indices) {
                                                    if (place.types!![i] === Place.Type.POINT_OF_INTEREST) {
                                                        pModel.isPOI = true
                                                    }
                                                }
                                            }
                                            pModel.givenName = currPlaceModel?.givenName
                                            pModel.name = place.name.toString()
                                            // A place without coordinates gets 0.0 for both
                                            // latitude and longitude instead of failing.
                                            pModel.latitude = latLng?.latitude ?: 0.0
                                            pModel.longitude = latLng?.longitude ?: 0.0
                                            pModel.placeId = currPlaceModel?.placeId
                                            // On completion, listenerAddFromPos closes the dialog,
                                            // checks the star and saves the favourite.
                                            Utils.getAddressFromPlace(
                                                mFragment.context,
                                                pModel,
                                                listenerAddFromPos
                                            )
                                        } catch (re: RuntimeException) {
                                            loadingLayout.visibility = View.GONE
                                            Utils.loge(
                                                TAG,
                                                "Une erreur est survenue lors de la récupération de l'adresse : " + re.message
                                            )
                                        } finally {
                                            // Runs whether the success block finished or threw, so
                                            // every successful fetch response clears the session
                                            // token.
                                            Utils.setSessionToken(null)
                                            Utils.loge(
                                                "CommandFragment",
                                                "Fin de la session, sessionToken mis à null"
                                            )
                                        }
                                    }.addOnFailureListener { exception: Exception ->
                                        if (exception is ApiException) {
                                            // This branch runs only for ApiException. It logs the
                                            // status code, hides the loader and clears the session
                                            // token.
                                            val statusCode = exception.statusCode
                                            Utils.loge(
                                                TAG,
                                                "Place not found: " + exception.message + " - Status code = " + statusCode
                                            )

                                            loadingLayout.visibility = View.GONE
                                            Utils.loge(
                                                "CommandFragment",
                                                "Fin de la session, sessionToken mis à null"
                                            )
                                            Utils.setSessionToken(null) // Fin de la session
                                        }
                                    }
                            }
                        })
                    }
                } else {
                    // Rows without a placeId can't be searched or saved, so either tap only shows
                    // a short toast.
                    Toast.makeText(mFragment.context, "Non disponible", Toast.LENGTH_SHORT).show()
                }
            }
        }
        return ViewHolder(v, click)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Appends one row and notifies only that slot. With 4 rows already present, the new one is
     * reported as inserted at position 3.
     */
    fun addItem(place: PlaceModel) {
        mList.add(place)
        notifyItemInserted(mList.size - 1)
    }

    /**
     * Filters the batch with PlaceUtils first, then presets isFaved from the stored ids before
     * adding each remaining place.
     */
    fun addItems(places: ArrayList<PlaceModel>?) {
        val newItems = PlaceUtils.filterPlaces(places)
        for (p in newItems) {
            p.isFaved = mPlaceIds.contains(p.placeId)
            addItem(p)
        }
    }

    /**
     * Removes every row in one step. With 3 rows it clears indices 0 to 2 and reports a removed
     * range of size 3 starting at 0; an empty list sends no notification.
     */
    fun clearData() {
        val size = mList.size
        if (size > 0) {
            mList.subList(0, size).clear()
            notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * Sets the star without animation on every bind, because a recycled holder keeps the star
     * state of the row it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val place = mList[position]
        holder.description.text = place.name
        holder.descriptionMore.text = place.street
        if (place.isFaved) {
            holder.favButton.setChecked(true, false)
        } else {
            holder.favButton.setChecked(false, false)
        }
        setAnimation(holder.mLayout, position)
    }

    private fun setAnimation(viewToAnimate: View, position: Int) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            val animation =
                AnimationUtils.loadAnimation(mFragment.context, R.anim.recycler_view_anim)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    /**
     * Holds the row views and forwards clicks on the row body and on the star's layout to the
     * shared listener. It passes the star as icone so that the favourite flow can animate it.
     */
    class ViewHolder(itemView: View, listener: OnItemClick) : RecyclerView.ViewHolder(
        itemView
    ), View.OnClickListener {
        var description: TextView = itemView.findViewById(R.id.desc)
        var descriptionMore: TextView = itemView.findViewById(R.id.desc_more)
        var favLayout: View = itemView.findViewById(R.id.fav_button_layout)
        var favButton: ShineButton = itemView.findViewById(R.id.fav_button)
        var mLayout: View = itemView.findViewById(R.id.layout_autocomplete)
        /**
         * v is either the row body or the star's layout; adapterPosition is read at click time, so
         * it reflects any inserts or removals since binding.
         */
        override fun onClick(v: View) {
            // A row being removed or refilled has no position: its click is ignored.
            if (adapterPosition != RecyclerView.NO_POSITION) SearchAirportAdapter.mListener?.onClick(v, favButton, adapterPosition)
        }

        // Callback for click event on rows
        interface OnItemClick {
            fun onClick(caller: View, icone: View, position: Int)
        }

        init {
            // set the listener
            SearchAirportAdapter.mListener = listener

            // onClick
            mLayout.setOnClickListener(this)
            favLayout.setOnClickListener(this)
        }
    }

    /**
     * mPlaceIds is filled before requestAirport is called, so any rows the caller adds in response
     * already find the stored ids.
     */
    init {
        val db: SqlDatabase = SqlDatabase.getInstance(mFragment.context)
        mPlaceIds = db.placeIds
        caller.requestAirport(false)
    }
}
