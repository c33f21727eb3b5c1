package com.welremex.tessa.demo.model;

/**
 * A rating criterion of a finished trip; rating stays 0 until the user rates it.
 */
public class RatingModel {

    private String id;
    private String title;
    private float rating;

    public RatingModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
