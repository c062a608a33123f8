/*
 * Extends the Maps MapView with range-checked zooming, multi-finger gestures and a "locate me"
 * button. Its BetterMapController refuses zoom steps outside 1..getMaxZoomLevel. Touch events are
 * fed to a MultiTouchDetector, whose GestureResponder hides balloons, zooms out or zooms in. Each
 * dispatchDraw adds the locate-me button and range-checked zoom listeners to the built-in zoom
 * controls, updates their enabled state and tint, and calls onZoom when the level has changed. The
 * my-location features act only after showMyLocation has created the CompassMyLocationOverlay; its
 * location and compass updates are switched on and off with window visibility.
 */
package com.quabelor.bettermaps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.quabelor.multifingergesturedetector.MultiTouchDetector;
import com.quabelor.multifingergesturedetector.TouchGesture;

import java.util.List;

public class BetterMapView extends MapView {

    /**
     * Zoom level seen at the previous dispatchDraw, compared on each draw to detect a change. It
     * starts at 0, so the first draw calls onZoom(0, level) unless getZoomLevel returns 0.
     */
    private int oldZoomLevel;
    private boolean shouldDisplayLocateButton = true;
    private boolean zoomWhenLocateMe = true;

    /**
     * Field initializers run after the MapView constructor, so super.getController() already
     * returns the map's controller here.
     */
    private BetterMapController controller = new BetterMapController(super
            .getController(), this);
    /**
     * Must be created before the constructors build gestureDetector, which receives it; field
     * initializers run before each constructor body.
     */
    private GestureResponder gestureResponder = new GestureResponder();
    private BetterMapView mapView = this;
    /**
     * These flags make the one-time setup in dispatchDraw run once. They stay false while the zoom
     * buttons controller is null, so the setup is retried on the next draw.
     */
    private boolean zoomButtonsReplaced = false;
    private boolean locateMeButtonAdded = false;
    private CompassMyLocationOverlay myLocationOverlay;
    /**
     * The latest timeout posted by centerMe, kept so that a later call can cancel it before
     * posting a new one.
     */
    private Runnable stopFollowing;

    private MultiTouchDetector gestureDetector;

