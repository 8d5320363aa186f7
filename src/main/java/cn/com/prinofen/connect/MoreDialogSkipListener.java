/*
 * Dialog button handler for MoreActivity with an empty onClick, so the click does nothing to the
 * activity.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;

final class MoreDialogSkipListener implements
		DialogInterface.OnClickListener {

	private MoreActivity activity;

	MoreDialogSkipListener(final MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		
	}
}
