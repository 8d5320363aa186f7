/*
 * Shows feeds that mention the user, fetched with getAtMeFeeds and held in the inherited items
 * list, with compare ordering them by feed id. onTopLoad fetches since the feed at a position,
 * onBottomLoad pages back by time, and getView binds each row, using the inner views when a feed's
 * object is itself a Feed. markCacheState labels pictures 0, 1 or 2. getView shows cached pictures
 * or a loading image, and onScrollStateChanged requests downloads for visible rows once scrolling
 * stops.
 */
package cn.com.prinofen.connect.adapter;

import android.content.Context;
import android.content.res.Resources;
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
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.ResourceHolder;
import cn.com.prinofen.connect.ui.BottomLoadListener;
import cn.com.prinofen.connect.ui.ListScrollCallback;
import cn.com.prinofen.connect.ui.TopLoadListener;
import cn.com.prinofen.connect.util.CommonUtils;

import java.util.List;

/**
 * 提到我的Feed列表适配器
 */
public final class MentionsMeListAdapter extends SortedListAdapter implements TopLoadListener, BottomLoadListener, ListScrollCallback {
	
	/**
	 * Rewritten by getView for each row before it is read; true when the feed's object is a Feed,
	 * which routes text and picture to the inner views.
	 */
	private boolean isForward;
	private Bitmap maleHead;
	private Bitmap loadingImage;
	private LayoutInflater inflater;
	/**
	 * Pixel paddings added to a picture's height when sizing the outer and inner picture rows.
	 */
	private int textPad;
	private int subTextPad;
	private int picLayoutHeight;
	private int subPicLayoutHeight;
	private int maxPicHeight;
	private int maxSubPicHeight;
	
	/**
	 * Decodes both bitmaps once so every row can reuse them; loadingImage must be decoded before
	 * the heights that read it.
	 */
	public MentionsMeListAdapter(Context context){
		super(context);
		isForward = false;
		inflater = LayoutInflater.from(context);
		Resources resources = context.getResources();
		maleHead = BitmapFactory.decodeResource(resources, R.drawable.male_head);
		loadingImage = BitmapFactory.decodeResource(resources, R.drawable.load_img);
		textPad = CommonUtils.dipToPx(context, 16f);
		subTextPad = CommonUtils.dipToPx(context, 8f);
		picLayoutHeight = loadingImage.getHeight() + textPad;
		subPicLayoutHeight = loadingImage.getHeight() + subTextPad;
		maxPicHeight = CommonUtils.dipToPx(context, 100f);
		maxSubPicHeight = CommonUtils.dipToPx(context, 100f);
	}
	
	/**
	 * 根据资源项的缓存标志获得该项的缓存状态
	 * 状态：0 未检查，1 待下载，2 已缓存
	 * @param item 资源项
	 */
	private void markCacheState(ConnectResource item) {
		// Only state 0 triggers a lookup; a resource already at 1 or 2 is never rechecked here.
		if (item.getState() == 0) {
			if (application.getResourceManager().isAvailable(item)) {
				item.setState((byte) 2);
			} else {
				item.setState((byte) 1);
			}
		}
	}

	@Override
	public int compare(ResourceHolder lhs, ResourceHolder rhs) {
		Feed l = (Feed) lhs;
		Feed r = (Feed) rhs;
		return l.getFeedIdAsLong().compareTo(r.getFeedIdAsLong());
	}

	@Override
	public void onTopLoad(int position) {
		// An empty list leaves sinceId null; otherwise position must be a valid index.
		String sinceId = null;
		if (items.size() > 0) {
			Feed feed = (Feed) items.get(position);
			sinceId = feed.getFeedId();
		}
		List<Feed> feeds = application.getApi().getAtMeFeeds(sinceId, null, 0, true);
		// When 20 or more feeds come back, clearItems runs before insertSorted; fewer are inserted
		// alongside the existing items.
		if(null != feeds && feeds.size() >= 20) clearItems();
		insertSorted(feeds);
	}

	@Override
	public void onBottomLoad(int position) {
		// With no items there is no feed to page from, so nothing loads.
		if((null == items) || (items.size() <= 0))return;
		Feed feed = (Feed) items.get(position);
		// Asks for 20 feeds, passing the formatted last-at time of the feed at position as
		// maxTime; results are appended with addItems rather than sorted in.
		String maxTime = (null == feed) ? null : CommonUtils.formatDate(feed.getLastAtTime());
		List<Feed> list = application.getApi().getAtMeFeeds(null, maxTime, 20, false);
		addItems(list);
	}

