/*
 * Draws a seven-slot oxygen-saturation bar chart over the grid drawn by FD170OsBaseView, with one
 * label per slot taken from string resources, per-day bars from setOsDayInfoList, and a vertical
 * guide line at touchX. onMeasure spaces labels and bars identically across sleepTime.length - 1
 * gaps, so the seven labels must already be set; every constructor ensures this by calling init
 * first. Labels near touchX are darkened and lifted along a linear ramp, and redirectTouchX snaps
 * touchX to the nearest slot. The bar containing touchX is reported through onTouchCallBack on
 * each draw, so a listener must be set before bars are drawn.
 */
package com.zensatix.fd170.oxygensaturation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.oxygensaturation.fragment.entity.FD170OsDayInfo;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 周视图血氧柱状图
 */
public class FD170OsWeekView extends FD170OsBaseView {

    private final static String TAG = "FD170OsWeekView";
    private List<FD170OsDayInfo> osDayInfoList;
    private onTouchCallBack onTouchCallBack;
    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack)
    {
        this.onTouchCallBack=onTouchCallBack;
    }
    /**
     * Rate threshold for drawType 3 bars: the part below it is drawn orange and the part above it
     * green.
     */
    private final float mTask=0.6666667f;
    /**
     * End-cap radius for drawType 3 bars; it is half of the 8dp bar width set in init, so each cap
     * is a half circle spanning the bar.
     */
    private final float mRound=StepUtil.dp2px(getResources(),4);
    public FD170OsWeekView(Context context) {
        super(context);
        init();
    }

    public FD170OsWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170OsWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stores the list without copying it and does not redraw; null becomes an empty list, which
     * makes onDraw draw no bars.
     */
    public void setOsDayInfoList(List<FD170OsDayInfo> dayInfos) {
        if (dayInfos != null) {
            osDayInfoList = dayInfos;
        } else {
            osDayInfoList = new ArrayList<>();
        }
    }

    /**
     * The seven label strings are read through AppConfig.mContext rather than this view's own
     * context. timeWidth is measured once, from the first label, and reused to centre all seven
     * labels.
     */
    @Override
    public void init() {
        super.init();

        setSleepTime(new String[]{
                AppConfig.mContext.getResources().getString(R.string.alarm_1),
                AppConfig.mContext.getResources().getString(R.string.alarm_2),
                AppConfig.mContext.getResources().getString(R.string.alarm_3),
                AppConfig.mContext.getResources().getString(R.string.alarm_4),
                AppConfig.mContext.getResources().getString(R.string.alarm_5),
                AppConfig.mContext.getResources().getString(R.string.alarm_6),
                AppConfig.mContext.getResources().getString(R.string.alarm_7)});


        osPaint.setColor(getResources().getColor(R.color.colorOsDot,null));
        timeWidth = textPaint.measureText(AppConfig.mContext.getResources().getString(R.string.alarm_1));
        rectWidth = StepUtil.dp2px(getResources(), 8);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (sleepTime != null)
            for (int i = 0; i < sleepTime.length; i++) {

                // Label i is centred on slot i, so startX 60 and textInterval 50 put labels at 60,
                // 110 and so on up to 360. The centring offset uses the first label's width for
                // every label.
                float sx = (int) (startX - timeWidth / 2) + (textInterval * i);
                float x=(startX) + textInterval * i;
                if (Math.abs(x - timeWidth / 2) <= touchX && Math.abs(timeWidth / 2 + x) >= touchX) {
                    /**
                     * 触摸位置落在文字范围内，时间文字要变化
                     */
                    textPaint.setColor(getResources().getColor(R.color.color1F344B,null));
                } else {
                    /**
                     * 触摸位置不在文字范围内，时间文字不变化
                     */
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1,null));

                }

                // Labels within one textInterval of touchX get a baseline between textY_Min and
                // textY_Min + 2*bezierY in proportion to their distance: distance 25, interval 50
                // and bezierY 10 give textY_Min + 10. All other labels stay at textY_Max.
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
                // Each bar is rectWidth wide around slot i, and rates scale between line5_Y at
                // rate 0 and line1_Y at rate 1.
                osStartX = startX- rectWidth / 2f + rectInterval * i;
                osStopX = startX+rectWidth /2f+rectInterval * i;

                // Types 0 to 2 use these bounds, padded by 1dp: line1_Y 40, line5_Y 240 and rates
                // 0.9 and 0.6 give y 60 to 120 before padding.
                osStartY = line5_Y - (line5_Y - line1_Y) * drawTopRate - StepUtil.dp2px(getResources(), 1);
                osStopY = line5_Y - (line5_Y- line1_Y) * (drawBottomRate)  + StepUtil.dp2px(getResources(), 1);
                // Sets the touch colour first, but types 0, 1 and 3 overwrite it, so it shows only
                // on type 2 bars.
                if (osStartX <= touchX && osStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    osPaint.setColor(getResources().getColor(R.color.colorF96400,null));
                } else {
                    osPaint.setColor(getResources().getColor(R.color.colorFB8B40,null));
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
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);

                }else if (drawType==3){
                        //以mTask为界，界下的部分画橙色，界上的部分画绿色
                        if (drawTopRate<=mTask){
                            // The bar lies wholly at or below the threshold, so it is one orange
                            // body inset by mRound at each end, plus lower and upper half-oval
                            // caps (Android arcs run clockwise from three o'clock). With line1_Y
                            // 40, line5_Y 240 and rates 0.5 and 0.2, the body spans 140 + mRound
                            // to 200 - mRound.
                            osPaint.setColor(Color.parseColor("#FA6400"));
                            osStartY=(int)(line5_Y -(line5_Y - line1_Y)*drawTopRate)+mRound;
                            osStopY=(int)(line5_Y -(line5_Y - line1_Y)*drawBottomRate)-mRound;
                            canvas.drawRoundRect(osStartX,osStartY,osStopX,osStopY,StepUtil.dp2px(getResources(),0),StepUtil.dp2px(getResources(),0),osPaint);
                            canvas.drawArc(osStartX,osStopY-mRound,osStopX,osStopY+mRound,0,180,false,osPaint);
                            canvas.drawArc(osStartX,osStartY-mRound,osStopX,osStartY+mRound,180,180,false,osPaint);
                        }else {
                            if (drawBottomRate<mTask){
                                osPaint.setColor(Color.parseColor("#FA6400"));
                                // The bar crosses the threshold, so the orange part runs from the
                                // threshold line to the bottom cap and the green part from the top
                                // cap to the threshold line. With line1_Y 40 and line5_Y 240, the
                                // threshold line falls at y 106 after int truncation.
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
                                // The bar's bottom is at or above the threshold, so the whole bar
                                // is drawn green with both caps.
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
     * Needs sleepTime already set, which init does; with seven labels both spacings become width /
     * 6, so labels line up with bars. touchX is reset to slot initIndex on every measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textInterval = (stopX - startX) / (sleepTime.length - 1);

        rectInterval = (stopX - startX) / (sleepTime.length - 1);
        touchX = (startX) + (rectInterval * initIndex);
    }

    /**
     * Each right-hand value gets a percent sign and is right-aligned to line_stopX, drawn
     * rightTextHeight above grid line lines_Y[i].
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
     * Ignores its argument and snaps touchX to the nearest of 7 slot positions, keeping the lower
     * slot on ties; 10000 is the initial distance to beat. startX 60, rectInterval 50 and touchX
     * 140 give 160, and the result is truncated to an int.
     */
    @Override
    public void redirectTouchX(String[] sleepTime) {


        float dx = 10000;
        float rx = 0;
        for (int i = 0; i < 7; i++) {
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
