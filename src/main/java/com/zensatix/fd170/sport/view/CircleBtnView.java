/*
 * Long-press button: a touch starts a chain of steps posted every 16 ms, each raising progress by
 * one and redrawing. While progress is 1 to 99, the view draws a translucent disc and a clockwise
 * ring starting at twelve o'clock. At 100 the chain stops and ProgressCallback.onProgress100
 * fires. Releasing sets progress to -10, which hides both shapes, and the next pending step then
 * ends the chain. Geometry comes from the view's size on the first draw.
 */
package com.zensatix.fd170.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CircleBtnView extends View {

    private float ringRadius;    //环形圆的半径

    private float strokeWith = 10;   //画笔的宽度

    private String ringColor = "#20e7bf"; //进度条颜色

    private String ringNoProColor = "#88F58220"; // 背景颜色

    private float viewCenterX;   //中心点位置x

    private float viewCenterY;    //中心点位置y

    private int progress; //进度

    /**
     * Stays true after the first draw, so later size changes do not recompute the geometry.
     */
    private boolean isMeasure;//是否需要测量自身

    private RectF rectF = new RectF();

    private ProgressCallback callback;

    /**
     * Only this constructor sets a callback; views built from XML never report reaching 100.
     */
    public CircleBtnView(Context context, int width, int height, ProgressCallback callback) {
        super(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        setLayoutParams(layoutParams);
        this.callback = callback;
    }

    //自定义属性时 必须写两个参数的构造器
    public CircleBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //获取自身的宽高
    private void getWidthAndHeight() {
        int viewWidth = getWidth();      //画布的宽度

        int viewHeight = getHeight();    //画布的高度

        viewCenterX = viewWidth / 2;

        viewCenterY = viewHeight / 2;

        // For a 300 × 200 view: minLength 100, stroke 6 (integer 100 / 15), padding 20, ring
        // radius 80, and arc bounds 23, 23, 277, 177.
        int minLength = viewHeight > viewWidth ? viewWidth / 2 : viewHeight / 2;

        strokeWith = minLength / 15;

        int padding = minLength / 5;

        ringRadius = minLength - padding;

        rectF.left = strokeWith / 2 + padding;//左上角x

        rectF.top = strokeWith / 2 + padding; //左上角y

        rectF.right = 2 * viewCenterX - strokeWith / 2 - padding;  //右下角x

        rectF.bottom = 2 * viewCenterY - strokeWith / 2 - padding;  //右下角y

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isMeasure) {
            getWidthAndHeight();
            isMeasure = true;
        }
        // Nothing is drawn at 0, at 100, or after release.
        if (progress > 0 && progress < 100) {
            drawBgCircle(canvas);
            drawProgressCircle(canvas);
        }
    }

    private void drawBgCircle(Canvas canvas) {
        //绘制画笔
        Paint mPaintBg = new Paint();
        mPaintBg.setStyle(Paint.Style.FILL);        //设置画笔
        mPaintBg.setColor(Color.parseColor(ringNoProColor));
        // Alpha 150 replaces whatever alpha the colour string carried.
        mPaintBg.setAlpha(150);

        canvas.drawCircle(viewCenterX, viewCenterY,
                ringRadius,
                mPaintBg);
    }

    private void drawProgressCircle(Canvas canvas) {
        //绘制画笔
        Paint mPaintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintProgress.setStyle(Paint.Style.STROKE);        //设置画笔的模式为空心（Style:空心FILL 实心）
        mPaintProgress.setStrokeWidth(strokeWith);          //设置画笔的宽度
        mPaintProgress.setStrokeCap(Paint.Cap.ROUND);           //设置画笔笔刷的形状 （圆形）
        mPaintProgress.setColor(Color.parseColor(ringColor));
        if (progress < 0) {
            //画圆弧
            canvas.drawArc(rectF,
                    -90,
                    0,
                    false,
                    mPaintProgress);
        } else {
            // -90 starts at twelve o'clock; progress 25 sweeps 90 degrees.
            canvas.drawArc(rectF,
                    -90,
                    360 * (progress / 100f),
                    false,
                    mPaintProgress);
        }
    }


    /**
     * 触摸事件监听
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                progress = 0;
                down();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                up();
                break;
        }

        // Returning true keeps the view receiving the rest of the gesture, including the UP that
        // stops the chain.
        return true;
    }

    private void down() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A step already posted when up runs turns -10 into -9, fails the range test and
                // ends the chain; a full hold takes about 100 × 16 ms.
                progress++;
                invalidate();
                if (progress > 0 && progress < 100) {
                    down();
                }
                if (callback != null && progress == 100) {
                    callback.onProgress100();
                    invalidate();
                }
            }
        }, 16);
    }

    private void up() {
        progress = -10;
        invalidate();
    }

    /**
     * The first argument is the background disc colour and the second the ring colour; both are
     * parsed on each draw, so a bad string throws at that point.
     */
    public void setColor(String noProColor, String proColor) {
        ringColor = proColor;
        ringNoProColor = noProColor;
        invalidate();
    }

    public interface ProgressCallback {
        void onProgress100();
    }
}
