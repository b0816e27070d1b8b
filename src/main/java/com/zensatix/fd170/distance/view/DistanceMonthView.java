/*
 * Draws a month distance chart of 31 daily bars, with labels placed every seven bars. onMeasure
 * sets the bar spacing to a 30th of the plot width and the label spacing to seven bar gaps. onDraw
 * draws the labels, colours the bar holding touchX and reports its index, then draws the guide
 * line. redirectTouchX snaps touchX to the nearest of 31 centres. This class never calls
 * setSleepTime, so the labels must be supplied from outside.
 */
package com.zensatix.fd170.distance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.distance.fragment.DistanceMonthFragment;

import java.util.ArrayList;
import java.util.List;

public class DistanceMonthView extends DistanceBaseView {
    private final static String TAG = DistanceMonthView.class.getSimpleName();
    private List<DistanceMonthFragment.StepDayInfo> stepDayInfoList;
    private onTouchCallBack onTouchCallBack;
    private float drawStepRate;

    public void setOnTouchCallBack(DistanceMonthView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public DistanceMonthView(Context context) {
        // The base constructor has already run init() through the override, so this call runs it a
        // second time and builds a fresh stepPaint.
        super(context);
        init();
    }

    public DistanceMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DistanceMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setStepDayInfoList(List<DistanceMonthFragment.StepDayInfo> stepDayInfoList) {
        if (stepDayInfoList != null) {
            this.stepDayInfoList = stepDayInfoList;
        } else {
            this.stepDayInfoList = new ArrayList<>();
        }
    }

    @Override
    public void init() {
        super.init();
        timeWidth = textPaint.measureText("00/00");
        rectWidth = StepUtil.dp2px(getResources(), 4);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);//坐标系

        //绘制x轴
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                // Each label is measured on its own so that labels of different widths still
                // centre correctly.
                timeWidth = textPaint.measureText(sleepTime[i]);
                float tempRectX = startX - 2 * rectInterval;
                // The centre of label i is startX + rectInterval*(7i + 5), which puts the labels
                // over bars 5, 12, 19 and 26 and so on; for i = 0 this is startX - 2*rectInterval
                // + 7*rectInterval.
                float temp = tempRectX + textInterval * (i + 1);
                float textX = (int) (temp - timeWidth / 2);

                if (Math.abs(temp - timeWidth / 2) <= touchX && Math.abs(timeWidth / 2 + temp) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));

                if (Math.abs(temp - touchX) < textInterval || Math.abs(touchX - temp) < textInterval) {
                    //画虚拟选中文字
                    float temTouch = Math.abs(temp - touchX);
                    // Lift is linear in the distance from touchX: textY_Min at distance 0,
                    // approaching textY_Min + 2*bezierY at one textInterval.
                    float Y = textY_Min + temTouch * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], textX, Y, textPaint);

                } else {
                    canvas.drawText(sleepTime[i], textX, textY_Max, textPaint);

                }
            }
        }

        //绘制柱状图
        if (stepDayInfoList!= null) {
            // The loop runs a fixed 31 times, so hit testing and the callback cover every day slot
            // even when the list is shorter; only indices inside the list draw a bar.
            for (int i = 0; i < 31; i++) {
                stepStartX = (int) ((int) (startX - rectWidth / 2) + rectInterval * i);
                stepStopX = (int) ((int) (startX + rectWidth / 2) + rectInterval * i);
                if (stepStartX <= touchX && stepStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    stepPaint.setColor(getResources().getColor(R.color.color77E489));
                } else {
                    stepPaint.setColor(getResources().getColor(R.color.color93EAA1));
                }

                if (i < stepDayInfoList.size()) {
                    stepStopY = line5_Y;
                    drawStepRate = stepDayInfoList.get(i).getDrawStepRate();
                    // A rate of 1 reaches line1_Y; a rate of 0 skips the bar.
                    stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * drawStepRate);

                    if (drawStepRate != 0.0) {

                        canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                        canvas.drawArc(stepStartX, stepStartY - rectWidth / 2, stepStopX,
                                stepStartY + rectWidth / 2, -180, 180, false, stepPaint);
                    }
                }
            }
        }


        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, (float) (line5_Y + line_Y * 0.2), guideLinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float screenWidth = (stopX - startX);
        // A 300 px plot gives rectInterval 10 and textInterval 70, which is seven bars per label
        // gap.
        textInterval = 7 * screenWidth / 30;
        rectInterval = screenWidth / 30;

        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {
        // Keeps the first nearest of the 31 centres, so a tie goes to the lower index.
        float min = 10000;
        float newX = 0;
        for (int i = 0; i < 31; i++) {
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
