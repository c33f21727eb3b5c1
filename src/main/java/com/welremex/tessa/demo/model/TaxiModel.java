/*
 * Plain holder for the assigned taxi and the ride state. It has getters and setters only; the
 * vehicle fields are free text.
 */
package com.welremex.tessa.demo.model;

/**
 * The taxi assigned to the current ride and the ride state (5 to 10) it is in.
 */
public class TaxiModel {

    private String brand;
    private String color;
    private String model;
    private String name;
    private String taxi;
    /**
     * Kept as text as received; nothing here converts it to a duration.
     */
    private String eta;
    /**
     * An int field defaults to 0, which is outside the range 5 to 10, until setState is called.
     */
    private int state;
    /**
     * Free text attached to the current state.
     */
    private String description;

    public TaxiModel() {
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaxi() {
        return taxi;
    }

    public void setTaxi(String taxi) {
        this.taxi = taxi;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
