/*
 * Draws a month-long oxygen-saturation bar chart over the grid drawn by FD170OsBaseView, with up
 * to 31 bar slots spaced evenly between startX and stopX, a row of date labels that lift near the
 * touch position, and a vertical guide line at touchX. onMeasure derives the slot spacing, the
 * label spacing and the starting touchX, so it must run before onDraw uses them. setOsDayInfoList
 * supplies the per-day bars, and redirectTouchX snaps touchX onto the nearest slot. On each draw,
 * any bar whose x-range contains touchX reports its index through onTouchCallBack, so a listener
 * must be set before bars are drawn.
 */
package com.zensatix.fd170.oxygensaturation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.oxygensaturation.fragment.entity.FD170OsDayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 月视图血氧柱状图
 */
public class FD170OsMonthView extends FD170OsBaseView {

    private final static String TAG = "OsMonthView";
    private List<FD170OsDayInfo> osDayInfoList;
    private onTouchCallBack onTouchCallBack;
    /**
     * Rate threshold used only by drawType 3 bars: the part of a bar below this rate is drawn
     * orange and the part above it green.
     */
    private float mTask = 0.6666667f;
    /**
     * Radius of the end caps on drawType 3 bars; with the 4dp rectWidth set in init, a 2dp radius
     * makes each cap a half circle exactly as wide as the bar.
     */
    private float mRound = StepUtil.dp2px(getResources(), 2);
    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack)
    {
        this.onTouchCallBack=onTouchCallBack;
    }
    public FD170OsMonthView(Context context) {
        super(context);
        init();
    }

    public FD170OsMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170OsMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only stores the list, without copying it, and does not redraw; a null list becomes an empty
     * one, so onDraw then skips the bars.
     */
    public void setOsDayInfoList(List<FD170OsDayInfo> dayInfos) {
        if (dayInfos != null) {
            osDayInfoList = dayInfos;
        } else {
            osDayInfoList = new ArrayList<>();
        }
    }


    /**
     * Every constructor calls this after super, setting the default bar paint, an initial label
     * width and a 4dp bar width.
     */
    @Override
    public void init() {
        super.init();

        osPaint.setColor(getResources().getColor(R.color.colorOsDot));
        timeWidth = textPaint.measureText("00/00");
        rectWidth = StepUtil.dp2px(getResources(), 4);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (sleepTime != null)
            for (int i = 0; i < sleepTime.length; i++) {

                // Measured again for each label because date labels can differ in width; the value
                // from init is only a starting value.
                timeWidth = textPaint.measureText(sleepTime[i]);
                // Label i sits at startX + (7i + 5) slots: startX 100, rectInterval 10 and
                // textInterval 70 give x 150, 220, 290, which is every seventh slot from slot 5,
                // and sx centres the text on x.
                float x = (startX - rectInterval * 2f) + textInterval * (i + 1);
                float sx = (int) (x - timeWidth / 2f);



                // The label is darkened only when touchX falls within its measured width centred
                // on x.
                if (Math.abs(x - timeWidth / 2) <= touchX && Math.abs(timeWidth / 2 + x) >= touchX) {

                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));

                }

                // Within one textInterval of touchX the baseline moves linearly from textY_Min at
                // the touch point to textY_Min + 2*bezierY at the edge; textInterval 70, bezierY
                // 10 and distance 35 give textY_Min + 10. Farther labels stay at textY_Max.
                if ((Math.abs(x - touchX) < textInterval) || (Math.abs(touchX - x) < textInterval)) {
                    float a = Math.abs(x - touchX);
                    float rateY = a * bezierY * 2 / textInterval;
                    float ty = textY_Min + rateY;

                    canvas.drawText(sleepTime[i], sx, ty, textPaint);

                } else {
                    canvas.drawText(sleepTime[i], sx, textY_Max, textPaint);
                }


            }




        if (osDayInfoList != null && osDayInfoList.size() > 0) {

            for (int i = 0; i < osDayInfoList.size(); i++) {
                FD170OsDayInfo bean= osDayInfoList.get(i);
                int drawType=bean.getDrawType();
                float drawTopRate=bean.getDrawTopRate();
                float drawBottomRate=bean.getDrawBottomRate();
                // Bar i is rectWidth wide and centred on slot i; rates map 0 to line5_Y and 1 to
                // line1_Y.
                osStartX = (startX -  rectWidth / 2f) + (rectInterval * i);
                osStopX = (startX +  rectWidth / 2f) + (rectInterval * i);

                // With line1_Y 50, line5_Y 250, top rate 0.8 and bottom rate 0.5, the bar spans y
                // 90 to 150, and each end is pushed out by 1dp.
                osStartY = line5_Y - (line5_Y - line1_Y) * drawTopRate - StepUtil.dp2px(getResources(), 1);
                osStopY = line5_Y - (line5_Y - line1_Y) * (drawBottomRate)  + StepUtil.dp2px(getResources(), 1);

                // The touched bar reports its index and gets the highlight colour, but types 0, 1
                // and 3 then replace that colour, so it shows only on type 2 bars.
                if (osStartX <= touchX && osStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    osPaint.setColor(getResources().getColor(R.color.colorF96400));
                } else {
                    osPaint.setColor(getResources().getColor(R.color.colorFB8B40));
                }
                /*
                 *正常数据
                 */
                if (drawType==0) {
                    osPaint.setColor(Color.parseColor("#22D63C"));
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);
                }
                /**
                 * 不正常数据
                 */
                else if (drawType==1) {
                    osPaint.setColor(Color.parseColor("#FA6400"));
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);

                }
                else if (drawType==2) {
                    // Keeps whichever colour the touch check above chose.
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);

                }else if (drawType==3){
                    //以mTask为界，界下的部分画橙色，界上的部分画绿色
                    if (drawTopRate<=mTask){
                        // The whole bar is at or below the threshold, so it is orange, with the
                        // straight part shortened by mRound at both ends and capped by half-ovals;
                        // Android arc angles run clockwise from three o'clock, so 0 to 180 is the
                        // lower half and 180 to 360 the upper half.
                        osPaint.setColor(Color.parseColor("#FA6400"));
                        osStartY=(int)(line5_Y -(line5_Y - line1_Y)*drawTopRate)+mRound;
                        osStopY=(int)(line5_Y -(line5_Y - line1_Y)*drawBottomRate)-mRound;
                        canvas.drawRoundRect(osStartX,osStartY,osStopX,osStopY,StepUtil.dp2px(getResources(),0),StepUtil.dp2px(getResources(),0),osPaint);
                        canvas.drawArc(osStartX,osStopY-mRound,osStopX,osStopY+mRound,0,180,false,osPaint);
                        canvas.drawArc(osStartX,osStartY-mRound,osStopX,osStartY+mRound,180,180,false,osPaint);
                    }else {
                        if (drawBottomRate<mTask){
                            osPaint.setColor(Color.parseColor("#FA6400"));
                            // The bar crosses the threshold, so it is orange from the threshold
                            // line down to the bottom cap, then green from the top cap down to the
                            // threshold line, with no cap at the joint.
                            osStartY=(int)(line5_Y -(line5_Y-line1_Y)*mTask);
                            osStopY=(int)(line5_Y -(line5_Y - line1_Y)*drawBottomRate)-mRound;
                            canvas.drawRoundRect(osStartX,osStartY,osStopX,osStopY,StepUtil.dp2px(getResources(),0),StepUtil.dp2px(getResources(),0),osPaint);
                            canvas.drawArc(osStartX,osStopY-mRound,osStopX,osStopY+mRound,0,180,false,osPaint);
                            osPaint.setColor(Color.parseColor("#22D63C"));
                            osStartY=(int)(line5_Y - (line5_Y - line1_Y)*drawTopRate)+mRound;
                            osStopY=(int)(line5_Y -(line5_Y - line1_Y)*mTask);
                            canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                            canvas.drawArc(osStartX, osStartY-mRound, osStopX, osStartY+mRound, 180, 180, false, osPaint);
                        }else {
                            // The whole bar is at or above the threshold, so it is drawn green
                            // with both caps.
                            osPaint.setColor(Color.parseColor("#22D63C"));
                            osStartY=(int)(line5_Y -(line5_Y - line1_Y)*drawTopRate)+mRound;
                            osStopY=(int)(line5_Y -(line5_Y - line1_Y)*drawBottomRate)-mRound;
                            canvas.drawRoundRect(osStartX,osStartY,osStopX,osStopY,StepUtil.dp2px(getResources(),0),StepUtil.dp2px(getResources(),0),osPaint);
                            canvas.drawArc(osStartX,osStopY-mRound,osStopX,osStopY+mRound,0,180,false,osPaint);
                            canvas.drawArc(osStartX,osStartY-mRound,osStopX,osStartY+mRound,180,180,false,osPaint);
                        }
                    }
                }

            }

        }




        //画竖条参考线
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, (float) (line5_Y + (line_Y * 0.2)), guideLinePaint);

    }

    /**
     * Splits the plotting width into 30 gaps, giving slots 0 to 30, with label steps of 7 slots.
     * It also resets touchX to slot initIndex on every measure: startX 100, stopX 400 and
     * initIndex 3 give rectInterval 10 and touchX 130.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textInterval = (stopX - startX) * 7.0f / 30.0f;

        rectInterval = (stopX - startX) / 30.0f;
        touchX = (startX) + (rectInterval * initIndex);
    }

    /**
     * Draws each right-hand value with a percent sign, right-aligned to line_stopX and raised
     * rightTextHeight above its grid line lines_Y[i].
     */
    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null)
            for (int i = 0; i < rightTexts.length; i++) {

                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i] + "%");

                canvas.drawText(rightTexts[i] + "%", line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);

            }

    }

    /**
     * Ignores its argument and moves touchX to the nearest of the 31 slot positions. 10000 is the
     * starting distance to beat, and the strict comparison keeps the lower slot on a tie: startX
     * 100, rectInterval 10 and touchX 125 give 120. The result is truncated to an int.
     */
    @Override
    public void redirectTouchX(String[] sleepTime) {
        float dx = 10000;
        float rx = 0;
        for (int i = 0; i < 31; i++) {
            float xt = (startX) + (rectInterval * i);
            if (dx > Math.abs(touchX - xt)) {
                dx = Math.abs(touchX - xt);
                rx = xt;
            }
        }

        touchX = (int) rx;
    }
    /**
     * Receives the osDayInfoList index of the bar whose x-range contains touchX, during each draw
     * in which that holds.
     */
    public interface onTouchCallBack
    {
        void mPosition(int position);
    }
}
