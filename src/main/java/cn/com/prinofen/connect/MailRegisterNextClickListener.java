/*
 * Click handler that opens MailRegisterOkActivity from MailRegisterActivity with a plain intent.
 * It passes no extras, runs no checks and leaves the current screen open.
 */
package cn.com.prinofen.connect;

import android.content.Intent;
import android.view.View;

final class MailRegisterNextClickListener implements View.OnClickListener {

	private MailRegisterActivity activity;

	MailRegisterNextClickListener(final MailRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		Intent intent = new Intent();
		intent.setClass(activity, MailRegisterOkActivity.class);
		activity.startActivity(intent);
	}
}
