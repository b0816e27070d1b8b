package com.zensatix.utilslibrary.net.http;

/**
 * Progress of a request run by HttpSendSyn or FileUploaderSyn; T is the response type.
 */
public interface HttpListioner<T> {

    void onStart();

    /**
     * current bytes of total sent or received; total is -1 when unknown.
     */
    void onProgress(long current, long total);
}
