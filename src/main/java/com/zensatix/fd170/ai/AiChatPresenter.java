/*
 * Links AI service calls to a ViewListCallback view. Each method reads the user id or the stored
 * AI token from SharedPreferencesUser, calls AiChatInterface, and reports back under the view id
 * vid it was given. getAiToken stores the token under AI_TOKEN, and refreshHealthQuestion and
 * requestAiChatData read it from there, so the token has to be fetched first. Callbacks that
 * follow a completed call run on an OkHttp background thread, so updataView is called from that
 * thread and not from the main thread.
 */
package com.zensatix.fd170.ai;

import android.content.Context;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

public class AiChatPresenter extends BasePresenter {
    private Context mContext;
    private static final String TAG = "AiChatPresenter";
    private ViewListCallback callback;

    public AiChatPresenter(Context context, ViewListCallback callback) {
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * Success and failure both reach the view with the same vid and differ only in the service
     * code. Only a success stores the token.
     */
    public void getAiToken(int vid) {
        final String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
        new AiChatInterface(mContext).getTokenData(userId, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int service, int recivestatus, int state, String content, String liststring) {
                if (callback != null) {
                    if (service == StateCode.HTTP_REQUEST_SUCCESS) {
                        // The token is saved before the view is told, so a view that reacts to
                        // success can read it right away.
                        SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.AI_TOKEN, content);
                        callback.updataView(vid, service, null, null);
                    } else {
                        callback.updataView(vid, service, null, null);
                    }
                }
            }
        });
    }

    public void refreshHealthQuestion(final int vid) {
        final String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.AI_TOKEN);
        new AiChatInterface(mContext).refreshHealthQuestion(token, new HttpResponseEntyCallBack<String[]>() {
            @Override
            public void onResponse(int service, int recivestatus, int state, String content, String[] liststring) {
                // Failures are not passed to the view; only a success calls updataView, with the
                // array of suggested questions.
                if (callback != null && service == StateCode.HTTP_REQUEST_SUCCESS) {
                    callback.updataView(vid, service, null, null, liststring);
                }
            }
        });
    }

    public void requestAiChatData(String content){
        final String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
        final String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.AI_TOKEN);
        new AiChatInterface(mContext).chatData(token, content, "concise", false, userId, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int service, int recivestatus, int state, String object, String liststring) {

            }
        });
    }
}
