/*
 * Sets up the shared paints and path that the pressure charts draw with, on top of the bezier base
 * chart. It creates a grey 1 dp stroke for line paths, a filled background paint and one reusable
 * Path. It also recolours the guide line green and turns on right-side labels. Callers can hand in
 * an array of right-axis values, which is passed to setLineRate on each measure pass once set.
 */
package com.zensatix.fd170.pressure.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;

public class FD170PressureBaseView extends FD170PreBezierBaseView {
    private static final String TAG = "PressureBaseView";

    public Paint pathPaint;
    public Paint pBgPaint;
    public Path mPath;

    public FD170PressureBaseView(Context context) {
        super(context);
        init();
    }

    public FD170PressureBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170PressureBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stays null until setPRightTexts is called, and while it is null onMeasure skips setLineRate.
     */
    private float[] pRightTexts;

    /**
     * Only the array reference is stored, and it is applied on the next measure pass, not at once.
     */
    public void setPRightTexts(float[] pRightTexts) {
        this.pRightTexts = pRightTexts;
    }

    @Override
    public void init() {
        super.init();
        guideLinePaint.setColor(getResources().getColor(R.color.colorDotGreen));
        needDrawRightText = true;
        pathPaint = new Paint();
        pathPaint.setColor(getResources().getColor(R.color.colorD3D3D3));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);
        pathPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));
        pBgPaint = new Paint();
        pBgPaint.setColor(getResources().getColor(R.color.colorFDE1CE));
        pBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pBgPaint.setAntiAlias(true);
        pBgPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));
        mPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The values are applied after the parent's measure pass on every measure, so they are
        // reapplied whenever the view is laid out again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pRightTexts != null) {
            setLineRate(pRightTexts);
        }
    }

}
