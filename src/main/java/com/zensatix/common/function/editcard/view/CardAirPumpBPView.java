/*
 * Draws a square gauge: a ring of colored arcs across the upper half, with rounded ends, and a
 * line of text centered inside it. The constructors build the colors and paints once, onMeasure
 * forces a square size, and onDraw paints the arcs and the text set through setValue. setValue
 * must run before the first draw, because onDraw measures mText and a null text throws.
 */
package com.zensatix.common.function.editcard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.R;
import com.zensatix.common.function.editcard.info.AirPumpBPViewInfo;
import com.zensatix.utilslibrary.tools.CommonUtils;

public class CardAirPumpBPView extends View {
    private static final String TAG = "CardAirPumpBPView";
    private Context mContext;
    private Paint mInnerPaint;
    private Paint mOutNormalPaint;
    private Paint mOutLowPaint;
    private Paint mOutHighPaint;
    private Paint mTextPaint;
    /**
     * Stroke width in pixels shared by every ring paint; onDraw also insets the arc rectangle by
     * half of it, 30 / 2 = 15, so the stroke stays inside the view.
     */
    private int mWidth = 30;
    private int mInnerColor;
    private int mOutLowColor;
    private int mOutHighColor;
    private int mOutNormalColor;
    private int mTextColor;
    private Paint mOutNormalCapPaint;
    private Paint mOutHighCapPaint;
    private float mSecondDegree;
    private int status;
    private int width;
    private int height;
    private RectF rectF;
    private String mText;
    private int low;
    private int high;
    private Bitmap bitmap;
    private AirPumpBPViewInfo info;

    private void getCurrentDegree() {
        mSecondDegree = high / 250 * 360;
    }

    public CardAirPumpBPView(Context context) {
        this(context, null);
        // The chained constructor has already set mContext and run initAttr, so these two lines
        // build the same colors and paints again.
        mContext = context;
        initAttr();
    }

