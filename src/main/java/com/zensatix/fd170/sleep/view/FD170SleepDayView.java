/*
 * Interactive version of the day sleep chart: it draws the same type-banded gradient bars and
 * reacts to a touch x position kept in touchX. On each draw it reports to an optional callback the
 * index of the part under touchX, or -1. It darkens the time label under the touch and lifts
 * labels within one tick spacing toward textY_Min, along a slope set by bezierY. When enabled, it
 * also draws a vertical guide line at touchX. onMeasure rebuilds the band edges and spacing from
 * the measured size and sets touchX to an initial position.
 */
package com.zensatix.fd170.sleep.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.zensatix.fd170.R;
import com.zensatix.fd170.sleep.view.emtity.FD170SleepDayPart;

import java.util.ArrayList;
import java.util.List;

public class FD170SleepDayView extends FD170SleepBaseView {

    private static final String TAG = "SleepDayView";


    public FD170SleepDayView(Context context) {
        super(context);
        init();
    }

    public FD170SleepDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170SleepDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private onTouchCallBack onTouchCallBack;

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * Receives the index in the parts list of the bar under the touch, or -1 when there is none.
     */
    public interface onTouchCallBack {
        void mPosition(int position);
    }

    private String startDrawDate = "";
    private String stopDrawDate = "";

    public void setStartDrawDate(String startDrawDate) {
        this.startDrawDate = startDrawDate;
    }

    public void setStopDrawDate(String stopDrawDate) {
        this.stopDrawDate = stopDrawDate;
    }

    private List<FD170SleepDayPart> sleepDayParts;

    public void setSleepDayParts(List<FD170SleepDayPart> sleepDayParts) {
        if (sleepDayParts != null) {
            this.sleepDayParts = sleepDayParts;
        } else {
            this.sleepDayParts = new ArrayList<>();
        }
    }

    private float dateWidth = 0.0f;

    private float textHeight = 0.0f;

    /**
     * Turns the vertical guide line on or off; the setter does not call invalidate, so a change
     * shows on the next draw.
     */
    private Boolean visibility = false;

    LinearGradient linearGradient;

    int[] colors = new int[]{getResources().getColor(R.color.colorSleepDeep),
            getResources().getColor(R.color.colorSleepShallow), getResources().getColor(R.color.colorSleepSober),
            getResources().getColor(R.color.colorSleepLinXin)};

    float[] position = new float[]{0.0f, 0.25f, 0.75f, 1.00f};
    float useX = 0.0f;

    public void setLineVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public void init() {
        // The base init runs first, before textPaint is used here for measuring.
        super.init();


        timeWidth = textPaint.measureText("00:00");
        dateWidth = textPaint.measureText("00/00");


        // Default five labels, which onMeasure uses to split the span into four gaps.
        setSleepTime(new String[]{"20:00", "02:00", "08:00", "14:00", "20:00"});
        Rect rect = new Rect();
        textPaint.getTextBounds("0", 0, 1, rect);
        textHeight = rect.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        needRedirect = false;
        super.onDraw(canvas);

        // index of the part under the touch position, -1 if none
        int listSize = -1;

        if (sleepDayParts != null && sleepDayParts.size() > 0) {

            for (int i = 0; i < sleepDayParts.size(); i++) {
                FD170SleepDayPart sleepDayPart = sleepDayParts.get(i);
                int sleepType = sleepDayPart.getPartSleepType();
                float start = sleepDayPart.getPartStartRate();
                float stop = sleepDayPart.getPartStopRate();
                float drawStart = startX + useX * (start);
                float drawStop = startX + useX * (stop);
                // The range is half-open, so a touch on a shared edge picks the later part; if
                // parts overlap, the last match wins. With useX 600, a part from 0.25 to 0.5
                // claims touchX 350 up to just under 500.
                listSize = drawStart <= touchX && touchX < drawStop ? i : listSize;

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

            // The callback fires on every draw, whether or not the touched index changed.
            if (null != onTouchCallBack) {
                onTouchCallBack.mPosition(listSize);
            }
        } else {
            // With no parts, the callback still gets -1, so a listener can clear its state.
            if (null != onTouchCallBack) {
                onTouchCallBack.mPosition(-1);
            }
        }
        if (sleepTime != null) {
            for (int i = 0; i < sleepTime.length; i++) {
                float X = (int) (startX - timeWidth / 2f) + textInterval * i;
                float rX = startX + textInterval * i;
                // A label turns dark while touchX is within half a label width of its tick: a tick
                // at 350 with a 30 px label width is dark for touchX 335 to 365.
                if (Math.abs(rX - timeWidth / 2f) <= touchX && Math.abs(rX + timeWidth / 2f) >= touchX) {
                    textPaint.setColor(getResources().getColor(R.color.color1F344B));
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorA8B3C1));
                }
                // Labels within one spacing of the touch are lifted: y = textY_Min + distance *
                // bezierY * 2 / textInterval. With spacing 150, a label 75 px away sits at
                // textY_Min + bezierY, and one right under the touch sits at textY_Min.
                if (Math.abs(rX - touchX) < textInterval || Math.abs(touchX - rX) < textInterval) {
                    float abs = Math.abs(rX - touchX);
                    float canY = (textY_Min + abs * bezierY * 2f / textInterval);
                    canvas.drawText(sleepTime[i], X, canY, textPaint);
                    if (i == 0) {
                        canvas.drawText(startDrawDate, (int) (startX - dateWidth / 2f) + textInterval * i, canY - textHeight - 10, textPaint);
                    }

                    if (i == sleepTime.length - 1) {
                        canvas.drawText(stopDrawDate, (int) (startX - dateWidth / 2f) + textInterval * i, canY - textHeight - 10, textPaint);
                    }
                } else {
                    // Labels farther than one spacing stay on the resting line textY_Max, with the
                    // date line above it.
                    canvas.drawText(sleepTime[i], X, textY_Max, textPaint);
                    if (i == 0) {
                        canvas.drawText(startDrawDate, (int) (startX - dateWidth / 2f) + textInterval * i, textY_Max - textHeight - 10, textPaint);
                    }

                    if (i == sleepTime.length - 1) {
                        canvas.drawText(stopDrawDate, (int) (startX - dateWidth / 2f) + textInterval * i, textY_Max - textHeight - 10, textPaint);
                    }
                }
            }
        }

        if (visibility) {
            // The guide line runs from one seventh of the height down to textY_Min at the touch x.
            canvas.drawLine(touchX, heightSpecSize / 7f, touchX, textY_Min, guideLinePaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The band edges below use heightSpecSize, line_Y, startX and stopX as they stand after
        // super.onMeasure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        deepStartX = (int) startX;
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

        // The spacing is the span divided by the number of gaps between labels: five labels over
        // 600 px gives 150.
        textInterval = (stopX - startX) / (sleepTime.length - 1);

        linearGradient = new LinearGradient(0, deepStopY, 0, soberStartY, colors, position, Shader.TileMode.CLAMP);
        gradientPaint.setShader(linearGradient);

        useX = stopX - startX;
        // Before any touch, touchX starts initIndex steps of rectInterval to the right of startX.
        touchX = startX + rectInterval * initIndex;

    }

    /**
     * Stores the flag and requests a redraw so the change shows at once.
     */
    public void set_slide(boolean IS_SLIDE) {
        this.IS_SLIDE = IS_SLIDE;
        invalidate();
    }
}
