// Stand-in for the Google Maps add-on's Projection (com.google.android.maps), which no registry
// serves: Web Mercator for the map view's current centre, zoom level and size. At level 1 the
// equator is 256 pixels long, and each level doubles it.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private static final double EQUATOR_METERS = 40075016.686;

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint in, Point out) {
        double world = worldSize();
        GeoPoint center = mapView.getMapCenter();
        int x = (int) Math.round(worldX(in, world) - worldX(center, world)) + mapView.getWidth() / 2;
        int y = (int) Math.round(worldY(in, world) - worldY(center, world)) + mapView.getHeight() / 2;
        if (out == null) return new Point(x, y);
        out.set(x, y);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        double world = worldSize();
        GeoPoint center = mapView.getMapCenter();
        double worldX = worldX(center, world) + x - mapView.getWidth() / 2;
        double worldY = worldY(center, world) + y - mapView.getHeight() / 2;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / world))));
        double longitude = worldX / world * 360 - 180;
        return new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6));
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters * worldSize() / EQUATOR_METERS);
    }

    private double worldSize() {
        return Math.scalb(256.0, mapView.getZoomLevel() - 1);
    }

    private static double worldX(GeoPoint point, double world) {
        return (point.getLongitudeE6() / 1e6 + 180) / 360 * world;
    }

    private static double worldY(GeoPoint point, double world) {
        double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1e6));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }
}
