package com.quabelor.bettermaps;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow of ZoomButtonsController empties its constructor, which leaves the
 * controller without its container and zoom controls; this empty shadow lets the framework class
 * run as it is.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtonsController {
}
