/*
 * Draws a twelve-month pressure chart on top of FD170PressureBaseView, in the same way as the
 * weekly chart. It has month numbers along the bottom, a polyline through months with a non-zero
 * rate, a coloured dot for each month, and a vertical guide line at touchX. onMeasure spaces the
 * twelve columns evenly between startX and stopX and places touchX on column initIndex. onDraw
 * highlights and lifts the numbers near touchX, and reports the month whose column touchX falls
 * within. redirectTouchX snaps touchX to the nearest of the twelve columns.
 */
package com.zensatix.fd170.pressure.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.pressure.emtity.FD170PressureMonthInfo;

import java.util.ArrayList;
import java.util.List;

public class FD170PressureYearView extends FD170PressureBaseView {
    private static final String TAG = "PressureYearView";

    /**
     * Month entries, where index i is drawn in column i.
     */
    private List<FD170PressureMonthInfo> monthInfoList;
    private onTouchCallBack onTouchCallBack;
    public Paint pPaint;

    /**
     * Point coordinates are ints, so computed positions are truncated toward zero before drawing.
     */
    public int pStartX;
    public int pStartY;
    public int pStopY;

    public Bitmap pointBitmap;
    public int pointR;

    public FD170PressureYearView(Context context) {
        super(context);
        pStartX = 0;
        pStartY = 0;
        pStopY = 0;
        //画点
        pointR = 0;
    }

