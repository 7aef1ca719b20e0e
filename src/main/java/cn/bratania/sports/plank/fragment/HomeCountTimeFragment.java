/*
 * Hosts the count-up and challenge timer pages, taken as shared instances, in a ViewPager with a
 * tab strip. It also has a rank button that needs a network connection and a tip banner that fades
 * out after four seconds. Its Handler is registered with UIEvent in init and removed in
 * onDestroyView. While registered, message 6 selects the challenge page and message 5 shows how
 * many of today's sets remain. init also starts CountTimerService.
 */
package cn.bratania.sports.plank.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.RankActivity;
import cn.bratania.sports.plank.adapter.ViewPagerAdapter;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.controllers.SharedPreferencesHelper;
import cn.bratania.sports.plank.service.CountTimerService;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.DialogHelper;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;
import cn.bratania.sports.plank.utils.UIEvent;
import cn.bratania.sports.plank.view.PagerSlidingTabStrip;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeCountTimeFragment extends BaseFragment {

	private View mView;
	private List<Fragment> fragments;
	private List<String> title;
	private ViewPagerAdapter adapter;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;

	private View tipViewLy;
	private TextView tipView;
	private ImageView rank;
	private SharedPreferences userPlanShared;
	/**
	 * Page selected when the pager is set up; if message 6 arrives before the pager has pages, it
	 * is set to 1 so init opens the challenge page.
	 */
	private int item = 0;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				if (pager != null && adapter != null && adapter.getCount() > 0) {
					toCountDownFragment();
				} else {
					item = 1;
				}
				break;
			case 7:
				firstInJuageLocal();
				break;
			case 5:
				juageHasStart();
				break;
			}

		};
	};
	
	private void toCountDownFragment(){
		pager.setCurrentItem(1);
	}
	
	/**
	 * A tip appears only when a result exists and fewer sets are done than today's target. For
	 * example, 1 done of 3 reads as 1 completed, 2 left, each with the daily time.
	 */
	private void juageHasStart(){
		ExerciseResult exerciseResult = ExerciseIntensityUtil.getInstance().getExerciseResult();
		if(exerciseResult == null){
			return;
		}
		if(exerciseResult.getHasCount() >= exerciseResult.getToDayCount()){
			return;
		}
		
		showTip("您已经完成"+exerciseResult.getHasCount()+"组任务，还剩"+(exerciseResult.getToDayCount() - exerciseResult.getHasCount())+"组各"+DateUtil.longToTimeString(exerciseResult.getToDayTime()));
	}
	
	private void firstInJuageLocal(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.e("start HomeCountTimeFragment onCreateView()");
		mView = inflater.inflate(R.layout.fragment_home_counttime, null);
		init();
		return mView;
	}
	
	private void init(){
		userPlanShared = getActivity().getSharedPreferences("user_plan", Context.MODE_PRIVATE);
		tabs = (PagerSlidingTabStrip) mView.findViewById(R.id.tabs);
		pager = (ViewPager) mView.findViewById(R.id.pager);
		title = new ArrayList<String>();
		title.add("计时");
		title.add("挑战");
		
		fragments = new ArrayList<Fragment>();
		// The same page instances come back each time init runs, so a recreated host shows the
		// pages' cached views.
		fragments.add(CountTimerFragment.getInstance());
		fragments.add(CountDownTimerFragment.getInstance());
		
		adapter = new ViewPagerAdapter(getChildFragmentManager(), title,
				fragments);
		
		pager.setAdapter(adapter);
		// Keeps the views of both pages alive while switching tabs.
		pager.setOffscreenPageLimit(2);
		tabs.setViewPager(pager);
		pager.setCurrentItem(item);
		tipViewLy = mView.findViewById(R.id.tip_view_ly);
		tipView = (TextView) mView.findViewById(R.id.tip_view);
		rank = (ImageView) mView.findViewById(R.id.rank);
		rank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!DeviceUtils.isNetworkConnected(getActivity())){
					showToast("网络连接不正常，请检查网络");
				}else{
					startActivity(new Intent(getActivity(), RankActivity.class));
				}
			}
		});
		firstInJuage();
		// This registration is paired with the removal in onDestroyView, so a destroyed view stops
		// receiving messages.
		UIEvent.getInstance().register(mHandler);
		if(SharedPreferencesHelper.getInstance().showScoreCount()){
			DialogHelper.showGradeDialog(getActivity());
		}
		// Starts the timer service that the count page's button starts and stops.
		CountTimerService.startService();
	}
	
	private void firstInJuage(){
	}
	
	

	private void showTip(String text) {
		tipView.setText(text);
		tipViewLy.setVisibility(View.VISIBLE);
		tipViewLy.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.tip_alpha_show));
		// Runs on a Timer thread after 4000 ms, so the hide is posted back to the UI thread.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				// Once the fragment has left its activity there is no tip left to hide.
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						tipViewLy.startAnimation(AnimationUtils.loadAnimation(
								tipViewLy.getContext(), R.anim.tip_alpha_hide));
						tipViewLy.setVisibility(View.GONE);
					}
				});

			}

		}, 4000);
	}

	@Override
	protected void showToast(String toast) {
		Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// One-shot flag: it opens the challenge page once and is then cleared, so later resumes
		// keep the current tab.
		if(MainApplication.fromPlanWebView){
			pager.setCurrentItem(1);
			MainApplication.fromPlanWebView = false;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		UIEvent.getInstance().remove(mHandler);
	}

}
