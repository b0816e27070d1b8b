package com.zensatix.common.callback;

import com.zensatix.common.BaseInfo;

import java.util.Collection;

/**
 * http传送实现接口-专用：接收服务器返回数据之后的处理
 */
public interface HttpResponseEntyCallBack2<Result> {
    /**
     * 返回请求任务的结果
     *
     * @param msgId    代表请求ID
     * @param taskId   任务ID
     * @param code     响应码Code
     * @param response 返回响应的数据字符串
     */
    void onResponse(int msgId, int taskId, int code, String response, Result em, Collection<? extends BaseInfo> em2);

}
