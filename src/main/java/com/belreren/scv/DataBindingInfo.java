/*
 * Declares an empty public class with no fields or methods.
 */
package com.belreren.scv;

public class DataBindingInfo {
}
