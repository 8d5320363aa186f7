/*
 * Sends the answer to a friend invite in the background and then updates the notice. When the
 * result is true, the notice type becomes 1 for accept or 2 for ignore and the list redraws. When
 * it is false, a toast appears and the type set by NoticeAdapter stays as it is. An error shows
 * the exception's description.
 */
package cn.com.prinofen.connect.adapter;

import android.widget.Toast;

import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.Notice;

/**
 * 
 * 处理通知请求时的异步操作与更新原界面逻辑
 * 
 *
 */
final class NoticeActionTask extends BackgroundTask {
	
	private NoticeAdapter adapter;
	private boolean accept;
	private Notice notice;
	
	public NoticeActionTask(NoticeAdapter adapter, boolean accept, Notice notice) {
		this.adapter = adapter;
		this.accept = accept;
		this.notice = notice;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return adapter.application.getApi().sendBuddyInvite(accept, notice.getFriend().getUserId());
	}

	@Override
	protected final void onError(PrinofenException exception) {
		Toast.makeText(adapter.context, exception.describe(), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected final void onResult(Object result) {
		// The result must be a Boolean; on false the notice keeps type 3 from
		// NoticeAdapter.onClick.
		if ((Boolean) result) {
			if (accept) {
				notice.setType((byte) 1);
			} else {
				notice.setType((byte) 2);
			}
			
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(adapter.context, "他可能已经是您的好友", Toast.LENGTH_SHORT).show();
		}
	}
}
