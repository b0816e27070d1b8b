/*
 * Holds a progress value from 0 to 100 and draws it as a stroked arc over a grey track, sized to
 * the shorter side of the padded box. setProgress clamps the value, then either sets it at once or
 * runs a ValueAnimator from the current value, whose updates rewrite progress and redraw. A new
 * call cancels any running animation, and detaching from the window does the same. Both setters
 * repost themselves when called off the main thread. onDraw scales the percentage text with the
 * arc's diameter and writes the description under it.
 */
package com.zensatix.common.view.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An open ring (a 270 degree arc, gap at the bottom) that fills clockwise with the progress, with
 * the percentage in the middle and a short description under it.
 */
public class ArcProgressBar extends View {

    /**
     * Angles are in degrees, measured clockwise from the 3 o'clock position. The arc therefore
     * starts at the lower left, and a 270 degree sweep ends at the lower right, leaving a 90
     * degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    /**
     * progress is a share of this value: the drawn sweep is SWEEP_ANGLE * progress / MAX.
     */
    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float strokeWidth;

    private float progress;
    private String progressDesc = "";
    private ValueAnimator animator;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 10 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0xFFEEEEEE);
        // Copies the style, stroke width and round caps from the track so both arcs line up; only
        // the colour is then changed.
        progressPaint.set(trackPaint);
        progressPaint.setColor(0xFFFF7757);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(0xFF333333);
        valuePaint.setFakeBoldText(true);
        descPaint.setTextAlign(Paint.Align.CENTER);
        descPaint.setColor(0xFF999999);
        descPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * @param progress 0..100
     * @param animate  true: the arc runs from its current value to the new one
     */
    public void setProgress(final int progress, final boolean animate) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // post hands the call to the view's UI thread, so the new value is applied after this
            // call returns.
            post(new Runnable() {
                @Override
                public void run() {
                    setProgress(progress, animate);
                }
            });
            return;
        }
        // Clamps the value to 0..100: 130 draws a full arc and -5 draws an empty one.
        float target = Math.max(0, Math.min(progress, MAX));
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate || target == this.progress) {
            this.progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(this.progress, target);
        // The duration grows by 8 ms per percent of change on top of a 100 ms base, so going from
        // 20 to 70 takes 50 * 8 + 100 = 500 ms.
        animator.setDuration((long) (Math.abs(target - this.progress) * 8) + 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // progress holds fractional values during the animation; the label rounds them for
                // display.
                ArcProgressBar.this.progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setProgressDesc(final String desc) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    setProgressDesc(desc);
                }
            });
            return;
        }
        progressDesc = desc == null ? "" : desc;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 160 dp square; resolveSize lets an exact or tighter size from the parent take
        // precedence.
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        int w = resolveSize(size, widthMeasureSpec);
        int h = resolveSize(size, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops an animation that would otherwise keep invalidating a view that is no longer
        // attached.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the arc's path, so taking one stroke width off the diameter
        // keeps the outer half of the stroke inside the box. For example, a 160x160 content box
        // with a 10-pixel stroke gives a 150-pixel diameter.
        float diameter = Math.min(w, h) - strokeWidth;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        arcRect.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // At 0 the progress arc is skipped, so only the track shows.
        if (progress > 0) {
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / MAX, false, progressPaint);
        }

        // The number's size follows the diameter; a 150-pixel diameter gives text of about 33
        // pixels.
        valuePaint.setTextSize(diameter / 4.5f);
        // drawText places the baseline at y, so moving it down by a third of the text size roughly
        // centres the digits on cy.
        canvas.drawText(Math.round(progress) + "%", cx, cy + valuePaint.getTextSize() / 3, valuePaint);
        if (progressDesc.length() > 0) {
            canvas.drawText(progressDesc, cx, cy + valuePaint.getTextSize() / 3 + descPaint.getTextSize() * 1.6f, descPaint);
        }
    }
}
