/*
 * Holds the create, read, update and delete endpoint paths for invoicing addresses, a request tag
 * for each path, and the field names that describe one address.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing Address invoice
 */
public class Address {

	public static final String ADDRESS_CREATE = "/admin/create_invoicing_account.php";
	public static final String ADDRESS_READ = "/admin/read_invoicing_accounts.php";
	public static final String ADDRESS_UPDATE = "/admin/update_invoicing_account.php";
	public static final String ADDRESS_DELETE = "/admin/delete_invoicing_account.php";

	public static final String TAG_CREATE = "create_address";
	public static final String TAG_READ = "read_addresses";
	public static final String TAG_UPDATE = "update_invoicing_account";
	public static final String TAG_DELETE = "delete_invoicing_account";

	/**
	 * The same "id_client" string is Booking.ID_ADDRESS, so an address is referenced by this name
	 * in booking requests as well.
	 */
	public static final String ID = "id_client";
	public static final String ADDRESS = "address";
	public static final String CITY = "city";
	public static final String STREET_NUMBER = "street_number";
	public static final String POSTAL_CODE = "postal_code";
	public static final String PHONE = "phone";
	public static final String COMPANY = "name_or_company";
	public static final String EMAIL = "email";

}
