package com.quabelor.bettermaps.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.maps.Overlay;
import com.quabelor.bettermaps.BetterMapView;
import com.quabelor.bettermaps.ExampleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts ExampleActivity under Robolectric (there is no device here) through the tests'
 * ExampleMap, gives it a location fix, draws the screen to target/example.png and prints what the
 * map holds.
 * Run: mvn -q test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        // The route's cache is prepared in an AsyncTask; run it on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ExampleMap example = new ExampleMap();
        BetterMapView map = example.map;
        double latitude = 60.1702, longitude = 24.9372;
        example.fix(latitude, longitude, 500);

        Bitmap screen = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 6; i++) {
            example.draw(new Canvas(screen));
        }
        File out = new File("target/example.png");
        try (OutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Map " + map.getWidth() + "x" + map.getHeight() + " px, zoom " + map.getZoomLevel()
                + ", centre " + map.getMapCenter() + ", my location " + latitude + "," + longitude);
        for (Overlay overlay : map.getOverlays()) {
            System.out.println("  overlay: " + overlay.getClass().getSimpleName());
        }
        System.out.println("Screen drawn to " + out.getAbsolutePath());
    }
}
