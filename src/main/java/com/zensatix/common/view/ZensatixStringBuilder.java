package com.zensatix.common.view;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * A SpannableStringBuilder whose appends can style the appended text in one call and chain.
 */
public class ZensatixStringBuilder extends SpannableStringBuilder {

    public ZensatixStringBuilder() {
        super();
    }

    public ZensatixStringBuilder(CharSequence text, Object... spans) {
        super();
        append(text, spans);
    }

    @Override
    public ZensatixStringBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    /** Appends text and applies every given span to exactly that text. */
    public ZensatixStringBuilder append(CharSequence text, Object... spans) {
        int start = length();
        super.append(text);
        for (Object span : spans) {
            setSpan(span, start, length());
        }
        return this;
    }

    public void setSpan(Object what, int start, int end) {
        setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
