/*
 * Shows a forum thread in a web view supplied by BaseWebActivity, whose abstract hooks this class
 * fills with its layout and view ids. initView builds the thread URL from the "tid" extra and the
 * signed-in user's open id, then wires a share button and a comment button that passes tid on to
 * BBSSendCommentActivity, or opens the login screen when nobody is signed in. addJavascript
 * injects a script that routes taps on tagged images to a native image viewer, and onDestroy
 * closes the shared share panel.
 */
package cn.bratania.sports.plank.activitys.bbs;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.BaseWebActivity;
import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.controllers.ShareControl;
import cn.bratania.sports.plank.login.LoginManager;

import com.umeng.socialize.media.UMImage;

import java.util.Random;

public class BBSDetailActivity extends BaseWebActivity {

    private String tid;

    /**
     * Message 1 reloads the page; the handler reaches the base class through initHandler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 刷新网页
                case 1:
                    reload();
                    break;
            }
        }
    };


    @Override
    protected int getReturnBtn() {
        return R.id.returnBtn;
    }


    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bbs_webview;
    }

    @Override
    protected int getProgressBarSource() {
        return R.id.proccess;
    }

    @Override
    protected int getTitleSource() {
        return R.id.title;
    }

    @Override
    protected int getFailedSource() {
        return 0;
    }

    @Override
    protected int getWebViewSource() {
        return R.id.webview;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        tid = intent.getStringExtra("tid");
        // Stays "0" when no user is signed in, so the query always carries an openid value.
        String openId = "0";
        if (LoginManager.getInstance().isLogin()) {
            openId = LoginManager.getInstance().getCurUserInfo().getOpenId();
        }
        url = "http://forum.example/index.php?m=plank&c=read&fid=2&tid=" + tid + "&openid=" + openId;
        // Only the presence of the "comment" extra matters, not its value; the anchor makes the
        // page open at its comment section.
        if (intent.getStringExtra("comment") != null) {
            url = url + "#comment";
        }
        findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tips = "#挑战Plank#" + getWebTitle();
                // The share flag goes into the query, before any "#comment" anchor.
                String cur = getCurUrl();
                int anchor = cur.indexOf('#');
                // Example: a current URL ending "&tid=7&openid=0#comment" becomes
                // "&tid=7&openid=0&share=1#comment"; without an anchor "&share=1" is simply
                // appended.
                String url = anchor < 0 ? cur + "&share=1" : cur.substring(0, anchor) + "&share=1" + cur.substring(anchor);
                int flag = new Random().nextInt();
                // nextInt may be negative, but a negative odd value leaves remainder -1, which
                // still counts as odd, so each of the two share images is picked about half the
                // time.
                UMImage image = new UMImage(BBSDetailActivity.this, flag % 2 != 0 ? R.drawable.post_share_01 : R.drawable.post_share_02);
                ShareControl.getInstance().initConfig(BBSDetailActivity.this, image, url, tips, tips).openShare(BBSDetailActivity.this, false);
            }
        });
        findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance().isLogin()) {
                    startActivity(new Intent(BBSDetailActivity.this, BBSSendCommentActivity.class).putExtra("tid", tid));
                } else {
                    startActivity(new Intent(BBSDetailActivity.this, LoginActivity.class));
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareControl.getInstance().closeShare();
    }


    @Override
    public void addJavascript(WebView webView) {
        // The script first joins the src of every img whose "message" attribute is non-empty with
        // "|" and drops the trailing bar, so two tagged images a.jpg and b.jpg give "a.jpg|b.jpg";
        // it then gives each img a click handler that passes that list and the tapped src to
        // openImage on the page's imagelistner object.
        String javaScript = "javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "var urls = '';" +
                "for(var i=0;i<objs.length;i++) {" +
                "if(objs[i].attributes['message'] != null" +
                "&&objs[i].attributes['message'].nodeValue != ''){" +
                "urls+=objs[i].src+\"|\";" +
                "}" +
                "}" +
                "urls = urls.substring(0,urls.length-1);" +
                "for(var i=0;i<objs.length;i++) { " +
                "objs[i].onclick=function()   {  " +
                "if(this.attributes['message'].nodeValue != '') window.imagelistner.openImage(urls,this.src);   } " +
                " }" +
                "})()";
        webView.loadUrl(javaScript);
    }
}
