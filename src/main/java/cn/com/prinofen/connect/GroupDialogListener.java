/*
 * Click handler for a dialog on the activity group; the group is stored, but a click does nothing
 * here.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;

final class GroupDialogListener implements DialogInterface.OnClickListener {
	private PrinofenConnectActivityGroup group;

	GroupDialogListener(PrinofenConnectActivityGroup group) {
		this.group = group;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
	}
}
