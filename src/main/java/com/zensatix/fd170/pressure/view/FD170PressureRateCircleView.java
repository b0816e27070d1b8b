/*
 * Draws a ring made of four coloured arcs laid end to end, one for each pressure level, with each
 * arc's size set by a sweep angle from the caller. onMeasure centres a circle in the measured area
 * and stores its bounding square. onDraw then chains the arcs clockwise from the top, so each arc
 * starts where the previous one ends. Colours and stroke width are fixed once in init(), so only
 * the four sweep angles change between draws.
 */
package com.zensatix.fd170.pressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;

public class FD170PressureRateCircleView extends View {

    private static final String TAG = "SleepRateCircleView";

    private int widthSpecSize = 0;
    private int heightSpecSize = 0;

    /**
     * Bounding square of the ring, filled in by onMeasure and passed to every drawArc call.
     */
    private float arcLeft = 0, arcRight = 0; // 左右边界;
    private float arcTop = 0, arcButtom = 0; // 上下边界;

    private float circleX = 0;
    private float circleY = 0;
    private float circleR = 0;


    // 高压
    private float highStartAngle = 270; // 开始角，初始为270度
    /**
     * Sweep in degrees. The four sweeps together give how much of the ring is filled, and 360
     * closes it.
     */
    private float highSweepAngle = 0; // 开始角增加的度数
    private Paint highPaint = new Paint(); // 画笔;

    // 中等
    private float midStartAngle = 0;
    private float midSweepAngle = 0;
    private Paint midPaint = new Paint();

    // 正常
    private float normalStartAngle = 0;
    private float normalSweepAngle = 0;
    private Paint normalPaint = new Paint();

    // 放松
    private float relaxStartAngle = 0;
    private float relaxSweepAngle = 0;
    private Paint relaxPaint = new Paint();

    public FD170PressureRateCircleView(Context context) {
        super(context);
        init();
    }

    public FD170PressureRateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170PressureRateCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * None of the setters redraws. The new angle is used the next time onDraw runs.
     */
    public void setHighSweepAngle(float highSweepAngle) {
        this.highSweepAngle = highSweepAngle;
    }

    public void setMidSweepAngle(float midSweepAngle) {
        this.midSweepAngle = midSweepAngle;
    }

    public void setNormalSweepAngle(float normalSweepAngle) {
        this.normalSweepAngle = normalSweepAngle;
    }

    public void setRelaxSweepAngle(float relaxSweepAngle) {
        this.relaxSweepAngle = relaxSweepAngle;
    }

    private void init() {
        highPaint.setColor(getResources().getColor(R.color.colorFFEF570C));
        highPaint.setStyle(Paint.Style.STROKE); //空心
        highPaint.setAntiAlias(true);
        // The stroke is centred on the arc path, so half of these 15 dp lie outside the circle
        // radius.
        highPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 15.0F)); //宽度

        midPaint.setColor(getResources().getColor(R.color.colorFFFCE500));
        midPaint.setStyle(Paint.Style.STROKE); //空心
        midPaint.setAntiAlias(true);
        midPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 15.0F)); //宽度

        normalPaint.setColor(getResources().getColor(R.color.colorFF14CFD6));
        normalPaint.setStyle(Paint.Style.STROKE); //空心
        normalPaint.setAntiAlias(true);
        normalPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 15.0F)); //宽度

        relaxPaint.setColor(getResources().getColor(R.color.colorFF16D614));
        relaxPaint.setStyle(Paint.Style.STROKE); //空心
        relaxPaint.setAntiAlias(true);
        relaxPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 15.0F)); //宽度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Start angles are rebuilt on every draw from the sweeps. For example, with high=90 and
        // mid=60, mid starts at 360 and normal starts at 420, which is the same as 60 degrees.
        midStartAngle = highStartAngle + highSweepAngle;
        normalStartAngle = midStartAngle + midSweepAngle;
        relaxStartAngle = normalStartAngle + normalSweepAngle;

        // useCenter is false, so each arc is drawn as a plain stroked band with no wedge lines to
        // the centre.
        canvas.drawArc(arcLeft, arcTop, arcRight, arcButtom, highStartAngle, highSweepAngle, false, highPaint);
        canvas.drawArc(arcLeft, arcTop, arcRight, arcButtom, midStartAngle, midSweepAngle, false, midPaint);
        canvas.drawArc(arcLeft, arcTop, arcRight, arcButtom, normalStartAngle, normalSweepAngle, false, normalPaint);
        canvas.drawArc(arcLeft, arcTop, arcRight, arcButtom, relaxStartAngle, relaxSweepAngle, false, relaxPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Integer division before the float store, so a width of 501 gives a centre of 250.
        circleX = widthSpecSize / 2;
        circleY = heightSpecSize / 2;

        // The radius is 40% of the shorter side, so the ring plus its stroke fits inside the view.
        // For example, 500x300 gives a radius of 120.
        if (widthSpecSize >= heightSpecSize) {
            circleR = (float) (heightSpecSize * 0.4);
        } else {
            circleR = (float) (widthSpecSize * 0.4);
        }

        // Continuing the 500x300 example: the centre is (250,150), so the bounds run from 130 to
        // 370 horizontally and from 30 to 270 vertically.
        arcLeft = circleX - circleR;
        arcRight = circleX + circleR;
        arcTop = circleY - circleR;
        arcButtom = circleY + circleR;
    }
}
