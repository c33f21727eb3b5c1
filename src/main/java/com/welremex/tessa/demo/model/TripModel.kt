/*
 * A mutable record of one trip's booking details, pickup and drop-off places and map positions,
 * ordered by timestamp when sorted.
 */
package com.welremex.tessa.demo.model

import com.google.android.gms.maps.model.LatLng

/**
 * Every field defaults to null, so an empty TripModel() can be built and filled in later.
 */
data class TripModel(var id: String? = null,
                     var reference: String? = null,
                     var companyName: String? = null,
                     var name: String? = null,
                     var phone: String? = null,
                     var contraints: String? = null,
                     var comment: String? = null,
                     var luggages: String? = null,
                     var passengers: String? = null,
                     var state: String? = null,
                     var taxi: String? = null,
                     var rideNumber: String? = null,
                     var date: String? = null,
                     var timestamp: Long? = null,
                     var from: String? = null,
                     var to: String? = null,
                     var fromPos: LatLng? = null,
                     var fromCity: String? = null,
                     var fromNumber: String? = null,
                     var toPos: LatLng? = null,
                     var toCity: String? = null,
                     var toNumber: String? = null,
                     var amount: String? = null): Comparable<TripModel> {
    // Orders trips by timestamp; a trip without a timestamp comes before any trip with one.
    override fun compareTo(other: TripModel): Int {
        // Stays 0 when both timestamps are null or equal.
        var result = 0
        // Runs only when this trip has a timestamp, which the !! below rely on; the null check on
        // other.timestamp short-circuits before its !!.
        timestamp?.let {
            // Example: 1000 vs 2000 gives -1, and 1000 vs none gives 1.
            if (other.timestamp == null || timestamp!! > other.timestamp!!) {
                result = 1
            } else if (timestamp!! < other.timestamp!!) {
                result = -1
            }
        }
        // Handles the case the block above skips: none vs 2000 gives -1, none vs none stays 0.
        if (timestamp == null && other.timestamp != null) result = -1
        return result
    }
}
