/*
 * Draws a chart backdrop of five dashed horizontal guide lines, optional right-aligned labels, and
 * a bottom strip whose top edge rises into a smooth bump centred on touchX, with a ball bitmap
 * drawn in that bump. onMeasure derives all geometry from the measured size, placing rows at
 * sevenths of the height and the usable x range at 20% to 80% of the width, and it loads and
 * scales the ball. onDraw rebuilds the bump path from touchX on each frame. onTouchEvent sorts
 * each gesture by where it started (below or above line5_Y) and how it moved. Taps and bottom
 * drags move the ball, which then snaps to the nearest of dataSize columns spaced rectInterval
 * apart, while horizontal swipes in the upper area are reported to the listener. Values such as
 * lineYRate and initIndex are read in onMeasure, so they must be set before measurement to take
 * effect.
 */
package com.zensatix.common.view;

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
 * 贝斯尔曲线的封装，代码中会在触摸区域停放一个小球
 */
public class BezierBaseView extends View {

    private static final String TAG = "BezierBaseView";
    /**
     * Filled by onMeasure from the measure spec size, not from the final laid-out width; every x
     * position below is derived from it.
     */
    public int widthSpecSize = 0;// 宽度值
    public int heightSpecSize = 0;// 高度值

    public int line_startX = 0;// x轴 起始位置
    public int line_stopX = 0;// x轴 终点位置
    public int viewCenter_X = 0;// 中心点位置

    public float textInterval = 0.0f;// 文字显示间隔
    public float rectInterval = 0.0f;// 每两个条形图之间的间隔
    public String[] rightTexts;
    public int rightTextWidth = 0;// 右侧文字的长度
    public int rightTextHeight = 0;// 右侧文字的高度

    /**
     * One seventh of the height, used as the unit for the bump height and the ball radius.
     */
    public int line_Y = 0;// 线位置
    public int line1_Y = 0;
    public int line2_Y = 0;
    public int line3_Y = 0;
    public int line4_Y = 0;
    public int line5_Y = 0;
    /**
     * Set at 6/7 of the height; this is the flat baseline of the bump and the top edge of the
     * bottom fill.
     */
    public int lineBezier_Y = 0;
    /**
     * The distance from line1_Y down to line5_Y; the three middle rows are placed inside it using
     * lineYRate.
     */
    public int line_useY = 0;// 可用的高度
    /**
     * Rebuilt in every onMeasure, so an array passed to setLines_Y before measurement is replaced
     * by the five row positions.
     */
    public int[] lines_Y;

    /**
     * Set to 20% and 80% of the width: the first data column sits at startX, and touch positions
     * are clamped to this range.
     */
    public float startX = 0;// 绘制的开始坐标
    public float stopX = 0;// 绘制的结束坐标

    // 贝斯尔曲线路径
    public Path bezierPath;
    /**
     * Equal to line_Y / 6; the bump peaks at twice this height above lineBezier_Y.
     */
    public int bezierY = 0;// y轴上移量 贝斯尔曲线半径
    /**
     * A fixed 15 px step, so the bump spans eight steps, 120 px in total, centred on touchX.
     */
    public int bezierX = 0;// X线上的移量
    public int bezierY1 = 0;// y轴上移量
    public int bezierY2 = 0;// y轴上移量
    public int bezierY3 = 0;// y轴上移量
    public int bezierY4 = 0;// y轴上移量
    public int bezierY5 = 0;// y轴上移量

    public int bezierX1 = 0;// x轴上移量
    public int bezierX2 = 0;// x轴上移量
    public int bezierX3 = 0;// x轴上移量
    public int bezierX4 = 0;// x轴上移量
    public int bezierX5 = 0;// x轴上移量
    public int bezierX6 = 0;// x轴上移量
    public int bezierX7 = 0;// x轴上移量
    public int bezierX8 = 0;// x轴上移量
    public int bezierCenterX = 0;// 中心点X坐标跟随触点

    public float touchX = 0.0f;// 触摸点位置
    public boolean needBallBitmap = true;// 是否显示小球
    public Bitmap ballBitmap;// 小球bitmap
    public int mapHalfX = 0;// 小球一半长度
    public int mapHalfY = 0;// 小球一半高度
    public int mapTop = 0;// 小球位置
    public int ballY = 0;// 小球位置 Y
    public int ballR = 0;// 小球位置 R

