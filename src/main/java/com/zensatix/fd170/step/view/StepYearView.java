/*
 * Draws a twelve-column step bar chart on StepBaseView, with labels "1" to "12" and bars from the
 * list given to setStepMonthInfoList. onMeasure spaces the columns evenly between startX and stopX
 * and puts touchX on column initIndex. onDraw lifts labels close to touchX, scales each bar by its
 * rate and reports the bar under touchX through the callback. redirectTouchX snaps touchX to the
 * nearest of the twelve column centres.
 */
package com.zensatix.fd170.step.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.step.fragment.StepYearFragment;

import java.util.ArrayList;
import java.util.List;

public class StepYearView extends StepBaseView {


    private static final String TAG = "StepYearView";

    private onTouchCallBack onTouchCallBack;

    /**
     * The setter replaces a null list with an empty one, so only an unset list skips the bar loop.
     */
    private List<StepYearFragment.StepMonthInfo> stepMonthInfoList;

    /**
     * Receives the index of the bar under touchX, and is called on every redraw while the guide
     * line stays on it.
     */
    public interface onTouchCallBack {
        void mPosition(int position);
    }

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }
    public StepYearView(Context context) {
        super(context);
        init();
    }

    public StepYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StepYearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setStepMonthInfoList(List<StepYearFragment.StepMonthInfo> stepMonthInfoList){
        if(stepMonthInfoList != null) {
            this.stepMonthInfoList = stepMonthInfoList;
        } else {
            this.stepMonthInfoList = new ArrayList<>();
        }
    }

    // 初始化方法
    public void init() {
        super.init();

        // This initial width is overwritten for each label in onDraw, so one-digit and two-digit
        // labels are each centred on their own width.
        timeWidth = textPaint.measureText("0");
        rectWidth = StepUtil.dp2px(getResources(), 8);

        //        横坐标显示的字符串
        setSleepTime(new String[]{"1","2","3","4","5","6","7","8","9","10","11","12"});

    }

    private float drawStepRate;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                // 计算每个文字的宽度
                timeWidth = textPaint.measureText(sleepTime[i]);
                // The left edge uses rectInterval while the tests below use textInterval;
                // onMeasure computes both the same way, so they line up.
                int textStartX =  (int) ((int) (startX - timeWidth/2.0f) + rectInterval * i);
                float textStopX = startX + textInterval * i;

                // The label is darkened only while touchX falls within half of its width around
                // its column centre.
                if (Math.abs(textStopX - timeWidth/2.0f) <= touchX && Math.abs(textStopX + timeWidth/2.0f) >= touchX ) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                }else{
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }

                // When touchX is less than one gap away, the baseline moves linearly from
                // textY_Min toward textY_Min + 2*bezierY as the distance grows to a full gap.
                if(Math.abs(textStopX - touchX) < textInterval || Math.abs(touchX - textStopX) < textInterval ){
                    float xDec = Math.abs(textStopX - touchX);
                    float yDec = (textY_Min + (xDec * bezierY * 2 / textInterval));
                    canvas.drawText(sleepTime[i], textStartX, yDec, textPaint);
                }else{
                    canvas.drawText(sleepTime[i], textStartX, textY_Max, textPaint);
                }
            }

        }


        if (stepMonthInfoList != null) {
            for (int i = 0; i < stepMonthInfoList.size(); i++) {
                /**
                 * 画柱子
                 */
                stepStartX =  (int) ((int) (startX - rectWidth/2.0f) + rectInterval * i);
                stepStopX = (int) ((int) (startX + rectWidth/2.0f) + rectInterval * i);
                if(stepStartX <= touchX && stepStopX >= touchX){
                    // Called for the bar whose pixel span contains touchX, which after snapping is
                    // the column touchX was moved to.
                    onTouchCallBack.mPosition(i);
                    stepPaint.setColor(getResources().getColor(R.color.color7ED221));
                }else {
                    stepPaint.setColor(getResources().getColor(R.color.color9EDE59));
                }
                stepStopY = line5_Y;
                drawStepRate = stepMonthInfoList.get(i).getDrawStepRate();
                // The bar top is interpolated from line5_Y, e.g. line5_Y 400, line1_Y 100 and rate
                // 0.25 give 325.
                stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * drawStepRate);
                canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                // The rounded cap is drawn only for non-zero rates.
                if(drawStepRate != 0 ) {
                    canvas.drawArc(stepStartX, stepStartY - rectWidth / 2.0f, stepStopX, stepStartY + rectWidth / 2.0f, -180, 180, false, stepPaint);
                }
            }
        }

        // 画触摸引导线
        canvas.drawLine(touchX,(float) (line1_Y-line_Y*0.2),touchX,(float) (line5_Y+line_Y*0.2),guideLinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Twelve labels give eleven gaps between startX and stopX.
        textInterval = (stopX - startX) / ((sleepTime.length - 1));
        rectInterval = (stopX - startX) / ((sleepTime.length - 1));
        // The guide starts on column initIndex's centre.
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void drawRightText(Canvas canvas) {
        // 画最右侧文字
        if(rightTexts != null) {
            goal_Y = (int) (line5_Y - (line5_Y - line1_Y) * goalRate);
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                if(goal_text != null){
                    goalTextWidth = (int)goalTextPaint.measureText(goal_text);
                }
                // The right label is skipped when the goal line lies within rightTextHeight of its
                // row, to avoid overlap.
                if(goal_Y >= lines_Y[i] - rightTextHeight && goal_Y <= lines_Y[i] + rightTextHeight){

                }else{
                    canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i]-rightTextHeight, textRightPaint);
                }
                // 画最又侧目标文字
                   canvas.drawText(goal_text, line_stopX - goalTextWidth, goal_Y-goalTextHeight, goalTextPaint);
                // 画目标线
                   canvas.drawLine(line_startX,goal_Y,line_stopX,goal_Y,goalPaint);
            }
        }
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {

        // The starting distance exceeds any column gap, so the first centre compared becomes the
        // first candidate.
        float dec = 10000;
        float testTouchX = 0;
        // Twelve centres are checked, and only a strictly closer one replaces the current pick, so
        // ties keep the lower index.
        for(int i = 0; i < 12; i++) {
            float x_touchX = startX + rectInterval * i;
            if(dec > Math.abs(touchX - x_touchX)) {
                dec = Math.abs(touchX - x_touchX);
                testTouchX = x_touchX;
            }
        }
        touchX = (int) testTouchX;
    }
}
