/*
 * Keeps one float, scrollPos, as the scroll state; drawing, dragging, flinging and snapping all
 * read it or move it. Every move goes through scrollToPos, which clamps the value to half a row
 * past either end and selects the nearest row, so the selection follows the finger live and the
 * listener hears of each row passed. After a drag, fling or tap, the OverScroller carries
 * scrollPos on in computeScroll, and a final snap lands it exactly on a row. setAdapter links the
 * Adapter back to this view, so notifyDataSetChanged can re-clamp the selection. The two callbacks
 * report the view height and each finger down.
 */
package com.zensatix.common.view.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

/**
 * A vertical single-column picker: rows from an {@link Adapter} scroll under a fixed centre row,
 * which is the selected one. Drag and fling come to rest on a row; each change of the selected row
 * is reported to the {@link OnSelectedItemChangedListener}.
 */
public class PickerView extends View {

    /** A row's data; an adapter may instead override {@link Adapter#getText(int)}. */
    public interface PickerItem {
        String getText();
    }

    public interface OnSelectedItemChangedListener {
        void onSelectedItemChanged(PickerView pickerView, int previousPosition, int selectedItemPosition);
    }

    /**
     * Holds a back reference that setAdapter sets and clears when the adapter is replaced, so
     * notifyDataSetChanged reaches only the view currently using it.
     */
    public abstract static class Adapter<T extends PickerItem> {

        private PickerView pickerView;

        public abstract int getItemCount();

        public abstract T getItem(int position);

        /**
         * A null item yields an empty string, so measuring and drawing never get null text.
         */
        public String getText(int position) {
            T item = getItem(position);
            return item == null ? "" : item.getText();
        }

        public void notifyDataSetChanged() {
            if (pickerView != null) {
                pickerView.onDataSetChanged();
            }
        }
    }

    /**
     * The measured height is five rows; onDraw paints whatever rows fit the actual height.
     */
    private static final int VISIBLE_ROWS = 5;
    /**
     * Duration, in milliseconds, of a snap or of a tap-to-row scroll.
     */
    private static final int SNAP_DURATION = 250;

    private Adapter adapter;
    private int selectedPosition;
    /**
     * 0 means not set, and getItemHeight then uses twice the text size.
     */
    private int itemHeight;
    private int textSize;
    private int selectedTextColor = 0xFF333333;
    private int textColor = 0xFFAAAAAA;

