/*
 * Holds the request tags, field names, endpoint paths and default result paths for card creation,
 * listing and deletion. The upper-case names form one group of keys (card number, expiry, CVC,
 * holder name, PSPID, SHASIGN, order id, accept and exception URLs). Paths for reading and
 * deleting saved cards come last.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing credit card
 */
public class CreditCard {

    /**
     * This tag follows a different naming pattern from the read and delete tags below it.
     */
    public static final String TAG_CREATE = "VolleyCCResquest";
    public static final String TAG_READ = "read_cards";
    public static final String TAG_DELETE = "delete_card";

    public static final String ID = "id_alias";
    public static final String NUMBER = "CARDNO";
    public static final String DATE = "ED";
    public static final String CODE = "CVC";
    public static final String NAME = "CN";

    public static final String ALIASES = "aliases";

    public static final String PSPID = "PSPID";
    public static final String SHASIGN = "SHASIGN";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String ORDERID = "ORDERID";

    /**
     * These two are default path values, while ACCEPTURL and EXCEPTIONURL below are the key names
     * those values are sent under.
     */
    public static final String EXCEPTIONURL_DEFAULT = "/admin/create_card_nok";
    public static final String ACCEPTURL_DEFAULT = "/admin/create_card_ok";

    public static final String ACCEPTURL = "ACCEPTURL";
    public static final String EXCEPTIONURL = "EXCEPTIONURL";
    public static final String ALIASPERSISTEDAFTERUSE = "ALIASPERSISTEDAFTERUSE";
    public static final String BRAND = "BRAND";

    /**
     * Only read and delete have paths here; creation has a tag but no path constant in this class.
     */
    public static final String ADDRESS_READ = "/admin/read_cards.php";
    public static final String ADDRESS_DELETE = "/admin/delete_card.php";

}
