/*
 * Draws one day of HRV readings as a line chart on a 24-hour axis, labelled every six hours from
 * 20:00. The caller supplies hrvInfoList, the reduced dataInfoList that carries each reading's
 * real index, the first and last valid indices, and the section count. section must be set before
 * measurement, because onMeasure divides the width by it. onDraw lifts and highlights the time
 * labels near the touch, draws the guide line, then draws either one dot or the broken line, and
 * finally maps touchX to a bucket index reported through onTouchCallBack.
 */
package com.zensatix.fd170.sleep.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.sleep.fragment.emtity.FD170HrvInfo;

import java.util.ArrayList;
import java.util.List;

public class FD170HrvDayView extends FD170HrvBaseView {

    private final static String TAG = "HrvDayView";
    private int lastHrvIndex = -1;//最后一个HRV不为-1的下标
    private int firstHrvIndex = -1;//第一个HRV不为-1的下标
    public Bitmap pointBitmap;
    /**
     * This field hides the base class's mPath. All drawing in this class uses this field, which
     * init assigns.
     */
    public Path mPath;
    public float useX = 0;
    public int pointR = 0;
    private List<FD170HrvInfo> hrvInfoList;
    private List<FD170HrvInfo> dataInfoList;
    private List<Point> mControlPointList = new ArrayList<>();
    private List<Point> mValuePointList = new ArrayList<>();
    private onTouchCallBack onTouchCallBack;
    private int section;//切割份数
    /**
     * Set in onMeasure to the chart width divided by section. The touch buckets in onDraw are two
     * sections wide.
     */
    private float sectionLength;

    public FD170HrvDayView(Context context) {
        super(context);
        init();
    }

    public FD170HrvDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170HrvDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A null list becomes an empty list, so the size checks in onDraw see zero instead of null.
     */
    public void setHrvInfoList(List<FD170HrvInfo> hrvInfoList) {
        if (hrvInfoList != null) {
            this.hrvInfoList = hrvInfoList;
        } else {
            this.hrvInfoList = new ArrayList<>();
        }
    }

    public void setDataInfoList(List<FD170HrvInfo> dataInfoList) {
        if (dataInfoList != null) {
            this.dataInfoList = dataInfoList;
        } else {
            this.dataInfoList = new ArrayList<>();
        }
    }

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public void setLastHrvIndex(int lastHrvIndex) {
        this.lastHrvIndex = lastHrvIndex;
    }

    public void setFirstHrvIndex(int firstHrvIndex) {
        this.firstHrvIndex = firstHrvIndex;
    }

    public void setSection(int section) {
        this.section = section;
    }

    @Override
    public void init() {
        super.init();
        // Width of a five-character time label. It is used to centre each label on its tick and to
        // test whether the touch lies over it.
        timeWidth = textPaint.measureText("00:00");
        // Five labels six hours apart span one day from 20:00 to 20:00. onMeasure spaces them a
        // quarter of the width apart.
        setSleepTime(new String[]{"20:00", "02:00", "08:00", "14:00", "20:00"});
        pathPaint.setPathEffect(null);
        // pathPaint is replaced with a new Paint, not restyled: a 1-pixel stroke whose corners are
        // rounded by a 1dp CornerPathEffect.
        pathPaint = new Paint();
        pathPaint.setColor(getResources().getColor(R.color.color3999FF));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);       //抗锯齿
        pathPaint.setStrokeWidth(1);
        pathPaint.setPathEffect(new CornerPathEffect(StepUtil.dp2px(getResources(), 1)));
        mPath = new Path();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mValuePointList.clear();
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                float x;
                float y;

                //计算期望文字
                x = (int) (startX - timeWidth / 2) + textInterval * i;

                float nowX = startX + textInterval * i;

