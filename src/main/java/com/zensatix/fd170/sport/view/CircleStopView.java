/*
 * Hold-to-stop button driven by a Handler message loop. While the button is pressed, each 16 ms
 * message raises progress by one, and the view draws a long-press image with an arc swept in
 * proportion. If released before 100, messages lower progress by one every 16 ms until 0; progress
 * then becomes -10 and the stop image shows. Every step passes progress to ProgressCallback. A
 * release at 100 returns straight to the stop image with no callback, and each step removes
 * pending messages so one direction runs at a time.
 */
package com.zensatix.fd170.sport.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zensatix.fd170.R;

public class CircleStopView extends View {

    private int ringRadius;

    private int ringColor = Color.RED; //进度条颜色

    private int viewCenterX;   //中心点位置x

    private int viewCenterY;    //中心点位置y

    int viewWidth;

    int viewHeight;

    /**
     * Starts at 0, so before setSize or a touch the long-press image shows with an empty arc; any
     * negative value selects the stop image.
     */
    private int progress; //进度

    private boolean isMeasure;//是否需要测量自身

    private RectF rectF = new RectF();
    private ProgressCallback callback;
    private Bitmap bitmap;
    int minLength;


    public CircleStopView(Context context) {
        super(context);
    }

    //自定义属性时 必须写两个参数的构造器
    public CircleStopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleStopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isMeasure) {//获取宽高
            getWidthAndHeight();
            isMeasure = true;
        }
        drawProgressCircle(canvas);
    }

    private void drawProgressCircle(Canvas canvas) {
        //绘制画笔
        Paint mPaintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintProgress.setStyle(Paint.Style.STROKE);        //设置画笔的模式为空心（Style:空心FILL 实心）
        mPaintProgress.setAntiAlias(true);//抗锯齿，防止绘制出来的圆会有不光滑的地方
        mPaintProgress.setStrokeWidth(5);          //设置画笔的宽度
        mPaintProgress.setColor(ringColor);
        //画圆弧
        if (progress < 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stop);
            // The radius is reset from the image width on every draw, so the drawn size follows
            // the image rather than the view, and the same half-width offsets the image
            // vertically.
            ringRadius = bitmap.getWidth() / 2;
            canvas.drawBitmap(bitmap, viewCenterX - ringRadius, viewCenterY - ringRadius, mPaintProgress);

        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.longpress);
            ringRadius = bitmap.getWidth() / 2;
            canvas.drawBitmap(bitmap, viewCenterX - ringRadius, viewCenterY - ringRadius, mPaintProgress);
            // The arc sits 2 px inside the image edge; progress 50 sweeps 180 degrees clockwise
            // from twelve o'clock.
            canvas.drawArc(viewCenterX - ringRadius + 2,
                    viewCenterY - ringRadius + 2,
                    viewCenterX + ringRadius - 2,
                    viewCenterY + ringRadius - 2,
                    -90,
                    (((float) progress / 100) * 360),
                    false,
                    mPaintProgress);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //获取自身的宽高
    private void getWidthAndHeight() {
        // Read only on the first draw, so setSize affects centring only if it is called before
        // then.
        if (bitmapHeight != 0) {
            viewHeight = bitmapHeight;
        } else {
            viewHeight = getHeight();
        }
        viewWidth = getWidth();      //画布的宽度

        viewCenterX = viewWidth / 2;

        viewCenterY = viewHeight / 2;

        minLength = viewHeight > viewWidth ? viewWidth / 2 : viewHeight / 2;

        ringRadius = minLength - minLength / 15;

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
                // A press during the backward run resumes upward from the current value: released
                // at 60 and drained to 45, a new press continues from 46.
                if (progress < 0) {
                    progress = 0;
                }
                down();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                up();
                break;
        }

        return true;
    }

    private final int down = 10001;
    private final int up = 10002;
    private int bitmapHeight;

    public void setSize(int h) {
        // -1 puts the view in its rest state, so the stop image is drawn.
        progress = -1;
        bitmapHeight = h;
        invalidate();
    }

    /**
     * Built with no looper argument, so it runs on the thread that creates the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == down) {
                handler.removeMessages(up);
                handler.removeMessages(down);
                down();
            } else if (msg.what == up) {
                handler.removeMessages(up);
                handler.removeMessages(down);
                up();
            }
        }
    };

    private void down() {
        progress++;
        invalidate();
        // Scheduling stops at 100, so progress stays 100 until release.
        if (progress > 0 && progress < 100) {
            handler.removeMessages(up);
            handler.sendEmptyMessageDelayed(down, 16);
        }
        if (callback != null) {
            callback.onProgress(progress);
            if (progress == 100) {
                invalidate();
            }
        }
    }

    private void up() {
        if (progress != 100) {
            // Released at 30, the callback receives 29, 28, and so on down to 0; the step to 0
            // schedules nothing more.
            progress--;
            invalidate();
            if (progress > 0 && progress < 100) {
                handler.removeMessages(down);
                handler.sendEmptyMessageDelayed(up, 16);
            }
            if (callback != null) {
                callback.onProgress(progress);
                // The reset to -10 sits inside the callback check; with no callback, progress
                // stays 0 and the long-press image remains.
                if (progress == 0) {
                    progress = -10;
                    invalidate();
                }
            }
        } else {
            progress = -10;
            invalidate();
        }
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    public interface ProgressCallback {
        void onProgress(int progress); //0-100
    }
}
