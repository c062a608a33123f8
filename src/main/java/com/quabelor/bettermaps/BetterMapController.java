package com.quabelor.bettermaps;

import android.graphics.Point;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;

/**
 * Wraps a MapController so that single zoom steps outside the range accepted by
 * BetterMapView.isValidZoomLevel are refused. All other calls pass straight through.
 */
public class BetterMapController {
    private MapController mc;
    private BetterMapView mapView;

    BetterMapController(MapController mc, BetterMapView mapView) {
        this.mc = mc;
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mc.animateTo(point);
    }

    public void animateTo(GeoPoint point, Message message) {
        mc.animateTo(point, message);
    }

    public void animateTo(GeoPoint point, Runnable runnable) {
        mc.animateTo(point, runnable);
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return mc.onKey(v, keyCode, event);
    }

    public void scrollBy(int x, int y) {
        mc.scrollBy(x, y);
    }

    public void setCenter(GeoPoint point) {
        mc.setCenter(point);
    }

    public void setZoom(int zoomLevel) {
        mc.setZoom(zoomLevel);
    }

    public void stopAnimation(boolean jumpToFinish) {
        mc.stopAnimation(jumpToFinish);
    }

    public void stopPanning() {
        mc.stopPanning();
    }

    /** Zooms in one step, animating the change. */
    public boolean zoomIn() {
        // At the top level this returns false without calling the map controller.
        if (!mapView.isValidZoomLevel(mapView.getZoomLevel() + 1)) return false;
        return mc.zoomIn();
    }

    public boolean zoomInFixing(int xPixel, int yPixel) {
        if (!mapView.isValidZoomLevel(mapView.getZoomLevel() + 1)) return false;
        return mc.zoomInFixing(xPixel, yPixel);
    }

    public boolean zoomOut() {
        if (!mapView.isValidZoomLevel(mapView.getZoomLevel() - 1)) return false;
        return mc.zoomOut();
    }

    public boolean zoomOutFixing(int xPixel, int yPixel) {
        if (!mapView.isValidZoomLevel(mapView.getZoomLevel() - 1)) return false;
        return mc.zoomOutFixing(xPixel, yPixel);
    }

    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mc.zoomToSpan(latSpanE6, lonSpanE6);
    }

    /**
     * Attempts to animate the zooming action. Works in a similar way to {@link #zoomAndCenter},
     * which is more useful.
     * 
     * @param targetZoomLevel
     *            The zoom level to zoom to.
     * @param fixing
     *            coordinates of point to remain in the center (pixels)
     */
    public void animatedZoom(int targetZoomLevel, Point fixing) {
        int initialZoomLevel = mapView.getZoomLevel();
        int i;
        // At most one of the two loops runs, issuing one zoom step per level. For example, going
        // from 5 to 8 makes three calls. Steps refused at the limits are skipped silently.
        for (i = initialZoomLevel; i < targetZoomLevel; i++) {
            if (fixing != null) {
                this.zoomInFixing(fixing.x, fixing.y);
            } else {
                this.zoomIn();
            }
        }
        for (i = initialZoomLevel; i > targetZoomLevel; i--) {
            if (fixing != null) {
                this.zoomOutFixing(fixing.x, fixing.y);
            } else {
                this.zoomOut();
            }
        }
        mapView.invalidate();
    }

    /**
     * Zooms to the specified level with the center remaining at a spot.
     * 
     * @param targetZoomLevel
     *            The zoom level to zoom to
     * @param zoomCenter
     *            The spot to remain as the center
     */
    public void zoomAndCenter(int targetZoomLevel, GeoPoint zoomCenter) {
        final int mapCenterX = mapView.getWidth() / 2;
        final int mapCenterY = mapView.getHeight() / 2;
        int initZoomLevel = mapView.getZoomLevel();
        int diff = targetZoomLevel - initZoomLevel;
        double zoomVar = Math.pow(2.0, diff);
        if (diff != 0 && zoomVar != 0) {
            // Screen point that stays fixed while zooming, chosen so that the
            // target ends up near the center of the screen
            Point pt = mapView.getProjection().toPixels(zoomCenter, null);
            // Solves F + k(p - F) = c for the fixed point F, with k = 2^diff. Example: with c =
            // 240, p = 300 and diff = 1, F = 360, and 360 + 2(300 - 360) = 240. diff is never 0
            // here, so k - 1 is never 0.
            double screenX = mapCenterX + (pt.x - mapCenterX) * zoomVar
                    / (zoomVar - 1);
            double screenY = mapCenterY + (pt.y - mapCenterY) * zoomVar
                    / (zoomVar - 1);
            for (int i = 0; i < diff; i++) {
                zoomInFixing((int) screenX, (int) screenY);
            }
            for (int i = 0; i > diff; i--) {
                zoomOutFixing((int) screenX, (int) screenY);
            }
        }
        // Any zoom out, or a zoom in of one or two levels, animates. Three or more levels in sets
        // the center directly. Either way this final centering covers drift from truncated pixels
        // or refused zoom steps.
        if (diff < 3) {
            animateTo(zoomCenter);
        } else {
            setCenter(zoomCenter);
        }
        mapView.invalidate();
    }
}
