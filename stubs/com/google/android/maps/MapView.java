// Stand-in for the Google Maps add-on's MapView (com.google.android.maps), which no registry
// serves. It keeps the centre and zoom level, draws its overlays over a plain background (no map
// tiles), pans on a drag and offers taps to its overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private static final int MAX_ZOOM_LEVEL = 21;
    private static final int BACKGROUND = Color.rgb(236, 232, 224);

    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = 1;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final Projection projection = new Projection(this);
    private final MapController controller = new MapController(this);
    private final ZoomButtonsController zoomButtonsController;
    private final int touchSlop;
    /** Where the finger was last, as far as the map has followed it. */
    private float lastX, lastY;
    /** True from a finger's touch until it moves past the slop or a second finger comes. */
    private boolean tapping;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        zoomButtonsController = new ZoomButtonsController(this);
        zoomButtonsController.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
            }

            @Override
            public void onZoom(boolean zoomIn) {
                if (zoomIn) {
                    getController().zoomIn();
                } else {
                    getController().zoomOut();
                }
            }
        });
    }

    /** The API key is for the map tile service, which this stand-in does not use. */
    public MapView(Context context, String apiKey) {
        this(context, null, 0);
    }

    public MapController getController() {
        return controller;
    }

    public ZoomButtonsController getZoomButtonsController() {
        return zoomButtonsController;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    /** Microdegrees of latitude from the top edge of the view to its bottom edge. */
    public int getLatitudeSpan() {
        return projection.fromPixels(0, 0).getLatitudeE6()
                - projection.fromPixels(0, getHeight()).getLatitudeE6();
    }

    /** Microdegrees of longitude from the left edge of the view to its right edge. */
    public int getLongitudeSpan() {
        return projection.fromPixels(getWidth(), 0).getLongitudeE6()
                - projection.fromPixels(0, 0).getLongitudeE6();
    }

    /** Moves the map; its children, placed at points, are laid out again. */
    void moveTo(GeoPoint center, int zoomLevel) {
        this.center = center;
        this.zoomLevel = zoomLevel;
        requestLayout();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        long when = getDrawingTime();
        for (int i = 0; i < overlays.size(); i++) {
            overlays.get(i).draw(canvas, this, true, when);
        }
        for (int i = 0; i < overlays.size(); i++) {
            overlays.get(i).draw(canvas, this, false, when);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            zoomButtonsController.setVisible(true);
            tapping = true;
            lastX = ev.getX();
            lastY = ev.getY();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            tapping = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (tapping && Math.hypot(ev.getX() - lastX, ev.getY() - lastY) < touchSlop) break;
            tapping = false;
            int dx = Math.round(lastX - ev.getX());
            int dy = Math.round(lastY - ev.getY());
            controller.scrollBy(dx, dy);
            lastX -= dx;
            lastY -= dy;
            break;
        case MotionEvent.ACTION_UP:
            if (tapping) {
                // Offered to the topmost overlay first, until one takes it.
                GeoPoint p = projection.fromPixels((int) ev.getX(), (int) ev.getY());
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    if (overlays.get(i).onTap(p, this)) break;
                }
            }
            break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /** Each child stands with its bottom centre at its point, moved down by its y. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            Point p = projection.toPixels(params.point, null);
            int left = p.x - child.getMeasuredWidth() / 2;
            int bottom = p.y + params.y;
            child.layout(left, bottom - child.getMeasuredHeight(), left + child.getMeasuredWidth(), bottom);
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public GeoPoint point;
        public int y;

        public LayoutParams(int width, int height, GeoPoint point, int y) {
            super(width, height);
            this.point = point;
            this.y = y;
        }
    }
}
