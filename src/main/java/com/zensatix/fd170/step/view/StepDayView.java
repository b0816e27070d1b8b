/*
 * Draws one day's steps as bars at 48 evenly spaced positions under five time labels from 00:00 to
 * 00:00. A vertical guide line is drawn at touchX. onMeasure sets the label and bar spacing and
 * places touchX at bar initIndex, and redirectTouchX snaps touchX onto the nearest bar position.
 * onDraw highlights the bar under touchX, reports its index through onTouchCallBack, and raises
 * labels near touchX along a bump.
 */
package com.zensatix.fd170.step.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.step.fragment.StepDayFragment;

import java.util.ArrayList;
import java.util.List;

public class StepDayView  extends  StepBaseView{
    private static final String TAG = "StepDayView";
    /**
     * Stays null until setStepDayInfoList is called; onDraw skips the bars while it is null. Each
     * entry's draw rate is read as a fraction from 0 to 1 of the chart height.
     */
    private List<StepDayFragment.StepDayInfo> stepDayInfoList;

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * Called with no null check whenever touchX lies over a bar, so it must be set before the view
     * draws bars.
     */
    private StepDayView.onTouchCallBack onTouchCallBack ;


    public StepDayView(Context context) {
        super(context);
    }

    public StepDayView(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public StepDayView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public   void setStepDayInfoList(List<StepDayFragment.StepDayInfo> stepDayInfoList){
        if (stepDayInfoList!=null){
            this.stepDayInfoList = stepDayInfoList;
        }else{
            this.stepDayInfoList = new ArrayList<>();
        }
    }

    @Override
    public void init() {
        super.init();
        // Five labels give four equal gaps, which onMeasure uses for textInterval.
        String[] sleepTime = {"00:00","06:00", "12:00","18:00", "00:00"};
        this.setSleepTime(sleepTime);

        // The width of one "00:00" label, used to centre each label on its position.
        timeWidth = textPaint.measureText("00:00");
        rectWidth =  StepUtil.dp2px(getResources(),2);
    }

    @Override
    protected void onDraw( Canvas canvas) {
        super.onDraw(canvas);
        //draw text
        if ( sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                // textBottom is the label's centre x, and textLeft shifts the label left by half
                // its width so it sits centred.
                float textLeft = (int) (startX - timeWidth / 2) + textInterval * i;
                float textBottom = startX + textInterval * i;

                if (Math.abs(textBottom - timeWidth / 2) <= touchX && Math.abs(textBottom + timeWidth / 2) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                // A label within one textInterval of touchX is drawn at textY_Min + distance ×
                // bezierY × 2 / textInterval. Distance 0 gives textY_Min, half an interval gives
                // textY_Min + bezierY, and further labels sit at textY_Max.
                if (Math.abs(textBottom - touchX) < textInterval || Math.abs(touchX - textBottom) < textInterval) {
                    float useY = Math.abs(textBottom - touchX);
                    float drawTextY = textY_Min + useY * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], textLeft, drawTextY, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], textLeft, textY_Max, textPaint);
                }
            }
        }

        //draw bars
        if (  stepDayInfoList!= null) {
            // The loop runs one step past the list size. That extra position can be hit-tested and
            // reported to the callback, but no bar is drawn for it.
            for (int i = 0; i < stepDayInfoList.size()+1; i++) {
                // Each bar is rectWidth (2 dp) wide, centred on startX + rectInterval × i.
                stepStartX = (int) ((int) (startX - rectWidth / 2) + rectInterval * i);
                stepStopX = (int) ((int) (startX + rectWidth / 2) + rectInterval * i);

                if (stepStartX <= touchX && stepStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    stepPaint.setColor(getResources().getColor(R.color.color7ED221));
                } else {
                    stepPaint.setColor(getResources().getColor(R.color.color9EDE59));
                }

                if (i != stepDayInfoList.size() ) {
                    float drawStepRate ;
                    stepStopY = line5_Y;
                    drawStepRate = stepDayInfoList.get(i).getDrawStepRate();
                    // A rate of 0 gives zero height at line5_Y and 1 reaches line1_Y. For example,
                    // 0.5 stops halfway between them.
                    stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * drawStepRate);
                    canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);

                    if (drawStepRate != 0) {
                        // A half-circle of diameter rectWidth rounds the bar's top, and it is
                        // skipped for empty bars.
                        canvas.drawArc(stepStartX, stepStartY - rectWidth / 2,
                                stepStopX, stepStartY + rectWidth / 2,
                                -180, 180, false, stepPaint);
                    }
                }
            }
        }
        // The guide line extends 20% of line_Y above the top line and below the bottom line.
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2)
                , touchX, (float) (line5_Y + line_Y * 0.2), guideLinePaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 48 bar positions span 47 gaps between startX and stopX.
        textInterval = (stopX - startX)/(sleepTime.length-1);
        rectInterval = (stopX - startX) / 47f;
        touchX = startX + rectInterval*initIndex;
    }

    // snaps touchX to the nearest of the 48 bar positions
    @Override
   public  void redirectTouchX(String[] sleepTime){
        // The start distance of 10000 px exceeds any gap expected on screen. The strict comparison
        // keeps the earlier position on a tie, and the int cast truncates the snapped x.
        float distance1 = 10000;
        float closeX = 0;
        float x;
        for (int i = 0; i < 48; i++) {
            x = startX + rectInterval * i;
            if (distance1 > Math.abs(touchX - x)) {
                distance1 = Math.abs(touchX - x);
                closeX = x;
            }
        }
        touchX = (int) closeX;
    }

    public interface onTouchCallBack{
        public void mPosition(int position);
    }
}
