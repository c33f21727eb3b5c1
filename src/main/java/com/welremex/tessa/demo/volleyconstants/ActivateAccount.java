/*
 * Endpoint path, request tag and code parameter name for account activation.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing Activate Account
 */
public class ActivateAccount {

	public static final String ADDRESS = "/admin/activate_account.php";

	public static final String TAG = "activate_account";
	public static final String CODE = "code";

}
