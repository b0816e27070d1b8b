/*
 * Plots pace samples as a line over a gradient-filled area, with five dashed, labelled grid lines
 * and six time labels underneath. setData rounds the range outward to multiples of 60 and sets the
 * time span. draw inverts the axis, so the largest value sits on the baseline, and breaks both the
 * line and the fill wherever a sample's pace is zero. Grid labels are converted with
 * StepUtil.paceToBritish when the stored unit setting equals 1. setColor changes the line and
 * gradient colours and redraws.
 */
package com.zensatix.fd170.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.tools.DensityUtil;

import java.util.List;

/**
 * 配速详细页面
 */
public class PaceDetailsView extends View {

    private String TAG = "StepPaceView";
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
    private int lineColor = 0XFFFF0000;

    /**
     * 折线填充区开始颜色
     */
    private int starColor = 0xAAF4B60A;

    /**
     * 折线填充区结束颜色
     */
    private int endColor = 0xAAFFFCF2;

    /**
     * 配速最大值
     */
    private int maxNum = 0;
    /**
     * 配速最小值
     */
    private int minNum = 0;


    /**
     * 开始时间
     */
    private long startTime = 0;

    /**
     * 运动总时长
     */
    private long time = 0;

    private int dp10 = 0;


    /**
     * isFirstPoint is true while a run of non-zero samples is open in both paths. A zero sample
     * drops the fill to the baseline and clears it, and the next non-zero sample starts new
     * subpaths.
     */
    private boolean isHasValue = true;
    private boolean isFirstPoint = false;

    private Path path = new Path();
    /**
     * Serves first as scratch for each dashed grid line, then is reset before the pace line is
     * built, so that reset must stay ahead of plotting.
     */
    private Path linePath = new Path();

    public PaceDetailsView(Context context) {
        super(context);
        mContext = context;
        init(context, null, 0);
    }

