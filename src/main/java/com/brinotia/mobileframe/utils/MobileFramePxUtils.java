package com.brinotia.mobileframe.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and px/dp conversions.
 */
public class MobileFramePxUtils {

    private MobileFramePxUtils() {

    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Screen height in px.
     */
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * Screen width in px.
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * Convert px to dp (rounded).
     */
    public static int px2dp(int px, Context context) {
        float density = getDisplayMetrics(context).density;
        return Math.round(px / density);
    }

    /**
     * Convert dp to px (rounded).
     */
    public static int dp2px(float dp, Context context) {
        float density = getDisplayMetrics(context).density;
        return Math.round(dp * density);
    }
}
