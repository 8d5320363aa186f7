package cn.com.prinofen.connect;

import android.content.DialogInterface;

/**
 * Confirm button of the "new version" dialog: starts the download of the new version.
 */
final class UpgradeConfirmListener implements DialogInterface.OnClickListener {

	private MoreActivity activity;

	UpgradeConfirmListener(final MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		PrinofenConnectActivityGroup.downloadUpgrade(activity.app, activity.updateInfo);
	}
}
