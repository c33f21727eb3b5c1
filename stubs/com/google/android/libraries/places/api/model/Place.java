// Stand-in for the Places SDK for Android (com.google.android.libraries.places.api.model): a place
// as fetched by PlacesClient.fetchPlace; only the requested fields are set (others are null).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class Place {
    public enum Field { ID, NAME, TYPES, LAT_LNG, ADDRESS }

    /** Place types; every web-service type other than those named here is OTHER. */
    public enum Type { POINT_OF_INTEREST, OTHER }

    private final String id, name, address;
    private final LatLng latLng;
    private final List<Type> types;

    /** Made by the stand-in PlacesClient from a place-details answer. */
    public Place(String id, String name, String address, LatLng latLng, List<Type> types) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public List<Type> getTypes() {
        return types;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + ", types=" + types + "}";
    }
}
