/*
 * Runs the app's two timers: an elapsed-time count capped at seven hours, and a countdown of a
 * requested length. Both store their start data in the "timer" preferences so a screen can resume
 * them. Each command is a startService intent whose "type" extra selects start, stop or restore;
 * the static helpers build these intents. The init helpers also store, beforehand, the listener
 * that the restored timer reports to. One isRunning flag, read together with curType, makes either
 * start command refuse while any timer runs. Ticks reach the listener every 10 ms, and finishing
 * or stopping clears every stored timer key.
 */
package cn.bratania.sports.plank.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;

import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.listener.CountDownTimerLinstener;

import com.lidroid.xutils.util.LogUtils;

/**
 * 
 * 用作贯穿整个app生命周期的service
 * 
 */
public class CountTimerService extends Service {

	/**
	 * Static, so initCountDownTime can set it before any service instance exists.
	 */
	private static CountDownTimerLinstener countDownTimerLinstener;
	private CountDownTimer countDownTimer;

	private static CountDownTimerLinstener countTimerLinstener;
	private CountDownTimer countTimer;

	/**
	 * Set in onCreate; getInstance() returns null until the service has been created.
	 */
	private static CountTimerService mService;

	public static final int TYPE_COUNT_DOWN = 1;

	public static final int TYPE_COUNT = 2;
	
	public static final int TYPE_STOP_COUNT_DOWN = 3;
	
	public static final int TYPE_STOP_COUNT = 4;
	
	public static final int TYPE_INIT_COUNT = 5;
	
	public static final int TYPE_INIT_COUNT_DOWN = 6;

	private int curType;

	private boolean isRunning = false;

	/**
	 * The service is not restarted after being killed; the init commands rebuild timer state from
	 * the stored start times instead.
	 */
	private static final int START_RETURN = START_NOT_STICKY;

	private SharedPreferences mSp;

	public static void startService() {
		MainApplication.getInstance().startService(
				new Intent(MainApplication.getInstance(),
						CountTimerService.class));
	}

	/**
	 * 开启计时
	 */
	public static void startCountTime() {
		Intent intent = new Intent(MainApplication.getInstance(),
				CountTimerService.class);
		intent.putExtra("type", TYPE_COUNT);
		MainApplication.getInstance().startService(intent);
	}
	
	public static void startCountDownTime(long maxTime) {
		Intent intent = new Intent(MainApplication.getInstance(),
				CountTimerService.class);
		intent.putExtra("maxTime", maxTime);
		intent.putExtra("type", TYPE_COUNT_DOWN);
		MainApplication.getInstance().startService(intent);
	}
	
	public static void stopCountDownTime() {
		Intent intent = new Intent(MainApplication.getInstance(),
				CountTimerService.class);
		intent.putExtra("type", TYPE_STOP_COUNT_DOWN);
		MainApplication.getInstance().startService(intent);
	}
	
	public static void stopCountTime() {
		Intent intent = new Intent(MainApplication.getInstance(),
				CountTimerService.class);
		intent.putExtra("type", TYPE_STOP_COUNT);
		MainApplication.getInstance().startService(intent);
	}

	public static CountTimerService getInstance() {
		return mService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mService = this;
		mSp = getSharedPreferences("timer", Context.MODE_PRIVATE);
	}
	
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Intents without a type extra are ignored.
		int type = intent.getIntExtra("type", -1);
		
		if(type==-1){
			return START_RETURN;
		}
		
		// 挑战模式最长计时7小时
		final long max = 25200000L;
		
