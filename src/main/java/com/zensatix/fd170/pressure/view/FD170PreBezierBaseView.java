/*
 * Draws a chart backdrop of six dashed horizontal rows, optional right-aligned labels, and a flat
 * baseline near the bottom with a bump-shaped curve and a ball bitmap centered on touchX.
 * onMeasure derives every coordinate from the measured size and lineYRate, and onDraw rebuilds the
 * curve around touchX on each frame. Touches below the lowest dashed row drag the bump, clamped
 * between startX and stopX. Taps in range move it, and after a drag or tap the bump snaps to the
 * nearest anchor spaced rectInterval apart. Horizontal swipes above that row are reported to the
 * BezierTouchListener as a direction. Rates set through setLineRate or setLineYRate only move the
 * rows at the next measure pass.
 */
package com.zensatix.fd170.pressure.view;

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

import java.math.BigDecimal;

public class FD170PreBezierBaseView extends View
{
    private static final String TAG = "BezierBaseView";
    public Context mContext;

    /**
     * Measured width and height, written by onMeasure; every other layout field below is derived
     * from them there.
     */
    public int widthSpecSize = 0, heightSpecSize = 0;
    public int line_startX = 0, line_stopX = 0, viewCenter_X = 0;
    public float textInterval = 0, rectInterval = 0;   //y轴线与文本右侧的间隔 距离    竖线之间的间隔 距离
    public int rightTextHeight = 0 , rightTextWidth = 0;

    /**
     * line1_Y to line6_Y are the dashed rows from top to bottom; line6_Y also splits the upper
     * swipe/tap area from the lower drag area, lineBezier_Y is the curve baseline and line_useY
     * the span between line1_Y and line6_Y.
     */
    public int line_Y = 0, line1_Y = 0, line2_Y = 0, line3_Y = 0, line4_Y = 0, line5_Y = 0, line6_Y = 0, lineBezier_Y = 0, line_useY = 0;
    public float startX = 0, stopX = 0;
    /**
     * bezierX is the horizontal step between curve control points; bezierX1 to bezierX8 sit at one
     * to four steps left and right of touchX, and bezierY1 to bezierY5 are the heights of the
     * bump.
     */
    public int bezierY = 0, bezierX = 0, bezierY1 = 0, bezierY2 = 0, bezierY3 = 0, bezierY4 = 0, bezierY5 = 0, bezierX1 = 0, bezierX2 = 0, bezierX3 = 0, bezierX4 = 0, bezierX5 = 0, bezierX6 = 0, bezierX7 = 0, bezierX8 = 0, bezierCenterX = 0;
    /**
     * Horizontal center of the bump and the ball; set by onMeasure, by dragging and tapping, and
     * by redirectTouchX.
     */
    public float touchX = 0;
    /**
     * When false, onDraw neither rebuilds the path nor draws the ball, so whatever path was last
     * built is drawn unchanged.
     */
    public boolean needBallBitmap = true;
    public int mapHalfY = 0, mapHalfX = 0, mapTop = 0, ballY = 0, ballR = 0, textY_Max = 0, textY_Min = 0;

    public Paint linePaint = new Paint();
    public Paint guideLinePaint = new Paint();

    public Paint textPaint = new Paint();
    public Paint bezierPaint = new Paint();    //曲线
    public Paint bezierBgPaint = new Paint();  //曲线底部阴影

    public Paint bottomBgPaint = new Paint();
    public Paint ballPaint = new Paint();
    public Paint textRightPaint = new Paint(); //右侧文本

    public Path bezierPath;
    public Bitmap ballBitmap;
    public float timeWidth, rectWidth, textSelectWidth;
    public int initIndex;  //初始化时选中第几个index
    /**
     * Makes onDraw snap touchX to the nearest anchor; set on release and cleared only on the next
     * press, so every redraw until then snaps again.
     */
    public Boolean needRedirect = false;
    public Boolean needDrawRightText = false;
    /**
     * isBottom records whether the press was below line6_Y; outRange records whether its x fell
     * outside startX to stopX.
     */
    public Boolean isBottom = true, outRange = true, needSwitch = true;   //判断滑动绘制在裁切曲线下方,若在上方则不予处理
    public Boolean hasMove = false, isHorizontalMove = false, isVerticalMove = false;
    public Boolean isLeftMove = false, isRightMove = false;
    /**
     * Press position; move deltas and the swipe direction are measured from here, not from the
     * previous move.
     */
    public float mDownPosX = 0, mDownPosY = 0;
    public BezierTouchListener bezierTouchListener;
    public String[] sleepTime, rightTexts;
    /**
     * Label rows for drawRightText, paired by index with rightTexts; onMeasure replaces this with
     * the six row positions.
     */
    public int[] lines_Y;
    public DashPathEffect dashPathEffect;

