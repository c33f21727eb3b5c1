/*
 * Shared result codes and Intent/Bundle keys for the geocoding service and its callers. Most keys
 * prefix a fixed package string, while POINT_ON_MAP and LATLNG are plain names.
 */
package com.welremex.tessa.demo.utils;

public class GeocodingConstants {
    /**
     * Result codes passed to ResultReceiver.send: 0 when an address is found, 1 for any failure.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    public static final String PACKAGE_NAME = "fr.tessa.netcab";
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final String RESULT_DATA_KEY_CITY = PACKAGE_NAME + ".RESULT_DATA_KEY_CITY";
    public static final String RESULT_DATA_KEY_NUMBER = PACKAGE_NAME + ".RESULT_DATA_KEY_NUMBER";
    public static final String RESULT_DATA_KEY_BOOL = PACKAGE_NAME + ".RESULT_DATA_KEY_BOOL";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    public static final String TEXT_EDIT_FROM = PACKAGE_NAME + ".TEXT_EDIT_FROM";
    public static final String POINT_ON_MAP = "pointOnMap";
    public static final String LATLNG = "latlng";
}
