/*
 * Copies the account and password typed in the dialog into the activity's pending fields. When
 * both are non-empty, it marks the selected row as having a nickname, starts a BindServiceTask and
 * shows the progress bar. Empty input only shows a toast asking for both.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

final class BindingConfirmListener implements
		DialogInterface.OnClickListener {

	private BindingServiceActivity activity;

	BindingConfirmListener(final BindingServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		// These fields must be set before the task is created, because BindServiceTask reads them
		// and captures selectedPosition.
		activity.pendingAccount = activity.accountEdit
				.getText().toString();
		activity.pendingPassword = activity.passwordEdit
				.getText().toString();
		if (activity.pendingAccount.length() > 0
				&& activity.pendingPassword.length() > 0) {
			activity.services.get(activity.selectedPosition)
					.setNicknameSet(true);
			activity.runTask(new BindServiceTask(activity));
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.serviceAdapter.notifyDataSetChanged();
		}
		else {
			Toast.makeText(activity, "请输入用户名和密码",
					Toast.LENGTH_SHORT).show();
		}
	}
}
