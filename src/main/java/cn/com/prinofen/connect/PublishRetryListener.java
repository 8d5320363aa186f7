package cn.com.prinofen.connect;

import android.content.DialogInterface;

final class PublishRetryListener implements DialogInterface.OnClickListener {
	private PublishActivity activity;

	PublishRetryListener(final PublishActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Retries binding with the services list currently held by the activity.
		this.activity.updateServiceCount(this.activity.bindingServices);
	}
}
