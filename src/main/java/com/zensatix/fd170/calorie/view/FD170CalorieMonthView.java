/*
 * Draws a month calorie chart of 31 day slots with labels spaced every seven slots and a guide
 * line at touchX. onMeasure derives the slot and label spacing from startX and stopX and starts
 * touchX on slot initIndex. redirectTouchX snaps touchX to the nearest day. onDraw highlights the
 * label and bar under touchX and reports the day index through the callback. The label array comes
 * through setSleepTime from outside this class, because init here only sets widths.
 */
package com.zensatix.fd170.calorie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.calorie.fragment.FD170CalorieMonthFragment;

import java.util.ArrayList;
import java.util.List;

public class FD170CalorieMonthView extends FD170CalorieBaseView {

    private static final String TAG = "CalorieMonthView";

    private List<FD170CalorieMonthFragment.StepDayInfo> stepDayInfoList;
    private float drawStepRate;

    /**
     * A null list becomes an empty one. All 31 slots can still be highlighted and reported, but no
     * bars are drawn.
     */
    public void setStepDayInfoList(List<FD170CalorieMonthFragment.StepDayInfo> stepDayInfoList) {
        if (stepDayInfoList != null) {
            this.stepDayInfoList = stepDayInfoList;
        } else {
            this.stepDayInfoList = new ArrayList<>();
        }
    }

    private onTouchCallBack onTouchCallBack;

    public void setOnTouchCallBack(FD170CalorieMonthView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public FD170CalorieMonthView(Context context) {
        super(context);
        init();
    }

    public FD170CalorieMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170CalorieMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void init() {
        super.init();
        timeWidth = textPaint.measureText("00/00");
        rectWidth = StepUtil.dp2px(getResources(), 4);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //横轴文字
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                // Each label is remeasured, so it is centred on xi whatever its text length.
                timeWidth = textPaint.measureText(sleepTime[i]);
                // This works out to xi = startX + rectInterval*(7*(i+1) - 2). Labels therefore
                // land on slots 5, 12, 19 and 26, and a fifth label would land at slot 33, beyond
                // stopX.
                float xi = (startX - rectInterval * 2 + textInterval * (i + 1));
                float startX_Day = (int) (xi - timeWidth / 2);
                float sx = Math.abs(xi - timeWidth / 2);
                float sx1 = Math.abs(timeWidth / 2 + xi);
                if (sx <= touchX && sx1 >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                // A label within one textInterval of touchX drops by s, which runs from 0 to just
                // under 2*bezierY; a distance of half an interval gives bezierY. Farther labels
                // sit at textY_Max.
                if (Math.abs(xi - touchX) < textInterval || Math.abs(touchX - xi) < textInterval) {
                    float distance = Math.abs(xi - touchX);
                    float s = distance * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], startX_Day, s + textY_Min, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], startX_Day, textY_Max, textPaint);
                }
            }
        }
        //数据条数
        if (stepDayInfoList != null) {
            // Always walks 31 slots whatever the list size. Slots beyond the list still take part
            // in highlighting and the callback.
            for (int i = 0; i < 31; i++) {
                stepStartX = (int) ((int) (startX - rectWidth / 2f) + rectInterval * i);
                stepStopX = (int) ((int) (startX + rectWidth / 2f) + rectInterval * i);
                if (stepStartX <= touchX && stepStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    stepPaint.setColor(getResources().getColor(R.color.colorFF7757));
                } else {
                    stepPaint.setColor(getResources().getColor(R.color.colorFF9379));
                }
                if (i < stepDayInfoList.size()) {
                    stepStopY = line5_Y;
                    drawStepRate = stepDayInfoList.get(i).getDrawStepRate();
                    // For example, line5_Y 400, line1_Y 100 and rate 0.25 put the bar top at 325.
                    // A rate of 0 draws nothing.
                    stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * drawStepRate);
                    if (drawStepRate != 0) {
                        canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                        // The upper half of a rectWidth-tall oval centred on the bar top gives the
                        // bar a round cap.
                        canvas.drawArc(stepStartX, stepStartY - rectWidth / 2f, stepStopX, stepStartY + rectWidth / 2f, -180f, 180f, false, stepPaint);
                    }
                }
            }
        }
        //绘制引导线
        canvas.drawLine(touchX, (float) (line1_Y - (line_Y * 0.2)), touchX, (float) (line5_Y + (line_Y * 0.2)), guideLinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // One label step equals seven day gaps, so labels fall a week apart.
        textInterval = 7f * (stopX - startX) / 30;
        rectInterval = (stopX - startX) / 30f;//30是折线图中间总共有30各间隔，将X轴分割成31份
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {
        //矫正触摸位置，使其在数据上
        float MIN = 10000;
        float startX_Day = 0;
        // Picks the nearest of the 31 day positions. The strict comparison keeps the earlier day
        // on a tie, and the result is truncated to a whole pixel.
        for (int i = 0; i < 31; i++) {
            float sx = startX + rectInterval * i;
            float absX = Math.abs(touchX - sx);
            if (MIN > absX) {
                MIN = Math.abs(touchX - sx);
                startX_Day = sx;
            }
        }
        touchX = (int) startX_Day;
    }

    public interface onTouchCallBack {
        void mPosition(int position);
    }
}
