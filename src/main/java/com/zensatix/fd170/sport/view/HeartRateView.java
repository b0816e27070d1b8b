/*
 * Plots a heart-rate series as a smoothed curve over a gradient-filled area, with five dashed,
 * labelled grid lines and six time labels underneath. setData fixes the vertical range to
 * multiples of four and sets the time span, then invalidates. draw maps each sample to a screen
 * point at an even horizontal step, passes the points to calculateControlPoint and builds one
 * cubic segment per neighbouring pair from the returned control list. The fill path follows the
 * same points with straight lines and closes down to the baseline. drawBottom and the two point
 * lists are rewritten on each draw and shared between draw and calculateControlPoint.
 */
package com.zensatix.fd170.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.utilslibrary.tools.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 心率
 */
public class HeartRateView extends View {
    private String TAG = "HeartRateView";
    private Context mContext;

    /**
     * 接口数据列表
     */
    private List<SportChartInfo> sportChartInfoList;

    /**
     * 网格线画笔
     */
    private Paint linePaint;

    /**
     * 主线画笔
     */
    private Paint pathPaint;
    /**
     * 填充画笔
     */
    private Paint drawPaint;

    /**
     * 文字画笔
     */
    private Paint textPaint;

    /**
     * 文字颜色
     */
    private int textColor = 0xFFACACAC;

    /**
     * 折线颜色
     */
    private int lineColor = 0xFFFF0000;

    /**
     * 折线填充区开始颜色
     */
    private int starColor = 0xFFF05F5F;

    /**
     * 折线填充区结束颜色
     */
    private int endColor = 0x33F05F5F;

    /**
     * 开始时间
     */
    private long startTime = 0;

    /**
     * 运动总时长
     */
    private long time = 0;

    /**
     * Pixel size of the label text, from DensityUtil.dip2px(context, 12); draw also leaves twice
     * this value below the chart for the time labels.
     */
    private int dp10 = 0;

    /**
     * 心率最大值
     */
    private int maxNum = 250;
    /**
     * 心率最小值
     */
    private int minNum = 0;

    /**
     * 刻度
     */
    private int[] scaleValues = new int[]{0, 50, 100, 150, 200};

    /**
     * Pixel y of the bottom grid line. draw sets it before calling calculateControlPoint, which
     * reads it; points whose y equals it lie on the baseline.
     */
    private int drawBottom;//绘制底部基准线

    private Path path = new Path();
    private Path linePath = new Path();


    /**
     * Filled by calculateControlPoint with the curve handles, stored in segment order.
     */
    private List<Point> mControlPointList = new ArrayList<>();
    /**
     * Screen positions of the samples, rebuilt from sportChartInfoList on each draw.
     */
    private List<Point> mValuePointList = new ArrayList<>();

    public HeartRateView(Context context) {
        super(context);
        mContext = context;
        init(context, null, 0);
    }

