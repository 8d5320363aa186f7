/*
 * Shows the feeds of one topic, fetched with getTopicFeeds for the topicId given at construction
 * and held in the inherited items list, with compare ordering them by feed id. onRefresh merges in
 * what getTopicFeeds returns with no feed id, onBottomLoad appends the results for the feed at a
 * position, and getView binds each row, using the inner views when a feed's object is itself a
 * Feed. Pictures use the same 0, 1 and 2 cache states: getView shows cached ones or a loading
 * image, and onScrollStateChanged requests downloads for visible rows when scrolling stops.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prinofen.connect.R;
import cn.com.prinofen.connect.data.ResourceQueue;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.FeedContent;
import cn.com.prinofen.connect.model.ResourceHolder;
import cn.com.prinofen.connect.model.TopicResult;
import cn.com.prinofen.connect.ui.BottomLoadListener;
import cn.com.prinofen.connect.ui.ListScrollCallback;
import cn.com.prinofen.connect.ui.RefreshListener;
import cn.com.prinofen.connect.util.CommonUtils;

/**
 * Topic中的Feeds列表适配器
 */
public final class TopicFeedsAdapter extends SortedListAdapter
	implements RefreshListener, BottomLoadListener, ListScrollCallback {

	
	/**
	 * 根据资源项的缓存标志获得该项的缓存状态
	 * 状态：0 未检查，1 待下载，2 已缓存
	 * @param item 资源项
	 */
	private void markCacheState(ConnectResource item) {
		// A null resource is ignored, so callers can pass a possibly missing thumbnail or portrait
		// without checking first; only state 0 triggers a lookup.
		if (item != null){
			if (item.getState() == 0) {
				if (application.getResourceManager().isAvailable(item)) {
					item.setState((byte) 2);
				} else {
					item.setState((byte) 1);
				}
			}
		}
	}
	

	/**
	 * 话题的ID
	 */
	private String topicId;
	
	@Override
	public int compare(ResourceHolder lhs, ResourceHolder rhs) {
		Feed l = (Feed) lhs;
		Feed r = (Feed) rhs;
		return l.getFeedIdAsLong().compareTo(r.getFeedIdAsLong());
	}
	
	@Override
	public void onRefresh() {
		// The first argument is null here. A null result or feed list leaves items unchanged, and
		// nothing is cleared before the merge.
		TopicResult result = application.getApi().getTopicFeeds(null, topicId);
		if (result != null && result.getFeeds() != null) {
			insertSorted(result.getFeeds());
		}
	}
	
	@Override
	public void onScrollStateChanged(int scrollState, int firstVisible,
			int visibleCount) {
		//列表停止滚动时，重新改变图片的状态
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Visits the visible rows from last to first and skips positions past the end: with
			// firstVisible 0, visibleCount 4 and 2 items, 4 and 3 are skipped, then items 1 and 0
			// are visited.
			while (visibleCount > 0) {
				if ((firstVisible + visibleCount) > getCount()) {
					visibleCount --;
					continue;
				}
				
				visibleCount--;
				Feed feed = (Feed) getItem(firstVisible + visibleCount);
				// markCacheState below tolerates the null left here when the feed has no object.
				ConnectResource thumbnail = null;
				FeedContent feedObj = feed.getObject();
				if(feedObj != null){
					thumbnail = feedObj.getThumbnail();
				}
				markCacheState(thumbnail);
				if (thumbnail != null && thumbnail.getState() == 1) {
					application.getResourceManager().requestDownload(thumbnail);
					// Thumbnails are recorded in pendingResources by hash code; portraits are
					// requested but not recorded.
					pendingResources.put(thumbnail.hashCode(), thumbnail);
				}
				
				ConnectResource icon = feed.getAuthor().getPortraitResource();
				markCacheState(icon);
				if (icon != null && icon.getState() == 1) {
					application.getResourceManager().requestDownload(icon);
				}
			}
		}
	}
	
	@Override
	public void onBottomLoad(int position) {
		//获取更早的数据
		Feed feed = (Feed) getItem(position);
		// The id of the feed at position is passed along with topicId, so position must be a valid
		// index; results are appended with addItems, not sorted in.
		TopicResult result = application.getApi().getTopicFeeds(feed.getFeedId(), topicId);
		if (result != null && result.getFeeds() != null) {
			addItems(result.getFeeds());
		}
	}
	
	/**
	 * 布局填充器
	 */
	private LayoutInflater inflater;
	

	/**
	 * Starts with an empty ResourceQueue as items and decodes both bitmaps once, so every row can
	 * reuse them.
	 */
	public TopicFeedsAdapter(Context context, String topicId) {
		super(context);
		this.topicId = topicId;
		this.items = new ResourceQueue();
		inflater = LayoutInflater.from(context);
		maleHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.male_head);
		// loadImg must be decoded before the two heights below read it.
		loadImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.load_img);
		textPad = CommonUtils.dipToPx(context, 16f);
		subTextPad = CommonUtils.dipToPx(context, 8f);
		picLayoutHeight = loadImg.getHeight() + textPad;
		subPicLayoutHeight = loadImg.getHeight() + subTextPad;
		maxPicHeight = CommonUtils.dipToPx(context, 100f);
		maxSubPicHeight = CommonUtils.dipToPx(context, 100f);
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		Feed feed = (Feed)items.get(position);
		// Publish time in milliseconds serves as the row id, so feeds published in the same
		// millisecond share one.
		return feed.getPublishedMillis();
	}

	/** 默认头像 **/
	private Bitmap maleHead;
	/** 没有载入时显示的图片 **/
	private Bitmap loadImg;
	/** Feed文字上下间隔标尺 **/
	private int textPad;
	/** 内部Feet文字上下间隔标尺  **/
	private int subTextPad;
	/** 描述框的高度**/
	private int picLayoutHeight;
	/** 内部描述框的高度**/
	private int subPicLayoutHeight;
	/** 显示时图片允许的最大高度 **/
	private int maxPicHeight;
	private int maxSubPicHeight;
	
	/**
	 * Rewritten by getView for each row before it is read; it carries nothing between calls.
	 */
	private	boolean isForward = false;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedViewHolder holder = null;
		View view = convertView;
		// A row that has a tag reuses its holder; otherwise the layout is inflated, each view is
		// looked up once and the holder is stored as the tag.
		if (view != null && view.getTag() != null) {
			holder = (FeedViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.friend_feed_list_item, null);
			holder = new FeedViewHolder();
			holder.subLayout = view.findViewById(R.id.friend_feed_subLayout);
			holder.subContent = (TextView) view.findViewById(R.id.sub_friend_feed_content);
			holder.subPic = (ImageView) view.findViewById(R.id.sub_friend_feed_pic);
			holder.nick = (TextView) view.findViewById(R.id.friend_feed_user_nick);
			holder.portrait = (ImageView) view.findViewById(R.id.friend_feed_portrait);
			holder.content = (TextView) view.findViewById(R.id.friend_feed_content);
			holder.time = (TextView) view.findViewById(R.id.friend_feed_time);
			holder.source = (TextView) view.findViewById(R.id.friend_feed_source);
			holder.pic = (ImageView) view.findViewById(R.id.friend_feed_pic);
			holder.picLayout = (LinearLayout) view.findViewById(R.id.friend_feed_pic_layout);
			holder.subPicLayout = (LinearLayout) view.findViewById(R.id.friend_feed_sub_pic_layout);
			view.setTag(holder);
		}

		// A recycled row keeps its previous visibility, so all optional views start hidden and the
		// branches below reopen only what this feed uses.
		holder.subPic.setVisibility(View.GONE);
		holder.pic.setVisibility(View.GONE);
		holder.subPicLayout.setVisibility(View.GONE);
		holder.picLayout.setVisibility(View.GONE);
		holder.subLayout.setVisibility(View.GONE);
		Feed feed = (Feed) items.get(position);
		// As in onScrollStateChanged, a feed without a content object has no thumbnail.
		ConnectResource thumbnail = feed.getThumbnail();
		ConnectResource icon = feed.getAuthor().getPortraitResource();
		// An object that is itself a Feed marks a forward: the inner layout opens and its picture
		// views take the thumbnail.
		if (feed.getObject() instanceof Feed) {
			holder.subLayout.setVisibility(View.VISIBLE);
			if(thumbnail != null){
				holder.subPic.setVisibility(View.VISIBLE);
				holder.subPicLayout.setVisibility(View.VISIBLE);
			}
			isForward = true;
		} else {
			if (thumbnail != null) {
				holder.pic.setVisibility(View.VISIBLE);
				holder.picLayout.setVisibility(View.VISIBLE);
			}
			isForward = false;
		}
		
		holder.nick.setText(feed.getAuthor().getName());
		if (isForward){		
			holder.content.setText(feed.getSummaryText());
			holder.subContent.setText(feed.getObject().getSummaryText());
		}else{
			holder.content.setText(feed.getSummaryText());
		}
	
		if (thumbnail != null) {
			try {
				Bitmap bitmap = null;
				markCacheState(thumbnail);
				// State 2 loads the bitmap now; a null result hides the picture views again.
				if (thumbnail.getState() == 2) {
					if (isForward) {
						bitmap = application.getResourceManager().loadBitmap(thumbnail);
						if (bitmap != null) {
							holder.subPic.setImageBitmap(bitmap);
							int height = subTextPad + bitmap.getHeight();
							holder.subPicLayout.getLayoutParams().height = (height > maxSubPicHeight) ? maxSubPicHeight : height;
						} else {
							holder.subPic.setVisibility(View.GONE);
							holder.subPicLayout.setVisibility(View.GONE);
						}
					} else {
						bitmap = application.getResourceManager().loadBitmap(thumbnail);
						if (bitmap != null) {
							holder.pic.setImageBitmap(bitmap);
							// Height is padding plus bitmap height, capped: with textPad 32 px and
							// a 200 px cap, a 150 px bitmap gives 182 and a 300 px one gives 200.
							int height = textPad + bitmap.getHeight();
							holder.picLayout.getLayoutParams().height =  (height> maxPicHeight)? maxPicHeight : height;
						} else {
							holder.pic.setVisibility(View.GONE);
							holder.picLayout.setVisibility(View.GONE);
						}
					}
				} else {
					// State 1: the loading image shows at the precomputed height, and the download
					// is requested from onScrollStateChanged.
					if (isForward) {
						holder.subPic.setImageBitmap(loadImg);
						holder.subPicLayout.getLayoutParams().height = subPicLayoutHeight;
					} else {
						holder.pic.setImageBitmap(loadImg);
						holder.picLayout.getLayoutParams().height = picLayoutHeight;
					}
				}
			} catch (PrinofenException ex) {
				// Failures are only logged; time, source and portrait are still bound.
				Log.d("TopicFeedsAdapter", ex.getMessage());
			}
		}
		holder.time.setText(CommonUtils.formatRelativeTime(feed.getPublished()));

		if (feed.getSource() != null) {
			// A fixed label precedes the source title; a null source clears the text, so a
			// recycled row shows none.
			holder.source.setText("来自" + feed.getSource().getTitle());
		} else {
			holder.source.setText("");
		}
		
		// The portrait loads only when cached; otherwise the default head is used.
		if (icon != null) {
			markCacheState(icon);
			if (icon.getState() == 2) {
				try {
					Bitmap portrait = application.getResourceManager().loadBitmap(icon);
					holder.portrait.setBackgroundDrawable(new BitmapDrawable(portrait));
				} catch (PrinofenException ex) {
					Log.d("TopicFeedsAdapter", ex.getMessage());
				}
			} else {
				holder.portrait.setBackgroundDrawable(new BitmapDrawable(maleHead));
			}
		} else {
			holder.portrait.setBackgroundDrawable(new BitmapDrawable(maleHead));
		}

		return view;
	}
}
