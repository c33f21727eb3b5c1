/*
 * Path, tag and field names for reading points of interest, including a radius key and two
 * coordinate key styles.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing POI
 */
public class Poi {

	/*
	 * Read POI : status/poi
	 */

	public static final String URL_READ = "/status/poi";
	public static final String TAG_READ = "poi";

	public static final String NAME = "name";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String CITY = "city";
	public static final String CODES = "codes";
	public static final String POI = "poi";
	public static final String VICINITY = "vicinity";

	public static final String RADIUS = "radius";

	/**
	 * Short "lat" and "lng" keys sit next to the long LATITUDE and LONGITUDE keys above, so each
	 * payload must be read with the style it actually uses.
	 */
	public static final String LAT = "lat";
	public static final String LNG = "lng";

}
