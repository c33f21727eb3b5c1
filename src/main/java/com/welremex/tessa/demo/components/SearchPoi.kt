/*
 * Opens a point-of-interest dialog for a starting place as soon as it is constructed, if a place
 * was given. The dialog gets a callback that, when it finishes with a place, replaces the stored
 * start place and fills the fragment's search bar with it.
 */
package com.welremex.tessa.demo.components

import com.welremex.tessa.demo.main.CommandFragment
import com.welremex.tessa.demo.main.dialog.PoiDialog
import com.welremex.tessa.demo.model.PlaceModel
import com.welremex.tessa.demo.utils.Utils

class SearchPoi(
        private val commandFragment: CommandFragment,
        private var placeStart: PlaceModel?) {

    private val morePrecision: MorePrecisionDialog.MorePrecisionInterface = object : MorePrecisionDialog.MorePrecisionInterface {
        override fun onFinish(place: PlaceModel?, number: String?) {
            // A null place from the dialog leaves the start place and search bar unchanged.
            place?.let {
                placeStart = it
                commandFragment.setSearchBarFromPlaceModel(it, true)
            }
        }
    }

    init {
        search()
    }

    private fun search() {
        // Without a start place, no dialog opens.
        placeStart ?: return
        Utils.logw("SearchPoi", "isPOI = ${placeStart?.isPOI} number = ${placeStart?.number}")

        showPoiDialog()
    }

    private fun showPoiDialog() {
        val fm = commandFragment.fragmentManager
        val dialog = PoiDialog(placeStart!!, morePrecision)
        // If the fragment has no manager, for example when it is not attached, the dialog is built
        // but never shown.
        if (fm != null) dialog.show(fm, "dialog_poi")
    }
}