    public int textY_Max = 0;// 常地的文字显示上限
    public int textY_Min = 0;// 常地的文字显示下线

    public Paint linePaint = new Paint();// 虚线
    public Paint guideLinePaint = new Paint();// 虚线 引导线
    public Paint textPaint = new Paint();// 文字
    public Paint bezierPaint = new Paint();// 贝斯尔画笔
    public Paint bezierBgPaint = new Paint();// 底部的背景颜色填充
    public Paint bottomBgPaint = new Paint();// 底部的背景颜色填充
    public Paint ballPaint = new Paint();// 小球画笔
    public DashPathEffect dashPathEffect;// 基础配置 虚线效果
    public Paint textRightPaint = new Paint();// 文字

    public float timeWidth;
    public float rectWidth;
    public float textSelectWidth;

    public Context mContext;

    /**
     * When true, every onDraw snaps touchX to the nearest column before building the path; each
     * ACTION_DOWN clears it.
     */
    public Boolean needRedirect = false;// 是否需要重定位，通过上一次的位置，计算调整当前位置，显示小球。
    public Boolean needDrawRightText = false;// 是否需要绘制 rightText 文字
    public Boolean isBottom = true;
    /**
     * True when the press x falls outside startX..stopX; taps that start out of range do not move
     * the ball.
     */
    public Boolean outRange = true;
    public Boolean needSwitch = true;
    public Boolean hasMove = false;// 触摸状态下，是否有触摸移动的效果
    public Boolean isHorizontalMove = false;// 是否水平移动
    public Boolean isVerticalMove = false;// 是否垂直移动
    public Boolean isLeftMove = false;  // 是否左移动
    public Boolean isRightMove = false;// 是否右移动
    public float mDownPosX = 0;// 按下的时候 x坐标
    public float mDownPosY = 0;// 按下的时候 y坐标
    // 不同的时间段对应的的不同的所占高度
    public double[] lineYRate = {0.75, 0.50, 0.25};// 高度比例
    public String[] sleepTime;
    public int initIndex;// 初始选中的柱子下标
    public BezierTouchListener bezierTouchListener;
    /**
     * The number of columns that redirectTouchX searches; with 0 the search finds nothing and
     * touchX becomes 0.
     */
    public int dataSize = 0;// 传过来的数据大小，用来计算移动的。
    /**
     * When false, taps and bottom drags no longer move the ball, but swipe directions are still
     * reported.
     */
    public boolean IS_SLIDE = true;

    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }

    public void setBezierTouchListener(BezierTouchListener bezierTouchListener) {
        this.bezierTouchListener = bezierTouchListener;
    }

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

    public BezierBaseView(Context context) {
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

    public void init() {
        // Dashes are 2 dp long with 2 dp gaps, and the same effect is shared by the grid paint and
        // the guide paint.
        dashPathEffect = new DashPathEffect(new float[]{StepUtil.dp2px(getResources(), 2), StepUtil.dp2px(getResources(), 2)}, 0);
        linePaint.setPathEffect(dashPathEffect);
        linePaint.setColor(getResources().getColor(R.color.colorF3F3F4));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));

        guideLinePaint.setPathEffect(dashPathEffect);
        guideLinePaint.setColor(getResources().getColor(R.color.colorFF6100));
        guideLinePaint.setStyle(Paint.Style.STROKE);
        guideLinePaint.setAntiAlias(true);
        guideLinePaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));

        textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        textPaint.setTextSize(StepUtil.dp2px(getResources(), 10));
        // These widths are measured once, at the 10 dp text size set just above, so changing that
        // size later leaves them stale.
        timeWidth = textPaint.measureText("00:00");// 目的是为移动的时候获取具体时间，计框限制用，
        rectWidth = textPaint.measureText("000");// 目的是为移动的时候获取具体时间，柱状图宽度，然后计算控制限制用，
        textSelectWidth = textPaint.measureText("00.0°C");// 目的是为移动的时候获取具体时间，计框限制用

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

        // 找到右边文字的具体高度
        Rect rect = new Rect();
        // The bounds height of the glyph "0" is used to lift each right-side label above its row.
        textRightPaint.getTextBounds("0", 0, 1, rect);
        rightTextHeight = rect.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画布颜色
        canvas.drawColor(mContext.getResources().getColor(R.color.colorFFFFFF));
        // 画虚线
        canvas.drawLine(line_startX, line1_Y, line_stopX, line1_Y, linePaint);
        canvas.drawLine(line_startX, line2_Y, line_stopX, line2_Y, linePaint);
        canvas.drawLine(line_startX, line3_Y, line_stopX, line3_Y, linePaint);
        canvas.drawLine(line_startX, line4_Y, line_stopX, line4_Y, linePaint);
        canvas.drawLine(line_startX, line5_Y, line_stopX, line5_Y, linePaint);

        if (needDrawRightText) {
            drawRightText(canvas);
        }

        // Snapping happens before the path is built, so the bump is drawn at the snapped position
        // in the same frame.
        if (needRedirect) {
            redirectTouchX(sleepTime);
        }

        if (needBallBitmap) {
            // Control x positions sit at ±1 to ±4 steps from touchX; for example, touchX 300 with
            // step 15 gives 240, 255, 270, 285, 315, 330, 345 and 360.
            bezierX1 = (int) (touchX - (bezierX * 4));
            bezierX2 = (int) (touchX - (bezierX * 3));
            bezierX3 = (int) (touchX - (bezierX * 2));
            bezierX4 = (int) (touchX - (bezierX));

            bezierX5 = (int) (touchX + (bezierX));
            bezierX6 = (int) (touchX + (bezierX * 2));
            bezierX7 = (int) (touchX + (bezierX * 3));
            bezierX8 = (int) (touchX + (bezierX * 4));
            bezierPath.reset();

            // The path runs flat from x 0 to bezierX1, then four quadratic segments climb to
            // bezierY3 at touchX and come back down, then it runs flat again to the width. When
            // needBallBitmap is false the path is not rebuilt, so whatever it last held is drawn.
            bezierPath.moveTo(0, lineBezier_Y);
            bezierPath.lineTo(bezierX1, lineBezier_Y);
            bezierPath.moveTo(bezierX1, lineBezier_Y);
            // 得到第二个坐标，对应Y移动多少，和底部对齐。
            bezierPath.quadTo(bezierX2, lineBezier_Y, bezierX3, bezierY1);
            // 得到第三个坐标，对应y移动多少，和底部对齐。
            bezierPath.quadTo(bezierX4, bezierY2, touchX, bezierY3);
            // 得到第四个坐标，对应y移动多少，和底部对齐。
            bezierPath.quadTo(bezierX5, bezierY4, bezierX6, bezierY5);
            // 得到第五个坐标，对应y移动多少，和底部对齐。
            bezierPath.quadTo(bezierX7, lineBezier_Y, bezierX8, lineBezier_Y);
            bezierPath.lineTo(widthSpecSize, lineBezier_Y);

        }
        // 先画曲线，再填充背景颜色
        canvas.drawPath(bezierPath, bezierPaint);
        // A filled path is closed back to its start, so the area inside the bump gets the strip
        // colour; the rectangle then fills from the baseline to the bottom.
        canvas.drawPath(bezierPath, bezierBgPaint);
        canvas.drawRect(0, lineBezier_Y, widthSpecSize, heightSpecSize, bottomBgPaint);

        if (needBallBitmap) {
            // The bitmap side is 4 * ballR and mapHalfX is half of that, so subtracting mapHalfX
            // centres the ball on touchX.
            canvas.drawBitmap(ballBitmap, touchX - mapHalfX, mapTop, ballPaint);
        }
    }

    /**
     * Label i is right-aligned to line_stopX and drawn rightTextHeight above lines_Y[i], so
     * rightTexts may hold no more entries than lines_Y, which has five after measurement.
     */
    public void drawRightText(Canvas canvas) {// 绘制右侧的文字
        if (rightTexts != null && rightTexts.length > 0 && lines_Y.length > 0) {
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
            }
        }
    }

    /**
     * The loop checks each column x = startX + j * rectInterval and keeps the closest one; a tie
     * keeps the earlier column because the test is strict. For example, startX 200, interval 50
     * and touchX 262 give distances 62, 12 and 38, so touchX becomes 250.
     */
    public void redirectTouchX(String[] sleepTime) {// 重新校正位置，吸附到最近的数据点
        int dataX;
        int minMove = 10000;
        int nearestX = 0;

        for (int j = 0; j < dataSize; j++) {
            dataX = (int) (startX + (rectInterval * j));
            if (minMove > Math.abs(touchX - dataX)) {
                minMove = (int) Math.abs(touchX - dataX);
                nearestX = dataX;
            }
        }
        touchX = nearestX;
    }

    /**
     * 从外部传过来的占比，计算内部显示占比
     */
    public void setLineRate(float[] rate) {
        float max;
        float delt;
        max = rate[0];
        delt = (max - rate[rate.length - 1]);
        for (int i = 0; i < lineYRate.length; i++) {
            lineYRate[i] = 1 - (max - rate[i + 1]) / delt;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        viewCenter_X = widthSpecSize / 2;
        // 线的起始位置 10%
        line_startX = widthSpecSize / 10;
        // 线的终点位置 90%
        line_stopX = widthSpecSize * 9 / 10;

        // 清醒的位置 %
        line1_Y = heightSpecSize * 1 / 7;
        line5_Y = heightSpecSize * 5 / 7;

        // For example, a height of 700 gives line1_Y 100 and line5_Y 500, so line_useY is 400;
        // with rates 0.75, 0.5 and 0.25, the middle rows fall at 200, 300 and 400.
        line_useY = line5_Y - line1_Y;

        line2_Y = (int) (line5_Y - line_useY * (lineYRate[0]));
        line3_Y = (int) (line5_Y - line_useY * (lineYRate[1]));
        line4_Y = (int) (line5_Y - line_useY * (lineYRate[2]));

        lineBezier_Y = heightSpecSize * 6 / 7;
        line_Y = heightSpecSize / 7;
        lines_Y = new int[]{line1_Y, line2_Y, line3_Y, line4_Y, line5_Y};

        // 起始点位置 、结束点位置
        startX = widthSpecSize * 2 / 10.0f;
        stopX = widthSpecSize * 8 / 10.0f;

        bezierCenterX = viewCenter_X;
        touchX = bezierCenterX;

        // 波浪的偏移量
        bezierX = 15;
        // With a height of 700, line_Y is 100 and bezierY is 16, so the bump rises from 600 to a
        // peak at 568.
        bezierY = line_Y / 6;

        // 波浪起伏的位置 1 2 3 4 5
        bezierY1 = lineBezier_Y - bezierY;
        // The middle three control heights are equal, so the top of the bump is flat across the
        // touchX ± 15 region.
        bezierY2 = lineBezier_Y - bezierY * 2;
        bezierY3 = lineBezier_Y - bezierY * 2;
        bezierY4 = lineBezier_Y - bezierY * 2;
        bezierY5 = lineBezier_Y - bezierY;

        textY_Max = lineBezier_Y - 20;
        textY_Min = lineBezier_Y - 20 - bezierY * 2;

        // 小球的位置，宽度范围
        ballY = lineBezier_Y + line_Y / 6;
        // Continuing the 700 example, ballY is 616, ballR is 25, the half size is 50, mapTop is
        // 566 and the bitmap is 100 px square.
        ballR = line_Y / 4;

        mapHalfX = mapHalfY = ballR * 2;

        mapTop = ballY - mapHalfY;
        ballBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        // createScaledBitmap rejects a zero size, and a measured height below 28 px makes ballR 0,
        // so the side is kept at no less than 1 px. The bitmap side is 4 * ballR.
        ballBitmap = Bitmap.createScaledBitmap(ballBitmap, Math.max(1, mapHalfY * 2), Math.max(1, mapHalfY * 2), true);
        // Each measure pass puts the ball back on column initIndex, replacing the centre assigned
        // above, so a relayout discards any position the user chose.
        touchX = startX + (rectInterval * (initIndex));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On each press the parent is asked not to intercept, so a scrolling container cannot
            // take the drag away mid-gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float posX = event.getX();
        float posY = event.getY();
        // Actions other than down, up and move, such as cancel, change no state.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPosX = posX;
                mDownPosY = posY;
                isBottom = true;
                outRange = true;// 是否已超出范围的判定
                needSwitch = true;
                needRedirect = false;
                hasMove = false; // 是否为位移型的点击操作，由此来判断具体的功能
                isVerticalMove = false;// 是否垂直移动
                isHorizontalMove = false;// 是否水平移动
                isLeftMove = false;// 是否左移
                isRightMove = false;

                // Any press below line5_Y counts as bottom, including the gap above the strip, not
                // only the strip itself.
                if (posY > line5_Y) {// 判断是否在下面区域
                    isBottom = true;// 点击的是下面区域
                } else {
                    isBottom = false;// 点击的是上面区域
                }
                // 判断具体的某个点是否有效，其实就是不是距离边缘的两个点，
                if (isBottom) {
                    // 就算落在底部调整后的点位也是没有关系的，只不过不能操作而已
                    if (posX < startX || posX > stopX) {
                        // outRange is tested the same way in both areas, using startX..stopX.
                        outRange = true;
                    } else {
                        outRange = false;
                    }
                } else {
                    if (posX < startX || posX > stopX) {
                        outRange = true;
                    } else {
                        outRange = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A still tap in range in the upper area moves the ball to the tap x, and the next
                // draw snaps it to a column.
                if (!isBottom && !hasMove && !outRange && IS_SLIDE) {// 不是点下区域，单点击而已，且在可操作范围内
                    touchX = posX;
                    needRedirect = true;
                    invalidate();
                }
                if (!isBottom && hasMove && isVerticalMove) {// 不是点下区域，有移动效果，且滑动方向是纵向的
                }
                // Direction comes from the sign of the last move; a left swipe reports 0 and a
                // right swipe reports 1.
                if (!isBottom && hasMove && isHorizontalMove && isLeftMove) {// 不是点下区域，有移动效果，且滑动方向是横向的，向左
                    Log.d(TAG, "onTouchEvent: 向左翻页操作");
                    if (bezierTouchListener != null) {
                        bezierTouchListener.touchDirection(0);
                    }
                }
                if (!isBottom && hasMove && isHorizontalMove && isRightMove) {// 不是点下区域，有移动效果，且滑动方向是横向的，向右
                    Log.d(TAG, "onTouchEvent: 向右翻页操作");
                    if (bezierTouchListener != null) {
                        bezierTouchListener.touchDirection(1);
                    }
                }
                // A drag in the bottom area ends by snapping the ball to the nearest column.
                if (isBottom && hasMove) {// 点击在小球上，且有移动效果，重新定位置
                    needRedirect = true;
                    invalidate();
                }
                // 以上策略一个需要判断的是：落在小球上，但是没有任何移动效果，仅仅是点击而已
                if (isBottom && !hasMove && !outRange && IS_SLIDE) {// 点击在小球上，但是没有移动效果，仅仅是点击而已
                    // A still tap in the bottom area puts the ball at the tap x, and it snaps on
                    // redraw.
                    needRedirect = true;
                    touchX = posX;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Outside the bottom strip, a move sets hasMove only past the touch slop, so a tap
                // with slight jitter still places the ball at the tap point.
                float moveX = Math.abs(posX - mDownPosX);
                float moveY = Math.abs(posY - mDownPosY);
                // A zero delta leaves the previous direction flags as they were.
                float deltaX = posX - mDownPosX;
                if (deltaX > 0) {
                    isRightMove = true;
                    isLeftMove = false;
                } else if (deltaX < 0) {
                    isLeftMove = true;
                    isRightMove = false;
                }
                // Equal movement on both axes counts as vertical.
                if (moveX > moveY) { // 如果横向的移动大于纵向的移动
                    isHorizontalMove = true;
                    isVerticalMove = false;
                } else {
                    isHorizontalMove = false;
                    isVerticalMove = true;
                }
                // In the bottom area, every move drags the ball with no slop threshold and clamps
                // it to startX..stopX, even if the press started out of range.
                if (isBottom && IS_SLIDE) {// 点击的是下面区域
                    if (posX < startX) {
                        touchX = startX;
                    } else if (posX > stopX) {
                        touchX = stopX;
                    } else {
                        touchX = posX;
                    }
                    outRange = false;
                    hasMove = true; // 有移动效果
                    invalidate();
                } else {
                    // Once set, the flag stays true until the next press resets it.
                    hasMove = hasMove || Math.max(moveX, moveY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();// 有移动效果
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture delivered to this view.
        return true;
    }
}
