package com.quabelor.bettermaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.maps.GeoPoint;

/**
 * This class takes a {@link Painter} and draws the bitmap result to cache.
 * 
 */
public class BitmapCache {
    /**
     * bitmap, bounds and mapCenter are replaced together on the UI thread in onPostExecute.
     */
    private Bitmap bitmap;
    private GeoRect bounds;
    private GeoPoint mapCenter;
    private GeoPoint targetMapCenter;

    /**
     * Obtain the cached bitmap. Note that the bitmap might not be ready when
     * this method is first called.
     * @return The bitmap, which might be null.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The top-left geopoint of the coordinates of the current cached bitmap
     * 
     * @return The top left point, which might be null if the cache isn't ready
     */
    public GeoPoint getTopLeft() {
        return (bounds == null) ? null : bounds.getTopLeft();
    }

    /**
     * The bottom-right geopoint of the coordinates of the current cached bitmap
     * 
     * @return The bottom right point, which might be null if the cache isn't ready
     */
    public GeoPoint getBottomRight() {
        return (bounds == null) ? null : bounds.getBottomRight();
    }

    public GeoPoint getTargetMapCenter() {
        return targetMapCenter;
    }

    /**
     * Redraws the underlying cache. This task happens asynchronously. Note that
     * the bitmap in memory is not modified until the new one has finished
     * loading. During this time, the the current one continues to be used.
     * 
     * @param painter
     *            A true reference to the painter object, in order to run in a
     *            background thread.
     * @param mapCenter
     *            The map center the new drawing is made for, kept as the target map center.
     */
    public void redraw(Painter painter, GeoPoint mapCenter) {
        targetMapCenter = mapCenter;
        // Each call starts a new task, so several may be running at once. Each result is judged on
        // its own when it finishes.
        new DrawTask().execute(painter);
    }

    /**
     * Performs the actual drawing.
     * 
     */
    private class DrawTask extends AsyncTask<Painter, Void, Painter> {

        @Override
        protected Painter doInBackground(Painter... painters) {
            // Only prepareDraw runs on the background thread. All other Painter calls run on the
            // UI thread in onPostExecute.
            painters[0].prepareDraw();
            return painters[0];
        }

        @Override
        protected void onPostExecute(final Painter painter) {
            super.onPostExecute(painter);
            int[] dimensions = painter.getDimensions();
            Log.d("", "creating bitmap");

            // The first result is always accepted. After that, a result is dropped if its draw
            // center is farther from the current map center than the cached one. Example: cached
            // 200 m away and new 500 m away means the old bitmap is kept.
            if (bounds != null) {
                GeoPoint currentMapCenter = painter.getCurrentMapCenter();
                double currentDist = Distance.calculateDistance(BitmapCache.this.mapCenter,
                        currentMapCenter);
                double newDrawDist = Distance.calculateDistance(painter
                        .getDrawCenter(), currentMapCenter);
                if (newDrawDist > currentDist) {
                    Log.d("Better Maps", "The drawing info is worse than current");
                    return;
                }
            }

            try {
                // ALPHA_8 stores only an alpha value per pixel, so the painter's colors are not
                // kept, only coverage.
                Bitmap newBitmap = Bitmap
                        .createBitmap(dimensions[0], dimensions[1],
                                Bitmap.Config.ALPHA_8);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = newBitmap;
                Canvas canvas = new Canvas(bitmap);
                // Reached only if allocation succeeded. On OutOfMemoryError, bitmap, bounds and
                // mapCenter keep their previous values.
                bounds = painter.getGeoBounds();
                mapCenter = painter.getDrawCenter();
                painter.draw(canvas);
                Log.d("", "canvas draw complete");
            } catch (OutOfMemoryError e) {
                Log.e("BitmapCache out of memory", "" + e.getMessage());
            }
        }
    }

    /**
     * The interface that the user should have so that the {@link BitmapCache}
     * object can use it to draw the bitmap.
     */
    public interface Painter {
        /**
         * Gets the current map center.
         * 
         * @return The GeoPoint of the current map center
         */
        public GeoPoint getCurrentMapCenter();

        /**
         * Gets the center of the draw operation <b>currently being done</b> (or
         * copy the values from {@link #getCurrentMapCenter()} if there isn't
         * one. This is important, because you should ensure that the drawn
         * bitmap is not lower quality than the one previously drawn.
         * 
         * @return A GeoPoint with the draw center.
         */
        public GeoPoint getDrawCenter();

        /**
         * This prepares the new bitmap to be drawn.
         */
        public void prepareDraw();

        /**
         * Gets the dimensions of the bitmap to be drawn.
         * 
         * @return An integer array with length 2, with the first as width and
         *         second as height.
         */
        public int[] getDimensions();

        /**
         * Gets the bounds.
         * 
         * @return A GeoRect object with the bounds of the new Bitmap.
         */
        public GeoRect getGeoBounds();

        /**
         * Draws the bitmap.
         * 
         * @param cv
         *            A Canvas object that's pre-adjusted for the bounds of the
         *            GeoRect and the dimensiolns of the array.
         */
        public void draw(Canvas cv);
    }
}
