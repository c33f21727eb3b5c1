/*
 * Path, tag and field names for updating the account, including address parts and a new password.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing Update Account and User information
 */
public class UpdateAccount {

    public static final String ADDRESS = "/admin/update_account.php";
    public static final String TAG = "update_account";


    public static final String ADDRESS_NAME = "address";
    public static final String ADDRESS_NUM = "street_number";
    public static final String CITY = "city";
    /**
     * The key is "newpassword", with no underscore, unlike most other keys.
     */
    public static final String NEW_PASSWORD = "newpassword";

}
