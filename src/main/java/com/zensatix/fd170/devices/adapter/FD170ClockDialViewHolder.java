package com.zensatix.fd170.devices.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Row holder of the dial list: the library holder plus the clickable and progress-bar setters the
 * dial rows use.
 */
public class FD170ClockDialViewHolder extends BaseViewHolder {

    public FD170ClockDialViewHolder(View view) {
        super(view);
    }

    public FD170ClockDialViewHolder setClickable(int viewId, boolean clickable) {
        getView(viewId).setClickable(clickable);
        return this;
    }

    public FD170ClockDialViewHolder setProgressBarDrawable(int viewId, Drawable drawable) {
        this.<ProgressBar>getView(viewId).setProgressDrawable(drawable);
        return this;
    }

    public FD170ClockDialViewHolder setProgress(int viewId, int progress) {
        this.<ProgressBar>getView(viewId).setProgress(progress);
        return this;
    }
}
