/*
 * An EditText that keeps mentions as MentionsSpan marks over "@name" text, tracked both in the
 * editable and in mentionSpans. Insert, prepend, append and restore add marks. A key press, an
 * input-method commit, or a touch that finds an edited name drops a mark, and its text stays as
 * plain text. getTextWithMentions and getMentionsLength turn each tracked name into its user id.
 */
package cn.com.prinofen.connect.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import cn.com.prinofen.connect.model.Friend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MentionsEditText extends EditText {

	/**
	 * Raw list of the MentionsSpan objects added through this class; each removeSpan here is
	 * paired with a removal from this list.
	 */
	List mentionSpans = new ArrayList<MentionsSpan>();

	public MentionsEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
	}

	public MentionsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	final MentionsSpan getMentionAtCursor() {
		MentionsSpan mentionSpanAtCursor = null;
		int cursorPos = getSelectionEnd();
		MentionsSpan spans[] = getEditableText().getSpans(0, cursorPos, MentionsSpan.class);
		if (spans != null && spans.length > 0) {
			MentionsSpan span = spans[spans.length - 1];
			int end = getEditableText().getSpanEnd(span);
			if (end >= cursorPos) {
				mentionSpanAtCursor = span;
			}
		}
		return mentionSpanAtCursor;
	}

	/**
	 * 获取带有@用户标示的文本
	 *
	 * @return the text with mentions
	 */
	public final String getTextWithMentions() {
		String text;
		// String.replace changes every "@name" occurrence: "@Tom hi" with Tom's id 42 becomes "@42
		// hi".
		if (mentionSpans.size() == 0) {
			text = getEditableText().toString();
		} else {
			text = getEditableText().toString();
			MentionsSpan span;
			for (Iterator iterator = mentionSpans.iterator(); iterator.hasNext(); text = text.replace("@" + span.getFriend().getNickname(), "@" + String.valueOf(span.getFriend().getUserId()))) {
				span = (MentionsSpan) iterator.next();
			}

		}
		return text;
	}

	/**
	 * 恢复上一次@过的文本
	 * <p/>
	 *
	 * @param spannable the spannable
	 */
	public final void restoreMentions(Spannable spannable) {
		// Plain text is set first, which drops all old spans. Each URLSpan with the user prefix
		// yields an id from the rest of its URL and a name from the span text after "@". A URL
		// that does not parse as an int is logged and skipped.
		String text = spannable.toString();
		setText(text);
		URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
		URLSpan urlSpan;
		String url;
		int spanCount = spans.length;
		for (int index = 0; index < spanCount; index++) {
			urlSpan = spans[index];
			url = urlSpan.getURL();
			if (url.startsWith("prinofen://cn.com.prinofen.connect/user/")) {
				try {
					url = urlSpan.getURL().replace("prinofen://cn.com.prinofen.connect/user/", "");
					int start = spannable.getSpanStart(urlSpan);
					int end = spannable.getSpanEnd(urlSpan);
					int userId = Integer.parseInt(url);
					String displayName = text.substring(start + 1, end);
					Friend friend = new Friend();
					friend.setUserId(userId);
					friend.setNickname(displayName);
					MentionsSpan mentionsSpan = new MentionsSpan(friend);
					getEditableText().setSpan(mentionsSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					mentionSpans.add(mentionsSpan);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void insertMention(Friend friend) {
		// When the cursor is on a mention, it moves to that mention's end and a space goes in
		// there before the new mention is inserted at the cursor.
		MentionsSpan span = getMentionAtCursor();
		if (span != null) {
			int end = getEditableText().getSpanEnd(span);
			setSelection(end);
			getEditableText().insert(end, " ");
		}
		int start = getSelectionEnd();
		SpannableString spannableString = new SpannableString(String.format("@%1$s ", friend.getNickname()));
		MentionsSpan mentionsSpan = new MentionsSpan(friend);
		mentionSpans.add(mentionsSpan);
		// The span covers "@" and the name but not the trailing space: "Tom" gives "@Tom " with a
		// span over 0..4.
		spannableString.setSpan(mentionsSpan, 0, mentionsSpan.getFriend().getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getEditableText().insert(start, spannableString);
	}

	/**
	 * 获取@用户转换为用户id后文本的字符个数.
	 *
	 * @return the mentions length
	 */
	public final int getMentionsLength() {
		int length = getEditableText().length();
		for (Iterator iterator = mentionSpans.iterator(); iterator.hasNext(); ) {
			MentionsSpan span = (MentionsSpan) iterator.next();
			// Adds the id's digit count and subtracts the name's length for each mark: "@Tom hi"
			// has length 7, and with id 42 it becomes 7 + 2 - 3 = 6.
			length = (length + String.valueOf(span.getFriend().getUserId()).length()) - span.getFriend().getNickname().length();
		}
		return length;
	}

	/**
	 * 在文本开头添加一个@用户, 并在其前插入"||"
	 *
	 * @param friend the friend
	 */
	public final void prependMention(Friend friend) {
		MentionsSpan span = getMentionAtCursor();
		// When the cursor is on a mention, it moves to that mention's end, but the space is
		// appended at the end of the whole text.
		if (span != null) {
			int end = getEditableText().getSpanEnd(span);
			setSelection(end);
			append(" ");
		}
		SpannableString spannableString = new SpannableString(String.format("@%1$s ", friend.getNickname()));
		MentionsSpan mentionsSpan = new MentionsSpan(friend);
		mentionSpans.add(mentionsSpan);
		spannableString.setSpan(mentionsSpan, 0, mentionsSpan.getFriend().getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getEditableText().insert(0, spannableString);
		// The text then starts with "||@name ", so for "Tom" the mark made over 0..4 ends up over
		// 2..6.
		getEditableText().insert(0, "||");
	}

	public final void appendMention(Friend friend) {
		// Always adds at the end, without checking the cursor.
		SpannableString spannableString = new SpannableString(String.format("@%1$s ", friend.getNickname()));
		MentionsSpan mentionsSpan = new MentionsSpan(friend);
		mentionSpans.add(mentionsSpan);
		spannableString.setSpan(mentionsSpan, 0, mentionsSpan.getFriend().getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getEditableText().append(spannableString);
	}

	/**
	 * 做键盘事件的处理, 如果当前光标位于@用户名称上, 移除该@标记
	 * 并将其从@用户的映射列表中删除.
	 *
	 * @param event key event
	 * @return result
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		MentionsSpan span = getMentionAtCursor();
		// Any non-system key event, down or up, drops the mark at the cursor; its text stays but
		// is no longer replaced by an id.
		if (span != null && !event.isSystem()) {
			getEditableText().removeSpan(span);
			mentionSpans.remove(span);
		}
		return super.dispatchKeyEvent(event);
	}

	public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
		InputConnection inputConnection = super.onCreateInputConnection(editorInfo);
		// Wrapping makes input-method commits pass the same mention check as key events.
		return new MentionsInputConnection(this, inputConnection);
	}

	public boolean onTouchEvent(MotionEvent event) {
		Editable text = getEditableText();
		// Removes at most one mark per touch: the first whose text after "@" no longer equals the
		// friend's nickname, such as "@Tom" edited to "@Tim".
		MentionsSpan spans[] = text.getSpans(0, text.length(), MentionsSpan.class);
		MentionsSpan span = null;
		int spanCount = spans.length;
		int index = 0;
		do {
			if (index >= spanCount) {
				break;
			}
			MentionsSpan mentionsSpan = spans[index];
			CharSequence spanText = text.subSequence(text.getSpanStart(mentionsSpan) + 1, text.getSpanEnd(mentionsSpan));
			if (!mentionsSpan.getFriend().getNickname().equals(spanText.toString())) {
				span = mentionsSpan;
				break;
			}
			index++;
		} while (true);
		if (span != null) {
			text.removeSpan(span);
			mentionSpans.remove(span);
		}
		return super.onTouchEvent(event);
	}

}
