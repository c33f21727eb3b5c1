/*
 * ColorMatrix subclass that remembers the saturation last set, so an animator can read and write
 * it. The SATURATION property routes both directions through the overridden setter and the getter.
 */
package com.welremex.tessa.demo.utils;

import android.graphics.ColorMatrix;
import android.util.Property;

/**
 * A ColorMatrix whose saturation can be animated with an ObjectAnimator through SATURATION.
 */
public class ObservableColorMatrix extends ColorMatrix {

    /**
     * Starts at 1, the saturation of an unchanged image, matching the identity matrix built by the
     * constructor.
     */
    private float saturation = 1f;

    public ObservableColorMatrix() {
        super();
    }

    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float saturation) {
        // The value is recorded before the matrix is rebuilt, because ColorMatrix itself offers no
        // getter for it.
        this.saturation = saturation;
        super.setSaturation(saturation);
    }

    /**
     * Animating this property rebuilds the matrix on each frame; the view using it must apply the
     * matrix again to show the change.
     */
    public static final Property<ObservableColorMatrix, Float> SATURATION =
            new Property<ObservableColorMatrix, Float>(Float.class, "saturation") {

                @Override
                public void set(ObservableColorMatrix matrix, Float value) {
                    matrix.setSaturation(value);
                }

                @Override
                public Float get(ObservableColorMatrix matrix) {
                    return matrix.getSaturation();
                }
            };
}
