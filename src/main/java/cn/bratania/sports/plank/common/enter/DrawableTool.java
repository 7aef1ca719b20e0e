/*
 * Sets a drawable's bounds to a square from 0,0 whose side is MainApplication's monkey emoji size
 * when isMonkey is true, else its normal emoji size.
 */
package cn.bratania.sports.plank.common.enter;

import android.graphics.drawable.Drawable;

import cn.bratania.sports.plank.app.MainApplication;

public class DrawableTool
{

	//zoom drawable to fit emoji size
	public static void zoomDrwable(Drawable d, boolean isMonkey)
	{
		int len = isMonkey ? MainApplication.sEmojiMonkey : MainApplication.sEmojiNormal;
		d.setBounds(0, 0, len, len);
	}
}
