/*
 * Draws a one-day distance chart of 48 half-hour bars under five time labels running from 00:00 to
 * 00:00. onMeasure spaces the labels over four gaps and the bars over 47 gaps. onDraw lifts and
 * darkens the labels near touchX, colours the bar whose span holds touchX and reports its index
 * through onTouchCallBack, then draws a vertical guide line. redirectTouchX snaps touchX to the
 * nearest bar centre.
 */
package com.zensatix.fd170.distance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.distance.fragment.DistanceDayFragment;

import java.util.ArrayList;
import java.util.List;

public class DistanceDayView extends DistanceBaseView {
    private final static String TAG = DistanceDayView.class.getSimpleName();
    /**
     * Stays null until the setter is called, and no bars are drawn while it is null; a null
     * argument becomes an empty list.
     */
    private List<DistanceDayFragment.DistanceDayInfo> distanceDayInfoList;
    private onTouchCallBack onTouchCallBack;
    private float drawDistanceRate;

    public void setOnTouchCallBack(DistanceDayView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public DistanceDayView(Context context) {
        super(context);
    }

    public DistanceDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DistanceDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDistanceDayInfoList(List<DistanceDayFragment.DistanceDayInfo> distanceDayInfoList) {
        if (distanceDayInfoList != null) {
            this.distanceDayInfoList = distanceDayInfoList;
        } else {
            this.distanceDayInfoList = new ArrayList<>();
        }
    }

    @Override
    public void init() {
        super.init();
        String days[] = {"00:00", "06:00", "12:00", "18:00", "00:00"};
        setSleepTime(days);
        timeWidth = textPaint.measureText("00:00");
        rectWidth = StepUtil.dp2px(getResources(), 2);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);//坐标系

        //绘制x轴
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                int tempRectX = (int) (startX - timeWidth / 2);
                float tempRecf = tempRectX + textInterval * i;
                float drawX = startX + textInterval * i;

                // The dark colour applies only while touchX lies within the label's own width,
                // centred on drawX.
                if (Math.abs(drawX - timeWidth / 2) <= touchX && Math.abs(timeWidth / 2 + drawX) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));

                if (Math.abs(drawX - touchX) < textInterval || Math.abs(touchX - drawX) < textInterval) {
                    //画虚拟选中文字
                    float temTouch = Math.abs(drawX - touchX);
                    // Height grows linearly with the distance from touchX: textY_Min at distance
                    // 0, and close to textY_Min + 2*bezierY near one textInterval. For example,
                    // textInterval 100, bezierY 10 and distance 50 give textY_Min + 10.
                    float Y = textY_Min + temTouch * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], tempRecf, Y, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], tempRecf, textY_Max, textPaint);
                }
            }
        }

        if (distanceDayInfoList != null) {
            // Runs one index past the last entry, so a touch on that extra slot still reports an
            // index; that pass only fires the callback and is skipped before any drawing.
            for (int i = 0; i < (distanceDayInfoList.size() + 1); i++) {
                stepStartX = (int) ((int) (startX - rectWidth / 2) + rectInterval * i);
                stepStopX = (int) ((int) (startX + rectWidth / 2) + rectInterval * i);
                // onTouchCallBack must be set before a draw in which touchX falls on a bar, and it
                // fires again on every such redraw.
                if (stepStartX <= touchX && stepStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    stepPaint.setColor(getResources().getColor(R.color.color77E489));
                } else {
                    stepPaint.setColor(getResources().getColor(R.color.color93EAA1));
                }

                if (i == distanceDayInfoList.size()) continue;

                stepStopY = line5_Y;
                drawDistanceRate = distanceDayInfoList.get(i).getDrawDistanceRate();
                // The bar top scales from line5_Y (rate 0) to line1_Y (rate 1); line1_Y 100,
                // line5_Y 500 and rate 0.25 give a top of 400.
                stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * drawDistanceRate);

                if (drawDistanceRate != 0.0) {
                    canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                    // The upper half of an oval rectWidth tall, centred on the bar top, rounds the
                    // cap.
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
        textInterval = screenWidth / (sleepTime.length - 1);
        // 47 gaps give 48 bar positions; a plot 470 px wide puts the bars 10 px apart.
        rectInterval = screenWidth / 47;
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {
        // Keeps the first of the 48 nearest centres, so a tie goes to the left one. With 10 px
        // spacing, touchX at startX+23 snaps to startX+20.
        float min = 10000;
        float newX = 0;
        for (int i = 0; i < 48; i++) {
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
