/*
 * Draws a horizontal three-band gauge with a triangle marker above it that shows an integer score.
 * onMeasure derives every coordinate and the scaled marker bitmap from the measured size. onDraw
 * only reads those fields and the value stored by setOsValue, so it relies on a measure pass
 * having run first. Scores 0–69 fall in the low band, 70–89 in the medium band and 90–100 in the
 * high band; any other value draws the gauge with no marker.
 */
package com.zensatix.common.function.editcard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.R;
import com.zensatix.common.utils.StepUtil;

public class CardOsView extends View {
    private static final String TAG = "CardOsView";
    public Context mContext;
    public int widthSpecSize = 0;
    public int heightSpecSize = 0;
    public float startY = 0;
    public float stopY = 0;
    public float startX = 0;
    public float lowStartX = 0;
    public float lowStopX = 0;
    public float highStartX = 0;
    public float highStopX = 0;
    public float mediumStartX = 0;
    public float mediumStopX = 0;
    public float lowLength = 0;
    public float highLength = 0;
    public float mediumLength = 0;
    public float stopX = 0;
    public float useX = 0;
    public Paint lowPaint = new Paint();
    public Paint highPaint = new Paint();
    public Paint mediumPaint = new Paint();

    /**
     * Radius in pixels, not dp, of the rounded end caps; it also sets the bar thickness (2 * arcR)
     * and the marker bitmap's width and height.
     */
    public float arcR = 10;

    public Bitmap tranigleBitmap;

    public CardOsView(Context context) {
        super(context);
        mContext = context;
        init();

    }

    public CardOsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

    }

    public CardOsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();

    }

    int osValue = 0;

    /**
     * Only stores the value and does not redraw, so the marker moves on the next onDraw.
     */
    public void setOsValue(int value) {
        osValue = value;
    }

    private void init() {
        lowPaint.setColor(getResources().getColor(R.color.colorFA6400));
        lowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        lowPaint.setAntiAlias(true);   // 设置画笔的锯齿效果。 true是去除，大家一看效果就明白了
        lowPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        mediumPaint.setColor(getResources().getColor(R.color.colorFFD707));
        mediumPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mediumPaint.setAntiAlias(true);   // 设置画笔的锯齿效果。 true是去除，大家一看效果就明白了
        mediumPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        highPaint.setColor(getResources().getColor(R.color.color22D63C));
        highPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highPaint.setAntiAlias(true);   // 设置画笔的锯齿效果。 true是去除，大家一看效果就明白了
        highPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mContext.getResources().getColor(R.color.colorFFFFFF));
        // The oval is a 2 * arcR square centred on lowStartX; sweeping 180 degrees clockwise from
        // 90 (bottom) through the left side fills the left half-disc that rounds the start of the
        // low band.
        canvas.drawArc(startX, startY, startX + arcR * 2, stopY, 90, 180, false, lowPaint);
        canvas.drawRect(lowStartX, startY, lowStopX, stopY, lowPaint);

        canvas.drawRect(mediumStartX, startY, mediumStopX, stopY, mediumPaint);

        canvas.drawRect(highStartX, startY, highStopX, stopY, highPaint);
        // Mirror of the left cap: from -90 (top) through the right side, a half-disc centred on
        // highStopX.
        canvas.drawArc(highStopX - arcR, startY, highStopX + arcR, stopY, -90, 180, false, highPaint);

        // x maps the score linearly across its band, minus arcR to centre the 2 * arcR wide
        // bitmap; y = startY - 2 * arcR puts it just on top of the bar. With width 1000, lowStartX
        // = 110 and lowLength = 490, so a score of 35 gives a left edge of 110 + 35/69 * 490 - 10
        // ≈ 348.6.
        if (osValue >= 0 && osValue <= 69) {
            canvas.drawBitmap(tranigleBitmap, lowStartX + osValue / 69f * lowLength - arcR, startY - arcR * 2, lowPaint);
        }
        if (osValue >= 70 && osValue <= 89) {

            // Dividing by 19 puts 70 at mediumStartX and 89 at mediumStopX.
            canvas.drawBitmap(tranigleBitmap, mediumStartX + (osValue - 70) / 19f * (mediumLength) - arcR, startY - arcR * 2, lowPaint);
        }
        if (osValue >= 90 && osValue <= 100) {
            canvas.drawBitmap(tranigleBitmap, highStartX + (osValue - 90) / 10f * (highLength) - arcR, startY - arcR * 2, lowPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        startX = widthSpecSize * 1/10f;
        stopX = widthSpecSize * 8/10f;
        useX = stopX - startX;

        // The bar is 2 * arcR tall and centred vertically.
        startY = heightSpecSize * 2/4f - arcR;
        stopY = heightSpecSize * 2/4f + arcR;


        // Bands take 70%, about 20% and about 10% of useX, with 5 px gaps and an arcR offset for
        // the left cap. With width 1000 (useX = 700) the high band ends near 820, so the right cap
        // reaches about 830, beyond stopX (800).
        lowStartX = startX + arcR;
        lowStopX = lowStartX+useX*0.7f;

        mediumStartX = lowStopX+5; // 并排有一定的间距
        mediumStopX = mediumStartX+useX*0.19999999f;

        highStartX = mediumStopX+5;
        highStopX = highStartX+useX*0.099999994f;

        lowLength = lowStopX-lowStartX;
        mediumLength = mediumStopX-mediumStartX;
        highLength = highStopX-highStartX;

        // Decoded again on every measure pass and scaled to a 2 * arcR square (20 x 20 px).
        tranigleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.triangle);
        tranigleBitmap = Bitmap.createScaledBitmap(tranigleBitmap, (int)(arcR*2), (int)arcR*2, true);



    }
}
