package com.quabelor.bettermaps;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.quabelor.bettermaps.example.ExampleActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The example activity on screen, driven as its user would: draws, taps, drags and fixes. */
public class ExampleMap {
    final ActivityController<ExampleActivity> controller;
    public final BetterMapView map;

    public ExampleMap() {
        this(Robolectric.buildActivity(ExampleActivity.class).setup());
    }

    ExampleMap(ActivityController<ExampleActivity> controller) {
        this.controller = controller;
        map = (BetterMapView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's window manager never says that the app's window is visible; say it as the
        // system would, so that the views hear of it on the next traversal.
        map.getViewRootImpl().dispatchAppVisibility(true);
        idle();
    }

    <T extends Overlay> T overlay(Class<T> type) {
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) return type.cast(overlay);
        }
        return null;
    }

    /** Lets pending work run, then draws the map as a frame would. */
    void draw() {
        draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    public void draw(Canvas canvas) {
        idle();
        map.draw(canvas);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Point pixelOf(GeoPoint point) {
        return map.getProjection().toPixels(point, null);
    }

    /** Sends a fix through the LocationManager, as the gps provider would. */
    public void fix(double latitude, double longitude, float accuracy) {
        shadowOf(controller.get().getSystemService(LocationManager.class)).simulateLocation(
                location(LocationManager.GPS_PROVIDER, latitude, longitude, accuracy, SystemClock.elapsedRealtime()));
        idle();
    }

    static Location location(String provider, double latitude, double longitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    /** A one-finger tap: down and up through the view, then what they posted runs. */
    void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(map, down, down, MotionEvent.ACTION_DOWN, x, y);
        touch(map, down, down + 50, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Taps just above the point, on the bottom-anchored marker. */
    void tapMarker(GeoPoint point) {
        Point at = pixelOf(point);
        tap(at.x, at.y - 5);
    }

    /** A one-finger drag from (x, y) by (dx, dy), in a few moves. */
    void drag(float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        touch(map, down, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(map, down, down + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
        }
        touch(map, down, down + 100, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    static void touch(View view, long downTime, long eventTime, int action, float... xy) {
        MotionEvent event = fingers(downTime, eventTime, action, xy);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** An event with one finger for each (x, y) pair; a pointer action carries its index. */
    public static MotionEvent fingers(long downTime, long eventTime, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(downTime, eventTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