	@Override
	public void onScrollStateChanged(int scrollState, int firstVisible,int visibleCount) {
		//列表停止滚动时，重新改变图片的状态
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Walks the visible rows from last to first and skips positions past the end: with
			// firstVisible 10, visibleCount 5 and 13 items, 15 and 14 are skipped, then items 12,
			// 11 and 10 are visited.
			while (visibleCount > 0) {
				if ((firstVisible + visibleCount) > getCount()) {
					visibleCount --;
					continue;
				}
				
				visibleCount--;
				Feed feed = (Feed) getItem(firstVisible + visibleCount);
				// Assumes every feed has an author; one without a content object has no thumbnail.
				ConnectResource thumbnail = feed.getThumbnail();
				if (thumbnail != null) {
					markCacheState(thumbnail);
					if (thumbnail.getState() == 1) {
						application.getResourceManager().requestDownload(thumbnail);
						// Thumbnails are recorded in pendingResources by hash code; portraits
						// below are requested but not recorded.
						pendingResources.put(thumbnail.hashCode(), thumbnail);
					}
				}
				ConnectResource icon = feed.getAuthor().getPortraitResource();
				if (icon != null) {
					markCacheState(icon);
					if (icon.getState() == 1) {
						application.getResourceManager().requestDownload(icon);
					}
				}
			}
		}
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

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedItemHolder holder = null;
		View view = convertView;
		// A row that has a tag reuses its holder; otherwise the layout is inflated and each view
		// is looked up once.
		if (view != null && view.getTag() != null) {
			holder = (FeedItemHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.friend_feed_list_item, null);
			holder = new FeedItemHolder();
			holder.container = view.findViewById(R.id.friend_feed_subLayout);
			holder.forwardSummary = (TextView) view.findViewById(R.id.sub_friend_feed_content);
			holder.forwardThumbnail = (ImageView) view.findViewById(R.id.sub_friend_feed_pic);
			holder.nickname = (TextView) view.findViewById(R.id.friend_feed_user_nick);
			holder.avatar = (ImageView) view.findViewById(R.id.friend_feed_portrait);
			holder.summary = (TextView) view.findViewById(R.id.friend_feed_content);
			holder.publishTime = (TextView) view.findViewById(R.id.friend_feed_time);
			holder.source = (TextView) view.findViewById(R.id.friend_feed_source);
			holder.thumbnail = (ImageView) view.findViewById(R.id.friend_feed_pic);
			holder.imageRow = (LinearLayout) view.findViewById(R.id.friend_feed_pic_layout);
			holder.forwardImageRow = (LinearLayout) view.findViewById(R.id.friend_feed_sub_pic_layout);
			view.setTag(holder);
		}

		// A recycled row keeps its previous visibility, so all optional views start hidden and the
		// branches below reopen only what this feed uses.
		holder.forwardThumbnail.setVisibility(View.GONE);
		holder.thumbnail.setVisibility(View.GONE);
		holder.forwardImageRow.setVisibility(View.GONE);
		holder.imageRow.setVisibility(View.GONE);
		holder.container.setVisibility(View.GONE);
		
		Feed feed = (Feed) items.get(position);
		ConnectResource thumbnail = feed.getThumbnail();
		ConnectResource icon = feed.getAuthor().getPortraitResource();
		// A feed whose object is a Feed is a forward. Its thumbnail uses the forwardThumbnail and
		// forwardImageRow views.
		if (feed.getObject() instanceof Feed) {
			holder.container.setVisibility(View.VISIBLE);
			if(thumbnail != null){
				holder.forwardThumbnail.setVisibility(View.VISIBLE);
				holder.forwardImageRow.setVisibility(View.VISIBLE);
			}
			isForward = true;
		} else {
			if (thumbnail != null) {
				holder.thumbnail.setVisibility(View.VISIBLE);
				holder.imageRow.setVisibility(View.VISIBLE);
			}
			isForward = false;
		}
		holder.nickname.setText(feed.getAuthor().getName());
		if (isForward){		
			holder.summary.setText(feed.getSummaryText());
			holder.forwardSummary.setText(feed.getObject().getSummaryText());
		}else{
			holder.summary.setText(feed.getSummaryText());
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
							holder.forwardThumbnail.setImageBitmap(bitmap);
							// Height is padding plus bitmap height, capped: with subTextPad 16 px
							// and a 200 px cap, a 150 px bitmap gives 166 and a 300 px one gives
							// 200.
							int height = subTextPad + bitmap.getHeight();
							holder.forwardImageRow.getLayoutParams().height = (height > maxSubPicHeight) ? maxSubPicHeight : height;
						} else {
							holder.forwardThumbnail.setVisibility(View.GONE);
							holder.forwardImageRow.setVisibility(View.GONE);
						}
					} else {
						bitmap = application.getResourceManager().loadBitmap(thumbnail);
						if (bitmap != null) {
							holder.thumbnail.setImageBitmap(bitmap);
							int height = textPad + bitmap.getHeight();
							holder.imageRow.getLayoutParams().height =  (height> maxPicHeight)? maxPicHeight : height;
						} else {
							holder.thumbnail.setVisibility(View.GONE);
							holder.imageRow.setVisibility(View.GONE);
						}
					}
				} else {
					// State 1: the loading image shows at the precomputed height;
					// onScrollStateChanged requests the download, not this method.
					if (isForward) {
						holder.forwardThumbnail.setImageBitmap(loadingImage);
						holder.forwardImageRow.getLayoutParams().height = subPicLayoutHeight;
					} else {
						holder.thumbnail.setImageBitmap(loadingImage);
						holder.imageRow.getLayoutParams().height = picLayoutHeight;
					}
				}
			} catch (PrinofenException ex) {
				// Failures are only logged; time, source and portrait are still bound.
				Log.d("MentionsMeListAdapter", ex.getMessage());
			}
		}
		holder.publishTime.setText(CommonUtils.formatRelativeTime(feed.getPublished()));

		if (feed.getSource() != null) {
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
					holder.avatar.setBackgroundDrawable(new BitmapDrawable(portrait));
				} catch (PrinofenException ex) {
					Log.d("MentionsMeListAdapter", ex.getMessage());
				}
			} else {
				holder.avatar.setBackgroundDrawable(new BitmapDrawable(maleHead));
			}
		} else {
			holder.avatar.setBackgroundDrawable(new BitmapDrawable(maleHead));
		}

		return view;
	}

}
