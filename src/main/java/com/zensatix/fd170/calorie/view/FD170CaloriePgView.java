/*
 * Draws a horizontal capsule progress bar made of up to four coloured segments. onMeasure sets the
 * end caps to semicircles of half the view height and keeps the straight run between them. While
 * isEmpty holds, onDraw fills the whole capsule in one colour. Otherwise it lays the four rates
 * end to end along the straight run. Call setRates with at least four values before
 * setEmpty(false). The rates are fractions of the straight run, so they fill it exactly only when
 * they sum to 1.
 */
package com.zensatix.fd170.calorie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;

public class FD170CaloriePgView extends View {

    private static final String TAG = "CaloriePgView";
    public Context mContext;

    public FD170CaloriePgView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public FD170CaloriePgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public FD170CaloriePgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public int widthSpecSize = 0;
    public int heightSpecSize = 0;

    public float startY = 0;
    public float stopY = 0;

    public float startX = 0;
    public float stopX = 0;

    public float useX = 0;
    public float useStartX = 0;
    public float useStopX = 0;

    private float stopX1 = 0;
    private float stopX2 = 0;
    private float stopX3 = 0;
    private float stopX4 = 0;

    public Paint pgPaint = new Paint();
    /**
     * This radius only holds until onMeasure replaces it with half the measured height.
     */
    public float arcR = StepUtil.dp2px(getResources(), 4);

    private float[] rates;
    /**
     * Starts true, so the single-colour capsule is drawn until setEmpty(false) is called.
     */
    private boolean isEmpty = true;

    public void setRates(float[] rates) {
        this.rates = rates;
    }


    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    private void init() {
        pgPaint.setColor(getResources().getColor(R.color.colorFF7757));
        pgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pgPaint.setAntiAlias(true);
        pgPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The segment ends are cleared on every frame; only the non-empty branch recomputes and
        // uses them.
        stopX1 = 0;
        stopX2 = 0;
        stopX3 = 0;
        stopX4 = 0;
        if (isEmpty) {
            pgPaint.setColor(getResources().getColor(R.color.colorFF7757));
            // The left cap is the left half (90° sweeping 180°) of an oval running from startX to
            // useStartX + arcR, which is exactly one circle wide.
            canvas.drawArc(startX, startY, useStartX + arcR, stopY, 90, 180, false, pgPaint);
            canvas.drawRect(useStartX, startY, useStopX, stopY, pgPaint);
            canvas.drawArc(useStopX - arcR, startY, useStopX + arcR, stopY, -90, 180, false, pgPaint);
        } else {
            // The left cap takes the colour of the first non-zero rate, so it matches the segment
            // it touches.
            if (rates[0] != 0) {
                pgPaint.setColor(getResources().getColor(R.color.colorEF570B));
            } else if (rates[1] != 0) {
                pgPaint.setColor(getResources().getColor(R.color.colorFBEA3F));
            } else if (rates[2] != 0) {
                pgPaint.setColor(getResources().getColor(R.color.color14CFD6));
            } else if (rates[3] != 0) {
                pgPaint.setColor(getResources().getColor(R.color.color15D614));
            }
            canvas.drawArc(startX, startY, useStartX + arcR, stopY, 90, 180, false, pgPaint);
            // The ends are cumulative. Width 200 and height 20 give arcR 10, useStartX 10 and useX
            // 180. Rates {0.5, 0.25, 0, 0.25} then give ends 100, 145, 145 and 190.
            stopX1 = useStartX + rates[0] * useX;
            stopX2 = useStartX + (rates[0] + rates[1]) * useX;
            stopX3 = useStartX + (rates[0] + rates[1] + rates[2]) * useX;
            stopX4 = useStartX + (rates[0] + rates[1] + rates[2] + rates[3]) * useX;
            // Zero-rate segments are skipped, so an empty segment leaves no sliver between its
            // neighbours.
            if (rates[0] != 0) {
                pgPaint.setColor(getResources().getColor(R.color.colorEF570B));
                canvas.drawRect(useStartX, startY, stopX1, stopY, pgPaint);
            }
            if (rates[1] != 0) {
                pgPaint.setColor(getResources().getColor(R.color.colorFBEA3F));
                canvas.drawRect(stopX1, startY, stopX2, stopY, pgPaint);
            }
            if (rates[2] != 0) {
                pgPaint.setColor(getResources().getColor(R.color.color14CFD6));
                canvas.drawRect(stopX2, startY, stopX3, stopY, pgPaint);
            }
            if (rates[3] != 0) {
                pgPaint.setColor(getResources().getColor(R.color.color15D614));
                canvas.drawRect(stopX3, startY, stopX4, stopY, pgPaint);
            }
            // The right cap takes the colour of the last non-zero rate, which is the segment that
            // ends at the cap.
            if (rates[3] != 0) {
                pgPaint.setColor(getResources().getColor(R.color.color15D614));
            } else if (rates[2] != 0) {
                pgPaint.setColor(getResources().getColor(R.color.color14CFD6));
            } else if (rates[1] != 0) {
                pgPaint.setColor(getResources().getColor(R.color.colorFBEA3F));
            } else if (rates[0] != 0) {
                pgPaint.setColor(getResources().getColor(R.color.colorEF570B));
            }
            // The right cap is the right half (-90° sweeping 180°) of a circle centred on
            // useStopX.
            canvas.drawArc(useStopX - arcR, startY, useStopX + arcR, stopY, -90, 180, false, pgPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division: an odd height of 21 gives a radius of 10.
        arcR = heightSpecSize / 2;

        startX = 0;
        stopX = widthSpecSize;
        useStartX = arcR;
        // Because startX is 0, useStopX is the width minus one radius. This leaves useX as the
        // width minus two radii.
        useStopX = startX + stopX - arcR;
        useX = useStopX - useStartX;

        startY = 0;
        stopY = heightSpecSize;
    }
}
