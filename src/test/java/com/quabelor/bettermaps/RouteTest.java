/*
 * Checks a Route overlay drawn on an ExampleMap. draw(n) renders n frames into a bitmap the size
 * of the map, with AsyncTask background work run inline. lineThickness() counts pixels of the
 * route's exact colour in one column across the first leg. The first test expects no line for
 * three frames, then a line; right after two zoom steps the line is over three times as thick, and
 * after more frames it is back near its first thickness. The second test checks that getPointIndex
 * finds points by value.
 */
package com.quabelor.bettermaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Native graphics mode renders real pixels, so getPixel reads what the route actually drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteTest {
    /**
     * Pixels are compared for exact equality, so edge pixels blended with the background are not
     * counted.
     */
    private static final int COLOR = Color.rgb(0, 120, 215);

    private final ExampleMap example = new ExampleMap();
    private final Route route = example.overlay(Route.class);
    private final Bitmap screen = Bitmap.createBitmap(example.map.getWidth(), example.map.getHeight(), Bitmap.Config.ARGB_8888);

    /** Draws the given number of frames, each with the cache's background task run at once. */
    private void draw(int frames) {
        // Each AsyncTask's background work then runs on the calling thread as soon as it is
        // executed, so the frame count alone decides when the cache is ready.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int i = 0; i < frames; i++) {
            example.draw(new Canvas(screen));
        }
    }

    /** Pixels of the route's colour in the column through the middle of the first leg. */
    private int lineThickness() {
        Point a = example.pixelOf(route.getPoint(0));
        Point b = example.pixelOf(route.getPoint(1));
        // The column is the x midway between the first two points; for example, x = 40 and x = 200
        // give column 120.
        int x = (a.x + b.x) / 2;
        int count = 0;
        for (int y = 0; y < screen.getHeight(); y++) {
            if (screen.getPixel(x, y) == COLOR) count++;
        }
        return count;
    }

    @Test
    public void routeIsDrawnInItsColourFromACacheRebuiltAfterTheBoundsChange() {
        draw(3);
        // The first three frames show no route pixels.
        assertEquals(0, lineThickness());
        draw(2);
        int thickness = lineThickness();
        assertTrue(thickness > 2);

        example.map.getBetterController().zoomIn();
        example.map.getBetterController().zoomIn();
        draw(1);
        assertTrue(lineThickness() > 3 * thickness);
        draw(4);
        // The thickness must come back to within 2 pixels of its value before the zoom.
        assertEquals(thickness, lineThickness(), 2);
    }

    @Test
    public void pointsAreFoundByValue() {
        route.appendPointList(new ArrayList<GeoPoint>(Arrays.asList(new GeoPoint(1, 2))));
        // Inserting at 0 moves the example's own points up by one place. The appended point ends
        // at index 4, so the route held three points before.
        route.insertPointList(0, new ArrayList<GeoPoint>(Arrays.asList(new GeoPoint(3, 4))));
        assertEquals(0, route.getPointIndex(new GeoPoint(3, 4)));
        assertEquals(2, route.getPointIndex(new GeoPoint(60171000, 24941000)));
        assertEquals(4, route.getPointIndex(new GeoPoint(1, 2)));
        // A point one microdegree away from a stored one is not found.
        assertEquals(-1, route.getPointIndex(new GeoPoint(60171000, 24941001)));
    }
}
