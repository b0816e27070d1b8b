/*
 * Draws a seven-day distance chart, with each weekday label directly above its bar. init loads the
 * seven label strings from resources and sets the bar width. onMeasure spaces both the labels and
 * the bars at one sixth of the plot width. onDraw darkens and lifts the labels near touchX,
 * colours the bar holding touchX and reports its index through onTouchCallBack, then draws the
 * guide line. redirectTouchX snaps touchX to the nearest of seven centres.
 */
package com.zensatix.fd170.distance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.distance.fragment.DistanceWeekFragment;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class DistanceWeekView extends DistanceBaseView {
    private final static String TAG = DistanceWeekView.class.getSimpleName();
    /**
     * Only as many bars as there are entries are drawn and hit-tested, so indices beyond the list
     * never reach the callback.
     */
    private List<DistanceWeekFragment.StepDayInfo> stepDayInfoList;
    private onTouchCallBack onTouchCallBack;

    private float drawStepRate;

    public void setStepDayInfoList(List<DistanceWeekFragment.StepDayInfo> stepDayInfoList) {
        if (stepDayInfoList != null) {  //传来的数据是否为空
            this.stepDayInfoList = stepDayInfoList;
        }else {
            this.stepDayInfoList = new ArrayList<>();  //传来的数据为空则新new个阵列
        }

    }

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public DistanceWeekView(Context context) {
        super(context);
        // init() already ran from the base constructor through the override, so this runs it
        // again.
        init();
    }

    public DistanceWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DistanceWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void init() {
        super.init();
        // The strings come from AppConfig.mContext's resources, and their order sets the
        // left-to-right placement.
        String days[] = {AppConfig.mContext.getResources().getString(R.string.alarm_1),
                AppConfig.mContext.getResources().getString(R.string.alarm_2),
                AppConfig.mContext.getResources().getString(R.string.alarm_3),
                AppConfig.mContext.getResources().getString(R.string.alarm_4),
                AppConfig.mContext.getResources().getString(R.string.alarm_5),
                AppConfig.mContext.getResources().getString(R.string.alarm_6),
                AppConfig.mContext.getResources().getString(R.string.alarm_7)};
        setSleepTime(days);
        // Only the first label is measured, and its width is reused to offset every label.
        timeWidth = textPaint.measureText(AppConfig.mContext.getResources().getString(R.string.alarm_1));
        rectWidth = StepUtil.dp2px(getResources(), 8);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);//坐标系

        //绘制x轴
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                int tempRectX = (int) (startX - timeWidth / 2);
                float tempRect = tempRectX + textInterval * i;   //文字起点
                float drawX = startX + textInterval * i;  //文字中心

                if (Math.abs(drawX - timeWidth / 2) <= touchX && Math.abs(timeWidth / 2 + drawX) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));

                if (Math.abs(drawX - touchX) < textInterval || Math.abs(touchX - drawX) < textInterval) {
                    //画虚拟选中文字
                    float tempTouch = Math.abs(drawX - touchX);
                    // Lift is linear: textY_Min at distance 0, textY_Min + bezierY at half an
                    // interval, and close to textY_Min + 2*bezierY at one interval; beyond that
                    // the label uses textY_Max.
                    float Y = textY_Min + tempTouch * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], tempRect, Y, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], tempRect, textY_Max, textPaint);
                }
            }
        }

        //绘制柱状图
        if (stepDayInfoList != null) {
            for (int i = 0; i < stepDayInfoList.size(); i++) {
                // Both edges are truncated to int. With startX 50, rectWidth 20 and rectInterval
                // 100, bar 2 spans 240 to 260.
                stepStartX = (int) ((int) (startX - rectWidth / 2) + rectInterval * i);
                stepStopX = (int) ((int) (startX + rectWidth / 2) + rectInterval * i);
                if (stepStartX <= touchX && stepStopX >= touchX) {
                    // onTouchCallBack must be set before any draw in which touchX lands on a bar;
                    // it fires on every such draw.
                    onTouchCallBack.mPosition(i);
                    stepPaint.setColor(getResources().getColor(R.color.color77E489));
                } else {
                    stepPaint.setColor(getResources().getColor(R.color.color93EAA1));
                }


                stepStopY = line5_Y;
                drawStepRate = stepDayInfoList.get(i).getDrawStepRate();
                // line1_Y 100, line5_Y 500 and rate 0.5 give a top of 300.
                stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * drawStepRate);

                if (drawStepRate != 0.0) {

                    canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                    // The upper half-oval, centred on the bar top, rounds the cap.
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

        float screenWidth = (stopX - startX);   //周的长度
        textInterval = screenWidth / (sleepTime.length - 1);    //文字间距
        // Six gaps give seven positions; a plot 600 px wide gives 100 px spacing.
        rectInterval = screenWidth / (sleepTime.length - 1);  //间距 = 周的宽/6

        // initIndex picks the starting slot, so initIndex 3 places touchX on the fourth bar.
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {
        float min = 10000;
        float newX = 0;
        for (int i = 0; i < 7; i++) {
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
