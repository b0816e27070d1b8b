/*
 * Extends BezierBaseView with three paints that share one green colour: bars, a dashed goal line
 * and the goal label. It also adds public bar-coordinate and goal fields that subclasses such as
 * StepDayView set while drawing. Each constructor calls init after the base constructor, so the
 * paints exist before any draw.
 */
package com.zensatix.fd170.step.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.BezierBaseView;
import com.zensatix.fd170.R;

public class StepBaseView extends BezierBaseView {
    private static final String TAG = "StepBaseView";
    public Paint goalPaint;
    public Paint goalTextPaint;
    public Paint stepPaint;

    /**
     * Scratch coordinates for the bar being drawn, which subclasses overwrite for each bar in
     * onDraw.
     */
    public int stepStartX = 0, stepStartY = 0;
    public int stepStopX = 0, stepStopY = 0;
    public int goalTextWidth =0 ,goalTextHeight =0 ;

    /**
     * Goal state that is set only through the setters below.
     */
    public float goalRate;
    public int goal_Y;
    public  String goal_text;

    public StepBaseView(Context context) {
        super(context);
    init();
    }

    public StepBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    init();
    }

    public StepBaseView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    init();
    }
    public  void setGoal_text(String goal_text){
        this.goal_text = goal_text;
    }
    public void setGoal_Y(int goal_Y) {
        this.goal_Y = goal_Y;
    }

    public void setGoalRate(float goalRate) {
        this.goalRate = goalRate;
    }



    @Override
    public void init() {
        // super.init runs before the inherited guideLinePaint and dashPathEffect are used below.
        super.init();
        guideLinePaint.setColor(getResources().getColor(R.color.color9EDE59));

        //init stepPaint
        stepPaint = new Paint();
        stepPaint.setColor(getResources().getColor(R.color.color9EDE59));
        stepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        stepPaint.setAntiAlias(true);
        // A stroke width of 0 px gives Android's hairline stroke.
        stepPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        //init goalPaint
        goalPaint = new Paint();
        goalPaint.setPathEffect(dashPathEffect);
        goalPaint.setColor(getResources().getColor(R.color.color9EDE59));

        goalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        goalPaint.setAntiAlias(true);
        goalPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        //init goalText
        goalTextPaint = new Paint();
        goalTextPaint.setColor(getResources().getColor(R.color.color9EDE59));
        goalTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        goalTextPaint.setAntiAlias(true);
        goalTextPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        goalTextPaint.setTextSize(StepUtil.dp2px(getResources(), 10));
        needDrawRightText = true;
        Rect goalTextRect = new Rect();
        // The height of "0" at 10 dp is the goal label height; goalTextWidth is left at 0.
        goalTextPaint.getTextBounds("0",0,1,goalTextRect);
        goalTextHeight = goalTextRect.height();
    }
}
