/*
 * Loads a user profile for PersonnalDetailActivity and fills its header views. doInBackground
 * fetches by the activity's userId, or by the logged-in user's id when that is null, and keeps the
 * nickname as userName. onResult stores the profile as activity.userInfo, counts the finished
 * load, then sets the name, id, counts, location, signature and buttons, and shows or downloads
 * the portrait. A missing province, city or signature is replaced by a placeholder written onto
 * the UserInfo itself. A null result only clears activity.userInfo.
 */
package cn.com.prinofen.connect;

import android.view.View;
import android.widget.Toast;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.UserInfo;
import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.util.BitmapHelper;
import cn.com.prinofen.connect.util.CommonUtils;

public final class UserInfoLoadTask extends BackgroundTask {

	private PersonnalDetailActivity activity;

	protected UserInfoLoadTask(PersonnalDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		UserInfo userInfo = null;
		// A null userId means the activity is showing the logged-in user.
		if (activity.userId == null) {
			userInfo = activity.application.getApi().getUserInfo(
					activity.application.getLoginInfo().getUserId());
		}
		else {
			userInfo = activity.application.getApi().getUserInfo(
					activity.userId);
		}

		if (userInfo != null) {
			activity.userName = userInfo.getNickname();
		}
		return userInfo;
	}

	@Override
	protected final void onError(final PrinofenException exception) {
		Toast.makeText(activity, exception.describe(), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected final void onResult(final Object result) {
		activity.userInfo = (UserInfo) result;
		if (activity.userInfo != null) {
			// This load is counted before onTaskFinished checks whether all three are done.
			activity.finishedLoads++;
			PersonnalDetailActivity.onTaskFinished(activity, activity.finishedLoads);

			if (activity.userInfo.getNickname() != null) {
				activity.nameView.setText(activity.userInfo.getNickname()
						.toString());
			}
			activity.prinofenIdView.setText("飞信号：" + activity.userInfo.getPrinofenId());

			activity.feedButton.setText("动态\n…");
			activity.closeFriendsButton.setText("好友\n"
					+ activity.userInfo.getBuddyCount());
			activity.badgesButton.setText("服务\n"
					+ activity.userInfo.getAchievementCount());
			
			// The string "null" is handled the same as a null reference, so province and city
			// never appear as the word null.
			if (activity.userInfo.getProvince() == null || "null".equals(activity.userInfo.getProvince())) {
				activity.userInfo.setProvince("省份");
			}
			if (activity.userInfo.getCity() == null || "null".equals(activity.userInfo.getCity())) {
				activity.userInfo.setCity("城市");
			}
			// With no signature, the constellation is shown instead. The placeholder "星座" is used
			// when there is no birthday in year-month-day form.
			if (activity.userInfo.getSignature() == null) {
				if (activity.userInfo.getBirthday() != null
						&& activity.userInfo.getBirthday().matches("\\d+-\\d{1,2}-\\d{1,2}")) {
					String[] strs = activity.userInfo.getBirthday().split("-");
					// The regex guarantees three numeric parts, so the split yields a month and a
					// day: for 1990-3-21, month 3 and day 21 go to getConstellation.
					int month = Integer.valueOf(strs[1]);
					int day = Integer.valueOf(strs[2]);
					String sign = "星座";
					// A zero month or day, as in 0-0-0, keeps the placeholder.
					if (month != 0 && day != 0) {
						sign = CommonUtils.getConstellation(month, day);
					}
					activity.userInfo.setSignature(sign);
				}
				else {
					activity.userInfo.setSignature("星座");
				}
			}
			activity.infoView.setText(activity.userInfo.getProvince() + " "
					+ activity.userInfo.getCity() + "\n"
					+ activity.userInfo.getSignature());

			// The buttons are enabled only once a profile has loaded.
			activity.settingButton.setEnabled(true);
			activity.feedButton.setEnabled(true);
			activity.closeFriendsButton.setEnabled(true);
			activity.badgesButton.setEnabled(true);
			// Prinofen id "0" hides the settings button.
			if ("0".equals(activity.userInfo.getPrinofenId())) {
				activity.settingButton.setVisibility(View.GONE);
			}

			try {
				if (activity.userInfo.getPortrait() != null) {
					final ConnectResource resource = activity.userInfo
							.getPortrait();
					// A new portrait is classified once: state 2 when the resource manager reports
					// it available, and 1 otherwise.
					if (resource != null && resource.getState() == ConnectResource.STATE_NEW) {
						if (activity.application.getResourceManager().isAvailable(
								resource)) {
							resource.setState((byte) 2);
						}
						else {
							resource.setState((byte) 1);
						}
					}
					// State 2 loads the bitmap now, and any other state requests a download
					// instead.
					if (activity.userInfo.getPortrait().getState() == 2) {
						activity.iconView.setImageBitmap(activity.application
										.getResourceManager().loadBitmap(
												activity.userInfo.getPortrait()));
					}
					else {
						activity.application.getResourceManager().requestDownload(
								activity.userInfo.getPortrait());
					}
				}
			}
			catch (PrinofenException e) {
				// Failures while loading the portrait are printed and skipped, so the rest of the
				// profile stays on screen.
				e.printStackTrace();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
