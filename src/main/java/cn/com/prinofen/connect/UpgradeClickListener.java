package cn.com.prinofen.connect;

import android.content.DialogInterface;

/**
 * "现在升级" of the group's upgrade dialog: starts the download of the new version.
 */
final class UpgradeClickListener implements DialogInterface.OnClickListener {
	private PrinofenConnectActivityGroup group;

	UpgradeClickListener(PrinofenConnectActivityGroup group) {
		this.group = group;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		PrinofenConnectActivityGroup.downloadUpgrade(group.app, group.updateInfo);
	}
}
