/*
 * Draws up to eight blood pressure readings side by side on a white background. Each reading is a
 * filled circle for the high rate and an outlined circle for the low rate, joined by a vertical
 * line. onMeasure works out the horizontal slots and the vertical scale from the spec sizes, and
 * onDraw places the readings from the list given to setBpInfoList on them. A rate of 0 lands on
 * line_BottomY and a rate of 1 on line_TopY.
 */
package com.zensatix.common.function.editcard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zensatix.common.R;
import com.zensatix.common.function.editcard.info.BPViewInfo;
import com.zensatix.common.utils.StepUtil;

import java.util.ArrayList;
import java.util.List;

public class CardBpView extends View {

    private static final String TAG = "CardBpView";

    public Context mContext ;

    /**
     * Number of slots: the usable width is split into 8 steps and reading i sits at startX plus i
     * steps, so reading 7 lies one step short of stopX.
     */
    private static final int num = 8 ;

    private List<BPViewInfo> bpInfoList;

    public Paint pathPaint; // 绘制折线
    public Paint gradientPaint; // 绘制渐变
    public Paint pPaint; // 绘制圆点
    public Path mPath;
    public Path gradientPath;

    public float rectWidth;
    public int widthSpecSize= 0;
    public int heightSpecSize= 0;
    public float line_TopY = 0;
    public float line_StartY =  0 ;
    public float line_BottomY = 0;
    public float startX = 0;
    public float stopX = 0;
    public float useX = 0;
    public float rectInterval = 0;

    public int pStartX=0;
    public int  pStartY= 0;
    public int  lowStartY= 0;

    public int pStopY= 0;
    LinearGradient linearGradient;

    float[] position =new float[]{0,1.f };

    public CardBpView(Context context) {
        super(context);
        mContext = context ;
        init();
    }

    public CardBpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        init();
    }

    public CardBpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
        init();
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear on the next draw; null becomes
     * an empty list. No redraw is requested here.
     */
    public void setBpInfoList(List<BPViewInfo> bpInfoList) {
        if (bpInfoList != null)
            this.bpInfoList = bpInfoList;
        else
            this.bpInfoList = new ArrayList<>();
    }


    private void init() {
        // 路径画笔
        pathPaint = new Paint();
        pathPaint.setColor(getResources().getColor(R.color.bp_FF7241));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);  // 防止边缘的锯齿。
        pathPaint.setStrokeWidth(StepUtil.dp2px(getResources(),1f));
        pathPaint.setPathEffect(null);

        // 渐变画笔
        gradientPaint = new Paint();
        gradientPaint.setColor(getResources().getColor(R.color.bp_FF7241));
        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gradientPaint.setAntiAlias(true);  // 防止边缘的锯齿。
        gradientPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));


        mPath = new Path();
        gradientPath = new Path();


        // 圆点画笔
        pPaint = new Paint();
        pPaint.setColor(getResources().getColor(R.color.bp_FF7241));
        pPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pPaint.setAntiAlias(true);  // 防止边缘的锯齿。
        // This width applies to the outlined low circle and the connecting line; the filled high
        // circle also grows by half of it.
        pPaint.setStrokeWidth(StepUtil.dp2px(getResources(),2));

    }

    // 渐变的颜色数组
    int[] colors = new int[] {
            getResources().getColor(R.color.bp_FF7241),
            getResources().getColor(R.color.white)

    };

    @Override
    protected void onDraw(Canvas canvas) {
        // Filling white first clears whatever the previous frame drew.
        canvas.drawColor(mContext.getResources().getColor(R.color.white));
        if (bpInfoList != null && bpInfoList.size() > 0) {
            // Reads indices 0 to num - 1, or fewer when the list holds fewer than num entries.
            for (int i = 0; i < Math.min(num, bpInfoList.size()); i++) {
                BPViewInfo bpViewInfo = bpInfoList.get(i);
                // A reading with either value at 0 is skipped and leaves its slot empty; later
                // readings keep their own index i.
                if (bpViewInfo.getHighValue() == 0 || bpViewInfo.getLowValue() == 0)
                    continue;
                float highRate = bpViewInfo.getHighRate();
                int color = getResources().getColor(R.color.bp_FEAD32);
                float lowRate = bpViewInfo.getLowRate();
                // Example: a 400 px spec width gives startX 20, useX 360 and a 45 px step, so
                // reading 2 sits at x 110.
                pStartX= (int) (startX+rectInterval*i);
                // With height 200 and highRate 0.5, y is 110.
                pStartY=(int) (line_BottomY-(line_BottomY-line_TopY)*highRate);
                pPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                pPaint.setColor(color);
                // The radius is a fixed 10 px, not scaled for screen density.
                canvas.drawCircle(pStartX, pStartY, 10, pPaint);
                // The low y uses the same scale. With the same numbers, rate 0.5 gives 110.
                lowStartY=(int) (line_BottomY-(line_BottomY-line_TopY)*lowRate);
                pPaint.setStyle(Paint.Style.STROKE);
                pPaint.setColor(color);
                canvas.drawCircle(pStartX, lowStartY, 10, pPaint);
                // Both ends are raised 5 px, so the line runs from 5 px above the high circle's
                // center to 5 px above the low one's.
                canvas.drawLine(pStartX, pStartY - 5, pStartX, lowStartY - 5, pPaint);
                Log.i(TAG, "onDraw: pStartY -->" + pStartY + ",lowStartY-->" + lowStartY);
            }
        }

    }

    /**
     * All positions used by onDraw are set here and stay 0 until the first measure pass. They come
     * from the spec sizes, not the final laid-out size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        startX=widthSpecSize*1/20f;  //起始横坐标
        stopX=widthSpecSize*19/20f;  //终止横坐标
        useX=stopX-startX;
        rectInterval=useX/num;  //两点间距
        line_TopY=heightSpecSize*2/20f; //上坐标
        // The bottom line is the full height, so a rate of 0 sits on the view's bottom edge; the
        // top line is 10% down.
        line_BottomY=heightSpecSize*20/20f; //底部坐标
        line_StartY=heightSpecSize*7/10f; //起始坐标
        linearGradient = new LinearGradient(0, line_TopY, 0, line_BottomY, colors, position, Shader.TileMode.CLAMP);
        gradientPaint.setShader(linearGradient);
    }


    /**
     * Exposes the slot count, so callers can tell how many readings one view shows.
     */
    public int getNum() {
        return num;
    }

}
