/*
 * Binds feeds to reused list rows, fetching pages through the application's API and thumbnails and
 * author portraits through its resource manager. A top load fetches feeds relative to the row at a
 * position, or the first page on an empty list, and passes them to insertSorted. A bottom load
 * queues the next page with addItems, which takes effect at the next notifyDataSetChanged. When
 * scrolling stops, each visible feed's thumbnail and portrait are checked against the cache and
 * missing ones are requested. Thumbnails are kept in pendingResources so that
 * BaseFeedAdapter.update can mark them ready. getView picks a nested or top-level layout for each
 * feed and sizes its picture slot from the bitmap or placeholder.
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
import cn.com.prinofen.connect.ui.BottomLoadListener;
import cn.com.prinofen.connect.ui.ListScrollCallback;
import cn.com.prinofen.connect.ui.TopLoadListener;
import cn.com.prinofen.connect.util.CommonUtils;

import java.util.List;

/*
 *  Implement Adapter interface to load feed list items in a listView,
 *  this component also responsible to query resource (pictures) from 
 *  the resource manager 
 */
public final class FeedListAdapter extends SortedListAdapter implements
        TopLoadListener, BottomLoadListener, ListScrollCallback {

    /**
     * Per-row scratch flag. getView sets it for the feed being bound and reads it again later in
     * the same call to choose the nested or top-level views. It carries no meaning between calls.
     */
    private boolean showingNested = false;
    private LayoutInflater inflater;
    private Bitmap defaultPortrait;
    /**
     * Shown in the picture slot while a thumbnail is not yet cached; its height sets the two
     * placeholder heights below.
     */
    private Bitmap loadingImage;

    /**
     * Extra height added under a top-level picture (16) and under a nested picture (8), as
     * returned by CommonUtils.dipToPx.
     */
    private int textPadding, imagePadding;

    private int textPicHeight;
    private int subPicHeight;
    private int maxPicHeight;
    private int maxSubPicHeight;

    public FeedListAdapter(Context context, ResourceQueue queue) {
        super(context, queue);

        inflater = LayoutInflater.from(context);
        defaultPortrait = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.male_head);
        loadingImage = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.load_img);

        textPadding = CommonUtils.dipToPx(context, 16.0F);
        imagePadding = CommonUtils.dipToPx(context, 8.0F);

        // Slot heights used whenever a thumbnail is not in state 2: the placeholder bitmap's
        // height plus the matching padding.
        textPicHeight = loadingImage.getHeight() + textPadding;
        subPicHeight = loadingImage.getHeight() + imagePadding;
        // Caps for a loaded picture's slot. For example, if dipToPx(16) gave 32 and this cap gave
        // 200, a 180-pixel bitmap would need 212 and be held to 200, while a 100-pixel one would
        // get 132.
        maxPicHeight = CommonUtils.dipToPx(context, 100.0F);
        maxSubPicHeight = CommonUtils.dipToPx(context, 100.0F);
    }

    /** Orders feeds by id */
    @Override
    public final int compare(ResourceHolder item1, ResourceHolder item2) {
        Feed feed1 = (Feed) item1;
        Feed feed2 = (Feed) item2;

        // Feed ids are compared as Long values, ascending under this comparator; getFeedIdAsLong
        // must not return null.
        return feed1.getFeedIdAsLong().compareTo(feed2.getFeedIdAsLong());
    }

    // state 0: unknown, 1: must be requested, 2: cached and ready
    private void updateResourceState(ConnectResource res) {
        // Null-safe, because a feed can lack a thumbnail or a portrait. Only state 0 is resolved
        // against the resource manager's cache.
        if (res != null && res.getState() == 0) {
            if (application.getResourceManager().isAvailable(res)) {
                res.setState((byte) 2);
            } else {
                res.setState((byte) 1);
            }
        }
    }

    /** TopLoadListener implementation */
    @Override
    public final void onTopLoad(int position) {
        List newItems;

        // With rows present, getNewFeeds uses the id of the row at position; an empty list starts
        // with getFriendsFeeds(null).
        if (items.size() > 0) {
            Feed feed = (Feed) getItem(position);
            newItems = application.getApi().getNewFeeds(feed.getFeedId());
            // Only exactly 20 results queue a clear of the current rows; 19 or 21 would not.
            if (newItems != null && newItems.size() == 20) {
                clearItems();
            }
        } else {
            newItems = application.getApi().getFriendsFeeds(null);
        }

        insertSorted(newItems);
    }

    /** ListScrollCallback implementation */
    @Override
    public final void onScrollStateChanged(int scrollState, int start, int amount) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Same bottom-up walk as in CommentListAdapter: out-of-range amounts are trimmed
            // first, then rows from start + amount - 1 down to start are visited.
            while (amount > 0) {
                if (start + amount > this.getCount()) {
                    amount--;
                    continue;
                }

                Feed feed = (Feed) getItem(start + (--amount));

                ConnectResource res = null;

                FeedContent content = feed.getObject();
                if (content != null) {
                    res = content.getThumbnail();
                }
                this.updateResourceState(res);
                // Only thumbnails go into pendingResources, keyed by the boxed hashCode.
                // BaseFeedAdapter.update looks a notified hash up there, sets that resource to
                // state 2 and posts notifyRunnable on the handler.
                if (res != null && res.getState() == 1) {
                    application.getResourceManager().requestDownload(res);
                    pendingResources.put(res.hashCode(), res);
                }

                // The author must be non-null here; a missing portrait is skipped like the thumbnail.
                ConnectResource portrait = feed.getAuthor().getPortraitResource();
                this.updateResourceState(portrait);

                if (portrait != null && portrait.getState() == 1) {
                    application.getResourceManager().requestDownload(portrait);
                }
            }
        }
    }

    /** BottomLoadListener implementation */
    @Override
    public final void onBottomLoad(int position) {
        List newItems;
        // getItem has no empty check here, so position must name an existing row.
        Feed feed = (Feed) getItem(position);
        newItems = application.getApi().getFriendsFeeds(
                feed.getFeedId());

        // The page after that feed is queued with addItems and appears at the next
        // notifyDataSetChanged.
        addItems(newItems);
    }

    /** Adapter implementation */
    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Row ids come from each feed's getPublishedMillis value rather than its position, so they
        // stay with the feed when rows shift.
        return ((Feed) items.get(position)).getPublishedMillis();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        FriendFeedViewHolder holder;
        // A view without a tag is inflated again, so every reused row carries a
        // FriendFeedViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.friend_feed_list_item,
                    null);

            holder = new FriendFeedViewHolder();
            holder.subLayout = convertView
                    .findViewById(R.id.friend_feed_subLayout);
            holder.subContent = (TextView) convertView
                    .findViewById(R.id.sub_friend_feed_content);
            holder.subPicture = (ImageView) convertView
                    .findViewById(R.id.sub_friend_feed_pic);
            holder.nick = (TextView) convertView
                    .findViewById(R.id.friend_feed_user_nick);
            holder.portrait = (ImageView) convertView
                    .findViewById(R.id.friend_feed_portrait);
            holder.content = (TextView) convertView
                    .findViewById(R.id.friend_feed_content);
            holder.time = (TextView) convertView
                    .findViewById(R.id.friend_feed_time);
            holder.source = (TextView) convertView
                    .findViewById(R.id.friend_feed_source);
            holder.picture = (ImageView) convertView
                    .findViewById(R.id.friend_feed_pic);

            holder.picLayout = (LinearLayout) convertView
                    .findViewById(R.id.friend_feed_pic_layout);
            holder.subPicLayout = (LinearLayout) convertView
                    .findViewById(R.id.friend_feed_sub_pic_layout);

            convertView.setTag(holder);
        } else {
            holder = (FriendFeedViewHolder) convertView.getTag();
        }

        // Every slot is hidden before binding because a recycled view still shows the previous
        // feed's layout; the branches below re-show only what this feed needs.
        holder.subPicture.setVisibility(View.GONE);
        holder.picture.setVisibility(View.GONE);

        holder.subPicLayout.setVisibility(View.GONE);
        holder.picLayout.setVisibility(View.GONE);

        holder.subLayout.setVisibility(View.GONE);

        Feed feed = (Feed) items.get(position);
        // As in onScrollStateChanged, a feed without a content object has no thumbnail.
        ConnectResource res = feed.getThumbnail();

        ConnectResource portrait = feed.getAuthor().getPortraitResource();

        // A feed whose object is itself a Feed is drawn nested: the inner summary goes in the sub
        // layout and the thumbnail in the sub slot. Other feeds use the main picture slot.
        if (feed.getObject() instanceof Feed) {
            holder.subLayout.setVisibility(View.VISIBLE);

            if (res != null) {
                holder.subPicture.setVisibility(View.VISIBLE);

                holder.subPicLayout.setVisibility(View.VISIBLE);
            }

            showingNested = true;
        } else {
            if (res != null) {
                holder.picture.setVisibility(View.VISIBLE);

                holder.picLayout.setVisibility(View.VISIBLE);
            }
            showingNested = false;
        }

        holder.nick.setText(feed.getAuthor().getName());

        if (showingNested) {
            holder.content.setText(feed.getSummaryText());
            holder.subContent.setText(feed.getObject().getSummaryText());

        } else {
            holder.content.setText(feed.getSummaryText());
        }

        // State 2 loads the bitmap, and a null bitmap hides the slot again. Any other state shows
        // loadingImage at the fixed placeholder height. A PrinofenException skips the rest of the
        // picture handling but not the time, source and portrait below.
        if (res != null) {
            try {
                this.updateResourceState(res);
                if (res.getState() == 2) {
                    if (showingNested) {
                        Bitmap bm = application.getResourceManager().loadBitmap(res);
                        if (bm != null) {
                            holder.subPicture.setImageBitmap(bm);
                            int height = bm.getHeight() + imagePadding;
                            // Setting the height on the existing LayoutParams before the view is
                            // returned lets the list measure the row with this height.
                            holder.subPicLayout.getLayoutParams().height = height > maxSubPicHeight ? maxSubPicHeight
                                    : height;
                        } else {
                            holder.subPicture.setVisibility(View.GONE);
                            holder.subPicLayout.setVisibility(View.GONE);
                        }

                    } else {
                        Bitmap bm = application.getResourceManager().loadBitmap(res);
                        if (bm != null) {
                            holder.picture.setImageBitmap(bm);
                            int height = bm.getHeight() + textPadding;
                            holder.picLayout.getLayoutParams().height = height > maxPicHeight ? maxPicHeight
                                    : height;
                        } else {
                            holder.picture.setVisibility(View.GONE);
                            holder.picLayout.setVisibility(View.GONE);
                        }
                    }

                } else {
                    if (showingNested) {
                        holder.subPicture.setImageBitmap(loadingImage);
                        holder.subPicLayout.getLayoutParams().height = subPicHeight;
                    } else {
                        holder.picture.setImageBitmap(loadingImage);
                        holder.picLayout.getLayoutParams().height = textPicHeight;
                    }
                }

            } catch (PrinofenException e) {
                Log.d("FriendsFeedListAdapter", e.getMessage());
            }
        }

        holder.time.setText(CommonUtils.formatRelativeTime(feed.getPublished()));
        if (feed.getSource() != null) {
            // A fixed label is put before the source title. Without a source the text is cleared
            // so a recycled row does not keep the previous one.
            holder.source.setText("来自" + feed.getSource().getTitle());
        } else {
            holder.source.setText("");
        }

        // Same portrait handling as CommentListAdapter: state 2 draws the cached bitmap, any other
        // state or a missing portrait draws the default, and a PrinofenException leaves the old
        // background.
        if (portrait != null) {
            this.updateResourceState(portrait);
            if (portrait.getState() == 2) {
                try {
                    holder.portrait.setBackgroundDrawable(new BitmapDrawable(
                            application.getResourceManager().loadBitmap(portrait)));
                } catch (PrinofenException e) {
                    Log.d("FriendsFeedListAdapter", e.getMessage());
                }
            } else {
                holder.portrait.setBackgroundDrawable(new BitmapDrawable(
                        defaultPortrait));
            }
        } else {
            holder.portrait.setBackgroundDrawable(new BitmapDrawable(
                    defaultPortrait));
        }
        return convertView;
    }

}
