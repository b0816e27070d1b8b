/*
 * Plots a day of heart rate readings on a 1440-slot horizontal axis, with each rate setting the
 * height between line_TopY and line_BottomY. Callers set the full slot list, the list of points to
 * plot, and the first and last filled slot indices; onDraw plots nothing until both indices are
 * set. Equal indices draw one thin bar from hrInfoList. Otherwise drawMorePoint walks dataInfoList
 * and joins points no more than 29 slots apart into runs, each drawn as a line over a gradient
 * area. A point with no near neighbor becomes a thin bar with a dot.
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
import com.zensatix.common.function.editcard.info.HrViewInfo;
import com.zensatix.common.utils.StepUtil;

import java.util.ArrayList;
import java.util.List;

public class CardHrView extends View {

    private static final String TAG = "CardHrView";


    public Context mContext ;

    /**
     * Indexed by slot: drawSinglePoint reads the entry at firstHrIndex and places it at that
     * slot's x.
     */
    private List<HrViewInfo> hrInfoList;
    /**
     * Only the points to plot, in drawing order; each one carries its slot in getRealIndex.
     */
    private List<HrViewInfo> dataInfoList;

    public Paint pathPaint; // 绘制折线
    public Paint gradientPaint; // 绘制渐变
    public Paint hrPaint; // 绘制圆点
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

    /**
     * -1 means not set; onDraw plots nothing while either index is -1.
     */
    private int lastHrIndex = -1;
    private int firstHrIndex = -1;
    LinearGradient linearGradient;

    float[] position =new float[]{0,1.f };

    public CardHrView(Context context) {
        super(context);
        mContext = context ;
        init();
    }

    public CardHrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        init();
    }

    public CardHrView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
        init();
    }

    /**
     * These setters only store values; the caller must request a redraw.
     */
    public void setLastHrIndex(int lastHrIndex) {
        this.lastHrIndex = lastHrIndex;
    }

    public void setFirstHrIndex(int firstHrIndex) {
        this.firstHrIndex = firstHrIndex;
    }

    public void setHrInfoList(List<HrViewInfo> hrInfoList) {
        if (hrInfoList != null)
            this.hrInfoList = hrInfoList;
        else
            this.hrInfoList = new ArrayList<>();
    }

    public void setDataInfoList(List<HrViewInfo> dataInfoList) {
        if (dataInfoList != null)
            this.dataInfoList = dataInfoList;
        else
            this.dataInfoList = new ArrayList<>();
    }

    private void init() {
        // 路径画笔
        pathPaint = new Paint();
        pathPaint.setColor(getResources().getColor(R.color.colorEF5E5E));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);  // 防止边缘的锯齿。
        pathPaint.setStrokeWidth(StepUtil.dp2px(getResources(),1f));
        pathPaint.setPathEffect(null);

        // 渐变画笔
        gradientPaint = new Paint();
        gradientPaint.setColor(getResources().getColor(R.color.colorEF5E5E));
        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gradientPaint.setAntiAlias(true);  // 防止边缘的锯齿。
        gradientPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));


        mPath = new Path();
        gradientPath = new Path();


        // 圆点画笔
        hrPaint = new Paint();
        hrPaint.setColor(getResources().getColor(R.color.colorF38686));
        hrPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        hrPaint.setAntiAlias(true);  // 防止边缘的锯齿。
        // A stroke width of 0 draws a one-pixel hairline, so each dot is close to its 1 dp radius.
        hrPaint.setStrokeWidth(StepUtil.dp2px(getResources(),0));

    }

    // 渐变的颜色数组
    int[] colors = new int[] {
            getResources().getColor(R.color.colorEF5E5E),
            getResources().getColor(R.color.colorFFFFFF)

    };

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mContext.getResources().getColor(R.color.colorFFFFFF));
        if(hrInfoList != null &&hrInfoList.size() >0) {
            // Both paths are reused fields, so they are cleared each frame; otherwise runs from
            // the last frame would be drawn again.
            mPath.reset();
            gradientPath.reset();
            if(lastHrIndex != -1 && firstHrIndex != -1) {
                if (firstHrIndex == lastHrIndex) {//只有一个点
                    drawSinglePoint(canvas);
                } else {//多个点
                    // drawMorePoint reads the neighbor before or after each point, so it needs at
                    // least two entries. With only one, get(i + 1) at the first point would be out
                    // of range.
                    if (dataInfoList.size() > 1) {
                        drawMorePoint(canvas, dataInfoList);
                    }
                }
            }
        }

    }

    private void drawSinglePoint(Canvas canvas) {
        // firstHrIndex must be a valid index into hrInfoList.
        float rate = hrInfoList.get(firstHrIndex).getRate();
        // Example: a 500 px spec height puts line_TopY at 100 and line_BottomY at 400, so a rate
        // of 0.5 gives y = 400 - 300 * 0.5 = 250.
        float y = line_BottomY - (line_BottomY - line_TopY) * rate;
        float x = startX + rectInterval * firstHrIndex;
        // Draws a 2 dp wide bar, centered on x, from the bottom line up to y, filled with the
        // gradient.
        gradientPath.moveTo(x - StepUtil.dp2px(getResources(), 1f), line_BottomY);
        gradientPath.lineTo(x - StepUtil.dp2px(getResources(), 1f), y);
        gradientPath.lineTo(x + StepUtil.dp2px(getResources(), 1f), y);
        gradientPath.lineTo(x + StepUtil.dp2px(getResources(), 1f), line_BottomY);
        canvas.drawPath(gradientPath, gradientPaint);

        canvas.drawCircle(x, y, StepUtil.dp2px(getResources(), 1f), hrPaint);

    }

    /**
     * Points are taken in list order and the paths follow that order. A run is drawn only when it
     * ends, at a point whose next gap exceeds 29 or at the last point, and the following run
     * resets both paths first.
     */
    private void drawMorePoint(Canvas canvas, List<HrViewInfo> datas) {
        if (datas == null || datas.size() <= 0)
            return;
        for (int i = 0; i < datas.size(); i++) {
            float rate = datas.get(i).getRate();
            int realIndex = datas.get(i).getRealIndex();
            float y = line_BottomY - (line_BottomY - line_TopY) * rate;
            float x = startX + rectInterval * realIndex;
            if (i == 0) {//起始点
                // Reading entry 1 is in range because onDraw passes at least two points.
                if (Math.abs(datas.get(i + 1).getRealIndex() - realIndex) <= 29) {//起始点和下一个点相连
                    mPath.moveTo(x, y);
                    // The gradient outline starts on the bottom line and rises to the point, so
                    // filling it covers the area under the run.
                    gradientPath.moveTo(x, line_BottomY);
                    gradientPath.lineTo(x, y);
                } else {//起始点和下一个不相连
                    // An isolated first point is drawn at once as a bar and dot. The paths keep
                    // this bar until the next point resets them, which it always does, because
                    // that point sees the same gap back.
                    gradientPath.moveTo(x - StepUtil.dp2px(getResources(), 1f), line_BottomY);
                    gradientPath.lineTo(x - StepUtil.dp2px(getResources(), 1f), y);
                    gradientPath.lineTo(x + StepUtil.dp2px(getResources(), 1f), y);
                    gradientPath.lineTo(x + StepUtil.dp2px(getResources(), 1f), line_BottomY);
                    canvas.drawPath(gradientPath, gradientPaint);
                    canvas.drawCircle(x, y, StepUtil.dp2px(getResources(), 1f), hrPaint);
                }

            }
            // The four conditions below are exclusive and together cover every pair of gaps, so
            // each middle point takes exactly one of them.
            if (i > 0 && i < datas.size() - 1) {//中间点
                int prevIndex = datas.get(i - 1).getRealIndex();//上一个点
                int nextIndex = datas.get(i + 1).getRealIndex();//下一个点
                int prevGap = Math.abs(realIndex - prevIndex);//当前点和上一个点的相差分钟数
                int nextGap = Math.abs(nextIndex - realIndex);//当前点和下一个点的相差分钟数
                if (prevGap <= 29 && nextGap <= 29) {//当前点和上一个点、当前点和下一个点相连
                    mPath.lineTo(x, y);

                    gradientPath.lineTo(x, y);
                }

                // Starts a new run. The reset drops the previous run, which was already drawn when
                // it ended, so it is neither connected to nor drawn again.
                if (prevGap > 29 && nextGap <= 29) {//当前点和上一个点不相连，当前点和下一个点相连
                    mPath.reset();
                    gradientPath.reset();
                    mPath.moveTo(x, y);
                    gradientPath.moveTo(x, line_BottomY);
                    gradientPath.lineTo(x, y);
                }

                if (prevGap > 29 && nextGap > 29) {//当前点和上一个点不相连，当前点和下一个点不相连
                    mPath.reset();
                    gradientPath.reset();
                    gradientPath.moveTo(x - StepUtil.dp2px(getResources(), 1f), line_BottomY);
                    gradientPath.lineTo(x - StepUtil.dp2px(getResources(), 1f), y);
                    gradientPath.lineTo(x + StepUtil.dp2px(getResources(), 1f), y);
                    gradientPath.lineTo(x + StepUtil.dp2px(getResources(), 1f), line_BottomY);
                    canvas.drawPath(gradientPath, gradientPaint);
                    canvas.drawCircle(x, y, StepUtil.dp2px(getResources(), 1f), hrPaint);
                }

                // Ends the run: the gradient outline drops back to the bottom line, and filling
                // closes it back to its start.
                if (prevGap <= 29 && nextGap > 29) {//当前点和上一个点相连，当前点和下一个点不相连
                    mPath.lineTo(x, y);

                    gradientPath.lineTo(x, y);
                    gradientPath.lineTo(x, line_BottomY);
                    canvas.drawPath(gradientPath, gradientPaint);
                    canvas.drawPath(mPath, pathPaint);
                }
            }
            if (i == datas.size() - 1) {//最后一个点
                // Reading i - 1 is in range because the list holds at least two points.
                int lastIndex = datas.get(i - 1).getRealIndex();
                // Example: slot 600 after slot 580 is a gap of 20 and joins the run; after slot
                // 560 the gap is 40 and the point is drawn alone.
                if (Math.abs(realIndex - lastIndex) <= 29) {//当前点和上一个点相连
                    mPath.lineTo(x, y);

                    gradientPath.lineTo(x, y);
                    gradientPath.lineTo(x, line_BottomY);
                    canvas.drawPath(gradientPath, gradientPaint);
                    canvas.drawPath(mPath, pathPaint);
                } else {//当前点和上一个点不相连
                    mPath.reset();
                    gradientPath.reset();
                    gradientPath.moveTo(x - StepUtil.dp2px(getResources(), 1f), line_BottomY);
                    gradientPath.lineTo(x - StepUtil.dp2px(getResources(), 1f), y);
                    gradientPath.lineTo(x + StepUtil.dp2px(getResources(), 1f), y);
                    gradientPath.lineTo(x + StepUtil.dp2px(getResources(), 1f), line_BottomY);
                    canvas.drawPath(gradientPath, gradientPaint);
                    canvas.drawCircle(x, y, StepUtil.dp2px(getResources(), 1f), hrPaint);
                }

            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        startX=widthSpecSize*1/10f;  //起始横坐标
        stopX=widthSpecSize*9/10f;  //终止横坐标
        useX=stopX-startX;
        // Each slot is one step, so slot 0 sits at startX and slot 1440 would fall on stopX. With
        // a 1000 px width, startX is 100, useX is 800 and the step is about 0.556 px, so slot 720
        // sits at x 500.
        float num = 24*60; //一天1440分钟，每分钟一个点
        rectInterval=useX/num;  //两点间距
        line_TopY=heightSpecSize*2/10f; //上坐标
        line_StartY=heightSpecSize*7/10f; //起始坐标
        line_BottomY=heightSpecSize*8/10f; //底部坐标
        // The gradient is fixed to view coordinates, running from the line color at line_TopY to
        // white at line_BottomY, with CLAMP holding the end colors outside that range. A short
        // run's fill therefore starts paler than a tall one's.
        linearGradient = new LinearGradient( 0,line_TopY,0,line_BottomY, colors, position, Shader.TileMode.CLAMP);
        gradientPaint.setShader(linearGradient);
    }


}
