package com.quabelor.bettermaps;

import android.graphics.Point;

import com.google.android.maps.GeoPoint;

/**
 * Used for projecting any geographical region into the given width and area of a canvas.
 *
 */
public class FixedProjection {
	
	/**
	 * Corners and size are fixed at construction; the spans are recomputed from them on every
	 * call.
	 */
	private GeoPoint topLeft;
	private GeoPoint bottomRight;
	private int width;  // The width of the projected region on the canvas created by this
				   // projection.
	private int height; // Similar to above, the height.
	
	/**
	 * Create a new projection that will draw the given geographic region onto an area of the size
	 * width x height. The topleft of the provided region will left-align with (0, 0) in the projection, while the 
	 * bottom right will right-align with (width, height).
	 * 
	 * @param topLeft The upper left corner of the desired geographic region.
	 * @param bottomRight The lower right corner of the desired geographic region.
	 * @param width The width of the projection.
	 * @param height The height of the projection.
	 */
	public FixedProjection(GeoPoint topLeft, GeoPoint bottomRight, int width, int height) {
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Project a Geographical Point into the desired viewport of the width and height specified during creation.
	 * The point is stored in a <code>out</code> if not null. If the point is null, a new point with the 
	 * resulting coordinates is returned.
	 * 
	 * @param in The geographical point that is to be projected onto the map.
	 * @param out The point with which to store the result. If null, a new point is created and returned.
	 * @return The Point in projection pixels corresponding to the GeoPoint passed in.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		// Latitude grows northward while pixel y grows downward, so the y offset is top minus
		// point. The multiply runs before the divide to keep precision, in long so that an offset
		// of 1,000,000 times a height of 3000 does not overflow.
		int y = (int) ((long) (topLeft.getLatitudeE6() - in.getLatitudeE6()) * height / getLatSpan());
		int x = (int) ((long) (in.getLongitudeE6() - topLeft.getLongitudeE6()) * width / getLngSpan());
		
		if (out != null) {
			out.x = x;
			out.y = y;
		} else {
			out = new Point(x, y);
		}
		return out;
	}

	/**
	 *  Convert the pixel at (x, y) the projected space into a GeoPoint. 
	 */
	public GeoPoint fromPixels(int x, int y) {
		// Inverse of toPixels: the latitude offset is subtracted from the top edge and the
		// longitude offset added to the left. Integer division rounds toward zero, so a round trip
		// can drift by one pixel's worth of microdegrees.
		int yOffset = (int) ((long) y * getLatSpan() / height);
		int xOffset = (int) ((long) x * getLngSpan() / width);
		
		int lat = topLeft.getLatitudeE6();
		int lng = topLeft.getLongitudeE6();
		
		return new GeoPoint(lat - yOffset, lng + xOffset);
	}
	
	private int getLatSpan() {
		return topLeft.getLatitudeE6() - bottomRight.getLatitudeE6();
	}
	
	private int getLngSpan() {
		int span = bottomRight.getLongitudeE6() - topLeft.getLongitudeE6();
		// A zero longitude span is treated as the full 360 degrees (360,000,000 microdegrees), so
		// the longitude divisions never divide by zero.
		if (span == 0) {
			span = 360000000;
		}
		return span;
	}
}
