/*
 * Reconciles the locally stored binding services with the server's list of the user's own
 * bindings. Only category 1 remote bindings count. Local entries whose key is absent from them are
 * removed, and remote ones whose key is not yet stored are saved enabled. Keys already stored are
 * left as they are, so their local settings survive. A PrinofenException from any step is printed
 * and ends the sync.
 */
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
			// Keys of every locally stored binding, whatever its category; used to skip remote
			// entries that are already saved.
			final Map<String, BindingService> previousBindings = new HashMap<String, BindingService>();
			final Map<String, BindingService> currentBindings = new HashMap<String, BindingService>();
			for (final BindingService binding : remoteBindings) {
				if (binding.getCategory() == 1) {
					currentBindings.put(binding.getKey(), binding);
				}
			}
			for (final BindingService localBinding : localBindings) {
				previousBindings.put(localBinding.getKey(), localBinding);
				if (!currentBindings.containsKey(localBinding.getKey())) {
					this.activity.getPrinofenApp().getLocalDataManager().removeItem(
							localBinding);
				}
			}
			for (final BindingService remoteBinding : remoteBindings) {
				// Example: remote keys A and B (both category 1), local A and C: C is removed, B
				// is saved enabled, and A keeps its stored state.
				if (remoteBinding.getCategory() == 1
						&& !previousBindings.containsKey(remoteBinding.getKey())) {
					remoteBinding.setEnabled(true);
					this.activity.getPrinofenApp().getLocalDataManager().saveItem(
							remoteBinding);
				}
			}
		} catch (PrinofenException e) {
			e.printStackTrace();
		}
	}

}
