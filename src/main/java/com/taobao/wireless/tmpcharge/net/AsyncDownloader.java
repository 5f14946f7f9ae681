/*
 * Lazily made singleton that runs each download as a task on its own ThreadPool. The task fetches
 * the url with a GET through the connector, passes the stream to the listener, reports the outcome
 * and closes the stream.
 */
package com.taobao.wireless.tmpcharge.net;

import com.taobao.wireless.tmpcharge.utils.ThreadPool;
import com.taobao.wireless.tmpcharge.utils.ThreadTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads urls on a small shared thread pool through an IConnector.
 */
public class AsyncDownloader {
	private static AsyncDownloader instance;

	private ThreadPool mThreadPool = new ThreadPool(2, 2, 60);
	private IConnector mConnector = HttpConnector.instance;

	private AsyncDownloader() {
	}

	public static synchronized AsyncDownloader getInstance() {
		if (instance == null)
			instance = new AsyncDownloader();
		return instance;
	}

	/**
	 * Used by the downloads started after this call.
	 */
	public void setHttpConnector(IConnector connector) {
		mConnector = connector;
	}

	public void download(final String url, final DownloadListener listener) {
		// Read once here, so a queued download keeps the connector it was started with even if
		// setHttpConnector runs before the task starts.
		final IConnector connector = mConnector;
		mThreadPool.execute(new ThreadTask() {
			@Override
			public void run() {
				InputStream in = null;
				try {
					in = connector.doPost(url, null, null);
					listener.handle(url, in);
					listener.onEvent(url, DownloadListener.Status.finished);
				} catch (IOException e) {
					e.printStackTrace();
					// Only doPost can raise this IOException, so handle is not called and finished
					// is not sent.
					listener.onEvent(url, DownloadListener.Status.error);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							// ignore
						}
					}
				}
			}
		});
	}
}
