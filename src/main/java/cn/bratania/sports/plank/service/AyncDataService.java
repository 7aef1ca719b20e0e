/*
 * Pushes locally pending plank records to the server one at a time. On the app's first launch of a
 * day it first pulls the user's full record list. onStartCommand returns early without a network
 * connection; otherwise it calls start() and posts message 1 so startLoad() runs later on the
 * handler. start() takes the pending record at offset and hands it to updateData or deleteData,
 * whose callbacks call start() again, so the chain continues until no pending record is returned.
 * The static offset and hasStart outlive the service instance and are shared by every path.
 */
package cn.bratania.sports.plank.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.score.PlankApiHelper;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.StringUtil;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 同步本地数据至服务器的service
 */
public class AyncDataService extends Service {

	private SharedPreferences share;
	/**
	 * Holds the DateUtil.getCurDate() value of the last successful full pull, and is reset to 0
	 * whenever a chain finds nothing left to sync.
	 */
	private static final String KEY_USER_LAST_PULL = "lastpull";

	private SharedPreferences.Editor editor;
	// 上次加载未成功的开始位置
	private static int offset;
	// 加载服务是否已经开启过了
	private static boolean hasStart;
	/**
	 * If the process is killed, the system recreates the service and redelivers the last intent.
	 */
	private static final int START_RETURN = START_REDELIVER_INTENT;
	private static final String KEY_DEV_HAS_PULL = "devhaspull";
	private static final String KEY_DEV_HAS_DELETE = "devhasdelete";

	public static void startService() {
		try {
			MainApplication.getInstance().startService(
					new Intent(MainApplication.getInstance(),
							AyncDataService.class));
		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		share = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		editor = share.edit();
		mainApplication = (MainApplication) getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no network nothing is scheduled, but the redeliver return value still applies.
		if (!DeviceUtils.isNetworkConnected(this)) {
			return START_RETURN;
		}

		// Local records are pushed at once; startLoad() then runs from the queued message and can
		// reach start() a second time.
		start();

		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);

		return START_RETURN;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				startLoad();
			}

		}

	};
	
	/**
	 * 上传或删除下一条未同步的本地记录
	 */

	private void start() {

		// 判断是否已经登录

		if (!LoginManager.getInstance().isLogin()) {
			hasStart = false;

			return;
		}

		// Each failed upload or delete increments offset, and the new value is passed here on the
		// next call.
		RecordInfo recordInfo = DataHelper.getNotUploadOneRecord(offset);// 需要同步的记录

		// Nothing left at this offset ends the chain: offset and hasStart are reset so a later
		// startLoad() can begin a new pass.
		if (recordInfo == null) {
			if (offset != 0) {
				offset = 0;
			}
			hasStart = false;
			editor.putLong(KEY_USER_LAST_PULL, 0).commit();// save key
			return;
		}

		int action = recordInfo.getAction();

		switch (action) {
		case DataHelper.ACTION_UPLOAD:

			updateData(recordInfo);

			break;

		case DataHelper.ACTION_DELETE:

			deleteData(recordInfo);

			break;
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param info
	 */

	private void deleteData(final RecordInfo info) {

		PlankApiHelper.deleteRecord(this, info, LoginManager.getInstance()
				.getCurUserInfo().uid, new OnTaskListener() {

			@Override
			public void success(Object data) {
				DataHelper.setSuccessStatus(info);

				start();

			}

			@Override
			public void error(Object data) {
				// The record stays pending; the increased offset is passed to
				// getNotUploadOneRecord on the next start().
				offset++;
				start();
			}

		});
	}

	/**
	 * 上传本地数据
	 * 
	 * @param info
	 */
	private void updateData(final RecordInfo info) {

		PlankApiHelper.upLoadRecord(AyncDataService.this, info,
				LoginManager.getInstance().getCurUserInfo().uid,
				new OnTaskListener() {

					@Override
					public void success(Object data) {
						// The server result is cast to Integer and stored as the record's sid
						// before it is marked synced.
						info.setSid((Integer) data);
						DataHelper.setSuccessStatus(info);
						start();

					}

					@Override
					public void error(Object data) {
						offset++;
						start();
					}
				});
	}

	Handler mHandler = new Handler();
	public MainApplication mainApplication;

	/**
	 * 开始同步本地数据和服务器的数据
	 */
	private void startLoad() {

			// 如果已经登录
		if (LoginManager.getInstance().isLogin()) {
			// hasStart is set before any work and is cleared only where a chain ends, so repeated
			// commands during a pass do not start another.
			if (!hasStart) {// 当前数据有在同步的话就不会开启
				hasStart = true;
				// 判断今天是否已经从服务器加载过数据
				long lastday = share.getLong(KEY_USER_LAST_PULL, 0);
				long nowday = DateUtil.getCurDate();
				if(lastday == nowday){//如果今天已加载过，只同步本地记录
					start();
				}else{
					// If the stored pull date is not today, load() runs only while the application
					// flag is still true, and the flag is cleared afterwards.
					if(mainApplication.isTheFristOpenApplication){//如果是第一次打开应用
						load();
						mainApplication.isTheFristOpenApplication = false;
					}
					
				}

			}

		}
	}

	/**
	 * 
	 * 加载所有记录
	 */

	private void load() {

		String uid = LoginManager.getInstance().getCurUserInfo().uid;

		// An empty uid ends the pass at once, without a request.
		if (StringUtil.isEmpty(uid)) {
			hasStart = false;
			return;
		}

		PlankApiHelper.loadAllRecord(this, uid, new OnTaskListener() {

			@Override
			public void success(Object data) {
				// Only a List result replaces the local copy and stamps today's pull date.
				if (data instanceof List) {

					DataHelper.clearAllHasLoad();
					DataHelper.saveAllRecords((List<RecordInfo>) data);

					// 如果同步成功，则设置
					editor.putLong(KEY_USER_LAST_PULL, DateUtil.getCurDate())
							.commit();// save key

				}

				// Mirrors start(): if nothing is pending, the pass is closed here instead of
				// calling start().
				RecordInfo recordInfo = DataHelper
						.getNotUploadOneRecord(offset);

				if (recordInfo == null) {

					if (offset != 0) {
						offset = 0;
					}
					hasStart = false;
					editor.putLong(KEY_USER_LAST_PULL, 0).commit();

				} else {
					start();
				}
			}

			@Override
			public void error(Object data) {

				// A failed pull still runs start(), so pending local changes are pushed anyway.
				ResultError re = (ResultError) data;
				LogUtils.w(re.getTip());
				start();
			}

		});
	}
}
