/*
 * Runs HTTP requests off the caller's thread. get and post both go to sendRequest, which opens the
 * connection through HttpConnector.open, reads the status and the body, and hands status, body and
 * error to the handler's sendResponseMessage. The cached pool reuses idle threads or starts new
 * ones, so requests don't wait for each other.
 */
package com.taobao.wireless.tmpcharge.asynchttp;

import com.taobao.wireless.tmpcharge.net.HttpConnector;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small HTTP client over HttpURLConnection. Each request runs on a worker thread, and its handler
 * is called there, once, when the request is over.
 */
public class AsyncHttpClient {
	private ExecutorService mThreadPool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncHttpClient");
			// Requests in flight do not keep the process alive.
			t.setDaemon(true);
			return t;
		}
	});

	public void get(String url, AsyncHttpResponseHandler responseHandler) {
		sendRequest(url, null, responseHandler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Null params still send an empty body, so post always makes a POST, never a GET.
		sendRequest(url, params == null ? "" : params.getParamString(), responseHandler);
	}

	/**
	 * A null body sends a GET, any other a form POST.
	 */
	private void sendRequest(final String url, final String body,
			final AsyncHttpResponseHandler responseHandler) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				int statusCode = 0;
				byte[] content = null;
				Throwable error = null;
				HttpURLConnection conn = null;
				try {
					conn = HttpConnector.open(url, body, null);
					statusCode = conn.getResponseCode();
					// Answers of 400 and up come on the error stream, which may be null. For
					// example, a 404 with a body reaches onFailure with that body and an
					// IOException that names the status.
					InputStream in = statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						content = HttpConnector.readAll(in);
					}
					if (statusCode >= 300) {
						error = new IOException("HTTP " + statusCode + " from " + url);
					}
				} catch (IOException e) {
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Called after the connection is closed and outside the try, so an exception
				// thrown by the handler is never taken for a request failure.
				responseHandler.sendResponseMessage(statusCode, content, error);
			}
		});
	}
}
