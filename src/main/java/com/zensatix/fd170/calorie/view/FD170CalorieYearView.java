/*
 * Draws a year chart of twelve monthly bars with the month labels 1 to 12, using geometry fields,
 * paints and touchX inherited from the base view. setStepMonthInfoList supplies one draw rate per
 * month. onMeasure spaces twelve slots evenly between startX and stopX and puts touchX on slot
 * initIndex. onDraw highlights the label and bar under touchX, lifts labels near it, and reports
 * the bar index through the callback. redirectTouchX snaps touchX to the nearest slot.
 */
package com.zensatix.fd170.calorie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.calorie.fragment.FD170CalorieYearFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示年步数图像
 */
public class FD170CalorieYearView extends FD170CalorieBaseView {
    private static final String TAG = "CalorieYearView";
    /**
     * Entries are in slot order; the setter turns null into an empty list, so onDraw then draws no
     * bars.
     */
    private List<FD170CalorieYearFragment.StepMonthInfo> stepMonthInfoList;
    private onTouchCallBack onTouchCallBack;
    /**
     * Reused for each bar in onDraw; 0 draws nothing and 1 reaches line1_Y.
     */
    private float drawStepRate;

    public FD170CalorieYearView(Context context) {
        super(context);
        init();
    }

    public FD170CalorieYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170CalorieYearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnTouchCallBack(FD170CalorieYearView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public interface onTouchCallBack {
        void mPosition(int index);
    }

    public void setStepMonthInfoList(List<FD170CalorieYearFragment.StepMonthInfo> stepMonthInfoList) {
        if (stepMonthInfoList != null) {
            this.stepMonthInfoList = stepMonthInfoList;
        } else {
            this.stepMonthInfoList = new ArrayList<>();
        }
    }

    @Override
    public void init() {
        super.init();
        // Width of one digit as a starting value; onDraw measures each label again.
        timeWidth = textPaint.measureText("0");
        rectWidth = StepUtil.dp2px(getResources(), 8.0f);
        String periodArray[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        // The number of labels sets the slot spacing in onMeasure.
        setSleepTime(periodArray);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                timeWidth = textPaint.measureText(sleepTime[i]);
                int startX_1 = (int) (startX - timeWidth / 2);
                float textStartX = (int) (startX_1 + rectInterval * i);
                // The label turns dark when touchX falls within its measured width, centred on its
                // slot.
                if (Math.abs(startX + textInterval * i - timeWidth / 2) <= touchX && Math.abs(startX + textInterval * i + timeWidth / 2) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                if (Math.abs(startX + textInterval * i - touchX) < textInterval || Math.abs(touchX - (startX + textInterval * i)) < textInterval) {
                    float distance = Math.abs(startX + textInterval * i - touchX);
                    // Labels within one interval of touchX are raised: distance 0 gives textY_Min,
                    // and with textInterval 100 a distance of 50 gives textY_Min + bezierY.
                    float textY_Over = textY_Min + distance * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], textStartX, textY_Over, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], textStartX, textY_Max, textPaint);
                }
            }
        }
        // 按月绘制柱状图，高度由 drawStepRate 决定
        if (stepMonthInfoList != null) {
            for (int i = 0; i < stepMonthInfoList.size(); i++) {
                // Each bar is rectWidth wide and centred on slot i; with startX 40, rectWidth 16
                // and interval 100, i = 2 spans 232 to 248.
                stepStartX = (int) ((int) (startX - rectWidth / 2) + rectInterval * i);
                stepStopX = (int) ((int) (startX + rectWidth / 2) + rectInterval * i);
                //计算出点击的是哪个月，并且高亮显示
                if (stepStartX <= touchX && stepStopX >= touchX) {
                    // The month under touchX is reported on every redraw.
                    onTouchCallBack.mPosition(i);
                    stepPaint.setColor(getResources().getColor(R.color.colorFF7757));
                } else {
                    stepPaint.setColor(getResources().getColor(R.color.colorFF9379));
                }
                stepStopY = line5_Y;
                drawStepRate = stepMonthInfoList.get(i).getDrawStepRate();
                // Height scales linearly, so a rate of 0.5 puts the top halfway between line5_Y
                // and line1_Y.
                stepStartY = (int) (line5_Y - (line5_Y - line1_Y) * (drawStepRate));
                if (drawStepRate != 0) {
                    canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                    // A rounded cap is drawn as the upper half of a circle rectWidth across,
                    // centred on the bar top.
                    canvas.drawArc(stepStartX, stepStartY - rectWidth / 2, stepStopX, stepStartY + rectWidth / 2, -180, 180, false, stepPaint);
                }
            }
        }
        // The vertical guide at touchX extends 20% of line_Y past both ends.
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, (float) (line5_Y + line_Y * 0.2), guideLinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Twelve labels leave eleven gaps, so a span of 1100 gives 100 per slot.
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        rectInterval = (stopX - startX) / (sleepTime.length - 1);
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void redirectTouchX(String[] sleepTimes) {
        // A linear search finds the slot centre closest to touchX; the sleepTimes argument is not
        // read.
        float minMum = 10000;
        float detX = 0;
        for (int i = 0; i < 12; i++) {
            float x = startX + rectInterval * i;
            if (minMum > Math.abs(touchX - x)) {
                minMum = Math.abs(touchX - x);
                detX = x;
            }
        }
        // With startX 40 and interval 100, a touchX of 260 snaps to 240.
        touchX = (int) detX;
    }
}
