/*
 * Binds comments to reused list rows, fetching pages through the application's API and user
 * portraits through its resource manager. Top loads call getCommentMeList with the id of the row
 * at the given position and pass the result to insertSorted. Bottom loads queue the next page with
 * addItems, which BaseFeedAdapter applies only when notifyDataSetChanged next runs. When scrolling
 * stops, the visible rows' portraits are checked against the cache and missing ones are requested.
 * getView draws a cached portrait or the default one. Both steps share each resource's state byte:
 * 0 unknown, 1 to request, 2 cached.
 */
package cn.com.prinofen.connect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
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
import cn.com.prinofen.connect.model.Comment;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.FeedComment;
import cn.com.prinofen.connect.model.ResourceHolder;
import cn.com.prinofen.connect.ui.BottomLoadListener;
import cn.com.prinofen.connect.ui.ListScrollCallback;
import cn.com.prinofen.connect.ui.TopLoadListener;
import cn.com.prinofen.connect.util.CommonUtils;

import java.util.List;

/*
 *  Implement Adapter interface to load comment list items in a listView,
 *  this component also responsible to query resource (portrait) from 
 *  the resource manager 
 */
public final class CommentListAdapter extends SortedListAdapter implements TopLoadListener,
        BottomLoadListener, ListScrollCallback {

    private LayoutInflater inflater;
    /**
     * Decoded once in the constructor and wrapped in a new BitmapDrawable for every row whose
     * portrait is missing or not yet cached.
     */
    private Bitmap defaultPortrait;

    public CommentListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        defaultPortrait = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.male_head);
    }

    /** Orders comments by id */
    @Override
    public final int compare(ResourceHolder item1, ResourceHolder item2) {
        Comment comment1 = (Comment) item1;
        Comment comment2 = (Comment) item2;

        // Positive when the first comment's id is larger, so the order is ascending by id: ids 105
        // and 100 give 5, which places 105 after 100.
        return (int) (comment1.getCommentId() - comment2.getCommentId());
    }

    // state 0: unknown, 1: must be requested, 2: cached and ready
    private void updateResourceState(ConnectResource res) {
        // Only an unknown state is resolved, by asking the resource manager whether the portrait
        // is available. States 1 and 2 are left alone, so the cache check runs once per resource
        // while its state stays set. The argument must be non-null.
        if (res.getState() == 0) {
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
        // Stays null when the list is empty, so the first load asks for comments without a since
        // id.
        String sinceId = null;

        if (items != null && items.size() > 0) {
            Comment comment = (Comment) getItem(position);
            sinceId = String.valueOf(comment.getCommentId());
        }

        List newItems = application.getApi().getCommentMeList(0, 0L, sinceId, true);

        // A batch of 20 or more queues a clear of the current rows before the batch goes to
        // insertSorted. A null or smaller batch leaves the rows in place.
        if (newItems != null && newItems.size() >= 20) {
            clearItems();
        }

        insertSorted(newItems);
    }

    /** ListScrollCallback implementation */
    @Override
    public final void onScrollStateChanged(int scrollState, int start, int amount) {
        // Only the idle scroll state triggers portrait requests; any other value does nothing.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Trims amount until start + amount fits the row count. With start 10, amount 5 and 12
            // rows, amounts 5, 4 and 3 are skipped, then rows 11 and 10 are checked.
            while (amount > 0) {
                if (start + amount > this.getCount()) {
                    amount--;
                    continue;
                }

                // The pre-decrement reads index start + amount - 1 first and start last, so rows
                // are visited from the bottom of the visible range upward.
                Comment comment = (Comment) getItem(start + (--amount));
                ConnectResource res = comment.getUserPortrait();
                this.updateResourceState(res);
                // Only state 1 triggers a download request; a portrait already in state 2 is left
                // alone.
                if (res.getState() == 1) {
                    application.getResourceManager().requestDownload(res);
                }
            }
        }
    }

    /** BottomLoadListener implementation */
    @Override
    public final void onBottomLoad(int position) {
        // getItem returns null on an empty list, so no page is requested until rows exist.
        Comment comment = (Comment) getItem(position);
        if (comment != null) {
            List newItems = application.getApi().getCommentMeList(20, comment.getCommentId(), null,
                    false);
            // addItems only queues the append; the rows change when notifyDataSetChanged next
            // runs.
            addItems(newItems);
        }
    }

    /** Adapter implementation */
    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        if (items != null && items.size() > 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when rows are inserted before it.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CommentItemHolder holder;

        // A view without a tag is inflated again, so every reused row is sure to carry a
        // CommentItemHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.friend_feed_list_item,
                    null);

            holder = new CommentItemHolder();
            holder.subLayout = convertView
                    .findViewById(R.id.friend_feed_subLayout);
            holder.subContent = (TextView) convertView
                    .findViewById(R.id.sub_friend_feed_content);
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
            holder.pic = (ImageView) convertView
                    .findViewById(R.id.friend_feed_pic);

            holder.picLayout = (LinearLayout) convertView
                    .findViewById(R.id.friend_feed_pic_layout);
            holder.subPicLayout = (LinearLayout) convertView
                    .findViewById(R.id.friend_feed_sub_pic_layout);

            // These settings are made once per inflated view: the commented feed is shown as a
            // one-line excerpt cut at the end, and setWidth takes pixels.
            holder.subLayout.setVisibility(View.VISIBLE);
            holder.subContent.setVisibility(View.VISIBLE);
            holder.subContent.setSingleLine(true);
            holder.subContent.setWidth(90);
            holder.subContent.setEllipsize(TextUtils.TruncateAt.END);

            holder.subPicLayout.setVisibility(View.GONE);
            holder.picLayout.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (CommentItemHolder) convertView.getTag();
            // Reused rows hide the picture and source views, which this adapter never fills.
            holder.pic.setVisibility(View.GONE);
            holder.source.setVisibility(View.GONE);
        }

        Comment comment = (Comment) items.get(position);
        holder.content.setText(comment.getSummaryText());

        FeedComment feedComment = comment.getFeedComment();
        // The comment's FeedComment must be non-null; its summary fills the one-line excerpt.
        holder.subContent.setText(feedComment.getSummaryText());

        holder.time.setText(CommonUtils.formatRelativeTime(comment.getPublishTime()));
        holder.nick.setText(comment.getUserName());

        ConnectResource res = comment.getUserPortrait();
        if (res != null) {
            this.updateResourceState(res);
            // Only state 2 draws the cached bitmap. On a PrinofenException the portrait keeps
            // whatever background the view already had.
            if (res.getState() == 2) {
                try {
                    holder.portrait.setBackgroundDrawable(new BitmapDrawable(
                            application.getResourceManager().loadBitmap(res)));
                } catch (PrinofenException e) {
                    Log.d("FriendsFeedListAdapter", e.getMessage());
                }
            } else {
                // After updateResourceState only state 1 or 2 remains, so this branch is the
                // not-yet-cached case.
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
