// Stand-in for the Google Maps add-on's Overlay (com.google.android.maps), which no registry
// serves: something MapView draws over the map and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    /** Draws nothing; subclasses draw themselves. Called twice a frame, shadow pass first. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Called by MapView; returns whether the overlay wants to be drawn again at once. */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    /** Returns whether the tap was taken; MapView stops offering it once one overlay takes it. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