                // A label gets the dark colour when the touch falls within half a label width of
                // its centre; all other labels get the light colour.
                if (Math.abs(nowX - timeWidth / 2) <= touchX && Math.abs(nowX + timeWidth / 2) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));

                }

                // Labels closer than one interval to the touch are raised in a V shape. At
                // distance 0 the label sits at textY_Min; at half an interval, textY_Min +
                // bezierY; just under a full interval, nearly textY_Min + 2 * bezierY. Farther
                // labels sit at textY_Max.
                if (Math.abs(nowX - touchX) < textInterval
                        || Math.abs(touchX - nowX) < textInterval)
                {
                    float tailRange = Math.abs(nowX - touchX);
                    //终点坐标
                    y = textY_Min + tailRange * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], x, y, textPaint);
                } else {
                    //终点坐标
                    y = textY_Max;
                    canvas.drawText(sleepTime[i], x, y, textPaint);
                }
            }
        }

        //绘制辅助线
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, (float) (line5_Y + line_Y * 0.2), guideLinePaint);

        if (hrvInfoList != null && hrvInfoList.size() > 0) {
            mPath.reset();

            // Nothing is plotted unless both indices were set. Equal indices mean a single valid
            // reading, which is drawn as a dot because it cannot form a line.
            if (!(lastHrvIndex == -1 || firstHrvIndex == -1)) {
                if (firstHrvIndex == lastHrvIndex) {
                    drawSinglePoint(canvas);
                } else {
                    drawMorePoint(canvas);
                }
            }
        }

        if (hrvInfoList != null && hrvInfoList.size() > 0) {
            // Bucket i runs from startX + sectionLength * (2i - 1), exclusive, to startX +
            // sectionLength * (2i + 1), inclusive, so it is centred on the x of point i. Example:
            // with sectionLength 10, bucket 3 covers (50, 70] past startX. The buckets do not
            // overlap, so mPosition is called at most once per draw, and onTouchCallBack must be
            // set before data is drawn.
            int x = -1;
            for (int i = 0; i < (hrvInfoList.size() + 1); i++) {
                if (touchX > (startX + sectionLength * x) && touchX <= (startX + sectionLength * (x + 2))) {
                    onTouchCallBack.mPosition(i);
                }
                x += 2;
            }
        }

    }

    private void drawSinglePoint(Canvas canvas) {
        // The rate maps linearly onto the chart height: 0 lands on line5_Y, 1 on line1_Y, and 0.5
        // halfway between. The lone reading becomes a 1dp circle at its own index.
        float r = hrvInfoList.get(firstHrvIndex).getRate();
        float y = line5_Y - (line5_Y - line1_Y) * r;
        canvas.drawCircle(startX + rectInterval * firstHrvIndex, y, StepUtil.dp2px(getResources(), 1), pathPaint);
    }

    /**
     * Splits the readings into runs in which neighbouring real indices are at most 29 apart. Each
     * run is stroked as one path, and a reading with wide gaps on both sides becomes a 1dp dot.
     * Example: indices 10, 20, 60. Index 10 starts the path; 20 closes the run and strokes it
     * because the next gap is 40; 60 is last, with a gap of 40, so it is drawn as a dot.
     */
    private void drawMorePoint(Canvas canvas) {
        if (dataInfoList != null && dataInfoList.size() > 0) {
            float x;
            float y;
            for (int i = 0; i < dataInfoList.size(); i++) {
                float r = dataInfoList.get(i).getRate();
                int index = dataInfoList.get(i).getRealIndex();

                y = line5_Y - (line5_Y - line1_Y) * r;

                x = startX + rectInterval * index;

                if (i == 0) {
                    // The first reading starts the path only if the next reading is close enough;
                    // otherwise it stands alone as a dot.
                    if (dataInfoList.get(i + 1).getRealIndex() - index <= 29) {
                        mPath.moveTo(x, y);
                    } else {
                        canvas.drawCircle(x, y, StepUtil.dp2px(getResources(), 1), pathPaint);
                    }
                }

                if (i > 0 && i < dataInfoList.size() - 1) {

                    int frontX = dataInfoList.get(i - 1).getRealIndex();
                    int nextX = dataInfoList.get(i + 1).getRealIndex();

                    if (index - frontX <= 29 && (nextX - index) <= 29) {
                        mPath.lineTo(x, y);
                    }

                    // A wide gap before and a close neighbour after starts a new run, discarding
                    // whatever the path still held.
                    if (index - frontX > 29 && (nextX - index) <= 29) {
                        mPath.reset();
                        mPath.moveTo(x, y);
                    }

                    if (index - frontX > 29 && (nextX - index) > 29) {
                        mPath.reset();
                        canvas.drawCircle(x, y, StepUtil.dp2px(getResources(), 1), pathPaint);
                    }

                    // End of a run: the path so far is stroked here, and the next run begins with
                    // one of the resets above.
                    if (index - frontX <= 29 && (nextX - index) > 29) {
                        mPath.lineTo(x, y);
                        canvas.drawPath(mPath, pathPaint);
                    }
                }

                // The last reading either finishes and strokes the current run or, after a wide
                // gap, is drawn alone as a dot.
                if (i == dataInfoList.size() - 1) {
                    if (index - dataInfoList.get(i - 1).getRealIndex() <= 29) {
                        mPath.lineTo(x, y);
                        canvas.drawPath(mPath, pathPaint);
                    } else {
                        mPath.reset();
                        canvas.drawCircle(x, y, StepUtil.dp2px(getResources(), 1), pathPaint);
                    }
                }

            }
        }
    }

    private void calculateControlPoint(List<Point> points) {
        mControlPointList.clear();
        if (points.size() <= 1) {
            return;
        }
        for (int i = 0; i < points.size(); i++) {
            Point point1 = points.get(i);
            if (i == 0) {
                //首位,在前边
                Point point2 = points.get(i + 1);
                int x1 = (int) (point1.x + (point2.x - point1.x) * 0.3);
                int y1 = point1.y;
                mControlPointList.add(new Point(x1, y1));
            } else if (i == points.size() - 1) {
                //末位,在后边
                Point point0 = points.get(i - 1);
                int x2 = (int) (point1.x - (point1.x - point0.x) * 0.3);
                int y2 = point1.y;
                mControlPointList.add(new Point(x2, y2));
            } else {
                //中间,平行线的计算
                Point point0 = points.get(i - 1);
                Point point2 = points.get(i + 1);
                //求出斜率
                int k = (point2.y - point0.y) / (point2.x - point0.x);
                //y=kx+b  ==>  b=y-kx
                int b = point1.y - k * point1.x;

                //前控制点 y=kx+b
                int x3 = (int) (point1.x - (point1.x - point0.x) * 0.3);
                int y3 = k * x3 + b;
                mControlPointList.add(new Point(x3, y3));

                //后控制点
                int x4 = (int) (point1.x + (point2.x - point1.x) * 0.3);
                int y4 = k * x4 + b;
                mControlPointList.add(new Point(x4, y4));
            }
        }
    }

    /**
     * 修正手指x坐标到最接近的活动点x坐标
     */
    @Override
    public void redirectTouchX(String[] xText) {
        float nearX = 0;
        float diff = 10000;
        // Scans 24 * 60 grid positions at startX + rectInterval * i and keeps the closest one. The
        // strict comparison keeps the earlier position on a tie.
        for (int i = 0; i < (24 * 60); i++) {
            float x = startX + rectInterval * i;
            if (diff > Math.abs(touchX - x)) {
                diff = Math.abs(touchX - x);
                nearX = x;
            }
        }
        // The snapped position is truncated to a whole pixel.
        touchX = (int) nearX;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 求出实际值
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        // section / 2 is integer division. With section 48 the width splits into 24 steps, so
        // rectInterval is twice sectionLength and matches the touch buckets in onDraw.
        rectInterval = (stopX - startX) / (section / 2);

        pointR = 35;
        // The highlight dot is decoded and scaled to 70 x 70 pixels, twice pointR.
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, pointR * 2, pointR * 2, true);

        useX = stopX - startX;
        sectionLength = (stopX - startX) / section;
        // The touch starts at the grid position of initIndex.
        touchX = startX + rectInterval * initIndex;
    }

    public interface onTouchCallBack {
        void mPosition(int index);
    }
}
