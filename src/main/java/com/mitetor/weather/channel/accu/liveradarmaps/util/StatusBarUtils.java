/*
 * Both public methods hand a name to one helper, which finds that dimension among the platform's
 * own "android" resources and reads it as pixels.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.util;

import android.content.Context;

/**
 * Heights in pixels of the system bars, 0 where the system defines none.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier gives 0 when the name is unknown, so this check avoids asking for the size
        // of an id that does not exist.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
