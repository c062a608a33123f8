// Stand-in for the Google Maps add-on's MapController (com.google.android.maps), which no registry
// serves. It moves its MapView at once: animations jump to their end.
package com.google.android.maps;

import android.graphics.Point;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

public class MapController implements View.OnKeyListener {
    /** Pixels that one press of a direction key pans. */
    private static final int KEY_PAN = 32;

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void animateTo(GeoPoint point, Message message) {
        setCenter(point);
        message.sendToTarget();
    }

    public void animateTo(GeoPoint point, Runnable runnable) {
        setCenter(point);
        runnable.run();
    }

    /** Direction keys pan the map. */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT: scrollBy(-KEY_PAN, 0); return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT: scrollBy(KEY_PAN, 0); return true;
        case KeyEvent.KEYCODE_DPAD_UP: scrollBy(0, -KEY_PAN); return true;
        case KeyEvent.KEYCODE_DPAD_DOWN: scrollBy(0, KEY_PAN); return true;
        default: return false;
        }
    }

    public void scrollBy(int x, int y) {
        mapView.moveTo(mapView.getProjection().fromPixels(mapView.getWidth() / 2 + x,
                mapView.getHeight() / 2 + y), mapView.getZoomLevel());
    }

    public void setCenter(GeoPoint point) {
        mapView.moveTo(point, mapView.getZoomLevel());
    }

    /** Returns the level reached, the given one brought within 1..getMaxZoomLevel(). */
    public int setZoom(int zoomLevel) {
        mapView.moveTo(mapView.getMapCenter(), Math.max(1, Math.min(zoomLevel, mapView.getMaxZoomLevel())));
        return mapView.getZoomLevel();
    }

    /** Animations jump to their end at once, so none is ever left to stop. */
    public void stopAnimation(boolean jumpToFinish) {
    }

    /** The map pans only while a finger or a key moves it, so it is never left panning. */
    public void stopPanning() {
    }

    public boolean zoomIn() {
        return zoomBy(1);
    }

    public boolean zoomOut() {
        return zoomBy(-1);
    }

    public boolean zoomInFixing(int xPixel, int yPixel) {
        return zoomFixing(1, xPixel, yPixel);
    }

    public boolean zoomOutFixing(int xPixel, int yPixel) {
        return zoomFixing(-1, xPixel, yPixel);
    }

    /** Picks the deepest level whose view shows both spans, or level 1 where none does. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        for (int level = mapView.getMaxZoomLevel(); level >= 1; level--) {
            setZoom(level);
            if (mapView.getLatitudeSpan() >= latSpanE6 && mapView.getLongitudeSpan() >= lonSpanE6) return;
        }
    }

    /** Steps the level; refuses, and says so, a step that would leave 1..getMaxZoomLevel(). */
    private boolean zoomBy(int step) {
        int level = mapView.getZoomLevel() + step;
        if (level < 1 || level > mapView.getMaxZoomLevel()) return false;
        setZoom(level);
        return true;
    }

    /** Steps the level and pans so that the point under the given pixel stays there. */
    private boolean zoomFixing(int step, int xPixel, int yPixel) {
        GeoPoint fixed = mapView.getProjection().fromPixels(xPixel, yPixel);
        if (!zoomBy(step)) return false;
        Point moved = mapView.getProjection().toPixels(fixed, null);
        scrollBy(moved.x - xPixel, moved.y - yPixel);
        return true;
    }
}
