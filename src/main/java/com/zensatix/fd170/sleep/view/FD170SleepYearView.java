/*
 * Draws a twelve-column stacked sleep chart, one bar per FD170SleepMonthInfo, on the axis, paints
 * and touch state of FD170SleepBaseView. init sets labels "1" to "12" and the bar width, and
 * onMeasure derives column spacing, the data top and bottom and a starting touchX. onDraw raises
 * and darkens labels near touchX and stacks each entry's four rates as fractions of dataLength. It
 * also darkens the bar under touchX, records it in selectPosition and reports it through
 * onTouchCallBack. Afterwards it captions the selected bar, and redirectTouchX snaps touchX onto
 * the nearest of the twelve columns.
 */
package com.zensatix.fd170.sleep.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.sleep.view.emtity.FD170SleepMonthInfo;
import com.zensatix.utilslibrary.tools.FDTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170SleepYearView extends FD170SleepBaseView {

    private static final String TAG = "SleepYearView";
    /**
     * Baseline y and top y of the bar area, both set in onMeasure; dataLength is their difference.
     */
    private int dataMaxY = 0;
    private int dataMinY = 0;
    private int dataLength = 0;
    private List<FD170SleepMonthInfo> sleepMonthInfoList;
    /**
     * Optional; onDraw checks it for null before calling.
     */
    private onTouchCallBack onTouchCallBack;
    private Boolean visibility = false;

    public FD170SleepYearView(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        init();
    }

    public FD170SleepYearView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        this.mContext = mContext;
        init();
    }

    public FD170SleepYearView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        this.mContext = mContext;
        init();
    }


    public void setOnTouchCallBack(FD170SleepYearView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * A null list becomes an empty one so onDraw skips the bars; no redraw is requested here.
     */
    public void setSleepMonthInfoList(List<FD170SleepMonthInfo> sleepMonthInfoList) {
        if (sleepMonthInfoList != null) {
            this.sleepMonthInfoList = sleepMonthInfoList;
        } else {
            this.sleepMonthInfoList = new ArrayList<>();
        }
    }

    public void setLineVisibility(boolean bool){
        this.visibility = bool;
    }

    @Override
    public void init() {
        super.init();
        // Starting width of one digit; onDraw re-measures every label.
        timeWidth = textPaint.measureText("0");
        //图列的宽度
        rectWidth = StepUtil.dp2px(getResources(), 8f);
        // Twelve labels mean eleven gaps in onMeasure and twelve columns in redirectTouchX.
        setSleepTime(new String[]{"1","2","3","4","5","6","7","8","9","10","11","12"});

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textX;
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                timeWidth = textPaint.measureText(sleepTime[i]);
                // Each label is centred on column x = startX + textInterval * i.
                textX = (int) (startX - timeWidth / 2) + (textInterval * i);
                float textInterval1 = startX + (textInterval * i);
                // Darkens the label only while touchX lies within its measured width around the
                // column.
                if ((Math.abs(textInterval1 - timeWidth / 2) <= touchX) && (Math.abs(timeWidth / 2 + textInterval1) >= (touchX))) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                // Beyond one column spacing from touchX the label rests at textY_Max.
                if (!((Math.abs(textInterval1 - touchX) < textInterval) || (Math.abs(touchX - textInterval1) < textInterval))) {
                    canvas.drawText(sleepTime[i], textX, textY_Max, textPaint);
                    continue;
                }
                float yswing = Math.abs(textInterval1 - touchX);
                // Offset grows linearly with distance: 0 on the column, bezierY at half a spacing,
                // 2 * bezierY at a full spacing.
                float textY = textY_Min + (((yswing * bezierY * 2) / textInterval));
                canvas.drawText(sleepTime[i], textX, textY, textPaint);
            }
        }


        if (sleepMonthInfoList != null && sleepMonthInfoList.size() > 0) {
            for (int i = 0; i < sleepMonthInfoList.size(); i++) {
                FD170SleepMonthInfo sleepInfo = sleepMonthInfoList.get(i);
                float deep = sleepInfo.getDeepRate();
                float shallow = sleepInfo.getLightRate();
                float sober = sleepInfo.getAwakeRate();
                float linxin = sleepInfo.getNapRate();

                // Bars share the label columns because rectInterval equals textInterval.
                deepStartX = (int) ((startX - rectWidth / 2) + rectInterval * i);
                deepStopX = (int) ((startX + rectWidth / 2) + rectInterval * i);

                // Segments stack upward from line5_Y in the order deep, light, awake, nap. With
                // dataLength 240 and awake 0.25, the awake segment is 60 px tall, starting at the
                // top of light.
                deepStopY = line5_Y;
                deepStartY = (int) (deepStopY - dataLength * deep);

                shallowStopY = deepStartY;
                shallowStartY = (int) (shallowStopY - dataLength * shallow);

                soberStopY = shallowStartY;
                soberStartY = (int) (soberStopY - dataLength * sober);

                linxinStopY = soberStartY;
                linxinStartY = (int) (linxinStopY - dataLength * linxin);


                // The bar containing touchX becomes selectPosition and triggers the callback on
                // each redraw; when no bar contains touchX the previous selection stays.
                if (deepStartX <= touchX && deepStopX >= touchX) {
                    selectPosition = i;
                    if (onTouchCallBack != null) {
                        onTouchCallBack.mPosition(i);
                    }

                    deepPaint.setColor(getResources().getColor(R.color.color910E77));
                    shallowPaint.setColor(getResources().getColor(R.color.colorF428CA));
                    soberPaint.setColor(getResources().getColor(R.color.colorFFDA57));
                    linxinPaint.setColor(getResources().getColor(R.color.colorSleepLinXin));
                } else {
                    deepPaint.setColor(getResources().getColor(R.color.colorAC4999));
                    shallowPaint.setColor(getResources().getColor(R.color.colorF285DD));
                    soberPaint.setColor(getResources().getColor(R.color.colorFEE381));
                    linxinPaint.setColor(getResources().getColor(R.color.colorSleepLinXin));
                }

                // Segments with a zero rate are not drawn.
                if (deep != 0)
                    canvas.drawRect(deepStartX, deepStartY, deepStopX, deepStopY, deepPaint);

                if (shallow != 0)
                    canvas.drawRect(deepStartX, shallowStartY, deepStopX, shallowStopY, shallowPaint);

                if (sober != 0)
                    canvas.drawRect(deepStartX, soberStartY, deepStopX, soberStopY, soberPaint);

                if (linxin != 0)
                    canvas.drawRect(deepStartX, linxinStartY, deepStopX, linxinStopY, linxinPaint);

                //在柱子最上层绘制半圆形圆角（y轴向下递增）
                if (deep + shallow + sober + linxin != 0) {
                    // Only the topmost non-zero segment gets the rounded top, an upper half-circle
                    // of diameter rectWidth centred on its top edge.
                    if (linxin != 0) {
                        canvas.drawArc(deepStartX, linxinStartY - rectWidth / 2, deepStopX, linxinStartY + rectWidth / 2, -180, 180, false, linxinPaint);
                    } else if (sober != 0) {
                        canvas.drawArc(deepStartX, soberStartY - rectWidth / 2, deepStopX, soberStartY + rectWidth / 2, -180, 180, false, soberPaint);
                    } else if (shallow != 0) {
                        canvas.drawArc(deepStartX, shallowStartY - rectWidth / 2, deepStopX, shallowStartY + rectWidth / 2, -180, 180, false, shallowPaint);
                    } else {
                        canvas.drawArc(deepStartX, deepStartY - rectWidth / 2, deepStopX, deepStartY + rectWidth / 2, -180, 180, false, deepPaint);
                    }
                }


            }
        }

        if (visibility){
            // Vertical guide from one seventh of the view height down to textY_Min, at touchX.
            canvas.drawLine(touchX, heightSpecSize / 7f, touchX, textY_Min,guideLinePaint);
        }

        if (sleepMonthInfoList != null && sleepMonthInfoList.size() > 0) {
            // The caption is drawn after all bars so it stays on top.
            drawOneLine(canvas, sleepMonthInfoList.get(selectPosition));
        }
    }


    /**
     * 绘制选中项的睡眠时长文字及其横线
     */
    private void drawOneLine(Canvas canvas, FD170SleepMonthInfo sleepDayInfo) {
        float deep = sleepDayInfo.getDeepRate();
        float shallow = sleepDayInfo.getLightRate();


        // Repeats the deep and light stacking to find their combined top; the marker line and
        // caption ignore awake and nap.
        deepStopY = line5_Y;
        deepStartY = (int) (deepStopY - dataLength * deep);

        shallowStopY = deepStartY;
        shallowStartY = (int) (shallowStopY - dataLength * shallow);

        // Total of deep and light durations, split by FDTimeUtil into hours and minutes and joined
        // with the localized units.
        long totalSleep = sleepDayInfo.getDeep() + sleepDayInfo.getLight();
        long hour = FDTimeUtil.getTimeHour(totalSleep);
        long min = FDTimeUtil.getTimeMin(totalSleep);
        String time = hour + mContext.getResources().getString(R.string.text_hours) + min + mContext.getResources().getString(R.string.text_min);
        int timeW = (int) sleepTextPaint.measureText(time);

        // Skipped when deep and light are both zero.
        if (deep != 0 || shallow != 0) {
            canvas.drawText(time, line_stopX - timeW , shallowStartY - daySleepTextHeight , sleepTextPaint);
            canvas.drawLine(line_startX, shallowStartY, line_stopX, shallowStartY, linePaint);
        }
    }


    /**
     * 设置view的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //坐标间格
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        // Eleven gaps: column 0 at startX, column 11 at stopX.
        rectInterval = (stopX - startX) / (sleepTime.length - 1);

        dataMaxY = line5_Y;
        // Top of the bar area: one seventh of the measured height plus half of line_Y, so rates
        // summing to 1 reach it.
        dataMinY = (int)((heightSpecSize / 7f) + (line_Y / 2f));

        dataLength = dataMaxY - dataMinY;

        // Each measure pass resets touchX to column initIndex.
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void redirectTouchX(String [] sleepTime) {
        //手指点击位置平滑移动至坐标点
        float minswing = 10000;
        float redirectX_tmp = 0;
        // Keeps the nearest of the twelve columns, the first on a tie. With startX 40, spacing 30
        // and touchX 118, the columns 100 and 130 are 18 and 12 away, so touchX becomes 130.
        for (int i = 0; i < 12; i++) {
            float linex = startX + rectInterval * i;
            if ((minswing > (Math.abs(touchX - linex)))) {
                minswing = Math.abs(touchX - linex);
                redirectX_tmp = linex;
            }
        }
        touchX = (int) redirectX_tmp;
    }

    /**
     * 滑动逻辑锁
     *
     * @param is_slide
     */
    public void set_slide(boolean is_slide) {
        // Stores the flag in the base class's IS_SLIDE and requests a redraw.
        IS_SLIDE = is_slide;
        this.invalidate();
    }

    /**
     * Receives the index of the month bar under touchX, called during onDraw.
     */
    public interface onTouchCallBack {
        void mPosition(int i);
    }
}
