/*
 * Talks to the watch-face server through ClockDialInterface and reports each result to the view
 * via ViewListCallback.updataView(vid, status, item, list), where vid is echoed back so the view
 * can tell requests apart. Most methods are single requests reporting status 1 on success and 0
 * otherwise. Two looping methods page through results on their own: the token-less
 * getAllClockDialNet(vid) forwards each non-empty page as it arrives, while
 * getUserClockDialNet(vid) gathers every page and delivers them in one call. Their page counters
 * live in fields, so only one loop of each kind should run at a time. onDestroy clears the
 * callback, after which responses update no view.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.ClockDialInfo;
import com.zensatix.fd170.business.interfaces.ClockDialInterface;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170ClockDialPresenter extends BasePresenter {
    /**
     * Tag attached to every log line written by this presenter.
     */
    private static final String TAG = "ClockDialPresenter";
    private Context mContext;
    private ViewListCallback callback;
    /**
     * Next page requested by the looping getAllClockDialNet(vid); starts at 1, goes up by one per
     * non-empty page and returns to 1 when that loop ends or fails.
     */
    private int page = 1;//列表页
    /**
     * Next page requested by the looping getUserClockDialNet(vid), with the same rules as page.
     */
    private int userPage = 1;
    private boolean isEnd = false;//列表是否结束
    /**
     * Cleared whenever the all-faces loop ends or fails.
     */
    private List<ClockDialInfo> clockDialInfoList = new ArrayList<>();
    /**
     * Page size for both loops and for the single-page user request; the explicit-paging
     * getAllClockDialNet takes its own pageSize argument instead.
     */
    private final static int pageSize = 30;
    /**
     * Accumulates pages of the user's downloaded faces until an empty page arrives, then is handed
     * to the view and cleared.
     */
    private List<ClockDialInfo> list = new ArrayList<>();//用户下载的表盘信息集合
    /**
     * The callback may be null or later cleared by onDestroy, so every response handler checks it
     * before use.
     */
    public FD170ClockDialPresenter(Context mContext, ViewListCallback callback) {
        this.mContext = mContext;
        this.callback = callback;
    }

    //下拉分页获取数据-全部表盘-授权方式传token
    public void getAllClockDialNet(int vid, String token, int page, int pageSize) {
        // Caller-driven paging: the page and pageSize parameters shadow the fields, so this never
        // touches the loop counter. Status 1 carries a non-empty page, 2 means the page came back
        // empty, 0 means the request failed.
        new ClockDialInterface(mContext).getAllClockDialNet(token, page, pageSize, new HttpResponseEntyCallBack<List<ClockDialInfo>>() {
            @Override
            public void onResponse(int mainCode, int viceCode, int threeCode, String message, List<ClockDialInfo> data) {
                if (mainCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (callback != null) {
                        if (data != null && data.size() > 0) {
                            LoggerUtil.e(TAG, "下拉-分页表盘-page-" + page + "-pageSize-" + pageSize + "-成功");
                            callback.updataView(vid, 1, null, data);
                        } else {
                            LoggerUtil.e(TAG, "下拉-分页表盘-page-" + page + "-结束");
                            callback.updataView(vid, 2, null, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        LoggerUtil.e(TAG, "下拉-分页表盘-page-" + page + "-失败");
                        callback.updataView(vid, 0, null, null);
                    }
                }
            }
        });
    }
    //循环调用-全部表盘
    public void getAllClockDialNet(int vid) {
        // Unlike the explicit variants, the token is read from shared preferences under the
        // USER_ID key.
        String token = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
        // Uses the page field, so each recursive call fetches the page after the previous one.
        new ClockDialInterface(mContext).getAllClockDialNet(token,page, pageSize, new HttpResponseEntyCallBack<List<ClockDialInfo>>() {
            @Override
            public void onResponse(int mainCode, int viceCode, int threeCode, String message, List<ClockDialInfo> data) {
                if (mainCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (callback != null) {
                        if (data != null && data.size() > 0) {
                            LoggerUtil.e(TAG, "下拉-全部表盘-page-" + page + "-pageSize-" + pageSize+"-成功-"+data.size());
                            // Each non-empty page is sent with status 3 as soon as it arrives; the
                            // view must append the pages itself.
                            callback.updataView(vid, 3, null, data);
                            page++;
                            // Recursion continues until the server returns an empty page or fails.
                            // Example: pages 1 and 2 return 30 faces each and page 3 is empty, so
                            // the view gets status 3 twice, then status 4, and page is back at 1.
                            getAllClockDialNet(vid);
                        } else {
                            LoggerUtil.e(TAG, "下拉-全部表盘-page-" + page  + "-结束");
                            callback.updataView(vid, 4, null, null);//查询结束
                            page = 1;
                            clockDialInfoList.clear();
                        }
                    }
                } else {
                    if (callback != null) {
                        LoggerUtil.e(TAG, "下拉-全部表盘-page-" + page  + "-失败");
                        callback.updataView(vid, 5, null, null);
                    }
                    // On failure the counter is reset even when no callback is set, so the next
                    // loop starts from page 1.
                    page = 1;
                    clockDialInfoList.clear();
                }
            }
        });
    }

    //单个表盘-用户信息-授权方式传token
    public void getUserSingleClockDialNet(int vid, String token, long did) {
        // The server answers with a list even for a single face; it is passed on unchanged with
        // status 1.
        new ClockDialInterface(mContext).getUserSingleClockDialNet(token, did, new HttpResponseEntyCallBack<List<ClockDialInfo>>() {
            @Override
            public void onResponse(int mainCode, int viceCode, int threeCode, String message, List<ClockDialInfo> data) {
                if (mainCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (callback != null) {
                        callback.updataView(vid, 1, null, data);
                    }
                } else {
                    if (callback != null) {
                        callback.updataView(vid, 0, null, null);
                    }
                }
            }
        });
    }

    //用户表盘列表
    public void getUserClockDialNet(int vid,  String token) {
        // Asks only for page 1 with pageSize entries, so a user with more than 30 faces gets just
        // the first 30 here; use getUserClockDialNet(vid) for all of them.
        new ClockDialInterface(mContext).getUserClockDialNet(token, 1, pageSize, new HttpResponseEntyCallBack<List<ClockDialInfo>>() {
            @Override
            public void onResponse(int mainCode, int viceCode, int threeCode, String message, List<ClockDialInfo> data) {
                if (mainCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (callback != null) {
                        callback.updataView(vid, 1, null, data);
                    }
                } else {
                    if (callback != null) {
                        callback.updataView(vid, 0, null, null);
                    }
                }
            }
        });
    }


    //循环调用-用户表盘列表
    public void getUserClockDialNet(int vid) {
        String token = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
        // Requests the page held in userPage, then recurses on itself for the next one.
        new ClockDialInterface(mContext).getUserClockDialNet(token, userPage, pageSize, new HttpResponseEntyCallBack<List<ClockDialInfo>>() {
            @Override
            public void onResponse(int mainCode, int viceCode, int threeCode, String message, List<ClockDialInfo> data) {
                if (mainCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (callback != null) {
                        if (data != null && data.size() > 0) {
                            // Pages are only collected here; the view hears nothing until the loop
                            // finishes.
                            list.addAll(data);
                            LoggerUtil.e(TAG, "下拉-用户已下载表盘-page-" + userPage + "-pageSize-" + pageSize + "-成功");
                            userPage++;
                            getUserClockDialNet(vid);
                        } else {
                            LoggerUtil.e(TAG, "下拉-用户已下载表盘-page-" + userPage + "-结束-"+list);
                            // Delivers every gathered page in one call with status 1, then resets
                            // the counter and the list for the next loop.
                            callback.updataView(vid, 1, null, list);
                            userPage = 1;
                            list.clear();
                        }
                    }
                } else {
                    if (callback != null) {
                        LoggerUtil.e(TAG, "下拉-用户已下载表盘-page-" + userPage  + "-失败");
                        // On failure the pages gathered so far are discarded and the view gets
                        // status 0 with no data.
                        callback.updataView(vid, 0, null, null);
                        userPage = 1;
                        list.clear();
                    }
                }
            }
        });
    }

    //搜索
    public void searchClockDialListNet(int vid,  String token, String des) {
        // Note the argument order: the search text comes before the token in the interface call.
        new ClockDialInterface(mContext).searchClockDialListNet(des, token, new HttpResponseEntyCallBack<List<ClockDialInfo>>() {
            @Override
            public void onResponse(int mainCode, int viceCode, int threeCode, String message, List<ClockDialInfo> data) {
                if (mainCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (callback != null)
                        callback.updataView(vid, 1, null, data);
                } else {
                    if (callback != null)
                        callback.updataView(vid, 0, null, null);
                }
            }
        });
    }

    //购买表盘
    public void countClockDialNet(int vid, String token, long did) {
        // On success the single returned face goes in the item argument rather than the list.
        new ClockDialInterface(mContext).countClockDialNet(token, did, new HttpResponseEntyCallBack<ClockDialInfo>() {
            @Override
            public void onResponse(int mainCode, int viceCode, int threeCode, String message, ClockDialInfo data) {
                if (mainCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (callback != null)
                        callback.updataView(vid, 1, data, null);
                } else {
                    if (callback != null)
                        callback.updataView(vid, 0, null, null);
                }
            }
        });
    }

    //删除表盘
    public void deleteClockDialNet(int vid,  String did) {
        // The token comes from shared preferences, and the face id is a String here, unlike the
        // long ids elsewhere.
        String token = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
        new ClockDialInterface(mContext).deleteClockDialNet(token, did, new HttpResponseEntyCallBack<ClockDialInfo>() {
            @Override
            public void onResponse(int mainCode, int viceCode, int threeCode, String message, ClockDialInfo data) {
                if (mainCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (callback != null) {
                        callback.updataView(vid, 1, null, null);
                    }
                } else {
                    if (callback != null) {
                        callback.updataView(vid, 0, null, null);
                    }
                }
            }
        });
    }


    //安装表盘
    public void updateClockDialNet(int vid, String token, long did, int state) {
        // The response body is ignored; the view only learns success (1) or failure (0).
        new ClockDialInterface(mContext).updateClockDialNet(token, did, state, new HttpResponseEntyCallBack<ClockDialInfo>() {
            @Override
            public void onResponse(int mainCode, int viceCode, int threeCode, String message, ClockDialInfo data) {
                if (mainCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (callback != null) {
                        callback.updataView(vid, 1, null, null);
                    }
                } else {
                    if (callback != null) {
                        callback.updataView(vid, 0, null, null);
                    }
                }
            }
        });
    }


    //新增表盘
    public void addClockDialNet(int vid, String token, long did, int state) {
        // Same reporting as the update call: status 1 or 0 with no data.
        new ClockDialInterface(mContext).addClockDialNet(token, did, state, new HttpResponseEntyCallBack<ClockDialInfo>() {
            @Override
            public void onResponse(int mainCode, int viceCode, int threeCode, String message, ClockDialInfo data) {
                if (mainCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (callback != null)
                        callback.updataView(vid, 1, null, null);
                } else {
                    if (callback != null)
                        callback.updataView(vid, 0, null, null);
                }
            }
        });
    }


    //下载表盘zip包
    public void downloadzip(int vid, String url) {
        // A url without "http" is treated as relative and prefixed with the resource base from the
        // string resources. Example: "faces/a.zip" becomes that base followed by "faces/a.zip".
        if (!url.contains("http")) {
            url = mContext.getString(R.string.http_setting_resource) + url;
        }
        // This handler fires many times for one download: once per progress step and once at the
        // end.
        new ClockDialInterface(mContext).downloadzip(url, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int mainCode, int viceCode, int threeCode, String message, String data) {
                if (callback != null) {
                    if (mainCode == StateCode.HTTP_PROGRESS) {
                        // Progress comes in threeCode and is passed on as the fifth argument with
                        // status 1.
                        callback.updataView(vid, 1, null, null, threeCode);
                    } else if (mainCode == StateCode.ERROR_FAIL) {
                        //网络连接失败
                        callback.updataView(vid, 0, null, null, 0);
                    } else if (mainCode == StateCode.HTTP_REQUEST_SUCCESS) {
                        // Status 2 means finished and 3 means the load failed; mainCodes matching
                        // none of these branches are ignored.
                        callback.updataView(vid, 2, null, null, 0);
                    }else if (mainCode == StateCode.HTTP_LOAD_FAIL) {
                        callback.updataView(vid, 3, null, null, 0);
                    }
                }
            }
        });
    }
    /**
     * Call from the view's teardown so late network responses no longer reach it.
     */
    public void onDestroy() {
        callback = null;
    }
}