    public PaceDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, null, 0);
    }

    public PaceDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context, attrs, defStyle);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 1));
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

        float top = height / 6;
        float bottom = height - dp10 * 2;
        for (int i = 0; i < 5; i++) {
            // Float division keeps the five lines at exact quarter steps between bottom and top.
            float y = bottom - (bottom - top) * i / 4.0F;

            linePath.reset();
            linePath.moveTo(0, y);
            linePath.lineTo(width, y);

            canvas.drawPath(linePath, linePaint);
            // Labels run from maxNum at the baseline to minNum at the top line. Values are
            // converted first when the unit setting equals 1, then formatted by
            // ToolUtils.timeToPace. With 180 and 480 the step is 75, giving 480, 405, 330, 255,
            // 180 before formatting.
            if (SharedPreferencesBles.getSharedIntData(mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM) == 1) {//英制
                canvas.drawText(ToolUtils.timeToPace((int) StepUtil.paceToBritish(
                        maxNum - ((maxNum - minNum) / 4) * i)), 0, y - 10, textPaint);
            } else {
                canvas.drawText(ToolUtils.timeToPace(maxNum - ((maxNum - minNum) / 4) * i), 0, y - 10, textPaint);
            }

        }
        // The left margin is the width of the formatted minNum label; plotting starts 20 px to its
        // right.
        int textWidth = (int) textPaint.measureText(ToolUtils.timeToPace(minNum));

        // At least two samples are needed because the horizontal step divides by size − 1.
        if (sportChartInfoList != null && sportChartInfoList.size() > 1) {
            float xWidth = width - 0 - textWidth - 60;
            float xStart = xWidth / (sportChartInfoList.size() - 1);
            // Pixels per unit of pace, with y = bottom − (maxNum − pace) × secondDp, so smaller
            // paces plot higher. With bottom 528, top 100 and a range of 180 to 480, a pace of 330
            // lands at 528 − 150 × 428/300 = 314.
            float secondDp = (float) ((bottom - top) * 1.0 / (maxNum - minNum));

            path.reset();
            linePath.reset();

            // A non-zero first sample opens both subpaths at the left edge: the fill at the
            // baseline and the line at the sample's height.
            if (sportChartInfoList.get(0).getPace() == 0) {
                isHasValue = false;
                isFirstPoint = false;
            } else {
                isHasValue = true;
                isFirstPoint = true;
                path.moveTo(0 + textWidth + 10 * 2,
                        bottom);//path 设为左下角

                linePath.moveTo(0 + textWidth + 10 * 2,
                        bottom - (maxNum - sportChartInfoList.get(0).getPace()) * secondDp);

            }
            for (int i = 0; i < sportChartInfoList.size(); i++) {
                float xLine = (int) (0 + textWidth + 10 * 2 + xStart * i);
                // A zero pace is treated as a gap and skipped; if a run was open, the fill drops
                // to the baseline at this x.
                if (sportChartInfoList.get(i).getPace() == 0) {
                    isHasValue = false;
                    if (isFirstPoint) {
                        isFirstPoint = false;
                        path.lineTo(xLine, bottom);
                    }
                    continue;
                }
                isHasValue = true;
                float yLine = bottom - (maxNum - sportChartInfoList.get(i).getPace()) * secondDp;

                // First sample after a gap: new subpaths start 2 px to its left, with the fill
                // rising from the baseline and the line starting at the sample's height.
                if (!isFirstPoint) {
                    path.moveTo(xLine - 2, bottom);
                    linePath.moveTo(xLine - 2, yLine);

                    path.lineTo(xLine - 2, yLine);
                    linePath.lineTo(xLine - 2, yLine);
                    isFirstPoint = true;
                }
                path.lineTo(xLine, yLine);
                linePath.lineTo(xLine, yLine);
                // The final sample drops the fill back to the baseline; when the final sample is
                // zero, the gap branch has already done so.
                if (i == sportChartInfoList.size() - 1) {
                    path.lineTo(xLine, bottom);
                }

            }
            // Gradient from the view's top to the baseline: starColor above, fading to endColor.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, bottom, starColor, endColor, Shader.TileMode.MIRROR);
            drawPaint.setShader(linearGradient);

            canvas.drawPath(path, drawPaint);
            pathPaint.setColor(lineColor);

            canvas.drawPath(linePath, pathPaint);

            // Same six time labels as the heart-rate chart: each value is one fifth-step of time
            // divided by 60 and truncated, placed at the x for that value times 60.
            long index = time / 5;
            float xPlus = xWidth / time;

            for (int i = 0; i < 6; i++) {
                long second = (index * i) / 60;
                float textWidth1 = textPaint.measureText(second + "");
                canvas.drawText(second + "", (int) (0 + textWidth + 10 * 2 + second * 60 * xPlus) - textWidth1 / 2, bottom + 40, textPaint);
            }
        }
    }

    /**
     * Takes min before max, the reverse of HeartRateView.setData. Bounds round outward to
     * multiples of 60: min 250 becomes 180 and max 437 becomes 480, while a zero bound stays as it
     * is. Equal bounds widen the maximum by 60. A null or empty list keeps earlier data and does
     * not redraw.
     */
    public void setData(List<SportChartInfo> chartInfoList, int min, int max, long highTime) {
        if (max % 60 == 0) {
            this.maxNum = max;
        } else {
            this.maxNum = (max / 60 + 1) * 60;
        }
        if (min % 60 == 0) {
            this.minNum = min;
        } else {
            this.minNum = (min / 60 - 1) * 60;
        }
        if (this.maxNum == this.minNum) {
            this.maxNum = this.minNum + 60;
        }
        if (chartInfoList != null && chartInfoList.size() > 0) {
            this.sportChartInfoList = chartInfoList;

            startTime = chartInfoList.get(0).getCurrentUtcTime();
            time = (int) (chartInfoList.get(chartInfoList.size() - 1).getCurrentUtcTime() - chartInfoList.get(0).getCurrentUtcTime());
            if(highTime != 0){
                time = highTime;
            }
            invalidate();
        }

    }

    /**
     * The gradient starts at the line colour and fades to endColor; draw reads these fields on the
     * next frame.
     */
    public void setColor(int lineColor, int endColor) {
        this.lineColor = lineColor;
        this.starColor = lineColor;
        this.endColor = endColor;
        invalidate();
    }

}
