package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing Delete Account
 */
public class DeleteAccount {

    /**
     * Path and tag for account deletion.
     */
    public static final String ADDRESS = "/admin/delete_account.php";
    public static final String TAG = "delete_account";

}
