/*
 * Plain holder for the trip being ordered, with getters and setters only. Amounts and counts are
 * kept as strings, and each end of the trip is kept as a text label plus separate latitude and
 * longitude doubles.
 */
package com.welremex.tessa.demo.model;

/**
 * The trip being ordered, as stored locally by SqlDatabase to rebuild the recap.
 * id is 0 for an immediate ride and -1 for a booking until the server id is known.
 */
public class CurrentTripModel {

    /**
     * An int field starts at 0, so a model built with the no-argument constructor and never given
     * an id reads as an immediate ride.
     */
    private int id;
    private String payment;
    /**
     * Price, passenger and luggage counts are strings, so callers parse them before any
     * arithmetic.
     */
    private String price;
    private String passengers;
    private String luggages;
    private String fromStr;
    private String toStr;
    private String comment;
    /**
     * Options of the ride, kept as one string rather than a list.
     */
    private String constraints;
    /**
     * Unset coordinates default to 0.0, which is a valid position; code cannot tell "not set" from
     * a real point at 0,0 by value alone.
     */
    private double fromPos_lat;
    private double fromPos_lng;
    private double toPos_lat;
    private double toPos_lng;

    public CurrentTripModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPassengers() {
        return passengers;
    }

    public void setPassengers(String passengers) {
        this.passengers = passengers;
    }

    public String getLuggages() {
        return luggages;
    }

    public void setLuggages(String luggages) {
        this.luggages = luggages;
    }

    public String getFromStr() {
        return fromStr;
    }

    public void setFromStr(String fromStr) {
        this.fromStr = fromStr;
    }

    public String getToStr() {
        return toStr;
    }

    public void setToStr(String toStr) {
        this.toStr = toStr;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getConstraints() {
        return constraints;
    }

    public void setConstraints(String constraints) {
        this.constraints = constraints;
    }

    public double getFromPos_lat() {
        return fromPos_lat;
    }

    public void setFromPos_lat(double fromPos_lat) {
        this.fromPos_lat = fromPos_lat;
    }

    public double getFromPos_lng() {
        return fromPos_lng;
    }

    public void setFromPos_lng(double fromPos_lng) {
        this.fromPos_lng = fromPos_lng;
    }

    public double getToPos_lat() {
        return toPos_lat;
    }

    public void setToPos_lat(double toPos_lat) {
        this.toPos_lat = toPos_lat;
    }

    public double getToPos_lng() {
        return toPos_lng;
    }

    public void setToPos_lng(double toPos_lng) {
        this.toPos_lng = toPos_lng;
    }
}
