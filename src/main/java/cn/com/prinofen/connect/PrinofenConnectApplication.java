/*
 * Holds app-wide services and state: a bounded background thread pool, the HTTP fetcher and file
 * storage behind the remote resource manager, the local data manager, shared preferences, and a
 * lazily built API client with the login info behind it. onCreate creates prefs, localDataManager
 * and resourceManager, so it must run before the methods that use them. Auto refresh rests on a
 * repeating alarm set by scheduleAutoLoad from the "timer_load" preference, and shouldAutoRefresh
 * throttles it by elapsed time. Login, logout and resetSession drop the cached api and loginInfo,
 * which are then rebuilt from local data on next use. The pendingLoad and refreshRequested flags
 * carry one-shot requests to the code that reads them.
 */
package cn.com.prinofen.connect;

import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.api.ConnectApi;
import cn.com.prinofen.connect.api.LocalDataManager;
import cn.com.prinofen.connect.api.RemoteResourceManager;
import cn.com.prinofen.connect.api.ResourceListener;
import cn.com.prinofen.connect.data.FileResourceStorage;
import cn.com.prinofen.connect.data.ResourceStorage;
import cn.com.prinofen.connect.http.EntityFetcher;
import cn.com.prinofen.connect.http.HttpHandler;
import cn.com.prinofen.connect.http.HttpRequester;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.Friend;
import cn.com.prinofen.connect.model.LoginInfo;
import cn.com.prinofen.connect.receive.StatusReceive;
import cn.com.prinofen.connect.service.AutoLoadService;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 飞信圈应用程序类，封装应用程序的后台线程池
 */
public class PrinofenConnectApplication extends Application {
	// 设置线程池队列最大等待数量
	private static int queueCapacity = 10;
	// 线程池对列，用来保存后台任务
	private BlockingQueue taskQueue = null;
	/**
	 * The same factory is handed to every executor, including those rebuilt by
	 * resetExecutorIfFull.
	 */
	private ThreadFactory threadFactory = null;
	// 线程池，核心3个线程，最多5个线程，空闲线程存活1秒
	private ThreadPoolExecutor executor = null;
	// 保存数据资源位置
	private ResourceStorage storage;
	// 获取实体的handler
	private EntityFetcher fetcher = null;
	/**
	 * Replaced each time getApi builds a client. Which constructor is used depends on login state
	 * and proxy settings.
	 */
	private HttpRequester requester = null;
	// API接口
	private ConnectApi api;
	// 资源管理
	private RemoteResourceManager resourceManager;
	// 数据管理
	private LocalDataManager localDataManager;
	// 系统偏好管理类，主要用于操作程序参数
	private SharedPreferences prefs;
	private ActivityGroup activityGroup;
	// 登陆信息
	private LoginInfo loginInfo = null;
	/**
	 * Minutes between auto refreshes; 0 means auto refresh is off.
	 */
	int refreshInterval;
	private boolean autoLoadNews;
	private boolean refreshRequested;
	/**
	 * Set by setListener; pause() calls its onRefresh so the current screen can save its data.
	 */
	ResourceListener listener;
	private boolean timerArmed;
	/**
	 * Elapsed-realtime milliseconds of the last tick that shouldAutoRefresh accepted. It starts at
	 * 0, so the first check after arming compares against device uptime.
	 */
	private long lastTimerTick;
	PendingIntent statusIntent;
	/**
	 * Both PendingIntents are created once in scheduleAutoLoad and then reused.
	 */
	PendingIntent autoLoadIntent;

