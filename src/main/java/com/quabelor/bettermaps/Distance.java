package com.quabelor.bettermaps;

import android.location.Address;
import android.location.Location;

import com.google.android.maps.GeoPoint;

/**
 * Class for calculating shortest distances between different points.
 */
public class Distance {

	/** Radius of Earth in meters. **/
	private static final double EARTHS_RADIUS = 6378100.0;
	
	/** Degrees per radian; dividing by it converts degrees to radians. **/
	private static final double DEGREES_PER_RADIAN = 180 / Math.PI;
	
	/**
	 * Convenience method to return an arc separating two points, in
	 * radians.
	 * 
	 * @param aLatitude			A point's latitude, in degrees.
	 * @param aLongitude		A point's longitude, in degrees.
	 * @param bLatitude			Another point's latitude, in degrees.
	 * @param bLongitude		Another point's longitude, in degrees.
	 * 
	 * @return					The arc that separates the two given points, in radians.
	 */
	private static double calculateArc(double aLatitude, double aLongitude, 
			double bLatitude, double bLongitude)
	{
		// Convert degrees to radians.
		aLatitude /= DEGREES_PER_RADIAN;
		aLongitude /= DEGREES_PER_RADIAN;
		bLatitude /= DEGREES_PER_RADIAN;
		bLongitude /= DEGREES_PER_RADIAN;
		
		// Formula: acos(cos(aLat)*cos(aLong)*cos(bLat)*cos(bLong)+cos(aLat)*sin(aLong)*cos(bLat)*sin(bLong)+sin(aLat)*sin(bLat))
		
		// Rounding can lift the sum a hair above 1 for the same point twice; acos of that would be
		// NaN, so the sum is held at 1.
		// Math.acos returns 0 to pi, so no distance exceeds half the circumference, about
		// 20,037,153 m with this radius.
		return Math.acos(Math.min(1.0, Math.cos(aLatitude) * Math.cos(aLongitude) * Math.cos(bLatitude) * Math.cos(bLongitude) + 
				Math.cos(aLatitude) * Math.sin(aLongitude) * Math.cos(bLatitude) * Math.sin(bLongitude) + 
				Math.sin(aLatitude) * Math.sin(bLatitude)));
	}

	/**
	 * Method for finding the shortest distance between two points. This is a 'great circle distance' very close to
	 * the true geodesic distance.
	 * 
	 * @param pointA			Source {@link Address}
	 * @param pointB			Destination {@link Address}
	 * 
	 * @return					A distance that is very close to the true geodesic distance.
	 */
	public static double calculateDistance(Address pointA, Address pointB)
	{
		// Multiplying the arc in radians by the radius gives meters along the surface; one degree
		// of arc, about 0.0174533 rad, comes to about 111,318 m.
		return calculateArc(pointA.getLatitude(), pointA.getLongitude(), pointB.getLatitude(), pointB.getLongitude()) * EARTHS_RADIUS; 
	}
	
	/**
	 * Method for finding the shortest distance between two points. This is a 'great circle distance' very close to
	 * the true geodesic distance.
	 * 
	 * @param pointA	Source {@link GeoPoint}
	 * @param pointB	Destination {@link GeoPoint}
	 * 
	 * @return			A distance that is very close to the true geodesic distance.
	 */
	public static double calculateDistance(GeoPoint pointA, GeoPoint pointB)
	{
		// GeoPoint holds microdegrees as ints, so dividing by the double 1e6 gives degrees with
		// the fraction kept; 37422006 becomes 37.422006.
		double latitudeA = pointA.getLatitudeE6() / 1e6;
		double longitudeA = pointA.getLongitudeE6() / 1e6;
		double latitudeB = pointB.getLatitudeE6() / 1e6;
		double longitudeB = pointB.getLongitudeE6() / 1e6;
		
		return calculateArc(latitudeA, longitudeA, latitudeB, longitudeB) * EARTHS_RADIUS; 
	}
	
	/**
	 * Method for finding the shortest distance between two points. This is a 'great circle distance' very close to
	 * the true geodesic distance.
	 * 
	 * @param a				Source {@link Location}
	 * @param b				Destination {@link Location}
	 * 
	 * @return				A distance that is very close to the true geodesic distance.
	 */
	public static double calculateDistance(Location a, Location b)
	{
		// Location coordinates are already in degrees, so they go straight to the arc calculation
		// like the Address overload.
		return calculateArc(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude()) * EARTHS_RADIUS;
	}
}
