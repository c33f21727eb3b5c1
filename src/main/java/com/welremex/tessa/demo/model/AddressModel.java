/*
 * Plain holder for an invoicing address. Apart from getters and setters it has no logic, and every
 * field is a nullable string.
 */
package com.welremex.tessa.demo.model;

/**
 * An invoicing account of the user. The id "-1" stands for "no invoicing address".
 */
public class AddressModel {

    private String id;
    private String company;
    private String city;
    private String address;
    /**
     * Held as a string, not a number, like every other field.
     */
    private String street_number;
    private String postal_code;

    public AddressModel() {
    }

    /**
     * This constructor sets only id, company and city; address, street_number and postal_code stay
     * null until set, so readers must handle null.
     */
    public AddressModel(String id, String company, String city) {
        this.id = id;
        this.company = company;
        this.city = city;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStreet_number() {
        return street_number;
    }

    public void setStreet_number(String street_number) {
        this.street_number = street_number;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }
}
