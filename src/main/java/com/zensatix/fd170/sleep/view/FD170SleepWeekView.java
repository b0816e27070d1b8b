/*
 * Draws a seven-column stacked sleep chart using the axis fields, paints and touch state of
 * FD170SleepBaseView. init sets the seven labels and the bar width. onMeasure turns the measured
 * size into column spacing, the full-bar height dataLength and a starting touchX. onDraw then uses
 * touchX to raise and darken nearby labels, darken the bar under it, store selectPosition and
 * report it through onTouchCallBack. redirectTouchX snaps touchX to the nearest column, and each
 * FD170SleepDayInfo supplies four rates that stack as fractions of dataLength, plus durations for
 * the selected entry's caption.
 */
package com.zensatix.fd170.sleep.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.sleep.view.emtity.FD170SleepDayInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.FDTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠周视图
 */
public class FD170SleepWeekView extends FD170SleepBaseView {

    /**
     * Pixel height a segment gets for a rate of 1; it stays 0 until onMeasure runs, so bars drawn
     * before measuring have no height.
     */
    private int dataLength = 0;
    private List<FD170SleepDayInfo> sleepDayInfoList;
    /**
     * When true, onDraw draws a vertical guide line at touchX.
     */
    private Boolean visibility = false;
    private onTouchCallBack onTouchCallBack;
    public FD170SleepWeekView(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        init();
    }

