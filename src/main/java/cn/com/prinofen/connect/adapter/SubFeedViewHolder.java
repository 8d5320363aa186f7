package cn.com.prinofen.connect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 内部Feed的展示对象
 */
final class SubFeedViewHolder {

	/** 列表—子级feed内容 **/
	TextView subContent;
	/** 列表—子级feed图片 **/
	ImageView subPic;
	/** 列表—feed昵称 **/
	TextView nick;
	/** 列表—feed头像**/
	ImageView portrait;
	/** 列表—feed内容**/
	TextView content;
	/** 列表—feed发布时间**/
	TextView time;
	/** 列表—feed来源**/
	TextView source;
	/** 列表—图片层**/
	LinearLayout picLayout;
	/** 列表—图片**/
	ImageView pic;
	/** 列表—子级feed的图片层**/
	LinearLayout subPicLayout;
	/** 列表—子级feed的布局**/
	View subLayout;
	
}
