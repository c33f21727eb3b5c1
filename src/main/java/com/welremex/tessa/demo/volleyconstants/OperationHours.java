package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for fetching company's opening and closing hours
 */
public class OperationHours {

	public static final String ADDRESS = "/admin/operation_hours.php";

	public static final String TAG = "operation_hours";

	/**
	 * These keys differ from Variables.GIE_START_ORDER_TIME/GIE_END_ORDER_TIME.
	 */
	public static final String START = "starttime";
	public static final String END = "endtime";
	
}
