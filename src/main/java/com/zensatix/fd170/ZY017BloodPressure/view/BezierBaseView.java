/*
 * Draws a chart backdrop and a marker that follows a horizontal touch position. The backdrop has
 * five dashed horizontal and five dashed vertical grid lines and optional right-aligned row
 * labels; below it sit a baseline with a Bezier bump and a marker bitmap. onMeasure derives every
 * coordinate and the scaled bitmap from the view size, so it must run before onDraw reads them.
 * Touch handling splits the view at the lowest horizontal grid line. Taps in range and drags below
 * that line move the marker, and horizontal swipes above it report a direction through the
 * listener. While needRedirect is set, onDraw snaps touchX to the nearest of dataSize slots before
 * drawing.
 */
package com.zensatix.fd170.ZY017BloodPressure.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zensatix.common.R;
import com.zensatix.common.listener.BezierTouchListener;
import com.zensatix.common.utils.StepUtil;

/**
 * Nearly all state is public and shared between onMeasure, onDraw and the touch methods, so
 * callers or subclasses writing these fields change the next layout or frame directly.
 */
public class BezierBaseView extends View {
    public Paint linePaint = new Paint();
    public Paint guideLinePaint = new Paint();
    public Paint textPaint = new Paint();
    public Paint bezierPaint = new Paint();
    public Paint bezierBgPaint = new Paint();
    public Paint bottomBgPaint = new Paint();
    public Paint ballPaint = new Paint();
    /**
     * Slot index that onMeasure uses to place touchX at startX + rectInterval * initIndex.
     */
    public int initIndex;
    public Paint textRightPaint = new Paint();
    public Paint topTextPaint = new Paint();
    public Paint topTextBgPaint = new Paint();
    public Rect topTextRect = new Rect();

    public int widthSpecSize = 0;
    public int heightSpecSize = 0;

    public int line_startX = 0;
    public int line_stopX = 0;
    public int line_startY = 0;
    public int line_stopY = 0;

    public int viewCenter_X = 0;

    public float textInterval = 0;
    /**
     * Pixel spacing between data slots, read by onMeasure and redirectTouchX; with the default 0
     * every slot sits at startX.
     */
    public float rectInterval = 0;

    public int rightTextHeight = 0;
    public int rightTextWidth = 0;

    public int line_Y = 0;
    public int line1_Y = 0;
    public int line2_Y = 0;
    public int line3_Y = 0;
    public int line4_Y = 0;
    public int line5_Y = 0;
    /**
     * Baseline y of the Bezier strip, at 6/7 of the view height; the region below it is filled
     * with bottomBgPaint.
     */
    public int lineBezier_Y = 0;
    public int line_useY = 0;

    public int line_X = 0;
    public int line1_X = 0;
    public int line2_X = 0;
    public int line3_X = 0;
    public int line4_X = 0;
    public int line5_X = 0;
    public int line_useX = 0;

    public Path bezierPath;
    public float startX = 0;
    public float stopX = 0;

    public int bezierY = 0;
    public int bezierX = 0;
    public int bezierY1 = 0;
    public int bezierY2 = 0;
    public int bezierY3 = 0;
    public int bezierY4 = 0;
    public int bezierY5 = 0;

    public int bezierX1 = 0;
    public int bezierX2 = 0;
    public int bezierX3 = 0;
    public int bezierX4 = 0;
    public int bezierX5 = 0;
    public int bezierX6 = 0;
    public int bezierX7 = 0;
    public int bezierX8 = 0;
    public int bezierCenterX = 0;

    /**
     * Horizontal position of the curve peak and marker, kept in view pixels.
     */
    public float touchX = 0;
    public int mapHalfY = 0;
    public int mapHalfX = 0;
    public int mapTop = 0;
    public int ballY = 0;
    public int ballR = 0;
    public int textY_Max = 0;
    public int textY_Min = 0;

    public float textSelectWidth;
    public float timeWidth;
    public float rectWidth;
    /**
     * Gates both rebuilding the bump path and drawing the marker bitmap in onDraw.
     */
    public boolean needBallBitmap;

