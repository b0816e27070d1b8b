/*
 * Converts a length in dp to whole pixels, using the display metrics from the given context's
 * resources.
 */
package com.zensatix.fd170.utils;

import android.content.Context;
import android.util.TypedValue;

public class PixelUtil {

    /**
     * Pixels of a length in dp, rounded.
     */
    public static int dp2px(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