    //虚线y轴锚点比例系数,按从上到下顺序
    public double[] lineYRate = {0.80, 0.60, 0.40, 0.20};
    /**
     * Number of anchors redirectTouchX checks, starting at startX and spaced rectInterval apart.
     */
    public int dataSize = 0;
    /**
     * When false, drags and taps no longer set touchX to the finger position, while swipes above
     * line6_Y are still reported.
     */
    public boolean IS_SLIDE = true;   //是否可滑动

    /**
     * Each constructor stores the context and runs init, so all paints exist before the first
     * measure or draw.
     */
    public FD170PreBezierBaseView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public FD170PreBezierBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public FD170PreBezierBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * 设置初始化时选中的index
     */
    public void setInitIndex(int initIndex) {
        // Only read at the end of onMeasure, so it takes effect at the next measure pass.
        this.initIndex = initIndex;
    }

    /**
     * 设置曲线滑动监听器
     */
    public void setBezierTouchListener(BezierTouchListener bezierTouchListener) {
        this.bezierTouchListener = bezierTouchListener;
    }

    /**
     * 设置右侧文本内容
     */
    public void setRightTexts(String[] text) {
        this.rightTexts = text;
    }

    /**
     * 设置底部文本内容
     */
    public void setSleepTime(String[] time) {
        this.sleepTime = time;
    }

    /**
     * 设置曲线Y轴坐标比例系数
     */
    public void setLineYRate(double[] data) {
        // onMeasure reads indices 0 to 3 of this array, so it needs at least four entries;
        // setLineRate later writes into whatever array is stored here.
        this.lineYRate = data;
    }

    /**
     * 设置右侧文本的y轴坐标
     */
    public void setLines_Y(int[] lines) {
        // The next onMeasure overwrites this with its own six row positions.
        this.lines_Y = lines;
    }

