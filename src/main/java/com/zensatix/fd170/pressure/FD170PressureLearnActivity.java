package com.zensatix.fd170.pressure;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;

/**
 * 压力学习界面
 */
public class FD170PressureLearnActivity extends BaseActivity {
    private static final String TAG = "PressureLearnActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_pressure_learn);
        initView();
    }

    /**
     * "en" is checked before "zh", so a language string containing both loads the English page.
     * Any other language falls back to press_ass.html.
     */
    private void initView() {
        initTitleBar(R.string.activity_pressure_learn_title, true);
        webView = (WebView) findViewById(R.id.fd170_help_wv);
        // 设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        // 加载需要显示的网页
        if (getLanguage().contains("en")) {
            webView.loadUrl("file:///android_asset/press_ass_en.html");
        } else if (getLanguage().contains("zh")) {
            webView.loadUrl("file:///android_asset/press_ass.html");
        } else {
            webView.loadUrl("file:///android_asset/press_ass.html");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        }
    }
}
