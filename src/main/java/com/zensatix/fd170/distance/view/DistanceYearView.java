/*
 * Draws a year distance chart of twelve monthly bars under the labels 1 to 12, each centred over
 * its bar. onMeasure divides the plot width into eleven gaps for both labels and bars, and places
 * touchX at initIndex. onDraw darkens and lifts the labels near touchX, colours the bar holding
 * touchX and reports its index through onTouchCallBack, then draws the guide line. redirectTouchX
 * snaps touchX to the nearest of twelve centres.
 */
package com.zensatix.fd170.distance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.distance.fragment.DistanceYearFragment;

import java.util.ArrayList;
import java.util.List;

public class DistanceYearView extends DistanceBaseView {
    private final static String TAG = DistanceYearView.class.getSimpleName();
    /**
     * No bars are drawn while this is null; the setter turns a null argument into an empty list.
     */
    private List<DistanceYearFragment.StepMonthInfo> stepMonthInfoList;
    private onTouchCallBack onTouchCallBack;
    private float drawStepRate;

    public void setOnTouchCallBack(DistanceYearView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public DistanceYearView(Context context) {
        super(context);
        init();
    }

    public DistanceYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DistanceYearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setStepMonthInfoList(List<DistanceYearFragment.StepMonthInfo> stepMonthInfoList) {
        if (stepMonthInfoList != null) {
            this.stepMonthInfoList = stepMonthInfoList;
        }else {
            this.stepMonthInfoList = new ArrayList<>();
        }
    }

    @Override
    public void init() {
        super.init();
        // The width of "0" is only a starting value, because onDraw measures each label again.
        timeWidth = textPaint.measureText("0");
        rectWidth = StepUtil.dp2px(getResources(), 8);
        String days[] = {"1","2","3","4","5","6","7","8","9","10","11","12"};
        setSleepTime(days);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);//坐标系

        //绘制x轴
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                // Measuring per label matters because "10" to "12" are wider than the one-digit
                // labels.
                timeWidth = textPaint.measureText(sleepTime[i]);
                int tempRectX = (int) (startX - timeWidth / 2);
                // The left edge uses rectInterval, which onMeasure makes equal to textInterval, so
                // the label stays centred on drawX; the result is truncated to whole pixels.
                float temp = (int) (tempRectX + rectInterval * i);
                float drawX = startX + textInterval * i;

                if (Math.abs(drawX - timeWidth / 2) <= touchX && Math.abs(timeWidth / 2 + drawX) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));

                if (Math.abs(drawX - touchX) < textInterval || Math.abs(touchX - drawX) < textInterval) {
                    //画虚拟选中文字
                    float temTouch = Math.abs(drawX - touchX);
                    // Lift is linear in the distance from touchX: textY_Min at 0, nearing
                    // textY_Min + 2*bezierY at one interval.
                    float Y = textY_Min + temTouch * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], temp, Y, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], temp, textY_Max, textPaint);
                }
            }
        }

        if (stepMonthInfoList != null) {
            // Only entries in the list are hit-tested, so a list shorter than twelve never reports
            // the later months.
            for (int i = 0; i < stepMonthInfoList.size(); i++) {
                stepStartX = (int) ((int) (startX - rectWidth / 2) + rectInterval * i);
                stepStopX = (int) ((int) (startX + rectWidth / 2) + rectInterval * i);
                if (stepStartX <= touchX && stepStopX >= touchX) {

                    onTouchCallBack.mPosition(i);
                    stepPaint.setColor(getResources().getColor(R.color.color77E489));
                } else {
                    stepPaint.setColor(getResources().getColor(R.color.color93EAA1));
                }


                stepStopY = line5_Y;
                drawStepRate = stepMonthInfoList.get(i).getDrawStepRate();
                // line1_Y 100, line5_Y 500 and rate 0.75 give a top of 200.
                stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * drawStepRate);

                if (drawStepRate != 0.0) {

                    canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                    canvas.drawArc(stepStartX, stepStartY - rectWidth / 2, stepStopX,
                            stepStartY + rectWidth / 2, -180, 180, false, stepPaint);
                }
            }
        }

        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, (float) (line5_Y + line_Y * 0.2), guideLinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float screenWidth = stopX - startX;
        // Eleven gaps for twelve labels; a plot 550 px wide gives 50 px spacing, which puts label
        // 12 at stopX.
        textInterval = screenWidth / (sleepTime.length - 1);
        rectInterval = screenWidth / (sleepTime.length - 1);
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {
        // The first nearest of the twelve centres wins, so a tie goes to the earlier month.
        float min = 10000;
        float newX = 0;
        for (int i = 0; i < 12; i++) {
            float x = startX + rectInterval * i;
            if (min > Math.abs(touchX - x)) {
                min = Math.abs(touchX - x);
                newX = x;
            }
        }
        touchX = (int) newX;
    }

    public interface onTouchCallBack {
        // 参数自定义，由自己决定;
        void mPosition(int position);
    }
}
