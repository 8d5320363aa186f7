package cn.com.prinofen.connect;

import android.content.DialogInterface;

final class PersonalDetailDialogListener implements DialogInterface.OnClickListener {
	private PersonnalDetailActivity activity;
	private final boolean isRegisterFlow;

	PersonalDetailDialogListener(PersonnalDetailActivity activity,boolean isRegisterFlow) {
		this.activity = activity;
		this.isRegisterFlow= isRegisterFlow;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// false queues a FriendRequestTask, true a DeleteFriendTask; exactly one runs.
		if (!this.isRegisterFlow) {
			FriendRequestTask prinofenTask = new FriendRequestTask(this.activity);
			this.activity.runTask(prinofenTask);
		} else if (this.isRegisterFlow) {
			DeleteFriendTask friendPrinofenTask = new DeleteFriendTask(
					this.activity);
			this.activity.runTask(friendPrinofenTask);
		}
		// The dialog is dismissed after either task is queued.
		dialogInterface.dismiss();
	}
}
