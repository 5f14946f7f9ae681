/*
 * Runs ThreadTask jobs on a ThreadPoolExecutor whose threads are created at minimum priority;
 * tasks must be Comparable because they wait in a priority queue.
 */
package com.taobao.wireless.tmpcharge.utils;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
	private ThreadPoolExecutor mDownloadThreadPool = null;

	public ThreadPool(int coresize, int maxsize, int keepalive) {
		// The 100 is only the queue's initial capacity; the queue grows without limit, so a full
		// queue never starts extra threads up to maxsize.
		this.mDownloadThreadPool = new ThreadPoolExecutor(coresize, maxsize,
				keepalive, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(100),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		this.mDownloadThreadPool.setThreadFactory(new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setPriority(Thread.MIN_PRIORITY);
				return t;
			}
		});

	}

	public void execute(ThreadTask task) {
		mDownloadThreadPool.execute(task);
	}

	public void shutdown() {
		mDownloadThreadPool.shutdown();
	}
}
