/*
 * Draws a line chart of a list of sample records for one of three measures chosen by status: pace,
 * speed or step frequency. setData rounds the maximum into a scale that divides into whole
 * quarters, stores the list and time span, and invalidates. draw then lays five dashed grid lines
 * with quarter-value labels, a gradient-filled area and a line through the samples, and six time
 * labels under the plot. The imperial preference is read during drawing and affects only the pace
 * and speed labels, while setColor changes the line and gradient colours.
 */
package com.zensatix.fd170.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.tools.DensityUtil;

import java.util.List;

public class StepPaceView extends View {

    private String TAG = "StepPaceView";
    private Paint linePaint;
    private Paint pathPaint;
    private Paint textPaint;

    private int textColor = 0xFFACACAC;
    private int lineColor = Color.RED;
    private Paint drawPaint;

    private int starColor = 0xAAF4B60A;
    private int endColor = 0xAAFFFCF2;

    /**
     * Chooses which getter of each sample is plotted and how grid labels are formatted; a value
     * matching none of the three chart constants draws the grid lines without labels.
     */
    private int status = 0;
    /**
     * The scale maximum after rounding in setData; grid label i shows maxNum / 4 * i.
     */
    private int maxNum = 0;

    private List<SportChartInfo> sportChartInfoList;

    private long startTime = 0;
    private long time = 0;
    private int dp10 = 0;

    private Path path = new Path();
    private Path linePath = new Path();
    private Context mContext;

    public StepPaceView(Context context) {
        super(context);
        mContext = context;
        init(context, null, 0);
    }

