package com.zensatix.common.view.wheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: items from a {@link WheelAdapter} roll past a centre slot that holds the
 * current item. It is dragged and flung by touch, always comes to rest on an item, may wrap around
 * (cyclic), and reports every change of the current item to its {@link OnWheelChangedListener}s and
 * the start and end of a scroll to its {@link OnWheelScrollListener}s.
 */
public class WheelView extends View {

    /** Display styles for the goal wheels: how a value is shown (see setWheelViewStyle). */
    public static final int NORMAL = 0;
    public static final int STEP_GOAL = 1;
    public static final int CAL_GOAL = 2;
    public static final int DISTANCE_GOAL = 3;
    public static final int HOUR = 4;

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 300;

    /** Text size of the current item, in sp. */
    public int TEXT_SIZE = 24;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int wheelViewStyle = NORMAL;

    private boolean colorCurrent;
    private int valueTextColor = 0xFF333333;
    private int itemTextColor = 0xFF999999;
    /** How many sp the items around the current one are smaller than it. */
    private int editTextSize;
    private boolean year;
    private boolean hanziFont = true;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Pixel offset of the items from their resting place; positive means moved down. */
    private float scrollingOffset;
    private boolean isScrollingPerformed;
    private boolean touching;
    private int lastScrollY;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFE5E5E5);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            changeCurrentItem(Math.max(0, count - 1));
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects an item at once and tells the change listeners. An index outside the items wraps
     * around on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** true: the current item is drawn in the value colour (setValueTextSelColor). */
    public void setColor(boolean colorCurrent) {
        this.colorCurrent = colorCurrent;
        invalidate();
    }

    /** Colour of the current item's text. */
    public void setValueTextSelColor(int color) {
        valueTextColor = color;
        invalidate();
    }

    /** Colour of the other items' text. */
    public void setItemTextSelColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    /** The other items are drawn this many sp smaller than the current one. */
    public void setEdit_text_size(int size) {
        editTextSize = Math.max(0, size);
        invalidate();
    }

    /** Marks a year wheel; with the Chinese-character flag on, years get the suffix 年. */
    public void isYear(boolean year) {
        this.year = year;
        invalidate();
    }

    /** false: show plain values with no Chinese-character suffix. */
    public void setHanziFontFlag(boolean hanziFont) {
        this.hanziFont = hanziFont;
        requestLayout();
        invalidate();
    }

    /**
     * How the goal wheels show their value: STEP_GOAL in hundreds of steps, CAL_GOAL in tens of
     * kilocalories, DISTANCE_GOAL in tenths of a kilometre, HOUR in ten-minute steps (h:mm).
     */
    public void setWheelViewStyle(int style) {
        wheelViewStyle = style;
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private String getItemText(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        String text = adapter.getItem(index);
        if (text == null) {
            return null;
        }
        return formatValue(text);
    }

    private String formatValue(String text) {
        if (wheelViewStyle == NORMAL) {
            return year && hanziFont ? text + "年" : text;
        }
        int value;
        try {
            value = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return text;
        }
        switch (wheelViewStyle) {
            case STEP_GOAL:
                return Integer.toString(value * 100);
            case CAL_GOAL:
                return Integer.toString(value * 10);
            case DISTANCE_GOAL:
                return (value / 10) + "." + (value % 10);
            case HOUR:
                int minutes = value * 10;
                return (minutes / 60) + ":" + (minutes % 60 < 10 ? "0" : "") + (minutes % 60);
            default:
                return text;
        }
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float valueTextSize() {
        return sp(TEXT_SIZE);
    }

    private float itemTextSize() {
        return sp(Math.max(1, TEXT_SIZE - editTextSize));
    }

    /** Height of one item: the view's height shared by the visible items, or the text's own height. */
    private float getItemHeight() {
        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        if (inner > 0) {
            return (float) inner / visibleItems;
        }
        return naturalItemHeight();
    }

    private float naturalItemHeight() {
        return valueTextSize() * 1.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(valueTextSize());
        float widest = 0;
        int count = Math.min(getItemsCount(), 200);
        for (int i = 0; i < count; i++) {
            String text = getItemText(i);
            if (text != null) {
                widest = Math.max(widest, textPaint.measureText(text));
            }
        }
        if (adapter != null) {
            String sample = hanziFont ? "字" : "0";
            widest = Math.max(widest, adapter.getMaximumLength() * textPaint.measureText(sample));
        }
        int width = (int) Math.ceil(widest + 2 * valueTextSize()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(naturalItemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // Lines above and below the centre slot.
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2, getWidth() - getPaddingRight(),
                centerY - itemHeight / 2, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2, getWidth() - getPaddingRight(),
                centerY + itemHeight / 2, linePaint);

        if (getItemsCount() == 0) {
            return;
        }
        // The text never grows taller than its row.
        float maxTextSize = itemHeight * 0.7f;
        int half = visibleItems / 2 + 1;
        float maxDistance = itemHeight * (visibleItems / 2f + 0.5f);
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            float distance = Math.abs(y - centerY);
            if (distance > maxDistance) {
                continue;
            }
            boolean inSlot = distance < itemHeight / 2;
            textPaint.setTextSize(Math.min(inSlot ? valueTextSize() : itemTextSize(), maxTextSize));
            textPaint.setColor(inSlot && colorCurrent ? valueTextColor : itemTextColor);
            // Items fade out towards the edges.
            int alpha = (int) (255 * Math.max(0.2f, 1f - distance / maxDistance * 0.8f));
            textPaint.setAlpha(inSlot ? 255 : alpha);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // computeScroll settles the wheel once a fling (if any) has run out.
            invalidate();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (isScrollingPerformed) {
                scroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            doScroll(-distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            int max = 0x7FFFFFF;
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
            postInvalidateOnAnimation();
            return true;
        }
    };

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** Moves the items by delta pixels, passing the centre slot from item to item. */
    private void doScroll(float delta) {
        float itemHeight = getItemHeight();
        int count = getItemsCount();
        if (itemHeight <= 0 || count == 0) {
            return;
        }
        scrollingOffset += delta;
        if (!cyclic) {
            // The first and last items can be pulled only half an item past the centre.
            if (currentItem == 0 && scrollingOffset > 0) {
                scrollingOffset = Math.min(scrollingOffset, itemHeight / 2);
            } else if (currentItem == count - 1 && scrollingOffset < 0) {
                scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2);
            }
        }
        int steps = (int) (scrollingOffset / itemHeight);
        if (steps != 0) {
            int pos = currentItem - steps;
            scrollingOffset -= steps * itemHeight;
            if (cyclic) {
                pos = ((pos % count) + count) % count;
            } else if (pos < 0 || pos >= count) {
                pos = pos < 0 ? 0 : count - 1;
                scrollingOffset = 0;
                scroller.forceFinished(true);
            }
            changeCurrentItem(pos);
        }
        invalidate();
    }

    /** Settles the wheel on the nearest item. */
    private void justify() {
        float itemHeight = getItemHeight();
        float offset = scrollingOffset;
        if (Math.abs(offset) > itemHeight / 2) {
            offset = offset > 0 ? offset - itemHeight : offset + itemHeight;
        }
        int distance = Math.round(-offset);
        if (distance == 0) {
            // Already on an item.
            scrollingOffset = 0;
            finishScrolling();
            invalidate();
            return;
        }
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        postInvalidateOnAnimation();
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (!scroller.isFinished()) {
                postInvalidateOnAnimation();
                return;
            }
        }
        if (isScrollingPerformed && !touching) {
            justify();
        }
    }
}
