package com.quabelor.bettermaps;

import android.util.Log;

import com.google.android.maps.GeoPoint;

/**
 * Class for storing bounds on a MapView.
 * Stores top, left, bottom and right coordinates.
 *
 */
public class GeoRect {
	/**
	 * All four edges are in microdegrees and expected as top above bottom, left below right. If
	 * left exceeds right, containsPoint rejects every point and getLongitudeSpan is negative.
	 */
	public int top, left, bottom, right;
	
	/**
	 * Constructs a GeoRect based on given ints.
	 * @param top		GeoPoint latitude top
	 * @param left		GeoPoint longitude left
	 * @param bottom		GeoPoint latitude bottom
	 * @param right		GeoPoint longitude right
	 */
	public GeoRect(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}
	
	/**
	 * Copy constructor
	 * @param geoRect Another GeoRect
	 */
	public GeoRect(GeoRect geoRect) {
		this.top = geoRect.top;
		this.left = geoRect.left;
		this.bottom = geoRect.bottom;
		this.right = geoRect.right;
	}
	
	/** 
	 * Returns the top left GeoPoint of the GeoRect
	 * @return		GeoPoint top left
	 */
	public GeoPoint getTopLeft() {
		return new GeoPoint(top, left);
	}
	
	/**
	 * Returns the bottom right GeoPoint of the GeoRect
	 * @return		GeoPoint bottom right
	 */
	public GeoPoint getBottomRight() {
		return new GeoPoint(bottom, right);
	}
	
	/**
	 * Returns the latitude span of the rectangle
	 * @return		Latitude span
	 */
	public int getLatitudeSpan() {
		// Positive only while top lies above bottom.
		return top - bottom;
	}
	
	/**
	 * Returns the longitude span of the rectangle
	 * @return		Longitude span
	 */
	public int getLongitudeSpan() {
		return right - left;
	}
	
	/**
	 * Returns true if the GeoRect contains the input GeoPoint
	 * @param p		A GeoPoint
	 * @return		True if the GeoPoint is within the GeoRect
	 */
	public boolean containsPoint(GeoPoint p) {
		int lat = p.getLatitudeE6(); 
		// Edges are inclusive: a point exactly on the border counts as inside.
		if (lat > top || lat < bottom) return false;
		
		int lng = p.getLongitudeE6();
		if (lng < left || lng > right) return false;
		return true;
	}
	
	/**
	 * Size comparison method
	 * @param other		Another GeoRect
	 * @return			True if both spans are the same. Returns false otherwise.
	 */
	public boolean equalSize(GeoRect other) {
		int heightDifference = other.getLatitudeSpan() - this.getLatitudeSpan();
		int widthDifference = other.getLongitudeSpan() - this.getLongitudeSpan();
		Log.d("", "latDiff: " + heightDifference);
		Log.d("", "lngDiff: " + widthDifference);
		return heightDifference == 0 && widthDifference == 0;
	}
	
	/**
	 * All four edges must match exactly. OverlayList and Route rely on this to decide whether to
	 * rebuild their cached state.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || !(other instanceof GeoRect)) return false;
		
		GeoRect rect = (GeoRect)other;
		if (rect.top != this.top ||
			rect.left != this.left ||
			rect.bottom != this.bottom ||
			rect.right != this.right) {
			return false;
		}
		return true;
	}
}
