package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing google api key
 */
public class GoogleApiKey {

	public static final String KEY = "key";
	/**
	 * Same string as Variables.GOOGLE_API_KEY.
	 */
	public static final String TAG_READ = "gapi_key";
	public static final String URL_READ = "/admin/gapi_key";
	
}