    public CardAirPumpBPView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The three-argument constructor has already done both of these steps.
        mContext = context;
        initAttr();
    }

    public CardAirPumpBPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttr();

    }

    /**
     * Only stores the values and requests no redraw, so the new text and color show on the next
     * onDraw.
     */
    public void setValue(String text, int color) {
        this.mText = text;
        this.mTextColor = color;
    }

    /**
     * A null argument is replaced by a new default AirPumpBPViewInfo, so the field is never null
     * after this call.
     */
    public void setZY017BpInfo(AirPumpBPViewInfo info) {
        if (info != null)
            this.info = info;
        else
            this.info = new AirPumpBPViewInfo();
    }

    /**
     * Colors must be read before the init methods run, since each paint copies its color when
     * setColor is called. The text color is not set here; it comes from setValue.
     */
    private void initAttr() {
        mInnerColor = getResources().getColor(R.color.white);
        mOutLowColor = getResources().getColor(R.color.color_bp_low);
        mOutNormalColor = getResources().getColor(R.color.color_bp_normal);
        mOutHighColor = getResources().getColor(R.color.color_bp_high);

        initInnerPaint();
        initOutPaint();
        initTextPaint();

        // Round caps extend past each arc end by half the stroke width, which gives the band its
        // rounded outer ends when these arcs are drawn over the flat segments.
        mOutNormalCapPaint = new Paint();
        mOutNormalCapPaint.setAntiAlias(true);
        mOutNormalCapPaint.setDither(true);
        mOutNormalCapPaint.setStrokeWidth(mWidth);
        mOutNormalCapPaint.setColor(mOutNormalColor);
        mOutNormalCapPaint.setStyle(Paint.Style.STROKE);
        mOutNormalCapPaint.setStrokeCap(Paint.Cap.ROUND);

        mOutHighCapPaint = new Paint();
        mOutHighCapPaint.setAntiAlias(true);
        mOutHighCapPaint.setDither(true);
        mOutHighCapPaint.setStrokeWidth(mWidth);
        mOutHighCapPaint.setColor(mOutHighColor);
        mOutHighCapPaint.setStyle(Paint.Style.STROKE);
        mOutHighCapPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the smaller side for both, so a 300 by 200 spec measures as 200 by 200. The width
        // and height fields keep the raw spec sizes, not this square.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        rectF = new RectF(mWidth / 2, mWidth / 2, getWidth() - mWidth / 2,
                getHeight() - mWidth / 2);
        // Angles are in degrees, clockwise from the 3 o'clock direction, so 180 to 360 is the top
        // half. The three segments cover 180-230, 233-313 and 316-360, with 3-degree gaps between
        // them.
        canvas.drawArc(rectF, 180, 50, false, mOutNormalPaint);
        canvas.drawArc(rectF, 233, 80, false, mOutLowPaint);
        canvas.drawArc(rectF, 316, 44, false, mOutHighPaint);

        // Drawn after the segments so they sit on top. The arc from 165 to 185 overlaps the start
        // of the first segment, and the arc from 358 to 380, which ends at 20 degrees, overlaps
        // the end of the last.
        canvas.drawArc(rectF, 165, 20, false, mOutNormalCapPaint);
        canvas.drawArc(rectF, 358, 22, false, mOutHighCapPaint);

        Rect bounds = new Rect();
        mTextPaint.setColor(mTextColor);
        mTextPaint.getTextBounds(mText, 0, mText.length(), bounds);

        // Centers horizontally: a 200 px wide view and 60 px wide text give x = 100 - 30 = 70.
        int x = (getWidth() / 2) - (bounds.width() / 2);
        Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
        // Places the baseline so the font box is centered on the view's middle: top -30, bottom 8
        // and height 200 give 19 - 8 + 100 = 111.
        int heightY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
                + (getHeight() / 2);
        canvas.drawText(mText, x, heightY, mTextPaint);

    }

    private void initInnerPaint() {
        mInnerPaint = new Paint();
        mInnerPaint.setAntiAlias(true);
        mInnerPaint.setDither(true);
        mInnerPaint.setStrokeWidth(mWidth);
        mInnerPaint.setColor(mInnerColor);
        mInnerPaint.setStyle(Paint.Style.STROKE);
        mInnerPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initOutPaint() {
        mOutLowPaint = new Paint();
        mOutLowPaint.setAntiAlias(true);
        mOutLowPaint.setDither(true);
        mOutLowPaint.setStrokeWidth(mWidth);
        mOutLowPaint.setColor(mOutLowColor);
        mOutLowPaint.setStyle(Paint.Style.STROKE);

        mOutNormalPaint = new Paint();
        mOutNormalPaint.setAntiAlias(true);
        mOutNormalPaint.setDither(true);
        mOutNormalPaint.setStrokeWidth(mWidth);
        mOutNormalPaint.setColor(mOutNormalColor);
        mOutNormalPaint.setStyle(Paint.Style.STROKE);


        mOutHighPaint = new Paint();
        mOutHighPaint.setAntiAlias(true);
        mOutHighPaint.setDither(true);
        mOutHighPaint.setStrokeWidth(mWidth);
        mOutHighPaint.setColor(mOutHighColor);
        mOutHighPaint.setStyle(Paint.Style.STROKE);

    }

    private void initTextPaint() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        // Sizes are in raw pixels. The English check reads mContext, so every constructor path
        // assigns it before initAttr runs.
        mTextPaint.setTextSize(35);
        if (CommonUtils.isEnLanguageFont(mContext,"en")){
            mTextPaint.setTextSize(25);
        }

    }

    /**
     * 绘制三角形
     */
    private void drawTriangle(Canvas canvas, float x1, float y1, float x2, float y2, float x3,
                              float y3, int color) {
        // A new Paint is built on each call and filled in the given color.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        // close joins the third vertex back to the first, so FILL covers the whole triangle.
        path.close();
        canvas.drawPath(path, paint);
    }
}
