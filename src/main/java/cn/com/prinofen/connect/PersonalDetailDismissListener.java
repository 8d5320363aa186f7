/*
 * Dialog button handler that only dismisses its dialog; the stored activity is never read.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;

// 关闭对话框
final class PersonalDetailDismissListener implements DialogInterface.OnClickListener {
	private PersonnalDetailActivity activity;

	PersonalDetailDismissListener(PersonnalDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
