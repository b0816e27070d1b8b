/*
 * Decodes a drawable resource, draws a string centred on a mutable copy in white with a dark
 * shadow, and returns that copy, or null if any step throws.
 */
package com.zensatix.fd170.sport.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class Tools {
    public static Bitmap drawText2Bitmap(String gText, int id, Context context) {
        try {
            Resources resources = context.getResources();
            float scale = resources.getDisplayMetrics().density;


            Bitmap bitmap = BitmapFactory.decodeResource(resources, id);


            Bitmap.Config bitmapConfig = bitmap.getConfig();


            if (bitmapConfig == null) {

                bitmapConfig = Bitmap.Config.ARGB_8888;
            }

            // Decoded resources are immutable by default, and a Canvas needs a mutable bitmap, so
            // the text goes onto a copy.
            bitmap = bitmap.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(255, 255, 255));

            // Text size follows screen density: 12 × 2.0 gives 24 px.
            paint.setTextSize((int) (12 * scale));
            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

            Rect bounds = new Rect();
            paint.getTextBounds(gText, 0, gText.length(), bounds);

            // x and y are pixel offsets that centre the text. For example, a 120 px width
            // and 40 px text give x = 40.
            int x = (bitmap.getWidth() - bounds.width()) / 2;
            // y is the text baseline, placed half the text height below the centre line; a 40 px
            // high bitmap with 10 px text gives y = 25.
            int y = (bitmap.getHeight() + bounds.height()) / 2;
            Log.i("drawText2Bitmap", "drawText2Bitmap: bitmap.getWidth()-->"+bitmap.getWidth()+"  bitmap.getHeight()-->"+bitmap.getHeight() );
            Log.i("drawText2Bitmap", "drawText2Bitmap: scale-->"+scale+"  x-->"+x+"  y-->"+y );


            canvas.drawText(gText, x, y, paint);

            return bitmap;
        } catch (Exception e) {
            // Any failure, such as an id that does not decode or a null string, yields null.
            return null;
        }

    }
}
