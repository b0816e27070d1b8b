/*
 * Draws sleep stages as consecutive horizontal segments whose widths are their rates times the
 * usable width, in the order deep, light, awake, linxin. Each segment is a 4 dp line in its stage
 * color over a rectangle filled with a vertical gradient that fades into the same end color the
 * background uses. onMeasure fixes the span, the two y levels and the gradient shaders. onDraw
 * reads the rates from the SleepViewInfo passed to setSleepViewInfo, which also triggers the
 * redraw. Zero-rate stages are skipped, and each later stage starts 5 px after the nearest earlier
 * non-zero stage.
 */
package com.zensatix.common.function.editcard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.R;
import com.zensatix.common.function.editcard.info.SleepViewInfo;
import com.zensatix.common.utils.StepUtil;

public class CardSleepView extends View {
    private static final String TAG = "CardSleepView";
    public Context mContext;
    public int widthSpecSize = 0;
    public int heightSpecSize = 0;
    public float line_StartY = 0;
    public float line_StopY = 0;
    public float startX = 0;
    public float stopX = 0;
    public float useX = 0;

    public Paint deepPaint = new Paint();
    public Paint lightPaint = new Paint();
    public Paint awakePaint = new Paint();
    /**
     * Paints for the stage lines drawn at line_StartY.
     */
    public Paint linxinPaint = new Paint();




    /**
     * Stays null until setSleepViewInfo runs; onDraw checks for that.
     */
    SleepViewInfo sleepViewInfo;

    public CardSleepView(Context context) {
        super(context);
        mContext = context;
        init();

    }

