/*
 * Shows a user's feeds, ordered by numeric feed id through compare, in rows that may nest a
 * reposted feed with its own text and picture. Pages come from the API twenty at a time: onTopLoad
 * fetches the first page with no cursor, and onBottomLoad fetches the page that follows the feed
 * at a given position, both passing the result to addItems. Thumbnails and author portraits are
 * only checked against the cache while drawing, and downloads are requested from
 * onScrollStateChanged once scrolling stops, so rows show placeholders until a later redraw finds
 * the bitmaps. Each loaded picture sets its layout height, capped at a maximum.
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
import cn.com.prinofen.connect.model.ResourceHolder;
import cn.com.prinofen.connect.ui.BottomLoadListener;
import cn.com.prinofen.connect.ui.ListScrollCallback;
import cn.com.prinofen.connect.ui.TopLoadListener;
import cn.com.prinofen.connect.util.CommonUtils;

public final class FriendFeedListAdapter extends SortedListAdapter implements
        TopLoadListener, BottomLoadListener, ListScrollCallback {
    /**
     * Decoded once here and shared by every row: the male head stands in for portraits, the load
     * image for pictures.
     */
    private Bitmap maleHeadBitmap;
    private Bitmap placeholderBitmap;
    private LayoutInflater inflater;

    /**
     * Extra height added to a picture's layout: the large margin for top-level pictures, the small
     * one for reposted ones.
     */
    private int pictureMarginLarge;
    private int pictureMarginSmall;

    /**
     * Layout heights used while a picture is not cached: the placeholder's height plus the
     * matching margin.
     */
    private int defaultPicHeight;
    private int defaultSubPicHeight;

    /**
     * Caps on the layout height of a loaded picture, both 100 dp converted to pixels.
     */
    private int maxPicHeight;
    private int maxSubPicHeight;
    /**
     * Set in getView for the row being drawn and read later in the same call, so it only means
     * something during that call.
     */
    private boolean isSubFeed = false;

    private String userId;

    public FriendFeedListAdapter(Context c, ResourceQueue items, String userId) {
        super(c, items);
        this.userId = userId;
        this.inflater = LayoutInflater.from(c);

        maleHeadBitmap = BitmapFactory.decodeResource(c.getResources(),
                R.drawable.male_head);
        placeholderBitmap = BitmapFactory.decodeResource(c.getResources(),
                R.drawable.load_img);

        pictureMarginLarge = CommonUtils.dipToPx(c, 16.0F);
        pictureMarginSmall = CommonUtils.dipToPx(c, 8.0F);

        defaultPicHeight = placeholderBitmap.getHeight() + pictureMarginLarge;
        defaultSubPicHeight = placeholderBitmap.getHeight()
                + pictureMarginSmall;

        maxPicHeight = CommonUtils.dipToPx(c, 100.0F);
        maxSubPicHeight = CommonUtils.dipToPx(c, 100.0F);
    }

    /**
     * State 0 means not yet checked; this moves it to 2 when the resource manager has it cached
     * and to 1 otherwise. Any other state is left alone, so the cache check runs once per
     * resource.
     */
    private void updateResourceState(ConnectResource resource) {
        if (resource.getState() != 0) return ;
        if (application.getResourceManager().isAvailable(resource)) {
            resource.setState((byte) 2);
        } else {
            resource.setState((byte) 1);
        }
    }

    @Override
    public int compare(ResourceHolder item1, ResourceHolder item2) {
        // Both items must be Feeds. Ids are compared as Long values, so feed 9 sorts before feed
        // 10, which a string comparison would reverse.
        return ((Feed) item1).getFeedIdAsLong().compareTo(
                ((Feed) item2).getFeedIdAsLong());
    }

    /**
     * 初始加载
     */
    @Override
    public void onTopLoad(int height) {
        // A null last id asks for the first page of 20.
        addItems(application.getApi().getUserFeeds(userId, null, 20));
    }

    @Override
    public void onScrollStateChanged(int scrollState, int start, int visibleCount) {
        // Acts only when scrolling has stopped, so rows flung past request nothing.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) return;
        int count = visibleCount;
        // Walks the visible rows from last to first, skipping indices past the end. With start 5,
        // visibleCount 3 and 7 items, index 7 is skipped and items 6 and 5 are checked.
        while (count > 0) {
            if (start + count > getCount()) {
                count--;
                continue;
            }
            count--;
            Feed feed = (Feed) getItem(start + count);
            ConnectResource resource = feed.getThumbnail();
            if (resource != null) {
                updateResourceState(resource);
                if (resource.getState() == 1) {
                    application.getResourceManager().requestDownload(resource);
                    // Thumbnails requested here are recorded in pendingResources by hash code;
                    // portraits below are requested without being recorded.
                    pendingResources.put(resource.hashCode(), resource);
                }
            }
            resource = feed.getAuthor().getPortraitResource();
            if (resource != null) {
                updateResourceState(resource);
                if (resource.getState() == 1) {
                    application.getResourceManager().requestDownload(resource);
                }
            }
        }
    }

    /**
     * 滑动到底部继续底部加载
     */
    @Override
    public void onBottomLoad(int position) {
        // The id of the feed at position is passed as the last id for the next page of 20; a null
        // feed gives a null cursor, the same request as onTopLoad.
        Feed feed = (Feed) items.get(position);
        String lastFeedId = feed == null ? null : feed.getFeedId();
        addItems(application.getApi().getUserFeeds(userId, lastFeedId, 20));
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are publish times in milliseconds, so two feeds published in the same millisecond
        // share an id.
        return ((Feed) items.get(pos)).getPublishedMillis();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubFeedViewHolder holder;
        View view;
        if (convertView != null && convertView.getTag() != null) {
            holder = (SubFeedViewHolder) convertView.getTag();
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.friend_feed_list_item, null);
            holder = new SubFeedViewHolder();
            holder.subLayout = view.findViewById(R.id.friend_feed_subLayout);
            holder.subContent = (TextView) view
                    .findViewById(R.id.sub_friend_feed_content);
            holder.subPic = (ImageView) view
                    .findViewById(R.id.sub_friend_feed_pic);
            holder.nick = (TextView) view.findViewById(R.id.friend_feed_user_nick);
            holder.portrait = (ImageView) view
                    .findViewById(R.id.friend_feed_portrait);
            holder.content = (TextView) view.findViewById(R.id.friend_feed_content);
            holder.time = (TextView) view.findViewById(R.id.friend_feed_time);
            holder.source = (TextView) view.findViewById(R.id.friend_feed_source);
            holder.pic = (ImageView) view.findViewById(R.id.friend_feed_pic);
            holder.picLayout = (LinearLayout) view
                    .findViewById(R.id.friend_feed_pic_layout);
            holder.subPicLayout = (LinearLayout) view
                    .findViewById(R.id.friend_feed_sub_pic_layout);
            view.setTag(holder);
        }
        // Every optional part is hidden first because a recycled row still carries the previous
        // feed's layout; only the parts this feed needs are turned back on.
        holder.subPic.setVisibility(View.GONE);
        holder.pic.setVisibility(View.GONE);
        holder.subPicLayout.setVisibility(View.GONE);
        holder.picLayout.setVisibility(View.GONE);
        holder.subLayout.setVisibility(View.GONE);

        Feed feed = (Feed) items.get(position);
        ConnectResource resource = feed.getThumbnail();
        ConnectResource portraitResource = feed.getAuthor().getPortraitResource();
        // A feed whose object is itself a Feed is a repost: its thumbnail goes in the sub picture
        // and the object's summary in subContent.
        if (feed.getObject() instanceof Feed) {
            holder.subLayout.setVisibility(View.VISIBLE);
            if (resource != null) {
                holder.subPic.setVisibility(View.VISIBLE);
                holder.subPicLayout.setVisibility(View.VISIBLE);
            }
            isSubFeed = true;
        } else {
            if (resource != null) {
                holder.pic.setVisibility(View.VISIBLE);
                holder.picLayout.setVisibility(View.VISIBLE);
            }
            isSubFeed = false;
        }

        holder.nick.setText(feed.getAuthor().getName());
        
        // 加载缩微图
        if (resource != null) {
            try {
				updateResourceState(resource);
				// Only state 2 reads the cache; state 1 shows the placeholder without requesting a
				// download here.
				if (resource.getState() == 2) {
				    // 从缓存中读取缩微图，并按图片高度设置布局高度
				    if (isSubFeed) {
				        Bitmap bitmap = application.getResourceManager().loadBitmap(resource);
				        if (bitmap != null) {
				            holder.subPic.setImageBitmap(bitmap);
				            // The layout height is the bitmap height plus the margin, capped. For
				            // instance a 200 px bitmap plus a 12 px margin gives 212, which is cut
				            // to maxSubPicHeight when that is smaller.
				            int height = bitmap.getHeight() + pictureMarginSmall;
				            if (height > maxSubPicHeight) height = maxSubPicHeight;
				            holder.subPicLayout.getLayoutParams().height = height;
				        } else {
				            // A null bitmap hides the picture area instead of leaving an empty
				            // frame.
				            holder.subPic.setVisibility(View.GONE);
				            holder.subPicLayout.setVisibility(View.GONE);
				        }
				    } else {
				        Bitmap bitmap = application.getResourceManager().loadBitmap(resource);
				        if (bitmap != null) {
				            holder.pic.setImageBitmap(bitmap);
				            int height = bitmap.getHeight() + pictureMarginLarge;
				            if (height > maxPicHeight) height = maxPicHeight;
				            holder.picLayout.getLayoutParams().height = height;
				        } else {
				            holder.pic.setVisibility(View.GONE);
				            holder.picLayout.setVisibility(View.GONE);
				        }
				    }
				} else {
				    // 设置默认高度，并且显示默认图标
				    if (isSubFeed) {
				        // Not cached yet: the placeholder at its default height. The download
				        // itself is started from onScrollStateChanged, not here.
				        holder.subPic.setImageBitmap(placeholderBitmap);
				        holder.subPicLayout.getLayoutParams().height = defaultSubPicHeight;
				    } else {
				        holder.pic.setImageBitmap(placeholderBitmap);
				        holder.picLayout.getLayoutParams().height = defaultPicHeight;
				    }
				}
			} catch (PrinofenException e) {
				// A failed load is only logged; the picture area stays visible as set above.
				Log.d("FriendsFeedListAdapter", e.getMessage());
			}
        }
        if (isSubFeed) {
            holder.content.setText(feed.getSummaryText());
            holder.subContent.setText(feed.getObject().getSummaryText());
        } else {
            holder.content.setText(feed.getSummaryText());
        }
        // Times are shown relative to now, and the source text is cleared when the feed has none
        // so a recycled row drops its old source.
        holder.time.setText(CommonUtils.formatRelativeTime(feed.getPublished()));
        if (feed.getSource() != null) {
            holder.source.setText("来自" + feed.getSource().getTitle());
        } else {
            holder.source.setText("");
        }

        // 头像
        if (portraitResource != null) {
            // Portraits are set as the view background; any state other than 2, or no portrait
            // resource at all, shows the male head.
            updateResourceState(portraitResource);
            if (portraitResource.getState() == 2) {
				try {
					holder.portrait.setBackgroundDrawable(new BitmapDrawable(application
					        .getResourceManager().loadBitmap(portraitResource)));
				} catch (PrinofenException e) {
					Log.d("FriendsFeedListAdapter", e.getMessage());
				}
            } else {
                holder.portrait.setBackgroundDrawable(new BitmapDrawable(maleHeadBitmap));
            }
        } else {
            holder.portrait.setBackgroundDrawable(new BitmapDrawable(maleHeadBitmap));
        }
        return view;
    }
}
