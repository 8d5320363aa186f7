/*
 * Click handler from BtnTemplateActivity that opens PublishActivity with no extras, unlike the
 * reply and comment paths, which also pass a PublishType.
 */
package cn.com.prinofen.connect;

import android.content.Intent;
import android.view.View;

final class PublishClickListener implements View.OnClickListener {

	private BtnTemplateActivity activity;

	PublishClickListener(final BtnTemplateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		Intent intent = new Intent();
		intent.setClass(activity, PublishActivity.class);
		activity.startActivity(intent);
	}
}
