/*
 * Draws a horizontal temperature bar split into low, normal and high coloured segments with
 * rounded ends, and places a triangle marker above the bar at the current temperature. onMeasure
 * works out all geometry in pixels from the measured size and loads the scaled marker bitmap.
 * onDraw only reads those fields plus tempValue, so measuring has to happen before drawing. The
 * reading is mapped linearly onto one of three bands: 34 to 35, above 35 to 37.2, and above 37.2
 * to 42.
 */
package com.zensatix.common.function.editcard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.R;
import com.zensatix.common.utils.StepUtil;

/**
 * @ClassName CardTempView
 * @Description 体温实时显示图
 */
public class CardTempView extends View {
    private static final String TAG = "CardTempView";
    public Context mContext;

    /**
     * Raw measured size in pixels, kept from the last onMeasure pass.
     */
    public int widthSpecSize = 0;
    public int heightSpecSize = 0;
    /**
     * Top and bottom of the bar, a band 2*arcR tall centred vertically.
     */
    public float startY = 0;
    public float stopY = 0;
    public float startX = 0;

    /**
     * Horizontal extents of the three segments, laid out left to right with a 5 px gap between
     * neighbours.
     */
    public float lowStartX = 0;
    public float lowStopX = 0;
    public float centerStartX = 0;
    public float centerStopX = 0;
    public float highStartX = 0;
    public float highStopX = 0;

    /**
     * Segment widths in pixels; onDraw multiplies a reading's fraction of its band by these to
     * place the marker.
     */
    public float lowLength = 0;
    public float centerLength = 0;
    public float highLength = 0;

    /**
     * stopX sits at 80% of the width. useX is the 70% span shared out 12.5% / 25% / 62.5% among
     * the segments.
     */
    public float stopX = 0;
    public float useX = 0;

    //低体温颜色
    public Paint lowPaint = new Paint();
    //高体温颜色
    public Paint highPaint = new Paint();
    public Paint centerPaint = new Paint();

    /**
     * Radius in pixels of the rounded bar ends; it also sets the bar thickness and the 2*arcR
     * square marker size.
     */
    public float arcR = 10;

    public Bitmap tranigleBitmap;


    /**
     * 获取温度传感器参数
     */
    double tempValue = 0;

    public CardTempView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CardTempView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CardTempView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    //更新温度动态修改数据
    public void setTempValue(double tempValue) {
        // The value is only stored here; onDraw reads it, so the marker moves on the next draw
        // pass.
        this.tempValue = tempValue;
    }

    //颜色配置
    private void init() {
        lowPaint.setColor(getResources().getColor(R.color.colorSleepLinXin));
        lowPaint.setStyle(Paint.Style.FILL_AND_STROKE); //设置画笔模式为填充
        lowPaint.setAntiAlias(true);
        lowPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        centerPaint.setColor(getResources().getColor(R.color.color44d7b6));
        centerPaint.setStyle(Paint.Style.FILL_AND_STROKE); //设置画笔模式为填充
        centerPaint.setAntiAlias(true);
        centerPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        highPaint.setColor(getResources().getColor(R.color.colorff5151));
        highPaint.setStyle(Paint.Style.FILL_AND_STROKE); //设置画笔模式为填充
        highPaint.setAntiAlias(true);
        highPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

    }


    //三角形动态获取改制
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mContext.getResources().getColor(R.color.colorFFFFFF));
        //低设置
        canvas.drawArc(startX, startY, startX + arcR * 2, stopY, 90, 180, false, lowPaint);
        canvas.drawRect(lowStartX, startY, lowStopX, stopY, lowPaint);
        //中设置
        canvas.drawRect(centerStartX, startY, centerStopX, stopY, centerPaint);
        //高设置
        canvas.drawRect(highStartX, startY, highStopX, stopY, highPaint);
        // Right cap: the oval is centred on highStopX, and the -90 to 90 degree sweep draws its
        // right half.
        canvas.drawArc(highStopX - arcR, startY, highStopX + arcR, stopY, -90, 180, false, highPaint);


        //绘制动态值，通过tempValue绘制图片
        //左侧1、低温
        if (tempValue >= 34 && tempValue <= 35) {
            float startX_use = (float) (lowStartX + ((tempValue - 34) / (float) 1) * lowLength - arcR);
            canvas.drawBitmap(tranigleBitmap, startX_use, startY - arcR * 2, lowPaint);
        }
        //中间2、正常
        if (tempValue > 35 && tempValue <= 37.2) {
            // Example with width 1000: centerStartX is 202.5 and centerLength is 175. A reading of
            // 36.6 gives (36.6-35.1)/2.1*175 = 125, so the bitmap's left edge is 202.5+125-10 =
            // 317.5.
            float startX_use = (float) (centerStartX + (tempValue - 35.1f) / (float) 2.1 * centerLength - arcR);
            canvas.drawBitmap(tranigleBitmap, startX_use, startY - arcR * 2, lowPaint);
        }
        //右侧3、高温
        if (tempValue > 37.2 && tempValue <= 42) {
            float startX_use = (float) (highStartX + ((tempValue - 37.3f) / (float) 4.7) * highLength - arcR);
            canvas.drawBitmap(tranigleBitmap, startX_use, startY - arcR * 2, lowPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Worked layout for width 1000: startX 100, stopX 800, useX 700; low runs 110 to 197.5,
        // centre 202.5 to 377.5, high 382.5 to 820.
        startX = (widthSpecSize * 1) / (float) 10.0;
        stopX = (widthSpecSize * 8) / (float) 10.0;
        useX = stopX - startX;


        startY = ((heightSpecSize * 2) / (float) 4.0) - arcR;
        stopY = ((heightSpecSize * 2) / (float) 4.0) + arcR;


        // The offset of arcR leaves room for the left cap's half-circle between startX and
        // lowStartX.
        lowStartX = startX + arcR;
        lowStopX = lowStartX + (float) (useX * 0.125);

        centerStartX = lowStopX + (float) 5.0;
        centerStopX = centerStartX + (float) (useX * 0.25);

        highStartX = centerStopX + (float) 5.0;
        highStopX = highStartX + (float) (useX * 0.625);


        lowLength = lowStopX - lowStartX;
        centerLength = centerStopX - centerStartX;
        highLength = highStopX - highStartX;


        // The marker bitmap is created and scaled on every measure pass, and onDraw depends on it
        // existing.
        tranigleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.triangle);
        tranigleBitmap = Bitmap.createScaledBitmap(tranigleBitmap, (int) (arcR * 2), (int) arcR * 2, true);
    }
}
