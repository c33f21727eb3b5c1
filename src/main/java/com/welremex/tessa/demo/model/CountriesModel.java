package com.welremex.tessa.demo.model;

/**
 * A country of the phone prefix list: ISO code (number), name and dial code.
 */
public class CountriesModel {

    private String number;
    private String name;
    private String dialCode;

    public CountriesModel() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }
}
