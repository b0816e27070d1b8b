/*
 * Draws a horizontal scale that slides under a fixed centre mark, and maps a pixel scroll position
 * to a step index and from there to a value. Drags in onTouchEvent and scroller frames in
 * computeScroll both move the ruler through scrollToPos. scrollToPos clamps scrollPos, recomputes
 * currentStep and calls the callback only when the step changes. On release the ruler either
 * flings through the OverScroller or snaps, and when a fling ends computeScroll snaps, so the
 * ruler comes to rest on a step. onDraw renders only the ticks within half the view's width of the
 * mark.
 */
package com.zensatix.common.view.rule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

/**
 * A horizontal scale (e.g. for height or weight) that slides under a fixed centre mark. Each step
 * is a short tick and every tenth step a long, labelled one. Dragging or flinging it reports the
 * value under the mark to the {@link RulerCallback}; it comes to rest on a step.
 * <p>
 * Range and step come from the layout's android:min, android:max and android:stepSize
 * (defaults 0, 300 and 1).
 */
public class BooheeRuler extends View {

    /** android:max, android:stepSize, android:min: ascending ids, as obtainStyledAttributes requires. */
    private static final int[] RANGE_ATTRS = {android.R.attr.max, android.R.attr.stepSize, android.R.attr.min};
    private static final int STEPS_PER_LABEL = 10;
    private static final int SNAP_DURATION = 200;

    private final float minScale;
    private final float maxScale;
    private final float step;
    /**
     * Number of steps between minScale and maxScale, so indices run from 0 to stepCount; for
     * example, 0..300 with step 1 gives 300 steps and 301 ticks.
     */
    private final int stepCount;

    private final float interval;
    private final float shortTick;
    private final float longTick;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Scroll position in pixels: step n is under the mark when scrollPos == n * interval. */
    private float scrollPos;
    /**
     * Stays -1 until setCurrentScale or a scroll sets it, so the first scroll to step 0 still
     * counts as a change; refreshRuler treats -1 as 0.
     */
    private int currentStep = -1;
    private float lastTouchX;
    /**
     * Becomes true once a move passes the touch slop; only then do moves scroll the ruler and a
     * release fling it.
     */
    private boolean dragging;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private final OverScroller scroller;
    private RulerCallback callback;

    public BooheeRuler(Context context) {
        this(context, null);
    }

    public BooheeRuler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BooheeRuler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indices 0, 1 and 2 in the getFloat calls below follow the order of RANGE_ATTRS.
        TypedArray a = context.obtainStyledAttributes(attrs, RANGE_ATTRS);
        float max = a.getFloat(0, 300);
        float stepSize = a.getFloat(1, 1);
        float min = a.getFloat(2, 0);
        a.recycle();
        // A zero or negative stepSize falls back to 1, which keeps the divisions by step finite.
        step = stepSize > 0 ? stepSize : 1;
        // If min and max are given the wrong way round they are swapped, so the range is never
        // negative.
        minScale = Math.min(min, max);
        maxScale = Math.max(min, max);
        // Rounding absorbs float error; for example, 30..150 with step 0.5 gives 240 steps.
        stepCount = Math.round((maxScale - minScale) / step);

