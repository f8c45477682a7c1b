/*
 * Builds a GradientDrawable in one solid colour with the same corner radius on all four corners;
 * the radius is taken in pixels rather than dp.
 */
package com.pelraria.lib.common.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {

    public static Drawable createRoundRect(int color, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }
}
