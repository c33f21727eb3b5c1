/*
 * Path, tag and field names for reading parameters as name and value pairs.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing parameters
 */
public class Parameters {
	
	/**
	 * Read parameters
	 */
	public static final String URL = "/admin/read_parameters.php";
	
	public static final String NAME = "name";
	public static final String VALUE = "value";
	
	public static final String TAG = "read_parameters";
	
}
