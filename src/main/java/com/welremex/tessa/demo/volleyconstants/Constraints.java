/*
 * Path, request tag and field names for reading constraints; the path has no .php suffix.
 */
package com.welremex.tessa.demo.volleyconstants;

public class Constraints {

	public static final String URL_READ = "/status/constraints";

	public static final String TAG_READ = "constraints";

	public static final String NAME = "name";
	public static final String LANGUAGE = "language";
	public static final String MASK = "mask";
}