    /**
     * 初始化paint，画笔
     */
    public void init() {
        // Dash of 2 dp drawn and 2 dp gap, shared by the grid paint and the guide paint.
        dashPathEffect = new DashPathEffect(new float[]{StepUtil.dp2px(getResources(), 2), StepUtil.dp2px(getResources(), 2)}, 0);   //虚线 实线长度,间隔长度

        linePaint.setPathEffect(dashPathEffect);
        linePaint.setColor(getResources().getColor(R.color.colorF3F3F4));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);   //设置是否抗锯齿
        linePaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));

        guideLinePaint.setPathEffect(dashPathEffect);
        guideLinePaint.setColor(getResources().getColor(R.color.colorFF6100));
        guideLinePaint.setStyle(Paint.Style.STROKE);
        guideLinePaint.setAntiAlias(true);   //设置是否抗锯齿
        guideLinePaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));

        textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        textPaint.setTextSize(StepUtil.dp2px(getResources(), 10));
        timeWidth = textPaint.measureText("00:00");
        rectWidth = textPaint.measureText("000");
        textSelectWidth = textPaint.measureText("00.0°C");

        textRightPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
        textRightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textRightPaint.setAntiAlias(true);
        textRightPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        textRightPaint.setTextSize(StepUtil.dp2px(getResources(), 10));

        bottomBgPaint.setColor(getResources().getColor(R.color.colorWinBg));
        bottomBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bottomBgPaint.setAntiAlias(true);
        bottomBgPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        ballPaint.setColor(getResources().getColor(R.color.colorFFFFFF));
        ballPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ballPaint.setAntiAlias(true);
        ballPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        // The curve is filled in the background color over the bottom area, so only its outline
        // stands out against the white canvas.
        bezierBgPaint.setPathEffect(null);
        bezierBgPaint.setColor(getResources().getColor(R.color.colorWinBg));
        bezierBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bezierBgPaint.setAntiAlias(true);
        bezierBgPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        bezierPaint.setPathEffect(null);
        bezierPaint.setColor(getResources().getColor(R.color.colorE4E4E4));
        bezierPaint.setStyle(Paint.Style.STROKE);
        bezierPaint.setAntiAlias(true);
        bezierPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));

        bezierPath = new Path();

        // The height of a digit is used to lift every right label that far above its row.
        Rect rightTextRect = new Rect();
        textRightPaint.getTextBounds("0", 0, 1, rightTextRect);
        rightTextHeight = rightTextRect.height();
    }

    /**
     * 绘制绘图
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole canvas is painted white first, so nothing from an earlier frame remains.
        canvas.drawColor(mContext.getResources().getColor(R.color.colorFFFFFF));
        // The six rows run from 10% to 90% of the width.
        canvas.drawLine(line_startX, line1_Y, line_stopX, line1_Y, linePaint);
        canvas.drawLine(line_startX, line2_Y, line_stopX, line2_Y, linePaint);
        canvas.drawLine(line_startX, line3_Y, line_stopX, line3_Y, linePaint);
        canvas.drawLine(line_startX, line4_Y, line_stopX, line4_Y, linePaint);
        canvas.drawLine(line_startX, line5_Y, line_stopX, line5_Y, linePaint);
        canvas.drawLine(line_startX, line6_Y, line_stopX, line6_Y, linePaint);

        if (needDrawRightText) {
            drawRightText(canvas);
        }

        if (needRedirect) {
            // Snapping happens before the path is built, so the bump is drawn at the snapped
            // position in the same frame.
            redirectTouchX(sleepTime);
        }

        if (needBallBitmap) {
            // With touchX 540 and bezierX 15, bezierX1 is 480 and bezierX8 is 600, giving a bump
            // 120 px wide.
            bezierX1 = (int) (touchX - bezierX * 4);
            bezierX2 = (int) (touchX - bezierX * 3);
            bezierX3 = (int) (touchX - bezierX * 2);
            bezierX4 = (int) (touchX - bezierX * 1);
            bezierX5 = (int) (touchX + bezierX * 1);
            bezierX6 = (int) (touchX + bezierX * 2);
            bezierX7 = (int) (touchX + bezierX * 3);
            bezierX8 = (int) (touchX + bezierX * 4);

            // Reset is needed because the path object is reused; without it each frame would add
            // another curve.
            bezierPath.reset();
            bezierPath.moveTo(0, lineBezier_Y);
            bezierPath.lineTo(bezierX1, lineBezier_Y);
            // This moveTo starts a second contour, so the fill closes only from the end of the
            // baseline back to bezierX1 and covers just the region under the bump.
            bezierPath.moveTo(bezierX1, lineBezier_Y);
            // Smaller y is higher, so the curve rises from the baseline to bezierY1, peaks at
            // bezierY3 over touchX, and falls back; with height 700, lineBezier_Y is 600, bezierY
            // is 16 and the peak sits at 568.
            bezierPath.quadTo(bezierX2, lineBezier_Y, bezierX3, bezierY1);
            bezierPath.quadTo(bezierX4, bezierY2, touchX, bezierY3);
            bezierPath.quadTo(bezierX5, bezierY4, bezierX6, bezierY5);
            bezierPath.quadTo(bezierX7, lineBezier_Y, bezierX8, lineBezier_Y);
            bezierPath.lineTo(widthSpecSize, lineBezier_Y);
        }

        // The outline is drawn first, then the same path is filled in the background color.
        canvas.drawPath(bezierPath, bezierPaint);   //绘制线条
        canvas.drawPath(bezierPath, bezierBgPaint);   //绘制底部阴影
        // Fills from the baseline to the bottom edge in the background color beneath the curve.
        canvas.drawRect(0, lineBezier_Y, widthSpecSize, heightSpecSize, bottomBgPaint);

        if (needBallBitmap) {
            // Left edge is touchX minus half the bitmap side, so the ball is centered on the bump.
            canvas.drawBitmap(ballBitmap, touchX - mapHalfX, mapTop, ballPaint);
        }
    }

    /**
     * 绘制右侧文本
     */
    public void drawRightText(Canvas canvas) {
        // Labels are right-aligned to line_stopX; lines_Y needs at least as many entries as
        // rightTexts, and onMeasure supplies six.
        if (rightTexts != null && rightTexts.length > 0 && lines_Y.length > 0) {
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);//文本宽度
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
            }
        }
    }

    /**
     * 将触摸点x坐标吸附到最近的锚点
     */
    public void redirectTouchX(String[] times) {
        // distance starts at 10000 as a value larger than any gap, so the first anchor always wins
        // the first comparison; with dataSize 0 the loop is skipped and touchX becomes 0.
        int needX = 0;
        int distance = 10000;
        for (int i = 0; i < dataSize; i++) {
            int nextX = (int) (startX + i * rectInterval);
            // The strict comparison keeps the left anchor on a tie; with startX 216, rectInterval
            // 54 and touchX 300, the anchors 216, 270 and 324 are 84, 30 and 24 away, so touchX
            // becomes 324.
            if (distance > Math.abs(touchX - nextX)) {
                distance = (int) Math.abs(touchX - nextX);
                needX = nextX;
            }
        }
        touchX = needX;
    }

    /**
     * 需要绘制的线（虚线）锚点y轴系数
     */
    public void setLineRate(float[] pressures) {
        // Expects pressures ordered from the maximum at index 0 to the minimum at the last index,
        // with at least lineYRate.length + 1 entries.
        int size = pressures.length;
        float max = pressures[0];
        float min = pressures[size - 1];
        float dis = max - min;
        for (int i = 0; i < lineYRate.length; i++) {
            // Each rate is 1 minus the value's distance below the maximum as a fraction of the
            // full range, rounded half-up to one decimal; for {100, 80, 60, 40, 20, 0}, 80 gives
            // 0.2 and a rate of 0.8. If the first and last values are equal, the scale is not
            // finite and the BigDecimal constructor throws NumberFormatException.
            float scale = (max - pressures[i + 1]) / dis;
            lineYRate[i] = 1.0f - new BigDecimal(scale).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue(); //自适应
        }
    }

    /**
     * 测量尺寸并计算绘制坐标
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        viewCenter_X = widthSpecSize / 2;
        // Rows span 10% to 90% of the width, while the anchors and the drag range span 20% to 80%.
        line_startX = widthSpecSize / 10;    //x轴起始位置
        line_stopX = widthSpecSize * 9 / 10; //x轴结束位置

        // With height 700, line1_Y is round(100) and line6_Y is round(500), so line_useY is 400.
        line1_Y = new BigDecimal(heightSpecSize / 7.00f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        line6_Y = new BigDecimal((heightSpecSize * 5.00f) / 7.00f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();  //x轴线
        line_useY = line6_Y - line1_Y;

        // Rows are placed upward from line6_Y by their rate; with the default 0.80, line2_Y is 500
        // - 320 = 180.
        line2_Y = (int) (line6_Y - line_useY * lineYRate[0]);
        line3_Y = (int) (line6_Y - line_useY * lineYRate[1]);
        line4_Y = (int) (line6_Y - line_useY * lineYRate[2]);
        line5_Y = (int) (line6_Y - line_useY * lineYRate[3]);

        // Integer division; with height 700 the baseline is at 600 and line_Y is 100.
        lineBezier_Y = heightSpecSize * 6 / 7;
        line_Y = heightSpecSize / 7;
        lines_Y = new int[]{line1_Y, line2_Y, line3_Y, line4_Y, line5_Y, line6_Y};

        startX = widthSpecSize * 2 / 10f; //锚点起始位置
        stopX = widthSpecSize * 8 / 10f;  //锚点终止位置

        // bezierCenterX keeps the view center; the value given to touchX here is replaced at the
        // end of this method.
        touchX = bezierCenterX = viewCenter_X;

        // A fixed 15 px, not scaled by density, so the bump width is 120 px on any screen.
        bezierX = 15;
        bezierY = line_Y / 6;
        bezierY1 = lineBezier_Y - bezierY;
        bezierY2 = lineBezier_Y - bezierY * 2;
        bezierY3 = lineBezier_Y - bezierY * 2;
        bezierY4 = lineBezier_Y - bezierY * 2;
        bezierY5 = lineBezier_Y - bezierY * 1;

        textY_Max = lineBezier_Y - 20;
        textY_Min = lineBezier_Y - 20 - bezierY * 2;

        // With line_Y 100, the ball center is at 616, ballR is 25, and the square bitmap of side
        // 100 starts at mapTop 566.
        ballY = lineBezier_Y + line_Y / 6;
        ballR = line_Y / 4;
        mapHalfY = 2 * ballR;
        mapHalfX = 2 * ballR;
        mapTop = ballY - mapHalfY;
        ballBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        // The bitmap side is 4 * ballR, roughly height / 7. Below a height of 28 px this is 0, so
        // the side is kept at no less than 1 px. A new bitmap is decoded on every measure pass.
        ballBitmap = Bitmap.createScaledBitmap(ballBitmap, Math.max(1, mapHalfY * 2), Math.max(1, mapHalfY * 2), true);   //缩放

        // Every measure pass moves the bump back to the initial index, so a dragged position does
        // not survive a new layout.
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture, so this view receives
                // every move and release.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float mDeltaX = 0;
        float mDeltaY = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://点击
                mDownPosX = x;
                mDownPosY = y;

                isBottom = true;
                outRange = true;
                needSwitch = true;
                needRedirect = false;
                hasMove = false;
                isVerticalMove = false;
                isHorizontalMove = false;
                isLeftMove = false;
                isRightMove = false;
                // Larger y is lower, so a press below the lowest dashed row counts as the drag
                // area; both branches below apply the same range test on x.
                if (y > line6_Y) {  //x轴线以下的区域
                    isBottom = true;
                } else {
                    isBottom = false;
                }

                if (isBottom) {
                    if (x < startX || x > stopX) {
                        outRange = true;
                    } else {
                        outRange = false;
                    }
                } else {
                    if (x < startX || x > stopX) {
                        outRange = true;
                    } else {
                        outRange = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mDeltaX = Math.abs(x - mDownPosX);
                mDeltaY = Math.abs(y - mDownPosY);

                // Direction is measured from the press; a move back to exactly the press x keeps
                // the previous direction.
                if (x - mDownPosX > 0) {//往右滑动
                    isRightMove = true;
                    isLeftMove = false;
                } else if (x - mDownPosX < 0) {//往左滑动
                    isLeftMove = true;
                    isRightMove = false;
                }

                // Equal deltas count as vertical, so a swipe is only horizontal when x clearly
                // dominates.
                if (mDeltaX > mDeltaY) {
                    isHorizontalMove = true; //为水平滑动
                    isVerticalMove = false;
                } else {
                    isHorizontalMove = false; //为垂直滑动
                    isVerticalMove = true;
                }

                // Dragging clamps touchX to startX to stopX and redraws on every move; snapping
                // waits until the release.
                if (isBottom && IS_SLIDE) {
                    if (x < startX) {
                        touchX = startX;
                    } else if (x > stopX) {
                        touchX = stopX;
                    } else {
                        touchX = x;
                    }
                    outRange = false;
                    hasMove = true;
                    invalidate();
                } else {
                    // A move within the touch slop leaves hasMove unset, so the release still
                    // counts as a tap. Once past it, an upper-area release no longer does.
                    hasMove = hasMove || Math.max(mDeltaX, mDeltaY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap above the lowest row within anchor range moves the bump to the tap, then
                // snaps it.
                if (!isBottom && !hasMove && !outRange && IS_SLIDE) {
                    touchX = x;
                    needRedirect = true;
                    invalidate();
                }

                if (!isBottom && hasMove) { //x轴线以上区域，鼠标滑动后才产生的放手事件
                    if (isVerticalMove) {

                    }
                }

                // A left swipe above the lowest row reports 0 to the listener and a right swipe
                // reports 1, based on the direction and axis of the last move.
                if (!isBottom && hasMove && isHorizontalMove && isLeftMove) { //x轴线以上区域，鼠标滑动后才产生的放手事件
                    Log.d(TAG, "onTouchEvent: 向左翻页操作");
                    if (bezierTouchListener != null) {
                        bezierTouchListener.touchDirection(0);   //向左
                    }
                }

                if (!isBottom && hasMove && isHorizontalMove && isRightMove) { //x轴线以上区域，鼠标滑动后才产生的放手事件
                    Log.d(TAG, "onTouchEvent: 向右翻页操作");
                    if (bezierTouchListener != null) {
                        bezierTouchListener.touchDirection(1);   //向右
                    }
                }

                // Release after a drag snaps the bump to the nearest anchor.
                if (isBottom && hasMove) {
                    needRedirect = true;
                    invalidate();
                }

                // A tap below the lowest row within anchor range moves the bump to the tap and
                // snaps it.
                if (isBottom && !hasMove && !outRange && IS_SLIDE) {
                    needRedirect = true;
                    touchX = x;
                    invalidate();
                }
                break;
        }

        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
