/*
 * Shows the about screen without a title bar, logs an analytics event, and fills the version label
 * with the client_version string resource.
 */
package cn.com.prinofen.connect;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

public class AboutActivity extends BaseActivity {

	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 屏幕不用标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title request above has to come before setContentView, because Android rejects
		// window features once content is set.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);

		// 友盟统计
		MobclickAgent.onEvent(this, "other", "about");

		versionText = (TextView) findViewById(R.id.about_version_text);
		versionText.setText(String.format("当前版本：%1$s", getResources().getString(R.string.client_version)));

	}

	@Override
	public void onDataChanged(int what) {
	}
}
