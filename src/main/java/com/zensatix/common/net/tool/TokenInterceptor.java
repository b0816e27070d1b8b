/*
 * OkHttp interceptor that forwards each request unchanged and logs the HTTP status code of the
 * response it gets back; that response is returned as received.
 */
package com.zensatix.common.net.tool;

import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

@Deprecated
public class TokenInterceptor implements Interceptor {


    private static final String TAG = "TokenInterceptor";

    private String mToken;

    public TokenInterceptor(String token) {
        mToken = token;
    }


    //执行请求，并记录返回的Response状态码
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        isTokenExpired(response);
        return response;
    }


    /**
     * 判断响应码是不是 403
     * 判断是否Token失效
     *
     * @param response 请求回应
     * @return Token失效时返回 0，否则返回 404
     */
    private int isTokenExpired(Response response) {
        if (response != null) {
            LoggerUtil.i(TAG,"isTokenExpired: response--->"+ response.code(),"net/status.txt",false);
            if (response.code() == 403) {
                return 0;
            }
        }
        return 404;
    }
}
