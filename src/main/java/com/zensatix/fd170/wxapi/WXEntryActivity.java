package com.zensatix.fd170.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.event.OtherEventID;
import com.zensatix.common.function.third.AccountThreeWXUtil;
import com.zensatix.utilslibrary.events.PropertyObservable;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Collection;

/**
 * 微信回调: WeChat hands its answer to AccountThreeWXUtil.weChatAuth here. An agreed answer's code
 * is changed for a token, then the WeChat user info is fetched; the outcome goes out as
 * OtherEventID.WX_LOGIN (1 signed in, 2 failed, 0 cancelled or denied) and the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, ViewListCallback {

    private static final int ACCESS_WX = 10001;                         //获取Token
    private static final int GETINFO_WX = 10003;                        //获取个人信息

    private static final int WX_LOGIN_CANCEL = 0;
    private static final int WX_LOGIN_OK = 1;
    private static final int WX_LOGIN_FAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK://用户同意
                AccountThreeWXUtil.getAccessToken(ACCESS_WX, ((SendAuth.Resp) baseResp).code, this);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
            case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
                Toast.makeText(this, getString(R.string.text_sq_fail), Toast.LENGTH_SHORT).show();
                finishWith(WX_LOGIN_CANCEL);
                break;
            default:
                finishWith(WX_LOGIN_FAIL);
                break;
        }
    }

    /**
     * The token answer goes on to the user info; the user info answer ends the sign-in.
     */
    @Override
    public void updataView(int viewId, long what, BaseInfo obj, Collection<? extends BaseInfo> objs, Object... objects) {
        if (viewId == ACCESS_WX) {
            if (what == 1) {
                AccountThreeWXUtil.getPersonMessage(GETINFO_WX, this);
            } else {
                finishWith(WX_LOGIN_FAIL);
            }
        } else if (viewId == GETINFO_WX) {
            finishWith(what == 1 ? WX_LOGIN_OK : WX_LOGIN_FAIL);
        }
    }

    @Override
    public void showLoading(int vId, Object... obj) {
    }

    @Override
    public void hideLoading(int vId, Object... obj) {
    }

    private void finishWith(int result) {
        PropertyObservable.getInstance().fireEvent(OtherEventID.WX_LOGIN, "", result);
        finish();
    }
}
