/*
 * Holds the views of one service row so getView can reuse them from a recycled view's tag.
 */
package cn.com.prinofen.connect.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 第三方服务
 */
final class BindingViewHolder {
    ImageView portrait;
    TextView name;
    TextView tip;
    Button bindButton;
    ImageView addIcon;
}
