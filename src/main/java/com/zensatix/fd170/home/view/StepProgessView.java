/*
 * Draws a ring gauge: a translucent full circle with a white arc over it, starting at 270 degrees
 * (the top, since Canvas angles run clockwise from three o'clock). The setters change the sweep
 * and end angles and call invalidate. onMeasure fits the ring to the smaller side of the view.
 * Small dots mark both ends of the arc unless noStep is set.
 */
package com.zensatix.fd170.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.fd170.R;

/**
 * 主页自定义的圆环view
 */

public class StepProgessView extends View {
    private static final String TAG = "StepProgessView";
    private int widthSpecSize = 0;
    private int heightSpecSize = 0;
    // 矩形区域
    private float arcLeft = 0.0f;
    private float arcRight = 0.0f;
    private float arcTop = 0.0f;
    private float arcBottom = 0.0f;


    // 圆心坐标和半径
    private float circleX = 0.0f;
    private float circleY = 0.0f;
    private float circleR = 0.0f;

    private Paint circlePaint = new Paint();  //半透明背景圆环
    private Paint progessPaint = new Paint();  //白色圆弧
    private Paint progessCirclePaint = new Paint();  //白色圆弧两端的小圆形

    private int startAngle = 270;  //圆环开始扫描角度
    private int sweepAngle = 180;  //圆环扫描角度
    /**
     * Starts at 450, which drawCricle reduces mod 360 to 90, the bottom of the ring.
     */
    private int stopAngle = startAngle + sweepAngle;  //圆环结束扫描角度

    /**
     * When true, onDraw skips the end dots.
     */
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


    /**
     * 初始化画笔
     */
    private void init() {
        circlePaint.setColor(getResources().getColor(R.color.color55FFFFFF));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);
        // All stroke widths are in raw pixels, not dp. The 25 px stroke is centred on circleR.
        circlePaint.setStrokeWidth(25f);

        progessPaint.setColor(getResources().getColor(R.color.colorFFFFFF));
        progessPaint.setStyle(Paint.Style.STROKE);
        progessPaint.setAntiAlias(true);
        progessPaint.setStrokeWidth(25f);

        progessCirclePaint.setColor(getResources().getColor(R.color.colorFFFFFF));
        progessCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progessCirclePaint.setAntiAlias(true);
        progessCirclePaint.setStrokeWidth(5f);
    }


    /**
     * 由外部传入角度，调用invalidate()来绘制圆环
     *
     * @param angle
     */
    public void setAngle(int angle, Boolean flag) {
        noStep = flag;
        this.sweepAngle = angle;
        // Keeps stopAngle in step with the sweep, so the end dot sits at the arc's tip.
        stopAngle = startAngle + angle;
        invalidate();
    }

    public void setAngle(int start, int stop) {
        // The first argument becomes the arc's sweep and the second is used only for the end dot's
        // position.
        this.sweepAngle = start;
        this.stopAngle = stop;
        invalidate();
    }

    public void setSweepAngle(int sweepAngle) {
        // stopAngle is left unchanged, so the end dot stays where it was while the arc length
        // changes.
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

        //先绘制背景圆环，再按设置的角度绘制白色前景圆弧
        canvas.drawCircle(circleX, circleY, circleR, circlePaint);

        // The arc shares the circle's bounds, so it lies exactly on the background ring. useCenter
        // false draws it as an open stroke.
        canvas.drawArc(arcLeft, arcTop, arcRight, arcBottom, startAngle, sweepAngle, false, progessPaint);

        if (!noStep) {
            drawCricle(canvas, startAngle, stopAngle, 10);
        }
    }


    /**
     * 画出扫描弧开始点和结束点的小圆
     *
     * @param canvas
     * @param r      小圆半径
     */
    private void drawCricle(Canvas canvas, int startAngle, int stopAngle, int r) {
        // A point on the ring at angle a is (cx + r·cos a, cy + r·sin a). At 270 degrees this
        // gives (circleX, circleY − circleR), the top.
        float progessStartCircleX = (float) (circleX + circleR * Math.cos(Math.toRadians(startAngle)));
        float progessStartCircleY = (float) (circleY + circleR * Math.sin(Math.toRadians(startAngle)));

        float progessStopCircleX = (float) (circleX + circleR * Math.cos(Math.toRadians((stopAngle % 360))));
        float progessStopCircleY = (float) (circleY + circleR * Math.sin(Math.toRadians((stopAngle % 360))));
        canvas.drawCircle(progessStartCircleX, progessStartCircleY, r, progessCirclePaint);
        canvas.drawCircle(progessStopCircleX, progessStopCircleY, r, progessCirclePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        circleX = widthSpecSize / 2;
        circleY = heightSpecSize / 2;
        // The radius is 0.4 of the smaller side. For example, 500 by 300 gives a centre of (250,
        // 150) and a radius of 120. That leaves 30 px of margin, more than half the 25 px stroke.
        // Integer division drops half-pixels from the centre.
        if (widthSpecSize >= heightSpecSize) {
            circleR = (float) (heightSpecSize * 0.4);
        } else {
            circleR = (float) (widthSpecSize * 0.4);
        }

        arcLeft = circleX - circleR;
        arcRight = circleX + circleR;
        arcTop = circleY - circleR;
        arcBottom = circleY + circleR;


    }
}
