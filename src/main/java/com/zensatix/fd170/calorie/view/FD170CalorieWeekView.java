/*
 * Draws a seven-day calorie chart with one bar per list entry, weekday labels under the bars and a
 * guide line at touchX. onMeasure gives the labels and bars the same spacing, so each bar sits on
 * its label's position, and starts touchX on slot initIndex. redirectTouchX snaps touchX onto one
 * of the seven days. onDraw highlights the label and the bar under touchX and passes that bar's
 * index to the callback. Set the callback before drawing, because a bar under touchX calls it on
 * every frame.
 */
package com.zensatix.fd170.calorie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.calorie.fragment.FD170CalorieWeekFragment;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class FD170CalorieWeekView extends FD170CalorieBaseView {

    private static final String TAG = "CalorieWeekView";

    private List<FD170CalorieWeekFragment.StepDayInfo> stepDayInfoList;
    private float drawStepRate;

    /**
     * A null list becomes an empty one. Then no bars are drawn and the callback is never called.
     */
    public void setStepDayInfoList(List<FD170CalorieWeekFragment.StepDayInfo> stepDayInfoList) {
        if (stepDayInfoList != null) {
            this.stepDayInfoList = stepDayInfoList;
        } else {
            this.stepDayInfoList = new ArrayList<>();
        }
    }

    private FD170CalorieWeekView.onTouchCallBack onTouchCallBack;

    public void setOnTouchCallBack(FD170CalorieWeekView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public FD170CalorieWeekView(Context context) {
        super(context);
        init();
    }

    public FD170CalorieWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170CalorieWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void init() {
        super.init();
        // The seven labels are read through AppConfig.mContext rather than through this view's own
        // context.
        setSleepTime(new String[]{AppConfig.mContext.getResources().getString(R.string.alarm_1),
                AppConfig.mContext.getResources().getString(R.string.alarm_2),
                AppConfig.mContext.getResources().getString(R.string.alarm_3),
                AppConfig.mContext.getResources().getString(R.string.alarm_4),
                AppConfig.mContext.getResources().getString(R.string.alarm_5),
                AppConfig.mContext.getResources().getString(R.string.alarm_6),
                AppConfig.mContext.getResources().getString(R.string.alarm_7)});
        // The width is measured once from the first label. Every label is then shifted left by
        // half of it, so labels of other widths are not exactly centred.
        timeWidth = textPaint.measureText(AppConfig.mContext.getResources().getString(R.string.alarm_1));
        rectWidth = StepUtil.dp2px(getResources(), 8);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //横轴文字
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                // The label's left edge is startX - timeWidth/2, truncated, plus i label steps.
                float startX_Day = (int) (startX - timeWidth / 2) + textInterval * i;
                float xi = (startX + textInterval * i);
                float sx = Math.abs(xi - timeWidth / 2);
                float sx1 = Math.abs(timeWidth / 2 + xi);
                // A label turns dark only while touchX falls within timeWidth centred on its
                // position xi.
                if (sx <= touchX && sx1 >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                // Labels within one interval of touchX drop by s, from 0 at touchX to just under
                // 2*bezierY at one interval away; half an interval gives bezierY. Farther labels
                // stay at textY_Max.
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
            for (int i = 0; i < stepDayInfoList.size(); i++) {
                // Edges are truncated to pixels. For example, startX 40, rectWidth 8, rectInterval
                // 100 and i 2 give edges at 236 and 244.
                stepStartX = (int) ((int) (startX - rectWidth / 2f) + rectInterval * i);
                stepStopX = (int) ((int) (startX + rectWidth / 2f) + rectInterval * i);
                if (stepStartX <= touchX && stepStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    stepPaint.setColor(getResources().getColor(R.color.colorFF7757));
                } else {
                    stepPaint.setColor(getResources().getColor(R.color.colorFF9379));
                }
                stepStopY = line5_Y;
                drawStepRate = stepDayInfoList.get(i).getDrawStepRate();

                // The rate scales the span from line5_Y up to line1_Y. With line5_Y 400, line1_Y
                // 100 and rate 1, the bar reaches line1_Y.
                stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * drawStepRate);
                if (drawStepRate != 0) {
                    canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                    // A zero rate draws neither the bar nor its rounded cap, the upper half of a
                    // rectWidth-tall oval.
                    canvas.drawArc(stepStartX, stepStartY - rectWidth / 2f, stepStopX, stepStartY + rectWidth / 2f, -180f, 180f, false, stepPaint);
                }
            }
        }
        //绘制引导线
        canvas.drawLine(touchX, (float) (line1_Y - (line_Y * 0.2)), touchX, (float) (line5_Y + (line_Y * 0.2)), guideLinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both intervals are the width divided by six gaps, so a width of 600 gives 100 pixels per
        // day for both labels and bars.
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        rectInterval = (stopX - startX) / (sleepTime.length - 1);
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {
        //矫正触摸位置，使其在数据上
        float MIN = 10000;
        float startX_Day = 0;
        // Keeps the nearest of the seven day positions. The strict comparison prefers the earlier
        // day on a tie, and the result is truncated to a whole pixel.
        for (int i = 0; i < 7; i++) {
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
