/*
 * Draws a polyline through a list of GeoPoints as a map overlay by rendering the segments into a
 * cached bitmap and stretching that bitmap over the screen on each draw. The cache covers
 * CACHEAREA times the visible span around the map center, at CACHESIZE times the canvas size in
 * pixels. draw rebuilds it when the bounds stay unchanged for a few draws, or when the map center
 * drifts too far from the center it was drawn for. A rebuild builds a RoutePainter that reads the
 * shared points list, projects visible segments through a FixedProjection, trims them to their
 * bounding box and then strokes them, and passes it to BitmapCache.redraw.
 */
package com.quabelor.bettermaps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;

/**
 * Route reduces the memory requirements of drawing the route lines
 * by caching them in a bitmap.
 */
public class Route extends Overlay
{
	/**
	 * Set to CACHESIZE when the cache bounds change and decremented on each draw with unchanged
	 * bounds, so a redraw happens on the third such draw.
	 */
	private int redrawCountdown = 0;
	// The number of consecutive draws with changed bounds allowed until the next redraw.
	// The cached bitmap is also this many times the size of the canvas in each direction.
	private static final int CACHESIZE = 3;
	// The size of the cached geographic area, as a multiple of the visible map span
	private static final int CACHEAREA = 4;
	// The bounds from the last draw, used to find out whether one should redraw or not
	private GeoRect lastBounds;
	private BitmapCache bitmap;
	private Paint linePaint;
	private Paint bitmapPaint;
	
	/**
	 * The given list itself is stored, so the append and add methods below also change the
	 * caller's list.
	 */
	public Route(int color, ArrayList<GeoPoint> points)
	{
		bitmap = new BitmapCache();
		bitmapPaint = Route.createBitmapPaint(color);
		linePaint = Route.createLinePaint();
		this.points = points;
	}
	
	/**
	 * points keeps its field initializer, an empty list.
	 */
	public Route(int color)
	{
		bitmap = new BitmapCache();
		bitmapPaint = Route.createBitmapPaint(color);
		linePaint = Route.createLinePaint();
	}
	
	/**
	 * Adding points leaves redrawCountdown alone, so new points show only after the next cache
	 * rebuild.
	 */
	public void appendPointList(ArrayList<GeoPoint> points)
	{
		this.points.addAll(points);
	}
	
	public void insertPointList(int atLocation, ArrayList<GeoPoint> points)
	{
		this.points.addAll(atLocation, points);
	}
	
	public void addPoint(GeoPoint point)
	{
		points.add(point);
	}
	
	public GeoPoint getPoint(int at)
	{
		return points.get(at);
	}
	
