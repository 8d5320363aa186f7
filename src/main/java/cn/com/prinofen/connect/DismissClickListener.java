/*
 * Dialog button handler that dismisses the dialog it belongs to and does nothing else, whichever
 * button was pressed.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	private PrinofenConnectApplication application;

	DismissClickListener(final PrinofenConnectApplication application) {
		this.application = application;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
