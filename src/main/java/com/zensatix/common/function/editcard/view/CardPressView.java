/*
 * Draws up to 13 thin vertical rounded bars evenly spaced across the view, each bar's height and
 * color taken from one PressViewInfo of the list. onMeasure computes the horizontal span, the
 * spacing and three reference heights. onDraw combines these with the list set through
 * setPressViewInfoList.
 */
package com.zensatix.common.function.editcard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zensatix.common.R;
import com.zensatix.common.function.editcard.info.PressViewInfo;
import com.zensatix.common.utils.StepUtil;

import java.util.ArrayList;
import java.util.List;

public class CardPressView extends View {
    private static final String TAG = "CardPressView";
    public Context mContext;
    public int widthSpecSize = 0;
    public int heightSpecSize = 0;
    public float line_TopY= 0;
    public float line_StartY = 0;
    public float line_BottomY = 0;
    public float startX = 0;
    public float stopX = 0;
    public float useX = 0;
    public float rectWidth;

    public Paint pressPaint = new Paint();
    public float rectInterval = 0;

    public CardPressView(Context context) {
        super(context);
        mContext = context;
        init();

    }

    public CardPressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

    }

    public CardPressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();

    }

    List<PressViewInfo> pressViewInfoList = new ArrayList<>();

    /**
     * Null becomes an empty list. There is no invalidate here. Until this is called, onDraw
     * draws no bars, because the list starts empty.
     */
    public void setPressViewInfoList(List<PressViewInfo> pressViewInfoList) {
        if (pressViewInfoList != null) this.pressViewInfoList = pressViewInfoList;
        else this.pressViewInfoList = new ArrayList<>();
    }

    private void init() {
        pressPaint.setColor(getResources().getColor(R.color.color910E77));
        pressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pressPaint.setAntiAlias(true);   // 设置画笔的锯齿效果。 true是去除，大家一看效果就明白了
        pressPaint.setStrokeWidth(StepUtil.dp2px(getResources(), 0));

        // Bar width in pixels from 3 dp; each bar is centred on its slot x.
        rectWidth = StepUtil.dp2px(getResources(), 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mContext.getResources().getColor(R.color.colorFFFFFF));

        // Only the first 13 entries are drawn; a null entry is skipped but keeps its slot, leaving
        // a gap.
        for (int i = 0; i < 13 && i < pressViewInfoList.size(); i++) {
            PressViewInfo pressViewInfo = pressViewInfoList.get(i);
            if (pressViewInfo != null) {

                float left = startX + i * rectInterval - rectWidth / 2;
                float right = startX + i * rectInterval + rectWidth / 2;
                int color = pressViewInfo.getColor();
                float rate = pressViewInfo.getRate();
                // rate 0 puts the top at line_StartY and rate 1 at line_TopY. With height 200
                // these are 140 and 40, so rate 0.5 gives a top of 90. The bottom is always
                // line_BottomY (160), so a zero rate still shows a short stub.
                float top = line_StartY - (line_StartY - line_TopY) * rate;
                if (rate == 0) {
                    // The one shared paint is recoloured for every bar, so the color set in init
                    // is replaced at the first drawn bar.
                    pressPaint.setColor(getResources().getColor(R.color.colorD7D7D7));
                } else {
                    pressPaint.setColor(color);
                }

                canvas.drawRoundRect(left, top, right, line_BottomY, 5, 5, pressPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        startX = widthSpecSize * 1 / 10f;
        stopX = widthSpecSize * 9 / 10f;
        useX = stopX - startX;

        // Twelve intervals give thirteen slots, index 0 at startX and index 12 at stopX; with
        // width 1000, startX = 100 and rectInterval ≈ 66.7.
        rectInterval = useX / 12;

        // Bar tops range between 20% and 70% of the height, and every bar ends at 80%.
        line_TopY = heightSpecSize*2/10f;
        line_StartY = heightSpecSize*7/10f;
        line_BottomY = heightSpecSize*8/10f;


    }
}
