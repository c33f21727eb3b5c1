/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.welremex.tessa.demo;

public class DataBindingInfo {
}
