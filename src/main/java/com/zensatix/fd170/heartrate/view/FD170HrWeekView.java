/*
 * Draws a week chart of heart-rate ranges: seven columns labelled from the alarm_1 to alarm_7
 * strings, one rounded bar per FD170HrDayInfo, and a vertical guide line at touchX. onMeasure
 * splits the startX–stopX span by the label count minus one and puts touchX on column initIndex.
 * onDraw highlights the label and bar under touchX and reports that bar's index through the
 * callback. redirectTouchX snaps touchX to the nearest of the seven columns.
 */
package com.zensatix.fd170.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.heartrate.fragment.entity.FD170HrDayInfo;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class FD170HrWeekView extends FD170HrBaseView {

    private static final String TAG = "HrWeekView";

    private List<FD170HrDayInfo> hrDayInfoList;

    /**
     * Keeps the caller's list itself, not a copy; null becomes an empty list, so no bars are
     * drawn.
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

    public void setOnTouchCallBack(FD170HrWeekView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public FD170HrWeekView(Context context) {
        super(context);
        init();
    }

    public FD170HrWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170HrWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void init() {
        super.init();
        // Measured once from the first label, then used to place and hit-test every label whatever
        // its own width.
        timeWidth = textPaint.measureText(AppConfig.mContext.getResources().getString(R.string.alarm_1));
        rectWidth = StepUtil.dp2px(getResources(), 8);

        // Labels come from AppConfig.mContext's resources rather than this view's context;
        // onMeasure divides by their count minus one.
        setSleepTime(new String[]{
                AppConfig.mContext.getResources().getString(R.string.alarm_1),
                AppConfig.mContext.getResources().getString(R.string.alarm_2),
                AppConfig.mContext.getResources().getString(R.string.alarm_3),
                AppConfig.mContext.getResources().getString(R.string.alarm_4),
                AppConfig.mContext.getResources().getString(R.string.alarm_5),
                AppConfig.mContext.getResources().getString(R.string.alarm_6),
                AppConfig.mContext.getResources().getString(R.string.alarm_7)
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                // Every label is shifted left from its column by half the first label's width. The
                // inner int cast truncates that offset before the column step is added.
                float winStartX = (int) ((int) (startX - timeWidth / 2) + rectInterval * i);
                float ds = startX + textInterval * i;

                // Highlighted when touchX lies within timeWidth / 2 of the column centre ds.
                if ((Math.abs(ds - timeWidth / 2) <= touchX && Math.abs(ds + timeWidth / 2) >= touchX)
                ) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }

                // Within one textInterval of touchX the label drops linearly from textY_Min,
                // reaching textY_Min + bezierY at half an interval; other labels rest at
                // textY_Max.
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

                // Bars are 8 dp wide and centred on column i. Rates map from line5_Y at 0 to
                // line1_Y at 1, padded by 1 dp at each end.
                float start = startX - rectWidth / 2 + rectInterval * i;
                hrStartX = (int) start;
                hrStopX = (int) (startX + rectWidth / 2 + rectInterval * i);

                hrStartY = (int) (line5_Y - (line5_Y - line1_Y) * topRate - StepUtil.dp2px(getResources(), 1));
                hrStopY = (int) (line5_Y - (line5_Y - line1_Y) * bottomRate + StepUtil.dp2px(getResources(), 1));

                // A callback must be set beforehand, because it is called without a null check
                // whenever touchX falls on a bar.
                if (hrStartX <= touchX && hrStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    hrPaint.setColor(getResources().getColor(R.color.colorEF5E5E));
                } else {
                    hrPaint.setColor(getResources().getColor(R.color.colorF38686));
                }

                // Types 0, 1 and 2 all draw the same padded bar.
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
                    // Type 3 recomputes the edges without the 1 dp padding.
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
        // With seven labels the span splits into six equal steps, so columns and labels share one
        // spacing; a 600 px span gives 100 px. This runs after init, so sleepTime already holds
        // the labels.
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        rectInterval = (stopX - startX) / (sleepTime.length - 1);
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
        // Keeps the closest of the seven columns, the lower one on a tie, then truncates the
        // result. With rectInterval 100 and touchX 260 past startX, column 3 (distance 40) wins
        // over column 2 (distance 60).
        float distance = 10000;
        float touch = 0;
        for (int i = 0; i < 7; i++) {
            float ds = startX + rectInterval * i;
            if (distance > Math.abs(touchX - ds)) {
                distance = Math.abs(touchX - ds);
                touch = ds;
            }
        }
        touchX = (int) touch;
    }
}