    public StepPaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, null, 0);
    }

    public StepPaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        //“图形抗锯齿”使用方法相当简单，仅仅对Paint对象调用setAntiAlias方法，并传入true即可。

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(new DashPathEffect(new float[]{20,20}, 1));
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

    /**
     * Overrides draw rather than onDraw, so the chart is painted after super.draw, over whatever
     * it painted.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();

        float left = 0;
        float right = width;
        // The plot runs from a sixth of the height down to two text sizes above the bottom edge,
        // leaving space below for the time labels.
        float top = height / 6;
        float bottom = height - 2 * dp10;

        for (int i = 0; i < 5; i++){
            // Line i sits i quarters up from the bottom, so i = 0 is the baseline and i = 4 is the
            // top.
            float boTop = bottom - (bottom - top) * i / 4f;
            linePath.reset();
            linePath.moveTo(left, boTop);
            linePath.lineTo(right, boTop);

            canvas.drawPath(linePath, linePaint);

            int British = SharedPreferencesBles.getSharedIntData(mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);

            if (status == SportConst.SPORT_CHART_PACE){
                if (British == 1){
                    canvas.drawText(ToolUtils.timeToPace((int)StepUtil.paceToBritish( maxNum / 4 * i)), left, boTop - 10, textPaint);
                }else {
                    canvas.drawText(ToolUtils.timeToPace(maxNum / 4 * i), left, boTop - 10, textPaint);
                }
            }else if (status == SportConst.SPORT_CHART_SPEED){
                if (British == 1){
                    // The label is truncated to whole units before conversion: maxNum 8000 gives
                    // metric labels 0, 2, 4, 6 and 8.
                    canvas.drawText(StepUtil.kmToMiLong(maxNum / 4 * i / 1000) + "", left, boTop - 10, textPaint);
                }else {
                    canvas.drawText(maxNum / 4 * i / 1000 + "", left, boTop - 10, textPaint);
                }
            }else if (status == SportConst.SPORT_CHART_STEP_PACE){
                canvas.drawText(maxNum / 4 * i + "", left, boTop - 10, textPaint);
            }
        }

        int textW = (int) textPaint.measureText("200");
        // At least two samples are needed because the horizontal step divides by size - 1.
        if (sportChartInfoList!= null && sportChartInfoList.size() > 1){

            // Points start at textW + 20 and step by unit, so with this right edge the last point
            // lands at width - 40: width 1000 and textW 30 give right 910 and a last x of 960.
            right = width - 0 - textW - 60;
            float unit = (right - left) / (sportChartInfoList.size() - 1);
            // Pixels per value unit; 0 when maxNum is 0 avoids dividing by zero and puts every
            // value on the baseline.
            float limit = maxNum == 0 ? 0 : (float) ((bottom - top) * 1.0 / maxNum);

            path.reset();
            //将路径移动到左下角
            path.moveTo(left + textW + 20, bottom);

            // linePath is reused from the grid loop: after this reset it holds the stroked data
            // line, while path holds the filled area that starts and ends on the baseline.
            linePath.reset();
            if (status == SportConst.SPORT_CHART_STEP_PACE){
                linePath.moveTo(left + textW + 20 , bottom - sportChartInfoList.get(0).getStepFrequency() * limit);
            }else if (status == SportConst.SPORT_CHART_SPEED){
                linePath.moveTo(left + textW + 20 , bottom - sportChartInfoList.get(0).getSpeed() * limit);
            }else if (status == SportConst.SPORT_CHART_PACE){
                linePath.moveTo(left + textW + 20 , bottom - sportChartInfoList.get(0).getPace() * limit);
            }

            for (int i = 0; i < sportChartInfoList.size(); i++){
                float heighta = 0;
                if (status == SportConst.SPORT_CHART_STEP_PACE){
                    heighta = bottom - sportChartInfoList.get(i).getStepFrequency() * limit;
                }else if (status == SportConst.SPORT_CHART_SPEED){
                    heighta = bottom - sportChartInfoList.get(i).getSpeed() * limit;
                }else if (status == SportConst.SPORT_CHART_PACE){
                    heighta = bottom - sportChartInfoList.get(i).getPace() * limit;
                }

                path.lineTo((int) (textW + 20 + i * unit), heighta);
                linePath.lineTo((int) (textW + 20 + i * unit), heighta);

                // Dropping back to the baseline at the last x closes the filled area along the
                // bottom.
                if (i == sportChartInfoList.size() - 1){
                    path.lineTo((int) (textW + 20 + i * unit), bottom);
                }
            }

            // A vertical gradient from y 0 to the baseline, with starColor at the top fading
            // toward endColor; both default colours are semi-transparent.
            Shader mShader = new LinearGradient(0, 0, 0, bottom,
                    new int[] {starColor, endColor}, null, Shader.TileMode.MIRROR);

            //将Shader赋值给画笔
            drawPaint.setShader(mShader);

            canvas.drawPath(path, drawPaint);
            pathPaint.setColor(lineColor);
            canvas.drawPath(linePath, pathPaint);

            // The span is split into five steps for six labels, and each label is i * oneTime / 60
            // truncated, with its x taken from that truncated value. Example: time 600 gives
            // labels 0, 2, 4, 6, 8 and 10, while time 630 gives oneTime 126 and places label 2 at
            // 120 rather than 126 along the axis.
            long oneTime = time / 5;
            // horizontal pixels per second of the whole time span
            float oneU = (right - left) / time;

            for (int i = 0; i < 6; i++){

                long l = i * oneTime / 60;
                // Each label is centred on its tick by shifting it left by half its measured
                // width.
                float textsize = textPaint.measureText(l+"");

                canvas.drawText(l+"", (int) (textW + 20 + (l * 60 * oneU))-textsize/2f, bottom + 40, textPaint);
            }
        }

    }

    public void setData(List<SportChartInfo> sportChartInfoList, int status, int maxNum, long time){
        this.status = status;

        // Rounds up to a multiple of 4 so each quarter label is a whole number: 10 becomes 12.
        if (maxNum % 4 == 0){
            this.maxNum = maxNum;
        }else {
            this.maxNum = (maxNum / 4 + 1) * 4;
        }

        // Speed instead rounds the original argument up to a multiple of 4000, so the quarter
        // labels divided by 1000 are whole: 4100 becomes 8000, replacing the result of the step
        // above.
        if (status == SportConst.SPORT_CHART_SPEED){
            if (maxNum % 4000 == 0){
                this.maxNum = maxNum;
            }else {
                this.maxNum = (maxNum / 4000 + 1) * 4000;
            }
        }

        // A null or empty list changes only status and maxNum and requests no redraw; the
        // previously stored list is kept.
        if (sportChartInfoList != null && sportChartInfoList.size() > 0){
            this.sportChartInfoList = sportChartInfoList;
            startTime = sportChartInfoList.get(0).getCurrentUtcTime();
            // The span is taken from the first and last sample times and replaced by the time
            // argument whenever that argument is non-zero.
            this.time = (int) (sportChartInfoList.get(sportChartInfoList.size() - 1).getCurrentUtcTime() - sportChartInfoList.get(0).getCurrentUtcTime());
            if (time != 0){
                this.time = time;
            }
            invalidate();
        }


    }

    /**
     * The first colour drives both the stroked line and the top of the fill gradient; the second
     * is the gradient's lower colour.
     */
    public void setColor(int one, int two){
        lineColor = one;
        starColor = one;
        endColor = two;
        invalidate();
    }

}
