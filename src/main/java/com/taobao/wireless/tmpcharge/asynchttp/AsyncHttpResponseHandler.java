/*
 * Turns the raw outcome of a request into callbacks: sendResponseMessage decodes the body as UTF-8
 * and picks onSuccess or onFailure.
 */
package com.taobao.wireless.tmpcharge.asynchttp;

import java.io.UnsupportedEncodingException;

/**
 * Gets the outcome of one AsyncHttpClient request, on the client's worker thread. Subclasses
 * override the callbacks they need; this one hands the body over as text.
 */
public class AsyncHttpResponseHandler {

	public void onSuccess(int statusCode, String content) {
	}

	public void onFailure(Throwable error) {
		error.printStackTrace();
	}

	/**
	 * content is the body of an HTTP error answer, or null when there was none.
	 */
	public void onFailure(Throwable error, String content) {
		// Both failure variants end here, so overriding onFailure(Throwable) alone catches every
		// failure, without the body.
		onFailure(error);
	}

	/**
	 * Called once per request: error is null for a 2xx answer.
	 */
	void sendResponseMessage(int statusCode, byte[] body, Throwable error) {
		String content = toText(body);
		if (error == null) {
			onSuccess(statusCode, content);
		} else {
			onFailure(error, content);
		}
	}

	static String toText(byte[] body) {
		try {
			return body == null ? null : new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