        float density = getResources().getDisplayMetrics().density;
        interval = 8 * density;
        shortTick = 14 * density;
        longTick = 26 * density;
        tickPaint.setColor(0xFFCCCCCC);
        tickPaint.setStrokeWidth(Math.max(1f, density));
        textPaint.setColor(0xFF999999);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        indicatorPaint.setColor(0xFFFF7757);
        indicatorPaint.setStrokeWidth(3 * density);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
    }

    public void setCallback(RulerCallback callback) {
        this.callback = callback;
    }

    /** Moves the ruler to a value (clamped to the range, rounded to a step). */
    public void setCurrentScale(float scale) {
        // Stops any fling or snap, so computeScroll cannot move the ruler away from the value set
        // here.
        scroller.forceFinished(true);
        // For example, with min 0 and step 0.5, a scale of 65.8 gives 131.6, which rounds to index
        // 132, so the ruler shows 66.
        int index = Math.round((scale - minScale) / step);
        index = Math.max(0, Math.min(index, stepCount));
        scrollPos = index * interval;
        // currentStep is set directly, so the callback is not called here; refreshRuler reports
        // the value.
        currentStep = index;
        invalidate();
    }

    /** Redraws the ruler and reports its current value to the callback. */
    public void refreshRuler() {
        if (currentStep < 0) {
            currentStep = 0;
        }
        invalidate();
        if (callback != null) {
            callback.onScaleChanging(valueOf(currentStep));
        }
    }

    private float valueOf(int index) {
        // Rounded to the step's precision so that e.g. 65.8 does not come out as 65.80000001.
        return Math.round((minScale + index * step) * 1000f) / 1000f;
    }

    private float maxScroll() {
        return stepCount * interval;
    }

    private void scrollToPos(float pos) {
        // Clamps to 0..maxScroll, so the first and last steps are as far as the ruler can move.
        scrollPos = Math.max(0, Math.min(pos, maxScroll()));
        int index = Math.round(scrollPos / interval);
        // A drag that stays within one step reports nothing.
        if (index != currentStep) {
            currentStep = index;
            if (callback != null) {
                callback.onScaleChanging(valueOf(index));
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Leaves room for the long tick and two text lines: the label sits under the long tick.
        int height = (int) Math.ceil(longTick + (fm.descent - fm.ascent) * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float top = getPaddingTop();
        // Visible steps are those within centerX pixels either side of the mark; for example,
        // centerX 200, interval 16 and scrollPos 160 give first max(0, -3) = 0 and last
        // min(stepCount, 23).
        int first = Math.max(0, (int) Math.floor((scrollPos - centerX) / interval));
        int last = Math.min(stepCount, (int) Math.ceil((scrollPos + centerX) / interval));
        canvas.drawLine(0, top, getWidth(), top, tickPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = first; i <= last; i++) {
            // When scrollPos equals i * interval, x equals centerX, so step i sits under the mark.
            float x = centerX + i * interval - scrollPos;
            // The label is chosen by value, not index: with min 5 and step 1, values 10, 20 and so
            // on get long ticks, not 5 or 15.
            boolean labelled = Math.round(valueOf(i) / step) % STEPS_PER_LABEL == 0;
            canvas.drawLine(x, top, x, top + (labelled ? longTick : shortTick), tickPaint);
            if (labelled) {
                // Baseline is chosen so the label's top sits one descent below the end of the long
                // tick.
                canvas.drawText(format(valueOf(i)), x, top + longTick - fm.ascent + fm.descent, textPaint);
            }
        }
        // Drawn after the ticks so it stays on top, and half a short tick longer than a long tick.
        canvas.drawLine(centerX, top, centerX, top + longTick + shortTick / 2, indicatorPaint);
    }

    private static String format(float value) {
        // Whole values lose the ".0", for example 70.0 becomes "70" while 65.5 stays "65.5".
        if (value == Math.round(value)) {
            return Integer.toString(Math.round(value));
        }
        return Float.toString(value);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The finger takes over from any running fling or snap at the current position.
                scroller.forceFinished(true);
                lastTouchX = event.getX();
                dragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps scrolling parents from taking over the horizontal drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchX moves only while dragging, so the first drag step includes the
                // distance covered inside the slop.
                float dx = event.getX() - lastTouchX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    lastTouchX = event.getX();
                    // A finger moving right (dx > 0) lowers scrollPos and brings smaller values
                    // under the mark.
                    scrollToPos(scrollPos - dx);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Pixels per second, capped at the system maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getXVelocity();
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    // Velocity is negated to match scrollPos, and the bounds 0..maxScroll keep the
                    // fling inside the range.
                    scroller.fling(Math.round(scrollPos), 0, Math.round(-velocity), 0,
                            0, Math.round(maxScroll()), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    snapToNearest();
                }
                // Recycled after each gesture; the next event obtains a new tracker.
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToNearest();
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void snapToNearest() {
        int start = Math.round(scrollPos);
        // For example, with interval 16 and scrollPos 70: 70 / 16 = 4.375 rounds to step 4 at 64,
        // so distance is -6.
        int distance = Math.round(Math.round(scrollPos / interval) * interval) - start;
        if (distance == 0) {
            // Already on a step: sets the exact position without animating, which ends the
            // computeScroll snap cycle.
            scrollToPos(Math.round(scrollPos / interval) * interval);
            return;
        }
        scroller.startScroll(start, 0, distance, 0, SNAP_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToPos(scroller.getCurrX());
            if (scroller.isFinished()) {
                // Runs after both flings and snaps; after a snap the distance is 0, so the direct
                // branch ends the cycle.
                snapToNearest();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }
}
