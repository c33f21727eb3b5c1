/*
 * Plain holder for a nearby partner location, with getters and setters only. Position is stored as
 * latitude and longitude doubles; distance and review count are kept as strings for display;
 * rating is a double.
 */
package com.welremex.tessa.demo.model;

/**
 * A partner location near the user, with the URL of its photo once it is known.
 */
public class TripAdvisorModel {

    private String id;
    private String name;
    /**
     * Latitude and longitude default to 0.0 when never set.
     */
    private double lat;
    private double lng;
    /**
     * Stored as text, so sorting by distance needs parsing first.
     */
    private String distance;
    private String numReviews;
    private double rating;
    /**
     * Link to the location's page, separate from imageUrl, which is the photo.
     */
    private String webUrl;
    private String category;
    private String street1;
    private String city;
    /**
     * Stays null until setImageUrl is called, so a list showing these items must handle a missing
     * photo.
     */
    private String imageUrl;

    public TripAdvisorModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getNumReviews() {
        return numReviews;
    }

    public void setNumReviews(String numReviews) {
        this.numReviews = numReviews;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
