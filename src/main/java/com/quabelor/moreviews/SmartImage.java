/*
 * Declares one method that produces a Bitmap from a Context.
 */
package com.quabelor.moreviews;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
