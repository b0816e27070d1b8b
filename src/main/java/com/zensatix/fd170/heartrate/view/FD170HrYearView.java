/*
 * Draws a yearly heart-rate chart with twelve month labels along the bottom and one rounded
 * vertical bar per FD170HrMonthInfo entry, plus a vertical guide line at touchX. onMeasure spaces
 * the twelve slots evenly between the inherited startX and stopX and puts touchX on slot
 * initIndex. onDraw then reads touchX to lift and darken the labels near it, highlight the bar
 * under it and report that bar's index through onTouchCallBack. redirectTouchX snaps touchX onto
 * the nearest month slot.
 */
package com.zensatix.fd170.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.heartrate.fragment.entity.FD170HrMonthInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义view，图表中的条状
 */
public class FD170HrYearView extends FD170HrBaseView {

    private static final String TAG = "HrYearView";
    private onTouchCallBack onTouchCallBack;
    /**
     * Bars are drawn in list order, so entry i goes in month slot i.
     */
    private List<FD170HrMonthInfo> hrMonthInfoList;

    /**
     * A null list becomes an empty one, so onDraw skips the bars. A non-null list is kept by
     * reference, not copied. Nothing is invalidated here, so the new data shows on the next draw.
     */
    public void setHrMonthInfoList(List<FD170HrMonthInfo> info) {
        if (info != null) {
            hrMonthInfoList = info;
        } else {
            hrMonthInfoList = new ArrayList<>();
        }

    }

    /**
     * 点击的木桶的position回调
     */
    public interface onTouchCallBack {
        /**
         * Called from onDraw with the index of the bar whose horizontal span contains touchX. It
         * fires again on each redraw while that holds.
         */
        void mPosition(int position);
    }

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBackOne) {
        onTouchCallBack = onTouchCallBackOne;
    }

    public FD170HrYearView(Context context) {
        super(context);
        init();
    }

    public FD170HrYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170HrYearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void init() {
        super.init();
        // Starts from the width of one digit. onDraw remeasures it for each label.
        timeWidth = textPaint.measureText("0");
        rectWidth = StepUtil.dp2px(getResources(), 8);
        // Sets twelve bottom labels, "1" to "12". onMeasure divides the chart width by this
        // array's length minus one, so the array must keep at least two entries.
        setSleepTime(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制底部时间
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                timeWidth = textPaint.measureText(sleepTime[i]);
                int x = (int) (startX - timeWidth / 2);
                float y = 0;
                x = (int) (x + rectInterval * i);
                // centerX uses textInterval while x uses rectInterval. onMeasure sets both to the
                // same value, so each label stays centred on its bar.
                float centerX = startX + textInterval * i;
                // A label is darkened only while touchX lies within its own measured width around
                // centerX.
                if ((Math.abs(centerX - timeWidth / 2) <= touchX && Math.abs(timeWidth / 2 + centerX) >= touchX)) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                // Labels within one slot of the guide line move from textY_Min straight toward
                // textY_Max. For example, with textInterval 30 and distance 15, y = textY_Min +
                // bezierY. The two tests are the same distance, so either one decides.
                if ((Math.abs(centerX - touchX) < textInterval) || (Math.abs(touchX - centerX) < textInterval)) {
                    float distance = Math.abs(centerX - touchX);
                    y = textY_Min + distance * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], x, y, textPaint);
                } else {
                    y = textY_Max;
                    canvas.drawText(sleepTime[i], x, y, textPaint);
                }
            }

        }

        //绘制矩形
        if (hrMonthInfoList != null && hrMonthInfoList.size() > 0) {
            for (int i = 0; i < hrMonthInfoList.size(); i++) {
                FD170HrMonthInfo hrInfo = hrMonthInfoList.get(i);

                int drawType = hrInfo.getDrawType();
                float drawTopRate = hrInfo.getDrawTopRate();
                float drawBottomRate = hrInfo.getDrawBottomRate();
                hrStartX = (int) (startX - rectWidth / 2f + rectInterval * i);
                hrStopX = (int) (startX + rectWidth / 2f + rectInterval * i);
                // Rates map linearly between line5_Y (rate 0) and line1_Y (rate 1). For example,
                // with line5_Y 400, line1_Y 100 and top rate 0.5, the top is 250 minus 1dp. The
                // extra 1dp at each end keeps a bar visible even when its two rates are equal.
                hrStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate - StepUtil.dp2px(getResources(), 1f));
                hrStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate + StepUtil.dp2px(getResources(), 1f));
                //画笔颜色
                if (hrStartX <= touchX && hrStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    hrPaint.setColor(getResources().getColor(R.color.colorEF5E5E));
                } else {
                    hrPaint.setColor(getResources().getColor(R.color.colorF38686));
                }
                if (drawType == 0) {
                    // A 100dp corner radius is larger than the 8dp bar width, so Canvas clamps it
                    // and the bar ends come out fully round.
                    canvas.drawRoundRect(hrStartX, hrStartY, hrStopX,
                            hrStopY, StepUtil.dp2px(getResources(), 100),
                            StepUtil.dp2px(getResources(), 100), hrPaint);
                } else if (drawType == 1) {
                    canvas.drawRoundRect(hrStartX, hrStartY, hrStopX,
                            hrStopY, StepUtil.dp2px(getResources(), 100),
                            StepUtil.dp2px(getResources(), 100), hrPaint);
                } else if (drawType == 2) {
                    canvas.drawRoundRect(hrStartX, hrStartY, hrStopX,
                            hrStopY, StepUtil.dp2px(getResources(), 100),
                            StepUtil.dp2px(getResources(), 100), hrPaint);
                } else if (drawType == 3) {
                    // Type 3 recomputes both ends without the 1dp padding, so the bar covers its
                    // rate range exactly.
                    hrStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate);
                    hrStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate);
                    canvas.drawRoundRect(hrStartX, hrStartY, hrStopX,
                            hrStopY, StepUtil.dp2px(getResources(), 100),
                            StepUtil.dp2px(getResources(), 100), hrPaint);
                }
            }

        }
        //绘制引导线
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, (float) (line5_Y + line_Y * 0.2), guideLinePaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With twelve labels there are eleven gaps. For example, a span of 330 gives a 30 px step,
        // and initIndex 3 puts touchX at startX + 90.
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        rectInterval = (stopX - startX) / (sleepTime.length - 1);
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                // Each label is right-aligned to line_stopX and raised rightTextHeight above its
                // grid line. lines_Y needs at least as many entries as rightTexts.
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
            }
        }

    }

    @Override
    public void redirectTouchX(String[] date) {
        // 将触摸点吸附到最近的月份位置
        float minTouchX = 10000f;
        int minTouchInterval = 0;
        float minX;
        for (int i = 0; i < 12; i++) {
            minX = startX + rectInterval * i;
            if (minTouchX > Math.abs(touchX - minX)) {
                minTouchX = Math.abs(touchX - minX);
                // The slot position is cut to an int before it is stored. For example, with startX
                // 40, step 30 and touchX 112, slot 2 (100) is 12 away and beats slot 3 (130, 18
                // away), so touchX becomes 100.
                minTouchInterval = (int) minX;
            }
        }
        touchX = minTouchInterval;

    }


}
