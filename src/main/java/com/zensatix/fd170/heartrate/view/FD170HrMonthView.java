/*
 * Draws a month chart of heart-rate ranges: one rounded vertical bar per FD170HrDayInfo on a
 * 31-column grid, the sleepTime labels beneath it, and a vertical guide line at touchX. onMeasure
 * divides the startX–stopX span into 30 column steps and puts touchX on column initIndex. onDraw
 * highlights the label and bar under touchX and reports that bar's index through the callback.
 * redirectTouchX snaps touchX onto the nearest column.
 */
package com.zensatix.fd170.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.heartrate.fragment.entity.FD170HrDayInfo;

import java.util.ArrayList;
import java.util.List;

public class FD170HrMonthView extends FD170HrBaseView {

    private static final String TAG = "HrMonthView";

    private List<FD170HrDayInfo> hrDayInfoList;

    /**
     * Stores the caller's list itself, and swaps null for an empty list so onDraw draws no bars.
     */
    public void setHrDayInfoList(List<FD170HrDayInfo> hrDayInfoList) {
        if (hrDayInfoList != null) {

            this.hrDayInfoList = hrDayInfoList;
        } else {

            this.hrDayInfoList = new ArrayList<>();
        }
    }

    /**
     * Receives, during onDraw, the index of each bar whose span contains touchX.
     */
    public interface onTouchCallBack {
        void mPosition(int position);
    }

    private onTouchCallBack onTouchCallBack;

    public void setOnTouchCallBack(FD170HrMonthView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public FD170HrMonthView(Context context) {
        super(context);
        init();
    }

    public FD170HrMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170HrMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void init() {
        super.init();
        // A starting value only; onDraw re-measures timeWidth for every label.
        timeWidth = textPaint.measureText("0");
        rectWidth = StepUtil.dp2px(getResources(), 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                timeWidth = textPaint.measureText(sleepTime[i]);
                // textInterval is seven rectIntervals, so ds = startX + rectInterval * (7i + 5):
                // labels sit on columns 5, 12, 19 and 26, that is 100, 240, 380 and 520 px past
                // startX for a 600 px span.
                float ds = startX - rectInterval * 2 + textInterval * (i + 1);
                float winStartX = (int) (ds - timeWidth / 2);

                if (Math.abs(ds - timeWidth / 2) <= touchX && Math.abs(ds + timeWidth / 2) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }

                // Labels within one textInterval of touchX drop linearly from textY_Min: at half a
                // textInterval the y is textY_Min + bezierY. Farther labels rest at textY_Max.
                if (Math.abs(ds - touchX) < textInterval || Math.abs(touchX - ds) < textInterval) {
                    //底部文字绘制
                    float bezierLeft = Math.abs(ds - touchX);
                    float startBezierY = textY_Min + bezierLeft * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], winStartX, startBezierY, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], winStartX, textY_Max, textPaint);
                }
            }
        }

        //绘制心率
        if (hrDayInfoList != null && hrDayInfoList.size() > 0) {
            for (int i = 0; i < hrDayInfoList.size(); i++) {
                FD170HrDayInfo hrDayInfo = hrDayInfoList.get(i);
                int drawType = hrDayInfo.getDrawType();
                float topRate = hrDayInfo.getDrawTopRate();
                float bottomRate = hrDayInfo.getDrawBottomRate();

                // Bar i is rectWidth wide and centred on column i, with its edges truncated to
                // whole pixels.
                float start = startX - rectWidth / 2 + rectInterval * i;
                hrStartX = (int) start;
                hrStopX = (int) (startX + rectWidth / 2 + rectInterval * i);

                // A callback must be set beforehand, because it is called without a null check
                // whenever touchX falls on a bar.
                if (hrStartX <= touchX && hrStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    hrPaint.setColor(getResources().getColor(R.color.colorEF5E5E));
                } else {
                    hrPaint.setColor(getResources().getColor(R.color.colorF38686));
                }

                // Rate 0 maps to line5_Y and rate 1 to line1_Y, with each end padded by 1 dp:
                // line1_Y 100, line5_Y 500 and topRate 0.75 give 200 minus 1 dp. The 100 dp radius
                // rounds the ends fully.
                hrStartY = (int) (line5_Y - (line5_Y - line1_Y) * topRate - StepUtil.dp2px(getResources(), 1));
                hrStopY = (int) (line5_Y - (line5_Y - line1_Y) * bottomRate + StepUtil.dp2px(getResources(), 1));

                if (drawType == 0) {
                    canvas.drawRoundRect(hrStartX, hrStartY, hrStopX, hrStopY,
                            StepUtil.dp2px(getResources(), 100),
                            StepUtil.dp2px(getResources(), 100),
                            hrPaint
                    );
                } else if (drawType == 1) {
                    canvas.drawRoundRect(hrStartX, hrStartY, hrStopX, hrStopY,
                            StepUtil.dp2px(getResources(), 100),
                            StepUtil.dp2px(getResources(), 100),
                            hrPaint
                    );
                } else if (drawType == 2) {
                    canvas.drawRoundRect(hrStartX, hrStartY, hrStopX, hrStopY,
                            StepUtil.dp2px(getResources(), 100),
                            StepUtil.dp2px(getResources(), 100),
                            hrPaint
                    );
                } else if (drawType == 3) {
                    // Type 3 drops the 1 dp padding; types 0 to 2 all draw the same padded bar.
                    hrStartY = (int) (line5_Y - (line5_Y - line1_Y) * topRate);
                    hrStopY = (int) (line5_Y - (line5_Y - line1_Y) * bottomRate);
                    canvas.drawRoundRect(hrStartX, hrStartY, hrStopX, hrStopY,
                            StepUtil.dp2px(getResources(), 100),
                            StepUtil.dp2px(getResources(), 100),
                            hrPaint
                    );
                }
            }
        }
        // Drawn last so it lies over labels and bars, extending 0.2 * line_Y past line1_Y and
        // line5_Y.
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, (float) (line5_Y + line_Y * 0.2), guideLinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses startX and stopX as super.onMeasure leaves them; with 30 steps, column indexes run
        // from 0 to 30.
        textInterval = (stopX - startX) * 7 / 30f;
        rectInterval = (stopX - startX) / 30f;
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                // Right-aligns each label to end at line_stopX, rightTextHeight above its line;
                // lines_Y needs at least as many entries as rightTexts.
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
            }
        }
    }

    @Override
    public void redirectTouchX(String[] leftTexts) {
        // Keeps the closest of the 31 columns, the lower one on a tie, then truncates the result.
        // With rectInterval 20 and touchX 47 past startX, column 2 (distance 7) wins over column 3
        // (distance 13).
        float distance = 10000;
        float touch = 0;
        for (int i = 0; i < 31; i++) {
            float ds = startX + rectInterval * i;
            if (distance > Math.abs(touchX - ds)) {
                distance = Math.abs(touchX - ds);
                touch = ds;
            }
        }
        touchX = (int) touch;
    }

}
