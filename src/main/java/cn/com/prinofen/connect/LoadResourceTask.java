package cn.com.prinofen.connect;

import android.util.Log;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.ConnectTarget;
import cn.com.prinofen.connect.api.BackgroundTask;

/**
 * Fetches the connect target when the group starts.
 */
final class LoadResourceTask extends BackgroundTask {

	private PrinofenConnectActivityGroup group;

	LoadResourceTask(final PrinofenConnectActivityGroup group) {
		this.group = group;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		group.updateInfo = group.app.getApi().getSysConfig();
		return group.updateInfo;
	}

	@Override
	protected final void onError(final PrinofenException exception) {
		Log.d("PrinofenConnectActivityGroup", exception.describe());
	}

	@Override
	protected final void onResult(final Object result) {
		final ConnectTarget target = (ConnectTarget) result;
		// A target version above 15 triggers dialog 99. A null target skips it.
		if (target != null
				&& 15 < target
						.getVersion()) {
			group.showDialog(99);
		}

		// The stored resource's address is compared by hashCode. With no stored resource or
		// address, oldHash stays 0.
		final ConnectResource resource = (ConnectResource) group.app
				.getLocalDataManager().createItem(ConnectResource.class);
		int oldHash = 0;
		if (resource != null && resource.getUrl() != null) {
			oldHash = resource.getUrl().hashCode();
		}
		// Reload happens only for a non-empty new start page URL whose hash differs from the stored one.
		if (target != null && target.getStartPageUrl() != null
				&& !"".equals(target.getStartPageUrl())
				&& oldHash != target.getStartPageUrl().hashCode()) {
			group.reloadTarget();
		}
	}
}
