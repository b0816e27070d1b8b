/*
 * Draws a static bar chart of a month of step data for sharing. Each list entry gets a bar with a
 * rounded top, entries 5, 12, 19 and 26 get a date label below, and two dashed lines mark a
 * maximum and a minimum rate, each with its own text. onMeasure lays out the chart area and the
 * spacing, setShareDayInfoList supplies the data, and onDraw reads both. Until data is set, only
 * the white background is drawn.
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
import com.zensatix.fd170.step.share.FD170StepMonthShareActivity;

import java.util.ArrayList;
import java.util.List;

public class StepMonthShareView extends View {

    private static final String TAG = StepMonthShareView.class.getSimpleName();

    /**
     * Used only in onDraw to look up the background color.
     */
    public Context mContext;


    public StepMonthShareView(Context context) {
        super(context);

        this.mContext = context;

        init();
    }

    public StepMonthShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        init();
    }

    public StepMonthShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;

        init();
    }

    /**
     * Spec sizes from the last onMeasure; every layout field below is derived from them there.
     */
    public int widthSpecSize = 0;
    public int heightSpecSize = 0;

    /**
     * line1_Y is the height a rate of 1 reaches and line5_Y is the baseline for a rate of 0.
     */
    public int line1_Y = 0;
    public int line5_Y = 0;

    /**
     * startX is the center of bar 0 and stopX the center of bar 30, since rectInterval splits the
     * span into 30 steps.
     */
    public int startX = 0;
    public int stopX = 0;

    /**
     * Scratch bounds that onDraw overwrites for each bar; after the loop, stepStopY still holds
     * line5_Y for the max and min lines.
     */
    public int stepStartX = 0;
    public int stepStartY = 0;
    public int stepStopX = 0;
    public int stepStopY = 0;

    public int textStartX = 0;
    public int textHeight = 0;

    /**
     * Distance between neighbouring bar centers, set in onMeasure.
     */
    public float rectInterval = 0;
    public float rectWidth;
    public float timeWidth;

    public Paint textPaint = new Paint();
    public Paint stepPaint = new Paint();
    public Paint linePaint = new Paint();
    public Paint goalTextPaint = new Paint();

    public DashPathEffect dashPathEffect;

    private List<FD170StepMonthShareActivity.ShareDayInfo> shareDayInfoList;

    /**
     * Rates place the dashed lines on the same 0..1 scale as the bars; the texts are drawn beside
     * them.
     */
    private float maxRate, minRate;
    private String maxText, minText;

    /**
     * The list reference is stored as given. A null list becomes an empty list and keeps the
     * previous rates and texts. Note the argument order: minText comes before maxText, but maxRate
     * comes before minRate. No redraw is requested here.
     */
    public void setShareDayInfoList(List<FD170StepMonthShareActivity.ShareDayInfo> shareDayInfoList, String minText, String maxText, float maxRate, float minRate) {
        if (shareDayInfoList != null) {
            this.shareDayInfoList = shareDayInfoList;
            this.maxRate = maxRate;
            this.minRate = minRate;
            this.minText = minText;
            this.maxText = maxText;
        } else {
            this.shareDayInfoList = new ArrayList<>();
        }
    }



    /**
     * Builds all paints once. Bars are 2 dp wide, dashes are 2 dp on and 2 dp off on a 1 dp line,
     * and label text is 8 dp, or 10 dp for the max/min texts.
     */
    private void init() {

        stepPaint = new Paint();
        stepPaint.setColor(getResources().getColor(R.color.color98DB4D));
        stepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        stepPaint.setAntiAlias(true);
        stepPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        textPaint.setColor(getResources().getColor(R.color.color9AA8B6));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        textPaint.setTextSize(StepUtil.dp2px(getResources(), 8));

        linePaint = new Paint();
        dashPathEffect = new DashPathEffect(new float[]{StepUtil.dp2px(getResources(), 2), StepUtil.dp2px(getResources(), 2)}, 0);
        linePaint.setPathEffect(dashPathEffect);
        linePaint.setColor(getResources().getColor(R.color.color9EDE59));
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));

        goalTextPaint = new Paint();
        goalTextPaint.setColor(getResources().getColor(R.color.color9EDE59));
        goalTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        goalTextPaint.setAntiAlias(true);
        goalTextPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        goalTextPaint.setTextSize(StepUtil.dp2px(getResources(), 10));

        // The height of the digit "0" serves as the line height for placing text vertically.
        Rect rect = new Rect();
        goalTextPaint.getTextBounds("0", 0, 1, rect);
        valueTextHeight = rect.height();

        Rect textRect = new Rect();
        textPaint.getTextBounds("0", 0, 1, textRect);
        textHeight = textRect.height();

        rectWidth = StepUtil.dp2px(getResources(),2);

    }


    private int valueTextHeight;

    @Override
    protected void onDraw(Canvas canvas) {

        // Clears the canvas to white before anything else is drawn.
        int colorWhite = mContext.getResources().getColor(R.color.colorFFFFFF);
        canvas.drawColor(colorWhite);

        if (shareDayInfoList != null) {
            for (int i = 0; i < shareDayInfoList.size(); i++) {
                /**
                 * rate 百分比
                 */
                float rate = shareDayInfoList.get(i).getRate();
                String time = shareDayInfoList.get(i).getTimeText();

                // Example: width 1000 gives startX 200 and rectInterval 20. With rectWidth 4 px,
                // bar 3 spans x 258 to 262, centered at 260.
                stepStartX = (int) (startX - rectWidth/2 + rectInterval * i);
                stepStopX = (int) (startX + rectWidth/2 + rectInterval * i);
                stepStopY = line5_Y;
                // Example: height 500 gives line1_Y 100 and line5_Y 400. A rate of 0.5 puts the
                // top at 400 - 300 * 0.5 = 250.
                stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * rate);

                /**
                 * 绘制柱状图
                 */
                stepPaint.setColor(getResources().getColor(R.color.color98DB4D));
                canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                // Adds a half-circle cap of diameter rectWidth on the bar top. A zero rate skips
                // it, so empty days draw no cap on the baseline.
                if (rate != 0){
                    canvas.drawArc(stepStartX, stepStartY - rectWidth/2 , stepStopX, stepStartY + rectWidth/2, -180, 180, false, stepPaint);
                }

                /**
                 * 绘制日期
                 */
                if (i == 5 || i ==12 || i ==19 || i ==26) {
                    // Only these four indices, seven apart, get a label. Each is centered on its
                    // bar and set textHeight + 30 px below the baseline.
                    timeWidth = textPaint.measureText(time);
                    textStartX = (int) (startX - timeWidth / 2 + rectInterval * i);
                    textPaint.setColor(getResources().getColor(R.color.color9AA8B6));
                    canvas.drawText(time, textStartX, line5_Y + textHeight + 30, textPaint);
                }
            }

            /**
             * 绘制最大值和最小值线
             */
            int textMaxWidth = (int) (startX+ rectWidth +rectInterval *(shareDayInfoList.size()-1));
            // The dashed lines run from two bar widths left of bar 0 to the end of the max text.
            // The texts start rectWidth right of the last bar's center.
            stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * maxRate);
            int maxTextWidth = (int) goalTextPaint.measureText(maxText);
            canvas.drawLine((int)(startX - rectWidth)-rectWidth,stepStartY,textMaxWidth+maxTextWidth,stepStartY,linePaint);
            // The text sits 1.5 text heights below its line.
            canvas.drawText(maxText,textMaxWidth,stepStartY + valueTextHeight*1.5f,goalTextPaint);

            // The min line has the same length as the max line, including the width of maxText.
            stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * minRate);
            canvas.drawLine((int)(startX - rectWidth)-rectWidth,stepStartY,textMaxWidth+maxTextWidth,stepStartY,linePaint);
            canvas.drawText(minText,textMaxWidth,stepStartY + valueTextHeight*1.5f,goalTextPaint);
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the raw spec sizes rather than the measured size. Bars sit in the middle 60% of the
        // width, and the chart spans 1/5 to 4/5 of the height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        startX = widthSpecSize * 2 / 10;
        stopX = widthSpecSize * 8 / 10;

        line1_Y = heightSpecSize * 1 / 5;
        line5_Y = heightSpecSize * 4 / 5;

        // Dividing by 30 gives 31 slots, indices 0 to 30. For example, 600 px of span gives 20 px
        // per slot.
        rectInterval = (stopX - startX) * 1f / 30;

    }

}
