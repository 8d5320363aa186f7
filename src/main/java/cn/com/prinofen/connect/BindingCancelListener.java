/*
 * Dialog button handler whose onClick has no body, so pressing it changes neither the pending
 * fields nor any row of the held BindingServiceActivity.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;

final class BindingCancelListener implements
		DialogInterface.OnClickListener {

	private BindingServiceActivity activity;

	BindingCancelListener(final BindingServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		
	}
}