	/**
	 * Linear search by equals; returns the first match, or -1 if there is none.
	 */
	public int getPointIndex(GeoPoint point)
	{
		int index = -1;
		
		for (int i = 0; i < points.size(); i++)
		{
			if (points.get(i).equals(point))
			{
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		if (!shadow)
		{
			// At least two points are needed for one segment, and prepareDraw reads points.get(0).
			if (points.size() > 1)
			{
				Projection p = mapView.getProjection();
				GeoRect mapBounds = getCacheBounds(mapView);
				
				// Decides whether the bitmap needs to be redrawn
				if (!mapBounds.equals(lastBounds)) redrawCountdown = CACHESIZE;
				else redrawCountdown--;
				lastBounds = mapBounds;
				
				// For a 480x800 canvas the cache bitmap is 1440x2400 pixels.
				int mapWidth = canvas.getWidth() * CACHESIZE;
				int mapHeight = canvas.getHeight() * CACHESIZE;
				
				boolean redraw = (redrawCountdown == 0);
				
				// Calculation needed to see if there has been a MoveTo or ZoomTo operation
				// If there has been any, then the bitmap needs to be recalculated
				if (!redraw)
				{
					GeoPoint bGeoDrawCenter = bitmap.getTargetMapCenter();
					
					if (bGeoDrawCenter != null)
					{
						Point bDrawCenter = p.toPixels(bGeoDrawCenter, null);
						Point mCenter = p.toPixels(mapView.getMapCenter(), null);
						
						int size = (mapWidth > mapHeight) ? mapHeight : mapWidth;
						
						// With those numbers size is 1440 and the limit is 1440/3/2 = 240 px,
						// which is half the canvas's smaller side.
						redraw = getDistanceBetweenPoints(bDrawCenter, mCenter) > (size / CACHESIZE / 2);
					}
				}
				
				if (redraw)
				{
					FixedProjection fp = new FixedProjection(mapBounds.getTopLeft(), mapBounds.getBottomRight(),
							mapWidth, mapHeight);
					
					RoutePainter routePainter = new RoutePainter(mapBounds, fp, mapView, mapView.getMapCenter());
					
					bitmap.redraw(routePainter, mapView.getMapCenter());
					
					// The countdown cannot reach zero again until the bounds change and reset it.
					redrawCountdown = Integer.MAX_VALUE;
				}
				
				GeoPoint topLeft = bitmap.getTopLeft();
				GeoPoint bottomRight = bitmap.getBottomRight();
				
				// Only draw once the cache has bounds
				if (topLeft != null && bottomRight != null)
				{
					// The cached corners are projected with the current projection, so the bitmap
					// follows the latest pan and zoom until it is rebuilt.
					Point tlPt = p.toPixels(topLeft, null);
					Point brPt = p.toPixels(bottomRight, null);
					
					Rect rect = new Rect(tlPt.x, tlPt.y, brPt.x, brPt.y);
					
					try {
						canvas.drawBitmap(bitmap.getBitmap(), null, rect, bitmapPaint);
					} catch (Exception e) {
						Log.e("Better Maps", e.getMessage() + "");
					}
				}
				
				super.draw(canvas, mapView, shadow);
			
			}
		}
	}

	private GeoRect getCacheBounds(MapView mapView)
	{
		GeoPoint mapCenter = mapView.getMapCenter();
		// A visible span of 100000 gives 200000 on each side of the center, which is four times
		// the span in total.
		int latitudeSpan = mapView.getLatitudeSpan() * CACHEAREA / 2;
		int longitudeSpan = mapView.getLongitudeSpan() * CACHEAREA / 2;
		
		int left = mapCenter.getLongitudeE6() - longitudeSpan;
		int right = mapCenter.getLongitudeE6() + longitudeSpan;
		int top = mapCenter.getLatitudeE6() + latitudeSpan;
		int bottom = mapCenter.getLatitudeE6() - latitudeSpan;
		
		return new GeoRect(top, left, bottom, right);
	}
	
	private ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	
	private static Paint createBitmapPaint(int color)
	{
		Paint bitmapPaint = new Paint();
		
		bitmapPaint.setColor(color);
		bitmapPaint.setAntiAlias(true);
		
		return bitmapPaint;
	}
	
	/**
	 * The 5 px stroke width matches the 5 px inset in trimRect.
	 */
	private static Paint createLinePaint()
	{
		Paint linePaint = new Paint();

		linePaint.setARGB(255, 0, 0, 0);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(5);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setAntiAlias(true);
		
		return linePaint;
	}
	
	/**
	 * Straight-line distance in pixels.
	 */
	private double getDistanceBetweenPoints(Point point1, Point point2)
	{
		double first = Math.pow(point1.y - point2.y, 2);
		double second = Math.pow(point1.x - point2.x, 2);
		return Math.sqrt(first + second);
	}
	
	/**
	 * A route painter object used to cache the route
	 */
	private class RoutePainter implements BitmapCache.Painter
	{
		private GeoRect bounds;
		private int width;
		private int height;
		private FixedProjection projection;
		private MapView mapView;
		private GeoPoint mapCenter;
		
		/**
		 * Each segment takes four floats (x1, y1, x2, y2); n points give at most n-1 segments, so
		 * points.size()*4 is always enough.
		 */
		private float[] pts;
		private int ptCount;
		
		public RoutePainter(GeoRect bounds, FixedProjection projection, MapView mapView, GeoPoint mapCenter)
		{
			this.bounds = new GeoRect(bounds);
			this.projection = projection;
			this.mapView = mapView;
			this.mapCenter = mapCenter;
		}

		@Override
		public void prepareDraw()
		{
			long startTime = System.currentTimeMillis();
			
			Point endPt = new Point();
			Point startPt = new Point();
			
			GeoPoint to = points.get(0);
			GeoPoint from;
			
			pts = new float[points.size() * 4];
			ptCount = 0;
			
			// After a skipped segment the next start point is not in endPt, so it must be
			// projected again.
			boolean projectStart = true;
			boolean drawThis;
			
			for (int i = 1; i < points.size(); i++)
			{
				drawThis = true;
				
				from = to;
				to = points.get(i);
				
				int fromLat = from.getLatitudeE6();
				int fromLng = from.getLongitudeE6();
				int toLat = to.getLatitudeE6();
				int toLng = to.getLongitudeE6();
				
				// Skips lines lying entirely outside the bounds
				if ((fromLng < bounds.left && toLng < bounds.left) || 
					(fromLng > bounds.right && toLng > bounds.right) || 
					(fromLat > bounds.top && toLat > bounds.top) || 
					(fromLat < bounds.bottom && toLat < bounds.bottom))
				{
					drawThis = false;
					projectStart = true;
				}
				
				if (drawThis)
				{	
					if (projectStart)
					{
						projection.toPixels(from, startPt);
						projectStart = false;
					}
					else
					{
						// Consecutive drawn segments share an endpoint, so the previous end is
						// reused instead of projecting again.
						startPt.x = endPt.x;
						startPt.y = endPt.y;
					}
					
					projection.toPixels(to, endPt);
					
					pts[ptCount++] = startPt.x;
					pts[ptCount++] = startPt.y;
					pts[ptCount++] = endPt.x;
					pts[ptCount++] = endPt.y;
				}
			}
			
			trimRect();
			Log.d("","drawing time: " + (System.currentTimeMillis() - startTime) + " ms");
		}
		
		private void trimRect()
		{
			RectF rect = getFloatRect(pts, 0, ptCount);
			
			if (rect != null)
			{
				// Widening by 5 px on every side leaves room for the 5 px round-capped stroke.
				rect.inset(-5, -5); // In case the drawLines winds up drawing
									// outside of the line rect
				
				for (int i = 0; i < pts.length;)
				{
					pts[i++] -= rect.left;
					pts[i++] -= rect.top;
				}
				
				trimBounds(rect);
			}
		}
			
		private void trimBounds(RectF rect)
		{
			// The trimmed pixel box is mapped back to latitude and longitude, so bounds and
			// dimensions describe only the area the lines cover.
			GeoPoint top = projection.fromPixels((int)rect.left, (int)rect.top);
			GeoPoint bottom = projection.fromPixels((int)rect.right, (int)rect.bottom);
			
			bounds.top = top.getLatitudeE6();
			bounds.left = top.getLongitudeE6();
			bounds.right = bottom.getLongitudeE6();
			bounds.bottom = bottom.getLatitudeE6();
			
			width = (int)rect.width();
			height = (int)rect.height();
		}

		@Override
		public void draw(Canvas canvas)
		{
			// pts is released after drawing, so prepareDraw must run again before another draw;
			// invalidate asks the map to repaint with the new bitmap.
			canvas.drawLines(pts, 0, ptCount, linePaint);
			pts = null;
			
			mapView.invalidate();
		}

		@Override
		public GeoRect getGeoBounds()
		{
			return bounds;
		}

		@Override
		public GeoPoint getDrawCenter()
		{
			return mapCenter;
		}

		@Override
		public GeoPoint getCurrentMapCenter()
		{
			return mapView.getMapCenter();
		}

		@Override
		public int[] getDimensions()
		{
			return new int[] {width, height};
		}
	}
	
	/**
	 * Scans x,y pairs from offset up to len and returns null only for a null array or one shorter
	 * than two; for [1,2,5,0] with len 4 the result is left 1, top 0, right 5, bottom 2.
	 */
	private static RectF getFloatRect(float[] points, int offset, int len)
	{
		RectF r = null;
		
		if (points != null && points.length > 1)
		{
			float left, right, top, bottom, x, y;
			int index;
			left = right = points[offset];
			top = bottom = points[offset + 1];

			if (points.length > 2)
			{
				index = offset + 2;
				while (index < points.length && index < len)
				{
					x = points[index++];
					y = points[index++];

					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}

			r = new RectF(left, top, right, bottom);
		}

		return r;
	}
}
