/*
 * Tests CompassMyLocationOverlay: fixes move the user's marker and reach the listener only while
 * the window is visible; with no live fix the newer last-known fix is used; a compass reading
 * turns the marker; and the accuracy circle's size follows bands. Drawing goes to RecordingCanvas,
 * which records instead of painting. It keeps the target rect of each scaled bitmap draw and the
 * centre of the last bitmap drawn at a position.
 */
package com.quabelor.bettermaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.quabelor.bettermaps.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassMyLocationOverlayTest {

    /** Records the bitmaps drawn: drawables into their bounds, the marker at a place. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Scaled bitmap draws, such as the accuracy circle, land here; the tests read their
         * widths.
         */
        final List<Rect> drawables = new ArrayList<Rect>();
        Bitmap marker;
        Point markerCentre;

        RecordingCanvas() {
            super(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            drawables.add(new Rect(dst));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            marker = bitmap;
            // Taking the centre from the top-left plus half the bitmap size lets the tests compare
            // it with pixelOf the user's point.
            markerCentre = new Point((int) left + bitmap.getWidth() / 2, (int) top + bitmap.getHeight() / 2);
        }
    }

    private RecordingCanvas drawOverlay(ExampleMap example) {
        RecordingCanvas canvas = new RecordingCanvas();
        // Calls Overlay.draw with shadow false and time 0, as one frame.
        example.overlay(CompassMyLocationOverlay.class).draw(canvas, example.map, false, 0);
        return canvas;
    }

    @Test
    public void fixesMoveTheUserAndReachTheListenerWhileTheWindowIsVisible() {
        ExampleMap example = new ExampleMap();
        CompassMyLocationOverlay overlay = example.overlay(CompassMyLocationOverlay.class);
        final List<GeoPoint> heard = new ArrayList<GeoPoint>();
        overlay.setOnLocationChangeListener(new CompassMyLocationOverlay.OnLocationChangeListener() {
            @Override
            public void onLocationChanged(GeoPoint pt) {
                heard.add(pt);
            }
        });
        // With no fix and no last-known location, there is no user location yet.
        assertNull(overlay.getMyLocation());

        example.fix(60.1655, 24.9501, 30);
        GeoPoint user = new GeoPoint(60165500, 24950100);
        assertEquals(user, overlay.getMyLocation());
        assertEquals(example.pixelOf(user), drawOverlay(example).markerCentre);
        assertEquals("[" + user + "]", heard.toString());

        // Hides the window as the system would. A fix sent after that is not heard, so the count
        // stays at one.
        example.map.getViewRootImpl().dispatchAppVisibility(false);
        ExampleMap.idle();
        example.fix(60.2, 24.9, 30);
        assertEquals(1, heard.size());
    }

    @Test
    public void withNoLiveFixTheNewerLastKnownFixIsUsed() {
        ExampleMap example = new ExampleMap();
        CompassMyLocationOverlay overlay = example.overlay(CompassMyLocationOverlay.class);
        LocationManager locationManager = example.controller.get().getSystemService(LocationManager.class);
        // The gps fix has time 1000 and the network fix time 2000, so the newer network fix is
        // used.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                ExampleMap.location(LocationManager.GPS_PROVIDER, 60.1, 24.1, 30, 1000));
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
                ExampleMap.location(LocationManager.NETWORK_PROVIDER, 60.2, 24.2, 30, 2000));
        assertEquals(new GeoPoint(60200000, 24200000), overlay.getMyLocation());
        assertEquals(example.pixelOf(new GeoPoint(60200000, 24200000)), drawOverlay(example).markerCentre);

        // Once the gps fix also has time 2000, the gps fix is returned.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                ExampleMap.location(LocationManager.GPS_PROVIDER, 60.1, 24.1, 30, 2000));
        assertEquals(new GeoPoint(60100000, 24100000), overlay.getMyLocation());
    }

    @Test
    public void compassBearingRotatesTheMarker() {
        // The orientation sensor is added between create and start, before the map is shown and
        // the fix is sent.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).create();
        SensorManager sensors = controller.get().getSystemService(SensorManager.class);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        ExampleMap example = new ExampleMap(controller.start().resume().visible());
        example.fix(60.17, 24.94, 30);
        // The marker drawn before any reading is the upright width. After a 45-degree reading the
        // drawn marker bitmap is expected to be wider.
        int upright = drawOverlay(example).marker.getWidth();

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] {45, 0, 0}).build());
        drawOverlay(example);
        assertTrue(drawOverlay(example).marker.getWidth() > upright);
    }

    @Test
    public void accuracyCircleFollowsTheAccuracyBands() {
        ExampleMap example = new ExampleMap();
        // metre is pixels per metre at this zoom. Each accuracy is given as a pixel count divided
        // by it: 10.5 px draws no circle, 15.5 px gives a 30 px wide circle, 350.5 px gives 700,
        // and 351.5 px stays at 700.
        float metre = example.map.getProjection().metersToEquatorPixels(1);
        example.fix(60.17, 24.94, 10.5f / metre);
        assertTrue(drawOverlay(example).drawables.isEmpty());

        example.fix(60.17, 24.94, 15.5f / metre);
        assertEquals(30, drawOverlay(example).drawables.get(0).width());
        example.fix(60.17, 24.94, 350.5f / metre);
        assertEquals(700, drawOverlay(example).drawables.get(0).width());
        example.fix(60.17, 24.94, 351.5f / metre);
        assertEquals(700, drawOverlay(example).drawables.get(0).width());
    }
}
