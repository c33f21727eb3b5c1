/*
 * Path, tag and field names for reading the state of bookings. They cover the ride state and its
 * description, the booking identifiers and company, and a taxi's position, state, ETA and color,
 * make and model.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing state of bookings
 */
public class ReadMobile {

    public static final String URL_READ = "/booking/read_mobile";
    public static final String TAG_READ = "read_mobile";

    /**
     * Ride-level state keys carry a "ride_" prefix, while STATE below is the plain key used for
     * the taxi.
     */
    public static final String RIDE_STATE = "ride_state";
    public static final String RIDE_STATE_DESCRIPTION = "ride_state_description";
    public static final String ID_RESERVATION = "id_reservation";
    public static final String REFERENCE = "reference";
    public static final String COMPANY = "company_name";

    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TAXI = "taxi";
    public static final String STATE = "state";
    public static final String ETA = "eta";
    public static final String COLOR = "color";
    public static final String MAKE = "make";
    public static final String MODEL = "model";
    public static final String DESCRIPTION = "description";

}
