/*
 * Shows three ranking lists (today, this week, history) as RankFragment pages in a ViewPager, with
 * a tab strip on top. Each fragment gets its type 1, 2 or 3 in its arguments, and the titles list
 * matches the fragments list by position. The activity passes itself to every fragment as the
 * loading listener. A modal dialog shown during creation is hidden the first time loadingFinished
 * is called.
 */
package cn.bratania.sports.plank.activitys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.adapter.ViewPagerAdapter;
import cn.bratania.sports.plank.fragment.RankFragment;
import cn.bratania.sports.plank.listener.RankLoadingListener;
import cn.bratania.sports.plank.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RankActivity extends BaseFragmentActivity implements RankLoadingListener {

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private List<String> title;
    private List<Fragment> fragments;
    private ViewPagerAdapter adapter;

    private ProgressDialog mProgressDialog;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setIndicatorColor(getResources().getColor(R.color.common_black));
        // 0xffffff has a zero alpha byte, so the underline is drawn fully transparent.
        tabs.setUnderlineColor(0xffffff);
        pager = (ViewPager) findViewById(R.id.pager);
        title = new ArrayList<>();
        title.add("今日排名");
        title.add("本周排名");
        title.add("历史排名");
        fragments = new LinkedList<>();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        // The dialog is shown before the fragments exist, so it covers their first load.
        showProgressBar(true);
        RankFragment one = new RankFragment(this);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        one.setArguments(bundle);
        fragments.add(one);
        RankFragment two = new RankFragment(this);
        // Each fragment gets a new Bundle, so the type put for one page can't change another's.
        bundle = new Bundle();
        bundle.putInt("type", 2);
        two.setArguments(bundle);
        fragments.add(two);
        RankFragment three = new RankFragment(this);
        bundle = new Bundle();
        bundle.putInt("type", 3);
        three.setArguments(bundle);
        fragments.add(three);
        findViewById(R.id.rank_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), title, fragments);
        pager.setAdapter(adapter);
        // A limit of 2 keeps all three pages created at once, so every list starts loading at
        // startup and none is rebuilt when switching tabs.
        pager.setOffscreenPageLimit(2);
        tabs.setViewPager(pager);
    }


    @Override
    public void loadingFinished() {
        // Only the first call while the dialog is showing hides it; later calls from the other
        // fragments do nothing.
        if (mProgressDialog.isShowing()) {
            showProgressBar(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
        mProgressDialog.dismiss();
        super.onDestroy();
    }
}
