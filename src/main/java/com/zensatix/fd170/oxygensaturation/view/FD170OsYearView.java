/*
 * Draws a year chart of twelve monthly oxygen-saturation bars, with month labels along the bottom,
 * percentage labels on the right and a vertical guide line at touchX, on top of the grid drawn by
 * FD170OsBaseView. The caller supplies one FD170OsMonthInfo per month through setOsMonthInfoList,
 * and each bar spans its bottom and top rates between line5_Y (rate 0) and line1_Y (rate 1).
 * onMeasure must run before drawing because it sets the label and bar spacing and the start
 * position of touchX. redirectTouchX snaps touchX to the nearest month, and onDraw reports the bar
 * under touchX through onTouchCallBack.
 */
package com.zensatix.fd170.oxygensaturation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.oxygensaturation.fragment.entity.FD170OsMonthInfo;

import java.util.ArrayList;
import java.util.List;

//血氧-年视图
public class FD170OsYearView extends FD170OsBaseView {
    private static final String TAG = "OsYearView";

    /**
     * Rate at which drawType 3 bars change colour: the part below it uses "#FA6400" and the part
     * above it uses "#22D63C".
     */
    private float mTask = 0.6666667f;
    /**
     * Radius of the end caps on drawType 3 bars; with rectWidth at 8dp, each cap's bounding oval
     * is 8dp by 8dp, so each cap is a true semicircle.
     */
    private float mRound = StepUtil.dp2px(getResources(), 4f);

    public interface onTouchCallBack {
        /**
         * Receives the index of the month bar that lies under touchX, once for each draw.
         */
        void mPosition(int position);
    }

    private onTouchCallBack onTouchCallBack;

