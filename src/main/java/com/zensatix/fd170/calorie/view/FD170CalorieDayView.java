/*
 * Draws a one-day calorie chart of 48 bar slots, five time labels and a vertical guide line at
 * touchX. onMeasure spaces the labels and slots between startX and stopX and starts touchX on slot
 * initIndex. redirectTouchX snaps touchX onto the nearest slot. onDraw then highlights the label
 * and the bar under touchX and reports that bar's index through the callback. Set the callback
 * before the view draws, because onDraw calls it whenever a slot lies under touchX.
 */
package com.zensatix.fd170.calorie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.calorie.fragment.FD170CalorieDayFragment;

import java.util.ArrayList;
import java.util.List;

public class FD170CalorieDayView extends FD170CalorieBaseView {

    private static final String TAG = "CalorieDayView";

    private List<FD170CalorieDayFragment.DistanceDayInfo> distanceDayInfoList;
    private float drawDistanceRate;

    /**
     * A null list becomes an empty one, so the slot loop still runs once and slot 0 can be
     * highlighted and reported without any bar.
     */
    public void setDistanceDayInfoList(List<FD170CalorieDayFragment.DistanceDayInfo> distanceDayInfoList) {
        if (distanceDayInfoList != null) {
            this.distanceDayInfoList = distanceDayInfoList;
        } else {
            this.distanceDayInfoList = new ArrayList<>();
        }
    }

    private onTouchCallBack onTouchCallBack;

    public void setOnTouchCallBack(FD170CalorieDayView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public FD170CalorieDayView(Context context) {
        super(context);
    }

    public FD170CalorieDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FD170CalorieDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        // The first and last labels are both midnight, so they mark the two ends of the day axis.
        setSleepTime(new String[]{"00:00", "06:00", "12:00", "18:00", "00:00"});
        timeWidth = textPaint.measureText("00:00");
        rectWidth = StepUtil.dp2px(getResources(), 2);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //横轴文字
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                float startX_Day = (int) (startX - timeWidth / 2) + textInterval * i;
                float xi = (startX + textInterval * i);
                float sx = Math.abs(xi - timeWidth / 2);
                float sx1 = Math.abs(timeWidth / 2 + xi);
                if (sx <= touchX && sx1 >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                // A label within one textInterval of touchX is lowered smoothly. The offset s
                // grows from 0 at touchX to just under 2*bezierY at one interval away; half an
                // interval gives bezierY, which is added to textY_Min. Labels farther away sit at
                // textY_Max.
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
        if (distanceDayInfoList != null) {
            // Runs one past the list size. The last slot has no entry, so it can be highlighted
            // and reported but never gets a bar.
            for (int i = 0; i < distanceDayInfoList.size() + 1; i++) {
                // Both edges are truncated to whole pixels. For example, startX 40, rectWidth 4,
                // rectInterval 10 and i 3 give edges at 68 and 72.
                stepStartX = (int) ((int) (startX - rectWidth / 2f) + rectInterval * i);
                stepStopX = (int) ((int) (startX + rectWidth / 2f) + rectInterval * i);
                if (stepStartX <= touchX && stepStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    stepPaint.setColor(getResources().getColor(R.color.colorFF7757));
                } else {
                    stepPaint.setColor(getResources().getColor(R.color.colorFF9379));
                }
                if (i != distanceDayInfoList.size()) {
                    stepStopY = line5_Y;
                    drawDistanceRate = distanceDayInfoList.get(i).getDrawDistanceRate();
                    // The rate scales the span from line5_Y up to line1_Y. With line5_Y 400,
                    // line1_Y 100 and rate 0.5, the bar top is at 250.
                    stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * drawDistanceRate);
                    if (drawDistanceRate != 0) {
                        canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                        // The upper half of a rectWidth-tall oval centred on the bar top rounds
                        // the cap. Zero-rate slots are skipped, so they leave no stub.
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
        // Slots 0 to 47 need 47 gaps. The five labels need four gaps, each a quarter of the width.
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        rectInterval = (stopX - startX) / 47f;
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {
        //矫正触摸位置，使其在数据上
        float MIN = 10000;
        float startX_Day = 0;
        for (int i = 0; i < 48; i++) {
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
