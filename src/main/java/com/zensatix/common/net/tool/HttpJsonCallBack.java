package com.zensatix.common.net.tool;

/**
 * Result of a request whose answer is a JSON text, delivered on the main thread.
 */
public interface HttpJsonCallBack {

    void onSuccess(String result);

    /**
     * @param requestCode the HTTP status, or -1 when no answer came
     */
    void onError(int requestCode, Throwable error);
}
