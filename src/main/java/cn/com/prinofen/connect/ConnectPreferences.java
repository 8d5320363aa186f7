/*
 * Settings screen built from connect_preference. Changes to is_load_news and timer_load are passed
 * straight to the application. Clicks on clear_cache and sync_friends open confirm dialogs 1 and
 * 2, whose listeners receive this activity, and id 0 is a cancelable progress dialog. Like
 * BaseActivity, it logs analytics on pause and resume and clears or requests the app refresh. It
 * extends PreferenceActivity, though, so it does not observe resources.
 */
package cn.com.prinofen.connect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mobclick.android.MobclickAgent;

/**
 * 用户设置界面 用户的交互操作主要在这里实现
 * 
 */
public class ConnectPreferences extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private ListPreference timerPreference;

	private Preference clearCachePreference;

	private Preference syncPreference;

	PrinofenConnectApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 友盟统计
		MobclickAgent.onEvent(this, "other", "setting");

		addPreferencesFromResource(R.xml.connect_preference);

		app = (PrinofenConnectApplication) getApplication();

		// These keys must match the XML; findPreference returns null for an unknown key, and the
		// listener calls below would then throw.
		timerPreference = (ListPreference) findPreference("timer_load");
		clearCachePreference = findPreference("clear_cache");
		syncPreference = findPreference("sync_friends");

		clearCachePreference.setOnPreferenceClickListener(this);
		syncPreference.setOnPreferenceClickListener(this);

		timerPreference.setOnPreferenceChangeListener(this);
		findPreference("is_load_news").setOnPreferenceChangeListener(this);

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		// 清理缓存
		if (id == 1) {

			dialog = new AlertDialog.Builder(this)
					.setTitle("确定清除缓存吗?")
					.setPositiveButton("确定", new ClearCacheConfirmListener(this))
					.setNegativeButton("取消", new PreferencesDismissListener(this))
					.create();
		} else if (id == 0) { // 等待

			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("处理中");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			dialog = progressDialog;

		} else if (id == 2) { // 同步好友列表

			dialog = new AlertDialog.Builder(this)
					.setTitle("更新好友列表?")
					.setPositiveButton("确定",
							new PreferencesConfirmListener(this))
					.setNegativeButton("取消",
							// 点取消按钮时的操作
							new PreferencesCancelListener(this))
					.create();

		} else {

			dialog = super.onCreateDialog(id);

		}

		return dialog;
	}

	@Override
	protected void onPause() {

		super.onPause();

		// 友盟统计
		MobclickAgent.onPause(this);
		app.clearRefreshRequest();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		boolean handleResult = true;

		// 是否自动加载
		if (preference.getKey().equals("is_load_news")) {

			// The value is cast to Boolean, so this key must belong to a two-state preference.
			app.setAutoLoadNews(((Boolean) newValue).booleanValue());

		} else if (preference.getKey().equals("timer_load")) {

			// ListPreference values arrive as strings and are parsed here, so "30" schedules with
			// 30; a non-numeric entry throws NumberFormatException.
			app.scheduleAutoLoad(Integer.valueOf(((String) newValue)).intValue());

		}
		// Returning true lets the preference store the new value.
		return handleResult;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		// Returning false leaves the click unconsumed, so the preference's default click handling
		// still runs after the dialog is shown.
		boolean handleResult = false;

		// 清除缓存
		if (preference.getKey().equals("clear_cache")) {

			showDialog(1);

			// 同步好友
		} else if (preference.getKey().equals("sync_friends")) {

			showDialog(2);

		} else if (preference.getKey().equals("logout")) {

			showDialog(3);

		}

		return handleResult;
	}

	@Override
	protected void onResume() {

		super.onResume();

		// 友盟统计
		MobclickAgent.onResume(this);

		app.requestRefresh();

	}

}
