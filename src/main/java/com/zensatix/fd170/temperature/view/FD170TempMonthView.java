/*
 * Draws the month mode of a temperature chart on top of the base view: time labels along the
 * bottom, one vertical bar per list entry, and a vertical guide line at touchX. onMeasure splits
 * the span from startX to stopX into 30 equal steps, which gives 31 bar positions and a label
 * every seven steps, and it places touchX from initIndex. redirectTouchX snaps touchX onto the
 * nearest bar position. Each onDraw reads the shared touchX to pick the highlighted label and bar,
 * lifts labels near it, and reports the bar under it through onTouchCallBack.
 */
package com.zensatix.fd170.temperature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.temperature.entity.FD170TempWeekInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * function:身体状态-月
 */
public class FD170TempMonthView extends FD170TemperatureBaseView {
    private static final String TAG = "FD170TempMonthView";
    /**
     * One entry per day bar, drawn left to right in list order; entry i sits at bar position i.
     */
    private List<FD170TempWeekInfo> tempWeekInfoList;
    /**
     * Receives the index of the bar under touchX during onDraw; it is called on every draw, so the
     * same index can arrive many times.
     */
    private onTouchCallBack onTouchCallBack;
    /**
     * Radius of the half-circle caps drawn on drawType 3 bars, 2 dp. Each band is inset by this
     * much so the cap fills the gap back to the true end.
     */
    private float mRound;

    public FD170TempMonthView(Context context) {
        super(context);
        // mRound is set before init() so it is ready before any draw.
        mRound = StepUtil.dp2px(getResources(), 2);
        init();
    }

