/*
 * Draws a ring split into five coloured arcs, each sweeping in proportion to the time recorded in
 * one heart-rate zone. setHrData stores the five durations, derives each arc's angle from its
 * share of the total and calls invalidate. draw then reads those fields and paints the arcs in a
 * fixed order around the ring. A zero total paints a plain grey ring instead, and a zone that
 * holds the whole total is painted as a full circle.
 */
package com.zensatix.fd170.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HeartRateProgressView extends View {

    /**
     * Single stroke paint shared by every arc; draw changes only its colour before each arc, so
     * the 30 px stroke width applies to all of them.
     */
    private Paint paint;
    private int aerobicColor = 0xFFFF9C57;//有氧
    private int anaerobicColor = 0xFFFF7757;//无氧
    private int limitColor = 0xFFEF5E5E;//极限
    private int fatBurningColor = 0xFF1FF459;//燃脂
    private int warmUpColor = 0xFF56D3FD;//热身
    private int defaultColor = 0xFFACACAC;//默认

    //角度
    private float limitAngle = 0, anaerobicAngle = 0, aerobicAngle = 0, fatBurningAngle = 0, warmUpAngle = 0;

    //心率数据
    private long totalTime = 0, limitValue = 0, anaerobic = 0, aerobic = 0, fatBurning = 0, warmUp = 0;

    public HeartRateProgressView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HeartRateProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null, 0);
    }

    public HeartRateProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null, 0);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {


        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(30);
        paint.setColor(aerobicColor);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();

        // Half the shorter side is the ring's outer radius; every arc uses the same square bounds,
        // centred on the view and inset 50 px on each side from that circle.
        int circleWidth = Math.min(width, height) / 2;
        int left = width / 2;
        int top = height / 2;

        // No data yet, or all five durations are zero: draw a full grey ring instead of using
        // angles derived from a zero total.
        if (totalTime == 0l) {
            paint.setColor(defaultColor);
            canvas.drawArc(left - circleWidth + 50, top - circleWidth + 50, left + circleWidth - 50,
                    top + circleWidth - 50, 0, 360f, false, paint);

        } else {
            paint.setColor(limitColor);
            // This zone holds the whole total, so the others are zero; paint a full circle rather
            // than 355 degrees.
            if (totalTime == limitValue) {
                canvas.drawArc(left - circleWidth + 50, top - circleWidth + 50, left + circleWidth - 50,
                        top + circleWidth - 50, 0, 360f, false, paint);
            } else {
                // Angle 0 is the 3 o'clock position and sweeps run clockwise; the limit zone
                // always starts there.
                canvas.drawArc(left - circleWidth + 50, top - circleWidth + 50, left + circleWidth - 50,
                        top + circleWidth - 50, 0f, limitAngle, false, paint);
            }

            paint.setColor(anaerobicColor);
            if (totalTime == anaerobic) {
                canvas.drawArc(left - circleWidth + 50, top - circleWidth + 50, left + circleWidth - 50,
                        top + circleWidth - 50, 0f, 360f, false, paint);
            } else {
                // Each later arc starts one degree past the end of the ones before it: start = sum
                // of earlier angles + number of earlier arcs. With durations 10, 30, 60, 0, 0 the
                // angles are 35.5, 106.5 and 213, so the aerobic arc starts at 35.5 + 106.5 + 2 =
                // 144 degrees.
                canvas.drawArc(left - circleWidth + 50, top - circleWidth + 50, left + circleWidth - 50,
                        top + circleWidth - 50, limitAngle + 1f, anaerobicAngle, false, paint);
            }

            paint.setColor(aerobicColor);
            if (totalTime == aerobic) {
                canvas.drawArc(left - circleWidth + 50, top - circleWidth + 50, left + circleWidth - 50,
                        top + circleWidth - 50, 0f, 360f, false, paint);
            } else {
                canvas.drawArc(left - circleWidth + 50, top - circleWidth + 50, left + circleWidth - 50,
                        top + circleWidth - 50, limitAngle + anaerobicAngle + 2f, aerobicAngle, false, paint);
            }

            paint.setColor(fatBurningColor);
            if (totalTime == fatBurning) {
                canvas.drawArc(left - circleWidth + 50, top - circleWidth + 50, left + circleWidth - 50,
                        top + circleWidth - 50, 0f, 360f, false, paint);
            } else {
                canvas.drawArc(left - circleWidth + 50, top - circleWidth + 50, left + circleWidth - 50,
                        top + circleWidth - 50, limitAngle + anaerobicAngle + aerobicAngle + 3f, fatBurningAngle, false, paint);
            }

            paint.setColor(warmUpColor);
            if (totalTime == warmUp) {
                canvas.drawArc(left - circleWidth + 50, top - circleWidth + 50, left + circleWidth - 50,
                        top + circleWidth - 50, 0f, 360f, false, paint);
            } else {
                canvas.drawArc(left - circleWidth + 50, top - circleWidth + 50, left + circleWidth - 50,
                        top + circleWidth - 50, limitAngle + anaerobicAngle + aerobicAngle + fatBurningAngle + 4f, warmUpAngle, false, paint);
            }
        }
    }

    /**
     * Durations may be in any consistent unit; only their ratios to the total matter.
     */
    public void setHrData(long limitValue, long anaerobic, long aerobic, long fatBurning, long warmUp) {
        this.limitValue = limitValue;
        this.anaerobic = anaerobic;
        this.aerobic = aerobic;
        this.fatBurning = fatBurning;
        this.warmUp = warmUp;

        totalTime = limitValue + anaerobic + aerobic + fatBurning + warmUp;

        if (totalTime != 0) {
            // Each share of the total is scaled to 355 degrees, e.g. 10 out of 100 gives 35.5.
            // When the total is zero the angles keep their earlier values, but draw ignores them
            // in that case.
            limitAngle = (limitValue * 1.00f / totalTime) * 355;
            anaerobicAngle = (anaerobic * 1.00f / totalTime) * 355;
            aerobicAngle = (aerobic * 1.00f / totalTime) * 355;
            fatBurningAngle = (fatBurning * 1.00f / totalTime) * 355;
            warmUpAngle = (warmUp * 1.00f / totalTime) * 355;
        }
        // Schedules a redraw so draw picks up the new angles.
        invalidate();
    }


}
