/*
 * Builds a map screen in code: a BetterMapView becomes the whole content view, is zoomed and
 * centred, and then gets a marker list of three stops, a coloured route and the user's location.
 * Each stop comes from stop(), whose click listener shows that stop's title as a toast.
 */
package com.quabelor.bettermaps.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.quabelor.bettermaps.BetterMapView;
import com.quabelor.bettermaps.OverlayList;
import com.quabelor.bettermaps.OverlayListItem;
import com.quabelor.bettermaps.R;
import com.quabelor.bettermaps.Route;

/**
 * Example: a BetterMapView over a city centre, with three stops, a route through them and the
 * user's location.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BetterMapView mapView = new BetterMapView(this, "example-api-key");
        setContentView(mapView);
        // The map tests start from this level of 14, so one zoom step is expected to give 15 or
        // 13.
        mapView.getBetterController().setZoom(14);
        mapView.getBetterController().setCenter(new GeoPoint(60170000, 24940000));

        // The marker list is anchored CENTERBOTTOM; ExampleMap.tapMarker relies on this when it
        // taps 5 px above a stop's point to hit its marker.
        OverlayList stops = mapView.addOverlayList(R.drawable.icon, OverlayList.Bound.CENTERBOTTOM);
        stops.addOverlay(stop(60171000, 24941000, "Central Station", "Trains and metro"));
        stops.addOverlay(stop(60168000, 24935000, "Market Square", "Ferries and trams"));
        stops.addOverlay(stop(60174000, 24930000, "Library", "Bus 24"));

        // The route is drawn through the points in the order they are added: Library, then Central
        // Station, then Market Square. These are the same microdegree coordinates as the stops.
        Route route = mapView.addRoute(Color.rgb(0, 120, 215));
        route.addPoint(new GeoPoint(60174000, 24930000));
        route.addPoint(new GeoPoint(60171000, 24941000));
        route.addPoint(new GeoPoint(60168000, 24935000));

        mapView.showMyLocation();
    }

    /**
     * lat and lng are in microdegrees, as GeoPoint takes them. title is final because the
     * anonymous listener captures it.
     */
    private OverlayListItem stop(int lat, int lng, final String title, String snippet) {
        return new OverlayListItem(lat, lng, title, snippet, new OverlayListItem.OnClickListener() {
            @Override
            public boolean onClick() {
                // ExampleActivity.this is needed here because inside the anonymous listener plain
                // this is the listener, not a Context.
                Toast.makeText(ExampleActivity.this, title, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }
}
