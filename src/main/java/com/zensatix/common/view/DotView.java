/*
 * Measures and paints the dots from mCount, mSelected and a radius and gap scaled by density.
 * contentWidth gives the width of the whole row: onMeasure asks for that width, and onDraw uses it
 * to centre the row. The selected dot is drawn as a pill twice as wide as a normal dot.
 * setDotCount stores new values and requests a new layout only when the count changes.
 */
package com.zensatix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page indicator dots, centred in the view; the selected dot is drawn solid and wider.
 */
public class DotView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private int mCount;
    private int mSelected;
    /**
     * Both colours are fixed here and are not read from layout attributes.
     */
    private final int mNormalColor = 0xFFD0D0D0;
    private final int mSelectedColor = 0xFFFF7757;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3.5f * density;
        mGap = 8 * density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param count    number of dots
     * @param selected index of the highlighted dot
     */
    public void setDotCount(int count, int selected) {
        boolean resize = count != mCount;
        mCount = Math.max(0, count);
        // The selection is not clamped, and an index outside 0..count-1 highlights no dot.
        mSelected = selected;
        if (resize) {
            // Only the count changes the measured width; a new selection just needs a redraw.
            requestLayout();
        }
        invalidate();
    }

    private float selectedWidth() {
        return mRadius * 4;
    }

    private float contentWidth() {
        if (mCount == 0) {
            return 0;
        }
        // Example at density 2: the radius is 7 and the gap 16, so three dots take 2 * (14 + 16) +
        // 28 = 88 pixels, that is two normal slots plus the selected pill.
        return (mCount - 1) * (mRadius * 2 + mGap) + selectedWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) Math.ceil(contentWidth()) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount == 0) {
            return;
        }
        int innerW = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerH = getHeight() - getPaddingTop() - getPaddingBottom();
        // The row starts half the free space in from the left padding, so it stays centred when
        // the view is wider than it asked to be.
        float x = getPaddingLeft() + (innerW - contentWidth()) / 2f;
        float cy = getPaddingTop() + innerH / 2f;
        for (int i = 0; i < mCount; i++) {
            if (i == mSelected) {
                mPaint.setColor(mSelectedColor);
                float w = selectedWidth();
                canvas.drawRoundRect(x, cy - mRadius, x + w, cy + mRadius, mRadius, mRadius, mPaint);
                // Each dot moves x on by its own width plus the gap, the same amounts that
                // contentWidth adds up.
                x += w + mGap;
            } else {
                mPaint.setColor(mNormalColor);
                canvas.drawCircle(x + mRadius, cy, mRadius, mPaint);
                x += mRadius * 2 + mGap;
            }
        }
    }
}
