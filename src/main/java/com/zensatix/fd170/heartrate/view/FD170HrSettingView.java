/*
 * Draws a horizontal slider for five percentage markers on a track running from 30% to 100%. It
 * paints a rounded background track, labels every 10%, five coloured segments that each run from
 * one marker to the next (the last to the track end), and a ball bitmap centred on each marker.
 * onMeasure fixes all geometry and the scaled bitmap from the view size. onDraw turns
 * circlePercent into x positions on every draw.
 */
package com.zensatix.fd170.heartrate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;

public class FD170HrSettingView extends View {

    private static final String TAG = "HrSettingView";

    private Bitmap ballBitmap;
    private int widthSpecSize = 0;
    private int heightSpecSize = 0;
    private Paint rectBgPaint = new Paint();
    private float centerY = 0;
    private float rectLeft = 0;
    private float rectRight = 0;
    private float rectTop = 0;
    private float rectBottom = 0;
    private float rectHeight = 0;
    private float rectRx = 0;
    private float rectRy = 0;
    /**
     * Marker x positions, recomputed from circlePercent at the start of every onDraw.
     */
    private float[] circleX = new float[5];
    private float circleY = 0;
    private float circleR = 0;
    private Paint circlePaint = new Paint();

    private float startX = 0;
    private float stopX = 0;
    /**
     * Pixels per percentage point across the 70-point span from 30% to 100%.
     */
    private float perDistance = 0;

    /**
     * Label values; label i sits at startX + textInterval * i, which equals the x of percent 30 +
     * 10i.
     */
    private int[] text = new int[]{30, 40, 50, 60, 70, 80, 90, 100};
    private float textInterval = 0;
    private float textStartY = 0;
    private Paint textPaint = new Paint();
    private float textWidth1 = 0;
    private float textWidth2 = 0;
    private float textHeight = 0;
    private Paint textLinePaint = new Paint();

    private Paint colorPaint = new Paint();
    /**
     * Field initializers run after View's constructor, so getResources() is usable here; there is
     * one colour per segment, indexed like circleX.
     */
    private final int[] colors = new int[]{
            getResources().getColor(R.color.colorHrSettingBlue, null),
            getResources().getColor(R.color.colorHrSettingGreen, null),
            getResources().getColor(R.color.colorHrSettingYellow, null),
            getResources().getColor(R.color.colorHrSettingOrange, null),
            getResources().getColor(R.color.colorHrSettingRed, null)};

    private Paint ballPaint = new Paint();
    /**
     * Starts as zeros, which put every marker 30 * perDistance left of startX until an array is
     * set.
     */
    private int[] circlePercent = new int[5];

    /**
     * Kept by reference and read at indexes 0 to 4 on each draw, so it needs at least five
     * entries.
     */
    public void setCirclePercent(int[] circlePercent) {

        this.circlePercent = circlePercent;
    }

    public FD170HrSettingView(Context context) {
        super(context);
        init();
    }

    public FD170HrSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FD170HrSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rectBgPaint.setColor(getResources().getColor(R.color.colorE5EAEF, null));
        rectBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rectBgPaint.setAntiAlias(true);
        rectBgPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        circlePaint.setColor(getResources().getColor(R.color.color77E4FF, null));
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        ballPaint.setColor(getResources().getColor(R.color.colorFFFFFF, null));
        ballPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ballPaint.setAntiAlias(true);
        ballPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        textPaint.setColor(getResources().getColor(R.color.color9AA8B6, null));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));
        textPaint.setTextSize(StepUtil.dp2px(getResources(), 8));
        // Widths of a two-digit and a three-digit label, used to centre labels and to inset the
        // track ends so the labels stay inside the view.
        textWidth1 = textPaint.measureText("00%");
        textWidth2 = textPaint.measureText("000%");
        Rect rect = new Rect();
        textPaint.getTextBounds("0", 0, 1, rect);
        // Height of a digit's bounds, used to place the label baseline.
        textHeight = rect.height();

        textLinePaint.setColor(getResources().getColor(R.color.color9AA8B6, null));
        textLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textLinePaint.setAntiAlias(true);
        textLinePaint.setStrokeWidth(0);

        colorPaint.setColor(getResources().getColor(R.color.colorD3D3D3, null));
        colorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        colorPaint.setAntiAlias(true);
        colorPaint.setStrokeWidth(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < circleX.length; i++) {
            // Example: a 700 px span gives perDistance 10, so 60% lands at startX + 300.
            circleX[i] = startX + perDistance * (circlePercent[i] - 30);
        }

        canvas.drawRoundRect(rectLeft, rectTop, rectRight, rectBottom, rectRx, rectRy, rectBgPaint);

        for (int i = 0; i < text.length; i++) {
            // The last label, 100%, has three digits and is centred with the wider width.
            if (i == text.length - 1) {
                canvas.drawText(text[i] + "%", startX + textInterval * i
                                - textWidth2 / 2,
                        textStartY, textPaint);
            } else {
                canvas.drawText(text[i] + "%", startX + textInterval * i
                                - textWidth1 / 2,
                        textStartY, textPaint);
            }
        }

        for (int i = 0; i < circleX.length; i++) {
            colorPaint.setColor(colors[i]);
            // Segment i ends at marker i + 1; the last segment runs to stopX.
            if (i == circleX.length - 1) {
                canvas.drawRoundRect(circleX[i], rectTop, stopX, rectBottom, rectRx, rectRy, colorPaint);
            } else {
                canvas.drawRoundRect(circleX[i], rectTop, circleX[i + 1], rectBottom, rectRx, rectRy, colorPaint);
            }

            // The bitmap is 4 * circleR square, so this offset centres it on the marker. It is
            // painted right after its own segment and before the next one.
            canvas.drawBitmap(ballBitmap, circleX[i] - circleR * 2, circleY - circleR * 2, ballPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Fixed sizes in raw pixels, not dp.
        circleR = 27;
        rectHeight = 10;
        centerY = heightSpecSize / 2f;
        rectLeft = 0;

        // Decoded and scaled again on every measure pass, to 108 px square for circleR 27.
        ballBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_01);
        int ballDiameter = (int) circleR * 4;
        ballBitmap = Bitmap.createScaledBitmap(ballBitmap, ballDiameter, ballDiameter, true);

        // Insets the track end by the larger of circleR and half a three-digit label, so both fit
        // at 100%.
        if (circleR >= textWidth2 / 2) {
            rectRight = widthSpecSize - circleR;
            stopX = widthSpecSize - circleR;
        } else {
            rectRight = widthSpecSize - textWidth2 / 2;
            stopX = widthSpecSize - textWidth2 / 2;
        }

        // The start uses the larger of circleR and half a two-digit label, plus 2 px. rectLeft
        // then backs off by circleR + 2, which gives 0 when circleR is the larger.
        if (circleR >= textWidth1 / 2) {
            startX = circleR + 2;
        } else {
            startX = textWidth1 / 2 + 2;
        }
        rectLeft = startX - circleR - 2;
        rectTop = centerY - rectHeight / 2;
        rectBottom = centerY + rectHeight / 2;

        rectRx = rectHeight / 2;
        rectRy = rectHeight / 2;

        circleY = centerY;

        // Seven gaps between eight labels.
        textInterval = (stopX - startX) / (text.length - 1);
        // Puts the baseline below the track centre by circleR, a digit's height and 20 px.
        textStartY = centerY + circleR + textHeight + 20;

        perDistance = (stopX - startX) / (float) 70;
    }
}
