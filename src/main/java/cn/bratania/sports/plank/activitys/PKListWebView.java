package cn.bratania.sports.plank.activitys;

import android.webkit.WebView;

import cn.bratania.sports.plank.R;

/**
 * The friend PK page of the forum, opened with the bound WeChat uid in its url.
 */
public class PKListWebView extends BaseWebActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_webview;
    }

    @Override
    protected int getWebViewSource() {
        return R.id.webview;
    }

    @Override
    protected int getFailedSource() {
        return 0;
    }

    @Override
    protected int getTitleSource() {
        return R.id.title;
    }

    @Override
    protected int getReturnBtn() {
        return R.id.returnBtn;
    }

    @Override
    protected int getProgressBarSource() {
        return R.id.proccess;
    }

    @Override
    public void addJavascript(WebView webView) {
    }
}
