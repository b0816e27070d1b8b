/*
 * Adds what the temperature charts share on top of the base grid drawing: osPaint, and the scratch
 * coordinates osStartX to osStopY that subclasses overwrite for each bar or dot. When osRightTexts
 * is set, each measure passes it to setLineRate.
 */
package com.zensatix.fd170.temperature.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.BezierBaseView;
import com.zensatix.fd170.R;

public class FD170TemperatureBaseView extends BezierBaseView {
    private static final String TAG = "OsBaseView";
    /**
     * Scratch bounds of the shape being drawn. Subclasses reset them for each item, so their
     * values between draws carry no meaning.
     */
    public float osStartX = 0;
    public float osStartY = 0;
    public float osStopX = 0;
    public float osStopY = 0;
    public Paint osPaint;
    private float[] osRightTexts;

    public FD170TemperatureBaseView(Context context) {
        super(context);
        init();
    }

    public FD170TemperatureBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170TemperatureBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOsRightTexts(float[] osRightTexts) {
        this.osRightTexts = osRightTexts;
    }

    /**
     * Every constructor calls init(), and a subclass override runs here through dynamic dispatch.
     * Each call makes a new osPaint, so a repeated init() drops earlier colour settings on it.
     */
    @Override
    public void init() {
        super.init();
        guideLinePaint.setColor(getResources().getColor(R.color.color999999));
        osPaint = new Paint();
        osPaint.setColor(getResources().getColor(R.color.colorOsDot));
        osPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        osPaint.setAntiAlias(true);
        osPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        needDrawRightText = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (osRightTexts != null) {
            setLineRate(osRightTexts);
        }
    }
}
