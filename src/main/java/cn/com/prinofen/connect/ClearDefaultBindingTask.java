/*
 * Replaces the locally stored binding services with the services the API returns for "own". Only
 * category 1 entries are kept, and each is saved as enabled. It reaches the app through the
 * ConnectLoginTask's activity. A PrinofenException is printed and swallowed, so whoever runs this
 * gets no sign of failure.
 */
package cn.com.prinofen.connect;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.BindingService;

import java.util.List;

final class ClearDefaultBindingTask implements Runnable {

	private ConnectLoginTask host;

	ClearDefaultBindingTask(final ConnectLoginTask host) {
		this.host = host;
	}

	public final void run() {
		try {
			// The fetch comes before the clear, so a PrinofenException here leaves the stored
			// services untouched.
			final List<BindingService> services = host.activity
					.getPrinofenApp().getApi().getBindingServices("own");
			host.activity.getPrinofenApp().getLocalDataManager()
					.clearPrefs(BindingService.class);
			if (services != null && services.size() > 0) {
				for (final BindingService service : services) {
					if (service.getCategory() == 1) {
						service.setEnabled(true);
						host.activity.getPrinofenApp().getLocalDataManager()
								.saveItem(service);
					}
				}
			}
		}
		catch (final PrinofenException e) {
			e.printStackTrace();
		}
	}
}
