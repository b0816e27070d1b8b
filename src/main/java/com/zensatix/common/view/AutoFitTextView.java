/*
 * A TextView that shrinks its own text size during drawing so that the text fits within the width
 * left inside the padding. On each draw it measures the text and, while the text is too wide,
 * lowers the size by one pixel and measures again, then applies the size in pixels. The search
 * always starts from the current size and only goes down, so a shorter text later on never grows
 * back.
 */
package com.zensatix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFitTextView extends TextView {
    private Paint mTextPaint;
    private float mTextSize;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextView(Context context) {
        super(context);
    }

    // Shrinks the text size one pixel at a time until the text fits the content width
    private void refitText(String text, int textWidth) {
        // textWidth is only used for this guard; the real limit is computed from the view width
        // minus its padding.
        if (text == null || textWidth <= 0){
            return;
        }

        // Measures with a copy of the view's paint, so the trial sizes do not change the view
        // until the final setTextSize.
        mTextPaint = new Paint();
        mTextPaint.set(this.getPaint());

        int targetWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        if (targetWidth <= 0) {
            return;
        }

        float textWidths[] = new float[text.length()];
        Rect rect = new Rect();
        // The first check uses the ink bounds of the text, while the loop below uses summed
        // advance widths, so the two measures can differ.
        mTextPaint.getTextBounds(text, 0, text.length(), rect);
        int realWidth = rect.width();

        mTextSize = this.getTextSize();

        while(realWidth > targetWidth) {
            mTextPaint.setTextSize(--mTextSize);

            int widthsRealSize = mTextPaint.getTextWidths(text, textWidths);

            int newWidth = 0;
            for (int i = 0; i < widthsRealSize; i++){
                // The compound assignment truncates the sum to int after each glyph, so three
                // widths of 10.6 add up to 30, not 31.8.
                newWidth += textWidths[i];
            }

            realWidth = newWidth;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getText().toString();
        int textWidth = getWidth();
        // Runs after the parent has drawn, so a size change takes effect only on a later draw.
        refitText(text, textWidth);
    }
}
