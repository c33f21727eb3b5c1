/*
 * Maps numeric result codes to names, grouped as general, account, configuration and booking
 * errors. SUCCESS is 0. The numbering has gaps at 6-7, 29-34, 40, 47-53 and 55-64, so a received
 * code can match none of these constants. Since all are compile-time int constants, they can be
 * used directly as switch cases.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for response error codes
 */
public class ErrorCodes {

	/**
	 * Zero is the only non-error value; every other constant here is positive.
	 */
	public final static int SUCCESS = 0;
	
	// GENERAL ERROR
	public final static int DATABASE_CONNECTION = 1;
	public final static int TAXI_PARAMETERS = 2;
	public final static int COMPANY_NOT_FOUND = 3;
	public final static int COMPANY_DISABLED = 4;
	public final static int TAXI_DATABASE_CONNECTION = 5;

    // ACCOUNT MANAGEMENT ERROR
	public final static int NEW_USER_CREATION = 8;
	public final static int ALREADY_EXIST = 9;
	public final static int EMAIL_USED_BY_ANOTHER_ACCOUNT = 10;
	public final static int PHONE_NUMBER_BLACKLISTED = 11;

	public final static int SMS_NOT_SENT = 12;
	public final static int SELECT_USER_ERROR = 13;
	public final static int USER_DOESNT_EXIST = 14;
	public final static int PASSWORD_DOESNT_MATCH = 15;
	public final static int USER_ACCOUNT_IS_DISABLED = 16;
	public final static int ACCOUNT_NOT_ACTIVATED = 17;
	public final static int MANDATORY_PARAMETER = 18;
	public final static int TOKEN_FACEBOOK = 19;
	public final static int TOKEN_GOOGLE = 20;
	public final static int UPDATE_ACCOUNT_ERROR = 21;
	public final static int DELETE_ACCOUNT_ERROR = 22;
	/**
	 * A reservation error numbered 23 sits inside the account-management block, apart from the
	 * booking codes 54, 65 and 66.
	 */
	public final static int RESERVATION_CREATION_ERROR_2 = 23;
	public final static int ACCOUNT_ACTIVATION_ERROR = 24;
	public final static int ACTIVATION_CODE_MISMATCH = 25;
	public final static int CANT_FIND_USER_ACCOUNT = 26;
	public final static int ACTIVATION_SENDING_REACHED_MAXIMUM = 27;
	public final static int LOGIN_ERROR = 28;

	// General : hours of operation and google key
	public final static int NO_INVOICING_ACCOUNT = 35;
	public final static int HOURS_OF_OPERATIONS_UNDEFINED = 36;
	public final static int HOURS_OF_OPERATIONS_ERROR = 37;
	public final static int ERROR_READING_GOOGLE_API_KEY= 38;
	public final static int CONSTRAINTS_READING_ERROR = 39;
	public final static int ERROR_READING_STATION_LIST = 41;
	public final static int FAVORITE_CREATION_ERROR = 42;
	public final static int FAVORITE_DELETION_ERROR = 43;
	public final static int FAVORITES_READING_ERROR = 44;
	public final static int CANT_RECIEVE_COMPANY = 45;
	public final static int CANT_RECIEVE_SECTOR = 46;

	// BOOKING ERROR
	public final static int ERROR_CANCELING_BOOKING = 54;
	/**
	 * Destination errors jump from 54 to 65 and 66, with nothing defined in between.
	 */
	public final static int ERROR_DESTINATION_ZONE = 65;
	public final static int ERROR_DESTINATION = 66;
	
}
