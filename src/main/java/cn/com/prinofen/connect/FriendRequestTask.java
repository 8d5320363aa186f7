/*
 * Sends a friend request for the user shown on a person detail screen, with a greeting built from
 * the logged-in user's nickname. doInBackground maps the API's result string to a Boolean that is
 * true only for "200". onResult toasts success or a "failed, please retry" hint, and onError shows
 * the same retry hint.
 */
package cn.com.prinofen.connect;

import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.error.PrinofenException;

public final class FriendRequestTask extends BackgroundTask {
	private PersonnalDetailActivity personActivity;

	protected FriendRequestTask(final PersonnalDetailActivity activity) {
		this.personActivity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		Boolean sent = true;
		String resultString = this.personActivity.application.getApi()
				.addFriend(this.personActivity.userInfo.getUserId(),
						"你好，我是"
								+ this.personActivity.application.getLoginInfo().getNickname()
								+ "想加你为好友");
		// Any other string, including an empty one, counts as a failed request.
		if (resultString.equals("200")) {
			sent = true;
		} else {
			sent = false;
		}
		return sent;
	}

	@Override
	protected final void onError(PrinofenException e) {
		this.personActivity.showToast("发送申请失败,请重试");
	}

	@Override
	protected final void onResult(Object result) {
		if ((Boolean) result) {
			this.personActivity.showToast("已向该好友发出申请。");
		} else {
			this.personActivity.showToast("发送申请失败,请重试");
		}

	}
}
