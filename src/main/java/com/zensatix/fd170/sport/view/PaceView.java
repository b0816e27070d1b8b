/*
 * Draws a single horizontal pace bar. setPaceData stores the current pace, a scale maximum, a
 * status, a distance, the sport type and a distance remainder, turns the maximum into a scale and
 * invalidates so onDraw repaints. onDraw paints a rounded grey track. While distance is zero it
 * adds a grey caption with a value; otherwise it draws a coloured bar whose length follows the
 * pace, with the distance at its left end and the formatted pace or speed right-aligned at its
 * right end. The metric or imperial choice is read from shared preferences on every draw, so a
 * unit change shows at the next repaint.
 */
package com.zensatix.fd170.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.tools.DensityUtil;

public class PaceView extends View {

    private final String TAG = "PaceView";
    private Context mContext;
    private int drawWidth;
    private int drawHeight;
    private Paint paint;
    private Paint textPaint;

    /**
     * Scale maximum used as the divisor in onDraw; it starts at 1 and setPaceData replaces it
     * before each redraw it requests.
     */
    private int maxPace = 1;
    private int currentPace = 0;
    /**
     * 1 selects the lighter bar colour and 2 the stronger one.
     */
    private int paceStatus = 1;
    private int distance;

    private int paceBgColor = 0xFFF4F8FB;
    private int paceFastestColor = 0xFFFF7757;
    private int paceColor = 0xFFF9B8A9;
    private int sportType;
    /**
     * Read only while distance is zero, for cycling, to scale currentPace to a per-1000 value
     * before it is converted to speed.
     */
    private int distanceTail;

    public PaceView(Context context) {
        super(context);
        mContext = context;
        init(context, null, 0);
    }

