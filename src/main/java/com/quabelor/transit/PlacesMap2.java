/*
 * Declares an empty public class with no fields or methods.
 */
package com.quabelor.transit;

public class PlacesMap2 {
}
