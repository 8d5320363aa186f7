/*
 * Binds the service row confirmed in the dialog using the activity's pending account and password,
 * then updates that row and the list. doInBackground calls the API's bindService and sets the
 * row's nickname flag from whether the response reports creation. onResult enables and saves the
 * row only when the service carries a non-empty web nickname, and otherwise shows the failure
 * toast. Both steps index activity.services with the position captured in the constructor, so the
 * list must keep its order while the task runs.
 */
package cn.com.prinofen.connect;

import android.view.View;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.BindingService;
import cn.com.prinofen.connect.model.ResponseParser;
import cn.com.prinofen.connect.api.BackgroundTask;

import com.mobclick.android.MobclickAgent;

public final class BindServiceTask extends BackgroundTask {
	private BindingServiceActivity activity;

	// The row confirmed in the dialog; selectedPosition moves when another row is tapped.
	private int position;

	protected BindServiceTask(BindingServiceActivity activity) {
		this.activity = activity;
		this.position = activity.selectedPosition;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String id = activity.services.get(position)
				.getServiceId();
		ResponseParser responseParser = activity.app.getApi().bindService(id,
				activity.pendingAccount, activity.pendingPassword);
		BindingService service = null;
		// A null parser, or one that is not created, returns null, which onResult treats as a
		// failure.
		if ((responseParser != null) && (responseParser.isCreated())) {
			service = (BindingService) responseParser.getResult();

			activity.services.get(position).setNicknameSet(
					true);
			String nickname = service.getWebNickname();
			activity.services.get(position).setWebNickname(
					nickname);
		} else {
			activity.services.get(position)
					.setNicknameSet(false);
		}
		return service;
	}

	@Override
	protected final void onError(PrinofenException exception) {
		activity.showToast("绑定失败,请重新绑定");
		MobclickAgent.onEvent(activity, "binding_service_error", exception.getMessage());
	}

	@Override
	protected final void onResult(Object result) {
		BindingService service = (BindingService) result;

		if (service != null) {
			// A service with a null or empty web nickname is reported as a failure, the same as a
			// null result.
			if((service.getWebNickname() == null || service.getWebNickname().equals(""))){
				//prompt binding failed
				activity.showToast("绑定失败,请重新绑定");
			}else{
				//get nickname success
				BindingService temp = activity.services.get(position);
				temp.setEnabled(true);
				// Only the success path enables the row and persists it through the local data
				// manager.
				activity.app.getLocalDataManager().saveItem(temp);
				
				MobclickAgent.onEvent(activity, "binding_service",	activity.services.get(position)
								.getDescription());
				activity.showToast("绑定成功!");
			}

		} else {
			activity.showToast("绑定失败,请重新绑定");
		}

		// Runs on every outcome, so the list redraws and the progress bar shown by
		// BindingConfirmListener is hidden.
		activity.serviceAdapter.notifyDataSetChanged();
		activity.progressBar.setVisibility(View.GONE);
	}
}
