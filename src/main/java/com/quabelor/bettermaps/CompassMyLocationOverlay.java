package com.quabelor.bettermaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * A better version of the MyLocationOverlay. The user can choose a custom
 * marker bitmap and whether the accuracy "sphere of influence" is drawn.
 */
public class CompassMyLocationOverlay extends MyLocationOverlay {

    private boolean drawSphere = true;
    private int markerBmpResource = R.drawable.mylocation;
    private float oldBearing = 0;
    private Drawable sphere;
    private Bitmap cachedBitmap = null;
    private MapView mapView;
    private Context context;
    private Location myLocation;
    private OnLocationChangeListener locationChangeListener;

    /** The maximum radius that the circle will remain static. */
    private static final int MAXRADIUS = 350;

    public CompassMyLocationOverlay(Context context, MapView mapView) {
        super(context, mapView);
        this.context = context;
        this.mapView = mapView;
    }

    /**
     * Sets whether the overlay will draw the sphere of good confidence
     * 
     * @param drawSphere
     *            Whether to draw the sphere
     */
    public void setDrawSphere(boolean drawSphere) {
        this.drawSphere = drawSphere;
    }

    /**
     * Determines if the sphere will be drawn or not
     * 
     * @return If the sphere will be drawn or not
     */
    public boolean isSphereDrawn() {
        return this.drawSphere;
    }

    /**
     * Sets the bitmap to be used as the marker on the map
     * 
     * @param markerBmpResource
     *            The resource ID of the bitmap
     */
    public void setMarkerBitmapResource(int markerBmpResource) {
        this.markerBmpResource = markerBmpResource;
    }

    /**
     * Determines which bitmap will be drawn as the marker on the map
     * 
     * @return The resource ID of the drawable
     */
    public int getMarkerBitmapResource() {
        return markerBmpResource;
    }

    /**
     * Provides a geographical point of the user's current location
     * 
     * @return the geographical point of the user's current location. If user
     *         location is unavailable, this function returns null
     */
    @Override
    public GeoPoint getMyLocation() {
        // Falls back to the newest last known GPS or network fix, which may be stale. If neither
        // exists, the value from the last update or restore is reused.
        GeoPoint myLocationGeoPoint = super.getMyLocation();
        if (myLocationGeoPoint == null) {
            restoreMyLocation();
            myLocationGeoPoint = locationToGeoPoint(myLocation);
        }
        return myLocationGeoPoint;
    }

    /**
     * This is the method that is called by Android to draw the overlay
     */
    @Override
    public synchronized boolean draw(Canvas canvas, MapView mapView,
                    boolean shadow, long when) {

        boolean returnState = super.draw(canvas, mapView, shadow, when);
        // With a live fix, super.draw handles the marker. This path draws a restored location only
        // when there is none, so the marker is not drawn twice.
        if (super.getMyLocation() == null) {
            // if GPS isn't accurate enough (no 'lastFix').
            restoreMyLocation();
            if (myLocation != null) {
                GeoPoint myGeoPoint = locationToGeoPoint(myLocation);
                drawMyLocation(canvas, mapView, myLocation, myGeoPoint, when);
            }
        }
        //Return value unaffected
        return returnState;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Null updates are ignored, keeping the previous location. The listener receives
        // getMyLocation, which prefers the overlay's own fix.
        if (location != null) {
            myLocation = location;
            if (locationChangeListener != null) {
                locationChangeListener.onLocationChanged(getMyLocation());
            }
        }
    }

    public void setOnLocationChangeListener(OnLocationChangeListener listener) {
        this.locationChangeListener = listener;
    }

    /**
     * Updates the cached marker bitmap, rotated to the current direction of
     * the device.
     * 
     * @param canvas
     *            The canvas that provides the surface to draw the compass.
     * @param bearing
     *            The angle that represents the direction of the compass.
     */
    protected void drawCompass(Canvas canvas, float bearing) {

        // Rebuilds the rotated marker only when the bearing moved at least 2 degrees. Example:
        // from 90, a reading of 91.5 keeps the cached bitmap and 92 rebuilds it.
        final double BEARINGMAXERROR = 2.0;
        // Compass bearing fluctuates a lot!
        double bearingChange = Math.abs(bearing - oldBearing);
        if (cachedBitmap == null || bearingChange >= BEARINGMAXERROR) {
            cachedBitmap = createRotatedBitmap(markerBmpResource, bearing);
            // Nothing is drawn on the canvas here. The cached bitmap is drawn by drawMyLocation,
            // so a redraw is requested.
            mapView.invalidate();
            this.oldBearing = bearing;
        }
    }