    public HeartRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, null, 0);
    }

    public HeartRateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context, attrs, defStyle);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
        linePaint.setColor(textColor);

        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(5);
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(lineColor);

        drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        drawPaint.setAntiAlias(true);
        drawPaint.setColor(lineColor);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        dp10 = DensityUtil.dip2px(context, 12);
        textPaint.setTextSize(dp10);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(textColor);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        int top = height / 6;
        // The baseline leaves two text heights below it for the time labels; the top grid line
        // sits at one sixth of the height.
        drawBottom = height - dp10 * 2;
        for (int i = 0; i < 5; i++) {
            // Five lines at quarter steps from the baseline up to top, using integer division;
            // drawBottom 528 and top 100 give y = 528, 421, 314, 207, 100.
            int y = drawBottom - ((drawBottom - top) * i / 4);
            canvas.drawLine(0, y, width, y, linePaint);
            // Labels sit 10 px above each line and run from minNum at the bottom to maxNum at the
            // top; with 56 and 176 they read 56, 86, 116, 146, 176.
            canvas.drawText(minNum + ((maxNum - minNum) / 4) * i + "", 0, y - 10, textPaint);
        }
        // The width of a three-digit label sets the left margin; plotting starts 20 px to its
        // right.
        int textWidth = (int) textPaint.measureText("200");

        if (sportChartInfoList != null && sportChartInfoList.size() > 0) {
            mValuePointList.clear();
            // Horizontal span for the samples after the label margin and 60 px. Samples are spaced
            // evenly by index, not by timestamp, and a single sample sits at the left edge.
            float xWidth = width - 0 - textWidth - 60;
            float xStart = sportChartInfoList.size() > 1 ? xWidth / (sportChartInfoList.size() - 1) : 0;
            // Pixels per unit of heart rate. With drawBottom 528, top 100 and a range of 56 to
            // 176, each unit is 428 / 120 ≈ 3.57 px, so a value of 116 lands at 528 − 60 × 3.57 ≈
            // 314.
            float secondDp = (float) ((drawBottom - top) * 1.0 / (maxNum - minNum));

            path.reset();

            path.moveTo(0 + textWidth + 10 * 2,
                    drawBottom);//path 设为左下角
            linePath.reset();
            linePath.moveTo(0 + textWidth + 10 * 2,
                    drawBottom - (sportChartInfoList.get(0).getHr() - minNum) * secondDp);

            for (int i = 0; i < sportChartInfoList.size(); i++) {
                float xLine = 0 + textWidth + 10 * 2 + xStart * i;
                int yLine = (int) (drawBottom - (sportChartInfoList.get(i).getHr()
                        - minNum) * secondDp);
                mValuePointList.add(new Point((int) xLine, yLine));
            }

            // Must run after mValuePointList and drawBottom have been filled for this frame.
            calculateControlPoint(mValuePointList);

            path.reset();
            path.moveTo(0 + textWidth + 10 * 2,
                    drawBottom);//path 设为左下角


            Point startPoint = mValuePointList.get(0);
            linePath.reset();
            linePath.moveTo(startPoint.x, startPoint.y);

            // For n points the control list holds 2(n − 1) entries. Entries i and i + 1 are the
            // outgoing handle of point i/2 and the incoming handle of point i/2 + 1. With one
            // point the loop does not run and the line path only moves to the start.
            for (int i = 0; i < (mValuePointList.size() - 1) * 2; i = i + 2) {
                Point controlPoint1 = mControlPointList.get(i);
                Point controlPoint2 = mControlPointList.get(i + 1);
                Point endPoint = mValuePointList.get(i / 2 + 1);
                Point lineEndPoint = mValuePointList.get(i / 2);

                linePath.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, endPoint.x, endPoint.y);
                // The fill follows straight lines through the segment start points rather than the
                // curve, so its edge can differ slightly from the drawn line between samples.
                path.lineTo(lineEndPoint.x, lineEndPoint.y);
            }

            // Finishes the fill outline at the last point and then drops it to the baseline; a
            // filled path is closed back to its starting corner.
            path.lineTo(mValuePointList.get(mValuePointList.size() - 1).x, mValuePointList.get(mValuePointList.size() - 1).y);
            path.lineTo(mValuePointList.get(mValuePointList.size() - 1).x, drawBottom);

            // Vertical gradient from the view's top to the baseline: starColor above, fading to
            // endColor at the baseline.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, drawBottom, starColor, endColor, Shader.TileMode.MIRROR);
            drawPaint.setShader(linearGradient);
            drawPaint.setColor(0x19FFFFFF);

            canvas.drawPath(path, drawPaint);

            pathPaint.setColor(lineColor);

            canvas.drawPath(linePath, pathPaint);

            // Six time labels, one at each fifth of time. Each value is index × i divided by 60
            // and truncated, and it is placed at the x for that value times 60. With time 1500
            // they read 0, 5, 10, 15, 20, 25.
            long index = time / 5;
            float xPlus = xWidth / time;
            for (int i = 0; i < 6; i++) {

                long second = (index * i) / 60;
                float textWidth1 = textPaint.measureText(second + "");
                canvas.drawText(second + "", (int) (0 + textWidth + 10 * 2 + second * 60 * xPlus) - textWidth1 / 2, drawBottom + 40, textPaint);
            }
        }
    }

    /**
     * 计算屏幕上显示的贝塞尔曲线控制点
     *
     * @param datas 屏幕坐标点
     */
    private void calculateControlPoint(List<Point> datas) {
        // Cleared first, so one or zero points leave an empty list and the draw loop adds no curve
        // segments.
        mControlPointList.clear();

        if (datas.size() <= 1) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            Point point = datas.get(i);
            // End points get one horizontal handle halfway towards their neighbour; on the
            // baseline the handle collapses onto the point itself.
            if (i == 0) {
                Point next = datas.get(i + 1);
                int controlX = (int) (point.x + (next.x - point.x) * 0.5);
                if (point.y == drawBottom) {
                    controlX = point.x;
                }
                mControlPointList.add(new Point(controlX, point.y));
            } else if (i == datas.size() - 1) {
                Point last = datas.get(i - 1);
                int controlX = (int) (point.x - (point.x - last.x) * 0.5);
                if (point.y == drawBottom) {
                    controlX = point.x;
                }
                mControlPointList.add(new Point(controlX, point.y));
            } else {
                Point last = datas.get(i - 1);
                Point next = datas.get(i + 1);

                // Middle points get two handles on the line through the point parallel to the
                // chord between its neighbours, each at half the distance to one neighbour, so the
                // curve passes smoothly through the point. Neighbours (0,100) and (100,300) give
                // slope 2; for the point (50,150) the intercept is 50, and the handles fall at
                // (25,100) and (75,200).
                if (next.x != last.x) {
                    // 以前后两点连线的斜率过当前点作切线
                    float slope = (float) (next.y - last.y) / (next.x - last.x);
                    float JG = point.y - point.x * slope;

                    int disX = (int) (point.x - (point.x - last.x) * 0.5);
                    int disY = (int) (slope * disX + JG);
                    if (point.y == drawBottom) {
                        disX = point.x;
                        disY = point.y;
                    }
                    mControlPointList.add(new Point(disX, disY));

                    int disX1 = (int) (point.x + (next.x - point.x) * 0.5);
                    int disY1 = (int) (slope * disX1 + JG);
                    if (point.y == drawBottom) {
                        disX1 = point.x;
                        disY1 = point.y;
                    }
                    mControlPointList.add(new Point(disX1, disY1));
                } else {
                    int controlX = (int) (point.x - (point.x - last.x) * 0.5);
                    if (point.y == drawBottom) {
                        controlX = point.x;
                    }
                    mControlPointList.add(new Point(controlX, point.y));

                    mControlPointList.add(new Point(controlX, point.y));
                }
            }
        }
    }

    /**
     * Takes max before min. A zero for either bound keeps the current value, which defaults to 250
     * and 0. The maximum rounds up and the minimum rounds down to multiples of four: max 173
     * becomes 176 and min 62 becomes 56. A null or empty list keeps the previous data and triggers
     * no redraw.
     */
    public void setData(List<SportChartInfo> chartInfoList,
                        int max, int min, long highTime) {
        if (max != 0) {
            if (max % 4 == 0) {
                this.maxNum = max;
            } else {
                this.maxNum = (max / 4) * 4 + 4;
            }
        }
        if (min != 0) {
            if (min % 4 == 0) {
                this.minNum = min;
            } else {
                this.minNum = (min / 4) * 4 - 4;
            }
        }
        // Keeps the range non-zero, because draw divides by maxNum − minNum.
        if (this.maxNum == this.minNum) {
            this.minNum = this.maxNum - 4;
        }
        if (chartInfoList != null && chartInfoList.size() > 0) {
            this.sportChartInfoList = chartInfoList;

            startTime = chartInfoList.get(0).getCurrentUtcTime();
            // Span between the first and last timestamps, narrowed to int; a non-zero highTime
            // replaces it.
            time = (int) (chartInfoList.get(chartInfoList.size() - 1).getCurrentUtcTime() - chartInfoList.get(0).getCurrentUtcTime());
            if(highTime != 0){
                time = highTime;
            }
            invalidate();
        }

    }
}
