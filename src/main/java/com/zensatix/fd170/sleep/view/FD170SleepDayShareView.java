/*
 * Draws one day of sleep as a timeline of rounded bars, each placed in one of four horizontal
 * bands by its sleep type, above a dashed baseline with time labels and, above the first and last
 * label, the start and stop dates. Callers supply the parts, labels and dates through the setters.
 * onMeasure derives every band edge, the horizontal span and the label spacing from the view size.
 * onDraw maps each part's start and stop rates onto that span. All bars share one vertical
 * gradient paint, so a bar's colour comes from the height of its band.
 */
package com.zensatix.fd170.sleep.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.sleep.view.emtity.FD170SleepDayPart;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：睡眠指定日期分享
 */
public class FD170SleepDayShareView extends View {

    private static final String TAG = "SleepDayShareView";

    public Context mContext;

    public int widthSpecSize = 0;
    public int heightSpecSize = 0;

    public Paint gradientPaint;

    public Paint deepPaint;
    public Paint shallowPaint;
    public Paint soberPaint;
    public Paint linxinPaint;
    public Paint textPaint;
    public Paint linePaint;

    public float textInterval = 0.0f;

    public int deepStartX = 0;
    public int deepStartY = 0;
    public int deepStopX = 0;
    public int deepStopY = 0;

    public int shallowStartX = 0;
    public int shallowStartY = 0;
    public int shallowStopX = 0;
    public int shallowStopY = 0;

    public int soberStartX = 0;
    public int soberStartY = 0;
    public int soberStopX = 0;
    public int soberStopY = 0;

    public int linxinStartX = 0;
    public int linxinStartY = 0;
    public int linxinStopX = 0;
    public int linxinStopY = 0;


    /**
     * Default tick labels: five entries, and onMeasure divides the span into four gaps, so these
     * fill it exactly from startX to stopX.
     */
    private String[] sleepTime = new String[]{"20:00", "02:00", "08:00", "14:00", "20:00"};
    public float timeWidth;
    private float dateWidth = 0.0f;

    private float textHeight = 0.0f;

    public int line_Y = 0;
    public int line1_Y = 0;
    public int line5_Y = 0;
    public int line6_Y = 0;

    public int startX = 0;
    public int stopX = 0;
    public DashPathEffect dashPathEffect;

    LinearGradient linearGradient;

    /**
     * Gradient colours from the bottom band to the top one; resources are read in the field
     * initialiser, which runs after the View super constructor has set up the context.
     */
    int[] colors = new int[]{getResources().getColor(R.color.colorSleepDeep),
            getResources().getColor(R.color.colorSleepShallow), getResources().getColor(R.color.colorSleepSober),
            getResources().getColor(R.color.colorSleepLinXin)};
    /**
     * Stops for colors along the gradient, from the deep band's lower edge (0) to the sober band's
     * upper edge (1); with CLAMP, anything above that edge, including the top band, gets the last
     * colour.
     */
    float[] position = new float[]{0.0f, 0.25f, 0.75f, 1.00f};

    /**
     * Pixel width of the whole time span, set in onMeasure; each part's rate is multiplied by it.
     */
    float useX = 0.0f;

    public FD170SleepDayShareView(Context context) {
        super(context);
        init();
    }

    public FD170SleepDayShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170SleepDayShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 描述：开始绘制日期
     */
    private String startDrawDate;

    /**
     * 描述：结束绘制日期
     */
    private String stopDrawDate;

    /**
     * 设置起始日期
     *
     * @param startDrawDate
     */
    public void setStartDrawDate(String startDrawDate) {
        this.startDrawDate = startDrawDate;
    }

    /**
     * 设置结束日期
     *
     * @param stopDrawDate
     */
    public void setStopDrawDate(String stopDrawDate) {
        this.stopDrawDate = stopDrawDate;
    }

    /**
     * 描述：睡眠单日详情
     */
    private List<FD170SleepDayPart> sleepDayParts;

    /**
     * 设置每日详情数据
     *
     * @param sleepDayParts
     */
    public void setSleepDayParts(List<FD170SleepDayPart> sleepDayParts) {
        // A null list is replaced by an empty one so onDraw only ever sees a list.
        if (sleepDayParts != null) {
            this.sleepDayParts = sleepDayParts;
        } else {
            this.sleepDayParts = new ArrayList<>();
        }
    }

    /**
     * 设置睡眠区间时间刻度
     *
     * @param sleepTime
     */
    public void setSleepTime(String[] sleepTime) {
        // Each entry becomes one label, but the spacing stays a quarter of the span whatever the
        // array length.
        this.sleepTime = sleepTime;
    }

