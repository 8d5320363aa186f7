package cn.com.prinofen.connect.adapter;

import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.BindingService;

/**
 * 解除绑定任务
 * 
 *
 */
public final class UnbindTask extends BackgroundTask {
	
	private BindingServiceAdapter activity;
	
	protected UnbindTask(BindingServiceAdapter activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The selected service is read when the task runs, so selectedIndex must stay unchanged
		// until onResult has finished.
		return activity.app.getApi().unbindService(activity.services.get(activity.selectedIndex).getServiceId());
	}

	@Override
	protected final void onError(PrinofenException exception) {
		activity.showToast("解绑失败,请重试");
	}

	@Override
	protected final void onResult(Object result) {
		
		String ret = (String)result;
		// Only the exact string "true" counts as success; null or any other reply shows the
		// failure toast.
		if (ret != null && ret.equals("true")) {
			activity.app.getLocalDataManager().removeItem(activity.services.get(activity.selectedIndex));
			activity.showToast("解绑成功");
			
			// Xauth services stay in the list with their nickname cleared. Other services are
			// removed from the list, which shifts every later index down by one.
			if (activity.services.get(activity.selectedIndex).isXauth()) {
				activity.services.get(activity.selectedIndex).setNicknameSet(false);
				activity.services.get(activity.selectedIndex).setWebNickname("");
			} else { 
				activity.services.remove(activity.selectedIndex);
			}
			
			activity.notifyDataSetChanged();
		} else {
			activity.showToast("解绑失败,请重试");
		}
			
	}
}
