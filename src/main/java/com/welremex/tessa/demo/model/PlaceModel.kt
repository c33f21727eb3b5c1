/*
 * Holds one place as a mutable object: identifiers, address parts, a user favourite flag and
 * coordinates. The secondary constructor fills in four of these fields. getNumber and getZipCode
 * turn null into "", while the other getters return values unchanged. latLng builds a map
 * coordinate from latitude and longitude each time it is read.
 */
package com.welremex.tessa.demo.model

import com.google.android.gms.maps.model.LatLng

class PlaceModel() {
    var id: Int = 0
    var placeId: String? = null
    var distance: Double? = null
    /**
     * Starts empty and mutable, so callers can add types in place.
     */
    var types: MutableList<String> = ArrayList()
    // User attributes
    var isFaved = false

    var isPOI = false
    var name: String? = null
    var givenName: String? = null
    var street: String? = null
    @JvmField var number: String? = null
    @JvmField var city: String? = null
    var service: String? = null
    @JvmField var zipCode: String? = null
    private var batiment: String? = null
    private var departement: String? = null
    var etage: Int = 0
    private var driver_message: String? = null

    // todo: voir isPOI et zipCode et etage voir service ...
    var latitude: Double = 0.0
    /**
     * Both coordinates default to 0.0, so latLng gives (0.0, 0.0) until they are set.
     */
    var longitude: Double = 0.0

    constructor(place_id: String?, name: String?, street: String?, is_faved: Boolean) : this() {
        placeId = place_id
        this.name = name
        this.street = street
        isFaved = is_faved
    }

    fun setNumber(number: String?){
        this.number = number
    }
    /**
     * An unset number reads as "", while the field itself stays null.
     */
    fun getNumber(): String{
        return number ?: ""
    }

    fun setZipCode(zipCode: String?){
        this.zipCode = zipCode
    }

    fun getZipCode(): String{
        return zipCode ?: ""
    }

    /**
     * Unlike getNumber and getZipCode, this returns null unchanged.
     */
    fun getCity(): String? {
        return city
    }

    fun setCity(city: String?) {
        this.city = city
    }

    fun getBatiment(): String? {
        return batiment
    }

    fun setBatiment(batiment: String?) {
        this.batiment = batiment
    }

    fun getDepartement(): String? {
        return departement
    }

    fun setDepartement(departement: String?) {
        this.departement = departement
    }

    fun getDriver_message(): String? {
        return driver_message
    }

    fun setDriver_message(driver_message: String?) {
        this.driver_message = driver_message
    }

    /**
     * Each read makes a new LatLng, so a value taken earlier does not follow later coordinate
     * changes.
     */
    val latLng: LatLng
        get() = LatLng(latitude, longitude)

    override fun toString(): String {
        // Number and zipCode do not appear in this text.
        return "PlaceModel(id=$id, placeId=$placeId, distance=$distance, types=$types, isFaved=$isFaved, isPOI=$isPOI, name=$name, givenName=$givenName, street=$street, city=$city, service=$service, batiment=$batiment, etage=$etage, departement=$departement, driver_message=$driver_message, latitude=$latitude, longitude=$longitude)"
    }


}
