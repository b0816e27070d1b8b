/*
 * Draws a seven-day HRV chart on top of FD170HrvBaseView: seven day labels along the X axis, a
 * grey polyline through the daily values, a dot per day and a vertical guide line at touchX.
 * onMeasure derives the column spacing from the label count and places touchX on column initIndex;
 * redirectTouchX snaps touchX onto the nearest column. Each onDraw pass compares touchX with every
 * dot, draws the matching one with a highlight bitmap and reports its index through
 * onTouchCallBack. Labels near touchX are shifted vertically along a curve, and the one under
 * touchX is drawn in a darker colour.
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
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class FD170HrvWeekView extends FD170HrvBaseView {

    private static final String TAG = "HrvWeekView";

    /**
     * onDraw calls this whenever touchX lands on a day dot, so it has to be set before a non-empty
     * list is drawn.
     */
    private onTouchCallBack onTouchCallBack;//点击事件

    /**
     * Coordinates of the dot currently being drawn; onDraw overwrites them for each entry, and
     * pStopY is always the baseline line5_Y.
     */
    public int pStartX = 0, pStartY = 0, pStopY = 0;//位置


    /**
     * Radius in pixels of the highlight bitmap; onMeasure sets it to 35 and scales the bitmap to a
     * 2 * pointR square, so drawing at pStartX - pointR centres it on the dot.
     */
    public int pointR = 0;//定点半径

    /**
     * 画计量点
     */
    public Paint pPaint;

    /**
     * One entry per day: getRate places the point between the baselines, and a getValue of -1
     * means the day gets a line vertex but no dot.
     */
    private List<FD170HrvDayInfo> hrvDayInfoList;//赋值list集合

    public Bitmap pointBitmap;//定点图片

    public FD170HrvWeekView(Context context) {
        super(context);
        init();
    }

    public FD170HrvWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170HrvWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 点击事件回调
     */
    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * A null list becomes an empty list, so onDraw's size checks skip the line and the dots. The
     * list is kept by reference, and no redraw is requested here.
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

        // Only the first label is measured; that width is used to centre all seven labels and to
        // test whether touchX is under one.
        timeWidth = textPaint.measureText(AppConfig.mContext.getResources().getString(R.string.alarm_1));

        // Seven labels, one per day column; onMeasure divides the chart width by this count minus
        // one to get the column spacing.
        setSleepTime(new String[]{
                AppConfig.mContext.getResources().getString(R.string.alarm_1),
                AppConfig.mContext.getResources().getString(R.string.alarm_2),
                AppConfig.mContext.getResources().getString(R.string.alarm_3),
                AppConfig.mContext.getResources().getString(R.string.alarm_4),
                AppConfig.mContext.getResources().getString(R.string.alarm_5),
                AppConfig.mContext.getResources().getString(R.string.alarm_6),
                AppConfig.mContext.getResources().getString(R.string.alarm_7),
        });

        pPaint = new Paint();
        pPaint.setColor(getResources().getColor(R.color.color3A99FF,null));
        pPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pPaint.setAntiAlias(true);
        pPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0.0f));

        // Clears any path effect and turns the line grey, so the polyline is drawn as a plain
        // line.
        pathPaint.setPathEffect(null);
        pathPaint.setColor(getResources().getColor(R.color.colorD3D3D3,null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制X轴文字
        if (sleepTime != null) {
            for (int position = 0; position < sleepTime.length; position++) {
                // Centres the label on its column: column x minus half the measured label width.
                float textStartX = (int) (startX - timeWidth / 2) + textInterval * position;
                float mLine_X = startX + textInterval * position;
                // The label turns dark when touchX lies within half a label width of its column
                // centre; otherwise it is grey.
                if (Math.abs(mLine_X - timeWidth / 2) <= touchX && Math.abs(mLine_X + timeWidth / 2) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B,null));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1,null));
                }
                // Both tests compare the same absolute distance. Labels within one textInterval of
                // touchX are lowered in proportion to that distance. For example, with
                // textInterval 100 and bezierY 20, a distance of 0 gives textY_Min, 50 gives
                // textY_Min + 20, and the offset grows toward textY_Min + 40 at 100. All other
                // labels sit at textY_Max.
                if (Math.abs(mLine_X - touchX) < textInterval
                        || Math.abs(touchX - mLine_X) < textInterval) {
                    //逆向算出贝塞尔曲线纵坐标
                    float bezierValue = Math.abs(mLine_X - touchX);
                    float bezierY_Value = bezierValue * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[position], textStartX, textY_Min + bezierY_Value, textPaint);
                } else {
                    canvas.drawText(sleepTime[position], textStartX, textY_Max, textPaint);
                }
            }
        }
        //绘制折线图
        if (hrvDayInfoList != null && hrvDayInfoList.size() > 0) {
            // Builds one path: the first entry starts it with moveTo and each later entry adds a
            // lineTo at startX + rectInterval * position. Y maps rate linearly from line5_Y (rate
            // 0) to line1_Y (rate 1); with line5_Y 500 and line1_Y 100, a rate of 0.25 gives 500 -
            // 400 * 0.25 = 400.
            for (int position = 0; position < hrvDayInfoList.size(); position++) {
                FD170HrvDayInfo info = hrvDayInfoList.get(position);
                float rate = info.getRate();
                float startY = line5_Y - (line5_Y - line1_Y) * rate;
                if (position == 0) {
                    // Resetting on the first entry drops the previous frame's segments; without
                    // it, every redraw would append to the old line.
                    mPath.reset();
                    mPath.moveTo(startX, startY);
                }
                if (position > 0) {
                    float stopX = startX + rectInterval * position;
                    float stopY = line5_Y - (line5_Y - line1_Y) * rate;
                    mPath.lineTo(stopX, stopY);
                }
            }

            canvas.drawPath(mPath, pathPaint);
        }

        if (hrvDayInfoList != null && hrvDayInfoList.size() > 0) {
            for (int position = 0; position < hrvDayInfoList.size(); position++) {
                FD170HrvDayInfo info = hrvDayInfoList.get(position);
                float rate = info.getRate();
                int value = info.getValue();
                pStartX = (int) (startX + rectInterval * position);
                pStopY = line5_Y;
                pStartY = (int) (line5_Y - (line5_Y - line1_Y) * rate);
                // Hit window of ±12 px around the dot's x. Because redirectTouchX snaps touchX
                // exactly onto a column, a snapped touchX selects exactly that day.
                if (touchX >= pStartX - 12 && touchX <= pStartX + 12) {
                    // Fires on every draw pass that matches, including days whose value is -1.
                    onTouchCallBack.mPosition(position);
                    if (value != -1) {
                        // The highlight bitmap is drawn centred behind a 12 px dot. Unselected
                        // days get a 10 px dot.
                        canvas.drawBitmap(pointBitmap, pStartX - pointR, pStartY - pointR, ballPaint);
                        canvas.drawCircle(pStartX, pStartY, 12, pPaint);
                    }
                } else {
                    if (value != -1) {
                        canvas.drawCircle(pStartX, pStartY, 10, pPaint);
                    }
                }
            }
        }

        // The guide line runs from 20% of line_Y above the top line down to the baseline.
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, line5_Y, guideLinePaint);
    }

    @Override
    public void redirectTouchX(String[] xText) {
        //重新计算最接近的数据点
        float touchX_Text = 10000;
        float startXText = 0;
        for (int i = 0; i < 7; i++) {
            float startX = this.startX + rectInterval * i;
            if (touchX_Text > Math.abs(touchX - startX)) {
                touchX_Text = Math.abs(touchX - startX);
                startXText = startX;
            }
        }
        touchX = (int) startXText;
    }

    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null) {
            for (int position = 0; position < rightTexts.length; position++) {
                rightTextWidth = (int) (textRightPaint.measureText(rightTexts[position]));
                canvas.drawText(rightTexts[position],
                        line_stopX - rightTextWidth,
                        lines_Y[position] - rightTextHeight,
                        textRightPaint);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spacing equals the chart span divided by the gaps between labels. For example, startX 50
        // and stopX 650 with seven labels give 600 / 6 = 100 px. Labels and dots use the same
        // value, so they line up.
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        rectInterval = (stopX - startX) / (sleepTime.length - 1);
        pointR = 35;
        // The bitmap is decoded and rescaled on every measure pass.
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, pointR * 2, pointR * 2, true);
        // The initial selection is column initIndex, using the freshly computed spacing.
        touchX = startX + rectInterval * initIndex;
    }

    /**
     * 点击效果回调
     */
    public interface onTouchCallBack {
        /**
         * Receives the zero-based index of the entry under touchX.
         */
        void mPosition(int position);
    }
}