    //数据每行的百分比，计算位置
    public double[] lineYRate = new double[]{0.75, 0.5, 0.25};
    //顶部标注圆圈
    public Bitmap ballBitmap;
    /**
     * Shared dash pattern for the grid lines, built in init from 2dp on and 2dp off.
     */
    public DashPathEffect dashPathEffect;

    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }

    public void setneedBall(boolean needBallBitmap) {
        this.needBallBitmap=needBallBitmap;
    }

    public boolean isNeedBallBitmap() {
        return needBallBitmap;
    }

    //右侧文字
    public String[] rightTexts;
    public String[] sleepTime;

    /**
     * Baselines for the right-hand labels; onMeasure overwrites this with the five grid rows, so a
     * value set earlier is replaced on the next measure pass.
     */
    public int[] lines_Y;

    public void setBezierTouchListener(BezierTouchListener bezierTouchListener) {
        this.bezierTouchListener = bezierTouchListener;
    }

    public BezierTouchListener bezierTouchListener;
    public void setRightTexts(String[] rightTexts) {
        this.rightTexts = rightTexts;
    }

    public void setSleepTime(String[] sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setLineYRate(double[] lineYRate) {
        this.lineYRate = lineYRate;
    }

    public void setLines_Y(int[] lines_Y) {
        this.lines_Y = lines_Y;
    }

    public BezierBaseView(Context context){
        super(context);
        mContext = context;
        init();
    }

    public BezierBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public BezierBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * 画笔参数设置
     */
    public void init() {
        // Every size here goes through dp2px, so strokes and text scale with screen density.
        dashPathEffect =  new DashPathEffect(new float[]{StepUtil.dp2px(getResources(),2),
                StepUtil.dp2px(getResources(),2)}, 0);
        //背景线
        linePaint.setPathEffect(dashPathEffect);
        linePaint.setColor(getResources().getColor(R.color.colorF3F3F4, null));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(StepUtil.dp2px(getResources(),1));
        //引导线
        guideLinePaint.setColor(getResources().getColor(R.color.color_FFC8BA, null));
        guideLinePaint.setStyle(Paint.Style.STROKE);
        guideLinePaint.setAntiAlias(true);
        guideLinePaint.setStrokeWidth(StepUtil.dp2px(getResources(),1));
        //底部文字
        textPaint.setColor(getResources().getColor(R.color.colorA8B3C1, null));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));
        textPaint.setTextSize(StepUtil.dp2px(getResources(),10));

        // Widths of fixed template strings at the 10dp text size, measured once here.
        timeWidth = textPaint.measureText("00:00");
        rectWidth = textPaint.measureText("000");
        textSelectWidth = textPaint.measureText("00.0°C");

        //最右侧文字
        textRightPaint.setColor(getResources().getColor(R.color.colorA8B3C1, null));
        textRightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textRightPaint.setAntiAlias(true);
        textRightPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));
        textRightPaint.setTextSize(StepUtil.dp2px(getResources(),10));

        //顶部文字
        topTextPaint.setColor(getResources().getColor(R.color.colorA8B3C1, null));
        topTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        topTextPaint.setAntiAlias(true);
        topTextPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));
        topTextPaint.setTextSize(StepUtil.dp2px(getResources(),10));

        //底部文字使用的背景色
        bottomBgPaint.setColor(getResources().getColor(R.color.colorWinBg, null));
        bottomBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bottomBgPaint.setAntiAlias(true);
        bottomBgPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));

        ballPaint.setColor(getResources().getColor(R.color.colorFFFFFF, null));
        ballPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ballPaint.setAntiAlias(true);
        ballPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));

        //曲线背景
        bezierBgPaint.setPathEffect(null);
        bezierBgPaint.setColor(getResources().getColor(R.color.colorWinBg, null));
        bezierBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bezierBgPaint.setAntiAlias(true);
        bezierBgPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));

        //曲线
        bezierPaint.setPathEffect(null);
        bezierPaint.setColor(getResources().getColor(R.color.colorE4E4E4, null));
        bezierPaint.setStyle(Paint.Style.STROKE);
        bezierPaint.setAntiAlias(true);
        bezierPaint.setStrokeWidth(StepUtil.dp2px(getResources(),1));

        bezierPath = new Path();
        Rect bounds = new Rect();
        // The bounds of a single "0" give a digit height, which drawRightText uses to lift each
        // label above its grid line.
        textRightPaint.getTextBounds("0", 0, 1, bounds);
        rightTextHeight = bounds.height();

    }

    /**
     * When false, taps and bottom drags leave touchX where it is.
     */
    public boolean IS_SLIDE = true;

    public Context mContext;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Filling the canvas first clears the previous frame under the grid.
        canvas.drawColor(mContext.getResources().getColor(R.color.colorFFFFFF));

        canvas.drawLine(line_startX, line1_Y, line_stopX, line1_Y, linePaint);
        canvas.drawLine(line_startX, line2_Y, line_stopX, line2_Y, linePaint);
        canvas.drawLine(line_startX, line3_Y, line_stopX, line3_Y, linePaint);
        canvas.drawLine(line_startX, line4_Y, line_stopX, line4_Y, linePaint);
        canvas.drawLine(line_startX, line5_Y, line_stopX, line5_Y, linePaint);

        canvas.drawLine(line1_X, line_startY, line1_X, line_stopY, linePaint);
        canvas.drawLine(line2_X, line_startY, line2_X, line_stopY, linePaint);
        canvas.drawLine(line3_X, line_startY, line3_X, line_stopY, linePaint);
        canvas.drawLine(line4_X, line_startY, line4_X, line_stopY, linePaint);
        canvas.drawLine(line5_X, line_startY, line5_X, line_stopY, linePaint);

        // drawRightText reads lines_Y, which is filled by onMeasure; this ordering holds because
        // layout precedes drawing.
        if (needDrawRightText) {
            drawRightText(canvas);
        }

        // needRedirect stays true across frames until the next ACTION_DOWN, so every redraw after
        // a release re-snaps touchX to the nearest slot.
        if(needRedirect){
            redirectTouchX(sleepTime);
        }

        if(needBallBitmap) {
            // With bezierX fixed at 15, the control points sit 15 to 60 px either side of touchX.
            // For example, touchX 540 gives x values 480, 495, 510, 525, 555, 570, 585 and 600, so
            // the bump spans 120 px.
            bezierX1 = (int) (touchX - bezierX * 4);
            bezierX2 = (int) (touchX - bezierX * 3);
            bezierX3 = (int) (touchX - bezierX * 2);
            bezierX4 = (int) (touchX - bezierX);

            bezierX5 = (int) (touchX + bezierX);
            bezierX6 = (int) (touchX + bezierX * 2);
            bezierX7 = (int) (touchX + bezierX * 3);
            bezierX8 = (int) (touchX + bezierX * 4);

            bezierPath.reset();

            bezierPath.moveTo(0, lineBezier_Y);
            bezierPath.lineTo(bezierX1, lineBezier_Y);
            // This second moveTo starts a new contour, so the fill below only closes the bump
            // contour, from (widthSpecSize, baseline) back along the baseline to bezierX1.
            bezierPath.moveTo(bezierX1, lineBezier_Y);
            // Each end point rises by line_Y/6 per step; for a 700 px height, line_Y is 100 and
            // the step is 16, so the peak at touchX sits at 600 - 32 = 568.
            bezierPath.quadTo(bezierX2, lineBezier_Y, bezierX3, bezierY1);
            bezierPath.quadTo(bezierX4, bezierY2, touchX, bezierY3);
            bezierPath.quadTo(bezierX5, bezierY4, bezierX6, bezierY5);
            bezierPath.quadTo(bezierX7, lineBezier_Y, bezierX8, lineBezier_Y);
            bezierPath.lineTo(widthSpecSize, lineBezier_Y);

        }
        // The outline is stroked first. The same path is then filled, and a rectangle below the
        // baseline is painted in the same background colour, so the bump and the strip beneath it
        // read as one shape.
        canvas.drawPath(bezierPath, bezierPaint);
        canvas.drawPath(bezierPath, bezierBgPaint);
        canvas.drawRect(0, lineBezier_Y, widthSpecSize, heightSpecSize, bottomBgPaint);
        if(needBallBitmap){
            // The bitmap is 2 * mapHalfX wide, so subtracting mapHalfX centres it on touchX. Its
            // top at ballY - mapHalfY centres it vertically on ballY, which lies line_Y/6 below
            // the baseline.
            canvas.drawBitmap(ballBitmap, touchX - mapHalfX, mapTop, ballPaint);
        }

    }

    public int dataSize=0;

    /**
     * Each label is measured and drawn with its right edge at line_stopX and its baseline one
     * digit-height above lines_Y[i]. lines_Y needs at least as many entries as rightTexts.
     */
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null && rightTexts.length > 0 && lines_Y.length>0) {
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i]- rightTextHeight, textRightPaint);
            }
        }
    }

    public Boolean needRedirect = false;
    public Boolean needDrawRightText = false;

    //校正touch坐标点
    public void redirectTouchX(String[] times) {
        int distance = 10000;
        int tempX = 0;
        int resultX = 0;
        for (int i = 0; i < dataSize; i++) {
            tempX = (int) (startX + (i * rectInterval));
            if (distance > Math.abs(touchX - tempX)) {
                distance = (int) Math.abs(touchX - tempX);
                resultX = tempX;
            }
        }
        touchX = resultX;
    }

    public Boolean hasMove = false;
    public Boolean isVerticalMove = false;
    public Boolean isHorizontalMove = false;
    public Boolean isLeftMove = false;
    public Boolean isRightMove = false;

    //贝塞尔曲线Touch操作XY坐标
    public float mDownPosX = 0;
    public float mDownPosY = 0;

    /**
     * 可在该方法中向父View申明不拦截触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN://按下
                // Claiming the gesture on down stops a scrolling parent from intercepting the
                // later move events that drive the marker and the swipe detection.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 触摸X坐标
        float eX = event.getX();

        // 触摸Y坐标
        float eY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // 记录ACTION_DOWN的位置
                mDownPosX = eX;
                mDownPosY = eY;

                needSwitch = true;
                needRedirect = false;
                hasMove = false;

                isVerticalMove = false;
                isHorizontalMove = false;
                isLeftMove = false;
                isRightMove = false;

                // isBottom marks a touch below the lowest grid row, i.e. in the curve strip.
                // outRange is computed the same way in either region: outside the startX to stopX
                // band.
                if (eY > line5_Y) {
                    isBottom = true;
                } else {
                    isBottom = false;
                }

                if (isBottom) {
                    if (eX < startX || eX > stopX) {
                        outRange = true;
                    } else {
                        outRange = false;
                    }
                } else {
                    if (eX < startX || eX > stopX) {
                        outRange = true;
                    } else {
                        outRange = false;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // A plain tap above the strip, inside the band and with sliding enabled, jumps the
                // marker there and snaps it on the next draw.
                if (isBottom || hasMove || outRange||!IS_SLIDE) {
                } else {
                    touchX = eX;
                    needRedirect = true;
                    invalidate();
                }

                if (!isBottom && hasMove) {
                    if (isVerticalMove) {
                    }
                }
                // A swipe above the strip that passed the touch slop is reported as 0 for leftward
                // and 1 for rightward, but only when horizontal travel exceeded vertical travel.
                if (!isBottom && hasMove) {
                    if (isHorizontalMove && isLeftMove) {
                        Log.d("BezierBaseView", "onTouchEvent: 向左翻页操作");
                        if (bezierTouchListener != null) {
                            bezierTouchListener.touchDirection(0);
                        }
                    }
                }

                if (!isBottom && hasMove) {
                    if (isHorizontalMove && isRightMove) {
                        Log.d("BezierBaseView", "onTouchEvent: 向右翻页操作");
                        if (bezierTouchListener != null) {
                            bezierTouchListener.touchDirection(1);
                        }
                    }
                }
                // After a drag in the strip, touchX already follows the finger, so only the snap
                // is requested.
                if (isBottom && hasMove) {
                    needRedirect = true;
                    invalidate();
                }
                if (isBottom && !hasMove) {
                    if (outRange||!IS_SLIDE) {
                    } else {
                        needRedirect = true;
                        touchX = eX;
                        invalidate();
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Direction flags keep their previous values when the x delta is exactly 0. Equal
                // horizontal and vertical travel counts as vertical.
                float absX = Math.abs(eX - mDownPosX);
                float absY = Math.abs(eY - mDownPosY);
                float detarX = eX - mDownPosX;
                if (detarX > 0) {
                    isRightMove = true;
                    isLeftMove = false;
                } else if (detarX < 0) {
                    isLeftMove = true;
                    isRightMove = false;
                }

                if (absX > absY) {
                    isHorizontalMove = true;
                    isVerticalMove = false;
                } else {
                    isHorizontalMove = false;
                    isVerticalMove = true;
                }

                // Dragging in the strip clamps touchX to the startX to stopX band and redraws
                // immediately. needRedirect was cleared on down, so the marker moves freely until
                // release.
                if (isBottom&&IS_SLIDE) {
                    if(eX<startX){
                        touchX=startX;
                    } else if(eX>stopX) {
                        touchX=stopX;
                    }else {
                        touchX = eX;
                    }
                    outRange=false;
                    hasMove = true;
                    invalidate();
                } else {
                    // Elsewhere, a gesture counts as moved once either axis exceeds the system
                    // touch slop, and it stays moved until the next down.
                    hasMove = hasMove || Math.max(absX, absY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                }
                break;
        }

        return true;
    }

    //设置Y曲线相对于Y轴的归一化数据
    public void setLineRate(float[] array) {
        // The array is read as descending: the first value is the top row and the last the bottom.
        // Each rate becomes (array[i+1] - min) / (max - min), so {200, 150, 100, 50, 0} gives
        // 0.75, 0.5 and 0.25. The array needs at least lineYRate.length + 1 entries. If max equals
        // min, the float division yields NaN. The rates are written into the current lineYRate
        // array and take effect only at the next onMeasure.
        float max = array[0];
        float min = array[array.length - 1];
        float temp = max - min;
        for (int i = 0; i < lineYRate.length; i++) {
            lineYRate[i] = 1 - ((max - array[i + 1]) / temp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        viewCenter_X = widthSpecSize / 2;

        line_startX = widthSpecSize / 10;
        line_stopX = widthSpecSize * 9 / 10;
        line_startY = heightSpecSize / 10;
        line_stopY = heightSpecSize * 9 / 10;

        // The usable grid band runs from 1/7 to 5/7 of the height; for 700 px, rows land at 100
        // and 500, and the default rates put the middle rows at 200, 300 and 400.
        line1_Y = heightSpecSize / 7;
        line5_Y = heightSpecSize * 5 / 7;
        line_useY = line5_Y - line1_Y;

        line2_Y = (int) (line5_Y - line_useY * lineYRate[0]);
        line3_Y = (int) (line5_Y - line_useY * lineYRate[1]);
        line4_Y = (int) (line5_Y - line_useY * lineYRate[2]);

        lineBezier_Y = heightSpecSize * 6 / 7;
        line_Y = heightSpecSize / 7;

        lines_Y = new int[]{line1_Y, line2_Y, line3_Y, line4_Y, line5_Y};

        // Vertical lines divide the band from 1/7 to 5/7 of the width into quarters; for 1080 px,
        // they fall at 154, 308, 462, 616 and 771.
        line1_X = widthSpecSize / 7;
        line5_X = widthSpecSize * 5 / 7;
        line_useX = line5_X - line1_X;
        line2_X = (int) (line1_X + line_useX * 0.25);
        line3_X = (int) (line1_X + line_useX * 0.5);
        line4_X = (int) (line1_X + line_useX * 0.75);
        line_X = widthSpecSize / 7;

        // The touchable band is the middle 60 percent of the width, e.g. 216 to 864 for 1080 px.
        startX = widthSpecSize * 2 / 10f;
        stopX = widthSpecSize * 8 / 10f;

        bezierCenterX = viewCenter_X;
        touchX = viewCenter_X;

        bezierX = 15;
        bezierY = line_Y / 6;
        bezierY1 = lineBezier_Y - line_Y / 6;
        bezierY2 = lineBezier_Y - line_Y / 6 * 2;
        bezierY3 = lineBezier_Y - line_Y / 6 * 2;
        bezierY4 = lineBezier_Y - line_Y / 6 * 2;
        bezierY5 = lineBezier_Y - line_Y / 6;
        textY_Max = lineBezier_Y - 20;
        textY_Min = lineBezier_Y - 20 - line_Y / 6 * 2;
        // The marker geometry follows the height. For 700 px, ballY is 616 and ballR is 25, so
        // mapHalfX and mapHalfY are 50, mapTop is 566 and the bitmap is 100 px square.
        ballY = lineBezier_Y + line_Y / 6;
        ballR = line_Y / 4;
        mapHalfX = ballR * 2;
        mapHalfY = ballR * 2;
        mapTop = ballY - mapHalfY;


        ballBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        // Decoded and rescaled on every measure pass. A height below 28 px makes ballR 0, so the
        // scaled size is kept at no less than 1 px.
        ballBitmap = Bitmap.createScaledBitmap(ballBitmap, Math.max(1, mapHalfY * 2), Math.max(1, mapHalfY * 2), true);

        // This replaces the centre position set above, so each measure pass resets the marker to
        // the initIndex slot.
        touchX = startX + rectInterval * initIndex;
    }

    /**
     * Set on every ACTION_DOWN; ACTION_UP and ACTION_MOVE read it to tell strip gestures from
     * chart gestures.
     */
    public Boolean isBottom=true;
    public Boolean outRange=true;
    public Boolean needSwitch=true;

}
