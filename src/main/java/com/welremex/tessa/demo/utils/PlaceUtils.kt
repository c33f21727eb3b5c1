/*
 * Builds display text from a PlaceModel and applies an exclusion list of place IDs stored as one
 * comma-separated string under the "places_excl" preference. checkPoiExcl and filterPlaces re-read
 * that string on each call, so preference changes take effect at once. toBounds turns a center and
 * radius into a square LatLngBounds.
 */
package com.welremex.tessa.demo.utils

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil
import com.welremex.tessa.demo.main.BaseActivity
import com.welremex.tessa.demo.model.PlaceModel
import kotlin.math.sqrt

object PlaceUtils {

    private const val TAG = "PlaceUtils"

    /**
     * A POI shows only its name; otherwise number then street, each with a leading space, as in "
     * 12 Elm St". A null place gives "".
     */
    fun getPlaceDesc(place: PlaceModel?): String {
        var text = ""
        if (place?.isPOI == true) {
            text = place.name.toString()
        } else {
            if (place?.number != null && "null" != place.number)
                text += " " + place.number
            if (place?.street != null && "null" != place.street)
                text += " " + place.street
        }
        return text
    }

    /**
     * The name is used only for non-POI places; null fields and the literal text "null" are
     * skipped, giving e.g. "Home 12 Elm St, 1000 Springfield".
     */
    fun getPlaceDescMore(place: PlaceModel?): String {
        var text = ""
        if (place?.name != null && place.isPOI.not())
            text += place.name
        if (place?.number != null && "null" != place.number)
            text += " " + place.number
        if (place?.street != null && "null" != place.street)
            text += " " + place.street
        if (place?.zipCode != null && "null" != place.zipCode)
            text += ", " + place.zipCode
        if (place?.city != null && "null" != place.city)
            text += " " + place.city
        return text
    }

    fun checkPoiExcl(placeId: String?): Boolean {
        var exists = false

        if (placeId == null) return false
        val multiStrings = BaseActivity.mPreferences.getString("places_excl", "")

        Utils.loge(TAG, "$multiStrings")
        if (multiStrings != null) {
            val list = multiStrings.split(',')
            if (list != null) {
                Utils.logw(TAG, "Current place ID  = $placeId")
                // Entries are compared exactly, so a space after a comma stops a match.
                for (s in list) {
                    Utils.loge(TAG, s)
                    if (s == placeId) {
                        Utils.loge(TAG, "L'adresse $s est cachée")
                        exists = true
                    }
                }
            }
        }

        return exists
    }

    private fun getPlacesExcl(): List<String> {
        return BaseActivity.mPreferences.getString("places_excl", "")?.split(',') ?: listOf()
    }

    fun filterPlaces(places: ArrayList<PlaceModel>?): ArrayList<PlaceModel> {
        val result = ArrayList<PlaceModel>()
        val placesExcl = getPlacesExcl()
        // A null or empty input returns a new empty list, never null.
        if (places.isNullOrEmpty()) return result
        for (place in places) {
            if (placesExcl.contains(place.placeId).not()) {
                result.add(place)
            } else {
                Utils.loge(TAG, "Place exclue : $place")
            }
        }
        return result
    }

    fun toBounds(center: LatLng?, radius: Double): LatLngBounds {
        // A square's corner lies radius*sqrt(2) from its center, so 1000 m gives about 1414 m at
        // bearings 225 and 45.
        val distanceFromCenterToCorner = radius * sqrt(2.0)
        val southwestCorner = SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0)
        val northeastCorner = SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0)
        return LatLngBounds(southwestCorner, northeastCorner)
    }

}