    public FD170TempMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRound = StepUtil.dp2px(getResources(), 2);
        init();
    }

    public FD170TempMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRound = StepUtil.dp2px(getResources(), 2);
        init();
    }

    /**
     * 给月模式的温度数据赋值
     */
    public void setTempMonthInfoList(List<FD170TempWeekInfo> tempWeekInfoList) {
        // A null list becomes an empty one, so onDraw draws no bars instead of failing on size().
        // No redraw is requested here, so the caller has to invalidate the view.
        if (tempWeekInfoList != null) {
            this.tempWeekInfoList = tempWeekInfoList;
        } else {
            this.tempWeekInfoList = new ArrayList<>();
        }
    }

    public void setOnTouchCallBack(FD170TempMonthView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    @Override
    public void init() {
        // The base setup runs first, so textPaint has its settings before it is measured below.
        super.init();
        timeWidth = textPaint.measureText("0");
        // Bars are 4 dp wide and centred on each bar position.
        rectWidth = StepUtil.dp2px(getResources(), 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sleepTime != null) {
            //绘制底部的时刻标签
            for (int i = 0; i < sleepTime.length; i++) {
                //计算字体宽度
                timeWidth = textPaint.measureText(sleepTime[i]);
                // Since textInterval is seven rectIntervals, this is startX + rectInterval * (7i +
                // 5). Label 0 sits over bar 5, label 1 over bar 12, and so on.
                float xStart = startX - rectInterval * 2 + textInterval * (i + 1);
                // Starts the text half its measured width to the left of xStart.
                int rectStartX = (int) (xStart - (timeWidth / 2));

                //判断是否选取状态
                if (Math.abs(xStart - timeWidth / 2) <= touchX && Math.abs(xStart + timeWidth / 2) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                if ((Math.abs(xStart - touchX) < textInterval) || (Math.abs(touchX - xStart) < textInterval)) {
                    float distance = Math.abs(xStart - touchX);
                    // Labels within one textInterval of touchX move toward textY_Min as the touch
                    // gets closer. With distance 0 y is textY_Min; at half a textInterval it is
                    // textY_Min + bezierY; beyond that the label sits at textY_Max.
                    float y = textY_Min + distance * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], rectStartX, y, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], rectStartX, textY_Max, textPaint);
                }
            }
        }
        if (tempWeekInfoList != null && tempWeekInfoList.size() > 0) {
            for (int i = 0; i < tempWeekInfoList.size(); i++) {
                FD170TempWeekInfo FD170TempDayInfo = tempWeekInfoList.get(i);
                int drawType = FD170TempDayInfo.getDrawType();
                float drawTopRate = FD170TempDayInfo.getDrawTopRate();
                float drawBottomRate = FD170TempDayInfo.getDrawBottomRate();
                // Bar i is centred on startX + rectInterval * i. With startX 40, rectInterval 10
                // and rectWidth 8, bar 3 spans 66 to 74.
                osStartX = (int) (startX - rectWidth / 2 + rectInterval * i);
                osStopX = (int) (startX + rectWidth / 2 + rectInterval * i);

                //判断是否选取状态
                if (osStartX <= touchX && osStopX >= touchX) {
                    // The callback is invoked during drawing, not from a touch event, for
                    // whichever bar currently contains touchX.
                    onTouchCallBack.mPosition(i);
                    osPaint.setColor(getResources().getColor(R.color.color13CE71));
                } else {
                    osPaint.setColor(getResources().getColor(R.color.color21D63B));
                }

                // A rate maps linearly from line5_Y (rate 0) to line1_Y (rate 1), and 1 dp is
                // added above and below. With line5_Y 500, line1_Y 100 and rate 0.4, the edge
                // lands at 340 before padding.
                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate - StepUtil.dp2px(getResources(), 1));
                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate + StepUtil.dp2px(getResources(), 1));

                // Types 0, 1 and 2 all draw the same single bar with 1 dp corners, in the
                // selection colour chosen above.
                if (drawType == 0) {
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);

                } else if (drawType == 1) {
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);

                } else if (drawType == 2) {
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);

                } else if (drawType == 3) {
                    //初始化为第一种情况
                    if (drawTopRate <= 0.125f) {
                        //最高点是0.125f
                        osPaint.setColor(Color.parseColor("#0091FF"));
                        // The band is inset by mRound at each end; the arcs below add the rounded
                        // ends back.
                        osStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate) + mRound;
                        osStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate) - mRound;
                        //绘制矩形;
                        canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);

                        //画底部和顶部的圆
                        canvas.drawArc(osStartX, osStopY - mRound, osStopX, osStopY + mRound, 0, 180, false, osPaint);
                        canvas.drawArc(osStartX, osStartY - mRound, osStopX, osStartY + mRound, 180, 180, false, osPaint);

                    } else if (drawTopRate > 0.125f) {
                        //开始发生转变
                        if (drawTopRate <= 0.4f) {
                            //初始最高点的位置处于0.125到0.4之间
                            if (drawBottomRate < 0.125f) {
                                //绘制蓝色部分
                                osPaint.setColor(Color.parseColor("#0091FF"));
                                // The lower band runs from the bottom up to the 0.125 boundary,
                                // with a cap only at the bottom.
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * 0.125f);
                                //以底部为起点，开始绘制矩形和底部的圆形
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate) - mRound;
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStopY - mRound, osStopX, osStopY + mRound, 0, 180, false, osPaint);

                                //绘制蓝绿相交部分
                                osPaint.setColor(Color.parseColor("#44d7b6"));
                                // The upper band runs from the 0.125 boundary to the top, with a
                                // cap only at the top, so the two bands meet flat.
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate) + mRound;
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * 0.125f);
                                //以蓝色部分的顶线为终点，开始绘制矩形和顶部的圆形
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStartY - mRound, osStopX, osStartY + mRound, 180, 180, false, osPaint);

                            } else {
                                //这里最高点在0.125到0.4之间，最低点不低于0.125
                                osPaint.setColor(Color.parseColor("#44d7b6"));
                                osStartY = line5_Y - (line5_Y - line1_Y) * drawTopRate;
                                osStopY = line5_Y - (line5_Y - line1_Y) * drawBottomRate;
                                // The whole bar lies in one band, so a single rect is drawn whose
                                // 100 dp radius is far wider than the bar, rounding both ends
                                // without separate arcs.
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 100), StepUtil.dp2px(getResources(), 100), osPaint);
                            }
                        } else {
                            //最高点大于0.4
                            if (drawBottomRate < 0.125f) {
                                //绘制蓝色部分
                                osPaint.setColor(Color.parseColor("#0091FF"));
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * 0.125f);
                                //以底部为起点，开始绘制矩形和底部的圆形
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate) - mRound;
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStopY - mRound, osStopX, osStopY + mRound, 0, 180, false, osPaint);

                                //绘制蓝绿相交部分
                                osPaint.setColor(Color.parseColor("#44d7b6"));
                                // The middle band fills the full 0.125 to 0.4 range with square
                                // ends, because both the band below and the band above continue
                                // past it.
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * 0.4f);
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * 0.125f);
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);

                                //绘制红色部分
                                osPaint.setColor(Color.RED);
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate) + mRound;
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * 0.4f);
                                //绘制矩形和顶部的圆形
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStartY - mRound, osStopX, osStartY + mRound, 180, 180, false, osPaint);

                            } else if (drawBottomRate < 0.4f) {
                                //绘制绿色部分
                                osPaint.setColor(Color.parseColor("#44d7b6"));
                                // The bottom rate is at or above 0.125, so no lower band is drawn
                                // and this band spans from the bottom to 0.4.
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * 0.4f);
                                //以底部为起点，开始绘制矩形和底部的圆形
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * drawBottomRate) - mRound;
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStopY - mRound, osStopX, osStopY + mRound, 0, 180, false, osPaint);

                                //绘制红色部分
                                osPaint.setColor(Color.RED);
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate) + mRound;
                                osStopY = (int) (line5_Y - (line5_Y - line1_Y) * 0.4f);
                                //绘制矩形和顶部的圆形
                                canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                                canvas.drawArc(osStartX, osStartY - mRound, osStopX, osStartY + mRound, 180, 180, false, osPaint);

                            } else {
                                //绘制红色部分
                                osPaint.setColor(Color.RED);
                                // Both rates are at or above 0.4, so the whole bar is one band
                                // with caps at both ends.
                                osStartY = (int) (line5_Y - (line5_Y - line1_Y) * drawTopRate) + mRound;
                                //绘制矩形和底部、顶部的圆形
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
        //绘制指引线
        canvas.drawLine(touchX, (float) (line1_Y - 0.2 * line_Y), touchX, (float) (line5_Y + 0.2 * line_Y), guideLinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The chart width is split into 30 steps. A width of 300 gives rectInterval 10 and
        // textInterval 70, with bar 30 landing exactly on stopX.
        textInterval = (stopX - startX) * 7 / 30f;
        rectInterval = (stopX - startX) / 30f;
        // touchX is reset on every measure pass, so a layout change returns the selection to
        // initIndex.
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                // Each text is right-aligned to line_stopX by subtracting its width and drawn
                // rightTextHeight above grid line i, so lines_Y must have at least as many entries
                // as rightTexts.
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
            }
        }
    }

    @Override
    public void redirectTouchX(String[] strings) {
        // The distance starts at 10000, larger than any expected gap, so the first position always
        // replaces it.
        float x = 10000;
        float y = 0;
        // All 31 positions from onMeasure are checked. Because the comparison is strict, a tie
        // keeps the left position: with startX 40, rectInterval 10 and touchX 75, the result is
        // 70.
        for (int i = 0; i < 31; i++) {
            float dateX = startX + rectInterval * i;
            if (x > Math.abs(touchX - dateX)) {
                x = Math.abs(touchX - dateX);
                y = dateX;
            }
        }
        // The snapped position is truncated to a whole pixel.
        touchX = (int) y;

    }

    public interface onTouchCallBack {
        /**
         * Receives the zero-based index of the bar under the guide line.
         */
        void mPosition(int position);
    }
}
