/*
 * Base chart view for the heart-rate screens. It extends the Bezier chart base, gives the
 * inherited guide-line paint its own colour, creates a filled, anti-aliased paint for the
 * heart-rate dots that subclasses draw with, and turns on the right-side axis text.
 */
package com.zensatix.fd170.heartrate.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.BezierBaseView;
import com.zensatix.fd170.R;

public class FD170HrBaseView extends BezierBaseView {
    private static final String TAG = "HrBaseView";
    public int hrStartX = 0;
    public int hrStartY = 0;
    public int hrStopX = 0;
    public int hrStopY = 0;
    public Paint hrPaint;

    public FD170HrBaseView(Context context) {
        super(context);
        // Java dispatches this init call to a subclass override if one exists. A subclass that
        // also calls init in its own constructor therefore runs its setup twice.
        init();
    }

    public FD170HrBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170HrBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void init() {
        super.init();
        //引导线
        guideLinePaint.setColor(getResources().getColor(R.color.colorEF5E5E));
        //心率点点
        hrPaint = new Paint();
        hrPaint.setColor(getResources().getColor(R.color.colorF38686));
        hrPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        hrPaint.setAntiAlias(true);
        // A stroke width of 0 makes Android draw a one-pixel hairline, so the size of each dot
        // comes from the radius it is drawn with.
        hrPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        needDrawRightText = true;
    }

}
