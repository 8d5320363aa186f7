/*
 * Turns scroll gestures into a pull past the list's top or bottom edge. onScroll halves the finger
 * travel since the pull began, stores it in the list's shared pullDistance and scrolls the list by
 * it, limited by headerOffset or footerOffset. The pulling flag and pullStartY are shared with the
 * list, and a tap sets clickPending.
 */
package cn.com.prinofen.connect.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scrolls the list past its top or bottom edge while the user pulls, so the
 * header or footer can be revealed.
 */

final class PullGestureListener implements GestureDetector.OnGestureListener {

	private ConnectListView listView;

	PullGestureListener(ConnectListView listView) {
		this.listView = listView;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		int count = listView.getCount();
		// If a pull is in progress but the list is now away from both ends, the pull is dropped
		// and the scroll offset is reset.
		if (listView.pulling && first != 0 && last != count - 1) {
			listView.scrollTo(0, 0);
			listView.pulling = false;
			return false;
		} else {
			View topView = listView.getChildAt(first);
			if (!listView.pulling) {
				// pullStartY is taken only when a pull starts, so later events measure the total
				// travel from that point.
				listView.pullStartY = (int) e2.getRawY();
			}
			if (listView.topLoadTask != null && topView != null
					&& (listView.pullDistance < 0
							|| (first == 0 && topView.getTop() == 0 && distanceY < 0))) {
				// Example: a pull from rawY 500 to 600 gives -100, halved to -50. The list scrolls
				// by that unless it is below headerOffset.
				listView.pullDistance = listView.pullStartY
						- (int) e2.getRawY();
				listView.pullDistance = listView.pullDistance >> 1;
				listView.scrollTo(
						0,
						listView.pullDistance < listView.headerOffset ? listView.headerOffset
								: listView.pullDistance);
				listView.pulling = true;

				return true;
			} else if (last != 1 && last == count - 1) {
				View bottomView = listView.getChildAt(last - first);
				boolean canPullBottom = listView.pullDistance > 0
						|| (distanceY >= 0);
				// A bottom pull needs a load task, at least 10 items and the last row fully on
				// screen.
				if (listView.bottomLoadTask != null
						&& listView.itemCount >= 10 && bottomView != null
						&& bottomView.getBottom() <= listView.getHeight()
						&& canPullBottom) {
					listView.pullDistance = listView.pullStartY
							- (int) e2.getRawY();
					listView.pullDistance = listView.pullDistance >> 1;
					listView.scrollTo(
							0,
							listView.pullDistance > listView.footerOffset ? listView.footerOffset
									: listView.pullDistance);
					listView.pulling = true;
					return true;
				} else {
					listView.pulling = false;
					return false;
				}
			} else {
				listView.pulling = false;
				return false;
			}
		}

	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		listView.clickPending = true;
		return false;
	}

}