	public PrinofenConnectApplication() {
		// 创建对列
		this.taskQueue = new LinkedBlockingQueue(queueCapacity);
		// 创建线程工厂
		this.threadFactory = new ConnectThreadFactory(this);
		// ThreadPoolExecutor runs the first 3 tasks on core threads and queues the rest in the
		// 10-slot queue. Threads 4 and 5 start only when that queue is full; past that, execute
		// rejects the task under the default policy.
		this.executor = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS,
				this.taskQueue, this.threadFactory);
	}

	/**
	 * 当队列已经堆积10个任务时，则释放资源，并从新创建线程池
	 */
	private final void resetExecutorIfFull() {
		// Checked before every submit. At exactly 10 waiting tasks, the queued tasks are dropped
		// and their Futures never run. shutdown lets running tasks finish, and a new executor is
		// built over the same queue and factory.
		if (executor.getQueue().size() == queueCapacity) {
			executor.getQueue().clear();
			executor.shutdown();
			executor = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS,
					this.taskQueue, this.threadFactory);
		}
	}

	/**
	 * 提交一个任务对列中，如果队列达到10个则重置资源，并从新创建线程池
	 */
	public final Future submitTask(BackgroundTask task) {
		resetExecutorIfFull();// 对列太多，释放所有资源，重来
		// The Future that is executed is the one returned, so the caller can wait on or cancel the
		// running work.
		executor.execute(task.getFuture());
		return task.getFuture();
	}

	/**
	 * 带参数回调的任务
	 */
	public final Future submitTaskWithArgs(BackgroundTask task, Object... param) {
		resetExecutorIfFull();// 对列太多，释放所有资源，重来
		// Params are set before execute, so the task already holds them when a pool thread starts
		// it.
		task.setParams(param);
		executor.execute(task.getFuture());
		return task.getFuture();
	}

	/**
	 * 创建并提起一个runnable，切记函数中已经包含线程池太大重置过程，不需要提交者自己重置
	 */
	public final Future submitRunnable(Runnable runnable) {
		resetExecutorIfFull();// 对列太多，释放所有资源，重来
		// A FutureTask with a null result: get() returns null once the runnable has finished.
		Future future = new FutureTask(runnable, null);
		executor.execute((Runnable) future);
		return future;
	}

	/**
	 * 设置自动加载的定时闹钟，间隔为0时只取消闹钟
	 */
	public final void scheduleAutoLoad(int minutes) {
		refreshInterval = minutes;
		// Creating these only once keeps the cancel below aimed at the same PendingIntent as the
		// earlier setRepeating.
		if (statusIntent == null) {
			statusIntent = PendingIntent.getBroadcast(this, 0, new Intent(this,
					StatusReceive.class), 0);
		}
		if (autoLoadIntent == null) {
			autoLoadIntent = PendingIntent.getService(this, 0, new Intent(this,
					AutoLoadService.class), 0);
		}
		AlarmManager alarmmanager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Cancelling first makes each call replace the previous schedule rather than add a second
		// alarm.
		alarmmanager.cancel(statusIntent);
		if (refreshInterval != 0) {
			// The period is 60000 * minutes ms: 15 gives 900000 ms.
			alarmmanager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 60000 * minutes,
					60000 * minutes, statusIntent);
		}
	}

	/**
	 * 开启自动加载新鲜事
	 */
	public final void enableAutoLoadNews() {
		// Only the stored preference changes; autoLoadNews in memory is read from it in onCreate,
		// so it takes effect on the next start.
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_load_news", true);
		editor.commit();
	}

	/**
	 * 点击退出按钮，显示退出是否确认对话框
	 */
	public final void showExitDialog(Context context) {
		// The title is "确定退出" plus the app name string plus "吗?".
		AlertDialog alertdialog = (new android.app.AlertDialog.Builder(context))
				.setTitle((new StringBuilder("确定退出")).append(
						getResources().getString(R.string.prinofen)).append("吗?")
						.toString())
				.setPositiveButton("确定", new ExitClickListener(this, context))
				.setNegativeButton("取消", new DismissClickListener(this))
				.create();
		alertdialog.show();
	}

	public final void setActivityGroup(ActivityGroup group) {
		activityGroup = group;
	}

	public final void setListener(ResourceListener listener) {
		this.listener = listener;
	}

	/**
	 * 保存自动加载的偏好变量信息
	 */
	public final void saveTimerSetting(String timer_load) {
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putString("timer_load", timer_load);
		editor.commit();
	}

	/**
	 * 设置是否自动加载新鲜事
	 */
	public final void setAutoLoadNews(boolean enabled) {
		// Memory only; enableAutoLoadNews is the method that persists the setting.
		autoLoadNews = enabled;
	}

	/**
	 * 得到API接口
	 */
	public final ConnectApi getApi() {
		// Built once and cached until logout or resetSession sets it back to null.
		if (api == null) {
			// 获取登陆用户信息，是否已经登陆
			LoginInfo info = (LoginInfo) localDataManager.createItem(LoginInfo.class);
			ConnectivityManager connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo networkInfo = connectivitymanager
					.getActiveNetworkInfo();
			// 未登陆状态
			if (info.getUserId() == null) {
				// Only a mobile connection uses the system proxy, and only when the host is non-empty
				// and the port is positive.
				if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
					requester = new HttpRequester();
				} else {
					String proxyHost = Proxy.getDefaultHost();
					int proxyPort = Proxy.getDefaultPort();
					if (proxyHost == null || proxyHost.length() <= 0 || proxyPort <= 0) {
						requester = new HttpRequester();
					} else {
						requester = new HttpRequester(proxyHost, proxyPort);
					}
				}
				api = new ConnectApi(requester);
			} else if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
				requester = new HttpRequester(info.getToken(), info.getTokenSecret(), info.getUserId());
			} else {
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort();
				if (proxyHost == null || proxyHost.length() <= 0 || proxyPort <= 0) {
					requester = new HttpRequester(info.getToken(), info.getTokenSecret(), info.getUserId());
				} else {
					requester = new HttpRequester(info.getToken(), info.getTokenSecret(), info.getUserId(),
							proxyHost, proxyPort);
				}
			}
			api = new ConnectApi(this, requester, info.getUserId());
		}
		return api;
	}

	public final void selectTab(int index) {
		((PrinofenConnectActivityGroup) activityGroup).selectTab(index);
	}

	/**
	 * 登陆信息
	 */
	public final LoginInfo getLoginInfo() {
		// Cached until logout, onLoginSuccess or resetSession clears it, so the next call reloads
		// it from local data.
		if (loginInfo == null) {
			loginInfo = (LoginInfo) localDataManager.createItem(LoginInfo.class);
		}
		return loginInfo;
	}

	/**
	 * 用户注销退出
	 */
	public final void logout() {
		// getLoginInfo loads the record before it is removed. After that the caches are dropped,
		// the alarm is cancelled, and "timer_load" is reset so onCreate will not reschedule it.
		localDataManager.removeItem(getLoginInfo());
		loginInfo = null;
		api = null;
		scheduleAutoLoad(0);
		prefs.edit().putString("timer_load", "0").commit();
	}

	public final void markNewSetup() {
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("new_setup", true);
		editor.commit();
	}

	public final boolean isNewSetup() {
		return prefs.getBoolean("new_setup", false);
	}

	/**
	 * 标记 第一次发布
	 */
	public final void markFirstPublish() {
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("first_publish", true);
		editor.commit();
	}

	/**
	 * 是否是第一次发布信息
	 */
	public final boolean isFirstPublish() {
		return prefs.getBoolean("first_publish", false);
	}

	/**
	 * 获取本地数据管理工具
	 */
	public final LocalDataManager getLocalDataManager() {
		return localDataManager;
	}

	/**
	 * 获取资源管理器
	 */
	public final RemoteResourceManager getResourceManager() {
		return resourceManager;
	}

	/**
	 * 初始化资源存储位置
	 */
	public final void initResourceStorage() {
		File file;
		// "mounted" is the value Environment reports for usable external storage; otherwise the
		// app's internal files directory is used.
		if (Environment.getExternalStorageState().equals("mounted")) {
			file = Environment.getExternalStorageDirectory();
		} else {
			file = getFilesDir();
		}
		storage = new FileResourceStorage(file, "FETIONCONNECT", "resource");
	}

	public final boolean isAutoLoadNews() {
		return autoLoadNews;
	}

	/**
	 * 是否需要自动加载，读取后重置标记
	 */
	public final boolean consumePendingLoad() {
		// Read-and-clear: each requestPendingLoad yields exactly one true.
		if (pendingLoad) {
			pendingLoad = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 主界面暂停时通知监听者保存当前数据
	 */
	public final void pause() {
		// Without a listener nothing is saved.
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public final void resume() {
		requestRefresh();
	}

	/**
	 * 登录成功：重新读取登录信息，首页加载一次，按设置重新启用定时刷新
	 */
	public final void onLoginSuccess() {
		loginInfo = null;
		requestPendingLoad();
		requestRefresh();
		// The stored string is parsed as minutes: "15" arms a 900000 ms repeating alarm, and "0"
		// just cancels it. A non-numeric value throws NumberFormatException.
		scheduleAutoLoad(Integer.valueOf(prefs.getString("timer_load", "0")));
	}

	/**
	 * 进入登录界面时清除内存中的会话
	 */
	public final void resetSession() {
		api = null;
		loginInfo = null;
	}

	/**
	 * 清除缓存的新鲜事和好友
	 */
	public final void clearUserData() {
		localDataManager.deleteAll(Feed.class);
		localDataManager.deleteAll(Friend.class);
	}

	public final void requestPendingLoad() {
		pendingLoad = true;
	}

	/**
	 * 标记需要刷新，并启用定时刷新检查
	 */
	public final void requestRefresh() {
		refreshRequested = true;
		// timerArmed is set only here and nothing in this class clears it. After the first
		// request, shouldAutoRefresh depends only on the interval and elapsed time.
		timerArmed = true;
	}

	public final void clearRefreshRequest() {
		refreshRequested = false;
	}

	public final boolean isRefreshRequested() {
		return refreshRequested;
	}

	@Override
	public void onCreate() {
		ConnectivityManager connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo networkInfo = connectivitymanager
				.getActiveNetworkInfo();
		// The fetcher follows the same mobile-proxy rule as getApi, but it is chosen once at
		// startup.
		if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
			fetcher = new HttpHandler();
		} else {
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			if (proxyHost == null || proxyHost.length() <= 0 || proxyPort <= 0) {
				fetcher = new HttpHandler();
			} else {
				fetcher = new HttpHandler(proxyHost, proxyPort);
			}
		}
		File file;
		if (Environment.getExternalStorageState().equals("mounted")) {
			file = Environment.getExternalStorageDirectory();
		} else {
			file = getFilesDir();
		}
		storage = new FileResourceStorage(file, "FETIONCONNECT", "resource");
		// prefs must exist before saveTimerSetting and scheduleAutoLoad below, since both use it
		// or run beside it.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		resourceManager = new RemoteResourceManager(this, storage, fetcher);
		localDataManager = new LocalDataManager(this);
		// The interval is stored as a string. "0" is written back as the default, and any other
		// value arms the repeating alarm straight away.
		refreshInterval = Integer.valueOf(prefs.getString("timer_load", "0"));
		if (refreshInterval == 0) {
			saveTimerSetting("0");
		} else {
			scheduleAutoLoad(refreshInterval);
		}
		autoLoadNews = prefs.getBoolean("is_load_news", false);
		super.onCreate();
	}

	/**
	 * 距上次自动刷新超过设定间隔时返回true；未设定间隔或未启用时取消闹钟
	 */
	public final boolean shouldAutoRefresh() {
		// When off or not armed, this returns false and also cancels any pending alarm.
		if (refreshInterval == 0 || !timerArmed) {
			scheduleAutoLoad(0);
			return false;
		}
		// With a 15-minute interval the threshold is 15 × 59700 = 895500 ms. That is just under
		// the 900000 ms alarm period, so a tick one full period after the last accepted one
		// passes.
		if (SystemClock.elapsedRealtime() - lastTimerTick > refreshInterval * 59700) {
			lastTimerTick = SystemClock.elapsedRealtime();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set by requestPendingLoad, which onLoginSuccess also calls, and cleared by
	 * consumePendingLoad.
	 */
	private boolean pendingLoad = false;
}
