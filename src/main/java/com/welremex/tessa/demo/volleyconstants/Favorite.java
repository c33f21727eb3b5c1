/*
 * Holds the create, read and delete paths for favorite places, a tag for each, and the field names
 * of one favorite: id, name, address parts, coordinates and place id.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing favorites
 */
public class Favorite {

    public static final String ADDRESS_ADD = "/status/create_favorite.php";
    public static final String ADDRESS_READ = "/status/read_favorites.php";
    public static final String ADDRESS_REMOVE = "/status/delete_favorite.php";

    public static final String TAG_ADD = "create_favorite";
    public static final String TAG_READ = "read_favorites";
    public static final String TAG_REMOVE = "delete_favorite";

    public static final String ID = "id_favorite";
    public static final String NAME = "name";
    public static final String ADDRESS = "address";
    public static final String STREET_NUMBER = "street_number";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String CITY = "city";
    /**
     * This is the only place-id key among the favorite fields; the others describe the address and
     * its coordinates.
     */
    public static final String PLACE_ID = "place_id";

}
