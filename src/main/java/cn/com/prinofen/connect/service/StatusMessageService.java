/*
 * Submits one StatusMessageTask per start to the application's pool, and ignores starts while the
 * running flag is set. The task must call onTaskFinished, or every later start is skipped.
 */
package cn.com.prinofen.connect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.prinofen.connect.PrinofenConnectApplication;

/**
 * 状态消息轮询服务：每次启动在后台线程池中执行一次StatusMessageTask，上一次未结束时不再重复执行
 */
public class StatusMessageService extends Service {

	private boolean running;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			((PrinofenConnectApplication) getApplication()).submitRunnable(new StatusMessageTask(this));
		}
		return START_NOT_STICKY;
	}

	final void onTaskFinished() {
		running = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