    public void setOnTouchCallBack(FD170OsYearView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    private List<FD170OsMonthInfo> osMonthInfoList;

    public FD170OsYearView(Context context) {
        super(context);
        init();
    }

    public FD170OsYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170OsYearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A null list becomes an empty list, so onDraw skips the bars rather than failing on null.
     */
    public void setOsMonthInfoList(List<FD170OsMonthInfo> osMonthInfoList) {
        if (osMonthInfoList != null) {
            this.osMonthInfoList = osMonthInfoList;
        } else {
            this.osMonthInfoList = new ArrayList<>();
        }
    }

    @Override
    public void init() {
        super.init();
        setSleepTime(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"});
        osPaint.setColor(getResources().getColor(R.color.colorOsDot));
        timeWidth = textPaint.measureText("0");
        rectWidth = StepUtil.dp2px(getResources(), 8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制文字
        if (sleepTime != null) {
            // Each label is centred on its slot. A label within one interval of touchX is drawn
            // higher, and it is highlighted when touchX falls inside its own width.
            for (int i = 0; i < sleepTime.length; i++) {
                timeWidth = textPaint.measureText(sleepTime[i]);
                int x = (int) (startX - (timeWidth / 2));
                float x1 = x + textInterval * i;  //文字起始X坐标
                float x2 = startX + textInterval * i;//每个字的中心X坐标
                //绘制文字颜色
                if (Math.abs((x2 + (timeWidth / 2))) >= touchX
                        && Math.abs(x2 - (timeWidth / 2)) <= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                if (Math.abs(x2 - touchX) < textInterval || Math.abs(touchX - x2) < textInterval) {
                    // Lift grows with distance from touchX: at 0 the label sits at textY_Min, and
                    // at half an interval it sits at textY_Min + bezierY. At a full interval or
                    // more it drops to textY_Max.
                    float y = textY_Min + Math.abs(x2 - touchX) * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], x1, y, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], x1, textY_Max, textPaint);
                }
            }
        }

        //绘制矩形
        if (osMonthInfoList != null && osMonthInfoList.size() > 0) {
            for (int i = 0; i < osMonthInfoList.size(); i++) {
                FD170OsMonthInfo info = osMonthInfoList.get(i);
                int drawType = info.getDrawType();
                float mDrawTopRate = info.getDrawTopRate();//最高点比率
                float mDrawBottomRate = info.getDrawBottomRate(); // 最低点比率

                //计算 初始的起始的坐标位置
                osStartX = startX - rectWidth / 2 + rectInterval * i;
                osStopX = startX + rectWidth / 2 + rectInterval * i;

                // A rate maps linearly to y, padded by 1dp at each end. For example, with
                // line5_Y=400, line1_Y=100 and a top rate of 0.5, y = 400 - 300*0.5 - 1dp = 250 -
                // 1dp.
                osStartY = line5_Y - (line5_Y - line1_Y) * mDrawTopRate - StepUtil.dp2px(getResources(), 1);
                osStopY = (line5_Y - (line5_Y - line1_Y) * mDrawBottomRate) + StepUtil.dp2px(getResources(), 1);

                //绘制柱状图颜色
                if (osStartX <= touchX && osStopX >= touchX) {
                    onTouchCallBack.mPosition(i);
                    osPaint.setColor(getResources().getColor(R.color.colorF96400));
                } else {
                    osPaint.setColor(getResources().getColor(R.color.colorFB8B40));
                }

                //绘制矩形框
                if (drawType == 0) {
                    osPaint.setColor(Color.parseColor("#22D63C"));
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);
                } else if (drawType == 1) {
                    osPaint.setColor(Color.parseColor("#FA6400"));
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);
                } else if (drawType == 2) {
                    canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 1), StepUtil.dp2px(getResources(), 1), osPaint);
                } else if (drawType == 3) {
                    // The whole bar lies at or below mTask, so it is one colour. The straight body
                    // is inset by mRound at both ends, and those ends are then closed with a lower
                    // arc (0 to 180 degrees) and an upper arc (180 to 360 degrees).
                    if (mDrawTopRate <= mTask) {
                        osPaint.setColor(Color.parseColor("#FA6400"));
                        osStartY = (int) (line5_Y - (line5_Y - line1_Y) * mDrawTopRate) + mRound;
                        osStopY = (int) (line5_Y - (line5_Y - line1_Y) * mDrawBottomRate) - mRound;

                        canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                        //绘制两端圆弧
                        canvas.drawArc(osStartX, osStopY - mRound, osStopX, osStopY + mRound, 0, 180, false, osPaint);
                        canvas.drawArc(osStartX, osStartY - mRound, osStopX, osStartY + mRound, 180, 180, false, osPaint);
                    } else if (mDrawBottomRate < mTask) {
                        osPaint.setColor(Color.parseColor("#FA6400"));
                        osStartY = (int) (line5_Y - (line5_Y - line1_Y) * mTask);
                        osStopY = (int) (line5_Y - (line5_Y - line1_Y) * mDrawBottomRate) - mRound;
                        canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                        //绘制下端圆弧
                        canvas.drawArc(osStartX, osStopY - mRound, osStopX, osStopY + mRound, 0, 180, false, osPaint);

                        //绘制绿色柱子
                        osPaint.setColor(Color.parseColor("#22D63C"));
                        osStartY = (int) (line5_Y - (line5_Y - line1_Y) * mDrawTopRate) + mRound;
                        osStopY = (int) (line5_Y - (line5_Y - line1_Y) * mTask);
                        canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);

                        //绘制上端圆弧
                        canvas.drawArc(osStartX, osStartY - mRound, osStopX, osStartY + mRound, 180, 180, false, osPaint);
                    } else {
                        osPaint.setColor(Color.parseColor("#22D63C"));
                        osStartY = (int) (line5_Y - (line5_Y - line1_Y) * mDrawTopRate) + mRound;
                        osStopY = (int) (line5_Y - (line5_Y - line1_Y) * mDrawBottomRate) - mRound;
                        canvas.drawRoundRect(osStartX, osStartY, osStopX, osStopY, StepUtil.dp2px(getResources(), 0), StepUtil.dp2px(getResources(), 0), osPaint);
                        //绘制上下圆弧
                        canvas.drawArc(osStartX, osStopY - mRound, osStopX, osStopY + mRound, 0, 180, false, osPaint);
                        canvas.drawArc(osStartX, osStartY - mRound, osStopX, osStartY + mRound, 180, 180, false, osPaint);
                    }
                }
            }
        }
        //绘制指示线
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, (float) (line5_Y + line_Y * 0.2), guideLinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //剩余的距离进行平分
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        rectInterval = (stopX - startX) / (sleepTime.length - 1);
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void drawRightText(Canvas canvas) {
        //绘制右侧文字
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                // Each percentage label is right-aligned to line_stopX and drawn rightTextHeight
                // above its grid line lines_Y[i].
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i] + "%");
                canvas.drawText(rightTexts[i] + "%", line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
            }
        }
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {
        // Starts with a large distance so that the first slot always wins the first comparison.
        float startX_touchX = 10000f;
        float redirectTouchX = 0;
        // Finds the nearest of the twelve slots. With an interval of 80 and touchX at startX +
        // 130, slot 1 is 50 away and slot 2 is 30 away, so touchX moves to slot 2 and onDraw then
        // reports index 2.
        for (int i = 0; i < 12; i++) {
            float slotX = startX + rectInterval * i;
            if (startX_touchX > Math.abs(touchX - slotX)) {
                startX_touchX = Math.abs(touchX - slotX);
                redirectTouchX = slotX;
            }
        }
        touchX = (int) redirectTouchX;
    }
}
