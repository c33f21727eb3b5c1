/*
 * Saves a Double in SharedPreferences as its raw 64-bit Long pattern and decodes it back bit for
 * bit.
 */
package com.welremex.tessa.demo.utils

import android.content.SharedPreferences

fun SharedPreferences.Editor.putDouble(key: String, double: Double) =
    putLong(key, java.lang.Double.doubleToRawLongBits(double))

fun SharedPreferences.getDouble(key: String, default: Double) =
    java.lang.Double.longBitsToDouble(getLong(key, java.lang.Double.doubleToRawLongBits(default)))