    /**
     * Draws the marker/compass on user's location.
     * 
     * @param canvas
     *            The canvas to call the draw functions on
     * @param mapView
     *            The mapView
     * @param lastFix
     *            The last fix received from Android
     * @param myLocation
     *            The user's current location
     * @param when
     *            The "when" parameter passed to the draw function
     */
    protected void drawMyLocation(Canvas canvas, MapView mapView,
            Location lastFix, GeoPoint myLocation, long when) {
        Point screenPts = mapView.getProjection().toPixels(myLocation, null);

        // Draw circle to show GPS accuracy
        if (drawSphere) {
            // Accuracy in meters is converted with the equator scale of the current zoom.
            int radius = (int) mapView.getProjection().metersToEquatorPixels(
                    lastFix.getAccuracy());
            Drawable sphere = createSphere(radius, screenPts);
            if (sphere != null) {
                sphere.draw(canvas);
            }
        }

        // Draw marker on top of circle
        if (cachedBitmap == null) {
            cachedBitmap = createRotatedBitmap(markerBmpResource, 0.0f);
        }
        if (cachedBitmap != null) {
            // Offsetting by half the bitmap size centers the marker on the location, including
            // rotated bitmaps that are larger than the source.
            canvas.drawBitmap(cachedBitmap, screenPts.x
                            - cachedBitmap.getWidth() / 2, screenPts.y
                            - cachedBitmap.getHeight() / 2, null);
        }
    }

    /**
     * Creates a sphere (more accurately, a circle) of influence in order to
     * represent the accuracy of the user's location.
     * 
     * @param radius
     *            The radius of the circle
     * @param screenPts
     *            The screen coordinates for the user's current location.
     * @return The circle as a Drawable, or null if the radius is too small.
     */
    private Drawable createSphere(int radius, Point screenPts) {
        // Radii above 350 px draw the fading circle at a fixed 350 px. Radii from 15 to 350 draw
        // at the actual radius, and smaller radii draw nothing.
        if (radius > MAXRADIUS) {
            Drawable fading = context.getResources().getDrawable(R.drawable.fadingsoi);
            fading.setBounds(screenPts.x - MAXRADIUS, screenPts.y - MAXRADIUS,
                    screenPts.x + MAXRADIUS, screenPts.y + MAXRADIUS);
            return fading;
        } else if (radius >= 15) {
        	if (sphere==null) {
        		sphere = context.getResources().getDrawable(R.drawable.sphereofinfluence);
        	}
            sphere.setBounds(screenPts.x - radius, screenPts.y - radius,
                    screenPts.x + radius, screenPts.y + radius);
            return sphere;
        }
        return null;
    }

    private Bitmap createRotatedBitmap(int markerResource, float bearing) {
        Bitmap bitmap = BitmapFactory.decodeResource(
                    context.getResources(), markerResource);
        if (bitmap == null) {
            Log.e("CompassMyLocationOverlay", "bitmap is null");
            return null;
        } else {
            Matrix matrix = new Matrix();
            // createBitmap sizes the output to the rotated bounds, so the pivot does not shift the
            // result. A 45 degree turn of a 40 x 40 marker gives about 57 x 57.
            matrix.setRotate(bearing, 0.5f, 0.5f);
            return Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    /**
     * If there is no current location, restore from old location.
     */
    private void restoreMyLocation() {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Location locationGPS = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // The newer fix wins, and equal times go to GPS. With neither fix available, myLocation is
        // left unchanged.
        if (locationGPS != null && locationNet != null) {
            if (locationGPS.getTime() < locationNet.getTime()) {
                myLocation = locationNet;
            } else {
                myLocation = locationGPS;
            }
        } else if (locationGPS != null) {
            myLocation = locationGPS;
        } else if (locationNet != null) {
            myLocation = locationNet;
        }

    }

    private GeoPoint locationToGeoPoint(Location location) {
        if (location == null) {
            return null;
        } else {
            // Microdegrees, with truncation toward zero. Example: 37.4219999 becomes 37421999.
            int latitude = (int) (location.getLatitude() * 1E6);
            int longitude = (int) (location.getLongitude() * 1E6);
            return new GeoPoint(latitude, longitude);
        }
    }

    /**
     * Called from onLocationChanged on each non-null update.
     */
    public interface OnLocationChangeListener {
        public void onLocationChanged(GeoPoint pt);
    }


}
