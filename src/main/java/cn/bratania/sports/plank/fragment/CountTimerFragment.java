/*
 * Count-up plank timer screen whose single shared instance registers itself with CountTimerService
 * as the listener, so the service's start, onTick, onFinish, onCancel and error calls drive what
 * it shows. A tap on the flip button stops a running count or starts a new one, and repeat taps
 * within 500 ms are ignored. Each tick redraws the dial, and each new whole minute switches
 * colours and adds calories. Finishing or cancelling scores the run, then resets the panel, the
 * minute counter and the wake lock so the next run starts clean. The view is inflated once and
 * handed back on later onCreateView calls.
 */
package cn.bratania.sports.plank.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bratania.graphics.timer.CountTimerCanvas;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.LocalWebView;
import cn.bratania.sports.plank.activitys.ShareActivity;
import cn.bratania.sports.plank.controllers.PrizeControl;
import cn.bratania.sports.plank.helper.MediaPlayerHelper;
import cn.bratania.sports.plank.helper.SettingHelper;
import cn.bratania.sports.plank.listener.CountDownTimerLinstener;
import cn.bratania.sports.plank.receiver.FinishBroadcastReceiver;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.service.CountTimerService;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.UmengUtils;

import fr.castorflex.android.flipimageview.library.FlipImageView;

import java.util.Timer;
import java.util.TimerTask;

public class CountTimerFragment extends BaseFragment implements CountDownTimerLinstener, View.OnClickListener {

	private static CountTimerFragment countTimerFragment;
	private CountTimerCanvas mCountTimerCanvas;
	/**
	 * Elapsed milliseconds from the latest tick; finish reports this value as the run's score.
	 */
	private long mCount;
	private FlipImageView mFipImageView = null;
	private View mView;


	/**
	 * Best saved score, read in start; ticks at or above it update the record text.
	 */
	private long mMaxRecord;

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	private Animation animation;
	private int[] colors = new int[] { 0xFFF82116, 0xFFFA6F1B, 0xFFF9CD6D };

	/**
	 * True between onPause and onResume; finish then sends a broadcast instead of opening
	 * ShareActivity.
	 */
	private boolean hasPasue = false;
	boolean haschange = false;

	public static CountTimerFragment getInstance() {
		if (countTimerFragment == null) {
			countTimerFragment = new CountTimerFragment();
		}
		return countTimerFragment;
	}
	
	/**
	 * Static, so every instance shares it; it stays true for 500 ms after an accepted click.
	 */
	private static Boolean hasPressed = false;

