/*
 * Callback that reports the index of the item whose data should be shared.
 */
package com.zensatix.fd170.step.callback;

public interface ShareCallBack {
    /**
     * 要分享数据的下标
     */
    public void sharePosition(int position);
}
