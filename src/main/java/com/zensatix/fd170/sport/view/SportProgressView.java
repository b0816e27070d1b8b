/*
 * Draws a rounded percentage bar. setProgress clamps the value and invalidates, and onDraw paints
 * the full track in the background colour and then, over it, a segment proportional to progress in
 * the progress colour.
 */
package com.zensatix.fd170.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.fd170.constant.SportConst;

public class SportProgressView extends View {

    private String TAG = "SportProgressView";
    private int drawWidth;
    private int drawHeight;
    private Paint paint;

    private int bgColor = 0xFFACACAC;
    private int progressColor = 0xFFFF7757;
    /**
     * A percentage from 0 to 100; setProgress caps values above 100 but leaves negative values as
     * given.
     */
    private int progress = 0;

    public SportProgressView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SportProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null, 0);
    }

    public SportProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        //“图形抗锯齿”使用方法相当简单，仅仅对Paint对象调用setAntiAlias方法，并传入true即可。

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
    }

    /**
     * Only indoor running switches to the dark track and white bar; other types keep the current
     * colours. No redraw is requested here, so the change shows at the next invalidate.
     */
    public void setSportType(int sportType){
        if (sportType == SportConst.SPORT_INDOOR_RUN){
            bgColor = 0xFF3A3A3A;
            progressColor = Color.WHITE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWidth = getWidth();
        drawHeight = getHeight();

        int radius = drawHeight / 2;
        // One percent of the track length, so 100 fills exactly to the track end: width 210 and
        // height 20 give radius 10 and unit 2, so progress 50 draws to x = 100.
        float unit = (float) ((drawWidth - radius) * 1.0 / 100f);

        paint.setColor(bgColor);
        canvas.drawRoundRect(0, 0, drawWidth - radius, drawHeight, radius, radius, paint);

        paint.setColor(progressColor);
        canvas.drawRoundRect(0, 0, unit * (float)progress, drawHeight, radius, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setProgress(int value){
        if (value <= 100){
            progress = value;
        }else {
            progress = 100;
        }
        invalidate();
    }
}
