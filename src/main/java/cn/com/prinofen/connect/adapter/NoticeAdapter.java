/*
 * Shows friend request notices, kept in order by getCount through SortedListAdapter. Each row's
 * look comes from the notice type: 1 for accepted, 2 for ignored, 3 while a request is running,
 * and buttons for any other value. A button click finds its notice through the tag on the buttons'
 * parent, which getView sets only for rows showing buttons. The click sets type 3, submits a
 * NoticeActionTask and redraws the list. That task later sets type 1 or 2. Portraits use the same
 * state steps as the other list adapters.
 */
package cn.com.prinofen.connect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.prinofen.connect.R;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.Notice;
import cn.com.prinofen.connect.model.ResourceHolder;
import cn.com.prinofen.connect.ui.ListScrollCallback;
import cn.com.prinofen.connect.ui.TopLoadListener;
import cn.com.prinofen.connect.util.BitmapHelper;

import java.util.List;

/**
 * 通知显示的adapter
 *
 */
public final class NoticeAdapter extends SortedListAdapter implements View.OnClickListener, TopLoadListener, ListScrollCallback {
	private LayoutInflater inflater;
	/**
	 * Package-visible so NoticeActionTask can show toasts with it.
	 */
	Context context;
	private Bitmap defaultHead;
	private Handler handler;
	private boolean isLoading = false;

	public NoticeAdapter(Context context) {
		super(context);
		this.context = context;
		defaultHead = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.male_head);
		handler = new Handler();
		inflater = LayoutInflater.from(this.context);

	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position is the id.
		return position;
	}

	@Override
	public int compare(ResourceHolder item1, ResourceHolder item2) {
		Notice notice1 = (Notice) item1;
		Notice notice2 = (Notice) item2;

		// Notice counts 7 and 5 give 2, so the notice with count 7 compares greater. insertSorted
		// keeps a new notice only if its count is above the first row's count.
		return notice1.getCount() - notice2.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Notice row = (Notice) items.get(position);
		View retval;
		ProgressItemHolder holder;

		if (convertView != null && convertView.getTag() != null) {
			holder = (ProgressItemHolder) convertView.getTag();
			retval = convertView;

		} else {
			holder = new ProgressItemHolder();
			retval = inflater.inflate(R.layout.item_notice_list, null);
			holder.icon = (ImageView) retval.findViewById(R.id.notice_icon);
			holder.title = (TextView) retval.findViewById(R.id.notice_tip);
			holder.positiveButton = (Button) retval.findViewById(R.id.notice_accept);
			holder.negativeButton = (Button) retval.findViewById(R.id.notice_ignore);
			holder.subtitle = (TextView) retval.findViewById(R.id.notice_text_process);
			holder.progressBar = (ProgressBar) retval.findViewById(R.id.notic_ProgressBar);
			// A new row starts with the progress bar and status text hidden.
			holder.progressBar.setVisibility(View.GONE);
			holder.subtitle.setVisibility(View.GONE);
			holder.positiveButton.setText("同意");
			holder.negativeButton.setText("忽略");

			// The adapter listens to both buttons, and onClick tells them apart by view id.
			holder.positiveButton.setOnClickListener(this);
			holder.negativeButton.setOnClickListener(this);
			retval.setTag(holder);
		}
		holder.title.setText(row.getFriend().getNickname() + "请求加你为好友");

		switch (row.getType()) {
		case 1:

			holder.positiveButton.setVisibility(View.GONE);
			holder.negativeButton.setVisibility(View.GONE);
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText("已添加为好友");
			holder.progressBar.setVisibility(View.GONE);
			break;
		case 2:

			holder.positiveButton.setVisibility(View.GONE);
			holder.negativeButton.setVisibility(View.GONE);
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText("已忽略该请求");
			holder.progressBar.setVisibility(View.GONE);
			break;
		// Set by onClick while NoticeActionTask runs: the buttons are hidden and the progress bar
		// is shown.
		case 3:
			holder.positiveButton.setVisibility(View.GONE);
			holder.negativeButton.setVisibility(View.GONE);
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			// A recycled row may come from a handled notice, so the buttons come back.
			holder.positiveButton.setVisibility(View.VISIBLE);
			holder.negativeButton.setVisibility(View.VISIBLE);
			holder.subtitle.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			View parentBox = (View) holder.positiveButton.getParent();
			// onClick reads this tag from the clicked button's parent to find the notice.
			parentBox.setTag(row);
			break;
		}
		// A null portrait, a PrinofenException or a NullPointerException all show the default head.
		// A state 2 portrait is drawn scaled.
		ConnectResource icon = row.getFriend().getPortrait();
		// A recycled row shows the default head, not the previous friend's, until this one is cached.
		holder.icon.setImageBitmap(defaultHead);
		if (icon != null) {
			updateResourceState(icon);
			try {
				if (icon.getState() == 2) {
					Bitmap head;

					head = application.getResourceManager().loadBitmap(icon);

					if (head != null) {
						holder.icon.setImageBitmap(BitmapHelper.scale(head));
					}

				}
			} catch (PrinofenException | NullPointerException e) {

				holder.icon.setImageBitmap(defaultHead);
			}

		} else {
			holder.icon.setImageBitmap(defaultHead);
		}

		return retval;
	}

	/**
	 * Moves a portrait out of state 0 only: to 2 if it is cached, otherwise to 1. Downloads are
	 * started in onScrollStateChanged.
	 */
	private void updateResourceState(ConnectResource resource) {
		if (resource.getState() == 0) {
			if (application.getResourceManager().isAvailable(resource)) {
				resource.setState((byte) 2);
			} else {
				resource.setState((byte) 1);
			}
		}
	}

	@Override
	public void onScrollStateChanged(int state, int pos, int count) {

		// Visits the indices pos to pos+count-1 from last to first and skips indices past the end;
		// notices whose friend has no portrait are passed over.
		if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			while (count > 0) {
				if ((pos + count) > getCount()) {
					count--;
					continue;
				}

				ConnectResource icon = ((Notice) items.get(pos + (--count))).getFriend().getPortrait();
				if (icon != null) {
					updateResourceState(icon);
					if (icon.getState() == 1) {
						application.getResourceManager().requestDownload(icon);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getParent() instanceof View) {

			View parent = (View) v.getParent();
			// A parent without a notice tag makes the click do nothing.
			final Notice tempNotice = (Notice) parent.getTag();
			if (tempNotice != null) {
				switch (v.getId()) {

				// 点击同意
				case R.id.notice_accept:
					// Type 3 is set before the task is submitted, so the redraw shows the progress
					// bar. NoticeActionTask later sets type 1 or 2.
					tempNotice.setType((byte) 3);
					application.submitTask(new NoticeActionTask(NoticeAdapter.this, true, tempNotice));

					notifyDataSetChanged();

					break;

				// 点击忽略
				case R.id.notice_ignore:
					tempNotice.setType((byte) 3);

					application.submitTask(new NoticeActionTask(NoticeAdapter.this, false, tempNotice));

					notifyDataSetChanged();

					break;
				}
			}
		}
	}

	@Override
	public void onTopLoad(int pos) {

		String boundary = null;

		// Boundary stays null when the list is empty; otherwise it is the user id of the friend in
		// the notice at pos.
		if (items != null && items.size() > 0) {
			boundary = String.valueOf(((Notice) getItem(pos)).getFriend().getUserId());
		}
		List<Notice> newNotice = application.getApi().getNotices(boundary);
		if (newNotice != null && newNotice.size() >= 20) {
			items.size();
		}
		insertSorted(newNotice);
	}

}
