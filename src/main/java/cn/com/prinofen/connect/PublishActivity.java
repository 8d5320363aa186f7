/*
 * Composes and sends a post: a new status, a forward, a comment, a reply, or text and an image
 * shared in from another app. onCreate reads the Intent extras to choose the mode in publishType
 * and to prefill the text. Picture, camera and @friend results come back through onActivityResult
 * and become handler messages; handleMessage then starts LoadImageTask or inserts the mentions.
 * Each text change recounts the text with mentions against a 140 limit, and size changes of the
 * ResizeLayout show or hide the extra panel only while layoutListening is set. The publish button
 * shows a progress dialog and runs PublishFeedTask with the text including its mentions.
 */
package cn.com.prinofen.connect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prinofen.connect.adapter.ServiceListAdapter;
import cn.com.prinofen.connect.data.ResourceQueue;
import cn.com.prinofen.connect.model.Author;
import cn.com.prinofen.connect.model.BindingService;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.Friend;
import cn.com.prinofen.connect.ui.SizeChangeListener;
import cn.com.prinofen.connect.ui.MentionsEditText;
import cn.com.prinofen.connect.ui.ResizeLayout;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 分享 转发 评论 回复
 */

public class PublishActivity extends BaseActivity implements Handler.Callback,
		TextWatcher, View.OnClickListener, SizeChangeListener {
	private ImageButton addCameraButton, addPicButton, picDelButton,
			atFriendButton;
	private Handler handler;
	private Button serviceButton, publishButton;
	private MentionsEditText contentEditText;
	private TextView wordCountView, titleView, forwardContentView;
	RelativeLayout picLayout;
	LinearLayout extraLayout;
	private ResizeLayout resizeLayout;
	ImageView picImageView;
	TextView picNameView;

	/**
	 * Used only in onCreate to check that a shared stream can be opened, and closed right after.
	 */
	private InputStream inputStream;
	/**
	 * Cleared when the picture is removed.
	 */
	byte[] imageBytes;
	/**
	 * BindingService list read from local prefs at the end of onCreate. It is counted for the
	 * service button and listed in dialog 10001.
	 */
	List bindingServices;
	PrinofenConnectApplication application;
	Feed feed;
	File cameraFile;

	/**
	 * Mode of the screen; 30 when no PublishType extra is given. onCreate handles 31 (forward), 32
	 * (comment), 33 (reply), 34 (feedback tag) and 35 (topic tag), and the publish button allows
	 * empty text only for 31.
	 */
	int publishType = 30;
	/**
	 * Set false when the picture is removed, and set true again by refreshPicLayout or by the
	 * PublishType branches of onCreate.
	 */
	boolean layoutListening = false; // 自动切换layout布局

	/**
	 * guideTask runs on delayHandler 500 ms after showGuideOnce posts it.
	 */
	Handler delayHandler = new Handler();
	Runnable guideTask = new PublishNavigateRunnable(this);

	/**
	 * Both paths are resolved canonically, so '..' segments and symlinks cannot hide a path that
	 * lies inside the app's data directory. Appending the separator keeps a sibling such as
	 * <dataDir>2 from matching as a prefix. If either path cannot be resolved, it answers true,
	 * which makes onCreate skip the file.
	 */
	private boolean isInAppDataDir(String path) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir)
					.getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir)
					|| target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	private final void showGuideOnce() {
		// The guide is posted only while isFirstPublish reports false, and markFirstPublish is
		// called at once after posting.
		if (!application.isFirstPublish()) {
			delayHandler.postDelayed(guideTask, 500);
			application.markFirstPublish();
		}
	}

	// 图片已载入，重新开启布局自动切换
	final void refreshPicLayout() {
		layoutListening = true;
	}

	void updateServiceCount(List bindingServices) {

		int count = 0;

		// Unchecked cast: every element must be a BindingService.
		for (BindingService bindingService : (List<BindingService>) bindingServices) {

			if (bindingService.isEnabled()) {
				count++;
			}

		}

		// The label is the enabled count followed by a space; e.g. three services with two enabled
		// gives "2 ".
		serviceButton.setText(new StringBuilder(String.valueOf(String
				.valueOf(count))).append(" ").toString());
	}

	@Override
	public final void onDataChanged(int what) {

		// Empty Implementation

	}

	@Override
	public final void onSizeChanged(int w, int h,
			int oldW, int oldH) {
		// Shrinking in both width and height posts 3, which hides the extra panel, and growing in
		// both posts 2, which shows it. An unchanged size passes both tests and posts 3 then 2, so
		// the panel ends up visible. Nothing is posted while layoutListening is false.
		if (oldH >= h && oldW >= w
				&& layoutListening) {
			handler.obtainMessage(3)
					.sendToTarget();
		}
		// 自动切换layout布局
		if (oldH <= h && oldW <= w
				&& layoutListening) {
			handler.obtainMessage(2)
					.sendToTarget();
		}
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// The limit uses the length with mentions expanded, not the raw text. E.g. 150 characters
		// disables publishing and posts -10, which handleMessage paints red.
		int count = contentEditText.getMentionsLength();
		if (count > 140) {
			publishButton.setEnabled(false);
		} else {
			publishButton.setEnabled(true);
		}
		handler.obtainMessage(4,
				140 - count).sendToTarget();
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	@Override
	public boolean handleMessage(final Message msg) {
		switch (msg.what) {
		case 4:

			int counter = ((Integer) msg.obj).intValue();
			if (counter < 0) {
				wordCountView.setTextColor(Color.RED);
			} else {
				wordCountView.setTextColor(Color.DKGRAY);
			}
			wordCountView.setText(String.valueOf(counter));
			break;
		case 10:

			// Message 10 carries a picked or shared image Uri. Empty text gets a default caption
			// before LoadImageTask runs, so a picture-only post still has content.
			Uri uri = (Uri) msg.obj;
			if (contentEditText.getText().length() == 0) {
				contentEditText.setText("分享图片");
			}
			LoadImageTask imageTask = new LoadImageTask(this);
			imageTask.setParams(new Uri[] { uri });
			MobclickAgent.onEvent(this, "feed_handler", "insert_img");
			runTask(imageTask);
			break;
		case 1: {
			// onClick truncates camera.jpg to zero bytes before launching the camera, so a length
			// above 0 means the capture wrote an image. A cancelled capture leaves the file empty,
			// and nothing is loaded.
			if (cameraFile != null && cameraFile.length() > 0) {
				if (contentEditText.getText().length() == 0) {
					contentEditText.setText("分享图片");
				}
				LoadImageTask cameraTask = new LoadImageTask(this);
				cameraTask.setParams(new Uri[] { Uri.fromFile(cameraFile) });
				MobclickAgent.onEvent(this, "feed_handler", "insert_camera");
				runTask(cameraTask);
			}
			break;
		}
		case 2:
			extraLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			extraLayout.setVisibility(View.GONE);
			break;
		case 100:
			// After every selected friend is inserted, the counter is recomputed by calling
			// afterTextChanged directly.
			List<Friend> friends = (List<Friend>) msg.obj;
			for (Friend friend : friends) {
				contentEditText.insertMention(friend);
			}
			afterTextChanged(contentEditText.getText());
			break;

		}

		// Every message, including unknown ones, is reported as handled.
		return true;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		switch (requestCode) {
		// 相机
		case 1:
			// Handled whatever the resultCode is; message 1 checks the file itself.
			handler.sendEmptyMessage(1);
			break;
		// 图片
		case 10:

			try {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						handler.obtainMessage(
								10, uri)
								.sendToTarget();
					}
				}
			} catch (Exception e) {
				// A failure while reading the picked result is shown to the user as a long toast
				// of the exception message.
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			break;
		case 100: {

			// Selected friends come back as a Parcelable list under the key
			// FriendSelectorActivity; a missing or empty list posts nothing.
			if (data != null && data.getExtras() != null) {
				List<Friend> friends = data.getExtras().getParcelableArrayList(
						"FriendSelectorActivity");
				if (friends != null && friends.size() > 0) {
					handler.obtainMessage(100,
							friends).sendToTarget();
				}
			}
			break;
		}
		}
	}

	@Override
	public void onClick(final View v) {
		// 选择微博
		if (v.getId() == R.id.publish_service_btn) {
			showDialog(10001);
		} // 拍摄图片
		else if (v.getId() == R.id.publish_add_camera) {
			Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
			// openFileOutput below recreates camera.jpg in the private files directory as an empty
			// file, and message 1's length check relies on that. Failures are only printed.
			cameraFile = new File(this.getFilesDir(), "camera.jpg");
			try {
				// 相机应用通过授权的 content Uri 写入该私有文件
				FileOutputStream outCamera = this.openFileOutput("camera.jpg",
						MODE_PRIVATE);
				outCamera.close();
			} catch (FileNotFoundException err) {
				err.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://cn.com.prinofen.connect/camera.jpg"));
			// Grants the camera app write access to the content Uri; the result returns with
			// request code 1.
			it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(it, 1);
		} // 选择图片
		else if (v.getId() == R.id.publish_add_pic) {
			// Any openable image; the result returns with request code 10.
			Intent it = new Intent(Intent.ACTION_GET_CONTENT);
			it.addCategory(Intent.CATEGORY_OPENABLE);
			it.setType("image/*");
			startActivityForResult(it, 10);

		} // 发布动态
		else if (v.getId() == R.id.publish_publish_btn) {
			int status = 0;
			// Status 2 on the wrapped feed blocks the post. It is read only when this feed wraps
			// another Feed, otherwise it stays 0.
			if (feed != null && feed.getObject() instanceof Feed) {
				status = ((Feed) feed.getObject()).getStatus();
			}
			if (status == 2) {
				Toast.makeText(this, "此新鲜事已被原作者删除,不能再转发或评论！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Empty text is accepted only for a forward (31).
				if (contentEditText.getText().length() <= 0
						&& publishType != 31) {
					Toast.makeText(this, "请添加内容", Toast.LENGTH_SHORT).show();
				} else {
					// Progress dialog 10002 is shown before the task starts, and the user can
					// cancel it.
					showDialog(10002);
					PublishFeedTask task = new PublishFeedTask(this);
					task.setParams(new String[] { contentEditText
							.getTextWithMentions() });
					runTask(task);
				}

			}
		} // 删除图片
		else if (v.getId() == R.id.publish_pic_del_btn) {
			// Dropping the bytes and turning off layoutListening stops later size changes from
			// showing the panel again until refreshPicLayout is called.
			imageBytes = null;
			extraLayout.setVisibility(View.GONE);
			layoutListening = false;
			MobclickAgent.onEvent(this, "feed_handler", "del_img");
		} else if (v.getId() == R.id.publish_at_friend) {
			Intent it = new Intent();
			it.setClass(this, FriendSelectorActivity.class);
			startActivityForResult(it, 100);
		}
	}

	/**
	 * 显示对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialog: Android calls this once per id and then reuses the result, so the list
		// reflects bindingServices as they were at the first showDialog(10001). Item clicks get a
		// null listener; only the OK button goes to ServicesChosenListener.
		if (id == 10001) {
			final ServiceListAdapter adapter = new ServiceListAdapter(this,
					new ResourceQueue(bindingServices));
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择要同步的网站");

			builder.setAdapter(adapter, null);

			builder.setPositiveButton("确定", new ServicesChosenListener(this));
			return builder.create();
		} else if (id == 10002) {
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle("发布中");
			dialog.setMessage("内容发布中...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		}

		return super.onCreateDialog(id);

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// 不显示程序的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish);
		serviceButton = (Button) findViewById(R.id.publish_service_btn);
		wordCountView = (TextView) findViewById(R.id.publish_word_count);
		picDelButton = (ImageButton) findViewById(R.id.publish_pic_del_btn);
		publishButton = (Button) findViewById(R.id.publish_publish_btn);
		atFriendButton = (ImageButton) findViewById(R.id.publish_at_friend);
		addPicButton = (ImageButton) findViewById(R.id.publish_add_pic);
		contentEditText = (MentionsEditText) findViewById(R.id.publish_content_text);

		picLayout = (RelativeLayout) findViewById(R.id.publish_pic_layout);

		picImageView = (ImageView) findViewById(R.id.publish_pic_img);
		picNameView = (TextView) findViewById(R.id.publish_pic_img_name);

		application = (PrinofenConnectApplication) getApplication();

		addCameraButton = (ImageButton) findViewById(R.id.publish_add_camera);

		resizeLayout = (ResizeLayout) findViewById(R.id.publish_layout);

		titleView = (TextView) findViewById(R.id.publish_title);
		forwardContentView = (TextView) findViewById(R.id.publish_forward_content);

		extraLayout = (LinearLayout) findViewById(R.id.publish_extra_layout);

		serviceButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		atFriendButton.setOnClickListener(this);
		addPicButton.setOnClickListener(this);
		addCameraButton.setOnClickListener(this);
		picDelButton.setOnClickListener(this);
		// Created before the extras are read, because onCreate itself posts message 10 for a
		// shared stream.
		handler = new Handler(this);

		contentEditText.addTextChangedListener(this);

		resizeLayout.setSizeChangeListener(this);

		// The counter starts at the full 140 allowance.
		wordCountView.setText("140");

		// 发布消息
		if (getIntent().getExtras() != null) { // extra.Text || extra.Stream

			// Any PublishType extra hides the service button, the picture area and both image
			// buttons. Type 34 also prefills a feedback hashtag built from the app's name string.
			if (getIntent().getExtras().containsKey("PublishType")) {
				serviceButton.setVisibility(View.GONE);
				picLayout.setVisibility(View.GONE);
				publishType = getIntent().getExtras().getInt(
						"PublishType", 0);
				// 先隐藏其他控件
				switch (publishType) {
				case 34:
					contentEditText.append("#"
							+ getResources().getString(R.string.prinofen)
							+ "Android意见反馈" + "#");
					break;
				default:
					break;

				}
				addCameraButton.setVisibility(View.GONE);
				addPicButton.setVisibility(View.GONE);
				extraLayout.setVisibility(View.GONE);
				// From now on, the extra panel follows size changes.
				layoutListening = true;
			}
			// When a PublishActivity extra is also present, both this block and the one above run;
			// publishType is read again with the same default 0.
			if (getIntent().getExtras().containsKey("PublishActivity")
					&& getIntent().getExtras().containsKey(
							"PublishType")) {
				serviceButton.setVisibility(View.GONE);
				picLayout.setVisibility(View.GONE);
				publishType = getIntent().getExtras().getInt(
						"PublishType", 0);
				// 先隐藏其他控件
				switch (publishType) {
				case 33:
					// A reply only needs the feed id. The text is prefilled as 回复, then a mention
					// of the comment author, then a colon.
					feed = new Feed();
					feed.setFeedId(getIntent().getStringExtra(
							"PublishActivity"));
					Author author = getIntent().getParcelableExtra(
							"COMMENT_AUTHOR");
					titleView.setText(String.format("回复 %1$s", author.getName()));
					contentEditText.append("回复");
					Friend friend = new Friend();
					friend.setNickname(author.getName());
					friend.setUserId(author.getUserId());
					contentEditText.appendMention(friend);
					contentEditText.append(":");
					break;
				case 31: {
					feed = getIntent().getParcelableExtra(
							"PublishActivity");
					titleView.setText(String.format("转发 %1$s", feed.getAuthor()
							.getName()));
					SpannableStringBuilder spanner = null;
					// Forwarding a forward prefills the box with the previous forwarder's text and
					// mentions. It then prepends the forwarded author as a mention, or as plain
					// ||@name : text when that author's user id is 0. A leading space with the
					// cursor at 1 leaves room to type before the chain, and the preview shows the
					// inner feed's text.
					if (feed.getObject() instanceof Feed) {
						spanner = ((Feed) feed.getObject()).getLinkText();
						contentEditText.restoreMentions(feed.getLinkText());
						if(feed.getAuthor().getUserId() == 0){
							contentEditText.getEditableText().insert(0, "||@"+feed.getAuthor().getName()+" :");
						}else {
							friend = new Friend();
							friend.setNickname(feed.getAuthor().getName());
							friend.setUserId(feed.getAuthor().getUserId());
							contentEditText.prependMention(friend);
						}
						contentEditText.getEditableText().insert(0, " ");
						contentEditText.setSelection(1);
					} else {
						// Otherwise the preview shows the wrapped object's link text and the box
						// stays empty.
						spanner = feed.getObject().getLinkText();
					}
					forwardContentView.setVisibility(View.VISIBLE);
					forwardContentView.setText(spanner);
				}
					break;
				case 32:
					feed = getIntent().getParcelableExtra(
							"PublishActivity");
					titleView.setText(String.format("评论 %1$s", feed.getAuthor()
							.getName()));
					break;
				case 35:
					String tag = getIntent().getStringExtra(
							"PublishActivity");
					// The tag is wrapped as #tag# and the service button is shown again; execution
					// then falls through to default.
					contentEditText.append(String.format("#%1$s#", tag));
					serviceButton.setVisibility(View.VISIBLE);
					// 继续执行 default
				default:
					extraLayout.setVisibility(View.GONE);
					break;
				}
				addCameraButton.setVisibility(View.GONE);
				addPicButton.setVisibility(View.GONE);
				extraLayout.setVisibility(View.GONE);
				layoutListening = true;
			}
			// 例如： 网页分享信息
			if (!TextUtils.isEmpty(getIntent().getStringExtra(
					"android.intent.extra.TEXT"))) {
				contentEditText.setText(getIntent().getStringExtra(
						"android.intent.extra.TEXT"));
				showGuideOnce();
			}

			// 例如：分享（小）本地图片
			if (getIntent().getExtras().containsKey(
					"android.intent.extra.STREAM")) {
				// The stream is opened only to check that it can be read, then closed, and the
				// image is loaded through message 10. content Uris go through the ContentResolver,
				// and file Uris are used only when they lie outside the app's data directory. Any
				// other scheme, or an IOException, leaves the image unloaded.
				Uri streamUri = getIntent().getParcelableExtra(
						"android.intent.extra.STREAM");
				try {
					if (streamUri.getScheme().equals(
							"content")) {
						inputStream = getContentResolver().openInputStream(
								streamUri);
					} else if (streamUri
							.getScheme()
							.equals("file")
							&& !isInAppDataDir(streamUri.getPath())) {
						inputStream = new FileInputStream(streamUri.getPath());
					}
					if (inputStream != null) {
						inputStream.close();
						handler.obtainMessage(10, streamUri).sendToTarget();
					}
				} catch (IOException e) {

				}
			}
		}

		// 主页发布
		else {
			// Plain posting from the home screen: the title is hidden and the first-use guide may
			// run.
			titleView.setVisibility(View.GONE);
			showGuideOnce();
		}

		// 获取绑定的服务
		bindingServices = application.getLocalDataManager().loadPrefs(BindingService.class);
		updateServiceCount(bindingServices);
	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_publish, menu);
		return true;
	}

	/**
	 * 菜单点击操作
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent it = new Intent();
		switch (item.getItemId()) {
		case R.id.menu_publish_myhost:
			
			Uri uri = Uri.withAppendedPath(Uri.parse("prinofen://cn.com.prinofen.connect/user/"), application.getLoginInfo().getUserId());
			Intent profileIntent = new Intent(Intent.ACTION_VIEW, uri);
			profileIntent.setData(uri);
			startActivity(profileIntent);
			
			break;
		case R.id.menu_publish_back:
			it.setClass(this, PrinofenConnectActivityGroup.class);
			// If the group is already in the task, the activities above it are finished rather
			// than a new copy being stacked.
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
