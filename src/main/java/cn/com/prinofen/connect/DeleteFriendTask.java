/*
 * Asks the API to remove the friend shown in PersonnalDetailActivity and toasts the outcome, using
 * the same retry message for a false result and for an error. userInfo must already be loaded,
 * because its user id is read when the task runs.
 */
package cn.com.prinofen.connect;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.api.BackgroundTask;

public final class DeleteFriendTask extends BackgroundTask {

	private PersonnalDetailActivity activity;

	protected DeleteFriendTask(PersonnalDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return activity.application.getApi().removeFriend(
				activity.userInfo.getUserId());
	}

	@Override
	protected final void onError(final PrinofenException exception) {
		activity.showToast("删除失败,请重试");
	}

	@Override
	protected final void onResult(final Object result) {
		final Boolean removed = (Boolean) result;
		if (removed) {
			activity.showToast("已删除该好友。");
		}
		else {
			activity.showToast("删除失败,请重试");
		}
	}
}
