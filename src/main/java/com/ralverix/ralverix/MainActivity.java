/*
 * Shows a web page in a WebView with a title bar, a back button and a share button, and lets the
 * page's JavaScript send share data and PDF links to the app. When each page finishes loading, the
 * client calls the page's shareJson() function, which should call back onShare through the
 * "shareJs" bridge. onShare parses the four share fields into the activity's fields and shows the
 * share button only if a non-empty share URL arrived. showShare later reads those stored fields.
 * onPageStarted hides both buttons, so each new page must report its own share data before sharing
 * is offered again.
 */
package com.ralverix.ralverix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private WebView webview;
    private TextView text_title;
    private Button backBtn;
    private Button shareBtn;

    /**
     * Written by the JavaScript bridge in onShare, then read on the UI thread by refreshUI and
     * showShare.
     */
    private String share_title;
    private String share_dec;
    private String share_url;
    private String share_img;

    /**
     * Created on the main thread in onCreate, so every posted Runnable runs on the UI thread; the
     * bridge methods run on another thread and must not touch views directly.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setVisibility(View.INVISIBLE);
        shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setVisibility(View.INVISIBLE);
        getSupportActionBar().hide();
        handler = new Handler();
        webview = findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Only the methods marked @JavascriptInterface are callable from page script, as
        // shareJs.onShare(json) and shareJs.onDownPDF(url).
        webview.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void onShare(String _shareJson) {
                Log.i("js", "哈哈成功了");
                // Reads share_url when it runs, not when it is built, so it sees the value the
                // parse below assigned.
                Runnable refreshUI = new Runnable() {
                    @Override
                    public void run() {

                        if (share_url != null && share_url.length() > 0) {
                            shareBtn.setVisibility(View.VISIBLE);
                        } else {
                            shareBtn.setVisibility(View.INVISIBLE);
                        }


                    }
                };


                // getString throws if any of the four keys is absent, and fields assigned before
                // that key keep their new values. For example,
                // {"share_title":"A","share_dec":"B","share_url":"","share_img":"C"} parses fully,
                // but the empty share_url leaves the button invisible.
                try {
                    JSONObject jsonObject = new JSONObject(_shareJson);
                    share_title = jsonObject.getString("share_title");
                    share_dec = jsonObject.getString("share_dec");
                    share_url = jsonObject.getString("share_url");
                    share_img = jsonObject.getString("share_img");
                    Log.i("share_title",share_title);
                    Log.i("share_dec",share_dec);
                    Log.i("share_url",share_url);
                    Log.i("share_img",share_img);
                    handler.post(refreshUI);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The two posts run in order, so the final visibility is whatever refreshUI
                    // decides from the current share_url.
                    handler.post(() -> shareBtn.setVisibility(View.INVISIBLE));
                    handler.post(refreshUI);
                }
            }
            @JavascriptInterface
            public void onDownPDF(String url){
                // Passes the page-supplied URL to PDFActivity under the extra key "Pdf_Url".
                MainActivity.this.startActivity(new Intent(MainActivity.this, PDFActivity.class).putExtra("Pdf_Url",url));
            }
        }, "shareJs");

        webview.loadUrl("http://wap.shop.example/html/products.html");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                text_title.setText(view.getTitle());
                // The back button appears only when the WebView has history to return to.
                if (view.canGoBack()){
                    backBtn.setVisibility(View.VISIBLE);
                }else{
                    backBtn.setVisibility(View.INVISIBLE);
                }
                Log.i("js", "js调用");
                // Ask the page to report its share data through the "shareJs" bridge
                view.loadUrl("javascript:shareJson()");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("js", "js调用");
                // Hides both buttons at the start of each load, so a previous page's share data is
                // not offered for the new page.
                backBtn.setVisibility(View.INVISIBLE);
                shareBtn.setVisibility(View.INVISIBLE);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                text_title.setText(title);
            }
        });

        text_title = findViewById(R.id.text_title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key first steps back through WebView history; only on the first page does it
        // fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onGoback(View view){
        // Does nothing when there is no history.
        if (webview.canGoBack()){
            webview.goBack();
        }
    }

    public void showShare(View view) {
        // Opens the share dialog with whatever the last onShare call stored; the fields are still
        // null if no page has reported data.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(share_title);
        oks.setText(share_dec);
        oks.setImageUrl(share_img);
        oks.setUrl(share_url);
        oks.show(this);
    }
}
