/*
 * Plots a day of temperature readings as small dots, one per list entry, under five time labels
 * from 00:00 to 00:00. touchX is turned into a minute index. If that minute has a non-zero
 * reading, its dot gets a bitmap marker, a larger dot and the formatted value; otherwise up to
 * five minutes on each side are searched first. The chosen index is reported through
 * onTouchCallBack, and the guide line is drawn last.
 */
package com.zensatix.fd170.temperature.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TempDataTools;
import com.zensatix.fd170.R;
import com.zensatix.fd170.temperature.entity.FD170TemperatureInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FD170TemperatureDayView extends FD170TemperatureBaseView {
    private static final String TAG = "FD170TemperatureDayView";
    /**
     * Readings indexed by minute of the day. An entry whose temperature is 0 counts as empty for
     * the selection search.
     */
    private List<FD170TemperatureInfo> osInfoList;
    private onTouchCallBack onTouchCallBack;
    /**
     * Halved in onMeasure to give the number of dot steps across the width. It must be at least 2
     * before the view is measured, since section / 2 is an integer divisor.
     */
    private int section;
    /**
     * Marker image, decoded and scaled to a 2 * pointR square in onMeasure. drawTempLable needs
     * it, so nothing can be marked before the first measure.
     */
    public Bitmap pointBitmap;
    public int pointR = 0;

    public FD170TemperatureDayView(Context context) {
        // This constructor does not call init() itself: the base constructors call init(), which
        // dispatches to this class's override.
        super(context);
    }

    public FD170TemperatureDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FD170TemperatureDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchCallBack(FD170TemperatureDayView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setOsInfoList(List<FD170TemperatureInfo> osInfoList) {
        if (osInfoList != null) {
            this.osInfoList = osInfoList;
        } else {
            this.osInfoList = new ArrayList<>();
        }
    }

    /**
     * Five labels give four gaps of six hours each. timeWidth is the width of "00:00" and is used
     * for every label.
     */
    @Override
    public void init() {
        super.init();
        String[] timerTexts = new String[5];
        timerTexts[0] = "00:00";
        timerTexts[1] = "06:00";
        timerTexts[2] = "12:00";
        timerTexts[3] = "18:00";
        timerTexts[4] = "00:00";
        setSleepTime(timerTexts);
        osPaint.setColor(getResources().getColor(R.color.colorOsDot, null));
        timeWidth = textPaint.measureText("00:00");
        rectWidth = StepUtil.dp2px(getResources(), 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set before the base draw on every frame, so the base draw always sees it as false.
        needRedirect = false;
        super.onDraw(canvas);
        if (sleepTime != null) {
            float bottomX = 0;
            float bottomY = 0;
            for (int i = 0; i < sleepTime.length; i++) {
                bottomX = (int) (startX - timeWidth / 2) + (textInterval * i);
                bottomY = startX + (textInterval * i);
                if (Math.abs(bottomY - timeWidth / 2) <= touchX && Math.abs(timeWidth / 2 + bottomY) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B, null));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1, null));
                }
                if ((Math.abs(bottomY - touchX)) < textInterval || (Math.abs(touchX - bottomY)) < textInterval) {
                    bottomY = Math.abs(bottomY - touchX);
                    bottomY = textY_Min + (bottomY * bezierY * 2 / textInterval);
                    canvas.drawText(sleepTime[i], bottomX, bottomY, textPaint);
                } else {
                    canvas.drawText(sleepTime[i], bottomX, (float) textY_Max, textPaint);
                }
            }
        }

        if (osInfoList != null && osInfoList.size() > 0) {
            for (int i = 0; i < osInfoList.size(); i++) {
                FD170TemperatureInfo info = osInfoList.get(i);
                // Dot i sits rectInterval * i from startX, at the height its rate gives between
                // line5_Y (0) and line1_Y (1). Every dot has a 0.5dp radius and the reading's own
                // colour.
                osStartX = startX + rectInterval * i;
                osStopY = line5_Y;
                osStartY = (osStopY - (osStopY - line1_Y) * info.getTempRate());
                if (osStartY >= line1_Y && osStartY <= line2_Y) {
                    osPaint.setColor(info.getTempColor());
                } else {
                    osPaint.setColor(info.getTempColor());
                }
                canvas.drawCircle(osStartX, osStartY, StepUtil.dp2px(getResources(), 0.5f), osPaint);
            }
        }
        //判断 当前touchX 位置
        int index = Math.round((touchX - startX) * (1440.0f / (stopX - startX)));
        // The index is (touchX - startX) * 1440 / width, rounded. For example, width 720 and offset
        // 360 give 720. It is capped at the last minute, 1439.
        if (index > 1439) {
            index = 1439;
        }
        // A minute counts as missing when the list is null, is shorter than index + 1, or holds 0
        // there. The neighbour search uses streams, so below API 24 a missing minute draws no
        // marker and fires no callback.
        if (osInfoList == null || osInfoList.size() <= index || osInfoList.get(index).getTempturation() == 0) {
            // 找附近不为空的值
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                nearTheValue(index, canvas);
            }
        } else {
            drawTempLable(canvas, index);
        }
        canvas.drawLine(touchX, (float) (line1_Y - (line_Y * 0.2)), touchX, (float) (line5_Y + (line_Y * 0.2)), guideLinePaint);
    }

    private void nearTheValue(int index, Canvas canvas) {
        int position = index;
        // 依次检查 index+1, index-1, index+2, index-2 ... index-5
        List<Integer> candidates = Stream
                .iterate(2, t -> t + 1)
                .limit(10)
                .map(i -> i % 2 == 0 ? i / 2 + index : index - i / 2)
                .collect(Collectors.toList());
        // The stream maps i = 2..11 to index + i/2 for even i and to index - i/2 for odd i. For
        // index 100 the first candidate is 101 and the last is 95. Candidates outside the day are
        // skipped.
        for (int candidate : candidates) {
            if (candidate < 0 || candidate >= 24 * 60) {
                continue;
            }
            if (osInfoList != null && osInfoList.size() > candidate && osInfoList.get(candidate).getTempturation() != 0) {
                drawTempLable(canvas, candidate);
                // drawTempLable has already reported this candidate, so the callback below fires a
                // second time with the same value.
                position = candidate;
                break;
            }
        }
        // With no hit, the original index is reported even though nothing was drawn for it.
        if (onTouchCallBack != null) {
            onTouchCallBack.mPosition(position);
        }
    }

    // 画出圆点和坐标选中
    private void drawTempLable(Canvas canvas, int index) {
        // Recomputes the position used by the dot loop, and the local startX hides the field. The
        // bitmap is centred by offsetting it by pointR, and the value text is centred with
        // textSelectWidth and placed 5dp above the dot. index must be within osInfoList.
        float infoRate = osInfoList.get(index).getTempRate();
        float startY = (line5_Y - (line5_Y - line1_Y) * infoRate);
        float startX = this.startX + (rectInterval * index);
        canvas.drawBitmap(pointBitmap, startX - pointR, startY - pointR, ballPaint);
        osPaint.setColor(osInfoList.get(index).getTempColor());
        canvas.drawCircle(startX, startY, StepUtil.dp2px(getResources(), 2), osPaint);
        textPaint.setColor(getResources().getColor(R.color.color1F344B, null));
        canvas.drawText(TempDataTools.getInstance().getTempDate(osInfoList.get(index).getTempturation()) + TempDataTools.getInstance().getTempUnitCF(),
                startX - (textSelectWidth / 2),
                startY - StepUtil.dp2px(getResources(), 5),
                textPaint);
        if (onTouchCallBack != null) {
            onTouchCallBack.mPosition(index);
        }
    }

    /**
     * Dot spacing is width / (section / 2). The minute index in onDraw lines up with dot i only
     * when section / 2 is 1440; a width of 720 then gives 0.5px per minute. pointR is fixed at
     * 20px, and the marker is decoded and rescaled on every measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textInterval = (stopX - startX) / (sleepTime.length - 1);
        rectInterval = (stopX - startX) / ((section / 2));
        touchX = startX + (rectInterval * initIndex);
        pointR = 20;
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, pointR * 2, pointR * 2, true);
    }

    @Override
    public void drawRightText(Canvas canvas) {
        if (rightTexts != null) {
            for (int i = 0; i < rightTexts.length; i++) {
                rightTextWidth = (int) textRightPaint.measureText(rightTexts[i]);
                canvas.drawText(rightTexts[i], line_stopX - rightTextWidth, lines_Y[i] - rightTextHeight, textRightPaint);
            }
        }
    }

    /**
     * Snaps touchX to the nearest of osInfoList.size() + 1 dot positions, so osInfoList must be
     * set first. The comparison is strict, so a tie keeps the lower index.
     */
    @Override
    public void redirectTouchX(String[] sleepTime) {
        float distance = 10000;
        float nearestX = 0;
        int width = osInfoList.size() + 1;
        for (int i = 0; i < width; i++) {
            if (distance > Math.abs(touchX - (startX + rectInterval * i))) {
                distance = Math.abs(touchX - (startX + rectInterval * i));
                nearestX = startX + rectInterval * i;
            }
        }
        touchX = (int) (nearestX);
    }

    /**
     * Receives the minute index shown under the guide line.
     */
    public interface onTouchCallBack {
        void mPosition(int position);
    }

}
