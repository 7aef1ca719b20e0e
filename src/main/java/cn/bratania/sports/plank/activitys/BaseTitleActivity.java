/*
 * Base activity for screens with a title bar; setTitleBar does nothing here, and subclasses must
 * implement title bar event handling.
 */
package cn.bratania.sports.plank.activitys;

import android.view.View;

public abstract class BaseTitleActivity extends BaseActivity {
	
	protected void setTitleBar(int index, int titleId) {
		
	}

	protected abstract void HandleTitleBarEvent(int id, View view);

}