    /** Scroll position in pixels: row n is centred when scrollPos == n * itemHeight. */
    private float scrollPos;
    /**
     * The y of the last move that scrolled; each drag step is measured from it.
     */
    private float lastTouchY;
    /**
     * Set once the finger has moved past touchSlop; until then the gesture counts as a tap.
     */
    private boolean dragging;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private final OverScroller scroller;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnSelectedItemChangedListener onSelectedItemChangedListener;
    private DialogCallBack dialogCallBack;
    private DialogTouchCallBack dialogTouchCallBack;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
        float density = context.getResources().getDisplayMetrics().density;
        textSize = (int) (18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFE5E5E5);
        linePaint.setStrokeWidth(Math.max(1f, density));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            // Unhooks the old adapter, so its notifyDataSetChanged no longer reaches this view.
            this.adapter.pickerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.pickerView = this;
        }
        onDataSetChanged();
    }

    private void onDataSetChanged() {
        int count = getItemCount();
        // A shrinking data set pulls the selection back into range. With position 8, a reload to 5
        // rows selects 4 and tells the listener; a reload to 0 rows selects 0.
        if (selectedPosition >= count) {
            setSelectedItemPosition(Math.max(0, count - 1));
        }
        invalidate();
    }

    private int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** Selects a row at once (clamped to the rows there are) and tells the listener if it changed. */
    public void setSelectedItemPosition(int position) {
        int count = getItemCount();
        // With no rows, count - 1 is -1, but the outer max still yields 0.
        position = Math.max(0, Math.min(position, count - 1));
        scroller.forceFinished(true);
        // Jumps straight to the row without animation, cancelling any fling or snap that is under
        // way.
        scrollPos = position * getItemHeight();
        changeSelected(position);
        invalidate();
    }

    /** Row height in pixels. */
    public void setItemHeight(int itemHeight) {
        if (itemHeight <= 0 || itemHeight == this.itemHeight) {
            return;
        }
        this.itemHeight = itemHeight;
        scroller.forceFinished(true);
        // scrollPos is counted in pixels, so it is recomputed to keep the same row centred under
        // the new height.
        scrollPos = selectedPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    /** Text size of the selected row, in pixels. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // The text size sets the row height only while no explicit itemHeight is set, so only then
        // does the scroll offset need recomputing.
        if (itemHeight <= 0) {
            scroller.forceFinished(true);
            scrollPos = selectedPosition * getItemHeight();
        }
        requestLayout();
        invalidate();
    }

    public void setOnSelectedItemChangedListener(OnSelectedItemChangedListener listener) {
        onSelectedItemChangedListener = listener;
    }

    public void setDialogCallBack(DialogCallBack dialogCallBack) {
        this.dialogCallBack = dialogCallBack;
        // Reports the height at once if the view is already laid out; otherwise onSizeChanged
        // reports it later.
        if (dialogCallBack != null && getHeight() > 0) {
            dialogCallBack.itemHeight(getHeight());
        }
    }

    public void setDialogTouchCallBack(DialogTouchCallBack dialogTouchCallBack) {
        this.dialogTouchCallBack = dialogTouchCallBack;
    }

    private int getItemHeight() {
        // Example: 18 dp text at density 2 gives 36-pixel text and, with no itemHeight set,
        // 72-pixel rows.
        return itemHeight > 0 ? itemHeight : textSize * 2;
    }

    private void changeSelected(int position) {
        // Equal positions return early, so the listener hears only real changes.
        if (position == selectedPosition) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        if (onSelectedItemChangedListener != null) {
            onSelectedItemChangedListener.onSelectedItemChanged(this, old, position);
        }
    }

    private float maxScroll() {
        // The scroll position of the last row, which is 0 for zero rows or one row.
        return Math.max(0, getItemCount() - 1) * getItemHeight();
    }

    /** Moves to a scroll position and selects the row nearest the centre. */
    private void scrollToPos(float pos) {
        float limit = getItemHeight() / 2f;
        // Allows half a row of overscroll at each end before the snap pulls back. With 72-pixel
        // rows and 10 items, the range is -36 to 9 * 72 + 36 = 684.
        scrollPos = Math.max(-limit, Math.min(pos, maxScroll() + limit));
        if (getItemCount() > 0) {
            // For example, scrollPos 100 over 72-pixel rows gives 1.39, which rounds to row 1.
            int nearest = Math.round(scrollPos / getItemHeight());
            changeSelected(Math.max(0, Math.min(nearest, getItemCount() - 1)));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSize);
        float widest = 0;
        // Only the first 200 rows are measured, which bounds the cost of onMeasure for long lists.
        int count = Math.min(getItemCount(), 200);
        for (int i = 0; i < count; i++) {
            widest = Math.max(widest, textPaint.measureText(adapter.getText(i)));
        }
        // Adds one text size of horizontal room beyond the widest text.
        int width = (int) Math.ceil(widest) + textSize + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real change in height is reported, and the callback gets the whole view height,
        // not the height of one row.
        if (dialogCallBack != null && h > 0 && h != oldh) {
            dialogCallBack.itemHeight(h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rowHeight = getItemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(0, centerY - rowHeight / 2f, getWidth(), centerY - rowHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, linePaint);

        int count = getItemCount();
        if (count == 0) {
            return;
        }
        // Covers the rows that can fall within half the view height of the centre, plus one spare
        // row on each side. With the centre at 180, 72-pixel rows and scrollPos 144, first =
        // max(0, floor(-0.5) - 1) = 0 and last = ceil(4.5) + 1 = 6, clamped to the last row.
        int first = Math.max(0, (int) Math.floor((scrollPos - centerY) / rowHeight) - 1);
        int last = Math.min(count - 1, (int) Math.ceil((scrollPos + centerY) / rowHeight) + 1);
        for (int i = first; i <= last; i++) {
            // Row i sits i rows below the centre, shifted up by the scroll.
            float y = centerY + i * rowHeight - scrollPos;
            float distance = Math.abs(y - centerY) / rowHeight;
            // Rows shrink and fade with their distance from the centre row.
            float scale = Math.max(0.6f, 1f - distance * 0.15f);
            textPaint.setTextSize(textSize * scale);
            // Text within half a row of the centre takes the selected colour. setColor also resets
            // alpha, so setAlpha has to come after it.
            textPaint.setColor(distance < 0.5f ? selectedTextColor : textColor);
            // A row one away draws at 85% size and 70% alpha; from three rows away, size stays at
            // 60% and alpha at 25%.
            textPaint.setAlpha((int) (255 * Math.max(0.25f, 1f - distance * 0.3f)));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Offsetting by half of ascent plus descent centres the glyphs on y instead of putting
            // the baseline there.
            canvas.drawText(adapter.getText(i), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or empty leaves the touch to the parents.
        if (!isEnabled() || getItemCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger down stops any fling or snap, so the rows hold still under the finger.
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                dragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops every parent from intercepting the rest of this gesture, so none of
                    // them can turn the vertical drag into its own scroll.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (dialogTouchCallBack != null) {
                    dialogTouchCallBack.isTouch(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                // Before dragging starts, dy is measured from the down point; after that
                // lastTouchY moves with each step, so dy is the distance since the last move.
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    lastTouchY = event.getY();
                    // A finger moving down (positive dy) lowers scrollPos, which brings earlier
                    // rows into the centre.
                    scrollToPos(scrollPos - dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because scrollPos grows as content moves up. The
                    // fling stays within 0..maxScroll, with half a row of overscroll, and
                    // computeScroll snaps onto a row once it ends.
                    scroller.fling(0, Math.round(scrollPos), 0, Math.round(-velocity), 0, 0,
                            0, Math.round(maxScroll()), 0, getItemHeight() / 2);
                    postInvalidateOnAnimation();
                } else if (!dragging) {
                    // A tap on a row above or below the centre scrolls it into the centre.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // A tap 150 pixels below the centre with 72-pixel rows gives 2.08, which
                    // rounds to 2, so the row two below the selected one is scrolled into the
                    // centre; a tap on the centre row gives 0.
                    int rows = Math.round((event.getY() - centerY) / getItemHeight());
                    int target = Math.max(0, Math.min(selectedPosition + rows, getItemCount() - 1));
                    snapTo(target * getItemHeight());
                } else {
                    // A drag released below fling speed snaps to the nearest row.
                    snapToNearest();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still snaps, so the picker never rests between rows.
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
        // Clamped because overscroll can put scrollPos half a row past either end.
        int nearest = Math.max(0, Math.min(Math.round(scrollPos / getItemHeight()), getItemCount() - 1));
        snapTo(nearest * getItemHeight());
    }

    private void snapTo(float target) {
        int start = Math.round(scrollPos);
        int distance = Math.round(target) - start;
        // With no distance left the position is set directly, so the selection still updates and
        // the scroller is not started.
        if (distance == 0) {
            scrollToPos(target);
            return;
        }
        // The scroller works in whole pixels, which is why start and target were rounded.
        scroller.startScroll(0, start, 0, distance, SNAP_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each animation frame goes through scrollToPos, so the selection changes row by row
            // during a fling.
            scrollToPos(scroller.getCurrY());
            if (scroller.isFinished()) {
                // A fling can stop between rows, so it ends with a snap. When a snap's own scroll
                // ends exactly on a row, snapTo finds zero distance and starts nothing more, which
                // ends the cycle.
                snapToNearest();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }
}
