/*
 * Path, two tags and field names for radar requests: position, radius, constraints, a maximum cab
 * count, ETA options and states, with a taxis key for the results.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing Radar
 */
public class Radar {

    public static final String ADDRESS = "/status/radar.php";
    public static final String TAG = "radar";
    /**
     * A second tag for the same path, so ETA radar requests can be told apart from plain ones by
     * tag.
     */
    public static final String TAG_ETA = "radarEta";

    public static final String LAT = "latitude";
    public static final String LNG = "longitude";
    public static final String TAXIS = "taxis";

    /**
     * The constant is named NB_MAX, but the key sent is "nb_cabs".
     */
    public static final String NB_MAX = "nb_cabs";
    public static final String RADIUS = "radius";
    public static final String CONSTRAINTS = "constraints";
    public static final String ETA = "eta_enabled";
    public static final String MIN_ETA = "mineta";
    public static final String STATES = "states";
}