		switch(type){
		
		case TYPE_COUNT_DOWN:
			
			if(isRunning){
				if(countDownTimerLinstener!=null){
					countDownTimerLinstener.error("计时模式已经启动");
				}
				return START_RETURN;
			}
			
			// A countdown started without a maxTime extra lasts 1000 ms.
			long maxTime = intent.getLongExtra("maxTime", 1000);
			//用作回调
			curType = type;
			
			// The start time and length are stored so that TYPE_INIT_COUNT_DOWN can work out the
			// remaining time later.
			SharedPreferences.Editor editor = mSp.edit();
			editor.putBoolean("count_down_start", true);
			editor.putLong("count_down_start_time", System.currentTimeMillis());
			editor.putLong("count_down_max_time", maxTime);
			editor.commit();
			
			startCountDownTimer(maxTime,0);
			break;
		case TYPE_COUNT:
			
			if(isRunning){
				LogUtils.d("is Running");
				if(countTimerLinstener!=null){
					
					countTimerLinstener.error("挑战模式已经启动");
				}
				return START_RETURN;
			}
			
			LogUtils.d("start running");
			curType = type;
			
			SharedPreferences.Editor countEditor = mSp.edit();
			countEditor.putBoolean("count_start", true);
			countEditor.putLong("count_start_time", System.currentTimeMillis());
			countEditor.commit();
			
			// Running the full max means onTick reports elapsed time starting from zero.
			startCountTimer(max,max);
			break;
		case TYPE_STOP_COUNT_DOWN:
			
			// Stopping is refused unless curType matches this kind and a timer is running.
			if(!countDownIsRunning()){
				if(countDownTimerLinstener!=null){
					countDownTimerLinstener.error("尚未启动");
				}
				break;
			}
			
			isRunning = false;
			countDownTimer.cancel();
			// clear() removes every key in "timer", including any stored for the other timer kind.
			mSp.edit().clear().commit();
			if(countDownTimerLinstener!=null){
				countDownTimerLinstener.onCancel();
			}
			break;
		case TYPE_STOP_COUNT:
			
			if(!countIsRunning()){
				if(countTimerLinstener!=null){
					countTimerLinstener.error("尚未启动");
				}
				break;
			}
			
			isRunning = false;
			countTimer.cancel();
			mSp.edit().clear().commit();
			if(countTimerLinstener!=null){
				countTimerLinstener.onCancel();
			}
			break;
		case TYPE_INIT_COUNT:
			
			// Nothing is restored unless a count start was stored.
			boolean countStarted = mSp.getBoolean("count_start",false);
			
			if(!countStarted){
				return START_RETURN;
			}
			
			long count_start_time = mSp.getLong("count_start_time", 0);
			
			// 如果已经超时.不在继续放在后台计时了//删除计时器的存储数据。。
			long countElapsed = System.currentTimeMillis() - count_start_time;
			
			// Example: a count started 2 h ago gives countElapsed = 7,200,000, so 18,000,000 ms remain and
			// the elapsed time shown continues from 2 h.
			if(max- countElapsed<=0){
				mSp.edit().clear().commit();
				return START_RETURN;
			}
			
			
			isRunning = true;
			curType = TYPE_COUNT;
			startCountTimer(max, max-countElapsed);
			break;
		case TYPE_INIT_COUNT_DOWN:
			
			// 如果本地存储没有数据，则不开启任何计时器
			
			boolean countDownStarted = mSp.getBoolean("count_down_start",false);
			
			if(!countDownStarted){
				return START_RETURN;
			}
			 
			
			long count_down_start_time = mSp.getLong("count_down_start_time", 0);
			long count_down_max_time = mSp.getLong("count_down_max_time", 0);
			
			// 如果已经超时.不在继续放在后台计时了//删除计时器的存储数据。。
			long countDownElapsed = System.currentTimeMillis() - count_down_start_time;
			// If the countdown ran out while nothing was watching, the listener gets start() and
			// then onFinish() at once, and the stored keys are cleared.
			if(count_down_max_time- countDownElapsed<=0){
				mSp.edit().clear().commit();
				countDownTimerLinstener.start(count_down_max_time);
				countDownTimerLinstener.onFinish();
				return START_RETURN;
			}
			
			
			isRunning = true;
			curType = TYPE_COUNT_DOWN;
			// Example: max 60,000 and elapsed 15,000 give a 45,000 ms timer, and ticks continue
			// with the remaining milliseconds.
			startCountDownTimer(count_down_max_time,countDownElapsed);
			break;
		
		}
		
		return START_RETURN;
	}
	

	private void startCountTimer(final long max, long time) {
		
		startForeground(0, new Notification());
		
		// A timer still running from before (the screen re-initialised it) stops here.
		if (countTimer != null) {
			countTimer.cancel();
		}
		countTimer = new CountDownTimer(time, 10) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Converts remaining time into elapsed time measured from zero against the
				// seven-hour cap.
				countTimerLinstener.onTick(max - millisUntilFinished);

			}

			@Override
			public void onFinish() {
				// 删除记录
				mSp.edit().clear().commit();
				if (countTimerLinstener != null) {
					countTimerLinstener.onFinish();
				}
				isRunning = false;
			}
		};

		isRunning = true;
		
		countTimer.start();
		// The listener is given the cap, not the remaining time, so a restored count reports the
		// same total as a new one.
		countTimerLinstener.start(max);
	}

	private void startCountDownTimer(long max,long time) {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// max minus time is the remaining length; a new countdown passes time 0 and so runs the
		// full max.
		countDownTimer = new CountDownTimer(max-time, 10) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Unlike the count timer, the raw remaining milliseconds are passed on.
				countDownTimerLinstener.onTick(millisUntilFinished);

			}

			@Override
			public void onFinish() {
				mSp.edit().clear().commit();
				if (countDownTimerLinstener != null) {
					countDownTimerLinstener.onFinish();
				}
				isRunning = false;
			}
		};

		isRunning = true;
		countDownTimer.start();
		countDownTimerLinstener.start(max);
	}

	public class MyBinder extends Binder {

		public CountTimerService getService() {

			return CountTimerService.this;
		}

	}

	public boolean countIsRunning() {
		return curType == TYPE_COUNT && isRunning;
	}
	
	public boolean countDownIsRunning(){
		return curType == TYPE_COUNT_DOWN && isRunning;
	}

	public boolean isRunning() {

		// The non-short-circuit & gives the same result as && here, since both sides are booleans
		// with no side effects.
		return isRunning & (curType == TYPE_COUNT_DOWN || curType == TYPE_COUNT);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 初始化计时，恢复在后台计时的计时器
	 * @param linstener
	 */
	public static void initCountTime(CountDownTimerLinstener linstener) {
		
		// The listener is stored before the command is sent, so the restored timer reports to it.
		countTimerLinstener = linstener;
		
		Intent intent = new Intent(MainApplication.getInstance(),
				CountTimerService.class);
		intent.putExtra("type", TYPE_INIT_COUNT);
		MainApplication.getInstance().startService(intent);
		
	}
	
	public static void initCountDownTime(CountDownTimerLinstener linstener) {
		
		countDownTimerLinstener = linstener;
		
		Intent intent = new Intent(MainApplication.getInstance(),
				CountTimerService.class);
		intent.putExtra("type", TYPE_INIT_COUNT_DOWN);
		MainApplication.getInstance().startService(intent);
		
	}

}
