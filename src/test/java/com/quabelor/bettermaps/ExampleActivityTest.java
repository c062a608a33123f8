/*
 * Checks that the example activity puts a marker list, a route and the location overlay on the
 * map. After a first draw, the locate-me button must be a direct child of the zoom buttons
 * controller's container.
 */
package com.quabelor.bettermaps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void exampleJoinsItsParts() {
        ExampleMap example = new ExampleMap();
        assertNotNull(example.overlay(OverlayList.class));
        assertNotNull(example.overlay(Route.class));
        assertNotNull(example.overlay(CompassMyLocationOverlay.class));

        example.draw();
        ViewGroup container = example.map.getZoomButtonsController().getContainer();
        View button = container.findViewById(R.id.locateMeButton);
        assertSame(container, button.getParent());
    }
}
