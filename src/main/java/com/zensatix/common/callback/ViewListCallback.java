package com.zensatix.common.callback;

import com.zensatix.common.BaseInfo;

import java.util.Collection;

/**
 * 通信接口
 * 界面数据更新接口
 */
public interface ViewListCallback{

    /**
     * 数据请求后，更新到view
     * @param what   携带业务信息
     * @param obj   更新到view的信息
     * @param objs  更新到view的信息
     * @param objects  其他信息
     */
    public void updataView(int viewId, long what, BaseInfo obj, Collection<? extends BaseInfo> objs, Object... objects);

    /**
     *  显示加载中
     * @param vId 用于区分调用哪个接口
     */
    public void showLoading(int vId,Object... obj);

    /**
     *  隐藏加载中
     * @param vId 用于区分调用哪个接口
     */
    public void hideLoading(int vId,Object... obj);
}
