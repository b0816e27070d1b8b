/*
 * Renders a fixed twelve-column step bar chart with no touch handling. onMeasure sets the plot
 * area to the middle 60% of the width and from 1/5 to 4/5 of the height, with eleven gaps between
 * columns. setShareYearInfoList supplies each column's rate and label plus two reference rates and
 * texts. onDraw fills the background, draws each bar and its label under the baseline, then two
 * dashed lines at maxRate and minRate with their texts to the right.
 */
package com.zensatix.fd170.step.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.step.share.FD170StepYearShareActivity;

import java.util.ArrayList;
import java.util.List;

public class StepYearShareView extends View {

    private static final String TAG = "StepYearShareView";
    public Context mContext;
    public int widthSpecSize = 0;
    public int heightSpecSize = 0;
    //  柱子绘画过程中字体画笔
    public Paint textPaint = new Paint();
    //  柱子绘画过程中 柱子画笔
    public Paint stepPaint = new Paint();
    //  虚线画笔
    public Paint linePaint = new Paint();
    // 目标线 文字画笔
    public Paint goalTextPaint = new Paint();

    /**
     * The top of the plot area, which a rate of 1 reaches.
     */
    public int  line1_Y = 0;

    //  底部基准线 y 坐标
    public int line5_Y = 0;
    //  柱子绘画过程中 起始
    public int startX = 0;
    //  柱子绘画过程中 终止
    public int stopX = 0;
    // 柱子 x轴起始点
    public int stepStartX = 0;
    // 柱子 y轴起始点
    public int stepStartY = 0;
    // 柱子 x轴结束点
    public int stepStopX = 0;
    // 柱子 y轴结束点
    public int stepStopY = 0;
    // 文字 x轴起始点
    public int textStartX = 0;
    /**
     * The height of the digit "0" in textPaint, set in init and used to place the labels below the
     * baseline.
     */
    public int textHeight = 0;
    // 柱子占用波形图宽度
    public float rectWidth;
    // 柱子之间间距
    public float rectInterval = 0;

    public float timeWidth;

    public DashPathEffect dashPathEffect;

    private List<FD170StepYearShareActivity.ShareYearInfo> shareMonthInfoList;

    /**
     * The height of "0" in goalTextPaint, used to drop the max and min texts below their dashed
     * lines.
     */
    private int valueTextHeight;
    private float maxRate;
    private float minRate;
    private String minText;
    private String maxText;


    /**
     * The two rates and texts are stored only together with a non-null list; a null list clears
     * the bars but leaves the earlier rates and texts in place.
     */
    public void setShareYearInfoList(List<FD170StepYearShareActivity.ShareYearInfo> shareYearInfoList,String minText,String maxText,float maxRate,float minRate) {
        if(shareYearInfoList != null) {
            this.shareMonthInfoList = shareYearInfoList;
            this.maxRate = maxRate;
            this.minRate = minRate;
            this.minText = minText;
            this.maxText = maxText;
        } else {
            this.shareMonthInfoList = new ArrayList<>();
        }
    }

