/*
 * Wraps the editor's input connection so that text committed by an input method passes the same
 * mention check as key events. When the cursor is on a mention, the mark is dropped and true is
 * returned.
 */
package cn.com.prinofen.connect.ui;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public final class MentionsInputConnection extends InputConnectionWrapper {

	private MentionsEditText editText;

	public MentionsInputConnection(MentionsEditText editText, InputConnection target) {
		super(target, false);
		this.editText = editText;
	}

	@Override
	public final boolean commitText(CharSequence text, int newCursorPosition) {
		MentionsSpan span = editText.getMentionAtCursor();
		if (span != null) {
			// 光标位于@用户名称上时只移除@标记, 不提交输入的文本
			editText.getEditableText().removeSpan(span);
			editText.mentionSpans.remove(span);
		} else {
			return super.commitText(text, newCursorPosition);
		}
		return true;
	}
}
