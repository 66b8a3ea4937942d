/*
 * Loads one gateway page into a WebView with JavaScript on and, for the browser only, drives it
 * from the address bar and its back, forward and refresh buttons. onCreate registers the screen
 * with the shared MainClass object as current activity, observer and packet listener before it
 * builds the page, so gateway events reach update from the start. update turns a matching stop
 * event into message 2030. When onRefresh receives that code, it hands the screen back to the
 * feature grid through main.setFeatureView.
 */
package com.Welnonex.collab8;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.CalraDor.collab8.MainClass;

import java.util.Observable;

/**
 * Shows a web page of the gateway (browser, e-exam, poll) under the shared header. It loads
 * main.urlToLoad, which MainClass.showWebBrowserActivity sets for main.browserActivityType. Only
 * the browser has the address bar (back, forward, refresh, address and Go); the exam and poll
 * pages are left for the feature grid when the gateway stops the exam or the poll.
 */
public class CWebViewActivity extends BaseActivity {

    private static final String Tag = CWebViewActivity.class.getName();

    private WebView webView;
    private EditText edittextWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // main.urlToLoad and main.browserActivityType must be set before this screen starts; both
        // are read here only once, so changing them later does not reload the page.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cweb);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        setHeader();

        webView = (WebView) findViewById(R.id.webView);
        edittextWeb = (EditText) findViewById(R.id.edittextWeb);
        // JavaScript is switched on before the first loadUrl below, so the first page already runs
        // its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, and the address bar follows the page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                edittextWeb.setText(url);
            }
        });
        // For EExam or Poll the whole bar row goes; the listeners below are still set, but with
        // the row gone their buttons cannot be tapped.
        if (main.browserActivityType != MainClass.BrowserActivityType.BrowseHomeUrl) {
            findViewById(R.id.rlWebViewUrlBar).setVisibility(View.GONE);
        }
        findViewById(R.id.btnGo).setOnClickListener(this);
        findViewById(R.id.imgBackward).setOnClickListener(this);
        findViewById(R.id.imgForward).setOnClickListener(this);
        findViewById(R.id.imgRefresh).setOnClickListener(this);

        Log.v(Tag, main.browserActivityType + " " + main.urlToLoad);
        // The bar is filled before loading; onPageStarted then replaces it with each address
        // actually loaded, redirects included.
        edittextWeb.setText(main.urlToLoad);
        webView.loadUrl(main.urlToLoad);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGo:
                String url = edittextWeb.getText().toString().trim();
                if (url.length() > 0) {
                    // An address typed without a scheme is taken as a web address.
                    webView.loadUrl(url.contains("://") ? url : "http://" + url);
                }
                break;
            case R.id.imgBackward:
                // At the start of the history the Back arrow does nothing rather than leaving the
                // screen; the system back key is what leaves.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.imgForward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.imgRefresh:
                webView.reload();
                break;
            default:
                // Ids not handled here, such as the shared header's buttons, go to BaseActivity.
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, then the feature grid is shown in place of this page.
        super.onBackPressed();
        main.setFeatureView(this);
    }

    @Override
    protected void onRefresh(int what) {
        // A screen already left (still an observer) does not open the grid again.
        if (what == 2030 && !isFinishing()) {
            main.setFeatureView(this);
        }
    }

    /**
     * ExamStopped leaves the exam page and PollStopped the poll page; the browser stays.
     */
    @Override
    public void update(Observable observable, Object data) {
        // super.update runs first so the shared handling sees every event; only then is the stop
        // matched to the page type, so a PollStopped while the exam page shows is ignored.
        super.update(observable, data);
        if ((data.equals(MainClass.EExam_EVENT.ExamStopped.getName())
                && main.browserActivityType == MainClass.BrowserActivityType.EExam)
                || (data.equals(MainClass.POLL_EVENT.PollStopped.getName())
                && main.browserActivityType == MainClass.BrowserActivityType.Poll)) {
            // The stop is passed on as message 2030, the code onRefresh checks for.
            hRefresh.sendEmptyMessage(2030);
        }
    }
}
