package cn.com.prinofen.connect;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.com.prinofen.connect.api.BackgroundTask;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Future;

/**
 * 飞信activity基类，使用观察者模式处理任务间的交互信息
 * 
 */
public abstract class BaseActivity extends Activity implements Observer {

	private static String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Created on the first tracked task. Futures are only added, never removed, so onStop walks
	 * every one and skips those already done, once the activity is finishing.
	 */
	private List pendingFutures;

	/**
	 * 跟踪已提交的任务
	 * 
	 * @param future
	 */

	private final void trackFuture(Future future) {

		if (null == pendingFutures) {

			pendingFutures = new ArrayList();

		}

		pendingFutures.add(future);
	}

	public abstract void onDataChanged(int what);

	/**
	 * Each submit helper records its Future so onStop can cancel work that is still pending when
	 * the activity finishes.
	 */
	protected final void runTask(BackgroundTask job) {
		this.trackFuture(getPrinofenApp().submitTask(job));
	}

	protected final void runTaskWithArgs(BackgroundTask job, Object... args) {
		trackFuture(getPrinofenApp().submitTaskWithArgs(job, args));
	}

	protected final void runInBackground(Runnable job) {
		trackFuture(getPrinofenApp().submitRunnable(job));
	}

	/**
	 * 获得app实例
	 * 
	 * @return
	 */
	public PrinofenConnectApplication getPrinofenApp() {
		return (PrinofenConnectApplication) this.getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * The data must be an Integer. A null or any other type throws here. Downloads report on the
	 * fetcher's thread, so the change is handed to the UI thread.
	 */
	@Override
	public void update(Observable observable, final Object data) {
		runOnUiThread(() -> this.onDataChanged(((Integer) data).intValue()));
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 友盟统计
		MobclickAgent.onPause(this);
		getPrinofenApp().clearRefreshRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 友盟统计
		MobclickAgent.onResume(this);
		// Observable ignores a duplicate addObserver, so repeated resumes register once. onStop
		// removes it, so a stopped activity gets no image updates.
		getPrinofenApp().getResourceManager().addObserver(this);
		getPrinofenApp().requestRefresh();

	}

	/**
	 * 界面关闭时，取消所有未完成的任务；只是离开的界面回来时还要显示它们的结果
	 */
	@Override
	protected void onStop() {
		super.onStop();

		getPrinofenApp().getResourceManager().deleteObserver(this);

		if (pendingFutures != null && isFinishing()) {

			Iterator iter = pendingFutures.iterator();

			while (iter.hasNext()) {

				Future future = (Future) iter.next();

				if (!future.isDone()) {

					// Passing true interrupts a task that is already running, not only one still
					// queued.
					future.cancel(true);

					Log.d(TAG, future.toString());
				}

			}
		}
	}

}
