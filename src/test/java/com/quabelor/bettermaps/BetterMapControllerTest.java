/*
 * Checks BetterMapController on the live example map. It covers zoom steps refused at either
 * limit, animated zooms that reach the target level while a chosen pixel keeps its geo point,
 * zoomAndCenter, and calls passed through to the map. Every test works on the single map built by
 * ExampleMap and reads back the zoom level, the centre, or where a point lands through
 * assertPixel.
 */
package com.quabelor.bettermaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.KeyEvent;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BetterMapControllerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity and
     * map.
     */
    private final ExampleMap example = new ExampleMap();
    private final BetterMapView map = example.map;
    private final BetterMapController controller = map.getBetterController();

    @Test
    public void zoomStepsAreRefusedPastEitherLimit() {
        // At the maximum level both zoomIn and zoomInFixing are expected to return false and leave
        // the level alone, while zoomOut still succeeds.
        controller.setZoom(map.getMaxZoomLevel());
        assertFalse(controller.zoomIn());
        assertFalse(controller.zoomInFixing(10, 10));
        assertEquals(map.getMaxZoomLevel(), map.getZoomLevel());
        assertTrue(controller.zoomOut());

        controller.setZoom(1);
        assertFalse(controller.zoomOut());
        assertFalse(controller.zoomOutFixing(10, 10));
        assertEquals(1, map.getZoomLevel());
        // From level 1 a fixed-point zoom in moves exactly one level, to 2.
        assertTrue(controller.zoomInFixing(10, 10));
        assertEquals(2, map.getZoomLevel());
    }

    @Test
    public void animatedZoomStepsLevelByLevel() {
        controller.setZoom(5);
        // With a null point only the final level is checked.
        controller.animatedZoom(8, null);
        assertEquals(8, map.getZoomLevel());

        // The geo point is captured before zooming. The test then zooms in three levels (8 to 11)
        // and out two (11 to 9), and that point must stay at (50, 70) each time.
        GeoPoint under = map.getProjection().fromPixels(50, 70);
        controller.animatedZoom(11, new Point(50, 70));
        assertEquals(11, map.getZoomLevel());
        assertPixel(50, 70, under);
        controller.animatedZoom(9, new Point(50, 70));
        assertEquals(9, map.getZoomLevel());
        assertPixel(50, 70, under);
    }

    @Test
    public void zoomAndCenterEndsCentredOnThePoint() {
        GeoPoint p = new GeoPoint(60180000, 24900000);
        controller.setZoom(5);
        // With no earlier centre set, the centre is expected to equal p exactly. The later cases
        // only require p at the middle pixel within 1 px, for zooming both in and out.
        controller.zoomAndCenter(11, p);
        assertEquals(11, map.getZoomLevel());
        assertEquals(p, map.getMapCenter());

        controller.setZoom(9);
        controller.setCenter(new GeoPoint(60170000, 24940000));
        controller.zoomAndCenter(11, p);
        assertEquals(11, map.getZoomLevel());
        assertPixel(map.getWidth() / 2, map.getHeight() / 2, p);

        controller.zoomAndCenter(8, p);
        assertEquals(8, map.getZoomLevel());
        assertPixel(map.getWidth() / 2, map.getHeight() / 2, p);
    }

    @Test
    public void passThroughCallsReachTheMap() {
        GeoPoint p = new GeoPoint(48850000, 2350000);
        controller.setCenter(p);
        assertEquals(p, map.getMapCenter());
        controller.setZoom(12);
        assertEquals(12, map.getZoomLevel());

        // This is the point 30 px right of and 20 px above the centre. scrollBy(30, -20) is
        // expected to bring it to the centre.
        GeoPoint right = map.getProjection().fromPixels(map.getWidth() / 2 + 30, map.getHeight() / 2 - 20);
        controller.scrollBy(30, -20);
        assertPixel(map.getWidth() / 2, map.getHeight() / 2, right);
        // A left d-pad press is expected to be consumed and to shift the content 32 px to the
        // right.
        assertTrue(controller.onKey(map, KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertPixel(map.getWidth() / 2 + 32, map.getHeight() / 2, right);

        // A one-element array lets the anonymous Runnable set a flag. The assertion then requires
        // the callback to have run by the time animateTo returns.
        final boolean[] ran = {false};
        controller.animateTo(p, new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        assertTrue(ran[0]);
        assertEquals(p, map.getMapCenter());

        // zoomToSpan is expected to choose a level whose spans cover the request. One more zoomIn
        // must make a span fall short, so it chose the deepest level that still covers.
        controller.zoomToSpan(2000000, 1000000);
        assertTrue(map.getLatitudeSpan() >= 2000000 && map.getLongitudeSpan() >= 1000000);
        assertTrue(controller.zoomIn());
        assertTrue(map.getLatitudeSpan() < 2000000 || map.getLongitudeSpan() < 1000000);
    }

    /**
     * Allows 1 px of rounding in each axis.
     */
    private void assertPixel(int x, int y, GeoPoint point) {
        Point at = example.pixelOf(point);
        assertEquals(x, at.x, 1);
        assertEquals(y, at.y, 1);
    }
}
