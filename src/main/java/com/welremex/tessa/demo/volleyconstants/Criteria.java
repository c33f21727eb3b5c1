/*
 * Holds the field names of a rating criterion, plus the path, tag and fields for adding a rating
 * and for reading ratings.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing criteria
 */
public class Criteria {

	public static final String ID = "id_criterion";
	public static final String NAME = "name";
	public static final String LANGUAGE = "language";

	// ADD RATE CRITERION
	public static final String URL_ADD = "/booking/rate_booking";
	public static final String TAG_ADD = "rate_booking";
	public static final String ID_TRIP = "id_reservation";
	public static final String RATE = "rate";
	public static final String COMMENTS = "comments";

	// GET RATINGS
	public static final String URL_READ = "/booking/read_ratings.php";
	public static final String TAG_READ = "read_ratings";
	public static final String RATINGS = "ratings";

}
