/*
 * Holds the two endpoints of a line segment as mutable coordinates; from and to each replace one
 * endpoint.
 */
package com.welremex.tessa.demo.components.codeinput.model

class Underline(
        var fromX: Float,
        var fromY: Float,
        var toX: Float,
        var toY: Float
) {
    fun from(x: Float, y: Float) {
        this.fromX = x
        this.fromY = y
    }

    fun to(x: Float, y: Float) {
        this.toX = x
        this.toY = y
    }
}
