/*
 * Draws one day of heart rate across 1440 minute slots. It draws the time labels along the bottom,
 * which curve around the touch position; a vertical guide line at the touch x; a gradient-filled
 * area under a line of readings; and a marker on the touched reading. Before drawing, the caller
 * supplies hrInfoList (indexed by minute, where a value of 0 counts as no reading), dataInfoList
 * (only the readings, each with its real minute index), the first and last reading indices,
 * section, and a touch callback. onMeasure works out the pixel spacing, and onDraw places each
 * entry by its rate: 0 maps to line5_Y and 1 maps to line1_Y. Readings more than 29 slots apart
 * are not joined, and a reading with no joined neighbour is drawn as a thin bar with a dot.
 */
package com.zensatix.fd170.heartrate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.heartrate.fragment.entity.FD170HrInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * @desc 实时心率
 */

public class FD170HrDayView extends FD170HrBaseView {
    private static final String TAG = "HrDayView";
    /**
     * Radius in px of the selection marker bitmap, set to 7 dp in onMeasure. The bitmap is scaled
     * to twice this size and drawn offset by it, so it is centred on the point.
     */
    public int pointR = 0;
    /**
     * 心率path
     */
    public Path mPath;
    /**
     * 心率渐变path
     */
    public Path gradientPath;
    /**
     * 心率渐变paint
     */
    public Paint gradientPaint;
    public Paint pathPaint;
    /**
     * Built in onMeasure from line1_Y down to line5_Y, so the fill runs from the first colour at
     * the top line to the second colour at the bottom line, and is clamped beyond those lines.
     */
    LinearGradient linearGradient;
    public Bitmap pointBitmap;
    /**
     * 渐变颜色
     */
    int[] colors = new int[]{getResources().getColor(R.color.colorEF5E5E), getResources().getColor(R.color.colorFFFFFF)};
    /**
     * 渐变颜色区域位置
     */
    float[] position = new float[]{0f, 1.0f};
    //最新心率索引值
    private int lastHrIndex = -1;
    /**
     * Both indices start at -1, and onDraw draws no line or fill until both are set. Equal values
     * draw one bar; different values draw from dataInfoList.
     */
    private int firstHrIndex = -1;
    private List<FD170HrInfo> hrInfoList;
    private List<FD170HrInfo> dataInfoList;
    /**
     * The number of slots along the x axis. onMeasure divides the width by section / 2, so this
     * must be set before the view is measured. For example, section 2880 gives one slot per
     * minute, which matches the 1440-slot touch mapping in onDraw.
     */
    private int section;
    private float sectionLength;
    private Paint pointPaint;
    private onTouchCallBack onTouchCallBack;

    public FD170HrDayView(Context context) {
        super(context);
        // The base constructor has already run this class's init through dynamic dispatch, so this
        // call runs init a second time and recreates the paints and paths.
        init();
    }

    public FD170HrDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170HrDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setLastHrIndex(int lastHrIndex) {
        this.lastHrIndex = lastHrIndex;
    }

    public void setFirstHrIndex(int firstHrIndex) {
        this.firstHrIndex = firstHrIndex;
    }

    /**
     * A null list is replaced with an empty one, so the size checks in onDraw skip drawing. A
     * non-null list is stored by reference.
     */
    public void setHrInfoList(List<FD170HrInfo> hrInfoList) {
        if (hrInfoList != null) {
            this.hrInfoList = hrInfoList;
        } else {
            this.hrInfoList = new ArrayList<>();
        }
    }

    /**
     * Uses the same null handling. When the first and last indices differ, drawMorePoint reads
     * each entry's neighbours, so this list then needs at least two entries.
     */
    public void setDataInfoList(List<FD170HrInfo> dataInfoList) {
        if (dataInfoList != null) {
            this.dataInfoList = dataInfoList;
        } else {
            this.dataInfoList = new ArrayList<>();
        }
    }

