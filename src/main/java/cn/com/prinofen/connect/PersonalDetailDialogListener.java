/*
 * Confirms a dialog on the personal detail screen by running a task chosen by a flag fixed at
 * construction. When deleteFriend is false it runs a friend-request task, and when true a
 * delete-friend task. In both cases the dialog is then dismissed.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;

final class PersonalDetailDialogListener implements DialogInterface.OnClickListener {
	private PersonnalDetailActivity activity;
	private final boolean deleteFriend;

	PersonalDetailDialogListener(PersonnalDetailActivity activity,boolean deleteFriend) {
		this.activity = activity;
		this.deleteFriend= deleteFriend;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		if (!this.deleteFriend) {
			this.activity.runTask(new FriendRequestTask(this.activity));
		} else if (this.deleteFriend) {
			this.activity.runTask(new DeleteFriendTask(this.activity));
		}
		dialogInterface.dismiss();
	}
}
