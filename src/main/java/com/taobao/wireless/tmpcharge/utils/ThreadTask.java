/*
 * Base for pool jobs; compareTo returns 0, so queued tasks all rank equally.
 */
package com.taobao.wireless.tmpcharge.utils;

public abstract class ThreadTask implements Runnable, Comparable<ThreadTask> {
	public Long currentTime = System.currentTimeMillis();

	@Override
	public int compareTo(ThreadTask another) {
		return 0;
	}

	@Override
	public abstract void run();

}
