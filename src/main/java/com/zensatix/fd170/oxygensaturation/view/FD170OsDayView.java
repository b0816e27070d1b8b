/*
 * Draws one day of blood-oxygen readings as dots over a 00:00 to 00:00 time axis, with time labels
 * that lift near the touch line. onMeasure derives the label, dot and touch spacing from section
 * and initIndex, so setSection has to be called before layout. onDraw places each FD170OsInfo dot
 * by its rate and maps the touch position to a minute of the day. It then reports that minute, or
 * a nearby minute that has a reading, through onTouchCallBack.
 */
package com.zensatix.fd170.oxygensaturation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.oxygensaturation.fragment.entity.FD170OsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FD170OsDayView extends FD170OsBaseView {
    private static final String TAG = "OsDayView";
    /**
     * onDraw reads this list by index up to 1439, so when it is not empty it has to hold one entry
     * for each minute of the day.
     */
    private List<FD170OsInfo> osInfoList;

    private onTouchCallBack onTouchCallBack;

    public void setOnTouchCallBack(FD170OsDayView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    //把总时长分几个区间绘制
    private int section;//一天分成的区间数
    private float sectionLength;

    public void setSection(int section) {
        this.section = section;
    }

    /**
     * A null list is replaced by an empty one, so onDraw and redirectTouchX can always read its
     * size.
     */
    public void setOsInfoList(List<FD170OsInfo> osInfoList) {
        if (osInfoList != null)
            this.osInfoList = osInfoList;
        else
            this.osInfoList = new ArrayList<>();
    }

    public FD170OsDayView(Context context) {
        super(context);
    }

    public FD170OsDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FD170OsDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        setSleepTime(new String[]{"00:00", "06:00", "12:00", "18:00", "00:00"});
        osPaint.setColor(getResources().getColor(R.color.colorOsDot));
        // Label width, used to centre each time label on its tick and to size the highlight zone
        // around the touch line.
        timeWidth = textPaint.measureText("00:00");
        rectWidth = StepUtil.dp2px(getResources(), 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        needRedirect = false;
        super.onDraw(canvas);
        //绘制底部时间
        if (sleepTime != null && sleepTime.length > 0) {
            for (int i = 0; i < sleepTime.length; i++) {
                // Each label is centred on its tick; ticks are textInterval apart, which is a
                // quarter of the width for the five labels.
                float textXStart = (int) (startX - (timeWidth / 2)) + textInterval * i;
                float rectXStart = startX + (textInterval * i);
                // A label is darkened when the touch line lies within half a label width of its
                // tick.
                if (Math.abs(rectXStart - (timeWidth / 2)) <= touchX && Math.abs(rectXStart + (timeWidth / 2)) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                if (Math.abs(rectXStart - touchX) < textInterval || Math.abs(touchX - rectXStart) < textInterval) {
                    float abs = Math.abs(rectXStart - touchX);
                    // Labels within one interval of the touch line are placed by their distance
                    // from it: at distance 0 the label sits at textY_Min, and one full interval
                    // away adds 2 * bezierY.
                    float y = textY_Min + abs * bezierY * 2 / textInterval;
                    canvas.drawText(sleepTime[i], textXStart, y, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], textXStart, textY_Max, textPaint);
                }
            }
        }

        if (osInfoList != null && osInfoList.size() > 0) {
            for (int i = 0; i < osInfoList.size(); i++) {
                FD170OsInfo fd170OsInfo = osInfoList.get(i);
                osStartX = startX + (rectInterval * i);
                osStopY = line5_Y;
                // Rate 0 puts the dot on the bottom line line5_Y and rate 1 on the top line
                // line1_Y, so a rate of 0.5 lands halfway between them.
                osStartY = osStopY - ((osStopY - line1_Y) * fd170OsInfo.getOsRate());
                if (osStartY >= line1_Y && osStartY <= line2_Y) {
                    osPaint.setColor(fd170OsInfo.getOsColor());
                } else {
                    osPaint.setColor(fd170OsInfo.getOsColor());
                }
                canvas.drawCircle(osStartX, osStartY, StepUtil.dp2px(getResources(), 1), osPaint);
            }
            // Converts touch x to a minute of the day: with the touch halfway across, 0.5 * 1440 =
            // 720. Only the upper end is clamped.
            int currentPonit = Math.round((touchX - startX) * (1440f / (stopX - startX)));
            if (currentPonit > 1439) {
                currentPonit = 1439;
            }
            // A minute with saturation 0 has no reading, so a nearby minute is searched for
            // instead. The search uses streams and runs only on API 24 or later, so earlier
            // versions report nothing for such a minute.
            if (osInfoList.get(currentPonit).getSaturation() != 0) {
                onTouchCallBack.mPosition(currentPonit);
            } else {
                //向前向后找到数值
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NearTheValue(currentPonit);
                }
            }
        }
        // The guide line runs at touchX from 20% of line_Y above the top line to 20% of line_Y
        // below the bottom line.
        canvas.drawLine(touchX, (float) (line1_Y - line_Y * 0.2), touchX, (float) (line5_Y + line_Y * 0.2), guideLinePaint);
    }

    /**
     * Checks the minutes 1 to 3 away from the touched minute, right before left at each distance:
     * for minute 100 the order is 101, 99, 102, 98, 103, 97. The first one with a reading wins; if
     * none has one, the touched minute itself is reported.
     */
    private void NearTheValue(int currentPonit) {
        int index;
        List<Integer> data = new ArrayList<>();
        //隔点向左右检索集合
        Stream.iterate(2, integer -> integer + 1 ).limit(6).map((Function<Integer, Integer>) integer -> {
            int remainder = integer % 2;
            integer /= 2;
            if (remainder == 0){
                integer += currentPonit;
            }else{
                integer = currentPonit - integer;
            }
            return integer;
        }).collect(Collectors.toList()).forEach(new Consumer<Integer>() {
            @Override
            public void accept(Integer position) {
                // Positions outside 0 to 1439 are skipped, which can only happen within three
                // minutes of either end of the day.
                if (position < 0 || position >= 1440){
                    return;
                }
                if (osInfoList.get(position).getSaturation() != 0){
                    data.add(position);
                }
            }
        });
        if (data.isEmpty()){
            index = currentPonit;
        }else {
            index = data.get(0);
        }
        onTouchCallBack.mPosition(index);
    }

    /**
     * 计算各间距与触摸点初始位置
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // section is halved with integer division, so section 2880, for example, gives a
        // rectInterval of width / 1440, one dot per minute.
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        rectInterval = (stopX - startX) / (section / 2);
        sectionLength = (stopX - startX) / (section);
        // The touch line starts on the dot at initIndex.
        touchX = startX + rectInterval * initIndex;
    }

    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                // Each label gets a % sign and is right-aligned to line_stopX just above its line;
                // rightTexts must not be longer than lines_Y.
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i] + "%");
                canvas.drawText(rightTexts[i] + "%", line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
            }
        }
    }

    /**
     * 重新定位，将触摸点集中到最近的竖直线上
     */
    @Override
    public void redirectTouchX(String[] rectHight) {
        // Any tick is closer than the starting distance of 10000, so the loop picks the nearest of
        // the size + 1 ticks, and the result is cut to whole pixels.
        float nearestDistance = 10000;
        float reDrawX = 0;
        for (int i = 0; i < osInfoList.size() + 1; i++) {
            float rectX = startX + (rectInterval * i);
            if (nearestDistance > Math.abs(touchX - rectX)) {
                nearestDistance = Math.abs(touchX - rectX);
                reDrawX = rectX;
            }
        }
        touchX = (int) reDrawX;
    }

    /**
     * Lets the owner show the details for the dot index that the touch line is on.
     */
    public interface onTouchCallBack {
        void mPosition(int position);
    }
}
