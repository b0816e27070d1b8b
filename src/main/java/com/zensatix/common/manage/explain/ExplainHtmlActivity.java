/*
 * Shows either the user agreement or the privacy statement in a WebView, choosing a Chinese or
 * English page from the app language. onCreate reads the document kind from the launching intent,
 * initView binds and configures the views, and then loadUrl chooses the address and loads it. That
 * order is required because loadUrl does nothing until initView has assigned webView. A chrome
 * client drives the progress bar while the page loads.
 */
package com.zensatix.common.manage.explain;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;

public class ExplainHtmlActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Four fixed page addresses, one per document kind and language; loadUrl picks among them.
     */
    private final String user_agree_url_zh         = "https://docs.vendor.example/privacy/zh_agreement.html";
    private final String user_agree_url_en         = "https://docs.vendor.example/privacy/en_agreement.html";
    private final String privacy_url_zh         = "https://docs.vendor.example/privacy/zh_statement.html";
    private final String privacy_url_en         = "https://docs.vendor.example/privacy/en_statement.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain_html);

        // The launcher must put an ExplainTypeEnum under the key ExpalinType; if it is absent,
        // type is null and matches no branch, so the empty address is loaded.
        ExplainTypeEnum type = (ExplainTypeEnum)getIntent().getSerializableExtra("ExpalinType");
        initView(type);
        loadUrl(type);
    }

    private void loadUrl(ExplainTypeEnum type) {
        if(webView != null){
            String url = "";
            // English is tested first, so a language string containing both en and zh gets the
            // English page; any other language leaves url empty.
            if(getLanguage().contains("en")){
                if(type == ExplainTypeEnum.user_agree){
                    url = user_agree_url_en;
                }else if(type == ExplainTypeEnum.privacy_statement){
                    url = privacy_url_en;
                }
            }else if(getLanguage().contains("zh")) {
                if(type == ExplainTypeEnum.user_agree){
                    url = user_agree_url_zh;
                }else if(type == ExplainTypeEnum.privacy_statement){
                    url = privacy_url_zh;
                }
            }
            webView.loadUrl(url);
        }
    }

    private void initView(ExplainTypeEnum type) {
        // The title bar is given an empty title.
        String title = "";
        initTitleBar(title);
        progressBar = findViewById(R.id.progress_explain);
        webView = findViewById(R.id.webview_explain);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setAllowFileAccess(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);


        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once loading reaches 100 and shown again with the current
                // value for any lower progress, such as when a new load starts.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }
}
