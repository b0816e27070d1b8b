package com.zensatix.utilslibrary.tools;

import android.content.Context;

public class DensityUtil {

    /**
     * Pixels of a length in dp, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
