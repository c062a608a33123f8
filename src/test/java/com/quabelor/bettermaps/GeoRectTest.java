/*
 * Checks GeoRect's containment test, which includes the edges, plus its copy constructor, equals
 * and equalSize. Arguments are top, left, bottom and right in microdegrees.
 */
package com.quabelor.bettermaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoRectTest {
    private final GeoRect rect = new GeoRect(40000000, 10000000, 38000000, 13000000);

    @Test
    public void containsPointsOnAndInsideItsEdges() {
        // Both corners count as inside, while a point one microdegree past any edge is outside.
        assertTrue(rect.containsPoint(new GeoPoint(39000000, 11000000)));
        assertTrue(rect.containsPoint(new GeoPoint(40000000, 10000000)));
        assertTrue(rect.containsPoint(new GeoPoint(38000000, 13000000)));
        assertFalse(rect.containsPoint(new GeoPoint(40000001, 11000000)));
        assertFalse(rect.containsPoint(new GeoPoint(37999999, 11000000)));
        assertFalse(rect.containsPoint(new GeoPoint(39000000, 9999999)));
        assertFalse(rect.containsPoint(new GeoPoint(39000000, 13000001)));
    }

    @Test
    public void copiesAndComparisons() {
        // The copy is independent: raising its top leaves the original's top at 40000000.
        // Comparing with a String is not equal.
        GeoRect copy = new GeoRect(rect);
        assertEquals(rect, copy);
        copy.top++;
        assertNotEquals(rect, copy);
        assertEquals(40000000, rect.top);
        assertNotEquals(rect, "rect");

        // equalSize compares only height and width. A rect 2 degrees tall and 3 degrees wide
        // elsewhere matches; one a single microdegree wider does not.
        assertTrue(rect.equalSize(new GeoRect(1000000, 0, -1000000, 3000000)));
        assertFalse(rect.equalSize(new GeoRect(1000000, 0, -1000000, 3000001)));
    }
}
