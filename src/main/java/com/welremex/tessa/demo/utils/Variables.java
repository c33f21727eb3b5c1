/*
 * Gathers string keys, numeric codes and process-wide mutable state as static members, so any
 * class can read or write them without creating an instance. The final String constants are key
 * names, grouped by the comments beside them. The int codes select the application level, the
 * payment method and an intent request code. The non-final fields (current activity, location,
 * last request tag/address/interface/data, places session token, constraint, partner, card and
 * address lists, login and running flags) stay null, false or empty until other code assigns or
 * fills them. Nothing here synchronizes access to that state.
 */
package com.welremex.tessa.demo.utils;

import android.location.Location;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.model.AddressModel;
import com.welremex.tessa.demo.model.CardModel;
import com.welremex.tessa.demo.model.ConstraintModel;
import com.welremex.tessa.demo.model.TripAdvisorModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Variables {

	// Enregistre le niveau d'application
	public static final int APP_LEVEL_DEV = 0;
	public static final int APP_LEVEL_TEST = 1;
	public static final int APP_LEVEL_PROD = 2;
	/**
	 * APP_LEVEL is a compile-time constant equal to 2, so comparisons against it are inlined into
	 * the classes that use it, and changing the level means recompiling those classes too.
	 */
	public static final int APP_LEVEL = APP_LEVEL_PROD;

	//Variables alias
	public static String ALIAS_PSPID, ALIAS_URL, ALIAS_SECRET;

	// Activit√© actuelle

	public static BaseActivity BASE_ACTIVITY;
	/**
	 * Static reference fields start as null, so readers must handle LOCATION and BASE_ACTIVITY
	 * being unset before the first assignment.
	 */
	public static Location LOCATION;

	public static final String LOGIN_STR = "login_str";

	// Components (Fragment and Activity)
	public static final String ESTIMATED_PRICE = "estimated_price";
	public static final String ESTIMATED_PRICE_RATE = "estimated_price_rate";
	public static final String PASS_MAX_MESS = "message_pax";
	public static final String PASS_MAX_BLOCK = "block_pax";
	public static final String PASS_MAX = "pax_max";
	public static final String DEST_REQUIRED = "dst_obl";
	public static final String PASS_OBL = "pax_obl";
	public static final String CREDIT_CARD = "credit_card";
	public static final String CURR_TRIP = "current_trip";
	public static final String LAST_TRIP = "last_trip";
	public static final String RATE_TRIP = "rateTrip";
	public static final String PLACES_EXCL = "places_excl";
	public static final String COMPANY_TIMEZONE = "company_timezone";
	public static final String ACCESS_LOCATION = "access_location";
	public static final String GET_CONTACTS = "get_contacts";
	public static final String CALENDAR = "calendar_publish";
	public static final String CB_MIN = "cb_min";
	/**
	 * Payment methods are plain ints, 0 for money and 1 for credit card, not an enum, so any other
	 * int will also compile where one is expected.
	 */
	public static final int PAYMENT_MONEY = 0;
	public static final int PAYMENT_CREDIT_CARD = 1;
	public static final String LOGOS_PATH = "netcabLogos";
	public static final String LOGO_MENU = "logo_menu";
	public static final String LOGO_START = "logo_start";
	public static final String LEGAL_NOT = "legal_not";
	public static final String CGV_INFO = "cgv_info";
	public static final String CGV_URL = "cgv_url";
	public static final String CGV_ACC = "cgv_acc";
	public static final String FIXED_PRICE = "fixed_price";
	public static final String HIDE_TAXI_NUMBER = "hide_taxi_number";
	public static final String MINUTE_RANGE_FOR_DUPLICATE = "minutes_range_for_duplicate";

	// INTENTS
	public static class Intent {
		public static class RequestCode {
			/**
			 * Being a compile-time constant, 1010 can serve as a switch case when matching
			 * returned request codes.
			 */
			public static final int REQUEST_DUPLICATE_TRIP = 1010;
		}
	}

	// PREFS
	public static final String NOTIFICATIONS_ENABLED = "notifications";
	public static final String PAYMENT_METHOD = "paiement_method";
	public static final String APP_STATE = "app_state";
	public static final String REGID = "regId";

	// VARIABLES LOCATION
	public static final String LAT = "latitude";
	public static final String LNG = "longitude";
	public static final String ADDRESS = "address";

	// GOOGLE API KEY
	public static final String GOOGLE_API_KEY = "gapi_key";

	// SuperGIE variables
	public static final String GIE_NAME = "gie_name";
	public static final String GIE_NIGHT_PRICE_START = "night_price_start";
	public static final String GIE_NIGHT_PRICE_END = "night_price_end";
	public static final String GIE_EMAIL = "gie_email";
	public static final String GIE_PHONE = "gie_phone";
	public static final String GIE_WEBSITE = "gie_website";
	public static final String GIE_ADDRESS = "gie_address";
	public static final String GIE_DESCRIPTION = "gie_description";
	public static final String GIE_END_ORDER = "gie_end_order";
	public static final String GIE_START_ORDER_TIME = "heureservicedebut";
	public static final String GIE_END_ORDER_TIME = "heureservicefin";
	public static final String GIE_CB = "gie_cb";
	public static final String GIE_RESA_HOUR_START = "resa_hour_start";
	public static final String GIE_RESA_HOUR_END = "resa_hour_end";

	/**
	 * LAST_TAG, LAST_ADDRESS, LAST_INTERFACE and LAST_DATA are four separate fields with no lock,
	 * so a reader can see a mix of values from two different writes.
	 */
	public static String LAST_TAG, LAST_ADDRESS;
	public static VolleyInterface LAST_INTERFACE; 
	public static HashMap<String, Object> LAST_DATA;
	
	// Msg variables
	public static final String MESSAGE_INFO_TITLE = "messageInfoTitle";
	public static final String MESSAGE_INFO_MESSAGE = "messageInfoMessage";

	// TripAdvisor key
	public static final String TRIP_ADVISOR_KEY = "tripadvisor_key";

	public static class PLACES {
		/**
		 * Stays null until some code assigns a token.
		 */
		public static AutocompleteSessionToken sessionToken;
		public static class AEROPORT {
			/**
			 * These fields are not final, so the reload distance, radius and keys can be changed
			 * at runtime; airports use 15 and 30000, train stations 10 and 20000.
			 */
			public static int	DISTANCE_TO_RELOAD = 15;
			public static int RADIUS = 30000;
			public static String LAST_POS_LAT = "lst_pos_air_lat";
			public static String LAST_POS_LNG = "lst_pos_air_lng";
			public static String TYPE = "airport";
			public static String LAST_SEARCH_RESULTS = "last_air_srch_res";
		}
		public static class TRAIN {
			public static int DISTANCE_TO_RELOAD = 10;
			public static int RADIUS = 20000;
			public static String LAST_POS_LAT = "lst_pos_train_lat";
			public static String LAST_POS_LNG = "lst_pos_train_lng";
			public static String TYPE = "train_station";
			public static String LAST_SEARCH_RESULTS = "last_train_srch_res";
		}

	}

	// POI
	public static class POI {
		/**
		 * Also not final, unlike the key constants above it.
		 */
		public static int RADIUS = 100;
		public static class TYPES {
			public static String IMM = "IMM";
		}
	}

	// LISTS
	public static final String POI_LIST = "poi_list";
	/**
	 * Shared mutable lists start empty; ArrayList is not thread-safe, so concurrent modification
	 * needs outside coordination.
	 */
	public static List<ConstraintModel> CONTRAINT_MAP = new ArrayList<>();
	public static List<TripAdvisorModel> PARTNERS_MAP = new ArrayList<>();
	public static boolean GONE_ACTIVATE_LOCATION = false;

	// Global variables
	public static boolean IS_LOGGED_IN = false;
	public static boolean IS_APP_RUNNING = false;

	/**
	 * Declared as ArrayList, not List, so callers may rely on ArrayList-specific methods.
	 */
	public static ArrayList<CardModel> CREDIT_CARDS = new ArrayList<>();
	public static ArrayList<AddressModel> ADDRESSES = new ArrayList<>();

}
