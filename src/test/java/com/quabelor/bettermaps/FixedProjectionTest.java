/*
 * Checks FixedProjection's linear mapping, in both directions, between a geo rectangle given by
 * its top-left and bottom-right points and a pixel size.
 */
package com.quabelor.bettermaps;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FixedProjectionTest {

    @Test
    public void pointsGoToPixelsAndBack() {
        // One degree tall maps to 300 px and two degrees wide to 400 px. A point 0.5 degrees down
        // and 0.5 degrees right is therefore at (100, 150).
        FixedProjection projection = new FixedProjection(new GeoPoint(61000000, 24000000), new GeoPoint(60000000, 26000000), 400, 300);
        assertEquals(new Point(0, 0), projection.toPixels(new GeoPoint(61000000, 24000000), null));
        assertEquals(new Point(400, 300), projection.toPixels(new GeoPoint(60000000, 26000000), null));
        // When a Point is passed in, it is filled and also returned.
        Point out = new Point();
        assertEquals(new Point(100, 150), projection.toPixels(new GeoPoint(60500000, 24500000), out));
        assertEquals(new Point(100, 150), out);
        assertEquals(new GeoPoint(60500000, 24500000), projection.fromPixels(100, 150));
    }

    @Test
    public void largeRegionsDrawnLargeDoNotOverflow() {
        // Offsets of millions of microdegrees times thousands of pixels pass Integer.MAX_VALUE.
        FixedProjection projection = new FixedProjection(new GeoPoint(64000000, 20000000), new GeoPoint(60000000, 28000000), 3000, 3000);
        // From 64 down to 61 is 3 of 4 degrees, so 2250 of 3000 px. From 20 to 26 is 6 of 8
        // degrees, also 2250.
        assertEquals(new Point(2250, 2250), projection.toPixels(new GeoPoint(61000000, 26000000), null));
        assertEquals(new GeoPoint(61000000, 26000000), projection.fromPixels(2250, 2250));
    }
}
