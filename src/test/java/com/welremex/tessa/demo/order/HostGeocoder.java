package com.welremex.tessa.demo.order;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder, the host's part: it knows the addresses a test gives it and answers every
 * Geocoder the app creates with the nearest one (reverse) or those whose text holds the name.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    private static final List<Address> KNOWN = new ArrayList<>();

    /** Teaches the geocoder one address; returns it. */
    static Address know(String number, String street, String zip, String city, double lat, double lng) {
        Address a = new Address(Locale.FRANCE);
        a.setSubThoroughfare(number);
        a.setThoroughfare(street);
        a.setPostalCode(zip);
        a.setLocality(city);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setAddressLine(0, (number == null ? "" : number + " ") + street + ", " + zip + " " + city);
        KNOWN.add(a);
        return a;
    }

    @Resetter
    public static void reset() {
        KNOWN.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> list = new ArrayList<>(KNOWN);
        list.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)));
        return list.subList(0, Math.min(max, list.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> list = new ArrayList<>();
        for (Address a : KNOWN)
            if (a.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT).trim()) && list.size() < max) list.add(a);
        return list;
    }
}
