/*
 * Holder for a ride option. Name and mask are fixed at construction, and only the checked flag can
 * change afterwards.
 */
package com.welremex.tessa.demo.model;

/**
 * A ride option ("constraint") from the server, with its hexadecimal bit mask.
 */
public class ConstraintModel {

    private String name;
    /**
     * Kept as text; any numeric use has to parse it as hexadecimal.
     */
    private String mask;
    private boolean checked;

    public ConstraintModel(String name, String mask, boolean checked) {
        this.name = name;
        this.mask = mask;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getMask() {
        return mask;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
