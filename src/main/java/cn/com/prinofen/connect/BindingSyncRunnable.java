package cn.com.prinofen.connect;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.BindingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BindingSyncRunnable implements Runnable {
	private StartActivity activity;

	BindingSyncRunnable(final StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			final List<BindingService> remoteBindings = this.activity.getPrinofenApp()
					.getApi().getBindingServices("own");
			final List<BindingService> localBindings = this.activity.getPrinofenApp()
					.getLocalDataManager().loadPrefs(BindingService.class);
			final Map<String, BindingService> previousBindings = new HashMap<String, BindingService>();
			final Map<String, BindingService> restBindings = new HashMap<String, BindingService>();
			// Only remote bindings with category 1 count as current.
			for (final BindingService binding : remoteBindings) {
				if (binding.getCategory() == 1) {
					restBindings.put(binding.getKey(), binding);
				}
			}
			// Removes local bindings that have no current remote counterpart, and records every
			// local key.
			for (final BindingService binding2 : localBindings) {
				previousBindings.put(binding2.getKey(), binding2);
				if (!restBindings.containsKey(binding2.getKey())) {
					this.activity.getPrinofenApp().getLocalDataManager().removeItem(
							binding2);
				}
			}
			// Saves category-1 bindings not yet known locally, marked enabled. Known ones keep
			// their stored state.
			for (final BindingService binding3 : remoteBindings) {
				if (binding3.getCategory() == 1
						&& !previousBindings.containsKey(binding3.getKey())) {
					binding3.setEnabled(true);
					this.activity.getPrinofenApp().getLocalDataManager().saveItem(
							binding3);
				}
			}
		} catch (PrinofenException e) {
			e.printStackTrace();
		}
	}

}
