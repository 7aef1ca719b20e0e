/*
 * Lets non-Activity code request an Activity start with a result code.
 */
package cn.bratania.sports.plank.common;

import android.content.Intent;

public interface StartActivity
{
	public void startActivityForResult(Intent intent, int code);
}
