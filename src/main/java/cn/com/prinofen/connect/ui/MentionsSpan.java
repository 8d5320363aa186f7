/*
 * Colours mentioned names with one fixed colour and carries the Friend whose id
 * getTextWithMentions puts in place of the name.
 */
package cn.com.prinofen.connect.ui;

import android.text.style.ForegroundColorSpan;

import cn.com.prinofen.connect.model.Friend;

/**
 * 在文本编辑框中对被@的用户提供的Spanned对象
 *
 */
public class MentionsSpan extends ForegroundColorSpan {

	private Friend friend;

	public MentionsSpan(Friend friend) {
		super(0xff0073bc);
		this.friend = friend;
	}

	public final Friend getFriend() {
		return friend;
	}
}
