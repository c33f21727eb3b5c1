/*
 * Shows the favorite places stored in SqlDatabase in a RecyclerView and lets the user either pick
 * one for the search bar or delete it. The rows live in a list in the companion object, so every
 * adapter instance shares them. Construction loads the rows at once and switches the caller
 * fragment between its empty layout and the list. Each ViewHolder writes its click listener into a
 * shared companion field, and the listener that was assigned last handles clicks from every row.
 * Deleting asks for confirmation, sends a request through VolleyHelper, and changes the database
 * and the list only when the server returns result code 0.
 */
package com.welremex.tessa.demo.adapter

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.components.VolleyHelper
import com.welremex.tessa.demo.components.VolleyInterface
import com.welremex.tessa.demo.database.SqlDatabase
import com.welremex.tessa.demo.main.CommandFragment
import com.welremex.tessa.demo.main.SearchFragments.SearchFavoritesFragment
import com.welremex.tessa.demo.model.PlaceModel
import com.welremex.tessa.demo.utils.Variables
import com.sackcentury.shinebuttonlib.ShineButton
import org.json.JSONObject

class SearchFavoritesAdapter(val mFragment: CommandFragment,
                                      private val mCaller : SearchFavoritesFragment, private val mRessource: Int)
    : RecyclerView.Adapter<SearchFavoritesAdapter.ViewHolder>() {
    /**
     * Highest position animated so far. A row animates only when it binds beyond this, so
     * scrolling down from row 5 to row 6 animates and scrolling back to row 3 does not; clearData
     * does not reset it.
     */
    private var lastPosition = -1
    companion object {
        /**
         * This list is shared by all adapters, so loading in one adapter also changes the rows
         * that any other instance shows.
         */
        internal val mList = ArrayList<PlaceModel>()
        /**
         * Every ViewHolder init overwrites this with its own listener.
         */
        var mListener: ViewHolder.OnItemClick? = null
    }

    init {
        getFavFromDatabase()
    }

    /**
     * Clears first so that a reload does not duplicate rows. With no places, the progress view is
     * hidden and mLayout is shown as the empty state; otherwise mLayout is made invisible and the
     * rows are added.
     */
    fun getFavFromDatabase(){
        val database : SqlDatabase = SqlDatabase.getInstance(mFragment.context) //getData
        val placeList = database.allPlaces
        clearData()
        if(placeList.size>0) {
            mCaller.mLayout.visibility = View.INVISIBLE
            mCaller.mProgress.visibility = View.GONE
            addItems(placeList)
        }
        else{
            mCaller.mProgress.visibility = View.GONE
            mCaller.mLayout.visibility = View.VISIBLE

        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList[position]
        holder.description.text = item.givenName
        holder.descriptionMore.text = item.street

        // Holders are reused, so the checked state is set on each bind; without this a row would
        // keep the state of the row bound there before.
        if(item.isFaved)
            holder.favButton.setChecked(true,false)
        else
            holder.favButton.setChecked(false,false)
        setAnimation(holder.mLayout,position)
    }

    private fun setAnimation(viewToAnimate: View, position: Int) {
        if (position > lastPosition)
        {
            val animation = AnimationUtils.loadAnimation(mFragment.context, R.anim.recycler_view_anim)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mFragment.context)
            .inflate(mRessource, parent, false)

        val onItemClick = object : ViewHolder.OnItemClick {
            override fun onClick(caller: View?, icone: View, position: Int) {

                // A click on the row body fills the search bar with that place. Any other caller,
                // such as the favorite button area, opens the delete confirmation instead.
                if(caller!=null && caller.id == R.id.layout_autocomplete){
                    mFragment.setSearchBarFromPlaceModel(mList[position], CommandFragment.IS_SEARCHING_FROM)
                    mFragment.setSearchAddress(false,false)
                }else {

                    // This throws if the fragment has no context when the click arrives.
                    AlertDialog.Builder(mFragment.context!!)
                        .setTitle(mFragment.getString(R.string.title_info))
                        .setMessage(mFragment.getString(R.string.desc_popup_delete_fav))
                        .setPositiveButton(mFragment.getString(R.string.yes), DialogInterface.OnClickListener { dialog, _ ->
                            removeFavorite(mList[position],icone, position,view)
                            dialog?.dismiss() }
                            )
                        .setNegativeButton(mFragment.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, _ -> dialog?.dismiss() }
                        )
                        .create()
                        .show()
                }

            }
        }

        return ViewHolder(view, onItemClick)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun clearData() {
        // Removes everything as a single range, so 4 rows give notifyItemRangeRemoved(0, 4).
        val size = mList.size
        if (size > 0) {
            mList.subList(0, size).clear()

            notifyItemRangeRemoved(0, size)
        }
    }

    fun addItem(place: PlaceModel) {
        mList.add(place)
        // After the add, the new row sits at size - 1, so a list that held 3 rows reports an
        // insert at index 3.
        notifyItemInserted(mList.size - 1)
    }

    private fun addItems(places: List<PlaceModel>) {
        mList.addAll(places)
        // Reports a full change rather than a range, so every visible row rebinds.
        notifyDataSetChanged()
    }

    fun removeItem(pos: Int) {
        mList.removeAt(pos)
        notifyItemRemoved(pos)
    }


    /**
     * Sends {"parameters": {"id_favorite": id}} to the delete endpoint. The request parts are also
     * written to the global Variables LAST_* fields, replacing whatever request they held before.
     */
    internal fun removeFavorite(place: PlaceModel, icone : View?, pos : Int, itemView: View?) {
        val arguments = HashMap<String, Any>()
        val params = HashMap<String, Any>()
        params["id_favorite"] = place.id
        arguments["parameters"] = JSONObject(params)

        Variables.LAST_DATA = arguments
        Variables.LAST_TAG = "delete_favorite"
        Variables.LAST_ADDRESS = "/status/delete_favorite.php"
        Variables.LAST_INTERFACE = object : VolleyInterface {
            override fun onResponse(response: JSONObject, tag: String) {

                val jsonResult = response.getJSONObject("result")
                if (jsonResult != null) {
                    // A result_code of 0 means the server deleted the favorite; any other code
                    // only shows an error toast and keeps the row.
                    val resultCode = jsonResult.getInt("result_code")
                    when (tag) {
                        "delete_favorite" -> if (resultCode == 0) {
                            // The local row is deleted only after the server confirms, so a failed
                            // request leaves the database and the list unchanged.
                            val database : SqlDatabase = SqlDatabase.getInstance(Variables.BASE_ACTIVITY) //removeData
                            database.deletePlace(place.id)
                            (icone as ShineButton).setChecked(false, true)
                            // Earlier removals may have moved the place since pos was taken, so
                            // its row is looked up again by id.
                            val index = mList.indexOfFirst { it.id == place.id }
                            if (index != -1) removeItem(index)
                            // The confirmation toast appears only when a row view was passed in.
                            itemView?.let { Toast.makeText(Variables.BASE_ACTIVITY, itemView.context.getString(R.string.fav_deleted),Toast.LENGTH_LONG).show() }
                        } else {
                            Toast.makeText(Variables.BASE_ACTIVITY,"Une erreur est survenue", Toast.LENGTH_LONG).show()
                        }

                    }
                }
            }

            override fun onErrorResponse(error: VolleyError) {
                // On a network error nothing is removed, so the favorite stays listed and can be
                // tried again.
                Toast.makeText(Variables.BASE_ACTIVITY,"Une erreur est survenue", Toast.LENGTH_LONG).show()
            }
        }
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE)
    }

    /**
     * Caches the row's child views once per holder, and routes clicks on both the row body and the
     * favorite area through the shared listener.
     */
    class ViewHolder(itemView: View, listener: OnItemClick) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var description: TextView = itemView.findViewById(R.id.desc)
        var descriptionMore: TextView = itemView.findViewById(R.id.desc_more)
        var favButton: ShineButton = itemView.findViewById(R.id.fav_button)
        var favLayout: View = itemView.findViewById(R.id.fav_button_layout)
        var mLayout: View = itemView.findViewById(R.id.layout_autocomplete)

        /**
         * This runs after the view lookups above, so the listener is in place before the click
         * handlers are attached in the next init.
         */
        init { mListener = listener }

        interface OnItemClick {
            fun onClick(caller: View?, icone: View, position: Int)
        }

        init {
            mLayout.setOnClickListener(this)
            favLayout.setOnClickListener(this)
        }

        /**
         * adapterPosition is read when the click happens, so later removals shift it; a row being
         * removed has none and its click is ignored. The favorite icon is passed as icone
         * whichever of the two views was clicked.
         */
        override fun onClick(v: View) { if (adapterPosition != RecyclerView.NO_POSITION) mListener?.onClick(v, favButton, adapterPosition) }

    }
}
