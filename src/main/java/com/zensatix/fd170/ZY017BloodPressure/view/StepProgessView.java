/*
 * Draws a ring-shaped progress indicator: a full background circle, a coloured arc that starts at
 * the top and sweeps clockwise by sweepAngle, and, unless noStep is set, a dot at startAngle and
 * at stopAngle. onMeasure works out the centre, radius and arc bounds from the measured size.
 * onDraw reads those values together with the angles and colour stored by the setters, each of
 * which except setColor requests a redraw.
 */
package com.zensatix.fd170.ZY017BloodPressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.fd170.R;

/**
 * @描述: 血压 - 自定义圆形进度条
 */
public class StepProgessView extends View {

    private static final String TAG = "StepProgessView";
    private int widthSpecSize = 0,heightSpecSize =0;

    private float arcLeft = 0, arcRight = 0, arcTop = 0, arcBottom = 0;
    private float circleX = 0, circleY = 0, circleR = 0;

    private Paint circlePaint = new Paint();
    private Paint progessPaint = new Paint();
    private Paint progessCirclePaint = new Paint();

    /**
     * Canvas angles run clockwise from 3 o'clock, so 270 puts the start at 12 o'clock.
     */
    private int startAngle = 270;
    private int sweepAngle = 0;
    /**
     * Evaluated once when the object is built, giving 270; it changes later only through setAngle
     * or setStopAngle.
     */
    private int stopAngle = startAngle + sweepAngle;
    private int color_2;
    private boolean noStep;

    public StepProgessView(Context context) {
        super(context);
        init();
    }

    public StepProgessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StepProgessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        circlePaint.setColor(getResources().getColor(R.color.color_bp_progress));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(15);

        progessPaint.setStyle(Paint.Style.STROKE);
        progessPaint.setAntiAlias(true);
        progessPaint.setStrokeWidth(15);

        progessCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progessCirclePaint.setAntiAlias(true);
        progessCirclePaint.setStrokeWidth(1);
    }

    /**
     * Does not invalidate; the new colour shows on the next draw.
     */
    public void setColor(int color){
        this.color_2 = color;
    }

    /**
     * noStep is unboxed when stored, so the argument must not be null; true hides the end dots.
     */
    public void setAngle(int sweepAngle,Boolean noStep){
        this.noStep = noStep;
        this.sweepAngle = sweepAngle;
        this.stopAngle = startAngle + sweepAngle;
        invalidate();
    }

    /**
     * Lets the end dot sit at an angle other than the arc's end; noStep keeps its previous value.
     */
    public void setAngle(int sweepAngle, int stopAngle){
        this.sweepAngle = sweepAngle;
        this.stopAngle = stopAngle;
        invalidate();
    }

    /**
     * stopAngle is left as it was, so the end dot does not follow the new sweep.
     */
    public void setSweepAngle(int sweepAngle){
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void setStopAngle(int stopAngle) {
        this.stopAngle = stopAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(circleX,circleY,circleR,circlePaint);

        progessPaint.setColor(color_2);
        canvas.drawArc(arcLeft,arcTop,arcRight,arcBottom,startAngle,sweepAngle,false, progessPaint);

        if (!noStep) {
            drawCircle(canvas, startAngle, stopAngle, 7);
        }

    }

    /**
     * 绘制两个点
     *
     * @param canvas 画布
     * @param radius 点的半径
     */
    private void drawCircle(Canvas canvas, int startAngle, int stopAngle, int radius) {
        // Converts polar to screen coordinates; y adds the sine because screen y grows downward,
        // which matches drawArc's clockwise angles. A stopAngle of 360 becomes 0 here and places
        // the dot at (circleX + circleR, circleY).
        float startX = (float) (circleX + circleR * Math.cos(Math.toRadians(startAngle)));
        float startY = (float) (circleY + circleR * Math.sin(Math.toRadians(startAngle)));
        float stopX = (float) (circleX + circleR * Math.cos(Math.toRadians((stopAngle % 360))));
        float stopY = (float) (circleY + circleR * Math.sin(Math.toRadians((stopAngle % 360))));
        progessCirclePaint.setColor(color_2);
        canvas.drawCircle(startX, startY, radius, progessCirclePaint);
        canvas.drawCircle(stopX, stopY, radius, progessCirclePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);//当前宽
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);//当前高

        circleX = widthSpecSize/2;
        circleY = heightSpecSize/2;

        // The radius is 40% of the smaller side, leaving a margin for the 15 px stroke and the 7
        // px dots: a 200 x 300 view gets radius 80, centred at (100, 150).
        if (widthSpecSize>=heightSpecSize){
            circleR = (float) (heightSpecSize * 0.4);
        }else {
            circleR = (float) (widthSpecSize * 0.4);
        }

        // The arc's bounding box matches the background circle, so the progress arc is drawn on
        // the same ring.
        arcLeft = circleX - circleR;
        arcRight = circleX + circleR;
        arcTop = circleY - circleR;
        arcBottom = circleY + circleR;
    }
}
