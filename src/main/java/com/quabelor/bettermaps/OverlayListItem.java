package com.quabelor.bettermaps;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * An OverlayItem stores data associated with an item that is to be displayed on
 * the map.
 * 
 * OverlayListItem also supports having an onClickListener.
 */
public class OverlayListItem extends OverlayItem {
	
	public interface OnClickListener {
		public boolean onClick();
	}
	
	/**
	 * Optional; stays null until set by a constructor or setClickListener.
	 */
	private OnClickListener listener;
	
	/**
	 * Constructor.
	 * 
	 * @param point
	 *            {@link GeoPoint}
	 * @param title
	 *            {@link String}
	 * @param snippet
	 *            {@link String}
	 */
	public OverlayListItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
	
	public OverlayListItem(int lat, int lng, String title, String snippet) {
		super(new GeoPoint(lat, lng), title, snippet);
	}
	
	public OverlayListItem(GeoPoint point, String title, String snippet, OnClickListener listener) {
		super(point, title, snippet);
		this.listener = listener;
	}
	
	public OverlayListItem(int lat, int lng, String title, String snippet, OnClickListener listener) {
		this(new GeoPoint(lat, lng), title, snippet, listener);
	}
	
	public void setClickListener(OnClickListener listener) {
		this.listener = listener;
	}
	
	public boolean onTap() {
		// Without a listener a tap is reported as not handled.
		return (listener != null) ? listener.onClick() : false;
	}
}
