/*
 * Holds one row's icon, title and checkbox as public fields, plus the FriendSelectorAdapter passed
 * in, which is only stored.
 */
package cn.com.prinofen.connect.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
    private FriendSelectorAdapter owner;
    public ImageView icon;
    public TextView title;
    public CheckBox checkBox;

    public ViewHolder(FriendSelectorAdapter owner) {
        this.owner = owner;
    }

}
