/*
 * Holds the field names read from a location result: id, review count, distance, rating and its
 * image, coordinates, name, web URL, category and address object. Two nested classes hold the keys
 * inside the category and address objects.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing trip advisor
 */
public class TripAdvisor {

	public static final String ID = "location_id";
	public static final String NUM_REVIEWS = "num_reviews";
	public static final String DISTANCE = "distance";
	public static final String RATING = "rating";
	
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String RATING_IMG = "rating_image_url";
	
	public static final String NAME = "name";
	public static final String WEB_URL = "web_url";
	
	public static final String TAG = "trip_advisor_tag";
	
	public static final String CATEGORY = "category";
	/**
	 * Inner classes are not static, but their compile-time String constants can still be read
	 * without an instance.
	 */
	public class Category {
		public static final String NAME = "name";
	}
	
	public static final String ADDRESS_OBJ = "address_obj";
	/**
	 * Holds the keys read inside the object named by ADDRESS_OBJ.
	 */
	public class AddressObj {
		public static final String CITY = "city";
		public static final String STREET1  = "street1";
	}

}
