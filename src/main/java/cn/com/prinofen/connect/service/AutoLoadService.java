/*
 * Each start asks the application to request a pending load and then stops the service at once.
 * START_NOT_STICKY keeps Android from restarting it after the process is killed.
 */
package cn.com.prinofen.connect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.prinofen.connect.PrinofenConnectApplication;

/**
 * 自动加载服务：标记首页需要加载一次最新新鲜事
 */
public class AutoLoadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		((PrinofenConnectApplication) getApplication()).requestPendingLoad();
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
