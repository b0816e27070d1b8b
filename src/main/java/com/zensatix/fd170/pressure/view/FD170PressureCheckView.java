/*
 * Draws an orange-red dot at the view's centre with a thick, round-ended hand from that centre at
 * an angle the caller sets. onMeasure places the centre and sizes the hand to 5/12 of the height.
 * setLineSweepAngle stores the angle in degrees and triggers a redraw, and onDraw turns it into
 * the hand's tip, with 0 pointing up and larger angles turning clockwise.
 */
package com.zensatix.fd170.pressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;

public class FD170PressureCheckView extends View {

    private final static String TAG = "PressureCheckView";

    public FD170PressureCheckView(Context context) {
        super(context);
        init();
    }

    public FD170PressureCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170PressureCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // region 变量
    private Paint circlePaint;
    private Paint linePaint;
    private int widthSpecSize = 0;
    private int heightSpecSize = 0;

    private float circleX = 0; // 点X坐标
    private float circleY = 0; // 点Y坐标
    private float circleR = 0; // 半径

    private float lineStartX = 0; // 线X起点
    private float lineStartY = 0; // 线Y起点
    private float lineStopX = 0; // 线X终点
    private float lineStopY = 0; // 线Y终点
    private float lineLength = 0; // 线段长度
    private float lineSweepAngle = 0; // 线条旋转度数
    // endregion

    // region 对外函数
    public void setLineSweepAngle(float angle_rate) {
        this.lineSweepAngle = angle_rate;
        invalidate();
    }
    // endregion


    // region 内置函数
    private void init() {
        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.colorFF4E22));
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.colorFF4E22));
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // With round caps the 3 dp hand ends in a half circle, so the tip reaches about 1.5 dp
        // past the computed end point.
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(StepUtil.dp2px(getResources(), 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At 180 degrees the term inside the radians is 90, so cos is 0 and sin is 1, and the tip
        // lands at (cx, cy + length), straight down.
        lineStopX = (float) (circleX + lineLength * Math.cos(Math.toRadians(-90 + lineSweepAngle)));
        lineStopY = (float) (circleY + lineLength * Math.sin(Math.toRadians(-90 + lineSweepAngle)));
        canvas.drawCircle(circleX, circleY, circleR, circlePaint);
        canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Integer division truncates odd sizes, so a width of 301 puts the centre at x 150.
        circleX = widthSpecSize / 2;
        circleY = heightSpecSize / 2;
        // The radius is a fixed 15 px whatever the view size or screen density.
        circleR = 15;

        lineStartX = circleX;
        lineStartY = circleY;
        // A view 240 px tall gives a 100 px hand, which stays inside the 120 px half-height.
        lineLength = 5.0f * heightSpecSize / 12;
    }

    // endregion
}
