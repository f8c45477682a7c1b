package com.pelraria.business.utils;

import android.content.Context;

import com.pelraria.business.AppContext;

/**
 * dp to px with the display density (of the application context unless a context is given).
 */
public class DensityUtil {

    public static int dp2px(int dp) {
        return dp2px(AppContext.getContext(), dp);
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp2pxFloat(context, dp) + 0.5f);
    }

    public static float dp2pxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
