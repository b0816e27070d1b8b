/*
 * Sets up the paints shared by the distance chart views: it recolours the inherited guide-line
 * paint, creates a filled, anti-aliased bar paint, and records the pixel height of a digit in
 * textPaint. Subclasses overwrite the public step coordinate fields for each bar as they draw.
 */
package com.zensatix.fd170.distance.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.BezierBaseView;
import com.zensatix.fd170.R;

public class DistanceBaseView extends BezierBaseView {

    private final static String TAG = DistanceBaseView.class.getSimpleName();
    public Paint stepPaint;      //步数柱状图画笔
    public int stepStartX = 0;      //画步数矩形的左上角点X
    public int stepStartY = 0;        //画步数矩形的左上角点Y
    public int stepStopX = 0;      //画步数矩形的右下角点X
    public int stepStopY = 0;        //画步数矩形的右下角点Y
    public int textHeight = 0;

    public DistanceBaseView(Context context) {
        super(context);
        init();
    }
    public DistanceBaseView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }
    public DistanceBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init();
    }

    @Override
    public void init(){
        super.init();
        guideLinePaint.setColor(getResources().getColor(R.color.color77E489));

        stepPaint = new Paint();    //初始化画笔
        stepPaint.setColor(getResources().getColor(R.color.color9EDE59));
        stepPaint.setStyle(Paint.Style.FILL_AND_STROKE);    //设置为实心

        stepPaint.setAntiAlias(true);   //防止锯齿现象
        stepPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));  //设置画笔粗细

        needDrawRightText = true;

        // The bounds of a single "0" glyph give the height of a digit for textPaint's current
        // size.
        Rect rect = new Rect();
        textPaint.getTextBounds("0",0,1,rect);
        textHeight = rect.height();
    }
}