    public FD170SleepWeekView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        this.mContext = mContext;
        init();
    }

    public FD170SleepWeekView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        this.mContext = mContext;
        init();
    }

    /**
     * A null list is replaced by an empty one so onDraw simply draws no bars; this setter does not
     * request a redraw.
     */
    public void setSleepDayInfoList(List<FD170SleepDayInfo> sleepDayInfoList) {
        if (sleepDayInfoList != null) {
            this.sleepDayInfoList = sleepDayInfoList;
        } else {
            this.sleepDayInfoList = new ArrayList<>();
        }
    }

    public void setLineVisibility(boolean bool){
        this.visibility = bool;
    }

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    @Override
    public void init() {
        super.init();

        // Width of the first label as a starting value only; onDraw re-measures each label before
        // placing it.
        timeWidth = textPaint.measureText(AppConfig.mContext.getResources().getString(R.string.alarm_1));
        //图列的宽度
        rectWidth = StepUtil.dp2px(getResources(), 8f);


        // The seven strings also fix the column count, because onMeasure divides the width into
        // length minus one gaps.
        setSleepTime(new String[]{AppConfig.mContext.getResources().getString(R.string.alarm_1),
                AppConfig.mContext.getResources().getString(R.string.alarm_2),
                AppConfig.mContext.getResources().getString(R.string.alarm_3),
                AppConfig.mContext.getResources().getString(R.string.alarm_4),
                AppConfig.mContext.getResources().getString(R.string.alarm_5),
                AppConfig.mContext.getResources().getString(R.string.alarm_6),
                AppConfig.mContext.getResources().getString(R.string.alarm_7)});

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textX;
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                timeWidth = textPaint.measureText(sleepTime[i]);
                // Label i is centred on column x = startX + textInterval * i, so textX moves left
                // by half the label's width.
                textX = (int) (startX - timeWidth / 2) + (textInterval * i);
                float textInterval1 = startX + (textInterval * i);
                // The label turns dark only while touchX lies inside its own width, e.g. a 20 px
                // label on column 300 is dark for touchX 290 to 310.
                if ((Math.abs(textInterval1 - timeWidth / 2) <= touchX) && (Math.abs(timeWidth / 2 + textInterval1) >= (touchX))) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B,null));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1,null));
                }
                // Labels more than one column spacing from touchX sit on the resting baseline
                // textY_Max; closer ones move with distance.
                if (!((Math.abs(textInterval1 - touchX) < textInterval) || (Math.abs(touchX - textInterval1) < textInterval))) {
                    canvas.drawText(sleepTime[i], textX, textY_Max, textPaint);
                    continue;
                }
                float yswing = Math.abs(textInterval1 - touchX);
                // Linear in distance: on the column yswing is 0 and the label sits at textY_Min,
                // half a spacing away it drops by bezierY, one spacing away by 2 * bezierY.
                float textY = textY_Min + (((yswing * bezierY * 2) / textInterval));
                canvas.drawText(sleepTime[i], textX, textY, textPaint);
            }
        }

        if (sleepDayInfoList != null && sleepDayInfoList.size() > 0) {
            for (int i = 0; i < sleepDayInfoList.size(); i++) {
                FD170SleepDayInfo sleepInfo = sleepDayInfoList.get(i);
                float deep = sleepInfo.getDeepRate();
                float shallow = sleepInfo.getLightRate();
                float sober = sleepInfo.getAwakeRate();
                float linxin = sleepInfo.getNapRate();

                // Bar i is rectWidth wide and centred on the same x as label i, since rectInterval
                // equals textInterval.
                deepStartX = (int) ((startX - rectWidth / 2) + rectInterval * i);
                deepStopX = (int) ((startX + rectWidth / 2) + rectInterval * i);

                // Segments stack upward from baseline line5_Y because y grows downward: deep,
                // light, awake, nap, each dataLength * rate tall. With dataLength 200, deep 0.3
                // and light 0.2, deep spans line5_Y-60 to line5_Y and light line5_Y-100 to
                // line5_Y-60.
                deepStopY = line5_Y;
                deepStartY = (int) (deepStopY - dataLength * deep);

                shallowStopY = deepStartY;
                shallowStartY = (int) (shallowStopY - dataLength * shallow);

                soberStopY = shallowStartY;
                soberStartY = (int) (soberStopY - dataLength * sober);

                linxinStopY = soberStartY;
                linxinStartY = (int) (linxinStopY - dataLength * linxin);


                // The bar whose x range holds touchX becomes the selection, and the callback fires
                // on every redraw while it stays there; if touchX hits no bar, selectPosition
                // keeps its earlier value.
                if (deepStartX <= touchX && deepStopX >= touchX) {
                    selectPosition = i;
                    if (onTouchCallBack != null) {
                        onTouchCallBack.mPosition(i);
                    }
                    deepPaint.setColor(getResources().getColor(R.color.color910E77,null));
                    shallowPaint.setColor(getResources().getColor(R.color.colorF428CA,null));
                    soberPaint.setColor(getResources().getColor(R.color.colorFFDA57,null));
                    linxinPaint.setColor(getResources().getColor(R.color.colorSleepLinXin,null));
                } else {
                    deepPaint.setColor(getResources().getColor(R.color.colorAC4999,null));
                    shallowPaint.setColor(getResources().getColor(R.color.colorF285DD,null));
                    soberPaint.setColor(getResources().getColor(R.color.colorFEE381,null));
                    linxinPaint.setColor(getResources().getColor(R.color.colorSleepLinXin,null));
                }

                // Zero-rate segments are skipped so an empty category leaves no sliver.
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
                    // The cap goes on the topmost non-zero segment: the upper half (start -180,
                    // sweep 180) of a rectWidth circle centred on that segment's top edge, in that
                    // segment's paint.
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
            // The guide line runs from one seventh of the measured height, the same top used for
            // dataLength, down to textY_Min.
            canvas.drawLine(touchX, heightSpecSize / 7f, touchX, textY_Min,guideLinePaint);
        }

        if (sleepDayInfoList != null && sleepDayInfoList.size() > 0) {
            // Drawn last so the caption and its line lie over the bars.
            drawOneLine(canvas, sleepDayInfoList.get(selectPosition));
        }
    }


    /**
     * 绘制选中项的睡眠时长文字及其横线
     */
    private void drawOneLine(Canvas canvas, FD170SleepDayInfo sleepDayInfo) {
        if (sleepDayInfo == null)
            return;
        float deep = sleepDayInfo.getDeepRate();
        float shallow = sleepDayInfo.getLightRate();


        // Only deep and light are rebuilt, so the marker line sits at the top of deep plus light
        // and ignores awake and nap; the shared coordinate fields left by the bar loop are
        // overwritten.
        deepStopY = line5_Y;
        deepStartY = (int) (deepStopY - dataLength * deep);

        shallowStopY = deepStartY;
        shallowStartY = (int) (shallowStopY - dataLength * shallow);

        // The caption is deep plus light duration, split into hours and minutes by FDTimeUtil and
        // joined with the localized unit strings.
        long totalSleep = sleepDayInfo.getDeep() + sleepDayInfo.getLight();
        long hour = FDTimeUtil.getTimeHour(totalSleep);
        long min = FDTimeUtil.getTimeMin(totalSleep);
        String time = hour + mContext.getResources().getString(R.string.text_hours) + min + mContext.getResources().getString(R.string.text_min);
        int timeW = (int) sleepTextPaint.measureText(time);

        // Nothing is drawn when both the deep and light rates are zero.
        if (deep != 0 || shallow != 0) {
            // The text is right-aligned to line_stopX and raised daySleepTextHeight above the
            // marker line, which spans line_startX to line_stopX.
            canvas.drawText(time, line_stopX - timeW , shallowStartY - daySleepTextHeight, sleepTextPaint);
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
        // Seven labels give six gaps, so column 0 is at startX and column 6 at stopX.
        rectInterval = (stopX - startX) / (sleepTime.length - 1);

        // Full-bar height runs from baseline line5_Y up to heightSpecSize / 7 plus half of line_Y,
        // so rates summing to 1 reach that top.
        dataLength = line5_Y - (int)((heightSpecSize / 7f) + (line_Y / 2f));

        // Every measure pass puts touchX back on column initIndex.
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void redirectTouchX(String [] sleepTime) {
        //手指点击位置平滑移动至坐标点
        float minswing = 10000;
        float redirectX_tmp = 0;
        // Scans the seven column positions for the one nearest touchX; the strict > keeps the
        // first on a tie. With startX 100, spacing 50 and touchX 180 the distances run 80, 30, 20,
        // 70, so touchX snaps to 200.
        for (int i = 0; i < 7; i++) {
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
     * Receives the index of the bar under touchX, called from inside onDraw.
     */
    public interface onTouchCallBack {
        void mPosition(int i);
    }
}
