/*
 * Checks Distance.calculateDistance for GeoPoints, Addresses and Locations alike, and that a point
 * lies zero metres from itself. One degree of latitude along the 20-degree meridian is expected to
 * be 111318 metres in every form, within one metre.
 */
package com.quabelor.bettermaps;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Location;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DistanceTest {

    /**
     * Only the coordinates are set; the root locale just satisfies the Address constructor.
     */
    private static Address address(double latitude, double longitude) {
        Address address = new Address(Locale.ROOT);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void greatCircleDistanceInEveryForm() {
        assertEquals(111318, Distance.calculateDistance(new GeoPoint(10000000, 20000000), new GeoPoint(11000000, 20000000)), 1);
        assertEquals(111318, Distance.calculateDistance(address(10, 20), address(11, 20)), 1);
        assertEquals(111318, Distance.calculateDistance(location(10, 20), location(11, 20)), 1);
    }

    @Test
    public void samePointIsNoDistanceAway() {
        // Here the rounded sum under the arc cosine comes out a hair above 1.
        assertEquals(0, Distance.calculateDistance(new GeoPoint(12000000, 8000000), new GeoPoint(12000000, 8000000)), 0);
    }
}
