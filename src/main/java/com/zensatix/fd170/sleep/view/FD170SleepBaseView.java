/*
 * Base class for sleep charts built on BezierBaseView. It creates fill paints for four sleep
 * stages plus a gradient paint, and a 10 dp text paint whose single-character height is stored in
 * daySleepTextHeight. It loads five "0" right-side labels and recolours the guide line. onMeasure
 * places all five grid lines at the same height, 5/7 of the view, so the grid collapses to one
 * baseline. The public coordinate fields hold the start and end points of each stage's bar.
 */
package com.zensatix.fd170.sleep.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.BezierBaseView;
import com.zensatix.fd170.R;

public class FD170SleepBaseView extends BezierBaseView {

    private static final String TAG = "SleepBaseView";

    /**
     * All four stage paints are solid anti-aliased fills with zero stroke width and differ only in
     * colour; linxinPaint covers the fourth stage.
     */
    public Paint deepPaint,//绘制深睡状态直方图画笔
            shallowPaint,//绘制浅睡状态直方图画笔
            soberPaint,//绘制清醒状态直方图画笔
            linxinPaint;

    /**
     * Only the style, anti-aliasing and stroke width are set here; no colour or shader is assigned
     * in this class.
     */
    public Paint gradientPaint;//颜色渐变画笔

    public Paint sleepTextPaint;//睡眠画笔
    public int daySleepTextHeight;

    public int deepStartX = 0, deepStartY = 0;//深睡绘制起点
    public int deepStopX = 0, deepStopY = 0;//深睡绘制终点

    public int shallowStartX = 0, shallowStartY = 0;//浅睡绘制起点
    public int shallowStopX = 0, shallowStopY = 0;//浅睡绘制终点

    public int soberStartX = 0, soberStartY = 0;//清醒绘制起点
    public int soberStopX = 0, soberStopY = 0;//清醒绘制终点

    /**
     * Start and end points for the linxin stage, in the same layout as the three pairs above.
     */
    public int linxinStartX = 0, linxinStartY = 0;
    public int linxinStopX = 0, linxinStopY = 0;


    public int selectPosition = 0;


    public FD170SleepBaseView(Context context) {
        super(context);
        init();
    }

    public FD170SleepBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170SleepBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @Override
    public void init() {
        super.init();

        //绘制右边数字
        setRightTexts(new String[]{"0", "0", "0", "0", "0"});

        deepPaint = new Paint();
        shallowPaint = new Paint();
        soberPaint = new Paint();
        linxinPaint = new Paint();

        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0.0f));


        deepPaint.setColor(getResources().getColor(R.color.colorSleepDeep));
        deepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        deepPaint.setAntiAlias(true);
        deepPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0.0f));

        shallowPaint.setColor(getResources().getColor(R.color.colorSleepShallow));
        shallowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shallowPaint.setAntiAlias(true);
        shallowPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0.0f));

        soberPaint.setColor(getResources().getColor(R.color.colorSleepSober));
        soberPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        soberPaint.setAntiAlias(true);
        soberPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0.0f));

        linxinPaint.setColor(getResources().getColor(R.color.colorSleepLinXin));
        linxinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linxinPaint.setAntiAlias(true);
        linxinPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0.0f));


        //绘制底部文字
        sleepTextPaint = new Paint();
        sleepTextPaint.setColor(getResources().getColor(R.color.color9ba9b7));
        sleepTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sleepTextPaint.setAntiAlias(true);
        sleepTextPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0.0f));
        sleepTextPaint.setTextSize(StepUtil.dp2px(getResources(), 10.0f));
        Rect textBounds = new Rect();
        // Only the first character is measured (range 0 to 1), so daySleepTextHeight is the height
        // of a single glyph at 10 dp.
        sleepTextPaint.getTextBounds("22小时22分", 0, 1, textBounds);
        daySleepTextHeight = textBounds.height();


        // Runs after super.init(), so this colour replaces the guide-line colour set by the base.
        guideLinePaint.setColor(getResources().getColor(R.color.colorF428CA));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //重新设置线的y位置，5根线均取同一位置
        line1_Y = heightSpecSize * 5 / 7;
        line2_Y = heightSpecSize * 5 / 7;
        line3_Y = heightSpecSize * 5 / 7;
        line4_Y = heightSpecSize * 5 / 7;
        line5_Y = heightSpecSize * 5 / 7;
    }


}
