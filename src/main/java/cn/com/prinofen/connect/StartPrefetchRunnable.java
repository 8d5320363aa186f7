/*
 * Runnable that asks the application's resource manager to prefetch resources; StartActivity
 * submits it to the application at startup.
 */
package cn.com.prinofen.connect;

final class StartPrefetchRunnable implements Runnable {
	private StartActivity activity;

	StartPrefetchRunnable(final StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.getPrinofenApp().getResourceManager().prefetch();
	}

}
