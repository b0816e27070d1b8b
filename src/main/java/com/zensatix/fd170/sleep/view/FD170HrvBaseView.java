/*
 * Base view for the HRV charts. It extends the Bezier chart base with a blue, anti-aliased 1dp
 * stroke paint and a reusable Path for subclasses to draw curves. It also recolours the inherited
 * guide line to the same blue and turns on the right-hand labels.
 */
package com.zensatix.fd170.sleep.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.BezierBaseView;
import com.zensatix.fd170.R;

public class FD170HrvBaseView extends BezierBaseView {

    private final static String TAG = "HrvBaseView";

    /**
     * 画笔1
     */
    public Paint pathPaint;
    public Path mPath;

    public FD170HrvBaseView(Context context) {
        super(context);
        init();
    }

    public FD170HrvBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170HrvBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void init() {
        super.init();
        // Each constructor calls init after super, so pathPaint and mPath exist before the first
        // draw. Subclasses may restyle or replace them.
        pathPaint = new Paint();
        pathPaint.setColor(getResources().getColor(R.color.color3A99FF));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);       //抗锯齿
        pathPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));

        mPath = new Path();

        // guideLinePaint belongs to the superclass; only its colour changes here.
        guideLinePaint.setColor(getResources().getColor(R.color.color3A99FF));

        //右标签
        needDrawRightText = true;

    }


}
