/*
 * Opens the Wikipedia article for the input extra in a WebView and strips page chrome as the
 * content arrives. Each progress callback from WebChromeClient reruns JavaScript that hides
 * headers, footers, licence text, banners and the featured block. The back button and the back key
 * follow one rule: go back in WebView history when possible, and otherwise finish.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class programwiki extends AppCompatActivity{
    private View view;
    public WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programwiki);


        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent=getIntent();
        // This is the text typed in programwikistart; an empty string yields a URL ending in
        // /wiki/ with no title.
        String input=intent.getStringExtra("input");

        ImageButton setbackbtn = (ImageButton) findViewById(R.id.setbackbtn);

        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebView webView = (WebView) findViewById(R.id.webview_new);
                // canGoBack is false on the first page, so the button then closes the activity.
                if(webView.canGoBack())
                {
                    webView.goBack();// 返回前一个页面
                }else {
                    finish();

                }
            }
        });
        webview = (WebView) findViewById(R.id.webview_new);
        webview.setBackgroundColor(0);
        // Uri.encode turns characters such as spaces into percent escapes before they join the
        // path.
        webview.loadUrl("https://www.wikipedia.org/wiki/"+Uri.encode(input));
        webview.getSettings().setJavaScriptEnabled(true); // 设置使用够执行JS脚本
        webview.getSettings().setAppCacheEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.requestFocus();
        // A WebViewClient, even with an empty onPageFinished, keeps clicked links loading in this
        // view.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        // 隐藏页面中多余的元素
        webview.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Several progress updates arrive per load, so these hides are reapplied as the
                // page fills in. Each loadUrl runs separately, so a missing element stops only its
                // own snippet.
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('header-container header-chrome')[0].style.display='none';} setTop();");
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('footer')[0].style.display='none';} setTop();");
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('site-license')[0].style.display='none';} setTop();");
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('lang-list-button-wrapper')[0].style.display='none';} setTop();");
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('banner-container')[0].style.display='none';} setTop();");
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('minerva-footer')[0].style.display='none';} setTop();");
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('central-featured')[0].style.display='none';} setTop();");

            }
        });
    }
    //监听返回键，使页面后退而不是直接关闭Activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView webView = (WebView) findViewById(R.id.webview_new);
        // Returns true to consume the key after going back; without history the superclass handles
        // the key and the activity closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
