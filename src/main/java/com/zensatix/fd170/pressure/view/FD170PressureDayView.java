/*
 * Draws one day of pressure as 1440 thin bars, one per minute. Each bar rises from line6_Y (rate
 * 0) toward line1_Y (rate 1) and is capped with a half circle. The time labels every six hours
 * shift vertically near the touch x. touchX picks a column: if that column has a nonzero reading
 * it is redrawn in its selected colour, otherwise nearby columns are searched, and the chosen
 * index is passed to the touch callback. Data comes in through setPressInfoList and the listener
 * through setOnTouchCallBack.
 */
package com.zensatix.fd170.pressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.pressure.emtity.FD170PressureInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FD170PressureDayView extends FD170PressureBaseView {

    private final static String TAG = "PressureDayView";

    private onTouchCallBack onTouchCallBack;

    public FD170PressureDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170PressureDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FD170PressureDayView(Context context) {
        super(context);
    }

    //interface
    public interface onTouchCallBack {
        void mPosition(int position);
    }

    //set
    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    List<FD170PressureInfo> pressInfoList;

    /**
     * A null list is replaced by an empty one, so the size checks in onDraw see zero. Nothing here
     * calls invalidate, so new data shows on the next redraw.
     */
    public void setPressInfoList(List<FD170PressureInfo> pressInfoList) {
        if (pressInfoList != null) {
            this.pressInfoList = pressInfoList;
        } else {
            this.pressInfoList = new ArrayList<>();
        }
    }

    // region 变量
    public Paint pPaint;

    public float pStartX = 0; // 坐标点在X的位置

    public int pStartY = 0; // 坐标点在Y的位置

    public float pStopX = 0; // 坐标点在X的位置

    public int pStopY = 0; // 坐标点在Y的位置
    // endregion

    // region 内置函数

    @Override
    public void init() {
        super.init();
        // There are five labels for four six-hour gaps. onMeasure divides the width by length
        // minus 1, so the first label sits on startX and the last on stopX.
        setSleepTime(new String[]{"00:00", "06:00", "12:00", "18:00", "00:00"});
        timeWidth = textPaint.measureText("00:00");
        rectWidth = StepUtil.dp2px(getResources(), 1);

        pPaint = new Paint();
        pPaint.setColor(getResources().getColor(R.color.colorFF16D614));
        pPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pPaint.setAntiAlias(true);
        pPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        needRedirect = false;
        // super onDraw(canvas)
        super.onDraw(canvas);
        // region 绘制时间
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                // Label i is centred on its tick, and the int cast truncates the left edge. For
                // example, startX 40.6 with a 30 px label gives 25 before the interval is added.
                float textStartX = (int) (startX - timeWidth / 2) + textInterval * i;
                float tickX = startX + textInterval * i;
                // A label is highlighted when touchX falls within its measured width.
                if ((Math.abs(tickX - timeWidth / 2) <= touchX) && (Math.abs(tickX + timeWidth / 2) >= touchX)) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                // Both tests measure the same distance. A label within one interval of the touch
                // is drawn at textY_Min + dis*bezierY*2/textInterval. For example, textInterval
                // 200, dis 50 and bezierY 10 give textY_Min + 5. All other labels sit at
                // textY_Max.
                if (Math.abs(tickX - touchX) < textInterval || Math.abs(touchX - tickX) < textInterval) {
                    float dis = Math.abs(tickX - touchX);
                    float textStartY = textY_Min + dis * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], textStartX, textStartY, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], textStartX, textY_Max, textPaint);
                }
            }
        }
        // endregion
        //region 绘制压力信息
        if (null != pressInfoList && pressInfoList.size() > 0) {
            // The loop makes size()+1 passes, but the check below skips the last one, so only real
            // entries are drawn.
            for (int i = 0; i < pressInfoList.size() + 1; i++) {
                if (i != pressInfoList.size()) {
                    float pressRate = pressInfoList.get(i).getPressRate();
                    int pressSelectColor = pressInfoList.get(i).getPressSelectColor();
                    int pressNormalColor = pressInfoList.get(i).getPressNormalColor();
                    // pStartX and pStopX are public fields that this class never assigns. The
                    // selected colour applies only while touchX lies between their values.
                    if (pStartX <= touchX && pStopX >= touchX) {
                        pPaint.setColor(pressSelectColor);
                    } else {
                        pPaint.setColor(pressNormalColor);
                    }
                    pStopY = line6_Y;
                    // With line1_Y 100, line6_Y 400 and rate 0.25, this gives 400 - 300*0.25 =
                    // 325, truncated to an int.
                    pStartY = (int) (line6_Y - (line6_Y - line1_Y) * pressRate);
                    // Bar i is centred on startX + rectInterval*i, and the +1 trims one pixel from
                    // its left edge.
                    float context4X = startX - rectWidth / 2 + rectInterval * (i + 0) + 1;
                    float context5X = startX + rectWidth / 2 + rectInterval * (i + 0);
                    canvas.drawRect(context4X, pStartY, context5X, pStopY, pPaint);
                    if (pressRate != 0) {
                        float contextOX = startX - rectWidth / 2 + rectInterval * (i + 0) + 1;
                        float contextOY = pStartY - rectWidth / 2;
                        float context2X = startX + rectWidth / 2 + rectInterval * (i + 0);
                        float context2Y = pStartY + rectWidth / 2;
                        // The arc sweeps 180 degrees from -180 through -90, which is the half of
                        // the oval with smaller y. It forms a cap of rectWidth diameter centred on
                        // the bar's top edge.
                        canvas.drawArc(contextOX, contextOY, context2X, context2Y, -180, 180, false, pPaint);
                    }
                }
            }
        }
        // Touch column = touch x scaled to 1440 columns, rounded to the nearest column. It is
        // capped at 1439 but has no lower bound, so a touch left of startX gives a negative index.
        int position = Math.round((touchX - startX) * (1440 / (stopX - startX)));
        if (position > 1439) {
            position = 1439;
        }
        // A column counts as data only if getPress is nonzero. Otherwise the neighbour search runs
        // on API 24 and up, which it needs for java.util.stream. Below 24 nothing is selected and
        // the callback is not called.
        if (pressInfoList != null && position >= 0 && position < pressInfoList.size()
                && pressInfoList.get(position).getPress() != 0){
            drawRectSelect(canvas, position);
            if (onTouchCallBack!=null){
                onTouchCallBack.mPosition(position);
            }
        }else if (Build.VERSION.SDK_INT >= 24){
            NearTheValue(canvas,position);
        }
        // The guide line is drawn last, so it lies over the bars, and it extends 0.2 * line_Y past
        // line6_Y.
        canvas.drawLine(touchX, line1_Y, touchX, (float) (line6_Y + line_Y * 0.2), guideLinePaint);
    }

    //若该点无数据，则左右+1检测临近值
    private void NearTheValue(Canvas canvas, int position) {
        // position is reassigned later, so the lambda below captures this unchanging copy instead.
        int index = position;
        // Builds 20 offsets that alternate right then left, with items 2..21 mapping to index+1,
        // index-1, index+2, index-2 and so on up to index±10. Index 100 gives 101, 99, 102, 98 and
        // so on, so the nearest data wins and the right side wins a tie.
        List<Integer> arrayList = Stream.iterate(2, item -> item + 1)
                .limit(20)
                .map(item -> item % 2 == 0 ? item / 2 + index : index - item / 2)
                .collect(Collectors.toList());
        for (Integer anInt : arrayList) {
            if (0 <= anInt && anInt < 1440) {
                if (pressInfoList != null && anInt < pressInfoList.size()
                        && pressInfoList.get(anInt).getPress() != 0) {
                    position = anInt;
                    drawRectSelect(canvas, position);
                    break;
                }
            }
        }
        // The callback runs even if no neighbour has data, and then the original position is
        // reported unchanged.
        if (onTouchCallBack != null) {
            onTouchCallBack.mPosition(position);
        }
    }

    private void drawRectSelect(Canvas canvas, int position) {
        // Both callers have already checked that position is below the list size before calling
        // this.
        if (position != pressInfoList.size()) {
            float pressRate = pressInfoList.get(position).getPressRate();
            int pressSelectColor = pressInfoList.get(position).getPressSelectColor();
            pPaint.setColor(pressSelectColor);
            pStopY = line6_Y;
            pStartY = (int) (line6_Y - (line6_Y - line1_Y) * pressRate);
            float context4X = startX - rectWidth / 2 + rectInterval * (position + 0) + 1;
            float context5X = startX + rectWidth / 2 + rectInterval * (position + 0);
            canvas.drawRect(context4X, pStartY, context5X, pStopY, pPaint);
            if (pressRate != 0) {
                float contextOX = startX - rectWidth / 2 + rectInterval * (position + 0) + 1;
                float contextOY = pStartY - rectWidth / 2;
                float context2X = startX + rectWidth / 2 + rectInterval * (position + 0);
                float context2Y = pStartY + rectWidth / 2;
                canvas.drawArc(contextOX, contextOY, context2X, context2Y, -180, 180, false, pPaint);
            }
        }
    }

    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                // Each label is right-aligned to line_stopX by subtracting its measured width, and
                // sits half a text height above its grid line.
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight / 2.0f, textRightPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With the five default labels this is a quarter of the chart width per gap.
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        // There is one column per minute of the day, so column 1439 sits one interval short of
        // stopX.
        rectInterval = (stopX - startX) / 1440f;
        // touchX is reset to column initIndex on every measure pass, so any earlier touch position
        // is dropped.
        touchX = startX + rectInterval * initIndex;
    }
    // endregion
}
