package com.quabelor.bettermaps.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.maps.Overlay;
import com.quabelor.bettermaps.BetterMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts ExampleActivity under Robolectric (there is no device here), gives it a location fix,
 * draws the screen to target/example.png and prints what the map holds.
 * Run: mvn -q test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        // The route's cache is prepared in an AsyncTask; run it on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        BetterMapView map = (BetterMapView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's window manager never says that the window is visible; say it as the system would.
        map.getViewRootImpl().dispatchAppVisibility(true);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(60.1702);
        fix.setLongitude(24.9372);
        fix.setAccuracy(500);
        fix.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);

        Bitmap screen = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            map.draw(new Canvas(screen));
        }
        File out = new File("target/example.png");
        try (OutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Map " + map.getWidth() + "x" + map.getHeight() + " px, zoom " + map.getZoomLevel()
                + ", centre " + map.getMapCenter() + ", my location " + fix.getLatitude() + "," + fix.getLongitude());
        for (Overlay overlay : map.getOverlays()) {
            System.out.println("  overlay: " + overlay.getClass().getSimpleName());
        }
        System.out.println("Screen drawn to " + out.getAbsolutePath());
    }
}
