// Stand-in for the Google Maps add-on's MyLocationOverlay (com.google.android.maps), which no
// registry serves: it follows the gps and network providers and the orientation sensor, and draws
// the fix and the compass bearing through its two protected draw methods.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener, SensorEventListener {
    private final Context context;
    private final MapView mapView;
    private Location lastFix;
    /** The compass bearing in degrees, NaN while the compass gives none. */
    private float bearing = Float.NaN;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    /** Asks the gps and network providers, where the device has them, for updates. */
    public boolean enableMyLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, this);
                enabled = true;
            }
        }
        return enabled;
    }

    public void disableMyLocation() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /** Listens to the orientation sensor, where the device has one. */
    public boolean enableCompass() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        return sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void disableCompass() {
        ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        bearing = Float.NaN;
        mapView.invalidate();
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        lastFix = location;
        mapView.invalidate();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        bearing = event.values[0];
        mapView.invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** The last fix as a point, or null before the first fix. */
    public GeoPoint getMyLocation() {
        return lastFix == null ? null : toGeoPoint(lastFix);
    }

    @Override
    public synchronized boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        if (!shadow) {
            if (lastFix != null) {
                drawMyLocation(canvas, mapView, lastFix, toGeoPoint(lastFix), when);
            }
            if (!Float.isNaN(bearing)) {
                drawCompass(canvas, bearing);
            }
        }
        return false;
    }

    /** Draws a plain dot at the fix. */
    protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
        Point p = mapView.getProjection().toPixels(myLocation, null);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawCircle(p.x, p.y, 8, paint);
    }

    /** The stand-in draws no compass rose. */
    protected void drawCompass(Canvas canvas, float bearing) {
    }

    private static GeoPoint toGeoPoint(Location location) {
        return new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
    }
}
