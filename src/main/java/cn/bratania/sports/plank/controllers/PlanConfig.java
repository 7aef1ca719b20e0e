/*
 * Records, in a private preferences file, the last day hasFinish was called, so callers can tell
 * whether today is already marked. getInstance builds a new object whenever single is null; all
 * instances share the stored day through the file.
 */
package cn.bratania.sports.plank.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PlanConfig
{

	private static final String FILE_NAME = "plan_config";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private static PlanConfig single;

	@SuppressWarnings("static-access")
	private PlanConfig(Context context)
	{
		sp = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public static PlanConfig getInstance(Context context)
	{
		if(single == null)
		{
			return new PlanConfig(context);
		}
		return single;
	}

	/**
	 * 当天首次调用时记录日期并返回false，当天再次调用返回true
	 */
	public boolean hasFinish()
	{
		// Days are compared as MM/dd/yyyy strings in the device's time zone; the empty default
		// means the very first call returns false.
		String day = sp.getString("day", "");
		String now = getDay();
		if (day.equals(now))
		{
			return true;
		}
		editor.putString("day", now);
		editor.commit();
		return false;
	}

	private String getDay()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
}
