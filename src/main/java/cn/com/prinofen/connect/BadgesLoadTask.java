/*
 * Fetches a user's badge list through the API and fills the badges activity's grid with it.
 * doInBackground returns the API list when the activity has a user id and an empty list otherwise.
 * onResult merges that list into the activity's badges, rebuilds the grid adapter and switches to
 * the empty text when nothing is there. onError toasts the exception's description.
 */
package cn.com.prinofen.connect;

import android.view.View;
import android.widget.Toast;

import cn.com.prinofen.connect.adapter.BadgeAdapter;
import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.error.PrinofenException;

import java.util.ArrayList;
import java.util.List;

public final class BadgesLoadTask extends BackgroundTask {
	private BadgesActivity badgesActivity;

	protected BadgesLoadTask(final BadgesActivity activity) {
		this.badgesActivity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		List badgeResults = new ArrayList();
		// With no user id the empty list is returned, so onResult still builds an adapter and can
		// show the empty view.
		if (badgesActivity.userId != null) {
			badgeResults = badgesActivity.app.getApi().getHonorList(
					badgesActivity.userId);
		}
		return badgeResults;
	}

	@Override
	protected final void onError(PrinofenException e) {
		Toast.makeText(badgesActivity, e.describe(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected final void onResult(Object resultObject) {
		List results = (List) resultObject;
		if (results != null) {
			// Inserts at the front, so badges already in the list stay after the new ones instead
			// of being replaced.
			badgesActivity.badges.addAll(0, results);
			badgesActivity.badgesAdapter = new BadgeAdapter(badgesActivity,
					badgesActivity.badges);
			badgesActivity.gridView.setAdapter(badgesActivity.badgesAdapter);
			// With zero badges after the merge, the grid falls back to the empty text and the
			// loading bar is hidden; when badges exist, the loading bar is not touched here.
			if (badgesActivity.badges == null
					|| badgesActivity.badges != null
					&& badgesActivity.badges.size() == 0) {
				badgesActivity.gridView
						.setEmptyView(badgesActivity.emptyText);
				badgesActivity.emptyText.setVisibility(View.VISIBLE);
				badgesActivity.loadingBar.setVisibility(View.GONE);
			}
			badgesActivity.badgesAdapter.notifyDataSetChanged();
		}

	}

}
