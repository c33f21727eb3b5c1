package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing lost password
 */
public class ForgotPassword {

	/**
	 * Path and tag for password recovery.
	 */
	public static final String ADDRESS_READ = "/admin/lost_password.php";

	public static final String TAG_READ = "lost_password";

}
