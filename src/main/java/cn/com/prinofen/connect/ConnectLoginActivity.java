/*
 * Login screen. onCreate sets the layout, limits the username to numeric input, wires the clicks,
 * and submits a LoginSyncRunnable through the tracked runInBackground. The login button rejects an
 * empty account or password; otherwise it shows progress dialog 1 and submits a ConnectLoginTask.
 * The lost-password button shows dialog 2, and the register button opens PrinofenConnectRegister.
 * Both dialogs are built in onCreateDialog and are managed by Android.
 */
package cn.com.prinofen.connect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 登录界面
 * 
 */
public class ConnectLoginActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton loginButton;

	private Button lostPwdButton;

	EditText usernameEdit;

	EditText pwdEdit;

	@Override
	public void onDataChanged(int what) {
	}

	private Runnable loadTask = new LoginSyncRunnable(this);

	// 点击事件方法
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.login_login_btn:

			// TextUtils.isEmpty treats null and zero-length text alike, so either field being
			// blank shows the toast and submits nothing.
			if (TextUtils.isEmpty(usernameEdit.getText())
					|| TextUtils.isEmpty(pwdEdit.getText())) {

				Toast.makeText(this, "密码或帐号为空请确认后输入", Toast.LENGTH_LONG).show();

			} else {

				// Managed dialogs are created on first use and then cached, so later login
				// attempts reuse the same progress dialog.
				showDialog(1);
				runTask(new ConnectLoginTask(this));

			}

			break;

		case R.id.login_lost_btn:

			showDialog(2);

			break;

		case R.id.login_register_btn:

			startActivity(new Intent(this, PrinofenConnectRegister.class));

			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The window feature request has to run before setContentView below, or Android rejects
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login);

		loginButton = (ImageButton) findViewById(R.id.login_login_btn);

		lostPwdButton = (Button) findViewById(R.id.login_lost_btn);

		usernameEdit = (EditText) findViewById(R.id.login_username_edit);

		usernameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		pwdEdit = (EditText) findViewById(R.id.login_pwd_edit);

		// A tap on the username field reaches onClick but falls to the default case, so it has no
		// effect.
		usernameEdit.setOnClickListener(this);

		lostPwdButton.setOnClickListener(this);

		loginButton.setOnClickListener(this);

		findViewById(R.id.login_register_btn).setOnClickListener(this);

		// Runs at creation and is tracked, so onStop cancels it if it is unfinished when the screen
		// finishes.
		runInBackground(loadTask);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case 1: {

			ProgressDialog loadingDialog = new ProgressDialog(this);

			loadingDialog.setTitle("登录");

			loadingDialog.setMessage("登录中...");

			loadingDialog.setIndeterminate(true);

			// Back dismisses the progress dialog, but that does not cancel the submitted login
			// task.
			loadingDialog.setCancelable(true);

			dialog = loadingDialog;

			break;
		}

		case 2: {

			// 获得找回图文
			View lostPwdView = View.inflate(this, R.layout.lost_pwd_dialog, null);
			// 填写新密码
			EditText newPwdEdit = (EditText) lostPwdView
					.findViewById(R.id.login_new_pwd_edit);
			// 密码操作提示
			TextView pwdNotice = (TextView) lostPwdView
					.findViewById(R.id.login_new_pwd_text);

			// 设置找回密码提示红色文字
			SpannableString highlightText = new SpannableString(this
					.getResources().getString(R.string.lost_pwd_dialog_highlight));

			// The whole highlight string is colored red and then appended after the text the
			// notice view already holds.
			highlightText.setSpan(new ForegroundColorSpan(Color.RED), 0,
					highlightText.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			pwdNotice.append(highlightText);

			// 弹出找回密码对话框
			dialog = new AlertDialog.Builder(this)
					.setView(lostPwdView).setTitle("找回密码")
					.setPositiveButton("设置密码", new SendSmsClickListener(this, newPwdEdit))
					.create();

			break;
		}
		default:
			// Any other id goes to the superclass.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
}
