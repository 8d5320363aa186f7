/*
 * Tab activity base: callers add icon tabs that launch activities. The application is asked for a
 * refresh on every resume, and that request is cleared on every pause.
 */
package cn.com.prinofen.connect.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.R;

public class PrinofenConnectTabActivity extends TabActivity {

	/**
	 * Adds a tab whose indicator shows image resource iconId. The tab is tagged with index as a string
	 * and its content starts the given activity.
	 */
	public final void addTab(int iconId, Class activity, int index) {
		// Inflated against the tab widget with attachToRoot false, so it gets that parent's layout
		// params but is added only by TabHost through the spec.
		View indicatorLayout = LayoutInflater.from(this).inflate(R.layout.tab_top_indicator, getTabHost().getTabWidget(), false);
		ImageView imageView = (ImageView) indicatorLayout.findViewById(R.id.tab_img);
		imageView.setImageResource(iconId);
		TabHost.TabSpec tabSpec = getTabHost().newTabSpec(String.valueOf(index)).setIndicator(indicatorLayout).setContent(new Intent(this, activity));
		getTabHost().addTab(tabSpec);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((PrinofenConnectApplication) getApplication()).clearRefreshRequest();
	}

	@Override
	protected void onResume() {
		// Paired with onPause, so a refresh request exists only while this activity is resumed.
		super.onResume();
		((PrinofenConnectApplication) getApplication()).requestRefresh();
	}

}
