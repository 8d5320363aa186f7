/*
 * Splash screen that shows a stored startup image when one is configured and runs the launch
 * routing runnable after 2.5 seconds. Meanwhile it starts background work: a binding sync when a
 * logged-in user id is stored, and a resource prefetch submitted to the application. The delayed
 * routing does not wait for either background task.
 */
package cn.com.prinofen.connect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.LoginInfo;

import com.mobclick.android.c;

public class StartActivity extends BaseActivity {

	/**
	 * Created while the activity is built, so it posts to that thread's looper and splashRunnable
	 * runs there after its delay.
	 */
	Handler handler = new Handler();
	Runnable splashRunnable = new LaunchRouteRunnable(this);
	private Runnable prefetchTask = new StartPrefetchRunnable(this);
	private Runnable bindingSyncTask = new BindingSyncRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before the content view is set, so it comes ahead of
		// setContentView below.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start);

		// 获取开机动画的配置
		ConnectResource res = (ConnectResource) this.getPrinofenApp().getLocalDataManager()
				.createItem(ConnectResource.class);
		// Without a configured path the layout's default logo stays, and a load failure is logged
		// and also leaves it.
		if (res != null && res.getPath() != null) {
			ImageView iv = (ImageView) findViewById(R.id.logo_top_iv);
			try {
				Bitmap bitmap = this.getPrinofenApp().getResourceManager().loadBitmap(res);
				if (bitmap != null)
					iv.setImageBitmap(bitmap);
			} catch (PrinofenException e) {
				Log.d("StartActivity", e.getMessage());
			}
		}

		c.c(this);
		handler.postDelayed(splashRunnable, 2500L);

		final LoginInfo storedLogin = (LoginInfo) this.getPrinofenApp().getLocalDataManager()
				.createItem(LoginInfo.class);
		// Binding sync needs a stored user id; with none it is skipped.
		if (storedLogin != null && storedLogin.getUserId() != null) {
			runInBackground(bindingSyncTask);
		}
		this.getPrinofenApp().submitRunnable(prefetchTask);

	}

	@Override
	public final void onDataChanged(int from) {

	}

}
