/*
 * Shows the friends of one group. onRefresh fetches them with getFriends(groupId) and appends them
 * with addItems. When the group id equals the logged-in user's id, it also replaces every locally
 * stored Friend with the fetched list. Portraits follow the same states as the other adapters:
 * getView turns state 0 into 1 or 2 and draws a scaled cached image for state 2.
 * onScrollStateChanged requests downloads for visible rows in state 1 once scrolling stops.
 */
package cn.com.prinofen.connect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.FriendsListActivity;
import cn.com.prinofen.connect.R;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.Friend;
import cn.com.prinofen.connect.ui.ListScrollCallback;
import cn.com.prinofen.connect.ui.RefreshListener;
import cn.com.prinofen.connect.util.BitmapHelper;

import java.util.List;

/**
 * 好友列表的Adapter类
 * 
 *
 */
public final class FriendsListAdapter extends BaseFeedAdapter implements RefreshListener, ListScrollCallback {
	private LayoutInflater inflater;
	private Context context;
	private Bitmap defaultHead;
	private PrinofenConnectApplication app;
	/**
	 * Compared with the logged-in user id to decide whether a refresh also rewrites the local
	 * Friend table.
	 */
	private String groupId;

	public FriendsListAdapter(Context ctx, String groupId) {
		super(ctx);
		this.context = ctx;
		this.inflater = LayoutInflater.from(context);
		// The context must be a FriendsListActivity, or this cast throws ClassCastException.
		app = (PrinofenConnectApplication) ((FriendsListActivity) context).getApplication();
		this.defaultHead = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.male_head);
		this.groupId = groupId;
	}

	/**
	 * Moves a portrait out of state 0 only: to 2 if it is cached, otherwise to 1. Downloads are
	 * started by onScrollStateChanged.
	 */
	private void updateResourceState(ConnectResource resource) {
		if (resource.getState() == 0) {
			if (app.getResourceManager().isAvailable(resource)) {
				resource.setState((byte) 2);
			} else {
				resource.setState((byte) 1);
			}
		}
	}

	/**
	 * 从服务器拉取好友列表数据
	 */
	@Override
	public void onRefresh() {
		List<Friend> friends = app.getApi().getFriends(groupId);
		// A null or empty result leaves both the list and the local store unchanged.
		if (friends != null && friends.size() > 0) {
			addItems(friends);

			// 将好友写入到数据库
			if (groupId.equals(app.getLoginInfo().getUserId())) {
				app.getLocalDataManager().deleteAll(Friend.class);
				app.getLocalDataManager().insertAll(friends);
			}
		}

	}

	@Override
	public void onScrollStateChanged(int state, int pos, int count) {

		if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Same walk as in CommentAdapter: with pos 4, count 2 and 5 rows, index 5 is skipped
			// and only index 4 is handled.
			while (count > 0) {
				if ((pos + count) > getCount()) {
					count--;
					continue;
				}

				ConnectResource resource = ((Friend) getItem(pos + (--count))).getPortrait();
				// Friends without a portrait are skipped.
				if (resource != null) {
					updateResourceState(resource);
					if (resource.getState() == 1) {
						app.getResourceManager().requestDownload(resource);
					}
				}
			}
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final Friend row = (Friend) items.get(position);
		View retval;

		FriendViewHolder holder;

		if (convertView != null && convertView.getTag() != null) {
			holder = (FriendViewHolder) convertView.getTag();
			retval = convertView;

		}

		else {
			holder = new FriendViewHolder();
			retval = inflater.inflate(R.layout.item_friendslist, null);
			holder.avatar = (ImageView) retval.findViewById(R.id.item_friendslist_icon);
			holder.name = (TextView) retval.findViewById(R.id.item_friendslist_name);
			retval.setTag(holder);

		}
		holder.name.setText(row.getNickname());

		// 设置默认AVATAR
		if (row != null) {
			// The default head is set first, so a recycled row never keeps the previous friend's
			// avatar, and a friend with no portrait still gets one.
			holder.avatar.setImageBitmap(defaultHead);

		}

		ConnectResource icon;
		if (row.getPortrait() != null) {
			icon = row.getPortrait();
		} else {
			icon = null;
		}
		if (icon != null) {
			updateResourceState(icon);

			// A state 2 portrait is drawn scaled with BitmapHelper; a PrinofenException while
			// loading falls back to the default head.
			try {
				if (icon.getState() == 2) {
					Bitmap head;

					head = app.getResourceManager().loadBitmap(icon);

					if (head != null) {
						holder.avatar.setImageBitmap(BitmapHelper.scale(head));
					}

				} else {
					holder.avatar.setImageBitmap(defaultHead);
				}
			} catch (PrinofenException e) {

				holder.avatar.setImageBitmap(defaultHead);
			}

		}
		return retval;
	}

}
