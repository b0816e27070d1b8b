/*
 * Draws a week chart of seven day labels and one vertical bar per entry, on the grid, axis texts
 * and guide line that the base classes supply. onMeasure spaces the seven columns evenly between
 * startX and stopX and puts touchX on column initIndex, and redirectTouchX snaps touchX to the
 * nearest column. Each onDraw lifts the labels near touchX, then draws every bar from its top and
 * bottom rates. The bar whose horizontal span contains touchX is highlighted and its index goes to
 * onTouchCallBack. Bars of draw type 3 are split into colour bands at 0.125 and 0.4 of the chart
 * height.
 */
package com.zensatix.fd170.temperature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.temperature.entity.FD170TempWeekInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170TempWeekView extends FD170TemperatureBaseView {
    private static final String TAG = "HrWeekView";
    /**
     * Bars in column order, with entry i drawn at column i; while this is null, onDraw draws no
     * bars.
     */
    private List<FD170TempWeekInfo> tempWeekInfoList;
    /**
     * Receives the index of the bar under touchX, on every draw in which touchX falls inside a
     * bar's span.
     */
    private onTouchCallBack onTouchCallBack;
    /**
     * Radius of the semicircular caps on draw-type-3 bars: 4dp, half of the 8dp rectWidth, so each
     * cap oval is a circle exactly as wide as the bar. The straight part of a capped end is inset
     * by this amount so that the cap ends on the bar's true edge.
     */
    private float mRound = StepUtil.dp2px(getResources(), 4);

    public FD170TempWeekView(Context context) {
        super(context);
        init();
    }

    public FD170TempWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170TempWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Keeps the caller's list object itself, so later changes by the caller show on the next draw,
     * and turns null into an empty list. Nothing here requests a redraw.
     */
    public void setTempDayInfoList(List<FD170TempWeekInfo> tempWeekInfoList) {
        if (tempWeekInfoList != null) {
            this.tempWeekInfoList = tempWeekInfoList;
        } else {
            this.tempWeekInfoList = new ArrayList<>();
        }
    }

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * The base constructor calls init(), which dispatches here, and each constructor of this class
     * calls it again, so this body runs twice per instance and must tolerate repeats. timeWidth is
     * the measured width of the first day label and serves as the width of every label for
     * centring and hit-testing. The seven day names become sleepTime, whose length sets the column
     * count in onMeasure.
     */
    @Override
    public void init() {
        super.init();
        timeWidth = textPaint.measureText(AppConfig.mContext.getResources().getString(R.string.alarm_1));
        rectWidth = StepUtil.dp2px(getResources(), 8);
        setSleepTime(new String[]{AppConfig.mContext.getResources().getString(R.string.alarm_1),
                AppConfig.mContext.getResources().getString(R.string.alarm_2),
                AppConfig.mContext.getResources().getString(R.string.alarm_3),
                AppConfig.mContext.getResources().getString(R.string.alarm_4),
                AppConfig.mContext.getResources().getString(R.string.alarm_5),
                AppConfig.mContext.getResources().getString(R.string.alarm_6),
                AppConfig.mContext.getResources().getString(R.string.alarm_7)});
    }

    /**
     * Runs after the base draw and paints labels first, then bars, then the guide line on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       if (sleepTime!=null) {
           float bottomX = 0;
           float bottomY = 0;
           // For each label, bottomX is its left edge (column centre minus half of timeWidth,
           // truncated to whole pixels) and bottomY first holds its centre x. A label is
           // highlighted when touchX lies within timeWidth/2 of that centre.
           for (int i = 0; i < sleepTime.length; i++) {
               bottomX = (float) (int) ((int) (startX - timeWidth / 2) + (rectInterval * i));
               bottomY = startX + (textInterval * i);
               if (Math.abs(bottomY - timeWidth / 2) <= touchX && Math.abs(timeWidth / 2 + bottomY) >= touchX) {
                   textPaint.setColor(getResources().getColor(R.color.color1F344B));
               } else {
                   textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
               }
               // Labels whose centre lies within one column spacing of touchX follow a V: y =
               // textY_Min + distance * 2 * bezierY / textInterval. With textInterval 100, bezierY
               // 10 and distance 50 that gives textY_Min + 10, and distance 0 gives textY_Min.
               // Labels farther away sit at textY_Max.
               if ((Math.abs(bottomY - touchX)) < textInterval || (Math.abs(touchX - bottomY)) < textInterval) {
                   bottomY = Math.abs(bottomY - touchX);
                   bottomY = textY_Min + (bottomY * bezierY * 2 / textInterval);
                   canvas.drawText(sleepTime[i], bottomX, bottomY, textPaint);
               } else {
                   canvas.drawText(sleepTime[i], bottomX, (float) textY_Max, textPaint);
               }
           }
       }
        if (tempWeekInfoList != null && tempWeekInfoList.size() > 0) {
            for (int i = 0; i < tempWeekInfoList.size(); i++) {
                FD170TempWeekInfo info = tempWeekInfoList.get(i);
                int drawType = info.getDrawType();
                float drawTopRate = info.getDrawTopRate();
                float drawBottomRate = info.getDrawBottomRate();
                // Bar i is rectWidth wide and centred on column i. Rates map from line5_Y (rate 0)
                // up to line1_Y (rate 1): with line5_Y 500, line1_Y 100 and rate 0.5 the edge
                // lands at y 300. Each end is then pushed out by 1dp.
                osStartX = (int) (startX - rectWidth / 2 + (rectInterval * i));
                osStopX = (int) (startX + rectWidth / 2 + (rectInterval * i));
                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate - StepUtil.dp2px(getResources(), 1));
                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate + StepUtil.dp2px(getResources(), 1));
                // A bar is selected when touchX lies within its horizontal span. The callback
                // fires on every such draw, so it can receive the same index many times.
                if (osStartX <= touchX && osStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    osPaint.setColor(getResources().getColor(R.color.color21D63B));
                } else {
                    osPaint.setColor(getResources().getColor(R.color.color13CE71));
                }
                // Types 0 to 2 draw one bar in the colour just chosen, with 1dp corners. Type 3
                // sets its own band colours, split at 0.125 and 0.4 of the chart height.
                if (drawType == 0) {
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);
                } else if (drawType == 1) {
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);
                } else if (drawType == 2) {
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);
                } else if (drawType == 3) {
                    //跳跃在Y轴的蓝色区域
                    if (drawTopRate <= 0.125f) {
                        // The whole bar lies in the lowest band. The straight part is inset by
                        // mRound at both ends, and two semicircle arcs round them off: 0 to 180
                        // degrees is the lower half and 180 to 360 the upper half.
                        osPaint.setColor(Color.parseColor("#0091FF"));
                        osStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate) + mRound;
                        osStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate) - mRound;
                        canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                        canvas.drawArc(osStartX, osStopY - mRound, osStopX, osStopY + mRound, 0, 180, false, osPaint);
                        canvas.drawArc(osStartX, osStartY - mRound, osStopX, osStartY + mRound, 180, 180, false, osPaint);
                    } else if (drawTopRate > 0.125f) {
                        // The top lies between 0.125 and 0.4.
                        if (drawTopRate <= 0.4f) {
                            // The bottom is below 0.125. The part under the 0.125 line is #0091FF
                            // with a bottom cap, and the part above it is #44d7b6 up to the top
                            // rate with a top cap. The two pieces meet at the 0.125 line with no
                            // caps there.
                            if (drawBottomRate < 0.125f) {
                                LoggerUtil.e(TAG, "===>" + osStartY + "====" + osStopY + "///" + drawTopRate + "====" + drawBottomRate);
                                //画蓝色
                                osPaint.setColor(Color.parseColor("#0091FF"));
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * 0.125);
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate) - mRound;
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStopY - mRound, osStopX, osStopY + mRound, 0, 180, false, osPaint);
                                osPaint.setColor(Color.parseColor("#44d7b6"));
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate) + mRound;
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * 0.125f);
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStartY - mRound, osStopX, osStartY + mRound, 180, 180, false, osPaint);
                            } else {
                                // The bottom is at or above 0.125. A single #44d7b6 bar runs from
                                // the bottom rate to the top rate with a 100dp corner radius
                                // instead of arcs, so its ends are not inset by mRound and its
                                // coordinates are not truncated to int.
                                osPaint.setColor(Color.parseColor("#44d7b6"));
                                osStartY = (line5_Y - (line5_Y - line1_Y) * drawTopRate);
                                osStopY = (line5_Y - (line5_Y - line1_Y) * drawBottomRate);
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 100), StepUtil.dp2px(getResources(), 100), osPaint);
                            }
                        } else {
                            // The top is above 0.4 and the bottom below 0.125. Three bands are
                            // stacked: #0091FF up to 0.125 with a bottom cap, #44d7b6 from 0.125
                            // to 0.4, and red from 0.4 to the top rate with a top cap.
                            if (drawBottomRate < 0.125f) {
                                LoggerUtil.e(TAG, "===>" + osStartY + "====" + osStopY + "///" + drawTopRate + "====" + drawBottomRate);
                                osPaint.setColor(Color.parseColor("#0091FF"));
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * 0.125f);
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate) - mRound;
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStopY - mRound, osStopX, osStopY + mRound, 0, 180, false, osPaint);
                                osPaint.setColor(Color.parseColor("#44d7b6"));
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * 0.4f);
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * 0.125f);
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                //画红色
                                osPaint.setColor(Color.RED);
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate) + mRound;
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * 0.4f);
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStartY - mRound, osStopX, osStartY + mRound, 180, 180, false, osPaint);
                            } else if (drawBottomRate < 0.4f) {
                                // Top above 0.4 and bottom between 0.125 and 0.4: a #44d7b6 part
                                // below the 0.4 line and a red part above, capped at the outer ends.
                                osPaint.setColor(Color.parseColor("#44d7b6"));
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * 0.4f);
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate) - mRound;
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStopY - mRound, osStopX, osStopY + mRound, 0, 180, false, osPaint);
                                osPaint.setColor(Color.RED);
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate) + mRound;
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * 0.4f);
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStartY - mRound, osStopX, osStartY + mRound, 180, 180, false, osPaint);
                            } else {
                                // Top above 0.4 and bottom at or above 0.4: the whole bar is red
                                // with caps at both ends.
                                osPaint.setColor(Color.RED);
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate) + mRound;
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate) - mRound;
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStopY - mRound, osStopX, osStopY + mRound, 0, 180, false, osPaint);
                                canvas.drawArc(osStartX, osStartY - mRound, osStopX, osStartY + mRound, 180, 180, false, osPaint);
                            }
                        }
                    }
                }
            }
        }
        // The guide line at touchX reaches 0.2 * line_Y past the top and bottom grid lines and is
        // drawn last so that it sits over the bars.
        canvas.drawLine(touchX, (float) (line1_Y - (line_Y * 0.2)), touchX, (float) (line5_Y + (line_Y * 0.2)), guideLinePaint);
    }

    /**
     * Both spacings are the plot width divided by the gaps between labels. Seven labels give six
     * gaps, so a width of 600 gives 100 per column. sleepTime must already be set, which init
     * does. touchX goes back to column initIndex on every measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        rectInterval = (stopX - startX) / (sleepTime.length - 1);
        touchX = startX + (rectInterval * initIndex);
    }

    /**
     * Right-aligns each axis text at line_stopX, rightTextHeight above grid line i. lines_Y needs
     * at least as many entries as rightTexts.
     */
    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
            }
        }
    }

    /**
     * Snaps touchX to the nearest of the seven column centres by a linear scan. With startX 50,
     * spacing 100 and touchX 230, column 2 at 250 wins with a distance of 20. The comparison is
     * strict, so a tie keeps the lower column. The result is truncated to whole pixels.
     */
    @Override
    public void redirectTouchX(String[] sleepTime) {
        float distance = 10000;
        float nearestX = 0;
        int width = 7;
        for (int i = 0; i < width; i++) {
            if (distance > Math.abs(touchX - (startX + rectInterval * i))) {
                distance = Math.abs(touchX - (startX + rectInterval * i));
                nearestX = startX + rectInterval * i;
            }
        }
        touchX = (int) (nearestX);
    }

    /**
     * Implemented by the owner to learn which bar index sits under the guide line.
     */
    public interface onTouchCallBack {
        void mPosition(int position);
    }
}
