/*
 * Shows a paged forum thread list with pull-to-refresh and pull-to-load-more, opens a thread's
 * detail screen on tap, and sends the post button to the compose screen or the login screen
 * depending on login state. Every load goes through one private method that fires a GetBBSList
 * request for a page number. Its listener stops both list spinners, then replaces the adapter's
 * list for page 1 or appends to it for later pages. The page field holds the next page to request
 * and only moves forward on a successful load.
 */
package cn.bratania.sports.plank.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.activitys.bbs.BBSDetailActivity;
import cn.bratania.sports.plank.activitys.bbs.BBSSendActivity;
import cn.bratania.sports.plank.adapter.BBSListAdapter;
import cn.bratania.sports.plank.apis.GetBBSList;
import cn.bratania.sports.plank.dao.ResultBBSItem;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.BBSItem;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.view.XListView;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class BBSFragment extends BaseFragment implements View.OnClickListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * The activity of the current view, assigned on every onCreateView.
     */
    private Activity mActivity;

    /**
     * Next page to request. onRefresh resets it to 1, and each success with a non-null list adds
     * one, so a failed or null-list load leaves it unchanged and the next load more asks for the
     * same page again.
     */
    private XListView xListView;
    private BBSListAdapter mAdapter;
    private int page;

    public static BBSFragment newInstance() {
        return new BBSFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bbs, null);
        mActivity = getActivity();
        // A fresh adapter is made on every view creation, so the list starts empty until the
        // onRefresh call below fills it.
        mAdapter = new BBSListAdapter(getActivity());
        xListView = (XListView) view.findViewById(R.id.list);
        xListView.setAdapter(mAdapter);
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        view.findViewById(R.id.send).setOnClickListener(this);
        // Loads page 1 each time the view is created, replacing whatever list the new adapter
        // would show.
        onRefresh();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            // Posting needs a logged-in user; otherwise the login screen is opened instead.
            if (LoginManager.getInstance().isLogin()) {
                startActivity(new Intent(mActivity, BBSSendActivity.class));
            } else {
                startActivity(new Intent(mActivity, LoginActivity.class));
            }
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        load(page);
    }

    @Override
    public void onLoadMore() {
        load(page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 has no adapter item here, and adapter indexes are shifted by one: tapping
        // position 3 opens adapter item 2.
        if (position == 0) {
            return;
        }
        //判断网络链接是否成功
        if (!DeviceUtils.isNetworkConnected(getActivity())) {
            //网络链接失败时
            showToast("网络连接不正常，请检查网络");
            return;
        }
        BBSItem bbsItem = (BBSItem) mAdapter.getItem(position - 1);
        if (bbsItem == null)
            return;
        Intent intent = new Intent(mActivity, BBSDetailActivity.class);
        // Only the thread id is handed to the detail screen under the key "tid".
        intent.putExtra("tid", bbsItem.getTid());
        startActivity(intent);
    }

    /**
     * The page parameter captured by the listener decides replace or append, while the field is
     * what advances. For example, a refresh requests page 1, replaces the list and sets the field
     * to 2; load more then requests 2, appends, and sets it to 3.
     */
    private void load(final int page) {
        GetBBSList mBBSList = new GetBBSList(new OnTaskListener() {

            @Override
            public void success(Object object) {
                // Both indicators are stopped whatever gesture started the load, since this method
                // cannot tell refresh from load more.
                xListView.stopLoadMore();
                xListView.stopRefresh();
                ResultBBSItem res = (ResultBBSItem) object;
                ArrayList<BBSItem> bbsItems = res.getBbsItems();
                // A null list ends here before the page counter is advanced.
                if (bbsItems == null) {
                    LogUtils.d("bbsitem is null");
                    return;
                }
                if (page == 1) {
                    mAdapter.setList(bbsItems);
                } else {
                    mAdapter.putList(bbsItems);
                }
                BBSFragment.this.page++;
            }

            @Override
            public void error(Object object) {
                xListView.stopLoadMore();
                xListView.stopRefresh();
                // Failures arrive as a ResultError, whose tip text is shown as a toast.
                ResultError res = (ResultError) object;
                Toast.makeText(mActivity, res.getTip(), Toast.LENGTH_SHORT)
                        .show();
            }
        });
        String url = "http://forum.sample-host.example/index.php?m=plank&c=threadv1&fid=2&page=";
        // The page number is appended as the value of the final query parameter.
        mBBSList.httpGet(url + page);
    }
}