    public BetterMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new MultiTouchDetector(context, gestureResponder);
    }

    public BetterMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new MultiTouchDetector(context, gestureResponder);
    }

    public BetterMapView(Context context, String apiKey) {
        super(context, apiKey);
        gestureDetector = new MultiTouchDetector(context, gestureResponder);
    }

    /**
     * Resolves the resource id to a Drawable and delegates to the Drawable overload.
     */
    public OverlayList addOverlayList(int markerDrawable, OverlayList.Bound bound) {
        Drawable drawable = getResources().getDrawable(markerDrawable);
        return addOverlayList(drawable, bound);
    }

    public OverlayList addOverlayList(Drawable marker, OverlayList.Bound bound) {
        OverlayList overlayList = new OverlayList(marker, this, bound);
        getOverlays().add(overlayList);
        return overlayList;
    }

    public Route addRoute(int color) {
        Route route = new Route(color);
        getOverlays().add(route);
        return route;
    }

    /**
     * Adds a compass overlay to the map to display the current location of the
     * user. Remember to call {@link #centerMe(boolean)} to actually center the
     * map to the user's location
     */
    public void showMyLocation() {
        // A second call only logs a warning, so the overlay is never added to the overlay list
        // twice.
        if (myLocationOverlay == null) {
            myLocationOverlay = new CompassMyLocationOverlay(getContext(), mapView);
            mapView.getOverlays().add(myLocationOverlay);
        } else {
            Log.w("Better Maps", "My location has already been initiated");
        }
    }

    /**
     * Whether or not to display the "Locate me" button.
     * 
     * @param shouldDisplayLocateButton
     *            Whether or not to display the button.
     */
    public void setDisplayLocateButton(boolean shouldDisplayLocateButton) {
        this.shouldDisplayLocateButton = shouldDisplayLocateButton;
    }

    /**
     * Changes whether or not the map will be zoomed in when "locate me" is
     * clicked.
     * 
     * @param zoomWhenLocateMe
     *            Changes whether the map will be zoomed in when "locate me" is
     *            clicked.
     */
    public void setZoomWhenLocateMe(boolean zoomWhenLocateMe) {
        this.zoomWhenLocateMe = zoomWhenLocateMe;
    }

    public boolean willZoomWhenLocateMe() {
        return zoomWhenLocateMe;
    }

    public boolean isValidZoomLevel(int zoomLevel) {
        // Inclusive range. For example, at level 1 zoomOut checks level 0, which fails, so the
        // controller returns false without zooming.
        return zoomLevel >= 1 && zoomLevel <= getMaxZoomLevel();
    }

    /*
     * Controller that respects the valid zoom levels
     */
    public BetterMapController getBetterController() {
        return controller;
    }

    @Override
    public final MapController getController() {
        return super.getController();
    }
    
    /* transfer touch events to the gesture detectors */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event first, but its result is ignored, so MapView still
        // receives the event and handles panning.
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /** Called whenever the view is zoomed */
    protected void onZoom(int oldZoom, int newZoom) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Button setup is attempted on every draw and does nothing once it has succeeded.
        if (shouldDisplayLocateButton) {
            addLocateMeButton(getContext());
        }
        setZoomButtonState();
        refreshCenterMeIndicator();
        int currentZoomLevel = getZoomLevel();
        // onZoom runs before oldZoomLevel is updated, so it receives the previous level and the
        // new one.
        if (currentZoomLevel != oldZoomLevel) {
            onZoom(oldZoomLevel, currentZoomLevel);
            oldZoomLevel = currentZoomLevel;
        }
        super.dispatchDraw(canvas);
    }

    /** Called whenever the MapView's visibility changes */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Turn compass on/off here
        if (myLocationOverlay != null) {
            if (visibility == View.VISIBLE) {
                Log.d("", "window visible");
                myLocationOverlay.enableMyLocation();
                myLocationOverlay.enableCompass();
            } else {
                Log.d("", "window invisible");
                myLocationOverlay.disableMyLocation();
                myLocationOverlay.disableCompass();
            }
        }
    }

    private void setZoomButtonClickAction() {
        // Replaces the built-in zoom listeners once, so both on-screen buttons go through the
        // range check in BetterMapController.
        if (!zoomButtonsReplaced) {
            ZoomButtonsController zoomButtonsController = getZoomButtonsController();
            if (zoomButtonsController != null) {
                ZoomControls zoomControls = (ZoomControls) zoomButtonsController
                        .getZoomControls();
                zoomControls
                        .setOnZoomInClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getBetterController().zoomIn();
                            }
                        });
                zoomControls
                        .setOnZoomOutClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getBetterController().zoomOut();
                            }
                        });
                zoomButtonsReplaced = true;
                Log.i("Add button", "Zoom Controls changed");
            } else {
                Log.e("Add button", "Zoom Buttons Controller is null");
            }
        }
    }

    /**
     * Checks the current zoom level to see if the zoom buttons should be
     * disabled
     */
    private void setZoomButtonState() {
        // Listeners are installed first; then each button is enabled only if one more step stays
        // in range. At the maximum level, level+1 fails isValidZoomLevel and zoom-in is disabled.
        setZoomButtonClickAction();
        ZoomButtonsController zoomButtonsController = getZoomButtonsController();
        if (zoomButtonsController != null) {
            boolean zoomInEnabled = mapView.isValidZoomLevel(mapView
                    .getZoomLevel() + 1);
            zoomButtonsController.setZoomInEnabled(zoomInEnabled);
            boolean zoomOutEnabled = mapView.isValidZoomLevel(mapView
                    .getZoomLevel() - 1);
            zoomButtonsController.setZoomOutEnabled(zoomOutEnabled);
        }
    }

    private void addLocateMeButton(Context context) {
        if (!locateMeButtonAdded) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ZoomButtonsController zoomButtonsController = getZoomButtonsController();
            if (zoomButtonsController != null) {
                ViewGroup cont = zoomButtonsController.getContainer();
                // With a root given, inflate attaches the layout to the zoom container and returns
                // that container, so the lookup below searches the container.
                ViewGroup lm = (ViewGroup) inflater.inflate(
                        R.layout.locatemebutton, cont);
                ImageButton locateMeButton = lm.findViewById(R.id.locateMeButton);
                locateMeButton.setOnClickListener(new LocateMeResponder());
                locateMeButtonAdded = true;
            } else {
                Log.e("Add button", "Zoom Buttons Controller is null");
            }
        }
    }

    private class LocateMeResponder implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            locateMe();
        }
    }

    /**
     * Centers the map on the user's current location. This requires the
     * {@link #showMyLocation()} method to be called.
     * 
     * @param adjustForNewLocation
     *            If true, the map keeps following the user's location as it
     *            changes during the next 5 seconds.
     */
    public void centerMe(boolean adjustForNewLocation) {
        // Throws if showMyLocation has not created the overlay. If no location is known yet, the
        // map is not recentered, but following is still set up.
        GeoPoint myLocation = myLocationOverlay.getMyLocation();
        if (myLocation != null) {
            getBetterController().setCenter(myLocation);
        }
        if (adjustForNewLocation) {
            // While "adjustForNewLocation" is true, the center is adjusted
            // whenever the user's location changes.
            myLocationOverlay
                    .setOnLocationChangeListener(new CompassMyLocationOverlay.OnLocationChangeListener() {
                        @Override
                        public void onLocationChanged(GeoPoint pt) {
                            getBetterController().animateTo(pt);
                        }
                    });
            // Stop following the location after a timeout, counted from the latest call.
            removeCallbacks(stopFollowing);
            postDelayed(stopFollowing = new Runnable() {
                @Override
                public void run() {
                    myLocationOverlay.setOnLocationChangeListener(null);
                }
            }, 5000);
        }
    }

    /**
     * Converts the current user location to a geopoint and automatically
     * centers the map. If the map is zoomed into level less than 10, zoom into
     * level 11 and animate to the current location.
     */
    private void locateMe() {
        if (myLocationOverlay != null) {
            GeoPoint myLocation = myLocationOverlay.getMyLocation();
            if (myLocation != null) {
                // if not yet zoomed in enough
                if (zoomWhenLocateMe) {
                    // For example, at level 5 zoomAndCenter(11, myLocation) steps in six times.
                    // Because the difference is 3 or more, it jumps to the point instead of
                    // animating.
                    if (getZoomLevel() < 10) {
                        getBetterController().zoomAndCenter(11, myLocation);
                    } else {
                        getBetterController().animateTo(myLocation);
                    }
                } else {
                    getBetterController().animateTo(myLocation);
                }
            }
        }
    }

    /**
     * Checks that the given point is within the visible area. WARNING: the
     * method assumes that neither the map nor the user's most recent location
     * are at any of the Poles.
     * 
     * @param pt
     *            The geopoint.
     * @return Boolean determining whether the point is inside the viewport
     */
    public boolean isInViewport(GeoPoint pt) {
        GeoRect rect = getVisibleGeoRect();
        return rect.containsPoint(pt);
    }

    /**
     * Builds the rectangle in microdegrees from the top-left pixel and the visible spans. For
     * example, top 51,000,000 with a latitude span of 2,000,000 gives a bottom of 49,000,000.
     */
    public GeoRect getVisibleGeoRect() {
        GeoPoint topLeft = getProjection().fromPixels(0, 0);
        int top = topLeft.getLatitudeE6(), left = topLeft.getLongitudeE6();
        int latSpan = getLatitudeSpan();
        int longSpan = getLongitudeSpan();
        return new GeoRect(top, left, top - latSpan, left + longSpan);
    }

    private class GestureResponder extends
            MultiTouchDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(TouchGesture gesture) {
            // A one-finger tap hides the balloons of every OverlayList and then defers to the
            // default handling. A two-finger tap zooms out one step and consumes the tap.
            if (gesture.getFingerCount() == 1) {
                List<Overlay> mapOverlays = mapView.getOverlays();
                for (int i = 0; i < mapOverlays.size(); i++) {
                    Overlay overlay = mapOverlays.get(i);
                    if (overlay instanceof OverlayList) {
                        OverlayList overlayList = (OverlayList) overlay;
                        overlayList.hideBalloons();
                    }
                }
            } else if (gesture.getFingerCount() == 2) {
                BetterMapController controller = mapView.getBetterController();
                controller.zoomOut();
                return true;
            }
            return super.onSingleTapUp(gesture);
        }

        @Override
        public boolean onDoubleTap(TouchGesture gesture) {
            // The map point under the finger stays fixed while zooming in. True is returned for
            // any finger count.
            if (gesture.getFingerCount() == 1) {
                MotionEvent e = gesture.getMotionEvent();
                BetterMapController controller = mapView.getBetterController();
                controller.zoomInFixing((int) e.getX(), (int) e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                        float distanceX, float distanceY, TouchGesture gesture) {
            // False leaves scrolls unconsumed; MapView pans from the same events, which
            // onTouchEvent passes on.
            return false;
        }
    }

    private void refreshCenterMeIndicator() {
        // The button exists only after addLocateMeButton has inflated it into the zoom container;
        // until then nothing is tinted.
        ZoomButtonsController zoomButtonsController = getZoomButtonsController();
        ImageButton button = null;
        if (zoomButtonsController != null) {
            ViewGroup cont = zoomButtonsController.getContainer();
            button = cont.findViewById(R.id.locateMeButton);
        }
        if (button != null) {
            if (myLocationOverlay != null) {
                GeoPoint myLoc = myLocationOverlay.getMyLocation();
                GeoPoint mapCenter = getMapCenter();
                if (myLoc != null && mapCenter != null) {
                    // The distance in meters is converted to pixels at equator scale. For example,
                    // at 10 m per pixel a user 200 m away is 20 px off, under 30, so the button is
                    // tinted.
                    float dist = (float) Distance.calculateDistance(myLoc,
                            mapCenter);
                    float pixels = getProjection().metersToEquatorPixels(dist);
                    if (pixels < 30) {
                        button.setColorFilter(Color.argb(70, 50, 50, 255),
                                PorterDuff.Mode.SRC_ATOP);
                        return;
                    }
                }
            }
            // A fully transparent filter clears the tint when the user is far from the center or
            // no location is known.
            button.setColorFilter(Color.argb(0, 0, 0, 0),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

}