    public CardSleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

    }

    public CardSleepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();

    }

    /**
     * Null is replaced by a fresh SleepViewInfo, so onDraw reads that object's rates instead of
     * keeping earlier ones.
     */
    public void setSleepViewInfo(SleepViewInfo sleepViewInfo) {
        if (sleepViewInfo != null) {
            this.sleepViewInfo = sleepViewInfo;
        } else
            this.sleepViewInfo = new SleepViewInfo();
        invalidate();
    }

    private void init() {

        deepPaint.setColor(getResources().getColor(R.color.color910E77));
        deepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        deepPaint.setAntiAlias(true);   // 设置画笔的锯齿效果。 true是去除，大家一看效果就明白了
        deepPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 4));

        lightPaint.setColor(getResources().getColor(R.color.colorF428CA));
        lightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        lightPaint.setAntiAlias(true);   // 设置画笔的锯齿效果。 true是去除，大家一看效果就明白了
        lightPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 4));

        awakePaint.setColor(getResources().getColor(R.color.colorFFD957));
        awakePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        awakePaint.setAntiAlias(true);   // 设置画笔的锯齿效果。 true是去除，大家一看效果就明白了
        awakePaint.setStrokeWidth(StepUtil.dp2px(getResources(), 4));

        linxinPaint.setColor(getResources().getColor(R.color.colorSleepLinXin));
        linxinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linxinPaint.setAntiAlias(true);   // 设置画笔的锯齿效果。 true是去除，大家一看效果就明白了
        linxinPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 4));

        // These gradient paints are declared further down, but Java runs every field initializer
        // before the constructor body calls init, so they already exist; once onMeasure sets their
        // shaders, the shader supplies the fill colors.
        deepGradientPaint.setColor(getResources().getColor(R.color.color910E77));
        deepGradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        deepGradientPaint.setAntiAlias(true);
        deepGradientPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        lightGradientPaint.setColor(getResources().getColor(R.color.colorF428CA));
        lightGradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        lightGradientPaint.setAntiAlias(true);
        lightGradientPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        awakeGradientPaint.setColor(getResources().getColor(R.color.colorFFD957));
        awakeGradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        awakeGradientPaint.setAntiAlias(true);
        awakeGradientPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        linxinGradientPaint.setColor(getResources().getColor(R.color.colorSleepLinXin));
        linxinGradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linxinGradientPaint.setAntiAlias(true);
        linxinGradientPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));


    }

    /**
     * Hold the last rates read; they stay 0 until a SleepViewInfo is set, so every segment has
     * zero width before that.
     */
    float deepRate = 0f;
    float lightRate = 0f;
    float awakeRate = 0f;
    float linxinRate = 0f;



    public  Paint deepGradientPaint = new Paint();
    public  Path deepGradientPath = new Path();
    /**
     * getResources works in a field initializer because super(...) has already run and stored the
     * context.
     */
    int[] deepColors = {getResources().getColor(R.color.colorC574B5), getResources().getColor(R.color.colorFFFFFF)};
    /**
     * Gradient stops shared by all four shaders: first color at line_StartY, second at line_StopY.
     */
    float[] position = {0,1};

    public  Paint lightGradientPaint = new Paint();
    public  Path lightGradientPath = new Path();
    int[] lightColors = {getResources().getColor(R.color.colorF881DF), getResources().getColor(R.color.colorFFFFFF)};

    public  Paint awakeGradientPaint = new Paint();
    public  Path awakeGradientPath = new Path();
    int[] awakeColors = {getResources().getColor(R.color.colorFFE89B), getResources().getColor(R.color.colorFFFFFF)};

    public  Paint linxinGradientPaint = new Paint();
    public  Path linxinGradientPath = new Path();
    int[] linxinColors = {getResources().getColor(R.color.color31C4FF), getResources().getColor(R.color.colorFFFFFF)};



    LinearGradient deepLinearGradient;
    LinearGradient lightLinearGradient;
    LinearGradient awakeLinearGradient;
    LinearGradient linxinLinearGradient;


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mContext.getResources().getColor(R.color.colorFFFFFF));
        /*初始化 渐变使用的一些path*/
        deepGradientPath.reset();
        // The four paths are fields reused every frame; without reset each draw would keep adding
        // rectangles to them.
        lightGradientPath.reset();
        awakeGradientPath.reset();
        linxinGradientPath.reset();

        if (sleepViewInfo != null) {
            deepRate = sleepViewInfo.getDeepRate();
            lightRate = sleepViewInfo.getLightRate();
            awakeRate = sleepViewInfo.getAwakeRate();
            linxinRate = sleepViewInfo.getNapRate();
        }

        // Example with width 1000 (useX = 900) and rates deep 0.5, light 0.3, awake 0, linxin 0.2:
        // deep spans 0–450, light 455–725, awake is skipped, and linxin follows light at 730–910,
        // past stopX because the 5 px gaps are added to rates summing to 1.
        float deepStartX = startX;
        float deepStopX = deepStartX + deepRate * useX;

        float lightStartX = 0;
        float lightStopX = 0;
        if (lightRate != 0)
        {
            if(deepRate !=0 ){
                lightStartX = deepStopX+5;

            }else {
                lightStartX = deepStartX;
            }
            lightStopX = lightStartX + lightRate * useX;
        }
        else{
            // A zero-rate stage collapses to x = 0..0, giving a zero-width rectangle and line.
            lightStartX = 0;
            lightStopX = 0;
        }


        float awakeStartX = 0;
        float awakeStopX = 0;

        // Starts after light if present, else after deep, else at startX.
        if (awakeRate != 0)
        {
            if (lightRate !=0){
                awakeStartX = lightStopX+5;

            }else if (deepRate != 0){
                awakeStartX = deepStopX+5;
            }else {
                awakeStartX = deepStartX;
            }
            awakeStopX = awakeStartX + awakeRate * useX;
        }else {
            awakeStartX = 0;
            awakeStopX = 0;
        }


        float linxinStartX = 0;
        float linxinStopX = 0;
        // Same chaining, looking back through awake, light, then deep.
        if (linxinRate !=  0){
            if (awakeRate != 0){
                linxinStartX = awakeStopX+5;
            }else if (lightRate !=0 ){
                linxinStartX = lightStopX+5;
            }else if(deepRate !=0){
                linxinStartX = deepStopX+5;
            }else {
                linxinStartX = deepStartX;
            }
            linxinStopX = linxinStartX + linxinRate * useX;

        }else {
            linxinStartX = 0;
            linxinStopX =0;
        }


        /*渐变的背景Path*/
        deepGradientPath.moveTo(deepStartX,line_StopY);
        deepGradientPath.lineTo(deepStartX,line_StartY);
        deepGradientPath.lineTo(deepStopX,line_StartY);
        deepGradientPath.lineTo(deepStopX,line_StopY);
        // Each outline spans from line_StartY down to line_StopY, exactly the range of its
        // vertical gradient.
        canvas.drawPath(deepGradientPath,deepGradientPaint);
        /*渐变的背景Path*/
        lightGradientPath.moveTo(lightStartX,line_StopY);
        lightGradientPath.lineTo(lightStartX,line_StartY);
        lightGradientPath.lineTo(lightStopX,line_StartY);
        lightGradientPath.lineTo(lightStopX,line_StopY);
        canvas.drawPath(lightGradientPath,lightGradientPaint);
        /*渐变的背景Path*/
        awakeGradientPath.moveTo(awakeStartX,line_StopY);
        awakeGradientPath.lineTo(awakeStartX,line_StartY);
        awakeGradientPath.lineTo(awakeStopX,line_StartY);
        awakeGradientPath.lineTo(awakeStopX,line_StopY);
        canvas.drawPath(awakeGradientPath,awakeGradientPaint);
        /*渐变的背景Path*/
        linxinGradientPath.moveTo(linxinStartX,line_StopY);
        linxinGradientPath.lineTo(linxinStartX,line_StartY);
        linxinGradientPath.lineTo(linxinStopX,line_StartY);
        linxinGradientPath.lineTo(linxinStopX,line_StopY);
        // All fills are drawn before the stage lines below, so each line sits over the top edge of
        // its fill.
        canvas.drawPath(linxinGradientPath,linxinGradientPaint);

        /*画深度睡眠的线*/
        canvas.drawLine(deepStartX, line_StartY, deepStopX, line_StartY, deepPaint);
        /*画浅睡眠的线*/
        canvas.drawLine(lightStartX, line_StartY, lightStopX, line_StartY, lightPaint);
        /*画唤醒的线*/
        canvas.drawLine(awakeStartX, line_StartY, awakeStopX, line_StartY, awakePaint);
        /*画小憩的线*/
        canvas.drawLine(linxinStartX, line_StartY, linxinStopX, line_StartY, linxinPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Segments start at the left edge and may use 90% of the width.
        startX = widthSpecSize * 0 / 10f;
        stopX = widthSpecSize * 9 / 10f;
        useX = stopX - startX;

        // The lines sit at a quarter of the height; the gradients fill down to half.
        line_StartY = heightSpecSize * 1/4f;
        line_StopY = heightSpecSize * 2/4f;

        // Built here because the y levels depend on the measured height; x is fixed at 0 so the
        // gradient runs only vertically, and CLAMP keeps the end colors outside that range.
        deepLinearGradient = new LinearGradient(0,line_StartY,0,line_StopY,deepColors,position, Shader.TileMode.CLAMP);
        deepGradientPaint.setShader(deepLinearGradient);

        lightLinearGradient = new LinearGradient(0,line_StartY,0,line_StopY,lightColors,position, Shader.TileMode.CLAMP);
        lightGradientPaint.setShader(lightLinearGradient);

        awakeLinearGradient = new LinearGradient(0,line_StartY,0,line_StopY,awakeColors,position, Shader.TileMode.CLAMP);
        awakeGradientPaint.setShader(awakeLinearGradient);

        linxinLinearGradient = new LinearGradient(0,line_StartY,0,line_StopY,linxinColors,position, Shader.TileMode.CLAMP);
        linxinGradientPaint.setShader(linxinLinearGradient);




    }
}
