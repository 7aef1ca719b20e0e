/*
 * Receives push SDK callbacks and turns incoming text messages into system notifications. Most
 * result callbacks only log the context or do nothing. onTextMessage checks the user's push
 * preference through AccountInfo and hands the message to issueNotification. That method shows a
 * toast, reads a showtype from the message's custom JSON, and posts a notification whose tap opens
 * MainTabActivity with showtype and the raw custom content as extras. The static counter _notifyId
 * is shared by every receiver instance and drives both the PendingIntent request code and the
 * notification slot.
 */
package cn.bratania.sports.plank.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import cn.bratania.sports.plank.Global;
import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.model.AccountInfo;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

/**
 * 信鸽推送
 */
public class PushReceiver extends XGPushBaseReceiver
{
	/**
	 * Incremented before each notification and never reset, so request codes keep growing.
	 */
	static int _notifyId;
	/**
	 * Five slots matching notification indexes 0 to 4; issueNotification clears the slot it
	 * reuses.
	 */
	public static String[] sNotify = new String[5];// 缓存
	NotificationCompat.Builder builder;

	@Override
	public void onSetTagResult(Context context, int arg1, String arg2)
	{
		Log.d("", context + "");
	}

	@Override
	public void onSetAccountResult(Context arg0, int arg1, String arg2)
	{

	}

	@Override
	public void onSetAttributeResult(Context arg0, int arg1, String arg2)
	{

	}

	@Override
	public void onRegisterResult(Context context, int arg1, XGPushRegisterResult arg2)
	{
		Log.d("", context + "");
	}

	@Override
	public void onUnregisterResult(Context context, int arg1)
	{
		Log.d("", context + "");
	}

	@Override
	public void onDeleteAccountResult(Context arg0, int arg1, String arg2)
	{

	}

	@Override
	public void onDeleteAttributeResult(Context arg0, int arg1, String arg2)
	{

	}

	@Override
	public void onDeleteTagResult(Context context, int arg1, String arg2)
	{
		Log.d("", context + "");
	}

	@Override
	public void onNotificationClickedResult(Context arg0, XGPushClickedResult arg1)
	{
	}

	@Override
	public void onNotificationShowedResult(Context arg0, XGPushShowedResult arg1)
	{

	}

	public void onNotifactionClickedResult(Context context, XGPushClickedResult arg1)
	{
		Log.d("", context + "");
	}

	public void onNotifactionShowedResult(Context context, XGPushShowedResult arg1)
	{
		Log.d("", context + "");
	}

	@Override
	public void onQueryTagsResult(Context arg0, int arg1, String arg2, String arg3)
	{

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message)
	{
		Log.d("", context + "");

		// Any exception from the preference check or from building the notification is logged and
		// swallowed, so this callback never throws.
		try {
			// 获得是否需要推送消息
			if (!AccountInfo.getNeedPush(context)) {
				return;
			}

			issueNotification(context, message);
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}

	/**
	 * 通知消息
	 */
	private void issueNotification(Context context, XGPushTextMessage message)
	{
		String title = message.getTitle();
		String tempContent = message.getContent();
		Toast.makeText(context, tempContent, Toast.LENGTH_LONG).show();
		Log.e("error", tempContent + "##" + title + "##" + message.getCustomContent());

		// Turns inline image tags into bracketed sources, e.g. <img src='a.png'/> becomes [a.png],
		// so the notification text stays readable.
		tempContent = tempContent.replaceAll("<img src='(.*?)'/>", "[$1]");
		String customContent = ""; // 推送消息自定义内容
		int showtype = 0; // 推送消息显示类型

		// customContent is set only after the JSON parses, so on bad or missing custom content
		// both it and showtype keep their defaults of empty and 0.
		try {
			JSONObject json = new JSONObject(message.getCustomContent());
			customContent = message.getCustomContent();
			showtype = json.optInt("showtype");

		} catch (Exception e) {
			Global.errorLog(e);
		}

		if (showtype == 0) {
			Log.e("", "收到空消息");
		}

		builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				// 设置小图标
				.setContentTitle(title).setContentText(tempContent)// 设置通知内容
				.setDefaults(NotificationCompat.DEFAULT_ALL); // 设置默认的通知方式
		Intent targetIntent = new Intent(context, MainTabActivity.class);
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		targetIntent.putExtra("showtype", showtype);
		targetIntent.putExtra("messageCustomContent", customContent);
		// A distinct request code per notification keeps FLAG_UPDATE_CURRENT from overwriting the
		// extras of earlier notifications that are still showing.
		int id = (++_notifyId);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(contentIntent);
		// 自动取消
		builder.setAutoCancel(true);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 最多保留5条通知，按序号循环覆盖
		int index = _notifyId % 5;
		sNotify[index] = "";
		// With _notifyId at 6 the index is 1, so this replaces the notification posted when the
		// counter was 1.
		nm.notify(index, builder.build());
	}
}
