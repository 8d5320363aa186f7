/*
 * Lists the user's friends with a portrait, a nickname and a checkbox that is checked when the
 * friend is in the selected list. onRefresh fills the list from friends stored locally, falling
 * back to the API and storing its result when the local store is empty. Portraits are checked
 * against the cache while drawing, but downloads are only requested from onScrollStateChanged once
 * scrolling stops.
 */
package cn.com.prinofen.connect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.FriendSelectorActivity;
import cn.com.prinofen.connect.R;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.Friend;
import cn.com.prinofen.connect.ui.ListScrollCallback;
import cn.com.prinofen.connect.ui.RefreshListener;
import cn.com.prinofen.connect.util.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友选择器
 * 
 */
public final class FriendSelectorAdapter extends BaseFeedAdapter implements
        RefreshListener, ListScrollCallback {
    private LayoutInflater inflater;
    private Bitmap defaultPortrait;
    /**
     * getSelected returns this same list, and getView tests rows against it with contains, so
     * membership follows Friend's equals.
     */
    private ArrayList selected = new ArrayList();
    private PrinofenConnectApplication app;

    public FriendSelectorAdapter(Context c) {
        super(c);
        // The context must be a FriendSelectorActivity, or this cast throws ClassCastException.
        app = (PrinofenConnectApplication) ((FriendSelectorActivity) c)
                .getApplication();
        this.inflater = LayoutInflater.from(c);

        defaultPortrait = BitmapFactory.decodeResource(c.getResources(),
                R.drawable.male_head);
    }

    /**
     * Moves a state 0 portrait to 2 if it is cached and to 1 if not; any later state is kept.
     */
    private void updateResourceState(ConnectResource resource) {
        if (resource.getState() != 0) return ;
        if (app.getResourceManager().isAvailable(resource)) {
            resource.setState((byte) 2);
        } else {
            resource.setState((byte) 1);
        }
    }

    @Override
    public void onRefresh() {
        // Local records come first, with no limit on the count; a null or empty result triggers
        // the network load, and a network result that is also empty adds nothing.
        List result = app.getLocalDataManager().loadRecords(Integer.MAX_VALUE,
                Friend.class);
        if (result == null || result.size() == 0) {
        	result = app.getApi().getFriends(
                    app.getLoginInfo().getUserId());
            if (result != null && result.size() > 0) {
            	app.getLocalDataManager().insertAll(result);
            	addItems(result);
            }
        } else {
        	addItems(result);
        }
    }

    @Override
    public void onScrollStateChanged(int scrollState, int start, int visibleCount) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) return;
        int count = visibleCount;
        // Walks visible rows from last to first, skipping indices past the end; with start 0,
        // visibleCount 4 and 3 friends, index 3 is skipped and 2, 1 and 0 are checked. Every
        // visible friend must have a portrait.
        while (count > 0) {
            if (start + count > getCount()) {
                count--;
                continue;
            }
            ConnectResource portrait = ((Friend) getItem(start + count - 1))
                    .getPortrait();
            count--;
            updateResourceState(portrait);
            if (portrait.getState() == 1) {
                app.getResourceManager().requestDownload(portrait);
            }
        }
    }

    public ArrayList getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int pos) {
        return items.get(pos);
    }

    public long getItemId(int pos) {
        // Ids are the friends' numeric user ids.
        return ((Friend) items.get(pos)).getUserIdLong();
    }

    /**
     * 加载单个项目视图
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        } else {
            holder = new ViewHolder(this);
            view = inflater.inflate(R.layout.friend_item, null);
            holder.icon = (ImageView) view
                    .findViewById(R.id.friend_item_user_portrait);
            holder.title = (TextView) view
                    .findViewById(R.id.friend_item_username);
            holder.checkBox = (CheckBox) view
                    .findViewById(R.id.friend_item_check);
            view.setTag(holder);
        }
        Friend friend = (Friend) items.get(position);
        // The portrait must be non-null here, because updateResourceState reads its state.
        updateResourceState(friend.getPortrait());
        // Any state other than 2, a failed load, or a NullPointerException inside this block all
        // fall back to the default head, drawn unrounded.
        try {
            if (friend.getPortrait().getState() == 2) {
            	holder.icon.setImageBitmap(BitmapHelper
                        .roundBitmap(app.getResourceManager().loadBitmap(
                                friend.getPortrait())));
            } else {
                holder.icon.setImageBitmap(defaultPortrait);
            }
        } catch (PrinofenException e) {
            Log.d("FriendSelectorAdapter", e.getMessage());
            holder.icon.setImageBitmap(defaultPortrait);
        } catch(NullPointerException e) {
            holder.icon.setImageBitmap(defaultPortrait);
        }
        holder.title.setText(friend.getNickname());
        // The checkbox is set on every call because a recycled row keeps the previous friend's
        // check.
        if (selected.contains(friend)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return view;
    }
}
