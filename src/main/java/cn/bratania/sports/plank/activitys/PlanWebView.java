/*
 * Hosts a WebView that loads the URL passed in the launching intent and treats any link starting
 * with the custom scheme as a JSON command rather than a page to fetch. Every navigation passes
 * through parseUrl, which either runs a command and blocks the load, or records the URL and
 * decides whether the share button shows. The commands can toggle the title bar, open another
 * instance of this screen, close it, start a plan or open login. Starting a plan saves the
 * computed daily targets in the "user_plan" preferences, and navigating to most ordinary pages
 * wipes them. The login command pairs with onActivityResult, which reloads a page carrying the
 * user's open id.
 */
package cn.bratania.sports.plank.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.controllers.ShareControl;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;
import cn.bratania.sports.plank.utils.MiniBitmap;
import cn.bratania.sports.plank.utils.UIEvent;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanWebView extends BaseActivity implements android.view.View.OnClickListener {
    private TextView titleView;
    private TextView backBtn;
    private TextView btnRight;
    private View head;
    private ProgressBar proccess;
    /**
     * Holds this activity itself, so the finish calls cast it back to Activity.
     */
    private Context context;
    private WebView mWebView;
    private ProgressDialog mProgressDialog;
    /**
     * Starts as the intent extra and is then overwritten by parseUrl with each ordinary page URL
     * the WebView is about to load.
     */
    private String url;
    /**
     * Backed by the same "user_plan" file that the start-plan command fills and that ordinary
     * navigations and logout clear.
     */
    private SharedPreferences userPlanShared;
    //协议头
    private static final String PROTOCOL = "bratania://";
    //标题协议
    private static final String PROTOCOL_TYPE_SHOW_TITLEBAR = "show_titlebar";
    //跳转协议
    private static final String PROTOCOL_TYPE_JUMP = "jump";
    //关闭协议
    private static final String PROTOCOL_TYPE_FINISH = "frame_finish";
    //开始训练协议
    private static final String  PROTOCOL_TYPE_START="startplan";
    //登录
    private static final String  PROTOCOL_TYPE_LOGIN="login";
    //未登录
    private final static String PROTOCOL_TYPE_UNLOGIN = "unlogin";

    //标题数据visible：标题是否显示，from：标题文字来源是否来自网络，text：标题文字
    private static final String TITLE_VISIBLE = "visible";
    /**
     * Keys inside the "title" object of a show_titlebar command.
     */
    private static final String TITLE_FROM = "from";
    private static final String TITLE_TEXT = "text";


    /**
     * The value of the "from" key that makes the title come from the loaded page instead of the
     * command's text.
     */
    private static final String NET = "net";
    /**
     * Keys inside the "params" object of a show_titlebar command.
     */
    private static final String VIEW_TITLE = "title";
    private static final String VIEW_TITLEBAR_SHOW = "titlebar_visible";
    //显示
    private static final String SHOW = "show";

    /**
     * 登录请求码
     */
// 登陆后刷新
    private static final int FOR_RESULT_CODE_LOGIN = 0;

    /**
     * Shows the modal dialog only when it is not already showing, so repeated onPageStarted calls
     * for redirects don't re-show it; does nothing while the dialog is still null.
     */
    protected void showProgressBar(boolean isShow) {
        if (mProgressDialog != null) {
            if (isShow) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.setMessage("玩命加载中......");
                    mProgressDialog.show();
                }
            } else {
                mProgressDialog.hide();
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.custom_webview);
        context = this;
        userPlanShared = getSharedPreferences("user_plan", Context.MODE_PRIVATE);
        proccess = (ProgressBar) findViewById(R.id.proccess);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mWebView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.title);
        backBtn = (TextView) findViewById(R.id.back);
        btnRight = (TextView) findViewById(R.id.button_right);
        // init must run after mWebView is found and before loadUrl, so the clients and settings
        // already apply to the first load.
        btnRight.setOnClickListener(this);
        head = findViewById(R.id.head_ly);
        init();
        backBtn.setOnClickListener(this);
        loadUrl(url);
    }

    private void init() {
        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the URL; parseUrl returns true for
                // every custom-scheme link, so those links are never fetched.
                return parseUrl(url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressBar(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showProgressBar(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                // Each time the app cache reaches its quota, the new quota is twice what is
                // required, e.g. 5 MB required gives 10 MB.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's document title replaces the header text on every load; a later
                // show_titlebar command can override it.
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is made visible on each progress update and hidden at 100, so it
                // reappears for every new load.
                proccess.setVisibility(View.VISIBLE);
                proccess.setProgress(newProgress);
                if (newProgress == 100) {
                    proccess.setVisibility(View.GONE);
                }
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // With LOAD_NO_CACHE every load goes to the network, even though the app cache is enabled
        // above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    }

    private void loadUrl(String url) {

        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * 解析页面协议，返回是否拦截该地址
     */
    private boolean parseUrl(String url) {
        LogUtils.d("url :" + url);

        if (url.startsWith(PROTOCOL)) {
            //有协议 进行规则解析
            try {
                // Everything after the scheme prefix is parsed as one JSON object, e.g. the prefix
                // followed by {"type":"jump","url":"..."}. Malformed JSON or a missing "type"
                // throws JSONException, which is only printed, and the link is still blocked.
                JSONObject object = new JSONObject(url.substring(PROTOCOL.length()));
                String protocol_type = object.getString("type");//获取协议类型
                //标题栏处理
                if (PROTOCOL_TYPE_SHOW_TITLEBAR.equals(protocol_type)) {
                    LogUtils.d("标题协议");
                    titleBarParse(object.getJSONObject("params"));
                    //跳转协议
                } else if (PROTOCOL_TYPE_JUMP.equals(protocol_type)) {
                    LogUtils.d("跳转协议");
                    parseJump(object);
                    //关闭协议
                } else if (PROTOCOL_TYPE_FINISH.equals(protocol_type)) {
                    ((Activity) context).finish();
                    //开始计划协议
                } else if (PROTOCOL_TYPE_START.equals(protocol_type)) {
                    // UI event 6 is posted before the plan is computed and event 7 after it is
                    // saved, so listeners see them in that order.
                    UIEvent.getInstance().notifications(6);
                    JSONObject param = object.getJSONObject("params");
                    ExerciseIntensityUtil eu = new ExerciseIntensityUtil(true);
                    // The page's "time" value is multiplied by 1000 before use, e.g. 60 becomes
                    // 60000.
                    ExerciseResult er = eu.getExerciseResult(param.getString("style"), param.getLong("time") * 1000);
                    String stype = param.getString("style");
                    // commit writes synchronously, so the style, today's count and today's time
                    // are stored before this screen finishes and the main tab screen starts.
                    SharedPreferences.Editor editor = userPlanShared.edit();
                    editor.putString("user_plan_style", stype);
                    editor.putInt("user_plan_maxcount", er.getToDayCount());
                    editor.putLong("user_plan_maxtime", er.getToDayTime());
                    editor.commit();// 提交所有
                    UIEvent.getInstance().notifications(7);
                    this.finish();
                    Intent intent = new Intent(context, MainTabActivity.class);
                    // The static flag is set before startActivity, so it is already true when the
                    // main tab screen is created.
                    MainApplication.fromPlanWebView = true;
                    startActivity(intent);

                } else if (PROTOCOL_TYPE_UNLOGIN.equals(protocol_type) || PROTOCOL_TYPE_LOGIN.equals(protocol_type)) {
                    // Both the login and unlogin types open the login screen; its result comes
                    // back to onActivityResult under request code 0.
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, FOR_RESULT_CODE_LOGIN);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every custom-scheme link ends here, including unknown types, which are ignored
            // without any effect.
            return true;
        } else {
            this.url = url;
            // Only a URL containing this plan-reading query shows the share button. Every other
            // ordinary page hides it and clears all "user_plan" preferences, including those the
            // start command saved.
            if(url.contains("index.php?m=plank&c=read&tid=1&fid=2")){
                btnRight.setVisibility(View.VISIBLE);
            }else{
                LogUtils.d("无协议信息");
                btnRight.setVisibility(View.GONE);
                SharedPreferences.Editor editor = userPlanShared.edit();
                editor.clear();
                editor.commit();// 提交所有
            }
        }
        return false;
    }

    /**
     * 标题解析
     * 判断标题栏是否显示，标题内容
     */
    private void titleBarParse(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(VIEW_TITLEBAR_SHOW)) {
            LogUtils.d("显示标题栏");
            // The header is shown only when the value is exactly "show"; any other value hides it.
            setHeadVisible(SHOW.equals(jsonObject.getString(VIEW_TITLEBAR_SHOW)));
        }
        if (jsonObject.has(VIEW_TITLE)) {
            LogUtils.d("显示标题");
            JSONObject titleJson = jsonObject.getJSONObject(VIEW_TITLE);
            // The title object must contain visible, from and text. getString throws when one is
            // missing, and parseUrl catches that, so the title is left unchanged.
            boolean isVisible = SHOW.equals(titleJson.getString(TITLE_VISIBLE));
            boolean isNet = NET.equals(titleJson.getString(TITLE_FROM));
            String text = "";
            try {
                // The text is URL-decoded as UTF-8, e.g. "a%20b" and "a+b" both become "a b"; if
                // decoding fails the text stays empty.
                text = URLDecoder.decode(titleJson.getString(TITLE_TEXT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            setTitle(isVisible, isNet, text);
        }
    }

    /**
     * 解析页面跳转协议
     *
     * @param object
     */
    private void parseJump(JSONObject object) throws JSONException {
        String url = object.getString("url");
        // A jump opens a new instance of this activity on top with only the url extra; it does not
        // navigate the current WebView.
        context.startActivity(new Intent(context, PlanWebView.class).putExtra("url", url));
    }

    /**
     * 设置标题
     */
    private void setTitle(boolean isVisible, boolean isNet, String text) {
        // Hiding returns early and leaves the old text in place; when shown, "net" takes the
        // WebView's current title and ignores the command's text.
        titleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isVisible) {
            return;
        }
        if (isNet) {
            titleView.setText(mWebView.getTitle());
        } else {
            titleView.setText(text);
        }
    }

    /**
     * 设置标题栏是否显示
     */
    private void setHeadVisible(boolean isVisible) {
        head.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds an intent for this activity carrying url and title extras and starts it from the
     * given context.
     */
    public static void startWebView(Context ctx, String url, String titie) {
        Intent intent = new Intent(ctx, PlanWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", titie);
        ctx.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always closes the screen, even with web history; only the
        // on-screen back button steps back through the history first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    ((Activity) context).finish();
                }
                break;
            case R.id.button_right:
                // The shared link carries the current user's open id, and the shared image is a
                // bitmap snapshot of the WebView as it is drawn now.
                String path = "http://forum.sportsapp.example/index.php?m=plank&c=like&a=show&openid="+LoginManager.getInstance().getCurUserInfo().getOpenId();
                UMImage umImage = new UMImage(this, MiniBitmap.convertViewToBitmap(mWebView));
                ShareControl.getInstance().initConfig(this, umImage, path, "#挑战Plank#我的21天训练计划，求监督", "  ").openShare(this, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share controller that onClick set up with this activity before the WebView
        // is destroyed.
        ShareControl.getInstance().closeShare();
        mWebView.destroy();
        mProgressDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the activity's pause and resume to the WebView so its page work stops and
        // restarts with the screen.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled login leaves the current page as it is.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case FOR_RESULT_CODE_LOGIN://登录后刷新
                        // Reloads the plan page with the logged-in user's open id, or with openid
                        // 0 if login still did not take effect.
                        loadUrl(LoginManager.getInstance().isLogin() ? "http://forum.sportsapp.example/index.php?m=plank&c=read&tid=2&fid=2&openid="+LoginManager.getInstance().getCurUserInfo().getOpenId() : "http://forum.sportsapp.example/index.php?m=plank&c=read&tid=2&fid=2&openid=" + "0");
                        break;
                }
                break;
        }
    }

}
