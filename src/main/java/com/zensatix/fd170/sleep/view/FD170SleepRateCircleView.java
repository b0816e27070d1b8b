/*
 * Draws a ring chart of sleep proportions: four stroked arcs on one circle, chained end to end
 * from 270 degrees in the order light, awake, deep, nap. Sweep angles come only from the setters.
 * onDraw derives each start angle from the previous arc's start plus its sweep, so the sweeps are
 * given in degrees and their sum sets how much of the ring is covered. onMeasure centres the
 * circle with a radius of 40% of the shorter side. The setters do not invalidate, so a redraw must
 * be requested after changing them.
 */
package com.zensatix.fd170.sleep.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;

public class FD170SleepRateCircleView extends View {

    private final static String TAG = "SleepRateCircleView";

    public FD170SleepRateCircleView(Context context) {
        super(context);
        init();
    }

    public FD170SleepRateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170SleepRateCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int widthSpecSize = 0;
    private int heightSpecSize = 0;
    //圆的坐标
    private float arcLeft     = 0;
    private float arcRight    = 0;
    private float arcTop      = 0;
    private float arcBottom   = 0;
    private float circleX     = 0;
    private float circleY     = 0;
    private float circleR     = 0;

    //深度睡眠
    private float deepStartAngle = 0;
    private float deepSweepAngle = 0;
    private Paint deepPaint = new Paint();
    //浅度睡眠
    private float shallowStartAngle = 270;
    private float shallowSweepAngle = 0f;
    private Paint shallowPaint = new Paint();
    //清醒
    private float soberStartAngle = 0;
    private float soberSweepAngle = 0f;
    private Paint soberPaint = new Paint();
    //零星
    private float sporadicStartAngle = 0f;
    private float sporadicSweepAngle = 0f;
    private Paint sporadicPaint = new Paint();

    /**
     * onMeasure overwrites this field, so a value set here lasts only until the next measure pass.
     */
    public void setWidthSpecSize(int widthSpecSize) {
        this.widthSpecSize = widthSpecSize;
    }

    public void setDeepSweepAngle(float deepAngle) {
        this.deepSweepAngle = deepAngle;
    }

    public void setShallowSweepAngle(float shallowAngle) {
        this.shallowSweepAngle = shallowAngle;
    }

    public void setSoberSweepAngle(float soberAngle) {
        this.soberSweepAngle = soberAngle;
    }

    public void setSporadicSweepAngle(float sporadicAngle) {
        this.sporadicSweepAngle = sporadicAngle;
    }

    private void init() {

        deepPaint.setColor(getResources().getColor(R.color.colorSleepDeep));
        deepPaint.setStyle(Paint.Style.STROKE);
        deepPaint.setAntiAlias(true);
        // The stroke is centred on the arc path, so half of the 15dp width extends outside the
        // radius. The 10% margin left by a 0.4 radius must exceed 7.5dp, or the ring is clipped at
        // the view edge.
        deepPaint.setStrokeWidth(StepUtil.dp2px(getResources(),15f));

        shallowPaint.setColor(getResources().getColor(R.color.colorSleepShallow));
        shallowPaint.setStyle(Paint.Style.STROKE);
        shallowPaint.setAntiAlias(true);
        shallowPaint.setStrokeWidth(StepUtil.dp2px(getResources(),15f));

        soberPaint.setColor(getResources().getColor(R.color.colorSleepSober));
        soberPaint.setStyle(Paint.Style.STROKE);
        soberPaint.setAntiAlias(true);
        soberPaint.setStrokeWidth(StepUtil.dp2px(getResources(),15f));

        sporadicPaint.setColor(getResources().getColor(R.color.colorSleepLinXin));
        sporadicPaint.setStyle(Paint.Style.STROKE);
        sporadicPaint.setAntiAlias(true);
        sporadicPaint.setStrokeWidth(StepUtil.dp2px(getResources(),15f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: light sweep 90 puts awake at 360; an awake sweep of 30 puts deep at 390, the
        // same direction as 30 degrees.
        soberStartAngle    = shallowStartAngle + shallowSweepAngle;
        deepStartAngle     = soberStartAngle + soberSweepAngle;
        sporadicStartAngle = deepStartAngle + deepSweepAngle;
        // A zero sweep draws nothing, so a missing stage just leaves no gap in the chain.
        canvas.drawArc(arcLeft, arcTop, arcRight, arcBottom, shallowStartAngle, shallowSweepAngle, false, shallowPaint);
        canvas.drawArc(arcLeft, arcTop, arcRight, arcBottom, soberStartAngle, soberSweepAngle, false, soberPaint);
        canvas.drawArc(arcLeft, arcTop, arcRight, arcBottom, deepStartAngle, deepSweepAngle, false, deepPaint);
        canvas.drawArc(arcLeft, arcTop, arcRight, arcBottom, sporadicStartAngle, sporadicSweepAngle, false, sporadicPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division before the float assignment: a width of 301 gives circleX 150.
        circleX = widthSpecSize / 2;
        circleY = heightSpecSize / 2;
        // The shorter side bounds the circle. For 600x400 the radius is 160 and the square box
        // runs from circleX-160 to circleX+160 and from 40 to 360 vertically.
        if(widthSpecSize >= heightSpecSize) {
            circleR = (float) (heightSpecSize * 0.4);
        }else{
            circleR = (float) (widthSpecSize * 0.4);
        }
        arcLeft = circleX - circleR;
        arcRight = circleX + circleR;
        arcTop = circleY - circleR;
        arcBottom = circleY + circleR;

    }
}
