// Stand-in for the balloon overlay library's BalloonItemizedOverlay
// (com.readystatesoftware.mapviewballoons), which no registry serves: a tap on an item opens a
// balloon with its title and snippet above its point, as a child view of the map; a tap on the
// balloon goes to onBalloonTap.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
    private final MapView mapView;
    /** Pixels between the item's point and the bottom of its balloon. */
    private int bottomOffset;
    private View balloon;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
    }

    public void setBalloonBottomOffset(int pixels) {
        bottomOffset = pixels;
    }

    /** Opens the balloon of the tapped item, closing any other. */
    @Override
    protected boolean onTap(final int index) {
        final Item item = getItem(index);
        hideBalloon();
        Context context = mapView.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(12, 8, 12, 8);
        layout.addView(line(context, item.getTitle(), Typeface.BOLD));
        layout.addView(line(context, item.getSnippet(), Typeface.NORMAL));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBalloonTap(index, item);
            }
        });
        balloon = layout;
        mapView.addView(balloon, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), -bottomOffset));
        return true;
    }

    /** Called when the open balloon is tapped; returns whether the tap was handled. */
    protected boolean onBalloonTap(int index, Item item) {
        return false;
    }

    protected void hideBalloon() {
        if (balloon != null) {
            mapView.removeView(balloon);
            balloon = null;
        }
    }

    private static TextView line(Context context, String text, int style) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setTypeface(null, style);
        return view;
    }
}
