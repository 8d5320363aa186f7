/*
 * Badge list screen. BtnTemplateActivity's onCreate inflates the badges layout and then calls
 * initViews. initViews reads the userId extra, submits a BadgesLoadTask through BaseActivity's
 * tracked runTask, and makes the loading bar the grid's empty view. onDataChanged ignores resource
 * notifications. onDestroy releases the adapter's observer only if an adapter was set.
 */
package cn.com.prinofen.connect;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.prinofen.connect.adapter.BadgeAdapter;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BadgesActivity extends BtnTemplateActivity {

	PrinofenConnectApplication app;

	GridView gridView;

	ProgressBar loadingBar;

	TextView emptyText;

	List badges = new ArrayList();

	String userId;

	BadgeAdapter badgesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 友盟统计
		MobclickAgent.onEvent(this, "other", "badges_list");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// badgesAdapter stays null until something assigns it, so without this check onDestroy
		// would throw.
		if (badgesAdapter != null) {
			badgesAdapter.unregisterObserver();
		}
	}

	@Override
	public void onDataChanged(int what) {
	}

	@Override
	public int getLayoutId() {
		
		return R.layout.badges;
	}

	@Override
	protected void initViews() {
		setHeaderText("服务");
		app = (PrinofenConnectApplication) getApplication();
		gridView = (GridView)findViewById(R.id.badges_GridView);
		// getStringExtra returns null when the intent has no userId extra.
		userId = getIntent().getStringExtra("userId");
		// The load task starts before the empty and loading views are looked up. It is tracked, so
		// onStop cancels it if it is still running when the screen finishes.
		runTask(new BadgesLoadTask(this));
		emptyText=(TextView)findViewById(R.id.badges_empty);
		loadingBar=(ProgressBar)findViewById(R.id.load_data);
		// While the grid has no rows, the progress bar stands in as its empty view, and the
		// "empty" text is hidden.
		gridView.setEmptyView(loadingBar);
		emptyText.setVisibility(View.GONE);
	}
	
	@Override
	public PrinofenConnectApplication getPrinofenApp() {
		return (PrinofenConnectApplication) getApplication();
	}


}
