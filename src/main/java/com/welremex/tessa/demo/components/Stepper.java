/*
 * Declares an empty class with no fields or methods.
 */
package com.welremex.tessa.demo.components;

public class Stepper {
}
