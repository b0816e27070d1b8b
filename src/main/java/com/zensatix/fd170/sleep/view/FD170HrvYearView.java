/*
 * Draws a twelve-month HRV chart on FD170HrvBaseView: month numbers along the X axis, one dot per
 * month with a value, and a vertical guide line at touchX. onMeasure spaces twelve columns across
 * the chart and places touchX on column initIndex; redirectTouchX snaps touchX onto the nearest
 * month. In onDraw, the dot within ±15 px of touchX is drawn in the darker blue and its index is
 * reported through onTouchCallBack. Labels near touchX are lowered along a curve, and the label
 * under touchX turns dark.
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
import com.zensatix.fd170.sleep.fragment.emtity.FD170HrvMonthInfo;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class FD170HrvYearView extends FD170HrvBaseView {

    private static final String TAG = "HrvWeekView";

    /**
     * Called from onDraw for the month under touchX, so it must be set before a non-empty list is
     * drawn.
     */
    private onTouchCallBack onTouchCallBack;

    public int pStartX = 0, pStartY = 0, pStopY = 0;


    /**
     * onMeasure sets this to 45 and scales the bitmap to 90 px square.
     */
    public int pointR = 0;

    /**
     * 画计量点
     */
    public Paint pPaint;

    /**
     * One entry per month; a getValue of -1 means no dot is drawn for that month.
     */
    private List<FD170HrvMonthInfo> hrvMonthInfoList;

    public Bitmap pointBitmap;

    public FD170HrvYearView(Context context) {
        super(context);
        init();
    }

    public FD170HrvYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170HrvYearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * A null list becomes an empty list, so onDraw draws only the labels and the guide line.
     */
    public void setHrvMonthInfoList(List<FD170HrvMonthInfo> hrvMonthInfoList) {
        if (hrvMonthInfoList != null) {
            this.hrvMonthInfoList = hrvMonthInfoList;
        } else {
            this.hrvMonthInfoList = new ArrayList<FD170HrvMonthInfo>();
        }
    }

    @Override
    public void init() {
        super.init();

        timeWidth = textPaint.measureText(AppConfig.mContext.getResources().getString(R.string.alarm_1));

        // Twelve labels; their count sets the column spacing in onMeasure and matches the loop
        // bound in redirectTouchX.
        setSleepTime(new String[]{
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10",
                "11",
                "12",
        });
        pPaint = new Paint();
        pPaint.setColor(getResources().getColor(R.color.color3A99FF));
        pPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pPaint.setAntiAlias(true);
        pPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0.0f));
        //绘制折线图
        pathPaint.setPathEffect(null);
        pathPaint.setColor(getResources().getColor(R.color.colorD3D3D3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制X轴文字
        if (sleepTime != null) {
            for (int position = 0; position < sleepTime.length; position++) {
                // Each label is measured separately because one-digit and two-digit labels differ
                // in width; this keeps every label centred on its column.
                timeWidth = textPaint.measureText(sleepTime[position]);
                float textStartX = (int) (startX - timeWidth / 2) + textInterval * position;
                float mLine_X = startX + textInterval * position;
                if (Math.abs(mLine_X - timeWidth / 2) <= touchX && Math.abs(mLine_X + timeWidth / 2) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                // Labels within one textInterval of touchX are lowered by distance * 2 * bezierY /
                // textInterval. For example, half an interval away with bezierY 20 gives textY_Min
                // + 20; labels farther away sit at textY_Max.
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


        // Only dots are drawn here, each with radius 15. The colour alone marks the selected
        // month, and the hit window is ±15 px around the dot's x.
        if (hrvMonthInfoList != null && hrvMonthInfoList.size() > 0) {
            for (int position = 0; position < hrvMonthInfoList.size(); position++) {
                FD170HrvMonthInfo info = hrvMonthInfoList.get(position);
                float rate = info.getRate();
                int value = info.getValue();
                pStartX = (int) (startX + rectInterval * position);
                pStopY = line5_Y;
                pStartY = (int) (line5_Y - (line5_Y - line1_Y) * rate);
                if (touchX >= pStartX - 15 && touchX <= pStartX + 15) {
                    // Reports the month index on every matching draw, even when its value is -1.
                    onTouchCallBack.mPosition(position);
                    if (value != -1) {
                        // pPaint is shared by all dots, so its colour is set before every circle:
                        // the darker blue for the selected month, the lighter blue for the others.
                        pPaint.setColor(getResources().getColor(R.color.color3A99FF));
                        canvas.drawCircle(pStartX, pStartY, 15, pPaint);
                    }
                } else {
                    if (value != -1) {
                        pPaint.setColor(getResources().getColor(R.color.color6CB3FF));
                        canvas.drawCircle(pStartX, pStartY, 15, pPaint);
                    }
                }
            }
        }


        // Same guide line as the week chart: from 20% of line_Y above line1_Y down to line5_Y.
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, line5_Y, guideLinePaint);
    }

    @Override
    public void redirectTouchX(String[] xText) {
        //重新计算最接近的数据点
        float touchX_Text = 10000;
        float startXText = 0;
        for (int i = 0; i < 12; i++) {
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
        // Twelve labels give eleven gaps; for example, a 550 px span gives 50 px per month.
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        rectInterval = (stopX - startX) / (sleepTime.length - 1);
        pointR = 45;
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, pointR * 2, pointR * 2, true);
        // The initial selection is the month at initIndex.
        touchX = startX + rectInterval * initIndex;
    }


    /**
     * 点击效果回调
     */
    public interface onTouchCallBack {
        void mPosition(int position);
    }
}
