package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing forgotten activation code
 */
public class LostActivationCode {

	/**
	 * Path and tag for resending an activation code.
	 */
	public static final String ADDRESS = "/admin/lost_activation_code.php";

	public static final String TAG = "lost_activation_code";

}
