package com.quabelor.bettermaps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

/**
 * Based on ItemizedOverlay:
 *
 * A ItemizedOverlay provides an easier way to manage and draw a set of {@link OverlayListItem}s associated
 * with an {@link OverlayList}. Only the items inside the visible region of the map
 * are handed to the overlay.
 * This class also provides default behavior for hit testing and placing items
 * on the map.<p>
 * 
 * This class can be subclassed to create customized versions
 *
 */
public class OverlayList extends BalloonItemizedOverlay<OverlayListItem>  {
	
	/**
	 * The following enums def which bound to use. Use CENTER for round markers, and CENTERBOTTOM
	 * for markers which show direction (like default Google Maps markers)
	 *
	 */
	public enum Bound {CENTER, CENTERBOTTOM}
	
	// Used to maintain a list of overlays in this overlay list, in order of insertion.
	private ArrayList<OverlayListItem> overlays = new ArrayList<OverlayListItem>(0);
	
	// This list is used for drawing; it holds the overlays inside the current viewport.
	private ArrayList<OverlayListItem> visibleOverlays = new ArrayList<OverlayListItem>(0);
		
	private BetterMapView mapView;
	private OverlayListItem lastTapItem;
	private boolean enableBalloon = true;
	private boolean drawShadow = false;
	private int minZoom = 0;
	
	/**
	 * Constructs a new OverlayList using BOUND_CENTERBOTTOM.
	 * @param marker	Drawable loaded - make sure to call drawable.setBounds()
	 * @param mapView	The MapView the overlays will use
	 */
	public OverlayList(Drawable marker, BetterMapView mapView) {
		super(boundCenterBottom(marker), mapView);
		// The balloon must clear the marker, and a bottom-anchored marker rises its full height
		// above the point.
		setBalloonBottomOffset(marker.getIntrinsicHeight());
		this.mapView = mapView;
		// ItemizedOverlay expects populate() before it draws or handles taps; here it picks up the
		// still empty visible list.
		populate();
	}
	
	/**
	 * Constructs a new OverlayList
	 * @param marker	Drawable loaded - make sure to call drawable.setBounds()
	 * @param mapView 	The MapView the overlays will use
	 * @param bound		The bound of the drawable (center or bottomcenter)
	 */
	public OverlayList(Drawable marker, BetterMapView mapView, Bound bound) {
		super(boundDrawable(marker, bound), mapView);
		int bottomOffset = marker.getIntrinsicHeight();
		// A centered marker extends only half its height above the point.
		if (bound == Bound.CENTER) {
			bottomOffset /= 2;
		}
		setBalloonBottomOffset(bottomOffset);
		this.mapView = mapView;
		populate();
	}
	
	public void addOverlay(OverlayListItem overlay) {
		overlays.add(overlay);
		notifyOverlayChanged();
	}
	
	public void addOverlayList(ArrayList<OverlayListItem> overlays) {
		this.overlays.addAll(overlays);
		notifyOverlayChanged();
	}
	
	public void clear() {
		overlays.clear();
		visibleOverlays.clear();
		notifyOverlayChanged();
	}
	
	public void hideBalloons() {
		this.hideBalloon();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The visible subset is refreshed on every draw pass, before the base class reads items
		// through size() and createItem().
		load();
		// Shadow passes are skipped unless turned on with setDrawShadow.
		if (!shadow || drawShadow) {
			super.draw(canvas, mapView, shadow);
		}
	}
	
	@Override
	public int size() {
		// Counts only items in the current viewport, so every index the base class uses refers to
		// visibleOverlays, not overlays.
		return visibleOverlays.size();
	}	
	public void setEnableBalloon(boolean enable) {
		this.enableBalloon = enable;
	}
	
	public boolean isBalloonEnabled() {
		return this.enableBalloon;
	}
	
	public void setDrawShadow(boolean drawShadow) {
		this.drawShadow = drawShadow;
	}
	
	public int getMinimumZoom() {
		return minZoom;
	}
	
	public void setMinimumZoom(int zoom) {
		minZoom = zoom;
	}
	
	public boolean shouldDrawShadow() {
		return drawShadow;
	}
	
	@Override
	protected boolean onBalloonTap(int index, OverlayListItem item) {
		// The index and item passed in are ignored; the tap goes to the item last tapped on the
		// map, or returns false if there is none.
		return (lastTapItem == null) ? false : this.lastTapItem.onTap();
	}
	
	@Override
	protected final boolean onTap(int index) {
		// Remembered so a later balloon tap can reach this item's own onTap.
		lastTapItem = visibleOverlays.get(index);
		return (isBalloonEnabled()) ? 
			super.onTap(index) :
				visibleOverlays.get(index).onTap();
	}
	
	@Override
	protected OverlayListItem createItem(int i) {
		return visibleOverlays.get(i);
	}
	
	private void load() {
		this.load(false);
	}
	
	private void load(boolean forceUpdate) {
		GeoRect r = mapView.getVisibleGeoRect();
		// Below the minimum zoom the visible list is emptied and focus cleared, and nothing is
		// drawn or tappable.
		if (mapView.getZoomLevel() < minZoom) {
			visibleOverlays.clear();
			this.setLastFocusedIndex(-1);
			// The list no longer matches the stored viewport, so the next load above the minimum
			// zoom rebuilds it.
			this.viewport = null;
		} else if (forceUpdate || !r.equals(viewport)) {
			visibleOverlays.clear();
			this.setLastFocusedIndex(-1);
			
			for (int i = 0; i < overlays.size(); i++) {
				OverlayListItem item = overlays.get(i);
				if (r.containsPoint(item.getPoint())) {
					visibleOverlays.add(item);
				}
			}
			this.viewport = r;
		}
		// Runs on every load so the base class re-reads size() and createItem() for the current
		// visible list.
		this.populate();
	}

	/**
	 * Notifies this instance that there has been a change in data,
	 * and the internal state should be updated accordingly. Should
	 * be called when a new overlay is added or removed.
	 */
	private void notifyOverlayChanged() {
		this.load(true);
	}
	
	private static Drawable boundDrawable(Drawable marker, Bound bound) {
		// A null bound also gets bottom-center anchoring.
		return (bound == Bound.CENTER) ? boundCenter(marker) :
			(bound == Bound.CENTERBOTTOM) ? boundCenterBottom(marker) :
				boundCenterBottom(marker);
	}
	
	/**
	 * Rectangle the visible list was last built for. It starts null, so equals fails and the first
	 * load rebuilds.
	 */
	GeoRect viewport;
}
