/*
 * Checks that BitmapCache keeps a new result only when its draw centre lies nearer the map centre
 * than the one it holds, and that it keeps its old bitmap when a new one can't be made. redraw()
 * gives the cache a Painter whose draw centre lies a chosen number of microdegrees north of a
 * fixed map centre. The Painter's bounds are a square of the given size.
 */
package com.quabelor.bettermaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {
    private final BitmapCache cache = new BitmapCache();
    private final GeoPoint mapCenter = new GeoPoint(60000000, 25000000);

    /** Has the cache draw a bitmap of the given size, drawn for a centre the given distance north. */
    private void redraw(final int size, int north) {
        // north is in microdegrees, so 2000 means a draw centre 0.002 degrees above the map
        // centre.
        final GeoPoint drawCenter = new GeoPoint(mapCenter.getLatitudeE6() + north, mapCenter.getLongitudeE6());
        // Runs the cache's AsyncTask on the calling thread; idle() then delivers the result on the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        cache.redraw(new BitmapCache.Painter() {
            private boolean prepared;

            public GeoPoint getCurrentMapCenter() { return mapCenter; }
            public GeoPoint getDrawCenter() { return drawCenter; }
            public void prepareDraw() { prepared = true; }
            public int[] getDimensions() { return new int[] {size, size}; }
            // Arguments are top, left, bottom, right, so the top-left is (size, 0) and the
            // bottom-right is (0, size).
            public GeoRect getGeoBounds() { return new GeoRect(size, 0, 0, size); }
            // Fails if draw comes before prepareDraw.
            public void draw(Canvas canvas) { assertTrue(prepared); }
        }, mapCenter);
        ExampleMap.idle();
    }

    @Test
    public void fartherResultsAreDroppedAndNearerOnesKept() {
        assertNull(cache.getBitmap());
        // The first result, drawn 2000 north, is kept; its width is 10 and its top-left is (10,
        // 0).
        redraw(10, 2000);
        assertEquals(10, cache.getBitmap().getWidth());
        assertEquals(new GeoPoint(10, 0), cache.getTopLeft());
        assertEquals(mapCenter, cache.getTargetMapCenter());

        Bitmap kept = cache.getBitmap();
        // At 5000 north this result is farther than the 2000 held, so the same bitmap and bounds
        // stay.
        redraw(20, 5000);
        assertSame(kept, cache.getBitmap());
        assertEquals(new GeoPoint(0, 10), cache.getBottomRight());

        // At 1000 north this result is nearer than 2000, so the 30-wide bitmap and its bounds
        // replace the old ones.
        redraw(30, 1000);
        assertEquals(30, cache.getBitmap().getWidth());
        assertEquals(new GeoPoint(0, 30), cache.getBottomRight());

        // Too large to allocate: the old bitmap stays usable.
        redraw(40000, 0);
        assertFalse(cache.getBitmap().isRecycled());
    }
}
