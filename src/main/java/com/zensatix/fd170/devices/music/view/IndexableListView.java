/*
 * Paints a letter bar over the right edge of the list and turns touches on it into jumps.
 * setAdapter picks up the sections, onSizeChanged lays out the bar and the centered preview box,
 * and draw paints both after the rows. The touch handlers map the finger's y to a section and call
 * setSelection. The indexing flag and currentSection are shared between touch handling and
 * drawing.
 */
package com.zensatix.fd170.devices.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an A-Z index bar on its right edge, taken from an adapter that is a
 * {@link SectionIndexer}. Touching or sliding along the bar jumps to that section and shows its
 * letter large in the middle of the list.
 */
public class IndexableListView extends ListView {

    /**
     * Set only by setFastScrollEnabled and false by default, so the bar stays hidden until that
     * method is called with true.
     */
    private boolean indexEnabled;
    private Object[] sections;
    private SectionIndexer indexer;
    /**
     * -1 means no section is highlighted. It is reset on release so that the next touch on the
     * same letter still triggers setSelection.
     */
    private int currentSection = -1;
    private boolean indexing;

    private final RectF barRect = new RectF();
    private final RectF previewRect = new RectF();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, used to scale every margin, width, radius and text cap below.
     */
    private final float density;

    public IndexableListView(Context context) {
        this(context, null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        barPaint.setColor(0x22000000);
        indexPaint.setColor(0xFF666666);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        previewPaint.setColor(0x99000000);
        previewTextPaint.setColor(0xFFFFFFFF);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        // The preview letter has a fixed size of 40sp. The bar letters get their size in draw,
        // because it depends on the bar's height.
        previewTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter that is not a SectionIndexer, null included, turns the index off through
        // hasIndex. Sections are read only here, so an adapter whose sections change needs
        // setAdapter again for the bar to follow.
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
        sections = indexer != null ? indexer.getSections() : null;
        invalidate();
    }

    /** Shows or hides the index bar (in place of the platform's fast-scroll thumb). */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexEnabled = enabled;
        invalidate();
    }

    private boolean hasIndex() {
        return indexEnabled && sections != null && sections.length > 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = 4 * density;
        float barWidth = 20 * density;
        // With density 2 and a 400 x 800 px view, the margin is 8 and the width 40, so the bar
        // spans x 352 to 392 and y 8 to 792.
        barRect.set(w - margin - barWidth, margin, w - margin, h - margin);
        float previewSize = 72 * density;
        // In the same 400 x 800 px view at density 2, the 144 px box spans x 128 to 272 and y 328
        // to 472.
        previewRect.set((w - previewSize) / 2, (h - previewSize) / 2, (w + previewSize) / 2, (h + previewSize) / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super.draw puts the bar and preview on top of the list rows.
        super.draw(canvas);
        if (!hasIndex()) {
            return;
        }
        if (indexing) {
            canvas.drawRoundRect(barRect, barRect.width() / 2, barRect.width() / 2, barPaint);
        }
        float cellHeight = barRect.height() / sections.length;
        // With 26 sections in a 784 px bar, each cell is about 30.15 px, and 80% of that is about
        // 24.1 px. At density 2 the 24 px cap wins.
        indexPaint.setTextSize(Math.min(cellHeight * 0.8f, 12 * density));
        Paint.FontMetrics fm = indexPaint.getFontMetrics();
        for (int i = 0; i < sections.length; i++) {
            float cy = barRect.top + cellHeight * (i + 0.5f);
            // drawText takes a baseline, so subtracting half of ascent plus descent centers the
            // glyphs on cy.
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), cy - (fm.ascent + fm.descent) / 2, indexPaint);
        }
        if (indexing && currentSection >= 0) {
            canvas.drawRoundRect(previewRect, 8 * density, 8 * density, previewPaint);
            Paint.FontMetrics pfm = previewTextPaint.getFontMetrics();
            canvas.drawText(String.valueOf(sections[currentSection]), previewRect.centerX(),
                    previewRect.centerY() - (pfm.ascent + pfm.descent) / 2, previewTextPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down event on the bar keeps child rows from claiming the gesture, so
        // onTouchEvent receives the whole drag.
        if (hasIndex() && ev.getActionMasked() == MotionEvent.ACTION_DOWN && barRect.contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!hasIndex()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (barRect.contains(ev.getX(), ev.getY())) {
                    indexing = true;
                    jumpToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that began outside the bar falls through to normal scrolling. Once
                // indexing, a drag that leaves the bar still selects the nearest end section.
                if (indexing) {
                    jumpToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    // Clears the flag and the highlight, then redraws so the bar background and
                    // preview disappear.
                    indexing = false;
                    currentSection = -1;
                    invalidate();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void jumpToSection(float y) {
        // Truncates to a cell index. For example, y 300 on a bar from 8 to 792 with 26 sections
        // gives 292 / 30.15 = 9.68, so section 9.
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        // Clamping keeps a finger above or below the bar on the first or last section, so the
        // index never goes out of range.
        section = Math.max(0, Math.min(section, sections.length - 1));
        // setSelection runs only when the section changes, so small moves within one letter do not
        // scroll again. invalidate still runs every time.
        if (section != currentSection) {
            currentSection = section;
            setSelection(indexer.getPositionForSection(section));
        }
        invalidate();
    }
}
