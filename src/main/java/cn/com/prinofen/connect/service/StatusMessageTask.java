package cn.com.prinofen.connect.service;

import android.content.Intent;
import android.util.Log;

import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.StatusMessage;

/**
 * One status poll for StatusMessageService. However the poll ends, it stops the service and
 * reports completion.
 */
final class StatusMessageTask implements Runnable {
	private StatusMessageService service;

	StatusMessageTask(StatusMessageService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		PrinofenConnectApplication app = (PrinofenConnectApplication) service.getApplication();
		try {
			if (!app.shouldAutoRefresh()) {
				return;
			}
			Log.d("StatusMessageService", "Service RUN");
			StatusMessage msg = app.getApi().getCurrentStatusMessage();
			// The autoload broadcast goes out only for new messages with autoload on; the status
			// message is stored either way.
			if (msg.hasNew() && app.isAutoLoadNews()) {
				Intent intent = new Intent();
				intent.setAction("cn.com.prinofen.connect.autoload");
				intent.putExtra("StatusMessageService", msg);
				service.sendBroadcast(intent);
			}
			app.getLocalDataManager().saveItem(msg);
		} catch (PrinofenException e) {
			e.printStackTrace();
		} finally {
			// This also runs after the early return when no refresh is due.
			service.stopSelf();
			service.onTaskFinished();
		}
	}
}