    public FD170PressureYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170PressureYearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnTouchCallBack(FD170PressureYearView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * Unlike the weekly setter, this one does not call invalidate(), so the new list appears on
     * the next draw.
     */
    public void setMonthInfoList(List<FD170PressureMonthInfo> monthInfoList) {
        if (monthInfoList != null) {
            this.monthInfoList = monthInfoList;
        } else {
            this.monthInfoList = new ArrayList<>();
        }
    }

    @Override
    public void init() {
        super.init();
        timeWidth = textPaint.measureText("0");
        // The two-digit width is measured because labels "10" to "12" are the widest.
        rectWidth = textPaint.measureText("00");
        setSleepTime(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"});
        pPaint = new Paint();
        pPaint.setColor(getResources().getColor(R.color.colorFF16D614));
        pPaint.setStyle(Paint.Style.FILL_AND_STROKE); //实心
        pPaint.setAntiAlias(true);
        pPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0.0F)); //宽度
        pathPaint.setPathEffect(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画底部月份文字;
        if (sleepTime != null) {

            for (int i = 0; i < sleepTime.length; i++) {
                // Width is measured per label because one-digit and two-digit months differ, and
                // each label is centred under its column using its own width.
                timeWidth = textPaint.measureText(sleepTime[i]);
                float startTime_X = (int) (startX - timeWidth / 2) + textInterval * i;
                float textStartX = startX + textInterval * i;

                // The month is highlighted while touchX lies within half its label width of the
                // column.
                if (Math.abs(textStartX - timeWidth / 2) <= touchX && Math.abs(textStartX + timeWidth / 2) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }

                //当触摸时上下滑动
                if (Math.abs(textStartX - touchX) < textInterval || Math.abs(touchX - textStartX) < textInterval) {
                    float shiftSpace = Math.abs(textStartX - touchX); //偏移的距离，
                    float startMove_Y = textY_Min + shiftSpace * bezierY * 2 / textInterval; //按偏移距离算出Y值，
                    canvas.drawText(sleepTime[i], startTime_X, startMove_Y, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], startTime_X, textY_Max, textPaint);
                }
            }

        }


        //画线
        if (monthInfoList != null && monthInfoList.size() > 0) {
            // The path starts at the first month with a non-zero rate, then joins every non-zero
            // month, skipping months whose rate is 0.
            mPath.reset();

            for (int i = 0; i < monthInfoList.size(); i++) {
                if (monthInfoList.get(i).getPressRate() != 0) {
                    float rect_startX = startX + rectInterval * i;
                    // Rate 0 maps to line6_Y and rate 1 to line1_Y. For example, with line1_Y=100,
                    // line6_Y=500 and rate 0.25, y is 400.
                    float rect_startY = line6_Y - (line6_Y - line1_Y) * monthInfoList.get(i).getPressRate();

                    mPath.moveTo(rect_startX, rect_startY);
                    break;
                }
            }

            for (int i = 0; i < monthInfoList.size(); i++) {
                if (monthInfoList.get(i).getPressRate() != 0) {
                    float rect_startX = startX + rectInterval * i;
                    float rect_startY = line6_Y - (line6_Y - line1_Y) * monthInfoList.get(i).getPressRate();

                    mPath.lineTo(rect_startX, rect_startY);

                }

            }


            canvas.drawPath(mPath, pathPaint);
        }


        //画数据点
        if (monthInfoList != null && monthInfoList.size() > 0) {
            for (int i = 0; i < monthInfoList.size(); i++) {
                FD170PressureMonthInfo sleepRateMonthInfo = monthInfoList.get(i);
                float rate = sleepRateMonthInfo.getPressRate();
                int color = sleepRateMonthInfo.getPressColor();
                int duration = sleepRateMonthInfo.getPress();
                // The int cast means that an x of 123.7 becomes 123.
                pStartX = (int) (startX + rectInterval * i);
                pStopY = line6_Y;
                pStartY = (int) (line6_Y - (line6_Y - line1_Y) * rate);
                pPaint.setColor(color);

                // The point is touched within 12 px of touchX. The callback has no null check, so
                // a listener must be set first.
                if (touchX >= pStartX - 12 && touchX <= pStartX + 12) {
                    //画点
                    onTouchCallBack.mPosition(i);

                    if (duration != 0) {
                        // The 70 px bitmap is centred on the point, then a 12 px dot is drawn on
                        // top. Months whose getPress() is 0 draw nothing.
                        canvas.drawBitmap(pointBitmap, pStartX - pointR, pStartY - pointR, ballPaint);
                        canvas.drawCircle(pStartX, pStartY, 12, pPaint);
                    }

                } else {
                    if (duration != 0) {
                        canvas.drawCircle(pStartX, pStartY, 10, pPaint);
                    }
                }
            }

        }

        // The guide line follows touchX from line1_Y to 20% of line_Y below line6_Y.
        canvas.drawLine(touchX, line1_Y, touchX, (float) (line6_Y + line_Y * 0.2), guideLinePaint);


    }

    public interface onTouchCallBack {
        void mPosition(int position);
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {//把touchX移到最近的数据点上;

        // a holds the nearest distance so far and b holds that column's x. On a tie, the earlier
        // column wins.
        float a = 10000, b = 0;

        for (int i = 0; i < 12; i++) {
            float rect_Startkey = startX + rectInterval * i;
            if (a > Math.abs(touchX - rect_Startkey)) {
                a = Math.abs(touchX - rect_Startkey);
                b = rect_Startkey;
            }
        }


        touchX = (int) b;

    }

    @Override
    public void drawRightText(Canvas canvas) {
        //画右边文字
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                // Right-aligns each text at line_stopX, raised half a text height above its line.
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight / 2.0F, textRightPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Twelve labels give eleven gaps. For example, startX 40 and stopX 590 give an interval of
        // 50.
        textInterval = (stopX - startX) / (sleepTime.length - 1); //等于矩形间的间隔
        rectInterval = (stopX - startX) / (sleepTime.length - 1); //等于矩形间的间隔;


        //画点
        pointR = 35;
        // The dot image is decoded and scaled to 70x70 px, twice pointR, on every measure pass.
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, pointR * 2, pointR * 2, true);

        // The selection is reset to column initIndex whenever the view is measured.
        touchX = startX + rectInterval * initIndex;
    }
}
