package com.zensatix.common.net.tool;

/**
 * http传送实现接口：接收服务器返回数据之后的处理
 */
public interface HttpResponseEntyCallBack<T> {
    /**
     * 返回请求任务的结果
     *
     * @param requestCode the outcome, a StateCode value (10 success, 11 progress, -1 failure ...)
     * @param sessionId   任务ID
     * @param errorCode   响应码, or the progress in percent
     * @param message     返回响应的数据字符串
     * @param entity      the data read from the response
     */
    void onResponse(int requestCode, int sessionId, int errorCode, String message, T entity);
}