    public void setOnTouchCallBack(FD170HrDayView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public void setSection(int section) {
        this.section = section;
    }

    @Override
    public void init() {
        super.init();

        // timeWidth is the width of one "00:00" label. It is used to centre each bottom label on
        // its tick and to check whether the touch x falls on that label.
        timeWidth = textPaint.measureText("00:00");
        rectWidth = StepUtil.dp2px(getResources(), 0);
        // Five labels leave four equal gaps, so onMeasure makes textInterval a quarter of the
        // chart width.
        setSleepTime(new String[]{"00:00", "06:00", "12:00", "18:00", "00:00"});


        //画实时心率最新点
        pointPaint = new Paint();
        pointPaint.setColor(getResources().getColor(R.color.colorEF5E5E));
        pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));
        //画实时心率path
        pathPaint = new Paint();
        pathPaint.setColor(getResources().getColor(R.color.colorEF5E5E));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);
        pathPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));
        pathPaint.setPathEffect(null);
        //画实时心率渐变
        gradientPaint = new Paint();
        gradientPaint.setColor(getResources().getColor(R.color.colorEF5E5E));
        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        mPath = new Path();
        gradientPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sleepTime != null) {
            //画底部文字
            for (int i = 0; i < sleepTime.length; i++) {
                // startXIndex is the label's left edge, so the text is centred on its tick at
                // startX + textInterval * i.
                float startXIndex = (int) (startX - timeWidth / 2) + textInterval * i;
                float index = startX + textInterval * i;
                // A label is drawn in the darker colour only while touchX is within half a label
                // width of its tick.
                if (Math.abs(index - timeWidth / 2) <= touchX && Math.abs(index + timeWidth / 2) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                // A label less than one text interval from the touch is lowered from textY_Min in
                // proportion to its distance. For example, a label half an interval away sits at
                // textY_Min + bezierY. This is what makes the label row curve around the finger.
                if (Math.abs(index - touchX) < textInterval || Math.abs(touchX - index) < textInterval) {
                    float i1 = Math.abs(index - touchX);
                    float line_c = textY_Min + i1 * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], startXIndex, line_c, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], startXIndex, textY_Max, textPaint);
                }
            }
        }
        //画触摸位置的引导线
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, (float) (line5_Y + line_Y * 0.2), guideLinePaint);
        // mPath and gradientPath are fields reused across frames, so they are cleared before each
        // frame's rebuild.
        if (hrInfoList != null && hrInfoList.size() > 0) {
            //画实时心率path
            mPath.reset();
            gradientPath.reset();
            if (lastHrIndex != -1 && firstHrIndex != -1) {
                if (firstHrIndex == lastHrIndex) {
                    drawSinglePoint(canvas);
                } else {
                    drawMorePoint(canvas);
                }
            }
        }
        //画选中的点
        if (hrInfoList != null && hrInfoList.size() > 0) {
            // 触摸的点在第几个点中间
            int index = Math.round((touchX - startX) * (1440f / (stopX - startX)));
            // Maps the touch x to one of the 1440 minute slots. A touch halfway across gives
            // round(0.5 * 1440) = 720, and a touch at the right edge gives 1440, which is clamped
            // to 1439.
            if (index > 1439) {
                index = 1439;
            }
            // If the touched minute has a reading, its marker is drawn and its index is reported.
            // Otherwise a nearby reading is searched for, but only on API 24 or later because the
            // search uses java.util.stream. On older versions, nothing is reported for an empty
            // minute.
            if (hrInfoList.get(index).getValue() != 0) {
                drawHrLable(canvas, index);
                onTouchCallBack.mPosition(index);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NearTheValue(index, canvas);
                }
            }
        }

    }

    private void NearTheValue(int index, Canvas canvas) {
        // The stream maps k = 2 to 16 to alternating offsets: an even k goes right by k / 2, and
        // an odd k goes left by k / 2. For index 100, that checks 101, 99, 102, 98, and so on up
        // to 93 and 108.
        int limit = 15;//限制查找次数
        int startPoint = 2;
        int middle = index;
        // 依次向右、向左交替查找附近有值的点
        List<Integer> collect = Stream.iterate(startPoint, point -> point + 1).limit(limit).map((k) -> {
            int tmp = k % 2;
            int tmp1 = k / 2;
            return tmp == 0 ? tmp1 + middle : middle - tmp1;
        }).collect(Collectors.toList());

        for (Integer integer : collect) {
            // Candidates outside 0 to 1439 are skipped. The first candidate with a non-zero value
            // gets the marker and becomes the reported index.
            if (integer >= 0 && integer < 1440) {
                if (hrInfoList.get(integer).getValue() != 0) {
                    drawHrLable(canvas, (int) integer);
                    index = (int) integer;
                    break;
                }
            }
        }
        // If none of the 15 candidates has a reading, the original touched index is still
        // reported, but no marker is drawn.
        onTouchCallBack.mPosition(index);
    }

    private void drawHrLable(Canvas canvas, int i) {
        //画选中的心率点
        float rate = hrInfoList.get(i).getRate();
        float line = line5_Y - (line5_Y - line1_Y) * rate;
        float index = startX + rectInterval * i;
        // The bitmap is shifted by pointR so it is centred on the point. A 2 dp dot in hrPaint is
        // drawn on top of it, and ballPaint comes from the parent.
        canvas.drawBitmap(pointBitmap, index - pointR, line - pointR, ballPaint);
        canvas.drawCircle(index, line, StepUtil.dp2px(getResources(), 2), hrPaint);
    }

    /**
     * 只有一个点
     */
    private void drawSinglePoint(Canvas canvas) {
        // A lone reading has no neighbour to join, so it is drawn as a bar 2 dp wide, from line5_Y
        // up to its height, with a 1 dp dot on top.
        float rate = hrInfoList.get(firstHrIndex).getRate();
        float line = line5_Y - (line5_Y - line1_Y) * rate;
        float index = startX + rectInterval * firstHrIndex;
        //渐变区域画的是矩形区域
        gradientPath.moveTo(index - StepUtil.dp2px(getResources(), 1), line5_Y);
        gradientPath.lineTo(index - StepUtil.dp2px(getResources(), 1), line);
        gradientPath.lineTo(index + StepUtil.dp2px(getResources(), 1), line);
        gradientPath.lineTo(index + StepUtil.dp2px(getResources(), 1), line5_Y);
        canvas.drawPath(gradientPath, gradientPaint);

        canvas.drawCircle(index, line, StepUtil.dp2px(getResources(), 1), hrPaint);
    }

    /**
     * 如果有多个点，去除第一个点跟上一个点的关联
     */
    private void drawMorePoint(Canvas canvas) {
        // Each entry is placed by its realIndex, and its gaps to the previous and next entries set
        // its shape: a gap of up to 29 slots joins the two, and a larger gap breaks the line. A
        // run starts with moveTo and grows with lineTo. When the next gap is large, the fill is
        // closed down to line5_Y and both paths are drawn.
        if (dataInfoList != null && dataInfoList.size() > 0) {
            for (int i = 0; i < dataInfoList.size(); i++) {
                float hrValue = dataInfoList.get(i).getRate();
                int index = dataInfoList.get(i).getRealIndex();
                float line = line5_Y - (line5_Y - line1_Y) * hrValue;
                float index1 = startX + rectInterval * index;
                if (i == 0) {
                    //数据缺省大于30min不画出来
                    if (Math.abs(dataInfoList.get(i + 1).getRealIndex() - index) <= 29) {
                        mPath.moveTo(index1, line);
                        gradientPath.moveTo(index1, line5_Y);
                        gradientPath.lineTo(index1, line);
                    } else {
                        gradientPath.moveTo(index1 - StepUtil.dp2px(getResources(), 1), line5_Y);
                        gradientPath.lineTo(index1 - StepUtil.dp2px(getResources(), 1), line);
                        gradientPath.lineTo(index1 + StepUtil.dp2px(getResources(), 1), line);
                        gradientPath.lineTo(index1 + StepUtil.dp2px(getResources(), 1), line5_Y);
                        canvas.drawPath(gradientPath, gradientPaint);
                        canvas.drawCircle(index1, line, StepUtil.dp2px(getResources(), 1), hrPaint);
                    }
                }
                if (i > 0 && i < dataInfoList.size() - 1) {
                    int previousIndex = dataInfoList.get(i - 1).getRealIndex();
                    int afterIndex = dataInfoList.get(i + 1).getRealIndex();
                    int previousTime = Math.abs(index - previousIndex);
                    int afterTime = Math.abs(afterIndex - index);
                    if (previousTime <= 29 && afterTime <= 29) {
                        mPath.lineTo(index1, line);
                        gradientPath.lineTo(index1, line);
                    }
                    // This ends a run. The fill drops to line5_Y so the gradient shape closes
                    // along the bottom, and the fill and the line are both drawn. The next entry
                    // then sees the same large gap and resets both paths.
                    if (previousTime <= 29 && afterTime > 29) {
                        //关联的判断条件
                        mPath.lineTo(index1, line);
                        gradientPath.lineTo(index1, line);
                        gradientPath.lineTo(index1, line5_Y);
                        canvas.drawPath(gradientPath, gradientPaint);
                        canvas.drawPath(mPath, pathPaint);
                    }
                    // The reset stops the run that was already drawn from being drawn again, and
                    // keeps any segment from bridging the gap.
                    if (previousTime > 29 && afterTime <= 29) {
                        //去关联的条件
                        mPath.reset();
                        gradientPath.reset();
                        mPath.moveTo(index1, line);
                        gradientPath.moveTo(index1, line5_Y);
                        gradientPath.lineTo(index1, line);
                    }
                    if (previousTime > 29 && afterTime > 29) {
                        //去关联条件加画点的条件
                        mPath.reset();
                        gradientPath.reset();
                        gradientPath.moveTo(index1 - StepUtil.dp2px(getResources(), 1), line5_Y);
                        gradientPath.lineTo(index1 - StepUtil.dp2px(getResources(), 1), line);
                        gradientPath.lineTo(index1 + StepUtil.dp2px(getResources(), 1), line);
                        gradientPath.lineTo(index1 + StepUtil.dp2px(getResources(), 1), line5_Y);
                        canvas.drawPath(gradientPath, gradientPaint);
                        canvas.drawCircle(index1, line, StepUtil.dp2px(getResources(), 1), hrPaint);
                    }
                }
                // The last entry either joins the open run and draws it, or, after a gap of more
                // than 29 slots, is drawn as a lone bar with a dot. An open run is only drawn in
                // this branch.
                if (i == dataInfoList.size() - 1) {
                    //数据缺省大于30min,两个点之间不关联
                    if (Math.abs(index - dataInfoList.get(i - 1).getRealIndex()) <= 29) {
                        mPath.lineTo(index1, line);
                        gradientPath.lineTo(index1, line);
                        gradientPath.lineTo(index1, line5_Y);
                        canvas.drawPath(gradientPath, gradientPaint);
                        canvas.drawPath(mPath, pathPaint);
                    } else {
                        mPath.reset();
                        gradientPath.reset();
                        gradientPath.moveTo(index1 - StepUtil.dp2px(getResources(), 1), line5_Y);
                        gradientPath.lineTo(index1 - StepUtil.dp2px(getResources(), 1), line);
                        gradientPath.lineTo(index1 + StepUtil.dp2px(getResources(), 1), line);
                        gradientPath.lineTo(index1 + StepUtil.dp2px(getResources(), 1), line5_Y);
                        canvas.drawPath(gradientPath, gradientPaint);
                        canvas.drawCircle(index1, line, StepUtil.dp2px(getResources(), 1), hrPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spacing depends on startX and stopX as measured by the parent, so it is recalculated
        // here. For example, a width of 1440 px with section 2880 gives 360 px between labels
        // (four gaps) and 1 px per slot.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //每个文字的间距
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        //每个矩形的间距
        rectInterval = (stopX - startX) / (section / 2);
        pointR = (int) StepUtil.dp2px(getResources(), 7);
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, pointR * 2, pointR * 2, true);
        // line1_Y and line5_Y are only known after measuring, so the gradient shader is built here
        // rather than in init.
        linearGradient = new LinearGradient(0f, line1_Y, 0f, line5_Y, colors, position, Shader.TileMode.CLAMP);
        gradientPaint.setShader(linearGradient);
        sectionLength = (stopX - startX) / (section);
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, pointR * 2, pointR * 2, true);
        // touchX starts on the parent's initIndex slot, so the first frame shows the guide line
        // there.
        touchX = startX + rectInterval * (initIndex);
    }

    @Override
    public void drawRightText(Canvas canvas) {
        // Each label's measured width is subtracted from line_stopX so the text ends at the right
        // edge, and its baseline sits rightTextHeight above grid line lines_Y[i].
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
            }
        }
    }

    @Override
    public void redirectTouchX(String[] sleepTime) {
        // Snaps touchX to the nearest of hrInfoList.size() + 1 slot positions, starting from a
        // best distance of 10000 px. For example, touchX 103 with startX 0 and rectInterval 5
        // snaps to 105. On a tie, the strict comparison keeps the left slot.
        float index_touch = 10000;
        float x = 0;
        for (int i = 0; i < hrInfoList.size() + 1; i++) {
            float index = startX + rectInterval * i;
            if (index_touch > Math.abs(touchX - index)) {
                index_touch = Math.abs(touchX - index);
                x = index;
            }
        }
        touchX = (int) x;
    }

    /**
     * Called from onDraw with the index of the marked reading, or with the touched index when no
     * reading was found nearby.
     */
    public interface onTouchCallBack {
        void mPosition(int index);
    }
}
