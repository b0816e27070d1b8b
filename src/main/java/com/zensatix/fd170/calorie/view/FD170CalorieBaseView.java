/*
 * Shared base for the calorie day, week and month bar charts. Each constructor runs init, which
 * adds a bar paint and a guide-line colour on top of the Bezier base view, turns on the right-hand
 * text and records a digit's height. Subclasses override init and call super first.
 */
package com.zensatix.fd170.calorie.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.BezierBaseView;
import com.zensatix.fd170.R;

public class FD170CalorieBaseView extends BezierBaseView {

    private static final String TAG = "CalorieBaseView";

    public FD170CalorieBaseView(Context context) {
        super(context);
        init();
    }

    public FD170CalorieBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170CalorieBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Scratch coordinates for the bar being drawn; subclasses overwrite all four for every bar
     * inside onDraw.
     */
    public int stepStartX = 0;
    public int stepStartY = 0;
    public int stepStopX = 0;
    public int stepStopY = 0;
    public Paint stepPaint;
    public int textHeight = 0;//用来测量字体高度

    @Override
    public void init() {
        super.init();
        guideLinePaint.setColor(getResources().getColor(R.color.colorFF7757));
        stepPaint = new Paint();
        stepPaint.setColor(getResources().getColor(R.color.color9EDE59));
        stepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        stepPaint.setAntiAlias(true);
        stepPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        needDrawRightText = true;//需要绘制右边的字
        Rect rect = new Rect();
        // The pixel bounds of the glyph "0" at the current text size give the height stored below.
        textPaint.getTextBounds("0", 0, 1, rect);
        textHeight = rect.height();
    }
}
