/*
 * Account-binding screen. initViews puts the title bar into its loading state and submits a
 * user-info task and a service-list task through BaseActivity's tracked runTask. Resource
 * notifications reach onDataChanged on the UI thread, and the portrait is reloaded only when the
 * code matches resource's hashCode. The middle title button submits a new list task. Tapping a row
 * with an empty web nickname opens a dialog, and its confirm and cancel listeners receive this
 * activity. The edit fields and selectedPosition are set on this activity before the dialog opens.
 */
package cn.com.prinofen.connect;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prinofen.connect.adapter.BindingServiceAdapter;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.BindingService;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.UserInfo;

import com.mobclick.android.MobclickAgent;

import java.util.List;

public class BindingServiceActivity extends BtnTemplateActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	ImageButton middleButton;

	ProgressBar progressBar;

	ImageView portraitView;

	TextView nameView;

	TextView idView;
	
	PrinofenConnectApplication app;

	ListView listView;

	List<BindingService> services;

	BindingServiceAdapter serviceAdapter;

	EditText accountEdit;

	EditText passwordEdit;

	private LinearLayout dialogLayout;

	private AlertDialog.Builder dialogBuilder;

	String pendingAccount;

	String pendingPassword;

	ProgressBar titleProgress;
	
	public int selectedPosition;

	/**
	 * Created once per activity instance and submitted from initViews; the refresh button builds a
	 * fresh BindingServiceListTask instead of resubmitting this one.
	 */
	private BindingServiceListTask refreshTask = new BindingServiceListTask(
			this);

	ConnectResource resource;

	Bitmap defaultPortrait;

	private UserInfoTask initTask = new UserInfoTask(this);

	private UserInfo userInfo;

	private boolean dialogShowing = false; // 是否弹框的标志位
	
	@Override
	public void onDataChanged(int what) {

		// resource is null until set, and until then every notification is ignored; otherwise only
		// the code equal to resource.hashCode() reloads the portrait.
		if (null != resource && resource.hashCode() == what) {

			try {

				portraitView.setImageBitmap(app.getResourceManager().loadBitmap(resource));

			} catch (PrinofenException e) {

				// If loadBitmap throws, the stack trace is printed and the current portrait is
				// left unchanged.
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getLayoutId() {

		return R.layout.binding_service;

	}

	@Override
	protected void initViews() {

		app = (PrinofenConnectApplication) getApplication();

		portraitView = (ImageView) findViewById(R.id.user_portrait);

		nameView = (TextView) findViewById(R.id.user_name);

		idView = (TextView) findViewById(R.id.user_feitonid);

		listView = (ListView) findViewById(R.id.List_service);

		progressBar = (ProgressBar) findViewById(R.id.binding_progressBar);

		middleButton = (ImageButton) findViewById(R.id.titlemiddleButton);

		titleProgress = (ProgressBar) findViewById(R.id.title_progress);

		// Starts in the loading state, with the progress shown and the refresh button hidden;
		// onClick puts the bar into the same state before it resubmits.
		titleProgress.setVisibility(View.VISIBLE);

		middleButton.setVisibility(View.GONE);

		getTitleView().setText("帐号绑定");

		defaultPortrait = BitmapFactory.decodeResource(this.getResources(), R.drawable.male_head);

		runTask(initTask);

		runTask(refreshTask);

		listView.setOnItemClickListener(this);

		listView.setVerticalScrollBarEnabled(false);

		middleButton.setOnClickListener(this);

	}

	/**
	 * Wraps the default toast view in a horizontal LinearLayout and sets that wrapper as the
	 * toast's view before showing it.
	 */
	public final void showToast(String message) {

		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);

		View toastView = toast.getView();

		LinearLayout layout = new LinearLayout(this);

		layout.setOrientation(LinearLayout.HORIZONTAL);

		layout.addView(toastView);

		toast.setView(layout);

		toast.show();

	}

	@Override
	public PrinofenConnectApplication getPrinofenApp() {

		return (PrinofenConnectApplication) this.getApplication();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.titlemiddleButton:

			// Same loading state as initViews, and then a new list task is submitted rather than
			// reusing refreshTask.
			middleButton.setVisibility(View.GONE);

			titleProgress.setVisibility(View.VISIBLE);

			runTask(new BindingServiceListTask(this));

			break;

		default:

			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 友盟统计

		MobclickAgent.onEvent(this, "binding", "binding_list");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// serviceAdapter may never have been assigned, so it is only unregistered when present.
		if (serviceAdapter != null) {
			serviceAdapter.unregisterObserver();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Nothing opens until services is loaded. Only rows whose web nickname is exactly "" open
		// the dialog, and a null web nickname throws.
		if (this.services != null)
			if (this.services.get(position).getWebNickname().equals("")) {

				LayoutInflater inflater = LayoutInflater.from(this);
				// The dialog layout is inflated fresh on each qualifying tap, so accountEdit and
				// passwordEdit always point at the fields of the newest dialog.
				dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_bindingservice, null);
				accountEdit = (EditText) dialogLayout.findViewById(R.id.account_EditText);
				passwordEdit = (EditText) dialogLayout.findViewById(R.id.password_EditText);

				// Records which row the dialog belongs to, so the listeners, which receive this
				// activity, can find the row.
				selectedPosition = position;
				dialogBuilder = new AlertDialog.Builder(this)

						.setTitle("绑定服务帐号").setView(dialogLayout)
						.setPositiveButton("确定",
								new BindingConfirmListener(this))
						.setNegativeButton("取消", new BindingCancelListener(this));

				dialogBuilder.create().show();

				dialogShowing = true;

				Log.v("position=", position + "");

			}
	}
}
