package cn.com.prinofen.connect;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class ConnectThreadFactory implements ThreadFactory {
	private PrinofenConnectApplication application;
	private final AtomicInteger threadCounter;

	ConnectThreadFactory(final PrinofenConnectApplication application) {
		this.application = application;
		// Starts at 1, so the first thread is "ConnectTask #1". The atomic counter keeps names
		// distinct under concurrent calls.
		threadCounter = new AtomicInteger(1);
	}

	/**
	 * Creates a thread named "ConnectTask #n", numbered in creation order.
	 * 
	 * @param runnable
	 *            the runnable to be executed by the new thread.
	 * @return the constructed thread.
	 */
	@Override
	public final Thread newThread(Runnable runnable) {
		StringBuilder threadName = new StringBuilder("ConnectTask");
		threadName.append(" #").append(threadCounter.getAndIncrement());
		return new Thread(runnable, threadName.toString());
	}
}