    public StepYearShareView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public StepYearShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public StepYearShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    // 初始化方法
    private void init(){
        // 初始化柱子画笔
        stepPaint = new Paint();
        stepPaint.setColor(getResources().getColor(R.color.color98DB4D));
        stepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        stepPaint.setAntiAlias(true);
        stepPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));

        // 初始化文字画笔
        textPaint.setColor(getResources().getColor(R.color.color9AA8B6));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));
        textPaint.setTextSize(StepUtil.dp2px(getResources(),8));

        // 虚线画笔
        linePaint = new Paint();
        // The dash pattern is 2dp drawn followed by 2dp skipped, starting at phase 0.
        dashPathEffect = new DashPathEffect(new float[]{StepUtil.dp2px(getResources(), 2), StepUtil.dp2px(getResources(), 2)}, 0);
        linePaint.setPathEffect(dashPathEffect);
        linePaint.setColor(getResources().getColor( R.color.color9EDE59));
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));


        //  目標線  文字画笔
        goalTextPaint = new Paint();
        goalTextPaint.setColor(getResources().getColor(R.color.color9EDE59));
        goalTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        goalTextPaint.setAntiAlias(true);
        goalTextPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));
        goalTextPaint.setTextSize(StepUtil.dp2px(getResources(), 10));

        Rect fD120ValuePaintChineseBounds = new Rect();
        // 记录目标值文字高度
        goalTextPaint.getTextBounds("0", 0, 1, fD120ValuePaintChineseBounds);
        valueTextHeight = fD120ValuePaintChineseBounds.height();

        // 记录日期文字高度
        Rect textHeighBounds = new Rect();
        textPaint.getTextBounds("0", 0, 1, textHeighBounds);
        textHeight = textHeighBounds.height();

        // 初始化柱子宽度
        rectWidth = StepUtil.dp2px(getResources(), 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mContext.getResources().getColor(R.color.colorFFFFFF));
        if (shareMonthInfoList != null) {

            for (int i = 0; i < shareMonthInfoList.size(); i++) {
                float rate = shareMonthInfoList.get(i).getRate();
                String timeText = shareMonthInfoList.get(i).getTimeText();

                // The bar is centred on column i; for example startX 200, rectInterval 50 and
                // rectWidth 8 give bar 3 the span 346 to 354.
                stepStartX =  (int) (startX - rectWidth/2.0f + rectInterval * i);
                stepStopX = (int) (startX + rectWidth/2.0f + rectInterval * i);

                stepStopY = line5_Y;
                // Rate 0 leaves the top on line5_Y and rate 1 lifts it to line1_Y, by linear
                // interpolation.
                stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * rate);
                stepPaint.setColor(getResources().getColor(R.color.color98DB4D));
                canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                // The upper half of an oval rectWidth tall rounds the bar top, and it is omitted
                // for an empty bar.
                if(rate != 0 ) {
                    canvas.drawArc(stepStartX, stepStartY - rectWidth / 2.0f, stepStopX, stepStartY + rectWidth / 2.0f, -180, 180, false, stepPaint);
                }

                // Each label is measured separately, so labels of different lengths are each
                // centred on their own column.
                timeWidth = textPaint.measureText(timeText);
                textStartX = (int) (startX - timeWidth/2.0f + rectInterval * i);
                textPaint.setColor(getResources().getColor(R.color.color9AA8B6));
                // The label baseline sits one digit height plus 30 pixels below the bottom line.
                canvas.drawText(timeText, textStartX, line5_Y+textHeight+30, textPaint);
            }


            // The max and min texts start rectWidth to the right of the last column centre; for
            // example startX 200, rectWidth 8, interval 50 and 12 items give 200 + 8 + 550 = 758.
            int yearFixCoordinate  = (int) (startX + rectWidth + rectInterval * (shareMonthInfoList.size()-1));
            // stepStopY is the baseline assigned inside the loop, so the reference line uses the
            // same interpolation as the bars.
            stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * maxRate);
            int maxTextWidth = (int) goalTextPaint.measureText(maxText);
            // The dashed line runs from two rectWidths left of the first bar edge to the end of
            // the max text, and both reference lines use this same length.
            canvas.drawLine((int) (startX - rectWidth) - rectWidth,stepStartY,yearFixCoordinate+maxTextWidth,stepStartY,linePaint);
            canvas.drawText(maxText,yearFixCoordinate, stepStartY + valueTextHeight * 1.5f, goalTextPaint);

            // The second reference line reuses the same x extents and text position, and only its
            // height changes.
            stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * minRate);
            canvas.drawLine((int) (startX - rectWidth) - rectWidth,stepStartY,yearFixCoordinate+maxTextWidth,stepStartY,linePaint);
            canvas.drawText(minText,yearFixCoordinate, stepStartY + valueTextHeight * 1.5f, goalTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // 初始化起始位置和终止位置和基准线位置参数
        startX = widthSpecSize * 2 / 10;
        stopX = widthSpecSize * 8 / 10;
        line1_Y = heightSpecSize * 1 / 5;
        line5_Y = heightSpecSize * 4 / 5;

        // The eleven gaps assume twelve columns whatever the list size; the float division keeps
        // the fractional spacing.
        rectInterval = (stopX - startX) / 11.0f;

    }
}
