/*
 * Draws a seven-day step bar chart using the layout fields and paints inherited from StepBaseView.
 * The bottom labels come from seven string resources, and the bars come from the list given to
 * setStepDayInfoList. onMeasure spaces the seven columns evenly between startX and stopX and puts
 * the guide line touchX on column initIndex. onDraw lifts labels near touchX, scales each bar by
 * its rate between line5_Y and line1_Y, and reports the bar under touchX through the registered
 * callback. redirectTouchX snaps touchX to the nearest column centre.
 */
package com.zensatix.fd170.step.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.step.fragment.StepWeekFragment;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class StepWeekView extends StepBaseView {

    private static final String TAG = "StepWeekView";

    private onTouchCallBack onTouchCallBack;

    /**
     * A null list passed to the setter is replaced by an empty one, so onDraw skips the bars only
     * while no setter has been called.
     */
    private List<StepWeekFragment.StepDayInfo> stepDayInfoList;

    public void setStepDayInfoList(List<StepWeekFragment.StepDayInfo> stepDayInfoList) {
        if(stepDayInfoList != null) {
            this.stepDayInfoList = stepDayInfoList;
        } else {
            this.stepDayInfoList = new ArrayList<>();
        }
    }

    /**
     * Receives the index of the bar whose horizontal span contains touchX; because it is invoked
     * from onDraw, it fires again on every redraw while the guide line stays on that bar.
     */
    public interface onTouchCallBack {
        void mPosition(int position);
    }

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public StepWeekView(Context context) {
        super(context);
        init();
    }

    public StepWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StepWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 初始化方法
    public void init() {
        super.init();

        // These seven labels fix the column count, because onMeasure divides the drawing width by
        // sleepTime.length - 1, which gives six gaps for seven labels.
        setSleepTime(new String[]{AppConfig.mContext.getResources().getString(R.string.alarm_1)
                ,AppConfig.mContext.getResources().getString(R.string.alarm_2),AppConfig.mContext.getResources().getString(R.string.alarm_3)
                ,AppConfig.mContext.getResources().getString(R.string.alarm_4),AppConfig.mContext.getResources().getString(R.string.alarm_5)
                ,AppConfig.mContext.getResources().getString(R.string.alarm_6),AppConfig.mContext.getResources().getString(R.string.alarm_7)});

        // Measured once from the first label and then used to centre every label, so all labels
        // are offset by this one width.
        timeWidth = textPaint.measureText(AppConfig.mContext.getResources().getString(R.string.alarm_1));
        rectWidth = StepUtil.dp2px(getResources(),8);
    }

    private float drawStepRate;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                // 计算每个文字的位置
                float textStartX =  (int) (startX - timeWidth/2.0f) + textInterval * i;
                float textStopX = startX + textInterval * i;

                // A label takes the first color only while touchX lies within half a label width
                // of its column centre.
                if (Math.abs(textStopX - timeWidth/2.0f) <= touchX && Math.abs(textStopX + timeWidth/2.0f) >= touchX ) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));

                }else{
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }

                // True when touchX is less than one column gap from this label's centre; the
                // baseline then moves linearly from textY_Min at zero distance toward textY_Min +
                // 2*bezierY at a full gap, e.g. gap 50, distance 25, bezierY 10 gives textY_Min +
                // 10.
                if(Math.abs(textStopX - touchX) < textInterval || Math.abs(touchX - textStopX) < textInterval ){
                    float xDec = Math.abs(textStopX - touchX);
                    float yDec = (textY_Min + (xDec * bezierY * 2 / textInterval));
                    canvas.drawText(sleepTime[i], textStartX, yDec, textPaint);
                }else{
                    canvas.drawText(sleepTime[i], textStartX, textY_Max, textPaint);
                }

            }



        }

        if (stepDayInfoList != null) {
            for (int i = 0; i < stepDayInfoList.size(); i++) {
                /**
                 * 画柱子
                 */
                stepStartX =  (int) ((int) (startX - rectWidth/2.0f) + rectInterval * i);
                stepStopX = (int) ((int) (startX + rectWidth/2.0f) + rectInterval * i);
                if(stepStartX <= touchX && stepStopX >= touchX){
                    onTouchCallBack.mPosition(i);
                    stepPaint.setColor(getResources().getColor(R.color.color7ED221));
                }else {
                    stepPaint.setColor(getResources().getColor(R.color.color9EDE59));
                }
                stepStopY = line5_Y;
                drawStepRate = stepDayInfoList.get(i).getDrawStepRate();
                // The bar top is interpolated up from line5_Y by the rate, where 0 gives no height
                // and 1 reaches line1_Y; for example line5_Y 400, line1_Y 100 and rate 0.5 give
                // 250.
                stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * drawStepRate);
                canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                // The upper half of an oval rectWidth tall, centred on the bar top, rounds the
                // bar; it is skipped for a zero rate so empty days draw no cap.
                if(drawStepRate != 0 ) {
                    canvas.drawArc(stepStartX, stepStartY - rectWidth / 2.0f, stepStopX, stepStartY + rectWidth / 2.0f, -180, 180, false, stepPaint);
                }
            }
        }

        // 画触摸引导线
        canvas.drawLine(touchX,(float)(line1_Y-line_Y*0.2),touchX,(float)(line5_Y+line_Y*0.2),guideLinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textInterval = (stopX - startX) / ((sleepTime.length - 1));
        rectInterval = (stopX - startX) / ((sleepTime.length - 1));
        // The guide line starts on column initIndex, at the same x where that bar is centred.
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void drawRightText(Canvas canvas) {
        // 画最右侧文字
        if(rightTexts != null) {
            // The goal line height uses the same rate-to-y interpolation as the bars.
            goal_Y = (int) (line5_Y - (line5_Y - line1_Y) * goalRate);
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                if(goal_text != null){
                    goalTextWidth = (int)goalTextPaint.measureText(goal_text);
                }
                // The right-hand label is left out when the goal line is within rightTextHeight of
                // its row, so the goal text does not overlap it.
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

        // The starting distance is larger than any column gap, so the first column compared always
        // becomes the first candidate.
        float dec = 10000;
        float testTouchX = 0;
        // Seven column centres are compared, and on a tie the earlier column is kept because only
        // a strictly smaller distance replaces it.
        for(int i = 0; i < 7; i++) {
            float x_touchX = startX + rectInterval * i;
            if(dec > Math.abs(touchX - x_touchX)) {
                dec = Math.abs(touchX - x_touchX);
                testTouchX = x_touchX;
            }
        }
        touchX = (int) testTouchX;
    }
}
