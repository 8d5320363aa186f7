/*
 * Unbinds the service at the adapter's selectedIndex, calling unbindService with its id in the
 * background. A result string "true" removes the service from local storage. An xauth service then
 * has its nickname cleared and stays in the list, and any other service is removed from the list;
 * the list redraws either way. Any other result, or an error, shows a retry toast. selectedIndex
 * is read again in onResult, so it must not change while the task runs.
 */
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
	
	private BindingServiceAdapter adapter;
	
	protected UnbindTask(BindingServiceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return adapter.app.getApi().unbindService(adapter.services.get(adapter.selectedIndex).getServiceId());
	}

	@Override
	protected final void onError(PrinofenException exception) {
		adapter.showToast("解绑失败,请重试");
	}

	@Override
	protected final void onResult(Object result) {
		
		String ret = (String)result;
		// Only the exact string "true" counts as success; null or any other string shows the
		// failure toast.
		if (ret != null && ret.equals("true")) {
			adapter.app.getLocalDataManager().removeItem(adapter.services.get(adapter.selectedIndex));
			adapter.showToast("解绑成功");
			
			if (adapter.services.get(adapter.selectedIndex).isXauth()) {
				adapter.services.get(adapter.selectedIndex).setNicknameSet(false);
				adapter.services.get(adapter.selectedIndex).setWebNickname("");
			} else { 
				adapter.services.remove(adapter.selectedIndex);
			}
			
			adapter.notifyDataSetChanged();
		} else {
			adapter.showToast("解绑失败,请重试");
		}
			
	}
}