	private View animView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_count_timer, null);
			mCountTimerCanvas = (CountTimerCanvas) mView.findViewById(R.id.canvas);
			mCountTimerCanvas.initText("00:00.00");
			mCountTimerCanvas.setInWitchTimer(CountTimerCanvas.COUNT_TIMER);
			mCountTimerCanvas.setUpColors(colors);
			mFipImageView = (FlipImageView) mView.findViewById(R.id.btn);
			mFipImageView.setOnClickListener(this);
			mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Lock");
			// One release ends the hold, however often start, onResume and finish acquired it.
			mWakeLock.setReferenceCounted(false);
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.start_button);
			animView = mView.findViewById(R.id.img_start);
			animView.startAnimation(animation);
			initCocke();
			mView.findViewById(R.id.coke_ly).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent it = new Intent(getActivity(),LocalWebView.class);
					it.putExtra("url", "file:///android_asset/web/reference.html");
					startActivity(it);
				}
			});
			CountTimerService.initCountTime(this);
		}
		// A view can have only one parent, so the cached view is detached from its old container
		// before being returned again.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mCount = millisUntilFinished;
		// mCount is still kept while hidden so finish reports the true time; only drawing is
		// skipped.
		if (isHidden()) {
			return;
		}
		if (mCount >= mMaxRecord) {
			mCountTimerCanvas.setRecordText(mCount);
		}
		
		// For example, 125000 ms gives 2; if minute was 1, the colour switches and 20 calories
		// show. finish resets minute to 0, so the next run triggers again.
		int newMinute = (int) (mCount / 60000);
		if(newMinute > minute){
			minute = newMinute;
			mCountTimerCanvas.switchColor();
			changeCalorie(newMinute);
		}

		// The angle within the current minute: 15000 ms gives 15000 * 360 / 60000 = 90 degrees.
		float currentDegree = mCount % 60000 * 360f / 60000;

		mCountTimerCanvas.setCurrentChange(currentDegree, DateUtil.longToTimeMSs(mCount));
		mCountTimerCanvas.invalidate();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		hasPasue = false;
		// The lock is held only while a count runs; otherwise the quick acquire and release just
		// restarts the screen timeout through ON_AFTER_RELEASE.
		if (CountTimerService.getInstance()!= null && CountTimerService.getInstance().countIsRunning()) {
			mWakeLock.acquire();
		} else{
			mWakeLock.acquire();
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		hasPasue = true;
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}


	/**
	 * Shows 10 calories per minute. count 3 shows 30 and coke4 (index 3); count 15 gives pos 0,
	 * which hides all icons, adds one point marker and shows coke1.
	 */
	private void changeCalorie(int count){
		((TextView) (mView.findViewById(R.id.cur_coke_count))).setText(count*10+"大卡");
		
		
		int pos = count%15;
		if(pos == 0){
			for(int i = 0;i < 15;i++){
				mView.findViewById(cokes[i]).setVisibility(View.GONE);
			}
			addPoint();
		}
		mView.findViewById(cokes[pos]).setVisibility(View.VISIBLE);
			
		
	}
	/**
	 * Fifteen icon ids indexed by count % 15, so the index stays within 0 to 14.
	 */
	private int[] cokes = new int[]{R.id.coke1,R.id.coke2,R.id.coke3,R.id.coke4,
			R.id.coke5,R.id.coke6,R.id.coke7,R.id.coke8,R.id.coke9,R.id.coke10,
			R.id.coke11,R.id.coke12,R.id.coke13,R.id.coke14,R.id.coke15};
	private void initCocke(){
		for(int i = 0;i < 15;i++){
			mView.findViewById(cokes[i]).setVisibility(View.GONE);
		}
		((LinearLayout)mView.findViewById(R.id.point_ly)).removeAllViews();
		((TextView) (mView.findViewById(R.id.cur_coke_count))).setText("0大卡");
	}
	private void addPoint(){
		ImageView img  = new ImageView(getActivity());
		img.setImageResource(R.drawable.img_coke_point);
		((LinearLayout)mView.findViewById(R.id.point_ly)).addView(img);
		
	}
	

	/**
	 * Last whole minute already applied to colour and calories; onTick acts only when the tick's
	 * minute is greater.
	 */
	private int minute = 0;
	@Override
	public void onFinish() {
		finish(mCount);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every score goes to PrizeControl. Scores of 10000 ms or more are saved and then shown or
	 * broadcast; shorter ones only get a dialog. The view is then put back in its pre-start state.
	 */
	private void finish(long countDownRecord) {
		PrizeControl.check(countDownRecord);
		if (countDownRecord >= 10000L) {
			if(hasPasue){
				FinishBroadcastReceiver.sendBroadcast(getActivity(), countDownRecord,false,0l);
			}else{
				Intent it = new Intent(getActivity(), ShareActivity.class);
				it.putExtra("grade", countDownRecord);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.in_translate_top, R.anim.out_translate_top);
			}
			DataHelper.saveRecord(countDownRecord);
		}else{
			new AlertDialog.Builder(getActivity()).setMessage("亲，还能再虚点儿吗？来条士力架吧！").setPositiveButton("再撑一次", null).show(); 
		}
		initCocke();
		mFipImageView.toggleFlip();
		mCountTimerCanvas.showRecord(-1L);
		mCountTimerCanvas.setBeginTextVisibility(true);
		if(SettingHelper.getInstance(getActivity()).hasSoundTip()){
			MediaPlayerHelper.playOnce(getActivity(), R.raw.end);
		}
		mCountTimerCanvas.setCurrentChange(0, "00:00.00");
		mCountTimerCanvas.resetPaint();
		mCountTimerCanvas.invalidate();
		animView.setVisibility(View.VISIBLE);
		animView.startAnimation(animation);
		
		mCount = 0;
		minute = 0;
		// Ends any hold from start or onResume, leaving the screen timeout freshly restarted.
		mWakeLock.acquire();
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/**
	 * A cancelled run is scored the same way as a finished one, using the elapsed time so far.
	 */
	@Override
	public void onCancel() {
		finish(mCount);
	}

	private void pressed(){
		if(!hasPressed){
			hasPressed = true;
			// A throwaway Timer thread clears the flag after 500 ms and then cancels itself.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					hasPressed = false;
					timer.cancel();
				}
			}, 500);
		}
	}
	
	@Override
	public void onClick(View view) {
		if(hasPressed){
			return;
		}
		pressed();
		// When no service instance exists, the tap counts as a start.
		if (CountTimerService.getInstance()!=null && CountTimerService.getInstance().countIsRunning()) {
			CountTimerService.stopCountTime();
		} else {
			CountTimerService.startCountTime();
		}
	}

	@Override
	public void error(String errorMsg) {
		this.showToast(errorMsg);
	}

	@Override
	public void start(long startCount) {
		mWakeLock.acquire();
		mFipImageView.toggleFlip();
		mMaxRecord = DataHelper.getMaxScore();

		animView.clearAnimation();
		animView.setVisibility(View.GONE);
		mCountTimerCanvas.showPaint();
		mCountTimerCanvas.showRecord(mMaxRecord);
		mCountTimerCanvas.setBeginTextVisibility(false);
		if(SettingHelper.getInstance(getActivity()).hasSoundTip()){
			MediaPlayerHelper.playOnce(getActivity(), R.raw.start);
		}
		UmengUtils.onEvent(getActivity(), "count");
	}
	


}
