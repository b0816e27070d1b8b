/*
 * Draws a one-day blood pressure chart on the Bezier base view. bpInfoList is read as node equal
 * slots from startX to stopX, and each slot with nonzero high and low values gets a vertical bar
 * with a filled dot at the high value and a hollow dot at the low value. touchX picks a slot: if
 * that slot holds a reading, a detail card is drawn and its index is reported through
 * onTouchCallBack; otherwise nearby slots are searched. The slot spacing computed in onMeasure is
 * what both drawing and the touch lookup rely on.
 */
package com.zensatix.fd170.ZY017BloodPressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import com.zensatix.common.utils.DeviceUnitTools;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 日血压图表
 */
public class BPDayView extends BPBaseView {

    private static final String TAG = "BpDayView";
    /**
     * Index i in this list is slot i; onDraw and NearTheValue fetch indices up to node - 1, so the
     * list needs at least node entries.
     */
    private List<ZY017BpInfo> bpInfoList;

    /**
     * Number of slots the plot width is split into; the touch index is capped at node - 1.
     */
    private float node = 1440f;
    private int section;
    /**
     * Where a value falls as a fraction between 40, at line5_Y, and 200, at line1_Y.
     */
    private float rate, lowRate;
    private int valueWidth, plusWidth;
    private int plusStrWidth, fromStrWidth, strText, strText2, strText3, dateHeight, otherHeight;

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    private onTouchCallBack onTouchCallBack;

    public BPDayView(Context context) {
        super(context);
    }

    public BPDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BPDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSection(int section) {
        this.section = section;
    }

    /**
     * A null list becomes an empty one, so onDraw stops after the axis and guide line; the list is
     * kept as given, not copied.
     */
    public void setBpInfoList(List<ZY017BpInfo> bpInfoList) {
        if (null != bpInfoList) {
            this.bpInfoList = bpInfoList;
        } else {
            this.bpInfoList = new ArrayList<>();
        }
        invalidate();
    }

    /**
     * Layout is requested because the slot spacing and the starting touch position are worked out
     * in onMeasure from node.
     */
    public void setNode(float node) {
        this.node = node;
        requestLayout();
    }

