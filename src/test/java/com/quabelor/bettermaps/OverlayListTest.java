/*
 * Checks an OverlayList placed on an ExampleMap under Robolectric. Each test builds items whose
 * listener logs the item's title in clicks, draws through example.draw(), and taps through
 * example.tap or example.tapMarker. The assertions then look at the balloon views the map gains as
 * children, the titles logged and the count size() reports. Across the tests, size() changes only
 * from one draw() call to the next.
 */
package com.quabelor.bettermaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayListTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with its own map and
     * overlay and an empty clicks list.
     */
    private final ExampleMap example = new ExampleMap();
    private final BetterMapView map = example.map;
    private final OverlayList stops = example.overlay(OverlayList.class);
    private final List<String> clicks = new ArrayList<String>();

    private OverlayListItem item(final String title, GeoPoint point) {
        // The listener records the title it was built with, so each entry in clicks shows which
        // item got the tap.
        return new OverlayListItem(point, title, "snippet of " + title, new OverlayListItem.OnClickListener() {
            @Override
            public boolean onClick() {
                clicks.add(title);
                return true;
            }
        });
    }

    @Test
    public void markerTapOpensTheBalloonAndBalloonTapClicks() {
        // The point is taken from a pixel of the current view, so the marker lands at screen
        // position (160, 150).
        GeoPoint point = map.getProjection().fromPixels(160, 150);
        stops.addOverlay(item("Harbour", point));
        example.draw();
        example.tapMarker(point);

        // The balloon is expected to be the map's first child, with the title as its first text
        // view and the snippet as its second.
        ViewGroup balloon = (ViewGroup) map.getChildAt(0);
        assertEquals("Harbour", ((TextView) balloon.getChildAt(0)).getText().toString());
        assertEquals("snippet of Harbour", ((TextView) balloon.getChildAt(1)).getText().toString());
        // The whole balloon must lie above the marker's pixel.
        assertTrue(balloon.getBottom() < example.pixelOf(point).y);
        // A marker tap only opens the balloon; the listener has not run yet.
        assertTrue(clicks.isEmpty());

        // The tap goes to the balloon's centre, taken from its laid-out edges.
        example.tap((balloon.getLeft() + balloon.getRight()) / 2, (balloon.getTop() + balloon.getBottom()) / 2);
        assertEquals("[Harbour]", clicks.toString());

        stops.hideBalloons();
        assertEquals(0, map.getChildCount());
    }

    @Test
    public void onlyItemsInsideTheVisibleRectangleAreDrawnAndTappable() {
        // The count is taken before adding, so the checks hold whatever items the overlay already
        // reports.
        int before = stops.size();
        GeoPoint inside = map.getProjection().fromPixels(100, 100);
        // Its point lies just below the bottom edge, while its marker reaches up into view.
        GeoPoint below = map.getProjection().fromPixels(200, map.getHeight() + 3);
        ArrayList<OverlayListItem> items = new ArrayList<OverlayListItem>();
        items.add(item("Inside", inside));
        items.add(item("Below", below));
        stops.setEnableBalloon(false);
        stops.addOverlayList(items);
        example.draw();
        // Of the two items added, only Inside counts.
        assertEquals(before + 1, stops.size());

        example.tapMarker(below);
        // The item whose point is off screen takes no tap, even on its visible marker.
        assertTrue(clicks.isEmpty());
        // With balloons off, the marker tap goes to the item's listener.
        example.tapMarker(inside);
        assertEquals("[Inside]", clicks.toString());
        // No balloon view was added.
        assertEquals(0, map.getChildCount());

        // With a minimum zoom one step above the current level, no item is reported and a tap is
        // ignored.
        stops.setMinimumZoom(map.getZoomLevel() + 1);
        example.draw();
        assertEquals(0, stops.size());
        example.tapMarker(inside);
        assertEquals("[Inside]", clicks.toString());
        assertEquals(0, map.getChildCount());

        stops.setMinimumZoom(0);
        example.draw();
        assertEquals(before + 1, stops.size());
        stops.clear();
        example.draw();
        assertEquals(0, stops.size());
        // After clear(), a tap at Inside's point is not taken.
        assertFalse(stops.onTap(inside, map));
    }
}
