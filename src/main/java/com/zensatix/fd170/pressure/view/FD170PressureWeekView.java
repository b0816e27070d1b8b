/*
 * Draws a seven-day pressure chart on top of FD170PressureBaseView. It has day labels along the
 * bottom, a polyline through the days with a non-zero rate, a coloured dot for each day, and a
 * vertical guide line at the touch position. onMeasure spaces the seven columns evenly between
 * startX and stopX and places touchX on column initIndex. onDraw then highlights and lifts the
 * labels near touchX, and reports the index of a day whose column touchX falls within.
 * redirectTouchX snaps touchX to the nearest column.
 */
package com.zensatix.fd170.pressure.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.pressure.emtity.FD170PressureDayInfo;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class FD170PressureWeekView extends FD170PressureBaseView {


    /**
     * Day entries, where index i is drawn in column i. getPressRate gives the height and getPress
     * decides whether a dot is drawn.
     */
    List<FD170PressureDayInfo> pressureDayInfoList;
    private onTouchCallBack onTouchCallBack;
    public Paint pPaint;
    public float pStartX;
    public float pStartY;
    public float pStopY;

    //画点
    public Bitmap pointBitmap;//点图
    public int pointR;


    /**
     * Here only the point fields are reset. The two attribute constructors call init() instead.
     */
    public FD170PressureWeekView(Context context) {
        super(context);
        pStartX = 0;
        pStartY = 0;
        pStopY = 0;
        //画点
        pointR = 0;
    }


    public FD170PressureWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170PressureWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnTouchCallBack(FD170PressureWeekView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * A null list is replaced by an empty one. invalidate() then redraws the chart with the new
     * data.
     */
    public void setPressureDayInfoList(List<FD170PressureDayInfo> pressureDayInfoList) {
        if (pressureDayInfoList != null) {
            this.pressureDayInfoList = pressureDayInfoList;
        } else {
            this.pressureDayInfoList = new ArrayList<>();
        }
        invalidate();
    }

    @Override
    public void init() {
        // super.init() runs first because textPaint and pathPaint, which are used below, come from
        // the base class.
        super.init();
        setSleepTime(new String[]{AppConfig.mContext.getResources().getString(R.string.alarm_1), AppConfig.mContext.getResources().getString(R.string.alarm_2), AppConfig.mContext.getResources().getString(R.string.alarm_3), AppConfig.mContext.getResources().getString(R.string.alarm_4), AppConfig.mContext.getResources().getString(R.string.alarm_5), AppConfig.mContext.getResources().getString(R.string.alarm_6), AppConfig.mContext.getResources().getString(R.string.alarm_7)});
        // The width of the first label is used to centre every day label under its column.
        timeWidth = textPaint.measureText(AppConfig.mContext.getResources().getString(R.string.alarm_1));
        rectWidth = StepUtil.dp2px(getResources(), 8.0F);

        pPaint = new Paint();
        pPaint.setColor(getResources().getColor(R.color.colorFF16D614, null));
        pPaint.setStyle(Paint.Style.FILL_AND_STROKE); //实心
        pPaint.setAntiAlias(true);
        pPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0.0F)); //宽度
        // Clearing the path effect makes the data line solid.
        pathPaint.setPathEffect(null);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
            //当sleepTime不为null

        if (sleepTime != null) {

            for (int i = 0; i < sleepTime.length; i++) {
                float startTime_X = (int) (startX - timeWidth / 2) + textInterval * i;
                float textStartX = startX + textInterval * i;

                // The label is highlighted when touchX lies within half a label width of its
                // column.
                if (Math.abs(textStartX - timeWidth / 2) <= touchX && Math.abs(textStartX + timeWidth / 2) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B, null));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1, null));
                }

                //当触摸时上下滑动
                if (Math.abs(textStartX - touchX) < textInterval || Math.abs(touchX - textStartX) < textInterval) {
                    float shiftSpace = Math.abs(textStartX - touchX); //偏移的距离，

                    float startMove_Y = textY_Min + shiftSpace * bezierY * 2 / textInterval; //按偏移距离算出Y值，
                    canvas.drawText(sleepTime[i], startTime_X, startMove_Y, textPaint);

                } else
                    canvas.drawText(sleepTime[i], startTime_X, textY_Max, textPaint);
            }

        }

        if (pressureDayInfoList != null && pressureDayInfoList.size() > 0) {

            // The path starts at the first day whose rate is non-zero. Rate 0 maps to line6_Y and
            // rate 1 to line1_Y, so 0.5 lands midway.
            mPath.reset();
            for (int i = 0; i < pressureDayInfoList.size(); i++) {
                if (pressureDayInfoList.get(i).getPressRate() != 0) {
                    float rect_startX = startX + rectInterval * i;
                    float rect_startY = line6_Y - (line6_Y - line1_Y) * pressureDayInfoList.get(i).getPressRate();

                    mPath.moveTo(rect_startX, rect_startY);
                    break;
                }
            }

            // lineTo joins every non-zero day, so days with rate 0 are skipped and the line runs
            // straight across them.
            for (int i = 0; i < pressureDayInfoList.size(); i++) {
                if (pressureDayInfoList.get(i).getPressRate() != 0) {
                    float rect_startX = startX + rectInterval * i;
                    float rect_startY = line6_Y - (line6_Y - line1_Y) * pressureDayInfoList.get(i).getPressRate();

                    mPath.lineTo(rect_startX, rect_startY);
                }

            }

            canvas.drawPath(mPath, pathPaint);
        }


        //画数据点
        if (pressureDayInfoList != null && pressureDayInfoList.size() > 0) {
            // Each dot sits in its day's column. The dot is drawn only when getPress() is
            // non-zero, and its colour comes from the entry.
            for (int i = 0; i < pressureDayInfoList.size(); i++) {
                FD170PressureDayInfo sleepRateDayInfo = pressureDayInfoList.get(i);
                float rate = sleepRateDayInfo.getPressRate();
                int color = sleepRateDayInfo.getPressColor();
                int duration = sleepRateDayInfo.getPress();
                pStartX = startX + rectInterval * i;
                pStopY = line6_Y;
                pStartY = line6_Y - (line6_Y - line1_Y) * rate;
                pPaint.setColor(color);

                // A dot counts as touched within 12 px of touchX. The callback runs on every such
                // draw without a null check, so a listener must be set before data and touch meet.
                if (touchX >= pStartX - 12 && touchX <= pStartX + 12) {
                    //画点
                    onTouchCallBack.mPosition(i);

                    if (duration != 0) {
                        // The bitmap is offset by pointR so that its centre lands on the data
                        // point, and a larger 12 px dot is drawn over it.
                        canvas.drawBitmap(pointBitmap, pStartX - pointR, pStartY - pointR, ballPaint);
                        canvas.drawCircle(pStartX, pStartY, 12, pPaint);
                    }

                } else {
                    if (duration != 0) {
                        canvas.drawCircle(pStartX, pStartY, 10, pPaint);
                    }
                }
            }

        }

        // The guide line runs from line1_Y down to 20% of line_Y below line6_Y.
        canvas.drawLine(touchX, line1_Y, touchX, (float) (line6_Y + line_Y * 0.2), guideLinePaint);
    }

    public interface onTouchCallBack {
        void mPosition(int position);
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {//把touchX移到最近的数据点上;

        // a holds the smallest distance so far, starting from a large value, and b holds the
        // matching column x. The strict > keeps the earlier column on a tie.
        float a = 10000, b = 0;

        // Example: with startX=100, an interval of 50 and touchX=180, column 150 is 30 away and
        // column 200 is 20 away, so touchX becomes 200.
        for (int i = 0; i < 7; i++) {
            float rect_Startkey = startX + rectInterval * i;
            if (a > Math.abs(touchX - rect_Startkey)) {
                a = Math.abs(touchX - rect_Startkey);
                b = rect_Startkey;
            }
        }


        touchX = (int) b;

    }

    @Override
    public void drawRightText(Canvas canvas) {
        //画右边文字
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                // Each text is right-aligned to line_stopX and raised half a text height above its
                // line in lines_Y.
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight / 2.0F, textRightPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Seven labels give six gaps. For example, startX 40 and stopX 640 give an interval of
        // 100, with the first label at startX and the last at stopX.
        textInterval = (stopX - startX) / (sleepTime.length - 1); //等于矩形间的间隔
        rectInterval = (stopX - startX) / (sleepTime.length - 1); //等于矩形间的间隔;


        //画点
        pointR = 35;
        // The dot image is decoded and scaled to 70x70 px on every measure pass.
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, pointR * 2, pointR * 2, true);

        // Each measure pass moves the selection back to column initIndex.
        touchX = startX + rectInterval * initIndex;

    }

}
