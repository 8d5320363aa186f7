/*
 * Base for activities hosted inside a tab. Subclasses supply refresh, the host can forward results
 * through dispatchActivityResult because onActivityResult is protected, and Back opens the app's
 * exit dialog over the parent instead of finishing.
 */
package cn.com.prinofen.connect;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * 标签页中各活动的基类
 * 
 */
public abstract class ConnectTabActivityItem extends Activity {

	/**
	 * 刷新活动
	 */
	public abstract void refresh();

	public final void dispatchActivityResult(int requestCode, int resultCode,
			Intent data) {
		this.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			((PrinofenConnectApplication) this.getApplication()).showExitDialog(getParent());

		} else {

			// Keys other than Back get the default handling.
			handled = super.onKeyDown(keyCode, event);

		}
		return handled;
	}
}
