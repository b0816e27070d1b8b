/*
 * Renders its drawable as a disc. Each image setter converts the current drawable to a Bitmap,
 * wraps it in a clamped BitmapShader on mBitmapPaint and recomputes the shader matrix;
 * onSizeChanged refreshes that matrix once the view has a size. onDraw paints one circle filled by
 * the shader, sized to the shorter side of the padded content box, so the image shows only inside
 * it. When there is no drawable, or the drawable has no usable size, there is no shader and
 * nothing is drawn.
 */
package com.zensatix.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its image centre-cropped into a circle (e.g. a user's head portrait).
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Carries the bitmap shader, and onDraw paints the circle with this paint.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private Bitmap mBitmap;
    private BitmapShader mShader;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
        // The superclass constructor may already have applied a drawable from layout attributes
        // while initBitmap bailed out early, so this call picks that drawable up.
        initBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each setter rebuilds the bitmap and shader, because onDraw paints only through the
        // shader and never through the base drawable.
        initBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centre-crop scale depends on the content box, so it is recomputed whenever the size
        // changes; before the first layout the width and height are 0.
        updateShaderMatrix();
    }

    private void initBitmap() {
        if (mBitmapPaint == null) {
            // Called from the parent constructor before fields are initialised.
            return;
        }
        mBitmap = toBitmap(getDrawable());
        mShader = mBitmap == null ? null
                : new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // A null shader clears the previous image, and onDraw then returns without drawing.
        mBitmapPaint.setShader(mShader);
        updateShaderMatrix();
        invalidate();
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used directly, without drawing it into a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A ColorDrawable has no intrinsic size, so it is painted into a 2x2 bitmap; the centre
        // crop then stretches that solid colour over the whole circle.
        int w = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicWidth();
        int h = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicHeight();
        // A drawable that reports no intrinsic size gives no bitmap, so the view draws nothing.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Centre-crops the bitmap onto the content box. */
    private void updateShaderMatrix() {
        if (mShader == null) {
            return;
        }
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        // Taking the larger ratio makes the bitmap cover the whole box and crops the longer side.
        // For example, a 200x100 bitmap in a 100x100 box gives max(0.5, 1) = 1, so the bitmap
        // stays 200x100 and is shifted left by 50 to centre it.
        float scale = Math.max(viewW / bw, viewH / bh);
        mShaderMatrix.reset();
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(getPaddingLeft() + (viewW - bw * scale) / 2f,
                getPaddingTop() + (viewH - bh * scale) / 2f);
        mShader.setLocalMatrix(mShaderMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShader == null) {
            return;
        }
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the shorter side, so in a box that is not square the circle is
        // centred and the extra width or height stays empty.
        float radius = Math.min(viewW, viewH) / 2f;
        canvas.drawCircle(getPaddingLeft() + viewW / 2f, getPaddingTop() + viewH / 2f, radius, mBitmapPaint);
    }
}
