/*
 * Holds one calendar entry: a date as a long, a from address and a to address. The id is not taken
 * by the constructor.
 */
package com.welremex.tessa.demo.utils;

public class CalendarModel {
    private long date;
    private String fromAddress;
    private String toAddress;
    private String id;

    public CalendarModel(long date, String fromAddress, String toAddress) {
        this.date = date;
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
    }

    public long getDate() {
        return date;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public String getId() {
        return id;
    }

    /**
     * getId returns null until this is called after construction.
     */
    public void setId(String id) {
        this.id = id;
    }
}