    /**
     * The BPBaseView constructors call this before this class's field initializers run, so any
     * field here that has an initializer would overwrite what init stores.
     */
    @Override
    public void init() {
        super.init();
        setneedBall(true);
        setSleepTime(new String[]{"00:00", "06:00", "12:00", "18:00", "00:00"});
        osPaint.setColor(getResources().getColor(R.color.colorOsDot, null));
        textPaint.setColor(mContext.getResources().getColor(R.color.white, null));
        timeWidth = textPaint.measureText("00:00");
        rectWidth = StepUtil.dp2px(getResources(), 2.0F);
        getResources().getString(R.string.bp_pulse_1);
        String from = AppConfig.mContext.getString(R.string.bp_from);
        String titleDate = AppConfig.mContext.getResources().getString(R.string.text_time_format1);
        topTextPaint.getTextBounds(titleDate, 0, titleDate.length(), topTextRect);
        // Both row heights come from the bounds of the time format string at topTextPaint's
        // current size, and the card rows are spaced by that height.
        dateHeight = topTextRect.height();
        otherHeight = topTextRect.height();
        topTextPaint.getTextBounds(from, 0, from.length(), topTextRect);
        fromStrWidth = topTextRect.width();
        strText = DensityUtil.dip2px(getContext(), 6.0F);
        strText2 = DensityUtil.dip2px(getContext(), 8.0F);
        strText3 = DensityUtil.dip2px(getContext(), 10.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        needRedirect = false;
        super.onDraw(canvas);
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                float mX = (int) (startX - timeWidth / 2) + textInterval * i;
                float pointX = startX + (textInterval * i);
                // A label turns dark when touchX lies within its width, from pointX − timeWidth/2
                // to pointX + timeWidth/2.
                if (Math.abs(pointX - timeWidth / 2) <= touchX && Math.abs(pointX + timeWidth / 2) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B, null));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1, null));
                }
                // Near touchX, the label's y is textY_Min plus distance × bezierY × 2 /
                // textInterval: at touchX it is textY_Min, and half an interval away it is
                // textY_Min + bezierY.
                if ((Math.abs(pointX - touchX) < textInterval) || (Math.abs(touchX - pointX) < textInterval)) {
                    float mY = Math.abs(pointX - touchX);
                    canvas.drawText(sleepTime[i], mX, textY_Min + mY * bezierY * 2 / textInterval, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], mX, textY_Max, textPaint);
                }
            }
        }
        // The guide line extends past the top and bottom grid lines by a fifth of line_Y in each
        // direction.
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, (float) (line5_Y + line_Y * 0.2), guideLinePaint);
        if (null == bpInfoList || bpInfoList.size() <= 0) {
            return;
        }
        for (int i = 0; i < bpInfoList.size(); i++) {
            ZY017BpInfo info = bpInfoList.get(i);
            // A slot with a zero high or low value counts as empty and draws nothing.
            if (info.getHighValue() != 0 && info.getLowValue() != 0) {
                // Example: a high of 120 gives rate (120 − 40) / 160 = 0.5, halfway between
                // line5_Y and line1_Y; a low of 80 gives 0.25.
                rate = (info.getHighValue() - 40) / 160f;
                int osPaintColor = getResources().getColor(R.color.color_FF7757, null);
                osStartX = (int) (startX + (rectInterval * i));
                osStartY = (int) (line5_Y - ((line5_Y - line1_Y) * rate));
                lowRate = (info.getLowValue() - 40) / 160f;
                lowStartY = (int) (line5_Y - ((line5_Y - line1_Y) * lowRate));
                //draw line
                osPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                osPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 3.0F));
                osPaint.setColor(getResources().getColor(R.color.color_FFC8BA, null));
                // The bar stops 5 px above the low dot's center, which is the dots' radius, so it
                // stays out of the hollow low circle.
                canvas.drawLine(osStartX, osStartY, osStartX, lowStartY - 5, osPaint);
                //draw filled high circle and hollow low circle
                osPaint.setColor(osPaintColor);
                osPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1.0F));
                osPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(osStartX, osStartY, 5, osPaint);
                osPaint.setStyle(Paint.Style.STROKE);
                osPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 1.0F));
                canvas.drawCircle(osStartX, lowStartY, 5, osPaint);
            }
        }
        // This converts touchX to the nearest slot index and caps it at node - 1. With touchX at
        // startX it gives index 0.
        int hour = Math.round((touchX - startX) * (node / (stopX - startX)));
        // Example: with 720 px from startX to stopX and node 1440, touchX 100 px past startX gives
        // 200, and touchX at stopX gives 1440, which is cut to 1439.
        if (hour > node - 1)
            hour = (int) (node - 1);
        // An empty slot falls back to a nearby search that uses Stream, so it runs only from
        // Android N onward; below that, no card is drawn and no position is reported.
        if (bpInfoList.get(hour).getHighValue() != 0 && bpInfoList.get(hour).getLowValue() != 0) {
            drawLabelView(canvas, hour);
            if (null != onTouchCallBack) {
                onTouchCallBack.mPosition(hour);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                NearTheValue(hour, canvas);
        }
    }

    /**
     * Builds the four text rows of the detail card for one slot and draws them in a rounded white
     * box whose left edge is at startX / 2 + rectInterval · position.
     */
    private void drawLabelView(Canvas canvas, int position) {
        ZY017BpInfo info = bpInfoList.get(position);
        if (info == null || info.getSource() == -1) return;
        // endTime is multiplied by 1000 before formatting, so it is read as seconds.
        String dateText = DateConvertUtils.convertUTCToUser(info.getEndTime() * 1000L, AppConfig.mContext.getResources().getString(R.string.text_time_format1));
        String bpPrValue = DeviceUnitTools.getInstance().getBpData(info.getHighValue(), info.getLowValue(), "-");
        String bpPrMmHg = DeviceUnitTools.getInstance().getBpUnitStrings();
        String bptv = "";
        String source_id = info.getSource_id();
        int colorFrom = R.color.color_bp_normal;
        // Statuses 1 to 4 pick the status text and its color, with 1 and 3 sharing the low color;
        // any other status keeps the normal color and shows no status text.
        if (info.getStatus() == 1) {
            colorFrom = R.color.color_bp_low;
            bptv = getResources().getString(R.string.bp_value_status_low);
        } else if (info.getStatus() == 2) {
            colorFrom = R.color.color_bp_normal;
            bptv = getResources().getString(R.string.bp_value_status_normal);
        } else if (info.getStatus() == 3) {
            colorFrom = R.color.color_bp_low;
            bptv = getResources().getString(R.string.bp_value_status_little_high);
        } else if (info.getStatus() == 4) {
            colorFrom = R.color.color_bp_high;
            bptv = getResources().getString(R.string.bp_value_status_high);
        }

        String from = "";

        // Source 0 names the source id when present, or otherwise a watch label built from the
        // device address; source 1 names a fixed resource string; any other source leaves the row
        // empty.
        switch (info.getSource()) {
            case 0:
                if (!CommonUtils.isEmtype(source_id)) {
                    from = AppConfig.mContext.getString(R.string.bp_from) + source_id;
                } else {
                    String mac = info.getBt_mac();
                    // Example: the address AA:BB:CC:DD:EE:FF keeps its last five characters,
                    // EE:FF, and becomes EEFF; an address of five characters or fewer gives no
                    // source text.
                    if (!CommonUtils.isEmtype(mac) && mac.length() > 5) {
                        String bt_mac = mac.substring(mac.length() - 5).replaceAll(":", "").toUpperCase(Locale.ENGLISH);
                        from = AppConfig.mContext.getString(R.string.bp_from) + "Gamma Watch-" + bt_mac;
                    }
                }
                break;
            case 1:
                from = AppConfig.mContext.getString(R.string.bp_from) + getResources().getString(R.string.bp_detail_source_1);
                break;
            default:
                break;
        }
        String bp_pulse = info.getPlus() == 0 ? "--" : String.valueOf(info.getPlus());
        String bp_Status = getResources().getString(R.string.bp_pulse_1);
        String bp_pulse_unit = getResources().getString(R.string.bp_pulse_unit);
        float mX = startX / 2 + (rectInterval * position);
        int stopY2;
        int startY2;
        // The card is three row heights plus 32 dp tall and ends on line2_Y, since its top is
        // line2_Y minus that height and its bottom adds the height back.
        int areaHeight = otherHeight * 3 + DensityUtil.dip2px(getContext(), 32.0F);
        startY2 = line2_Y - areaHeight;
        stopY2 = areaHeight;

        topTextPaint.setTextSize(22);
        float bpPrWidth = topTextPaint.measureText(bpPrValue) + topTextPaint.measureText(bpPrMmHg) + topTextPaint.measureText(bptv) + strText2;
        float fromLength = topTextPaint.measureText(from);
        // Widths are measured at text size 22, and the card takes the wider of 95 dp and the
        // longer of the source line and the value line, plus padding.
        float stateLength = strText + strText3 + Math.max(fromLength, bpPrWidth);
        float stateWidth = DensityUtil.dip2px(getContext(), 95.0F);
        float showWidth = stateWidth < stateLength ? stateLength : stateWidth;
        RectF rect = new RectF(mX, startY2, mX + showWidth, stopY2 + startY2);
        topTextBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        topTextBgPaint.setColor(getResources().getColor(R.color.White, null));
        topTextBgPaint.setShadowLayer(5, 0, 1, getResources().getColor(R.color.color_A8B4C1, null));
        canvas.drawRoundRect(rect, 5, 5, topTextBgPaint);

        //绘制第一行---- 时间
        int textY2 = startY2 + DensityUtil.dip2px(getContext(), 6.0F) + dateHeight;
        topTextPaint.setTextSize(20);
        topTextPaint.setColor(getResources().getColor(R.color.color_A8B4C1, null));
        canvas.drawText(dateText, mX + strText, textY2, topTextPaint);
        //绘制第二行----血压值
        int textY3 = textY2 + otherHeight;
        topTextPaint.setTextSize(22);
        topTextPaint.getTextBounds(bpPrValue, 0, bpPrValue.length(), topTextRect);
        valueWidth = topTextRect.width();
        topTextPaint.setColor(getResources().getColor(colorFrom, null));
        canvas.drawText(bpPrValue, mX + strText, textY3, topTextPaint);
        topTextPaint.setTextSize(20);
        topTextPaint.setColor(getResources().getColor(R.color.color_A8B4C1, null));
        // The unit starts 8 dp after the value's measured width, and the status text starts 40 dp
        // after it, five times strText2.
        canvas.drawText(bpPrMmHg, mX + strText2 + valueWidth, textY3, topTextPaint);
        topTextPaint.setTextSize(22);
        topTextPaint.setColor(getResources().getColor(colorFrom, null));
        canvas.drawText(bptv, mX + valueWidth + strText2 * 5, textY3, topTextPaint);
        //绘制第三行-----脉搏值
        int textY4 = textY3 + otherHeight;
        topTextPaint.setTextSize(20);
        topTextPaint.setColor(getResources().getColor(R.color.color_A8B4C1, null));
        topTextPaint.getTextBounds(bp_Status, 0, bp_Status.length(), topTextRect);
        plusStrWidth = topTextRect.width();
        canvas.drawText(bp_Status, mX + strText, textY4, topTextPaint);
        topTextPaint.setTextSize(22);
        topTextPaint.setColor(getResources().getColor(R.color.black, null));
        topTextPaint.getTextBounds(bp_pulse, 0, bp_pulse.length(), topTextRect);
        plusWidth = topTextRect.width();
        canvas.drawText(bp_pulse, mX + strText2 + plusStrWidth, textY4, topTextPaint);
        topTextPaint.setTextSize(20);
        topTextPaint.setColor(getResources().getColor(R.color.color_A8B4C1, null));
        canvas.drawText(bp_pulse_unit, mX + strText3 + plusStrWidth + plusWidth, textY4, topTextPaint);
        //绘制第四行----数据来源
        int textY5 = textY4 + otherHeight;
        topTextPaint.setTextSize(20);
        topTextPaint.setColor(getResources().getColor(R.color.color_A8B4C1, null));
        canvas.drawText(from, mX + strText, textY5, topTextPaint);
    }

    private void NearTheValue(int hour, Canvas canvas) {
        int center = hour;
        // 依次检查 center+1, center-1, center+2, center-2 ... 直到 ±4
        List<Integer> offsetList = Stream.iterate(2, item -> item + 1)
                .limit(8)
                .map(item -> item % 2 == 0 ? item / 2 + center : center - item / 2)
                .collect(Collectors.toList());
        for (Integer offset : offsetList) {
            if (offset < 0 || offset >= node) continue;
            if (null != bpInfoList && bpInfoList.get(offset).getHighValue() != 0 && bpInfoList.get(offset).getLowValue() != 0) {
                drawLabelView(canvas, offset);
                hour = offset;
                break;
            }
        }
        // The callback gets the first neighbor found, or the touched slot itself when none of the
        // eight neighbors has a reading.
        if (null != onTouchCallBack) {
            onTouchCallBack.mPosition(hour);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With the five labels set in init there are four gaps, so textInterval is a quarter of
        // the plot width, while rectInterval is one slot's width.
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        rectInterval = (stopX - startX) / node;
        // touchX starts on slot initIndex, so each measure pass resets it there.
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                // The width is measured with a '%' appended but the text is drawn without it, so
                // each right label ends one '%' width short of line_stopX.
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i] + "%");
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
            }
        }
    }

    @Override
    public void redirectTouchX(String[] stateTypes) {
        // Snaps touchX to the nearest of the slot positions 0 through the list size, truncated to
        // whole pixels; on a tie the earlier slot wins, because the comparison is strict.
        float minX = 10000;
        float lastX = 0;
        for (int i = 0; i < bpInfoList.size() + 1; i++) {
            float x = startX + rectInterval * i;
            if (minX > Math.abs(touchX - x)) {
                minX = Math.abs(touchX - x);
                lastX = x;
            }
        }
        touchX = (int) lastX;
    }

    public interface onTouchCallBack {
        void mPosition(int position);
    }
}
