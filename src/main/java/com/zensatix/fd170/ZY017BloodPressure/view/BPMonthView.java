/*
 * Draws a month chart of blood-pressure averages on top of BPBaseView: a bottom row of date
 * labels, one vertical bar per day running from the average high down to the average low, and a
 * vertical guide line at touchX. onMeasure splits the span between startX and stopX into 30 gaps,
 * giving 31 day slots. onDraw uses those spacings both to place the bars and to turn touchX back
 * into a day index. Each redraw reports the selected day, or the nearest day with data, through
 * onTouchCallBack. redirectTouchX reads the list size directly, so setBpInfoList must be called
 * before it.
 */
package com.zensatix.fd170.ZY017BloodPressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.ZY017BpSummaryInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BPMonthView extends BPBaseView {

    private static final String TAG = "BPMonthView";
    /**
     * Number of day slots; the guide index is clamped to node - 1, and NearTheValue only accepts
     * indexes below node.
     */
    private float node = 31;
    private int section;
    private List<ZY017BpSummaryInfo> bpInfoList;
    private onTouchCallBack onTouchCallBack;
    /**
     * Scratch values reused for each entry in onDraw; each holds a value's height as a fraction of
     * the 40 to 200 scale.
     */
    private float rate, lowRate;

    public interface onTouchCallBack {
        void mPosition(int position);
    }

    public void setOnTouchCallBack(BPMonthView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setBpInfoList(List<ZY017BpSummaryInfo> bpInfoList) {
        // A null list is replaced with an empty one, so the later size and lookup calls always get
        // a list.
        if (bpInfoList != null) {
            this.bpInfoList = bpInfoList;
        } else {
            this.bpInfoList = new ArrayList<>();
        }
        invalidate();
    }

    public void setNode(float node) {
        this.node = node;
        requestLayout();
    }

    public BPMonthView(Context context) {
        super(context);
    }

    public BPMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BPMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();

        setneedBall(true);

        osPaint.setColor(getResources().getColor(R.color.colorOsDot));
        textPaint.setColor(mContext.getResources().getColor(R.color.white));
        // Every label is centred as if it were as wide as this five-character template.
        timeWidth = textPaint.measureText("00/00");
        rectWidth = StepUtil.dp2px(getResources(), 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        needRedirect = false;
        super.onDraw(canvas);

        /**
         * 底部时间轴
         */
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                // Labels sit every textInterval from startX, and textX moves each one left by half
                // the template width so it is centred on sX.
                float textX = (int) (startX - timeWidth / 2) + textInterval * i;
                float sX = startX + textInterval * i;

                // The label whose half-width span around sX contains touchX, that is the one under
                // the guide line, gets the darker colour.
                if ((Math.abs(sX - timeWidth / 2) <= touchX && Math.abs(timeWidth / 2 + sX) >= touchX)) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }

                // Labels within one textInterval of touchX are lowered in proportion to their
                // distance from it: at distance 0 they sit at textY_Min, and at half an interval
                // they sit bezierY lower; labels farther away stay at textY_Max.
                if (Math.abs(sX - touchX) < textInterval || Math.abs(touchX - sX) < textInterval) {
                    float sleepY = Math.abs(sX - touchX);
                    float textY = textY_Min + (sleepY * bezierY * 2) / textInterval;
                    canvas.drawText(sleepTime[i], textX, textY, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], textX, textY_Max, textPaint);
                }
            }
        }
        /**
         * 画高低压柱
         */
        if (bpInfoList != null && bpInfoList.size() > 0) {
            for (int i = 0; i < bpInfoList.size(); i++) {
                ZY017BpSummaryInfo zy017BpSummaryInfo = bpInfoList.get(i);
                // A day with a zero high or low average has no reading and leaves a gap.
                if (zy017BpSummaryInfo.getAverhighValue() != 0 && zy017BpSummaryInfo.getAverlowValue() != 0) {
                    // Values map linearly from 40 at line5_Y to 200 at line1_Y: a high of 120
                    // gives rate 0.5, halfway between the two lines, and a low of 80 gives 0.25.
                    rate = (zy017BpSummaryInfo.getAverhighValue() - 40) / 160.0F;
                    int color1 = getResources().getColor(R.color.color_FF7757);
                    osStartX = (int) (startX + rectInterval * i);
                    osStopX = (int) (startX + rectWidth / 2) + rectInterval * i;
                    osStartY = (int) (line5_Y - (line5_Y - line1_Y) * rate);
                    lowRate = (zy017BpSummaryInfo.getAverlowValue() - 40) / 160.0F;
                    lowStartY = (int) (line5_Y - (line5_Y - line1_Y) * lowRate);
                    osPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 2));
                    osPaint.setColor(getResources().getColor(R.color.color_FFC8BA));
                    // The connecting line stops 5 px above the low point, at the top edge of the
                    // low circle, whose radius is also 5.
                    canvas.drawLine(osStartX, osStartY, osStartX, lowStartY - 5, osPaint);
                    osPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    osPaint.setColor(color1);
                    osPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));
                    // The high value is a filled dot and the low value an outlined dot of the same
                    // colour.
                    canvas.drawCircle(osStartX, osStartY, 5, osPaint);
                    osPaint.setStyle(Paint.Style.STROKE);
                    osPaint.setColor(color1);
                    osPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1));
                    canvas.drawCircle(osStartX, lowStartY, 5, osPaint);
                }
            }
        }
        /**
         * 引导线
         */
        int screenPosition = (int) Math.round((touchX - startX) / (double) rectInterval);//按现在的屏幕显示，他应该属于哪个点
        if (screenPosition > node - 1) {
            screenPosition = (int) (node - 1);
        }
        // A day with data is reported directly; otherwise NearTheValue searches the neighbours,
        // which uses the Stream API and so only runs on Android N or later.
        if (bpInfoList != null && screenPosition < bpInfoList.size() && bpInfoList.get(screenPosition).getAverlowValue() != 0 && bpInfoList.get(screenPosition).getAverhighValue() != 0) {
            if (onTouchCallBack != null) {
                onTouchCallBack.mPosition(screenPosition);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NearTheValue(screenPosition);
            }
        }
        // The guide line extends a fifth of line_Y beyond both the top and the bottom grid lines.
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, (float) (line5_Y + line_Y * 0.2), guideLinePaint);
    }

    /**
     * 标线寻找最近的可用的点
     *
     * @param screenSportCount 标线当前所在的点
     */
    private void NearTheValue(int screenSportCount) {
        // Inputs 2 to 7 map to offsets +1, -1, +2, -2, +3, -3 (even values add half, odd values
        // subtract half), so for index 10 the order tried is 11, 9, 12, 8, 13, 7.
        int next = screenSportCount;
        List<Integer> collect = Stream.iterate(2, n -> n + 1).limit(6).map(value -> {
            int flag = value % 2;
            int add = value / 2;
            int result = 0;
            if (flag == 0) {
                result = (screenSportCount + add);
            } else {
                result = (screenSportCount - add);
            }
            return result;
        }).collect(Collectors.toList());
        // The first candidate inside 0..node-1 with both averages non-zero wins; if none
        // qualifies, the original index is reported unchanged.
        for (int value : collect) {
            if (value >= 0 && value < node) {
                if (bpInfoList != null && value < bpInfoList.size() && bpInfoList.get(value).getAverhighValue() != 0 && bpInfoList.get(value).getAverlowValue() != 0) {
                    next = value;
                    break;
                }
            }
        }
        if (onTouchCallBack != null) {
            onTouchCallBack.mPosition(next);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 30 gaps give 31 day positions, with a label on every seventh day: a 600 px span gives
        // rectInterval 20 and textInterval 140.
        textInterval = (stopX - startX) * 7 / 30;
        rectInterval = (stopX - startX) / 30;
        // The guide line starts on day initIndex.
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                // The width is measured with "%" appended but the text is drawn without it, so
                // each label's right edge sits one percent-sign width left of line_stopX.
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i] + "%");
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
            }
        }
    }

    @Override
    public void redirectTouchX(String[] textData) {
        // 10000 is a starting distance larger than any expected gap, so the first slot checked
        // becomes the first candidate.
        float x = 0, distance = 10000;
        // Checks bpInfoList.size() + 1 slot positions and keeps the one closest to touchX.
        for (int i = 0; i < bpInfoList.size() + 1; i++) {
            float sX = startX + rectInterval * i;
            if (distance > Math.abs(touchX - sX)) {
                distance = Math.abs(touchX - sX);
                x = sX;
            }
        }
        // Moves the guide line exactly onto the chosen slot.
        touchX = (int) (x);
    }
}
