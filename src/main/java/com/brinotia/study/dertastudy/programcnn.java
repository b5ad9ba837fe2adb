/*
 * Looks up the word passed in the word extra on the Youdao mobile dictionary page inside a
 * WebView. After loading starts, every progress callback runs a set of JavaScript snippets that
 * hide page parts such as the navigation label, the search area and the footers. Both the
 * on-screen back button and the hardware back key step back through WebView history first, and
 * they finish the activity only when there is no history left.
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

public class programcnn extends AppCompatActivity {
    private View view;
    public WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programcnn);


        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ImageButton setbackbtn = (ImageButton) findViewById(R.id.setbackbtn);
        Intent intent = getIntent();
        String word = intent.getStringExtra("word");
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the same WebView that the field webview holds, so the history check
                // applies to the page on show.
                WebView webView = (WebView) findViewById(R.id.webview_new);
                if (webView.canGoBack()) {
                    webView.goBack();// 返回前一个页面
                } else {
                    finish();

                }
            }
        });
        webview = (WebView) findViewById(R.id.webview_new);
        // A colour of 0 is fully transparent, which lets the layout behind the page show through.
        webview.setBackgroundColor(0);
        // Uri.encode percent-escapes the word, so spaces or symbols cannot break the query string.
        webview.loadUrl("https://m.youdao.com/dict?le=eng&q=" + Uri.encode(word));
        // JavaScript has to be on for the javascript: URLs loaded in onProgressChanged to run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.requestFocus();
        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to a browser.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {


            }
        });
        // 隐藏页面中多余的元素
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each snippet redefines setTop and hides the first matching element. If the
                // element is not there yet, only that snippet fails, and the next progress update
                // tries again.
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('nav-label')[0].style.display='none';} setTop();");
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('search-area')[0].style.display='none';} setTop();");
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('dict-dl')[0].style.display='none';} setTop();");
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('copy')[0].style.display='none';} setTop();");
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('copy')[1].style.display='none';} setTop();");
                view.loadUrl("javascript:function setTop(){document.getElementsByClassName('content-wrp dict-container')[0].style.display='inherit';} setTop();");
                view.loadUrl("javascript:function setTop(){document.getElementsByTagName('body')[0].style.marginTop='0px';} setTop();");
                view.loadUrl("javascript:function setTop(){document.querySelectorAll('body > div:nth-child(14)')[0].style.display='none';} setTop();");

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView webView = (WebView) findViewById(R.id.webview_new);
        // Consumes the back key while history exists; otherwise the default handling finishes the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
