/*
 * Keeps favourite places and order-in-progress trips in two SQLite tables through one shared
 * helper. Favourites are written with addPlace, listed with getAllPlaces or getPlaceIds and
 * removed with deletePlace. A trip is saved with addCurrentTrip under its model id, renamed to the
 * server's id by updateTrip or updateBookingTrip, read with getCurrentTrip and removed with
 * deleteCurrentTrip. A version change drops both tables, and resetDatabase empties them.
 */
package com.welremex.tessa.demo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welremex.tessa.demo.model.CurrentTripModel;
import com.welremex.tessa.demo.model.PlaceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the favourite places and of the trip being ordered. One instance per application.
 * A trip row is keyed "0" (immediate ride) or "-1" (booking) until the server gives its
 * id_reservation.
 */
public class SqlDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "local_data.db";
    /**
     * Raising this version makes onUpgrade run, which deletes all stored favourites and trips.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_PLACES = "places";
    private static final String TABLE_CURRENT_TRIP = "current_trip";

    /**
     * Placeholder keys are strings because the trip id column is TEXT.
     */
    private static final String IMMEDIATE_TRIP_ID = "0";
    private static final String BOOKING_TRIP_ID = "-1";

    private static SqlDatabase instance;
    private final Context mContext;

    public static synchronized SqlDatabase getInstance(Context context) {
        // The application context is kept, so the shared instance does not hold on to an activity.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.mContext != appContext) {
            instance = new SqlDatabase(appContext);
        }
        return instance;
    }

    private SqlDatabase(Context context) {
        // A null cursor factory gives the default SQLite cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY is the row's rowid, so the same id always refers to one
        // favourite.
        db.execSQL("CREATE TABLE " + TABLE_PLACES + " ("
                + "id INTEGER PRIMARY KEY, "
                + "place_id TEXT, "
                + "given_name TEXT, "
                + "name TEXT, "
                + "street TEXT, "
                + "number TEXT, "
                + "city TEXT, "
                + "zip_code TEXT, "
                + "latitude REAL, "
                + "longitude REAL)");
        // The trip id is TEXT so the placeholder keys and the server's reservation ids share one
        // column; price, passengers and luggages are stored as text too.
        db.execSQL("CREATE TABLE " + TABLE_CURRENT_TRIP + " ("
                + "id TEXT PRIMARY KEY, "
                + "payment TEXT, "
                + "price TEXT, "
                + "passengers TEXT, "
                + "luggages TEXT, "
                + "from_str TEXT, "
                + "from_lat REAL, "
                + "from_lng REAL, "
                + "to_str TEXT, "
                + "to_lat REAL, "
                + "to_lng REAL, "
                + "comment TEXT, "
                + "constraints TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: old tables are dropped and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLACES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENT_TRIP);
        onCreate(db);
    }

    /**
     * Empties every table (log out).
     */
    public void resetDatabase() {
        // A null where clause deletes every row; the tables themselves remain.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PLACES, null, null);
        db.delete(TABLE_CURRENT_TRIP, null, null);
    }

    // FAVORITES

    /**
     * Stores a favourite; a favourite with the same id is replaced.
     */
    public void addPlace(PlaceModel place) {
        ContentValues values = new ContentValues();
        values.put("id", place.getId());
        values.put("place_id", place.getPlaceId());
        values.put("given_name", place.getGivenName());
        values.put("name", place.getName());
        values.put("street", place.getStreet());
        values.put("number", place.getNumber());
        values.put("city", place.getCity());
        values.put("zip_code", place.getZipCode());
        values.put("latitude", place.getLatitude());
        values.put("longitude", place.getLongitude());
        // CONFLICT_REPLACE deletes any row with the same id before inserting, so saving a
        // favourite again overwrites it.
        getWritableDatabase().insertWithOnConflict(TABLE_PLACES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deletePlace(int idFavorite) {
        // An id that is not stored deletes nothing.
        getWritableDatabase().delete(TABLE_PLACES, "id = ?", new String[]{String.valueOf(idFavorite)});
    }

    /**
     * Every stored favourite, marked as faved. Empty when there is none.
     */
    public List<PlaceModel> getAllPlaces() {
        List<PlaceModel> places = new ArrayList<>();
        // Rows come back sorted by id ascending.
        Cursor cursor = getReadableDatabase().query(TABLE_PLACES, null, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                PlaceModel place = new PlaceModel();
                place.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                place.setPlaceId(cursor.getString(cursor.getColumnIndexOrThrow("place_id")));
                place.setGivenName(cursor.getString(cursor.getColumnIndexOrThrow("given_name")));
                place.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                place.setStreet(cursor.getString(cursor.getColumnIndexOrThrow("street")));
                place.setNumber(cursor.getString(cursor.getColumnIndexOrThrow("number")));
                place.setCity(cursor.getString(cursor.getColumnIndexOrThrow("city")));
                place.setZipCode(cursor.getString(cursor.getColumnIndexOrThrow("zip_code")));
                place.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
                place.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
                // Every row of this table is a favourite, so each model is marked faved.
                place.setFaved(true);
                places.add(place);
            }
        } finally {
            cursor.close();
        }
        return places;
    }

    /**
     * The Google place_id of every favourite that has one.
     */
    public List<String> getPlaceIds() {
        List<String> ids = new ArrayList<>();
        // Favourites without a place_id are skipped; two favourites with the same place_id give
        // the id twice.
        Cursor cursor = getReadableDatabase().query(TABLE_PLACES, new String[]{"place_id"},
                "place_id IS NOT NULL", null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    // CURRENT TRIP

    public void addCurrentTrip(CurrentTripModel trip) {
        ContentValues values = new ContentValues();
        // The id is stored as text: an id of 0 becomes "0", the immediate-ride key used by
        // updateTrip and deleteCurrentTrip(null).
        values.put("id", String.valueOf(trip.getId()));
        values.put("payment", trip.getPayment());
        values.put("price", trip.getPrice());
        values.put("passengers", trip.getPassengers());
        values.put("luggages", trip.getLuggages());
        values.put("from_str", trip.getFromStr());
        values.put("from_lat", trip.getFromPos_lat());
        values.put("from_lng", trip.getFromPos_lng());
        values.put("to_str", trip.getToStr());
        values.put("to_lat", trip.getToPos_lat());
        values.put("to_lng", trip.getToPos_lng());
        values.put("comment", trip.getComment());
        values.put("constraints", trip.getConstraints());
        // Replace on conflict, so saving a trip again under the same id overwrites the earlier
        // row.
        getWritableDatabase().insertWithOnConflict(TABLE_CURRENT_TRIP, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Gives the pending immediate ride its server id.
     */
    public void updateTrip(String idReservation) {
        renameTrip(IMMEDIATE_TRIP_ID, idReservation);
    }

    /**
     * Gives the pending booking its server id.
     */
    public void updateBookingTrip(String idReservation) {
        renameTrip(BOOKING_TRIP_ID, idReservation);
    }

    private void renameTrip(String oldId, String newId) {
        ContentValues values = new ContentValues();
        values.put("id", newId);
        // Only the key changes; with CONFLICT_REPLACE, a row already holding the new id is removed
        // first, and when no row has the old id nothing happens.
        getWritableDatabase().updateWithOnConflict(TABLE_CURRENT_TRIP, values, "id = ?",
                new String[]{oldId}, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored trip with this id; a trip with empty fields when none is stored.
     */
    public CurrentTripModel getCurrentTrip(String idReservation) {
        CurrentTripModel trip = new CurrentTripModel();
        Cursor cursor = getReadableDatabase().query(TABLE_CURRENT_TRIP, null, "id = ?",
                new String[]{idReservation}, null, null, null);
        try {
            // The id is the primary key, so at most one row matches.
            if (cursor.moveToFirst()) {
                trip.setPayment(cursor.getString(cursor.getColumnIndexOrThrow("payment")));
                trip.setPrice(cursor.getString(cursor.getColumnIndexOrThrow("price")));
                trip.setPassengers(cursor.getString(cursor.getColumnIndexOrThrow("passengers")));
                trip.setLuggages(cursor.getString(cursor.getColumnIndexOrThrow("luggages")));
                trip.setFromStr(cursor.getString(cursor.getColumnIndexOrThrow("from_str")));
                trip.setFromPos_lat(cursor.getDouble(cursor.getColumnIndexOrThrow("from_lat")));
                trip.setFromPos_lng(cursor.getDouble(cursor.getColumnIndexOrThrow("from_lng")));
                trip.setToStr(cursor.getString(cursor.getColumnIndexOrThrow("to_str")));
                trip.setToPos_lat(cursor.getDouble(cursor.getColumnIndexOrThrow("to_lat")));
                trip.setToPos_lng(cursor.getDouble(cursor.getColumnIndexOrThrow("to_lng")));
                trip.setComment(cursor.getString(cursor.getColumnIndexOrThrow("comment")));
                trip.setConstraints(cursor.getString(cursor.getColumnIndexOrThrow("constraints")));
            }
        } finally {
            cursor.close();
        }
        return trip;
    }

    /**
     * Deletes the trip with this id; without an id, the immediate ride not yet known to the server.
     */
    public void deleteCurrentTrip(String idReservation) {
        // A null id maps to the immediate placeholder "0"; the booking placeholder "-1" is removed
        // only when passed explicitly.
        String id = idReservation == null ? IMMEDIATE_TRIP_ID : idReservation;
        getWritableDatabase().delete(TABLE_CURRENT_TRIP, "id = ?", new String[]{id});
    }
}
