/*
 * Shows a guide web page inside a WebView, with a progress bar that tracks loading. onCreate sets
 * the layout, then initView finds the views and configures the WebView and its progress callback.
 * loadUrl runs last, choosing a URL by the language string and loading it. The order matters
 * because loadUrl does nothing while webView is still null.
 */
package com.zensatix.fd170.devices;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;

public class BPOperationsGuideHtmlActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Both URL fields hold the same address.
     */
    private final String user_agree_url_zh = "http://guide.example/zy017/action.html";
    private final String user_agree_url_en = "http://guide.example/zy017/action.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_guide_html);
        initView();
        loadUrl();
    }

    private void loadUrl() {
        if (webView != null) {
            String language = getLanguage();
            String url;
            // Every branch assigns user_agree_url_en, so English, Chinese and all other languages
            // load the same page.
            if (language.contains("en")){
                url = user_agree_url_en;
            }else if(language.contains("zh")){
                url = user_agree_url_en;
            }else {
                url = user_agree_url_en;
            }
            webView.loadUrl(url);
        }
    }

    private void initView() {
        initTitleBar("");
        progressBar = findViewById(R.id.progress_bp);
        webView = findViewById(R.id.webview_bp);
        // JavaScript is on for the page, while zoom, the app cache and file access are off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // The progress callback reads progressBar, which initView has already assigned by the time
        // any page loads.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {//载入进度改变而触发
                // At 100 the bar hides. Any lower value shows it again, so a later load brings the
                // bar back.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(progress);//设置进度值
                }
            }
        });
    }
}
