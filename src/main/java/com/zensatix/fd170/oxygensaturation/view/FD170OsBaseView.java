/*
 * Shared base for the oxygen-saturation charts, built on BezierBaseView: it sets the guide line
 * colour, creates the filled dot paint and turns on right-axis text. On each measure it reapplies
 * the stored axis values as line rates. Each constructor calls init, which subclasses override, so
 * an override runs while the object is still being constructed.
 */
package com.zensatix.fd170.oxygensaturation.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.BezierBaseView;
import com.zensatix.fd170.R;

/**
 * 描述：血氧view父类
 */
public class FD170OsBaseView extends BezierBaseView {
    private static final String TAG = "OsBaseView";
    public Paint osPaint;

    /**
     * Public point coordinates that subclasses set while drawing each dot.
     */
    public float osStartX = 0, osStartY = 0;
    
    public float osStopX = 0, osStopY = 0;

    private float osRightTexts[];

    public FD170OsBaseView(Context context) {
        super(context);
        init();
    }

    public FD170OsBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170OsBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOsRightTexts(float osRightTexts[]) {
        this.osRightTexts = osRightTexts;
    }


    @Override
    public void init() {
        super.init();
        guideLinePaint.setColor(getResources().getColor(R.color.color999999));
        osPaint = new Paint();
        osPaint.setColor(getResources().getColor(R.color.colorOsDot));
        osPaint.setStyle(Paint.Style.FILL_AND_STROKE);//画笔属性是FILL_AND_STROKE
        osPaint.setAntiAlias(true);
        osPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));
        //右侧轴是否需要绘制文字
        needDrawRightText = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs only after setOsRightTexts has been called; otherwise the line rates set
        // elsewhere are left as they are.
        if (osRightTexts != null) {
            setLineRate(osRightTexts);
        }
    }
}
