/*
 * Lists a feed's comments. initViews hides the refresh button, reads the feed parcelable stored
 * under EXTRA_FEED, and builds a CommentAdapter for it. It registers that adapter as the list's
 * header-refresh, top-load, bottom-load and scroll listener, then starts a pull refresh. The right
 * title button is wired to a PublishCommentClickListener.
 */
package cn.com.prinofen.connect;

import android.view.View;
import android.widget.ImageButton;

import cn.com.prinofen.connect.adapter.CommentAdapter;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.ui.ConnectListView;

import com.mobclick.android.MobclickAgent;

/**
 * 列出feed的评论
 * 
 */
public class CommentListActivity extends BtnTemplateActivity implements
		View.OnClickListener {

	private ConnectListView listView;

	/**
	 * The extra key is this class's simple name, so senders must put the feed under this constant.
	 */
	public static String EXTRA_FEED = CommentListActivity.class.getSimpleName();

	Feed feed;

	private ImageButton middleButton;

	private CommentAdapter commentAdapter;

	@Override
	public void onDataChanged(int what) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.fetionconnect_list;

	}

	@Override
	protected void initViews() {

		// 友盟统计
		MobclickAgent.onEvent(this, "other", "comment_list");

		middleButton = (ImageButton) findViewById(R.id.titlemiddleButton);

		// 列表未初始化时，不去刷新
		middleButton.setVisibility(View.GONE);

		listView = (ConnectListView) findViewById(R.id.fetionconnect_list);

		setHeaderText("评论");

		// getExtras returns null for an intent without extras, so this needs at least one extra;
		// when the key is missing, feed stays null when it is passed to the adapter.
		if (getIntent().getExtras().containsKey(EXTRA_FEED)) {

			feed = getIntent().getExtras().getParcelable(EXTRA_FEED);
		}

		// 设置适配器

		commentAdapter = new CommentAdapter(this, feed);

		listView.setAdapter(commentAdapter);

		listView.setHeaderRefreshListener(commentAdapter);

		listView.setTopLoadListener(commentAdapter);

		listView.setBottomLoadListener(commentAdapter);

		listView.setScrollStateListener(commentAdapter);

		setRightButtonListener(new PublishCommentClickListener(this));

		setRightButtonImage(R.drawable.btn_comment_seletor);

		listView.startHeaderPullRefresh();
	}

	/**
	 * Restarts the header pull refresh for the middle title button; clicks on other views do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.titlemiddleButton:

			listView.startHeaderPullRefresh();

			break;
		default:

			break;
		}
	}

}