    public PaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, null, 0);
    }

    public PaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        //“图形抗锯齿”使用方法相当简单，仅仅对Paint对象调用setAntiAlias方法，并传入true即可。

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        int sp12 = DensityUtil.dip2px(context, 12);
        textPaint.setTextSize(sp12);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWidth = getWidth();
        drawHeight = getHeight();

        // The width of a sample label gives every bar a fixed lead-in, so the distance text always
        // has room; the rest of the width is shared out by maxPace. Example: 600 px wide, a 100 px
        // label and maxPace 240 give a unit of about 2.08 px per pace unit.
        final float tipLength = textPaint.measureText("00 000′00″");
        float unit = (float) ((drawWidth * 1.0 - tipLength) / maxPace);

        Log.i(TAG, "maxPace index: "+ unit);

        // A radius of half the height makes the rounded ends semicircles; the track ends radius
        // pixels short of the right edge.
        int radius = drawHeight / 2;
        paint.setColor(paceBgColor);
        canvas.drawRoundRect(0, 0, drawWidth - radius, drawHeight, radius, radius, paint);

        // 1 selects imperial formatting; any other value falls through to metric.
        int British = SharedPreferencesBles.getSharedIntData(mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        if (distance == 0){

            // With no distance yet, no bar is drawn: the caption and value are written over the
            // track in grey, one radius in from the left, with the baseline at three quarters of
            // the height.
            textPaint.setColor(0xFFACACAC);
            if (British == 1){
                if (sportType == SportConst.SPORT_CYCLE){
                    if (distanceTail != 0){
                        // Integer arithmetic: currentPace 300 and distanceTail 600 give
                        // 300*1000/600 = 500 before conversion; the else branch avoids the
                        // division and passes 0.
                        canvas.drawText(mContext.getResources().getString(R.string.text_no_enough_1mile) +ToolUtils.paceToSpeedMile(currentPace * 1000 / distanceTail), radius, (float)(drawHeight*0.75), textPaint);
                    }else {
                        canvas.drawText(mContext.getResources().getString(R.string.text_no_enough_1mile) +ToolUtils.paceToSpeedMile(distanceTail), radius, (float)(drawHeight*0.75), textPaint);
                    }
                }else {
                    canvas.drawText(mContext.getResources().getString(R.string.text_no_enough_1mile) +ToolUtils.timeToPace((int)StepUtil.paceToBritish(currentPace)), radius, (float)(drawHeight*0.75), textPaint);
                }
            }else {
                if (sportType == SportConst.SPORT_CYCLE){
                    if (distanceTail != 0){
                        canvas.drawText(mContext.getResources().getString(R.string.text_no_enough_1km) +ToolUtils.paceToSpeed(currentPace * 1000 / distanceTail), radius, (float)(drawHeight*0.75), textPaint);
                    }else {
                        canvas.drawText(mContext.getResources().getString(R.string.text_no_enough_1km) +ToolUtils.paceToSpeed(distanceTail), radius, (float)(drawHeight*0.75), textPaint);
                    }
                }else {
                    canvas.drawText(mContext.getResources().getString(R.string.text_no_enough_1km) +ToolUtils.timeToPace(currentPace), radius, (float)(drawHeight*0.75), textPaint);
                }
            }

        }else {

            textPaint.setColor(Color.WHITE);

            // Any other status keeps the track colour set above, so the bar is drawn in the
            // background colour.
            if (paceStatus == 1){
                paint.setColor(paceColor);
            }else if (paceStatus == 2){
                paint.setColor(paceFastestColor);
            }

            if (sportType == SportConst.SPORT_CYCLE){
                // The cycling bar gets longer as currentPace falls: with unit 2.08 and a 100 px
                // lead-in, currentPace 120 gives 3600*2.08/120 + 100, about 162 px.
                float section = (3600 * unit) / currentPace + tipLength;
                canvas.drawRoundRect(0, 0,
                        section,
                        drawHeight, radius, radius, paint);

                canvas.drawText(distance+"", radius,(float)(drawHeight*0.75), textPaint);

            }else {
                // For other sports the bar grows with currentPace: currentPace 180 with unit 2.08
                // and a 100 px lead-in gives about 475 px.
                float sections = (currentPace * unit) + tipLength;

                canvas.drawRoundRect(0, 0,
                        sections,
                        drawHeight, radius, radius, paint);

                canvas.drawText(distance+"", radius,(float)(drawHeight*0.75), textPaint);
            }


            // The bar end is recomputed with the same formula as above, so the value text ends one
            // radius inside the bar's right end, offset by its own measured width.
            if (British == 1){

                if (sportType == SportConst.SPORT_CYCLE){
                    String text = ToolUtils.paceToSpeedMile(currentPace);
                    float width = textPaint.measureText(text);

                    float section = (3600 * unit) / currentPace + tipLength;
                    canvas.drawText(text, section - width - radius, (float)(drawHeight*0.75), textPaint);
                }else {
                    String text = ToolUtils.timeToPace((int)StepUtil.paceToBritish(currentPace));
                    float width = textPaint.measureText(text);

                    float section = (currentPace * unit) + tipLength;
                    canvas.drawText(text, section - width - radius, (float)(drawHeight*0.75), textPaint);
                }

            }else {

                if (sportType == SportConst.SPORT_CYCLE){
                    String text = ToolUtils.paceToSpeed(currentPace);
                    float width = textPaint.measureText(text);

                    float section = (3600 * unit) / currentPace + tipLength;
                    canvas.drawText(text, section - width - radius, (float)(drawHeight*0.75), textPaint);
                }else {
		    String text = ToolUtils.timeToPace(currentPace);
                    float width = textPaint.measureText(text);

                    float section = (currentPace * unit) + tipLength;
                    canvas.drawText(text, section - width - radius, (float)(drawHeight*0.75), textPaint);
                }


            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Callers pass raw values; maxPace is turned into a scale here, so onDraw never sees the raw
     * maximum.
     */
    public void setPaceData(int currentPace, int maxPace, int paceStatus, int distance, int sportType, int distanceTail){
        this.currentPace = currentPace;
        this.sportType = sportType;
        this.distanceTail = distanceTail;
        if (sportType != SportConst.SPORT_CYCLE){
            // Non-cycling maxima are rounded down to a multiple of 60 and given two more steps of
            // 60 as headroom: 125 becomes (2+2)*60 = 240, and anything up to 60 becomes 60.
            if (maxPace <= 60){
                this.maxPace = 60;
            }else {
                int value = (maxPace / 60 + 2) * 60;
                this.maxPace = value;
            }
        }else {
            // Cycling uses the maximum plus one as the scale, or 60 when the maximum is 0.
            if (maxPace == 0){
                this.maxPace = 60;
            }else {
                this.maxPace = maxPace + 1;
            }

        }

        Log.i(TAG, "maxPace: "+this.maxPace);

        this.paceStatus = paceStatus;
        this.distance = distance;
        // Requests a redraw; onDraw reads every field set here.
        invalidate();
    }
}
