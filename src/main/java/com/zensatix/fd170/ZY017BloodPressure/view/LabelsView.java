/*
 * Shows tappable labels in lines that wrap, one TextView per data item, and tracks which are
 * selected. The tag of each TextView holds its position, which is also its index among the
 * children and in labelData. The selection is a sorted set of positions. The select type, maximum
 * and minimum are enforced both when the user taps and when code sets the selection. applyState
 * copies the set into each child's selected state, and the colour and background state lists then
 * show it. onMeasure and onLayout apply the same wrapping rule, including the line limit.
 */
package com.zensatix.fd170.ZY017BloodPressure.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A wrapping row of tappable text labels (tags) that can be selected singly or several at once.
 * The selection is kept by position, so it may be set before the labels themselves.
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    /**
     * Enforced in onClick for taps and in setSelectType and fitSelectionToType when the mode or
     * selection is set in code.
     */
    public enum SelectType {
        /** Tapping selects nothing. */
        NONE,
        /** At most one label; tapping the selected one clears it (down to the minimum). */
        SINGLE,
        /** Always exactly one label; tapping the selected one keeps it. */
        SINGLE_IRREVOCABLY,
        /** Several labels, up to the maximum. */
        MULTI
    }

    /**
     * Receives the newly created TextView, so it can style it as well as give the text. Without a
     * provider the data itself is shown.
     */
    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    /**
     * Called after the selection has been updated, even when the tap changed nothing. It is not
     * called in indicator mode.
     */
    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    private static final int SELECTED_COLOR = 0xFFFF7757;

    /**
     * Entry i is the data of child i, passed back to the click listener.
     */
    private final List<Object> labelData = new ArrayList<>();
    /**
     * A TreeSet keeps positions unique and ascending, so first() is the lowest and pollLast()
     * drops the highest.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    private SelectType selectType = SelectType.NONE;
    /**
     * Zero or less means no limit (see trimToMax and onClick).
     */
    private int maxSelect;
    /**
     * Limits only deselection by tap; setSelects and clearAllSelect may go below it.
     */
    private int minSelect;
    private int maxLines;
    private boolean indicator;
    private OnLabelClickListener onLabelClickListener;

    /**
     * Horizontal gap between labels on a line; lineMargin is the vertical gap between lines, both
     * 10dp.
     */
    private final int wordMargin;
    private final int lineMargin;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        wordMargin = (int) (10 * density);
        lineMargin = (int) (10 * density);
    }

    /**
     * Replaces every label but keeps the chosen positions that still exist. Example: selection {1,
     * 4} with a new list of 3 labels becomes {1}.
     */
    public <T extends CharSequence> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        labelData.clear();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                T data = labels.get(i);
                TextView label = createLabel();
                label.setText(provider != null ? provider.getLabelText(label, i, data) : data);
                // onClick reads this tag back to find the position.
                label.setTag(i);
                labelData.add(data);
                addView(label);
            }
        }
        // Keep only the chosen positions that still exist.
        while (!selected.isEmpty() && selected.last() >= labelData.size()) {
            selected.pollLast();
        }
        applyState();
    }

    private TextView createLabel() {
        float density = getResources().getDisplayMetrics().density;
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setPadding((int) (14 * density), (int) (6 * density), (int) (14 * density), (int) (6 * density));
        // A state list uses the first set that matches, so the empty fallback set must come last:
        // white text when selected, dark otherwise. The background below follows the same order.
        label.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFFFFFFFF, 0xFF3D5165}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, roundRect(SELECTED_COLOR, density));
        background.addState(new int[]{}, roundRect(0xFFF2F3F5, density));
        label.setBackground(background);
        label.setOnClickListener(this);
        return label;
    }

    private static GradientDrawable roundRect(int color, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(16 * density);
        return drawable;
    }

    public void setSelectType(SelectType type) {
        // Setting the current type again returns early, so the selection is not re-checked then.
        if (type == null || type == selectType) {
            return;
        }
        selectType = type;
        if (type == SelectType.SINGLE && selected.size() > 1) {
            // Unlike fitSelectionToType, switching to single mode clears a multiple selection
            // entirely instead of keeping the lowest position.
            selected.clear();
        } else if (type == SelectType.SINGLE_IRREVOCABLY && selected.size() != 1) {
            // Exactly one must be chosen: fall back to the first label.
            selected.clear();
            // Position 0 is chosen even before any labels exist; applyState marks it once
            // setLabels adds them.
            selected.add(0);
        } else if (type == SelectType.MULTI) {
            trimToMax();
        }
        applyState();
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
        // In the other modes a new maximum takes effect only when MULTI is set or a selection is
        // assigned.
        if (selectType == SelectType.MULTI) {
            trimToMax();
            applyState();
        }
    }

    public void setMinSelect(int minSelect) {
        this.minSelect = minSelect;
    }

    /** Shows at most this many lines of labels (0: no limit). */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    /** true: the labels only show the selection and cannot be tapped. */
    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        applyState();
    }

    /**
     * Positions may lie beyond the current labels; they stay in the set until setLabels removes
     * them. In single modes only the lowest is kept, so setSelects(3, 1) keeps 1.
     */
    public void setSelects(int... positions) {
        selected.clear();
        for (int position : positions) {
            selected.add(position);
        }
        fitSelectionToType();
        applyState();
    }

    public void setSelects(List<Integer> positions) {
        selected.clear();
        if (positions != null) {
            selected.addAll(positions);
        }
        fitSelectionToType();
        applyState();
    }

    public void clearAllSelect() {
        selected.clear();
        applyState();
    }

    /** Positions of the selected labels, in ascending order. */
    public List<Integer> getSelectLabels() {
        // A copy, so changes by the caller do not alter the selection.
        return new ArrayList<>(selected);
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        onLabelClickListener = listener;
    }

    private void fitSelectionToType() {
        if ((selectType == SelectType.SINGLE || selectType == SelectType.SINGLE_IRREVOCABLY) && selected.size() > 1) {
            Integer first = selected.first();
            selected.clear();
            selected.add(first);
        } else if (selectType == SelectType.MULTI) {
            trimToMax();
        }
    }

    /**
     * Drops the highest positions first: maxSelect 2 turns {0, 3, 5} into {0, 3}.
     */
    private void trimToMax() {
        while (maxSelect > 0 && selected.size() > maxSelect) {
            selected.pollLast();
        }
    }

    private void applyState() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child index i matches position i because setLabels adds the children in order.
            child.setSelected(selected.contains(i));
            child.setClickable(!indicator);
        }
    }

    @Override
    public void onClick(View v) {
        if (indicator || !(v instanceof TextView)) {
            return;
        }
        int position = (Integer) v.getTag();
        boolean isSelected = selected.contains(position);
        switch (selectType) {
            case SINGLE:
                if (isSelected) {
                    // Deselecting stops at the minimum: with minSelect 1, tapping the only
                    // selected label keeps it.
                    if (selected.size() > minSelect) {
                        selected.remove(position);
                    }
                } else {
                    selected.clear();
                    selected.add(position);
                }
                break;
            case SINGLE_IRREVOCABLY:
                if (!isSelected) {
                    selected.clear();
                    selected.add(position);
                }
                break;
            case MULTI:
                if (isSelected) {
                    if (selected.size() > minSelect) {
                        selected.remove(position);
                    }
                } else if (maxSelect <= 0 || selected.size() < maxSelect) {
                    selected.add(position);
                }
                break;
            default:
                break;
        }
        applyState();
        if (onLabelClickListener != null) {
            onLabelClickListener.onLabelClick((TextView) v, labelData.get(position), position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width left for labels inside the padding; an unspecified width never wraps.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int totalHeight = 0;
        int lines = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST lets a label wider than a line shrink to the line width.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // The first child always opens a line. Later ones wrap when width plus gap would pass
            // the limit. Example: limit 300, gap 10, widths 120, 120, 100: 120, then 250, then 360
            // > 300, so 100 starts line two and widest stays 250.
            if (lines == 0 || (lineWidth > 0 && lineWidth + wordMargin + w > maxWidth)) {
                // At the line limit the loop stops, so the labels that follow add neither width
                // nor height.
                if (maxLines > 0 && lines == maxLines) {
                    break;
                }
                // Each new line adds the finished line's height and one gap; the last line's
                // height is added after the loop.
                totalHeight += lines == 0 ? 0 : lineHeight + lineMargin;
                lines++;
                lineWidth = w;
                lineHeight = child.getMeasuredHeight();
            } else {
                lineWidth += wordMargin + w;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
            widest = Math.max(widest, lineWidth);
        }
        totalHeight += lineHeight;
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge inside the padding, in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int lines = getChildCount() > 0 ? 1 : 0;
        boolean hidden = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already includes the gap after the previous label. Checking x > the left padding
            // keeps an oversized label on its own line instead of wrapping before it.
            if (!hidden && x > getPaddingLeft() && x + w > maxRight) {
                if (maxLines > 0 && lines == maxLines) {
                    // Once set, hidden stays true, so every later label is hidden even if it would
                    // fit on the last line.
                    hidden = true;
                } else {
                    lines++;
                    x = getPaddingLeft();
                    y += lineHeight + lineMargin;
                    lineHeight = 0;
                }
            }
            if (hidden) {
                // Beyond the last allowed line.
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + w, y + h);
            x += w + wordMargin;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
