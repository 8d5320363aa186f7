/*
 * Shows one feed item in detail: the author's portrait and name, the text, an optional thumbnail
 * or a forwarded feed with its own thumbnail, the counts and the action buttons. The feed either
 * arrives parceled in the launch intent or is fetched by a FeedLoadTask when the intent carries a
 * FEED_ID, and showFeed then fills every view; showFeed runs again after a forward or comment
 * returns new counts. Images that are not cached are requested from the application's resource
 * manager. When a download completes, onDataChanged posts message 1 carrying the resource id, and
 * handleMessage compares that id with the hashCode of the portrait and thumbnail resources to
 * decide which view to refresh. On back, the feed is handed to the caller as the result under the
 * same extra key it was read from.
 */
package cn.com.prinofen.connect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.FeedAlbum;
import cn.com.prinofen.connect.model.FeedStatus;
import cn.com.prinofen.connect.util.BitmapHelper;
import cn.com.prinofen.connect.util.CommonUtils;

public class FeedDetailActivity extends BtnTemplateActivity implements
		Handler.Callback, View.OnClickListener {

	/**
	 * Hidden with the progress bar shown while a load runs; showFeed makes it visible again, and
	 * clicking it reloads the feed.
	 */
	ImageButton titleMiddleButton;
	private Handler handler;
	Feed feed;
	private ImageButton transmitButton;
	private ImageButton shareButton;
	private ImageButton favButton;
	private ImageButton commentButton;
	private ImageView portraitView;
	TextView contentView;
	private TextView forwardContentView;
	private TextView usernameView;
	private TextView publishedView;
	private TextView sourceView;
	private TextView transmitCountView;
	private TextView commentCountView;
	TextView favCountView;
	private ImageView thumView;
	private LinearLayout forwardLayout;
	private ImageView forwardThumView;
	private LinearLayout forwardThumLayout;
	private TextView checkCommentView;
	PrinofenConnectApplication app;
	/**
	 * Pixel value of 26dp added to a thumbnail's height when sizing its container, set in
	 * initViews before any showFeed call.
	 */
	private int extraHeight;
	private LinearLayout thumLayout;
	private ImageView toDetailView;
	ProgressBar progressBar;
	private FeedLoadTask feedLoader;
	private RelativeLayout authorLayout;

	/**
	 * May be called off the UI flow, so it only posts message 1 to handler, which runs
	 * handleMessage on the thread that created handler in initViews.
	 */
	@Override
	public void onDataChanged(int resourceId) {
		handler.obtainMessage(1, Integer.valueOf(resourceId)).sendToTarget();
	}

	/**
	 * Fills the views in a fixed order: header and portrait, then the content or forward area,
	 * then counts and listeners; every step reads the feed's author, source and published time, so
	 * those must be present.
	 */
	public final void showFeed(final Feed feed) {
		setHeaderText(feed.getAuthor().getName());
		progressBar.setVisibility(View.GONE);
		titleMiddleButton.setVisibility(View.VISIBLE);
		toDetailView.setOnClickListener(this);
		commentCountView.setText(String.valueOf(feed.getCommentCount()) + " |");
		// The profile arrow is shown only for a positive user id, the same test onClick applies
		// before opening a profile.
		if (this.feed.getAuthor().getUserId() > 0) {
			toDetailView.setVisibility(View.VISIBLE);
		}
		// Three portrait cases: a cached image is loaded and shaped by toPortrait, falling back to
		// the default head if loading fails; an uncached one shows the shaped default head and
		// requests a download that later reaches handleMessage; no resource at all shows the
		// shaped default head.
		if (feed.getAuthor().getPortraitResource() != null) {
			if (app.getResourceManager().isAvailable(feed.getAuthor().getPortraitResource())) {
				feed.getAuthor().getPortraitResource().setState((byte) 2);
				try {
					portraitView.setImageBitmap(BitmapHelper.toPortrait(app
							.getResourceManager().loadBitmap(
									feed.getAuthor().getPortraitResource())));
				} catch (PrinofenException e) {
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							R.drawable.male_head);
					portraitView.setImageBitmap(b);
				} catch (NullPointerException e) {
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							R.drawable.male_head);
					portraitView.setImageBitmap(b);
				}
			} else {
				Bitmap b = BitmapFactory.decodeResource(getResources(),
						R.drawable.male_head);
				portraitView.setImageBitmap(BitmapHelper.toPortrait(b));
				app.getResourceManager().requestDownload(feed.getAuthor().getPortraitResource());
			}
		} else {
			Bitmap b = BitmapFactory.decodeResource(getResources(),
					R.drawable.male_head);
			portraitView.setImageBitmap(BitmapHelper.toPortrait(b));
		}

		// A non-Feed object is an original post, shown in contentView with its own thumbnail; a
		// Feed object is a forward, where this feed's text goes to contentView and the forwarded
		// item's text and thumbnail go to the forward area.
		if (feed.getObject() != null) {
			if (!(feed.getObject() instanceof Feed)) {
				forwardLayout.setVisibility(View.GONE);
				contentView.setText(feed.getObject().getLinkText());
				contentView.setMovementMethod(LinkMovementMethod.getInstance());
				if (feed.getObject().getThumbnail() != null) {
					if (app.getResourceManager().isAvailable(
							feed.getObject().getThumbnail())) {
						feed.getObject().getThumbnail().setState((byte) 2);
						try {
							Bitmap bitmap = app.getResourceManager().loadBitmap(
									feed.getObject().getThumbnail());
							thumView.setImageBitmap(bitmap);
							// The container grows to fit the image plus fixed padding: with
							// extraHeight at 39 px, a 120 px tall bitmap gives a 159 px container.
							thumLayout.getLayoutParams().height = bitmap
									.getHeight() + extraHeight;
						} catch (Exception e) {
							Bitmap b = BitmapFactory.decodeResource(
									getResources(), R.drawable.load_img);
							thumView.setImageBitmap(b);
						}
					} else {
						// Nothing is drawn yet; the requested download later triggers
						// onDataChanged and handleMessage sets the bitmap into thumView.
						app.getResourceManager().requestDownload(
								feed.getObject().getThumbnail());
					}
				} else {
					thumView.setVisibility(View.GONE);
					thumLayout.setVisibility(View.GONE);
				}
			} else {
				Feed forwardFeed = (Feed) feed.getObject();
				contentView.setText(feed.getLinkText());
				contentView.setMovementMethod(LinkMovementMethod.getInstance());
				forwardContentView.setText(forwardFeed.getObject().getLinkText());
				// In a forward the main thumbnail area is hidden, since only the forwarded item's
				// image is shown.
				thumView.setVisibility(View.GONE);
				thumLayout.setVisibility(View.GONE);
				forwardContentView
						.setMovementMethod(LinkMovementMethod.getInstance());
				if (forwardFeed.getObject().getThumbnail() != null) {
					if (app.getResourceManager().isAvailable(
							forwardFeed.getObject().getThumbnail())) {
						forwardFeed.getObject().getThumbnail().setState((byte) 2);
						try {
							Bitmap bitmap = app.getResourceManager().loadBitmap(
									forwardFeed.getObject().getThumbnail());
							forwardThumView.setImageBitmap(bitmap);
							forwardThumLayout.getLayoutParams().height = bitmap
									.getHeight() + extraHeight;
						} catch (Exception e) {
							Bitmap b = BitmapFactory.decodeResource(
									getResources(), R.drawable.load_img);
							forwardThumView.setImageBitmap(b);
						}
					} else {
						app.getResourceManager().requestDownload(
								forwardFeed.getObject().getThumbnail());
					}
				} else {
					forwardThumView.setVisibility(View.GONE);
					forwardThumLayout.setVisibility(View.GONE);
				}
			}
		}
		favCountView.setText(String.valueOf(feed.getFavourCount()));
		publishedView.setText(CommonUtils.formatRelativeTime(feed.getPublished()));
		sourceView.setText("-" + feed.getSource().getTitle());
		transmitCountView.setText(String.valueOf(feed.getForwardCount()) + " |");
		usernameView.setText(feed.getAuthor().getName());
		// The underlined comment link is hidden at zero; with 3 comments it reads 查看评论(3).
		if (feed.getCommentCount() == 0) {
			checkCommentView.setVisibility(View.GONE);
		} else {
			checkCommentView.setVisibility(View.VISIBLE);
			checkCommentView.setText(Html.fromHtml("<u>查看评论("
					+ String.valueOf(feed.getCommentCount()) + ")</u>"));
		}
		// Listeners are set here rather than in initViews, so clicks that read feed only work once
		// a feed has been shown.
		transmitButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		favButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		forwardThumView.setOnClickListener(this);
		thumView.setOnClickListener(this);
		titleMiddleButton.setOnClickListener(this);
		checkCommentView.setOnClickListener(this);
		authorLayout.setOnClickListener(this);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.feed_detail;
	}

	/**
	 * Creates the handler and reads the views before any feed is shown; the intent must carry
	 * extras, because getExtras() is dereferenced without a check.
	 */
	@Override
	protected final void initViews() {
		MobclickAgent.onEvent(this, "feed_handler", "feed_detail");
		this.handler = new Handler(this);
		this.extraHeight = CommonUtils.dipToPx(this, 26F);
		app = ((PrinofenConnectApplication) getApplication());
		this.setRightButtonListener(this);
		titleMiddleButton = (ImageButton) findViewById(R.id.titlemiddleButton);
		titleMiddleButton.setVisibility(View.VISIBLE);
		authorLayout = (RelativeLayout) findViewById(R.id.feed_detail_author);
		portraitView = (ImageView) findViewById(R.id.feed_detail_portrait);
		forwardLayout = (LinearLayout) findViewById(R.id.feed_detail_forward_layout);
		forwardThumView = (ImageView) findViewById(R.id.feed_detail_forward_thum);
		this.forwardThumLayout = (LinearLayout) findViewById(R.id.feed_detail_forward_thum_layout);
		commentButton = (ImageButton) findViewById(R.id.feed_detail_comment);
		commentCountView = (TextView) findViewById(R.id.feed_detail_comment_count_textview);
		contentView = (TextView) findViewById(R.id.feed_detail_content);
		favButton = (ImageButton) findViewById(R.id.feed_detail_fav);
		favCountView = (TextView) findViewById(R.id.feed_detail_fav_count_textview);
		forwardContentView = (TextView) findViewById(R.id.feed_detail_forward_content);
		publishedView = (TextView) findViewById(R.id.feed_detail_published);
		shareButton = (ImageButton) findViewById(R.id.feed_detail_shared);
		sourceView = (TextView) findViewById(R.id.feed_detail_source);
		thumView = (ImageView) findViewById(R.id.feed_detail_thum);
		thumLayout = (LinearLayout) findViewById(R.id.feed_detail_thum_layout);
		transmitButton = (ImageButton) findViewById(R.id.feed_detail_transmit);
		this.transmitCountView = (TextView) findViewById(R.id.feed_detail_transmit_count_textview);
		this.usernameView = (TextView) findViewById(R.id.feed_detail_username);
		checkCommentView = (TextView) findViewById(R.id.feed_detail_check_comment);
		toDetailView = (ImageView) findViewById(R.id.feed_detail_todetail);
		progressBar = (ProgressBar) findViewById(R.id.title_progress);
		progressBar.setVisibility(View.VISIBLE);
		titleMiddleButton.setVisibility(View.GONE);
		// With FEED_ID the feed stays null here and the load task fills it later, so showFeed is
		// skipped; otherwise the parceled feed is read under the FeedDetailActivity key and shown
		// at once.
		if (getIntent().getExtras().containsKey("FEED_ID")) {
			feedLoader = new FeedLoadTask(this);
			this.runTaskWithArgs(feedLoader,
					new String[] { getIntent().getExtras()
							.getString("FEED_ID") });
		} else {
			feed = getIntent().getExtras().getParcelable(
					"FeedDetailActivity");
		}
		if (feed != null) {
			this.showFeed(feed);
		}
	}

	/**
	 * Handles only message 1, whose obj is a resource id; it is matched first against the
	 * portrait, then against the forwarded item's thumbnail for a forward, or the feed's own
	 * thumbnail otherwise. A load failure shows e.describe() as a toast, and true marks the
	 * message handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 1:
			int id = (Integer) msg.obj;
			try {

				if (feed.getAuthor().getPortraitResource() != null
						&& id == feed.getAuthor().getPortraitResource().hashCode()) {
					portraitView.setImageBitmap(this.app.getResourceManager()
							.loadBitmap(this.feed.getAuthor().getPortraitResource()));
				} else {
					if (this.feed.getObject() instanceof Feed) {
						Feed f = (Feed) this.feed.getObject();
						if (f.getObject() != null
								&& (f.getObject().getThumbnail() != null && id == f
										.getObject().getThumbnail().hashCode())) {
							forwardThumView.setImageBitmap(this.app
									.getResourceManager().loadBitmap(
											f.getObject().getThumbnail()));
						}

					} else if (this.feed.getObject().getThumbnail() != null
							&& id == this.feed.getObject().getThumbnail()
									.hashCode()) {
						thumView.setImageBitmap(this.app.getResourceManager()
								.loadBitmap(
										this.feed.getObject().getThumbnail()));
					}
				}
			} catch (PrinofenException e) {
				Toast.makeText(this, e.describe(), Toast.LENGTH_SHORT).show();
			}

			break;

		}
		return true;
	}

	/**
	 * Request codes 31 and 32 are the forward and comment requests from onClick; only the comment
	 * and forward counts are copied from the returned feed before the views are redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 32 || requestCode == 31)
				&& data != null && data.getExtras() != null) {
			Feed feed = data.getParcelableExtra("PublishActivity");
			if (feed != null) {
				this.feed.setCommentCount(feed.getCommentCount());
				this.feed.setForwardCount(feed.getForwardCount());
				this.showFeed(this.feed);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.feed_detail_author:
		case R.id.feed_detail_todetail:
			// The user id is appended as the last path segment of the app's user URI, so user 42
			// opens the path ending in /user/42 through an ACTION_VIEW intent.
			if (feed.getAuthor().getUserId() > 0) {
				Uri uri = Uri.withAppendedPath(
						Uri.parse("prinofen://cn.com.prinofen.connect/user/"),
						String.valueOf(feed.getAuthor().getUserId()));
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setData(uri);
				startActivity(intent);
			}
			break;
		case R.id.feed_detail_transmit: // 转发
			intent = new Intent();
			intent.setClass(FeedDetailActivity.this, PublishActivity.class);
			intent.putExtra("PublishActivity", feed);
			// PublishType and the request code share the value 31, which onActivityResult checks
			// to refresh counts after a forward.
			intent.putExtra("PublishType", 31);
			startActivityForResult(intent, 31);
			break;
		case R.id.feed_detail_comment: // 评论
			intent = new Intent();
			intent.setClass(FeedDetailActivity.this, PublishActivity.class);
			intent.putExtra("PublishActivity", feed);
			// Same as forwarding but with 32, marking the publish screen as a comment.
			intent.putExtra("PublishType", 32);
			startActivityForResult(intent, 32);
			break;
		case R.id.feed_detail_fav:
			this.runTaskWithArgs(new FavoriteFeedTask(this),
					new String[] { this.feed.getFeedId() });
			break;
		case R.id.feed_detail_shared: // 分享
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			SpannableStringBuilder content = null;
			// For a forward the shared text is this feed's text, a newline, then the forwarded
			// feed's text; otherwise only this feed's text.
			if (feed.getObject() instanceof Feed) {
				content = feed.getLinkText().append("\n")
						.append(feed.getObject().getLinkText());
			} else {
				content = feed.getLinkText();
			}
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, content.toString());
			startActivity(Intent.createChooser(shareIntent, "分享"));
			MobclickAgent.onEvent(this, "feed_handler", "share_feed");
			break;

		// The viewer opens only when the forwarded item is a status or album, and receives the
		// forwarded feed rather than this one.
		case R.id.feed_detail_forward_thum:
			if (feed.getObject() instanceof Feed) {
				Feed f = (Feed) feed.getObject();
				if (f.getObject() instanceof FeedStatus
						|| f.getObject() instanceof FeedAlbum) {
					intent = new Intent(this, ImageSwitcherActivity.class);
					intent.putExtra("feed", f);
					startActivity(intent);
				}
			}
			break;
		case R.id.feed_detail_thum: // 正文大图
			if (feed.getObject() instanceof FeedStatus
					|| feed.getObject() instanceof FeedAlbum) {
				intent = new Intent(this, ImageSwitcherActivity.class);
				intent.putExtra("feed", feed);
				startActivity(intent);
			}
			break;

		// Opens an empty publish screen, with no feed attached.
		case R.id.titlerightButton:
			intent = new Intent();
			intent.setClass(FeedDetailActivity.this, PublishActivity.class);
			startActivity(intent);
			break;
		case R.id.feed_detail_check_comment:
			if (feed.getCommentCount() != 0) {
				intent = new Intent();
				intent.setClass(FeedDetailActivity.this,
						CommentListActivity.class);
				intent.putExtra(CommentListActivity.EXTRA_FEED, feed);
				startActivity(intent);
			}
			break;
		// Manual reload: swaps the button for the progress bar and fetches the current feed again
		// by id.
		case R.id.titlemiddleButton:
			titleMiddleButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			FeedLoadTask loader = new FeedLoadTask(this);
			loader.setParams(new String[] { feed.getFeedId() });
			this.runTask(loader);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_feed_detail, menu);
		return true;
	}

	/**
	 * Back returns the feed, which may hold updated counts, under the same key initViews reads,
	 * and finishes; other keys fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (feed != null) {
				intent.putExtra("FeedDetailActivity", feed);
			}
			this.setIntent(intent);
			FeedDetailActivity.this.setResult(RESULT_OK, intent);
			FeedDetailActivity.this.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * The back item returns to the tab group with CLEAR_TOP so activities above it are closed; the
	 * host item opens the logged-in user's profile through the user URI.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = new Intent();
		switch (item.getItemId()) {
		case R.id.menu_feeddetail_back:
			i.setClass(this, PrinofenConnectActivityGroup.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menu_feeddetail_myhost:
			Uri uri = Uri.withAppendedPath(
					Uri.parse("prinofen://cn.com.prinofen.connect/user/"),
					((PrinofenConnectApplication) getApplication())
							.getLoginInfo().getUserId());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setData(uri);
			startActivity(intent);

			break;
		}
		return true;
	}
}
