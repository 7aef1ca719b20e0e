/*
 * A web screen that gives BaseWebActivity its layout and view ids and shows the title passed in
 * the intent. It offers a share button only when the caller adds both share extras. startWebView
 * starts it with url and title only, so pages opened through it get no share button.
 */
package cn.bratania.sports.plank.activitys;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.controllers.ShareControl;

import com.umeng.socialize.media.UMImage;

public class LocalWebView extends BaseWebActivity {

    public static void startWebView(Context ctx, String url, String title) {
        Intent intent = new Intent(ctx, LocalWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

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
        // No failure view is named for this screen.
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
    protected void initView() {
        super.initView();
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        final String shareTitle = getIntent().getStringExtra("shareTitle");
        final String shareUrl = getIntent().getStringExtra("shareUrl");
        // Both extras must be present; if either is missing, the share button keeps the visibility
        // its layout gives it.
        if (shareTitle != null && shareUrl != null) {
            View shareBtn = findViewById(R.id.share_btn);
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMImage image = new UMImage(LocalWebView.this, R.drawable.ic_launcher);
                    // The launcher icon is the shared picture, and shareTitle serves as both the
                    // text and the title.
                    ShareControl.getInstance().initConfig(LocalWebView.this, image, shareUrl, shareTitle, shareTitle)
                            .openShare(LocalWebView.this, false);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The share board lives on the ShareControl singleton, so it is dismissed here when this
        // screen ends.
        ShareControl.getInstance().closeShare();
    }

    @Override
    public void addJavascript(WebView webView) {
    }
}
