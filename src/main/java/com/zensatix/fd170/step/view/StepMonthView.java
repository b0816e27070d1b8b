/*
 * Draws an interactive month step chart on top of StepBaseView. It draws up to 31 bars and a
 * vertical guide line at touchX. The bar under touchX is highlighted and its index is reported
 * through onTouchCallBack. The sleepTime labels are spaced seven bars apart and move vertically as
 * touchX nears them. onMeasure sets the spacing after super and puts touchX on bar initIndex.
 * redirectTouchX snaps touchX to the nearest bar center.
 */
package com.zensatix.fd170.step.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.step.fragment.StepMonthFragment;

import java.util.ArrayList;
import java.util.List;

public class StepMonthView extends StepBaseView {

    private static final String TAG = StepMonthView.class.getSimpleName();


    private List<StepMonthFragment.StepDayInfo> stepDayInfoList;

    /**
     * Called from onDraw on every redraw in which a bar contains touchX. Set it before supplying
     * data, because onDraw calls it directly.
     */
    private onTouchCallBack onTouchCallBack;

    public void setOnTouchCallBack(StepMonthView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public interface onTouchCallBack {
        void mPosition(int position);
    }



    public StepMonthView(Context context) {
        super(context);
        init();
    }

    public StepMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public StepMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * A null list becomes an empty list. The 31 slots still run the highlight and callback logic,
     * but no bars are drawn.
     */
    public void setStepDayInfoList(List<StepMonthFragment.StepDayInfo> stepDayInfoList) {
        if (stepDayInfoList != null) {
            this.stepDayInfoList = stepDayInfoList;
        } else {
            this.stepDayInfoList = new ArrayList<>();
        }
    }


    @Override
    public void init() {
        super.init();
        // Starts timeWidth at the width of a sample date; onDraw remeasures each label.
        timeWidth = textPaint.measureText("00/00");
        rectWidth = StepUtil.dp2px(getResources(), 4);
    }

    private float drawStepRate;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                timeWidth = textPaint.measureText(sleepTime[i]);
                // This simplifies to startX + 5 * rectInterval + 7 * rectInterval * i, so label 0
                // sits over bar 5, label 1 over bar 12, and so on. With rectInterval 20, label 0
                // is centered at startX + 100.
                float textCenterX = startX - 2 * rectInterval + (i + 1) * textInterval;
                int textMidiXInt = (int) (textCenterX - timeWidth / 2);

                // A label turns dark when touchX falls within its text width.
                if (Math.abs(textCenterX - timeWidth / 2) <= touchX && Math.abs(textCenterX + timeWidth / 2) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }

                //根据touchX 控制 文字的Y位置

                if (Math.abs(textCenterX - touchX) < textInterval || Math.abs(touchX - textCenterX) < textInterval) {
                    // Within one textInterval of touchX, the y value moves linearly from textY_Min
                    // by up to 2 * bezierY. For example, at half an interval away it is textY_Min
                    // + bezierY. Further away, the label sits at textY_Max.
                    float textY = textY_Min + (Math.abs(textCenterX - touchX)) * bezierY * 2f / textInterval;
                    canvas.drawText(sleepTime[i], textMidiXInt, textY, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], textMidiXInt, textY_Max, textPaint);
                }

            }
        }

        if (stepDayInfoList != null) {
            for (int i = 0; i < 31; i++) {
                // The half-width offset is truncated to int before the slot offset is added.
                stepStartX = (int) ((int) (startX - rectWidth / 2) + rectInterval * i);
                stepStopX = (int) ((int) (startX + rectWidth / 2) + rectInterval * i);

                // The check includes both bar edges. A bar is highlighted only while touchX lies
                // within its width.
                if (stepStartX <= touchX && stepStopX >= touchX) {
                    //设置当前选中位置
                    onTouchCallBack.mPosition(i);
                    stepPaint.setColor(getResources().getColor(R.color.color7ED221));
                } else {
                    stepPaint.setColor(getResources().getColor(R.color.color9EDE59));
                }

                // Slots past the list size are checked for touch but draw no bar.
                if (i < stepDayInfoList.size()) {
                    stepStopY = line5_Y;
                    drawStepRate = stepDayInfoList.get(i).getDrawStepRate();
                    stepStartY = (int) (stepStopY - (stepStopY - line1_Y) * drawStepRate);
                    canvas.drawRect(stepStartX, stepStartY, stepStopX, stepStopY, stepPaint);
                    if (drawStepRate != 0){
                        canvas.drawArc(stepStartX, stepStartY - rectWidth/2 , stepStopX, stepStartY + rectWidth/2, -180, 180, false, stepPaint);
                    }
                }
            }
        }
        // The guide line reaches 0.2 * line_Y past both the top and the bottom lines.
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX,
                (float) (line5_Y + line_Y * 0.2), guideLinePaint);

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // One label step equals seven bar steps.
        textInterval = (stopX - startX) * 7f / 30;
        rectInterval = (stopX - startX) * 1f / 30;
        // Every measure pass resets the selection to the center of bar initIndex.
        touchX = startX + rectInterval * initIndex;
    }


    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null) {
            // goal_Y uses the same rate-to-height mapping as the bars.
            goal_Y = (int) (line5_Y - (line5_Y - line1_Y) * goalRate);
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);

                if (goal_text != null) {
                    goalTextWidth = (int) goalTextPaint.measureText(goal_text);
                }

                // A right text is skipped when the goal line lies within rightTextHeight of that
                // text's line.
                if (goal_Y < lines_Y[i] - rightTextHeight || goal_Y > lines_Y[i] + rightTextHeight) {
                    /**
                     * 绘制右侧文字
                     */
                    canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
                }
                // The goal text and goal line are drawn inside the loop, once per right text,
                // always at the same place.
                canvas.drawText(goal_text, line_stopX - goalTextWidth, goal_Y - goalTextHeight, goalTextPaint);
                canvas.drawLine(line_startX, goal_Y, line_stopX, goal_Y, goalPaint);
            }
        }
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {
        // Scans all 31 centers and keeps the closest one. The strict comparison keeps the lower
        // index on a tie. Example: startX 200, rectInterval 20, touchX 249 gives distances 9 to
        // 240 and 11 to 260, so touchX becomes 240.
        float minFloat = 10000f;
        float this_rightX = 0f;
        for (int i = 0; i < 31; i++) {
            float positionX = startX + rectInterval * i;
            if (minFloat > Math.abs(touchX - positionX)) {
                minFloat = Math.abs(touchX - positionX);
                this_rightX = positionX;
            }
        }
        // The chosen center is truncated to a whole pixel.
        touchX = (int) this_rightX;
    }

}