    /**
     * Description:初始化画笔
     */
    public void init() {
        deepPaint = new Paint();
        shallowPaint = new Paint();
        soberPaint = new Paint();
        linxinPaint = new Paint();
        gradientPaint = new Paint();
        textPaint = new Paint();
        linePaint = new Paint();
        // Dashes of 2 dp with 2 dp gaps for the baseline.
        dashPathEffect = new DashPathEffect(new float[]{StepUtil.dp2px(getResources(), 2), StepUtil.dp2px(getResources(), 2)}, 0);
        linePaint.setPathEffect(dashPathEffect);
        linePaint.setColor(getResources().getColor(R.color.colorF3F3F4));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));
        textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        textPaint.setTextSize(StepUtil.dp2px(getResources(), 10));

        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        deepPaint.setColor(getResources().getColor(R.color.colorSleepDeep));
        deepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        deepPaint.setAntiAlias(true);
        deepPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        shallowPaint.setColor(getResources().getColor(R.color.colorSleepShallow));
        shallowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shallowPaint.setAntiAlias(true);
        shallowPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        linxinPaint.setColor(getResources().getColor(R.color.colorSleepLinXin));
        linxinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linxinPaint.setAntiAlias(true);
        linxinPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        soberPaint.setColor(getResources().getColor(R.color.colorSleepSober));
        soberPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        soberPaint.setAntiAlias(true);
        soberPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        // These widths centre the time and date labels on their ticks; the height of "0" is how
        // far the date line is lifted above the time line.
        timeWidth = textPaint.measureText("00:00");
        dateWidth = textPaint.measureText("00/00");
        Rect rect = new Rect();
        textPaint.getTextBounds("0", 0, 1, rect);
        textHeight = rect.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rates map onto the span: a 1000 px width gives startX 200 and useX 600, so a part from
        // 0.25 to 0.5 runs from x 350 to 500.
        if (sleepDayParts != null && sleepDayParts.size() > 0) {
            for (int i = 0; i < sleepDayParts.size(); i++) {
                FD170SleepDayPart sleepDayPart = sleepDayParts.get(i);
                int sleepType = sleepDayPart.getPartSleepType();
                float start = sleepDayPart.getPartStartRate();
                float stop = sleepDayPart.getPartStopRate();
                float drawStart = startX + useX * (start);
                float drawStop = startX + useX * (stop);

                // Type 7 goes in the lowest band, then 6, 8, and 10 at the top; any other type is
                // not drawn.
                if (sleepType == 7) {
                    canvas.drawRoundRect(drawStart, deepStartY, drawStop, deepStopY, 10, 10, gradientPaint);
                } else if (sleepType == 6) {
                    canvas.drawRoundRect(drawStart, shallowStartY, drawStop, shallowStopY, 10, 10, gradientPaint);
                } else if (sleepType == 8) {
                    canvas.drawRoundRect(drawStart, soberStartY, drawStop, soberStopY, 10, 10, gradientPaint);
                } else if (sleepType == 10) {
                    canvas.drawRoundRect(drawStart, linxinStartY, drawStop, linxinStopY, 10, 10, gradientPaint);
                }
            }
        }
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                // Each label is centred on its tick at startX + i * textInterval, with its
                // baseline 10 px above line6_Y.
                int position = (int) (startX - timeWidth / 2f);
                canvas.drawText(sleepTime[i], position + textInterval * i, line6_Y - 10, textPaint);

                if (i == 0) {
                    // Appending "" passes the text null rather than a null reference when no date
                    // was set; the date sits another textHeight + 10 px above the time.
                    canvas.drawText(startDrawDate + "", (int) (startX - dateWidth / 2f) + textInterval * i, line6_Y - 10 - textHeight - 10, textPaint);
                }

                if (i == sleepTime.length - 1) {
                    canvas.drawText(stopDrawDate + "", (int) (startX - dateWidth / 2f) + textInterval * i, line6_Y - 10 - textHeight - 10, textPaint);
                }
            }
        }
        // The dashed baseline spans the full measured width at line6_Y.
        canvas.drawLine(0, line6_Y, widthSpecSize, line6_Y, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // The height is split into sevenths: 700 px gives line_Y 100 and line6_Y 600, with the
        // bands stacked between 100 and 500.
        line_Y = heightSpecSize / 7;
        line1_Y = heightSpecSize / 7;
        line5_Y = heightSpecSize * 5 / 7;
        line6_Y = heightSpecSize * 6 / 7;

        startX = widthSpecSize * 2 / 10;
        stopX = widthSpecSize * 8 / 10;

        deepStartX = startX;
        // Each band is one seventh tall, inset by line_Y / 8 on both edges: a 700 px height gives
        // the deep band y 412 to 488.
        deepStartY = heightSpecSize * 4 / 7 + line_Y / 8;
        deepStopX = (int) (startX + textInterval);
        deepStopY = heightSpecSize * 5 / 7 - line_Y / 8;

        shallowStartX = (int) (startX + textInterval);
        shallowStartY = heightSpecSize * 3 / 7 + line_Y / 8;
        shallowStopX = (int) (startX + textInterval * 2);
        shallowStopY = heightSpecSize * 4 / 7 - line_Y / 8;

        soberStartX = (int) (startX + textInterval * 2);
        soberStartY = heightSpecSize * 2 / 7 + line_Y / 8;
        soberStopX = (int) (startX + textInterval * 3);
        soberStopY = heightSpecSize * 3 / 7 - line_Y / 8;

        linxinStartX = (int) (startX + textInterval * 2);
        linxinStartY = heightSpecSize * 1 / 7 + line_Y / 8;
        linxinStopX = (int) (startX + textInterval * 3);
        linxinStopY = heightSpecSize * 2 / 7 - line_Y / 8;

        // The span is split into four: a 1000 px width gives 600 / 4 = 150, so ticks fall at 200,
        // 350, 500, 650 and 800.
        textInterval = (stopX - startX) / 4;

        // The gradient runs upward from the deep band's lower edge, so the colour changes with the
        // y of the band being drawn.
        linearGradient = new LinearGradient(0, deepStopY, 0, soberStartY, colors, position, Shader.TileMode.CLAMP);
        gradientPaint.setShader(linearGradient);

        // Set last from the same startX and stopX that place the ticks, so rate 1.0 lands on the
        // last tick.
        useX = stopX - startX;
    }

}
