package cn.com.prinofen.connect;

import android.content.DialogInterface;

final class ServicesChosenListener implements DialogInterface.OnClickListener {
	private PublishActivity activity;

	ServicesChosenListener(final PublishActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Shows how many of the activity's services are now enabled.
		this.activity.updateServiceCount(this.activity.bindingServices);
	}
}
