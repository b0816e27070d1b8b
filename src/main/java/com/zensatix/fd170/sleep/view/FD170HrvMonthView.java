/*
 * Draws a month of daily HRV values as a grey polyline with a filled dot for each day, on 31
 * positions spanning the chart width. onDraw first places the day labels, raising and darkening
 * those near the touch. It then strokes the line through every entry's rate and draws the dots,
 * enlarging the one within 12 pixels of touchX and reporting its index through onTouchCallBack.
 * Finally it draws the guide line. redirectTouchX snaps touchX onto the 31 positions.
 */
package com.zensatix.fd170.sleep.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.sleep.fragment.emtity.FD170HrvDayInfo;

import java.util.ArrayList;
import java.util.List;

public class FD170HrvMonthView extends FD170HrvBaseView {
    private final static String TAG = "HrvMonthView";

    /**
     * 月视图画笔1
     */
    public Paint pPaint;
    /**
     * Coordinates of the most recently drawn day point, overwritten on each pass of the dot loop
     * in onDraw.
     */
    public int pStartX = 0;
    public int pStartY = 0;
    public int pStopY = 0;
    public Bitmap pointBitmap;
    public int pointR = 0;
    private onTouchCallBack onTouchCallBack;
    private List<FD170HrvDayInfo> hrvDayInfoList;

    public FD170HrvMonthView(Context context) {
        super(context);
        init();
    }

    public FD170HrvMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170HrvMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * A null list becomes an empty list, so the size checks in onDraw see zero instead of null.
     */
    public void setHrvDayInfoList(List<FD170HrvDayInfo> hrvDayInfoList) {
        if (hrvDayInfoList != null) {
            this.hrvDayInfoList = hrvDayInfoList;
        } else {
            this.hrvDayInfoList = new ArrayList<>();
        }
    }

    @Override
    public void init() {
        super.init();
        timeWidth = textPaint.measureText("00:00");
        setSleepTime(sleepTime);

        // pPaint fills the day dots, while the inherited pathPaint is turned grey for the
        // connecting line.
        pPaint = new Paint();
        pPaint.setColor(getResources().getColor(R.color.color3A99FF));
        pPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pPaint.setAntiAlias(true);
        pPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        pathPaint.setPathEffect(null);
        pathPaint.setColor(getResources().getColor(R.color.colorD3D3D3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制日期文字
        if (sleepTime != null) {
            float x;
            float y;
            for (int i = 0; i < sleepTime.length; i++) {
                // Measured per label, so each label is centred by its own width.
                timeWidth = textPaint.measureText(sleepTime[i]);

                // Labels sit seven days apart, starting at day index 5. Because textInterval is 7
                // * rectInterval, label 0 lands at startX + 5 * rectInterval, label 1 at index 12,
                // and label 2 at index 19.
                float nowX = (startX - (rectInterval * 2) + (textInterval * (i + 1)));
                x = (int) (nowX - (timeWidth / 2));
                if (Math.abs(nowX - (timeWidth / 2)) <= touchX && Math.abs(nowX + (timeWidth / 2)) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }

                // Labels within one textInterval of the touch are raised toward textY_Min in
                // proportion to their distance; the rest sit at textY_Max.
                if (Math.abs(nowX - touchX) < textInterval || Math.abs(touchX - nowX) < textInterval) {
                    float tailRange = Math.abs(nowX - touchX);
                    //终点坐标
                    y = textY_Min + tailRange * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], x, y, textPaint);
                } else {
                    //终点坐标
                    y = textY_Max;
                    canvas.drawText(sleepTime[i], x, y, textPaint);
                }

            }
        }

        if (hrvDayInfoList != null && hrvDayInfoList.size() > 0) {
            float x;
            float y;
            // The line passes through every entry in order, including entries whose value is -1,
            // with x at startX + rectInterval * i.
            for (int i = 0; i < hrvDayInfoList.size(); i++) {
                float r = hrvDayInfoList.get(i).getRate();
                y = line5_Y - (line5_Y - line1_Y) * r;
                if (i == 0) {
                    mPath.reset();
                    mPath.moveTo(startX, y);
                }
                if (i > 0) {
                    x = startX + rectInterval * i;
                    y = line5_Y - (line5_Y - line1_Y) * r;
                    mPath.lineTo(x, y);
                }
            }

            canvas.drawPath(mPath, pathPaint);
        }

        if (hrvDayInfoList != null && hrvDayInfoList.size() > 0) {
            int index = -1;
            int x;
            int y;
            for (int i = 0; i < hrvDayInfoList.size(); i++) {
                float r = hrvDayInfoList.get(i).getRate();
                int value = hrvDayInfoList.get(i).getValue();

                x = (int) (startX + rectInterval * i);
                pStartX = x;
                y = (int) (line5_Y - (line5_Y - line1_Y) * r);
                pStopY = line5_Y;
                pStartY = y;
                // A point counts as touched when touchX is within 12 pixels of it. Its index is
                // reported even when its value is -1, but only values other than -1 get a dot.
                if (touchX >= (pStartX - 12) && touchX <= (pStartX + 12)) {
                    index = i;

                    onTouchCallBack.mPosition(index);

                    if (value != -1) {
                        // Offsetting by pointR centres the 70-pixel bitmap on the point, and a
                        // 12-pixel dot is drawn over it.
                        canvas.drawBitmap(pointBitmap, pStartX - pointR, pStartY - pointR, ballPaint);
                        canvas.drawCircle(pStartX, pStartY, 12, pPaint);
                    }
                } else {
                    if (value != -1) {
                        // Untouched days with a value get a smaller 10-pixel dot.
                        canvas.drawCircle(pStartX, pStartY, 10, pPaint);
                    }
                }
            }
        }

        //绘制辅助线
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, line5_Y, guideLinePaint);


    }

    /**
     * 修正手指x坐标到最接近的活动点x坐标
     */
    @Override
    public void redirectTouchX(String[] xText) {
        float nearX = 0;
        float diff = 10000;
        // 31 positions, indices 0 to 30, match the 30 gaps set by rectInterval.
        for (int i = 0; i < 31; i++) {
            float x = startX + rectInterval * i;
            if (diff > Math.abs(touchX - x)) {
                diff = Math.abs(touchX - x);
                nearX = x;
            }
        }
        touchX = (int) nearX;
    }

    @Override
    public void drawRightText(Canvas canvas) {
        //绘制右侧数值文字
        if (rightTexts != null) {
            for (int j = 0; j < rightTexts.length; j++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[j]);
                // Each value is right-aligned to line_stopX and drawn rightTextHeight above its
                // grid line lines_Y[j], so lines_Y needs at least as many entries as rightTexts.
                canvas.drawText(rightTexts[j], line_stopX - rightTextWidth, lines_Y[j] - rightTextHeight, textRightPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 求出实际值
        textInterval = (stopX - startX) * 7.0F / 30.0F;

        // 30 gaps across the width give 31 day positions; textInterval above spans seven of them.
        rectInterval = (stopX - startX) / 30.0F;

        // The highlight dot is scaled to 70 x 70 pixels, twice pointR.
        pointR = 35;
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, pointR * 2, pointR * 2, true);


        // The touch starts at the day position of initIndex.
        touchX = startX + rectInterval * initIndex;
    }

    public interface onTouchCallBack {
        void mPosition(int index);
    }
}
