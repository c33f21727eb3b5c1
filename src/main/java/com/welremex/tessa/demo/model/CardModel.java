/*
 * Plain holder for a saved card, with getters and setters only. The three-argument constructor
 * leaves number and brand null until their setters run, so code displaying a card must allow for
 * them being absent.
 */
package com.welremex.tessa.demo.model;

/**
 * A saved credit card alias: holder name, expiry date, masked number and brand.
 */
public class CardModel {

    private String id;
    private String name;
    private String date;
    private String number;
    private String brand;

    public CardModel() {
    }

    public CardModel(String id, String name, String date) {
        this.id = id;
        this.name = name;
        this.date = date;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
