/*
 * Draws up to 31 daily pressure values as coloured dots joined by a grey polyline, one day every
 * thirtieth of the chart width from startX, with a date label every seven days. Days with a rate
 * of 0 are left out of the line, and dots are drawn only where press is nonzero. The day within 6
 * px of touchX is drawn larger over a scaled bitmap and reported to the touch callback.
 * redirectTouchX snaps touchX onto the nearest day's x, and onMeasure sets the spacing, the bitmap
 * and the starting touch position.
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

import java.util.ArrayList;
import java.util.List;

public class FD170PressureMonthView extends FD170PressureBaseView {

    private final static String TAG = "PressureMonthView";

    private onTouchCallBack onTouchCallBack;

    public FD170PressureMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170PressureMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FD170PressureMonthView(Context context) {
        super(context);
    }

    //interface
    public interface onTouchCallBack {
        void mPosition(int position);
    }

    //set
    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    List<FD170PressureDayInfo> pressureDayInfoList;

    public void setPressureDayInfoList(List<FD170PressureDayInfo> pressureDayInfoList) {
        if (pressureDayInfoList != null) {
            this.pressureDayInfoList = pressureDayInfoList;
        } else {
            this.pressureDayInfoList = new ArrayList<>();
        }
    }

    // region 变量
    public Paint pPaint;

    public int pStartX = 0; // 坐标点在X的位置

    public int pStartY = 0; // 坐标点在Y的位置

    public int pStopY = 0; // 坐标点在Y的位置

    public Bitmap pointBitmap;

    public int pointR = 0;
    // endregion

    // region 内置函数

    @Override
    public void init() {
        super.init();
        // onDraw measures each label string again, so this width is only a starting value.
        timeWidth = textPaint.measureText("00/00");
        rectWidth = textPaint.measureText("0");
        setSleepTime(sleepTime);
        pPaint = new Paint();
        pPaint.setColor(getResources().getColor(R.color.Green));
        pPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pPaint.setAntiAlias(true);
        pPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        // Clearing the path effect makes the day line draw as a plain solid stroke.
        pathPaint.setPathEffect(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super onDraw(canvas)
        super.onDraw(canvas);
        // region 绘制时间
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                timeWidth = textPaint.measureText(sleepTime[i]);
                // textInterval is seven day steps, so label i is centred on day index 7i+5: days
                // 5, 12, 19 and 26 for i 0 to 3.
                float textStartX = (int) (startX - rectInterval * 2 + textInterval * (i + 1) - timeWidth / 2);
                float tickX = startX - rectInterval * 2 + textInterval * (i + 1);
                if ((Math.abs(tickX - timeWidth / 2) <= touchX) && (Math.abs(tickX + timeWidth / 2) >= touchX)) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                if (Math.abs(tickX - touchX) < textInterval || Math.abs(touchX - tickX) < textInterval) {
                    float dis = Math.abs(tickX - touchX);
                    float textStartY = textY_Min + dis * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], textStartX, textStartY, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], textStartX, textY_Max, textPaint);
                }
            }
        }
        // endregion
        //region 绘制线
        if (pressureDayInfoList != null && pressureDayInfoList.size() > 0) {
            // mPath is a shared field, so it must be emptied before each draw or old segments
            // would be drawn again.
            mPath.reset();
            //绘制线
            for (int i = 0; i < pressureDayInfoList.size(); i++) {
                float pressRate = pressureDayInfoList.get(i).getPressRate();
                if (pressRate != 0) {
                    // This local shadows the startX field, so the field is read through
                    // this.startX.
                    float startX = this.startX + rectInterval * i;
                    float startY = line6_Y - (line6_Y - line1_Y) * pressureDayInfoList.get(i).getPressRate();
                    mPath.moveTo(startX, startY);
                    break;
                }
            }
            // Zero days are skipped rather than dropped to the baseline, so the line joins
            // straight across any gap.
            for (int i = 0; i < pressureDayInfoList.size(); i++) {
                float pressRate = pressureDayInfoList.get(i).getPressRate();
                if (pressRate != 0) {
                    float positionX = startX + rectInterval * i;
                    float positionY = line6_Y - (line6_Y - line1_Y) * pressureDayInfoList.get(i).getPressRate();
                    mPath.lineTo(positionX, positionY);
                }
            }
            canvas.drawPath(mPath, pathPaint);
        }
        //endregion
        //region 绘制压力信息
        if (null != pressureDayInfoList && pressureDayInfoList.size() > 0) {
            for (int i = 0; i < pressureDayInfoList.size(); i++) {
                float pressRate = pressureDayInfoList.get(i).getPressRate();
                int pressColor = pressureDayInfoList.get(i).getPressColor();
                int press = pressureDayInfoList.get(i).getPress();
                pStartX = (int) (startX + rectInterval * i);
                // Each dot has a 12 px hit window. If two days both fall within it, both are
                // reported and the later one is last.
                if (touchX >= pStartX - 6 && touchX <= pStartX + 6 && onTouchCallBack != null) {
                    onTouchCallBack.mPosition(i);
                }
                pStopY = line6_Y;
                pStartY = (int) (line6_Y - (line6_Y - line1_Y) * pressRate);
                pPaint.setColor(pressColor);
                if (touchX >= pStartX - 6 && touchX <= pStartX + 6) {
                    if (press != 0) {
                        // The bitmap is 2*pointR square and offset by pointR, so it is centred on
                        // the dot, with the 12 px dot painted over it.
                        canvas.drawBitmap(pointBitmap, pStartX - pointR, pStartY - pointR, ballPaint);
                        canvas.drawCircle(pStartX, pStartY, 12, pPaint);
                    }
                } else if (press != 0) {
                    canvas.drawCircle(pStartX, pStartY, 10, pPaint);
                }
            }
        }
        //endregion
        canvas.drawLine(touchX, line1_Y, touchX, (float) (line6_Y + line_Y * 0.2), guideLinePaint);
    }

    // 将touchX对齐到最近的日期点
    @Override
    public void redirectTouchX(String[] sleepTime) {
        // The first day whose distance is under 10000 px replaces this starting value.
        float dis = 10000;
        float location = 0;
        // Day positions 0 to 30 are checked whatever the list length. The test is strict, so a tie
        // keeps the earlier day.
        for (int i = 0; i < 31; i++) {
            float dayLocation = startX + rectInterval * i;
            if (dis > Math.abs(touchX - dayLocation)) {
                dis = Math.abs(touchX - dayLocation);
                location = dayLocation;
            }
        }
        // The int cast drops the fraction, so 123.8 becomes 123, which still lies inside the ±6 px
        // window that onDraw uses.
        touchX = (int) location;
    }


    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight / 2.0f, textRightPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Seven days per label step, so a 300 px chart gives 10 px per day and 70 px between
        // labels.
        textInterval = (stopX - startX) * 7.0f / 30.0f;
        // Dividing by 30 puts day index 30, the 31st day, exactly on stopX.
        rectInterval = (stopX - startX) / 30f;
        pointR = 35;
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        // The bitmap is decoded and scaled again on every measure pass, to a 70 px square from the
        // fixed pointR.
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, pointR * 2, pointR * 2, true);
        touchX = startX + rectInterval * initIndex;
    }

    // endregion
}
