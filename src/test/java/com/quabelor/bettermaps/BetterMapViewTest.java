/*
 * Drives the example map through its view: zoom buttons, a tap that closes a balloon, double tap,
 * two-finger tap, drag, the locate-me button and its tint, following the user, the visible
 * rectangle and the onZoom hook. Touches are built with ExampleMap.touch. Frames go through
 * example.draw, so posted work runs before and after each draw.
 */
package com.quabelor.bettermaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BetterMapViewTest {
    private final ExampleMap example = new ExampleMap();
    private final BetterMapView map = example.map;

    @Test
    public void zoomButtonsStepAndDisableAtTheLimits() {
        example.draw();
        ZoomControls controls = (ZoomControls) map.getZoomButtonsController().getZoomControls();
        // Child 1 of the zoom controls zooms in (14 to 15) and child 0 zooms out (15 back to 14).
        controls.getChildAt(1).performClick();
        assertEquals(15, map.getZoomLevel());
        controls.getChildAt(0).performClick();
        assertEquals(14, map.getZoomLevel());

        // After each level change a frame is drawn before the enabled states are checked. At level
        // 1 zoom out is disabled; at the maximum level zoom in is disabled.
        map.getBetterController().setZoom(1);
        example.draw();
        assertFalse(controls.getChildAt(0).isEnabled());
        assertTrue(controls.getChildAt(1).isEnabled());
        map.getBetterController().setZoom(map.getMaxZoomLevel());
        example.draw();
        assertTrue(controls.getChildAt(0).isEnabled());
        assertFalse(controls.getChildAt(1).isEnabled());
    }

    @Test
    public void oneFingerTapClosesTheBalloon() {
        // Tapping the Central Station marker is expected to open a balloon as the map's only child
        // view. A tap at (20, 20), away from it, removes it.
        example.draw();
        example.tapMarker(new GeoPoint(60171000, 24941000));
        assertEquals(1, map.getChildCount());

        example.tap(20, 20);
        assertEquals(0, map.getChildCount());
    }

    @Test
    public void doubleTapZoomsInKeepingThePointUnderTheFinger() {
        example.draw();
        GeoPoint under = map.getProjection().fromPixels(60, 80);
        // Two down/up pairs 150 ms apart at the same spot make a double tap. The zoom goes from 14
        // to 15, and the point under the finger stays within 1 px.
        long down = SystemClock.uptimeMillis();
        ExampleMap.touch(map, down, down, MotionEvent.ACTION_DOWN, 60, 80);
        ExampleMap.touch(map, down, down + 50, MotionEvent.ACTION_UP, 60, 80);
        ExampleMap.touch(map, down + 150, down + 150, MotionEvent.ACTION_DOWN, 60, 80);
        ExampleMap.touch(map, down + 150, down + 200, MotionEvent.ACTION_UP, 60, 80);

        assertEquals(15, map.getZoomLevel());
        Point now = example.pixelOf(under);
        assertEquals(60, now.x, 1);
        assertEquals(80, now.y, 1);
    }

    @Test
    public void twoFingerTapZoomsOut() {
        long down = SystemClock.uptimeMillis();
        // Shifting pointer index 1 into the action bits makes POINTER_DOWN and POINTER_UP refer to
        // the second finger. The two-finger tap takes the level from 14 to 13.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        ExampleMap.touch(map, down, down, MotionEvent.ACTION_DOWN, 100, 100);
        ExampleMap.touch(map, down, down + 10, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 150);
        ExampleMap.touch(map, down, down + 60, MotionEvent.ACTION_POINTER_UP | second, 100, 100, 200, 150);
        ExampleMap.touch(map, down, down + 70, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(13, map.getZoomLevel());
    }

    @Test
    public void dragPansTheMap() {
        example.draw();
        GeoPoint under = map.getProjection().fromPixels(100, 100);
        // Dragging from (100, 100) by (60, -40) moves the geo point that was at (100, 100) to
        // (160, 60).
        example.drag(100, 100, 60, -40);
        Point now = example.pixelOf(under);
        assertEquals(160, now.x, 1);
        assertEquals(60, now.y, 1);
    }

    /**
     * The locate-me button lives inside the zoom buttons controller's container, not in the map
     * view.
     */
    private ImageButton locateMeButton() {
        return map.getZoomButtonsController().getContainer().findViewById(R.id.locateMeButton);
    }

    /** Clicks locate-me at the given level, away from the user, and returns the level reached. */
    private int locateMeFrom(int zoomLevel) {
        // The centre is first moved away from the user so the click has to move it back. 60165000,
        // 24950000 is the fix 60.165, 24.95 in microdegrees.
        map.getBetterController().setZoom(zoomLevel);
        map.getBetterController().setCenter(new GeoPoint(60170000, 24940000));
        locateMeButton().performClick();
        assertEquals(new GeoPoint(60165000, 24950000), map.getMapCenter());
        return map.getZoomLevel();
    }

    @Test
    public void locateMeCentresOnTheUser() {
        // From level 5 the click zooms to 11; from 12 it stays at 12; with zoom-on-locate turned
        // off, level 5 is kept.
        example.fix(60.165, 24.95, 20);
        example.draw();
        assertEquals(11, locateMeFrom(5));
        assertEquals(12, locateMeFrom(12));
        map.setZoomWhenLocateMe(false);
        assertEquals(5, locateMeFrom(5));
    }

    @Test
    public void locateMeButtonIsTintedWhileCentredOnTheUser() {
        example.fix(12.0, 8.0, 20);
        example.draw();
        // The expected tint is built with the same colour and mode. It is absent at first, present
        // after centerMe(false), and gone after a 40 px scroll, each checked after a draw.
        PorterDuffColorFilter tint = new PorterDuffColorFilter(Color.argb(70, 50, 50, 255), PorterDuff.Mode.SRC_ATOP);
        assertNotEquals(tint, locateMeButton().getColorFilter());

        map.centerMe(false);
        example.draw();
        assertEquals(tint, locateMeButton().getColorFilter());

        map.getBetterController().scrollBy(40, 0);
        example.draw();
        assertNotEquals(tint, locateMeButton().getColorFilter());
    }

    @Test
    public void centerMeFollowsTheUserForFiveSeconds() {
        // centerMe(true) centres on the user and keeps following new fixes. After the main looper
        // idles 5 seconds, a further fix leaves the centre where it was.
        example.fix(60.165, 24.95, 20);
        map.centerMe(true);
        assertEquals(new GeoPoint(60165000, 24950000), map.getMapCenter());

        example.fix(60.166, 24.951, 20);
        assertEquals(new GeoPoint(60166000, 24951000), map.getMapCenter());

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        example.fix(60.167, 24.952, 20);
        assertEquals(new GeoPoint(60166000, 24951000), map.getMapCenter());
    }

    @Test
    public void visibleRectangleHoldsWhatIsOnScreen() {
        example.draw();
        // The visible rectangle's top-left is the geo point at pixel (0, 0). The last pixel inside
        // is in the viewport, while points 5 px past the right edge or above the top are not.
        GeoRect visible = map.getVisibleGeoRect();
        assertEquals(map.getProjection().fromPixels(0, 0), visible.getTopLeft());
        assertTrue(map.isInViewport(map.getProjection().fromPixels(map.getWidth() - 1, map.getHeight() - 1)));
        assertFalse(map.isInViewport(map.getProjection().fromPixels(map.getWidth() + 5, 10)));
        assertFalse(map.isInViewport(map.getProjection().fromPixels(10, -5)));
    }

    @Test
    public void subclassIsToldOfZoomChangesOnDraw() {
        final List<String> zooms = new ArrayList<String>();
        // A view made outside the activity's layout, used only to record onZoom calls.
        BetterMapView view = new BetterMapView(example.controller.get(), "key") {
            @Override
            protected void onZoom(int oldZoom, int newZoom) {
                zooms.add(oldZoom + ">" + newZoom);
            }
        };
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        view.getBetterController().zoomIn();
        view.getBetterController().zoomIn();
        // onZoom is reported on draw, not on zoomIn. The first draw reports 0>1; the two zoomIns
        // then yield one 1>3 at the next draw, and a second draw adds nothing.
        assertEquals("[0>1]", zooms.toString());
        view.draw(canvas);
        view.draw(canvas);
        assertEquals("[0>1, 1>3]", zooms.toString());
    }
}
