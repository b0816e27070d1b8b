/*
 * Draws a vertical picker wheel and moves it by finger drags, flings and a final settling
 * animation, all of which change the single offset totalScrollY. A drag writes the offset on the
 * main thread. A fling task and the settling task write it on one background thread, and messages
 * to the main-looper handler bring redraws and the final selection back to the UI thread. Every
 * scroll ends in onItemSelected, which re-bases initPosition on the centred item and resets the
 * offset to zero. Only then does the listener hear of a changed index.
 */
package com.zensatix.common.wheel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.zensatix.common.wheel.adapter.WheelAdapter;
import com.zensatix.common.wheel.interfaces.IPickerViewData;
import com.zensatix.common.wheel.listener.OnItemSelectedListener;
import com.zensatix.common.wheel.timer.InertiaTimerTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A wheel for a {@link WheelAdapter}: the items scroll by totalScrollY pixels away from the item
 * that was current when the scroll began (initPosition). A fling hands its speed to an
 * {@link InertiaTimerTask} on a background timer, which moves the wheel and messages the view
 * through its handler: {@link #WHAT_INVALIDATE} to redraw, {@link #WHAT_SMOOTH_SCROLL} to settle on
 * the nearest item and {@link #WHAT_ITEM_SELECTED} to report it to the {@link OnItemSelectedListener}.
 */
public class WheelView extends View {

    /**
     * Message codes understood by the handler below; outside code that holds the handler through
     * getHandler can post them too.
     */
    public static final int WHAT_INVALIDATE = 1000;
    public static final int WHAT_SMOOTH_SCROLL = 2000;
    public static final int WHAT_ITEM_SELECTED = 3000;

    /**
     * Number of item rows the inner height is divided into; onDraw also paints one extra row above
     * and below for items sliding in.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Created lazily by obtainExecutor and shut down on detach. With one thread, the fling task
     * and the settling task never run at the same time.
     */
    private ScheduledExecutorService executor;
    /**
     * Volatile because both the main thread and the timer thread (the settling task cancels
     * itself) read and clear it.
     */
    private volatile ScheduledFuture<?> future;

    /**
     * Recreates the executor after onDetachedFromWindow has shut it down, so a view that is
     * attached again can still scroll.
     */
    private ScheduledExecutorService obtainExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "WheelView");
                    // A daemon thread does not keep the process alive on its own.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean loop;
    /**
     * Item index that sits in the centre when totalScrollY is 0; item positions are measured from
     * it.
     */
    private int initPosition;
    private int selectedItem;
    /**
     * Pixel offset from initPosition; positive values bring later items to the centre. Volatile
     * because the timer thread writes it while the main thread draws.
     */
    private volatile int totalScrollY;
    /**
     * Raw screen Y of the last touch event, so each move adds only the distance since the previous
     * event.
     */
    private float previousY;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final GestureDetector gestureDetector;

    /**
     * Bound to the main looper so that invalidate, smoothScroll and listener calls run on the UI
     * thread even when the timer thread sends the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INVALIDATE:
                    invalidate();
                    break;
                case WHAT_SMOOTH_SCROLL:
                    smoothScroll();
                    break;
                case WHAT_ITEM_SELECTED:
                    onItemSelected();
                    break;
                default:
                    break;
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18sp in pixels; it also sets the fallback item height (twice this) and the wanted height
        // in onMeasure.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(0xFF2A2A2A);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(0xFFA8A8A8);
        linePaint.setColor(0xFFD5D5D5);
        // A fling replaces any running task with an inertia task that is given this view and the
        // vertical speed.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelFuture();
                // Starts at once and runs again 5 ms after each run ends.
                future = obtainExecutor().scheduleWithFixedDelay(new InertiaTimerTask(WheelView.this, velocityY),
                        0, 5, TimeUnit.MILLISECONDS);
                return true;
            }
        });
    }

    /**
     * Drops any running scroll and clamps the old position to the new item count. With an empty
     * adapter, min(initPosition, -1) is -1, so the max yields 0.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        cancelFuture();
        totalScrollY = 0;
        initPosition = Math.max(0, Math.min(initPosition, getItemsCount() - 1));
        selectedItem = initPosition;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        loop = cyclic;
    }

    /**
     * Sets selectedItem directly, so the listener is not called and a later settle on the same
     * item reports nothing.
     */
    public void setCurrentItem(int index) {
        cancelFuture();
        initPosition = Math.max(0, Math.min(index, getItemsCount() - 1));
        selectedItem = initPosition;
        totalScrollY = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return selectedItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public boolean isLoop() {
        return loop;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * The inner height split into five rows, e.g. 500 px gives 100 px. Before layout the height is
     * 0, so two text sizes are used instead.
     */
    public float getItemHeight() {
        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        return inner > 0 ? (float) inner / VISIBLE_ITEMS : textSize * 2f;
    }

    public int getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    /** The handler the timer tasks message (see the WHAT_ constants). */
    @Override
    public Handler getHandler() {
        return handler;
    }

    /** Stops a running fling or settling task. */
    public void cancelFuture() {
        // Reads the volatile field once, so the null check and the cancel act on the same task
        // even if another thread replaces it meanwhile.
        ScheduledFuture<?> running = future;
        if (running != null) {
            running.cancel(true);
            future = null;
        }
    }

    /** Index of the item currently under the centre, wrapped or clamped. */
    private int centerIndex() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Example: initPosition 3, totalScrollY -250, item height 100: round(-2.5) is -2, giving
        // index 1.
        int index = initPosition + Math.round(totalScrollY / getItemHeight());
        if (loop) {
            // Double modulo keeps negative indexes in range: with 5 items, -4 becomes ((-4 % 5) +
            // 5) % 5 = 1.
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    /**
     * Returns null for rows outside a non-cyclic list so onDraw leaves them blank, and "" for a
     * null item. Callers must ensure the count is not zero, since the cyclic branch divides by it.
     */
    private String itemText(int index) {
        int count = getItemsCount();
        if (loop) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        Object item = adapter.getItem(index);
        if (item == null) {
            return "";
        }
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : item.toString();
    }

    /** Moves the last fraction of an item so that one item sits exactly in the centre. */
    private void smoothScroll() {
        cancelFuture();
        final float itemHeight = getItemHeight();
        // Distance past the last item boundary, always in [0, itemHeight): totalScrollY -130 with
        // height 100 gives (-30 + 100) % 100 = 70.
        float offset = ((totalScrollY % itemHeight) + itemHeight) % itemHeight;
        // Rounds to the nearer boundary: an offset of 70 is more than half of 100, so -130 moves
        // up by 30 to -100, while an offset of 30 would move down.
        final int target = Math.round(offset > itemHeight / 2 ? totalScrollY + (itemHeight - offset) : totalScrollY - offset);
        future = obtainExecutor().scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                int remaining = target - totalScrollY;
                if (remaining == 0) {
                    cancelFuture();
                    handler.sendEmptyMessage(WHAT_ITEM_SELECTED);
                    return;
                }
                // Moves a tenth of the remaining distance each 10 ms, and 1 px when that tenth
                // truncates to 0, so the offset reaches the target exactly and the zero check can
                // end the task.
                int step = (int) (remaining * 0.1f);
                if (step == 0) {
                    step = remaining > 0 ? 1 : -1;
                }
                totalScrollY = totalScrollY + step;
                handler.sendEmptyMessage(WHAT_INVALIDATE);
            }
        }, 0, 10, TimeUnit.MILLISECONDS);
    }

    private void onItemSelected() {
        invalidate();
        int index = centerIndex();
        // Also re-bases when the index is unchanged but the offset is not zero, e.g. after a full
        // turn of a cyclic wheel.
        if (index != selectedItem || totalScrollY != 0) {
            // Re-base on the selected item so that totalScrollY stays small.
            initPosition = index;
            totalScrollY = 0;
        }
        // The listener fires only for a real change, so settling back onto the same item is
        // silent.
        if (index != selectedItem) {
            selectedItem = index;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(index);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of twice the text size plus padding, which makes getItemHeight equal
        // its fallback when the parent gives that height.
        int height = (int) (textSize * 2f * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (getItemsCount() == 0) {
            return;
        }
        int scroll = totalScrollY;
        // Splits the offset into whole rows and a remainder in [0, itemHeight). For 130 px with
        // 100 px rows: shift 1, rest 30. For -130: floor(-1.3) = -2, rest 70.
        int shift = (int) Math.floor(scroll / itemHeight);
        float rest = scroll - shift * itemHeight;
        // k runs from -3 to 3: the five visible rows plus one partly shown row at each edge.
        for (int k = -VISIBLE_ITEMS / 2 - 1; k <= VISIBLE_ITEMS / 2 + 1; k++) {
            String text = itemText(initPosition + shift + k);
            if (text == null) {
                continue;
            }
            float y = centerY + k * itemHeight - rest;
            // The centre colour goes only to the row whose middle lies within half an item of the
            // centre, e.g. the row drawn 30 px above it when rest is 30.
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? centerPaint : outerPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so subtracting half of ascent + descent puts the text's vertical
            // middle on y.
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the gesture, so no further events of it arrive while there is
        // nothing to scroll.
        if (getItemsCount() == 0) {
            return false;
        }
        // True when this event completed a fling; onFling has then already started the inertia
        // task.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or settle, so the finger takes over from the current
                // offset.
                cancelFuture();
                previousY = event.getRawY();
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over vertical moves meant for the
                    // wheel.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates stay stable while the view itself moves. A finger moving up
                // gives a positive dy, which shows later items.
                float dy = previousY - event.getRawY();
                previousY = event.getRawY();
                int next = (int) (totalScrollY + dy);
                if (!loop) {
                    float itemHeight = getItemHeight();
                    // Without a cyclic list the offset may overshoot by a quarter item at each
                    // end. Example: initPosition 2, 5 items, height 100 gives a range of -225 to
                    // 225, and settling from -225 returns to -200, item 0.
                    float top = -initPosition * itemHeight - itemHeight * 0.25f;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight + itemHeight * 0.25f;
                    next = (int) Math.max(top, Math.min(next, bottom));
                }
                totalScrollY = next;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a fling, the inertia task is left to finish the scroll; settling here
                // would cancel it at once.
                if (!flung) {
                    smoothScroll();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelFuture();
        handler.removeCallbacksAndMessages(null);
        if (executor != null) {
            // shutdownNow interrupts a running task; obtainExecutor creates a new executor if the
            // view is used again.
            executor.shutdownNow();
        }
        super.onDetachedFromWindow();
    }
}
