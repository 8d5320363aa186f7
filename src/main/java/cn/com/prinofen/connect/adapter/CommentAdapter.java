/*
 * Shows the comments of one Feed, kept in order by comment id through SortedListAdapter. onRefresh
 * and onTopLoad both fetch with boundary 0L and merge through insertSorted, while onBottomLoad
 * fetches relative to the comment at the given position and appends with addItems. getView only
 * moves a portrait out of state 0 and never downloads. onScrollStateChanged, when scrolling stops,
 * requests downloads for visible rows whose portraits are in state 1, and rows draw the cached
 * image once the state is 2.
 */
package cn.com.prinofen.connect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.connect.R;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.Comment;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.ResourceHolder;
import cn.com.prinofen.connect.ui.BottomLoadListener;
import cn.com.prinofen.connect.ui.ListScrollCallback;
import cn.com.prinofen.connect.ui.RefreshListener;
import cn.com.prinofen.connect.ui.TopLoadListener;
import cn.com.prinofen.connect.util.CommonUtils;

/**
 * 消息评论列表的Adapter类
 * 
 *
 */
public final class CommentAdapter extends SortedListAdapter implements RefreshListener, TopLoadListener,
		BottomLoadListener, ListScrollCallback {

	private LayoutInflater inflater;
	private Bitmap defaultHead;
	/**
	 * Feed whose id is sent with every comment request.
	 */
	private Feed feed;
	
	public CommentAdapter(Context context, Feed feed) {
		super(context);
		this.feed = feed;
		this.inflater = LayoutInflater.from(context);
		this.defaultHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.male_head);
	}
	
	/**
	 * Moves a resource out of state 0 only: to 2 if it is already cached, otherwise to 1. It never
	 * downloads anything; onScrollStateChanged starts downloads for state 1.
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

	/**
	 * With insertSorted, only fetched comments whose id is greater than the current first row's id
	 * are added.
	 */
	@Override
	public int compare(ResourceHolder item1, ResourceHolder item2) {
		Comment comment1 = (Comment) item1;
		Comment comment2 = (Comment) item2;
		
		// Orders by id: comment 105 compares greater than comment 100.
		return Long.compare(comment1.getCommentId(), comment2.getCommentId());
	}

	@Override
	public void onRefresh() {
		// Sends the same request as onTopLoad; any comment whose id is not above the first row's
		// id is dropped by insertSorted.
		insertSorted(application.getApi().getCommentListForFeed(feed.getFeedId(), 0L));
	}
	
	@Override
	public void onTopLoad(int top) {
		insertSorted(application.getApi().getCommentListForFeed(feed.getFeedId(), 0L));
	}
	
	@Override
	public void onScrollStateChanged(int state, int pos, int count) {
		
		// Visits the indices pos to pos+count-1 from last to first, skipping those past the end.
		// Example: pos 10, count 3, 12 rows: 13 > 12 drops count to 2, then indices 11 and 10 are
		// handled.
		if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			while (count > 0) {
				if ((pos + count) > getCount()) {
					count--;
					continue;
				}
				
				// Because count is decremented before indexing, the index is pos plus the new
				// count.
				ConnectResource icon = ((Comment) items.get(pos + (--count))).getUserPortrait();
				updateResourceState(icon);
				if (icon.getState() == 1) {
					application.getResourceManager().requestDownload(icon);
				}
			}
		}
	}
	
	/**
	 * 已到达底部，引发加载更多评论操作
	 */
	@Override
	public void onBottomLoad(int lastPosition) {
		Log.d("lastPosition---", lastPosition+"");
		// lastPosition must be a valid row index; the next page is requested relative to that
		// comment's id and appended.
		Comment comment = (Comment)items.get(lastPosition);
		
		addItems(application.getApi().getCommentListForFeed(feed.getFeedId(), comment.getCommentId()));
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
		// Uses the comment id, so ids stay the same when rows are inserted above.
		return ((Comment) items.get(position)).getCommentId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment row = (Comment) items.get(position);
		
		SelectionHolder holder;
		View retval;
		if (convertView != null && convertView.getTag() != null) {
			holder = (SelectionHolder) convertView.getTag();
			retval = convertView;
		} else {
			retval = inflater.inflate(R.layout.comment_list_item, null);
			holder = new SelectionHolder(this);
			holder.title = (TextView) retval.findViewById(R.id.comment_author_nick);
			holder.icon = (ImageView) retval.findViewById(R.id.comment_author_portrait);
			holder.summary = (TextView) retval.findViewById(R.id.comment_content);
			holder.time = (TextView)retval.findViewById(R.id.feed_time);
			// Storing the holder as the tag lets a recycled view skip inflation and the
			// findViewById lookups.
			retval.setTag(holder);
		}
		
		holder.title.setText(row.getUserName());
		// The title view carries the author's user id as its tag.
		holder.title.setTag(row.getUserId());
		holder.summary.setText(row.getSummaryText());
		holder.time.setText(CommonUtils.formatRelativeTime(row.getPublishTime()));
		

		// Only sets the state; downloads for state 1 are started from onScrollStateChanged.
		updateResourceState(row.getUserPortrait());
		if (row.getUserPortrait().getState() == 2) {
			try {
				Bitmap head = application.getResourceManager().loadBitmap(row.getUserPortrait());
				// A null bitmap falls back to the default head.
				if (head != null) {
					holder.icon.setBackgroundDrawable(new BitmapDrawable(head));
				} else {
					holder.icon.setBackgroundDrawable(new BitmapDrawable(defaultHead));
				}
			} catch (PrinofenException e) {
				e.printStackTrace();
			}
		} else {
			holder.icon.setBackgroundDrawable(new BitmapDrawable(defaultHead));
		}
		
		return retval;
	}
}
