/*
 * Extends the Bezier chart view with a paint for blood pressure marks and turns on the right-side
 * text in init. Texts given to setOsRightTexts are applied through setLineRate only at the next
 * measure pass, not when they are set.
 */
package com.zensatix.fd170.ZY017BloodPressure.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;

public class BPBaseView extends BezierBaseView {

    private static final String TAG = "OsBaseView";
    public float osStartX = 0, osStartY = 0, osStopX = 0, osStopY = 0;
    public int lowStartY = 0;

    public Paint osPaint;

    public void setOsRightTexts(float[] osRightTexts) {
        this.osRightTexts = osRightTexts;
    }

    private float[] osRightTexts;

    public BPBaseView(Context context) {
        super(context);
        init();
    }

    public BPBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BPBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor calls this, so a subclass override runs before that subclass's own field
     * initializers.
     */
    @Override
    public void init() {
        super.init();
        osPaint = new Paint();
        osPaint.setColor(getResources().getColor(R.color.colorOsDot));
        osPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        osPaint.setAntiAlias(true);
        // The stroke width is given in dp and converted to pixels for the screen.
        osPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1.0F));
        needDrawRightText = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != osRightTexts) {
            setLineRate(osRightTexts);
        }
    }
}
