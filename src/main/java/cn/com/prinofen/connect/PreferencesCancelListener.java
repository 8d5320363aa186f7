/*
 * Click handler for a settings-screen dialog button; onClick is empty and the stored preferences
 * screen is never read.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;

final class PreferencesCancelListener implements DialogInterface.OnClickListener {
	private ConnectPreferences preferences;

	PreferencesCancelListener(ConnectPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
	}
}
