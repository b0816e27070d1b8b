/*
 * A ListView whose interception hook always declines touch events, so gestures go on to the
 * touched row instead of being claimed by the list first.
 */
package com.zensatix.fd170.motionrecord.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MontionListView extends ListView {


    public MontionListView(Context context) {
        super(context);
    }

    public MontionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MontionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param type true 时允许父控件拦截触摸事件，false 时禁止父控件拦截
     */
    private void setParentScrollAble(boolean type) {
        // The parent call takes a disallow flag, hence the negation.
        getParent().requestDisallowInterceptTouchEvent(!type);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
