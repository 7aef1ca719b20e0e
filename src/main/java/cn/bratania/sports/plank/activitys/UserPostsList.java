/*
 * Lists the current user's forum posts in an XListView with pull-to-refresh and load-more, and
 * opens a post on tap. A long press deletes a post after confirmation. The screen needs a
 * logged-in user; otherwise onCreate finishes at once. The page field links the calls: onRefresh
 * resets it to 1, onLoadMore reuses it, and a successful load advances it. Page 1 replaces the
 * adapter list, and later pages are appended to it.
 */
package cn.bratania.sports.plank.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.bbs.BBSDetailActivity;
import cn.bratania.sports.plank.adapter.BBSListAdapter;
import cn.bratania.sports.plank.apis.GetBBSList;
import cn.bratania.sports.plank.dao.ResultBBSItem;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.helper.VibratorHelper;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.BBSItem;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.HttpUtils;
import cn.bratania.sports.plank.view.XListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPostsList extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Cached at onCreate from the current user and used in every list request.
     */
    private String openId;
    private int type;

    /**
     * Assigned in onCreate and used only by the delete request.
     */
    private HttpUtils http;

    @ViewInject(R.id.user_posts_list)
    private XListView xListView;
    private BBSListAdapter mAdapter;
    /**
     * Next page to request; it advances only after a load returns items.
     */
    private int page;


    /**
     * Offers deletion of the pressed post.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener(){

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            VibratorHelper.longClick(UserPostsList.this);
            // Position 0 is not a data row here, so the data index is one less; pressing position
            // 0 shows the toast instead.
            int dataIndex = position - 1;
            if (dataIndex < 0){
                showToast("删除出现异常,暂不能删除");
                return false;
            }

            final BBSItem bbsItem = (BBSItem) mAdapter.getItem(dataIndex);
            // Read from the current user at press time, not from the cached openId and type
            // fields.
            final String openid = LoginManager.getInstance().getCurUserInfo().getOpenId();
            final int type = LoginManager.getInstance().getCurUserInfo().getType();
            final String tid = bbsItem.getTid();

            // The delete request is sent from the negative button; the positive button only closes
            // the dialog.
            new AlertDialog.Builder(UserPostsList.this)
                    .setMessage("您确定要删除帖子《" + bbsItem.getSubject() + "》吗?")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = "http://forum.app.example/index.php?m=plank&c=delpost&openid="
                                    + openid + "&tid=" + tid + "&type=" + type;

                            http.get(UserPostsList.this, url, null, null , new HttpUtils.RequestCallBack<String>() {

                                @Override
                                public void onFailure(String msg) {
                                    showToast("服务器异常，请稍后重新操作");
                                }

                                @Override
                                public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                                    String result = responseInfo.result;
                                    try {
                                        // The reply must be JSON with a "state" key; any other
                                        // reply lands in the catch block and shows the raw result.
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.getString("state").equals("success")) {
                                            showToast("删除成功");
                                        } else {
                                            showToast("删除失败,请稍后重试");
                                        }

                                        // Reloads from page 1, whatever the reply state, so the
                                        // list shows the server's current posts.
                                        onRefresh();
                                    } catch (JSONException e) {
                                        showToast("删除出现异常,请稍后重试" + result);
                                    }
                                }
                            });
                        }
                    })
                    .show();
            // Consumed, so the item click (the post's page) does not follow the long press.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_posts_list);

        // Returns before any field or view setup, so nothing below runs for a logged-out user.
        if(!LoginManager.getInstance().isLogin()) {
            this.finish();
            return;
        }

        context = this;
        openId = LoginManager.getInstance().getCurUserInfo().getOpenId();
        type = LoginManager.getInstance().getCurUserInfo().getType();

        // Must come before any xListView use, since injection is what assigns it.
        ViewUtils.inject(this);

        mAdapter = new BBSListAdapter(this);
        xListView.setAdapter(mAdapter);
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        xListView.setOnItemLongClickListener(itemLongClickListener);

        // Starts the first load at page 1.
        onRefresh();
        http = HttpUtils.getInstance();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped; the other positions map to adapter index position - 1, and a null
        // item opens nothing.
        if (position == 0){
            return;
        }
        if(!DeviceUtils.isNetworkConnected(this)){
            showToast("网络连接不正常，请检查网络");
            return ;
        }

        BBSItem item = (BBSItem) mAdapter.getItem(position - 1);
        if(item == null){
            return;
        }
        startActivity(new Intent(this, BBSDetailActivity.class).putExtra("tid", item.getTid()));

    }

    @Override
    public void onRefresh() {
        // Page 1 makes load replace the adapter's list.
        page = 1;
        load(page);
    }

    @Override
    public void onLoadMore() {
        // Requests the page that the last success advanced to: after a refresh of page 1, this
        // loads page 2.
        load(page);
    }


    /**
     * Both indicators stop on success and on error. If items come back null, the method returns
     * before advancing the page, so the next load-more asks for the same page again.
     */
    private void load(final int page) {
        new GetBBSList(new OnTaskListener() {
            @Override
            public void success(Object data) {

                xListView.stopLoadMore();
                xListView.stopRefresh();

                ArrayList<BBSItem> items = ((ResultBBSItem)data).getBbsItems();

                if (items == null){
                    LogUtils.d("bbsitem is null");
                    return ;
                }

                // Uses the page captured when the request was made, not the field, to decide
                // between replacing and appending.
                if (page == 1){
                    mAdapter.setList(items);
                }else {
                    mAdapter.putList(items);
                }

                UserPostsList.this.page ++;
            }

            @Override
            public void error(Object data) {
                xListView.stopLoadMore();
                xListView.stopRefresh();
                Toast.makeText(UserPostsList.this, ((ResultError)data).getTip(), Toast.LENGTH_SHORT).show();
            }
        }).httpGet("http://forum.app.example/index.php?m=plank&c=userpost&page=" + page + "&openid="+ openId + "&type=" + type);
    }


    @OnClick(value = {R.id.returnBtn})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.returnBtn:
                this.finish();
                break;
        }
    }

}
