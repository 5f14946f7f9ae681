/*
 * Receives a download's body and then its outcome; AsyncDownloader calls both methods from its
 * pool thread.
 */
package com.taobao.wireless.tmpcharge.net;

import java.io.InputStream;

/**
 * Callbacks of AsyncDownloader, called on its worker thread.
 */
public interface DownloadListener {
	enum Status {
		/**
		 * The only two outcomes; there is no progress or cancel event.
		 */
		finished, error
	}

	/**
	 * Gets the downloaded body; the stream is closed after this returns.
	 */
	void handle(String url, InputStream inputStream);

	/**
	 * finished comes after handle; error comes alone when the download failed.
	 */
	void onEvent(String url, Status status);
}
