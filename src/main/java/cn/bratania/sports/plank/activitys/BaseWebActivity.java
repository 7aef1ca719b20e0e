/*
 * Hosts a single WebView page for subclasses, which supply the layout and optional view ids for a
 * title, return button, progress bar and failure panel. onCreate wires the WebView clients,
 * enables JavaScript and storage, and exposes an image-preview bridge to page scripts. It then
 * runs initView and reload to load the url taken from the launching Intent. As navigation
 * proceeds, the clients update shared fields: url and title track the current page, and failed is
 * raised by load errors and cleared on each page start or back press. When a page finishes, failed
 * decides whether the failure panel is shown. The back key and the return button step back through
 * WebView history before finishing.
 */
package cn.bratania.sports.plank.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.controllers.URLAction;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.UmengUtils;

import com.lidroid.xutils.util.LogUtils;

public abstract class BaseWebActivity extends BaseActivity implements
        View.OnClickListener {

    private WebView webview;
    private ProgressBar proccess;
    protected String url = null;
    private String title;
    /**
     * Blocks history navigation in back() while true; it is reset to false at each page start.
     */
    private boolean willFinish = false;
    /**
     * Set by onReceivedError and read in onPageFinished to choose whether the failure panel is
     * visible.
     */
    private boolean failed = false;

    protected abstract int getLayoutId();

    protected abstract int getWebViewSource();

    protected abstract int getFailedSource();

    /**
     * These optional ids default to 0, which the callers treat as "view not present" and skip.
     */
    protected int getTitleSource() {
        return 0;
    }

    protected int getReturnBtn() {
        return 0;
    }

    protected int getProgressBarSource() {
        return 0;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());

        if (getReturnBtn() != 0) {
            findViewById(getReturnBtn()).setOnClickListener(this);
        }
        if (getProgressBarSource() != 0) {
            proccess = (ProgressBar) findViewById(getProgressBarSource());
        }
        webview = (WebView) findViewById(R.id.webview);

        webview.setWebViewClient(new WebViewClient() {
            // Clears the title and records the new url before delegating. When URLAction.isAction
            // returns true the WebView skips loading; otherwise it navigates normally.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 通过返回true, 告知webview该链接跳转有系统处理,而非执行load
                LogUtils.d(url);
                title = "";
                BaseWebActivity.this.url = url;
                return URLAction.isAction(url, BaseWebActivity.this);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.d(url);
                super.onPageStarted(view, url, favicon);
                // Each new page starts with cleared flags, so an error from the previous page does
                // not carry into this one.
                willFinish = false;
                failed = false;
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                failed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The panel is toggled only when the subclass returns a positive id. A page counts
                // as failed if an error arrived after it started.
                if (getFailedSource() > 0) {
                    if (failed) {
                        findViewById(getFailedSource()).setVisibility(
                                View.VISIBLE);
                    } else {
                        findViewById(getFailedSource()).setVisibility(
                                View.GONE);
                    }
                }
                // Runs after every finished page, including failed ones, so subclasses can inject
                // their scripts into each new document.
                addJavascript(getWebView());
            }

        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage,
                                                 long quota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the requested size; for example, a 4 MB request yields an 8 MB
                // quota.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Stored even when no title view exists, so getWebTitle still returns it.
                BaseWebActivity.this.title = title;
                if (getTitleSource() != 0) {
                    ((TextView) findViewById(getTitleSource())).setText(title);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A page closing its window ends the whole activity.
                finish();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The bar is shown and updated on every progress report and hidden at 100. For
                // example, 30 and 70 show it at those values, and 100 hides it until the next load
                // reports progress.
                if (getProgressBarSource() != 0) {
                    BaseWebActivity.this.proccess.setVisibility(View.VISIBLE);
                    BaseWebActivity.this.proccess.setProgress(newProgress);
                    if (newProgress == 100) {
                        BaseWebActivity.this.proccess.setVisibility(View.GONE);
                    }
                }
            }

        });

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置允许JS弹窗
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Page scripts call this as imagelistner.openImage(list, item) to open PhotoPreview on the
        // given image list.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void openImage(String urlsStr, String item) {
                // The list is pipe-separated. For "a.jpg|b.jpg|c.jpg" with item "b.jpg", the loop
                // gives position 1; an item not in the list falls back to position 0.
                String[] urls = urlsStr.split("\\|");
                Bundle bundle = new Bundle();
                bundle.putStringArray("urls", urls);
                int index = 0;
                for (int i = 0; i < urls.length; i++) {
                    if (item.equals(urls[i])) {
                        index = i;
                        break;
                    }
                }
                Intent intent = new Intent(BaseWebActivity.this,
                        PhotoPreview.class);
                BaseWebActivity.this.startActivity(intent.putExtras(bundle)
                        .putExtra("position", index));
            }
        }, "imagelistner");

        // The cache mode is chosen once, from connectivity at creation, and is not updated if the
        // network changes later.
        if (DeviceUtils.isNetworkConnected(this)) {
            // 根据cache-control决定是否从网络上取数据。
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 没网，则从本地获取，即离线加载
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // initView runs before reload, so the url it sets is the one that gets loaded.
        initView();
        reload();
    }

    protected WebView getWebView() {
        return webview;
    }

    protected void initView() {
        // Null if the Intent carries no "url" extra; subclasses can override this to set url
        // another way.
        url = getIntent().getStringExtra("url");
    }

    protected String getCurUrl() {
        return url;
    }

    protected String getWebTitle() {
        return title;
    }

    public abstract void addJavascript(WebView webView);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Returning true consumes the back key, so the default finish does not run and back()
        // decides instead.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void back() {
        // Steps back while history exists and willFinish is false, otherwise closes the activity.
        // failed is cleared because an earlier page is shown again.
        if (webview.canGoBack() && !willFinish) {
            failed = false;
            webview.goBack(); // goBack()表示返回webView的上一页面
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Cleared on any click, but only the view with id R.id.returnBtn triggers back().
        failed = false;
        switch (view.getId()) {
            case R.id.returnBtn:
                back();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity is torn down.
        webview.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses WebView processing and reports the pause to UmengUtils; onResume mirrors both
        // calls.
        webview.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
        UmengUtils.onResume(this);
    }

    protected void reload() {
        // Loads whatever url currently holds, so subclasses can change url and call this again.
        webview.loadUrl(url);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started from here slides in from the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void finish() {
        super.finish();
        // Closing slides the opposite way to the transition used in startActivity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
