/*
 * Draws a month chart of sleep as one stacked vertical bar per day, with deep, light, awake and
 * nap segments whose heights are each day's rate times the data range set in onMeasure. A touch x
 * position held by the base view picks the bar under it, recolours that bar, reports its index
 * through the callback and changes the y position of the date labels near it. redirectTouchX snaps
 * that x to the nearest of 31 bar centres. After the bars, the selected day's deep-plus-light
 * total is written with a horizontal line at the top of its light segment. onMeasure must run
 * before drawing so the spacing and dataLength are set.
 */
package com.zensatix.fd170.sleep.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.sleep.view.emtity.FD170SleepDayInfo;
import com.zensatix.utilslibrary.tools.FDTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170SleepMonthView extends FD170SleepBaseView {

    private final static String TAG = "SleepMonthView";

    private int   dataMaxY  = 0;//睡眠深度的最大值
    private int   dataMinY  = 0;//睡眠深度的最小值
    /**
     * A segment's pixel height is its rate times this value, so with dataLength 200 a rate of 0.5
     * gives 100 px.
     */
    private int   dataLength  = 0;//睡眠深度的范围长度
    /**
     * Boxed flag, false by default, read only by onDraw to decide whether the guide line is drawn.
     */
    private Boolean visibility = false;

    public FD170SleepMonthView(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        init();
    }

    public FD170SleepMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public FD170SleepMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private List<FD170SleepDayInfo> sleepDayInfoList;//要绘制的睡眠数据

    /**
     * A null list is replaced by an empty one so onDraw's size checks skip the bars. No invalidate
     * happens here, so the caller must trigger a redraw.
     */
    public void setSleepDayInfoList(List<FD170SleepDayInfo> sleepDayInfoList) {
        if (sleepDayInfoList!=null){
            this.sleepDayInfoList = sleepDayInfoList;
        }else{
            this.sleepDayInfoList = new ArrayList<>();
        }
    }

    /**
     * 触摸时显示一根竖线
     */
    public void setLineVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public void init() {
        super.init();
        // Only an initial value; onDraw re-measures each label before placing it.
        timeWidth  = textPaint.measureText("00/00");
        // Bar width, also used as the diameter of the half-circle cap drawn on top of each bar.
        rectWidth  = StepUtil.dp2px(getResources(), 4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //文字
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                timeWidth = textPaint.measureText(sleepTime[i]);
                // Label i is centred on startX - 2*rectInterval + textInterval*(i+1); textInterval
                // is 7 bar steps, so labels fall every seventh bar. With startX 50 and
                // rectInterval 20, label 0 centres at 50 - 40 + 140 = 150. The int cast truncates
                // the left edge.
                float startX = (int) (this.startX - 2 * rectInterval + textInterval * (i + 1) - timeWidth / 2);
                float textInterval_x = this.startX - 2 * rectInterval + textInterval * (i + 1);
                // The label is highlighted only while touchX lies within its own text width.
                if (Math.abs(textInterval_x - timeWidth/2) <= this.touchX && Math.abs(textInterval_x + timeWidth/2) >= this.touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                // A label within one textInterval of the touch point is drawn at textY_Min plus
                // distance*bezierY*2/textInterval: at distance 0 it sits at textY_Min, and at
                // distance textInterval the offset reaches 2*bezierY. Labels farther away stay at
                // textY_Max.
                if (Math.abs(this.startX - 2 * rectInterval + textInterval * (i + 1) - this.touchX) < textInterval || Math.abs(this.touchX - (this.startX - 2 * rectInterval + textInterval * (i + 1))) < textInterval) {
                    float distance = Math.abs(this.startX - 2 * rectInterval + textInterval * (i + 1) - this.touchX);//触摸点与左右text的x距离
                    canvas.drawText(sleepTime[i], startX, this.textY_Min + distance * bezierY * 2 / textInterval, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], startX, this.textY_Max, textPaint);
                }
            }
        }

        //绘制矩形睡眠数据
        if (sleepDayInfoList != null && sleepDayInfoList.size() > 0) {
            for (int i = 0; i < sleepDayInfoList.size(); i++) {
                FD170SleepDayInfo tem_sleepDayInfo = sleepDayInfoList.get(i);
                float deepRate    = tem_sleepDayInfo.getDeepRate();
                float shallowRate = tem_sleepDayInfo.getLightRate();
                float soberRate   = tem_sleepDayInfo.getAwakeRate();
                float linxinRate  = tem_sleepDayInfo.getNapRate();

                // Bar i is centred at startX + rectInterval*i and spans rectWidth.
                deepStartX   = (int) (this.startX - rectWidth / 2f + rectInterval * i);
                deepStopX    = (int) (this.startX + rectWidth / 2f + rectInterval * i);
                deepStopY    = this.line5_Y;
                // Segments stack upward from line5_Y, each one's bottom being the previous one's
                // top. With line5_Y 400, dataLength 200, deep 0.3 and light 0.5: deep spans
                // 340..400 and light 240..340.
                deepStartY   = (int) ((deepStopY) - dataLength * deepRate);
                shallowStopY = deepStartY;
                shallowStartY= (int) (shallowStopY - dataLength * shallowRate);
                soberStopY   = shallowStartY;
                soberStartY  = (int) (soberStopY - dataLength * soberRate);
                linxinStopY  = soberStartY;
                linxinStartY = (int) (linxinStopY - dataLength * linxinRate);
                // The bar whose x span contains touchX becomes selectPosition. The callback is
                // invoked without a null check on every draw that hits a bar, so it must be set
                // before such a draw.
                if (deepStartX <= this.touchX && deepStopX >= this.touchX) {
                    this.selectPosition = i;
                    onTouchCallBack.mPosition(i);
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
                //绘制矩形
                if (deepRate != 0) {
                    canvas.drawRect(deepStartX, deepStartY, deepStopX, deepStopY, deepPaint);
                }
                if (shallowRate != 0) {
                    canvas.drawRect(deepStartX, shallowStartY, deepStopX, shallowStopY, shallowPaint);
                }
                if (soberRate != 0) {
                    canvas.drawRect(deepStartX, soberStartY, deepStopX, soberStopY, soberPaint);
                }
                if (linxinRate != 0) {
                    canvas.drawRect(deepStartX, linxinStartY, deepStopX, linxinStopY, linxinPaint);
                }
                //绘制圆头
                if ((deepRate + shallowRate + soberRate + linxinRate) != 0) {
                    if (linxinRate != 0) {
                        canvas.drawArc(deepStartX, linxinStartY-rectWidth/2f, deepStopX, linxinStartY+ rectWidth/2f, -180, 180, false, linxinPaint);
                    } else if (soberRate != 0) {
                        canvas.drawArc(deepStartX, soberStartY-rectWidth/2f, deepStopX, soberStartY+ rectWidth/2f, -180, 180, false, soberPaint);
                    } else if (shallowRate != 0) {
                        canvas.drawArc(deepStartX, shallowStartY-rectWidth/2f, deepStopX, shallowStartY+ rectWidth/2f, -180, 180, false, shallowPaint);
                    } else {
                        canvas.drawArc(deepStartX, deepStartY - rectWidth/2f, deepStopX, deepStartY + rectWidth/2f, -180, 180, false, deepPaint);
                    }
                }
            }
        }

        //竖线
        if (visibility) {
            // Vertical guide at touchX from heightSpecSize/7, the same height used for dataMinY,
            // down to textY_Min.
            canvas.drawLine(this.touchX, this.heightSpecSize / 7f, this.touchX, this.textY_Min, guideLinePaint);
        }

        //绘制选中日期的总时长和横线
        if (sleepDayInfoList != null && sleepDayInfoList.size() > 0) {
            // selectPosition keeps its previous value when no bar is under touchX, so it must
            // still be a valid index of the current list.
            drawOneLine(canvas, sleepDayInfoList.get(selectPosition));
        }
    }

    /**
     * 绘制选中日期的睡眠总时长文字及其高度处的横线
     */
    private void drawOneLine(Canvas canvas, FD170SleepDayInfo tem_sleepDayInfo) {
        // Only deep and light tops are recomputed here, so the line sits at the top of the light
        // segment, not the top of the whole bar.
        float deepRate    = tem_sleepDayInfo.getDeepRate();
        float shallowRate = tem_sleepDayInfo.getLightRate();
        deepStopY = this.line5_Y;
        deepStartY = (int) ((deepStopY) - dataLength * deepRate);
        shallowStopY = deepStartY;
        shallowStartY = (int) (shallowStopY - dataLength * shallowRate);

        // The total counts deep and light only; awake and nap are left out of the text.
        long   allSleepNumber_long = tem_sleepDayInfo.getDeep() + tem_sleepDayInfo.getLight();
        long   allSleep_hour       = FDTimeUtil.getTimeHour(allSleepNumber_long);
        long   allSleep_min        = FDTimeUtil.getTimeMin(allSleepNumber_long);
        String allSleep            = allSleep_hour + mContext.getResources().getString(R.string.text_hours) + allSleep_min + mContext.getResources().getString(R.string.text_min);
        int tem_totalSleep_width = (int) sleepTextPaint.measureText(allSleep);

        //睡眠总时长
        if (deepRate != 0 || shallowRate != 0) {
            // Text is right-aligned to line_stopX and raised daySleepTextHeight above the line.
            // Nothing is drawn for a day with zero deep and light rates.
            canvas.drawText(allSleep, this.line_stopX - tem_totalSleep_width, shallowStartY - this.daySleepTextHeight, sleepTextPaint);
            canvas.drawLine(this.line_startX, shallowStartY, this.line_stopX, shallowStartY, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // rectInterval is width/50 and textInterval is seven of those steps; a 1000 px width gives
        // 20 px per bar and 140 px between labels.
        textInterval = widthSpecSize * 6 * 7 / 300f;//文本的间距
        rectInterval     = widthSpecSize * 6 / 300f;
        dataMaxY = line5_Y;
        // dataLength is the span from this top down to line5_Y, the baseline the bars stand on.
        dataMinY = (int) (heightSpecSize/7f + line_Y/2f);
        dataLength = dataMaxY-dataMinY;
        // Each measure pass resets the touch point to the centre of bar initIndex.
        touchX = this.startX + rectInterval * initIndex;
    }

    @Override
    public void redirectTouchX(String[] tem_dayText) {
        float temX = 0;
        // The 10000 start is larger than any expected distance, so the first bar always wins the
        // first comparison. Strict > keeps the earlier bar on a tie. With startX 50, rectInterval
        // 20 and touchX 87, bar 1 is 17 away and bar 2 is 3 away, so touchX becomes 90.
        float temDistance = 10000;
        for (int i = 0; i < 31; i++) {
            if (temDistance > Math.abs(this.touchX - (this.startX + rectInterval * i))) {
                temDistance = Math.abs(this.touchX - (this.startX + rectInterval * i));
                temX = this.startX + rectInterval * i;
            }
        }
        touchX = (int) temX;
    }

    public void set_slide(boolean isSlide) {
        IS_SLIDE = isSlide;
        invalidate();
    }

    //触摸时的回调接口
    public interface onTouchCallBack {
        void mPosition(int position);
    }

    private onTouchCallBack onTouchCallBack;

    public void setOnTouchCallBack(FD170SleepMonthView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }
}
