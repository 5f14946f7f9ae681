/*
 * Hands a successful body over as raw bytes with no text decoding; the base class's text onSuccess
 * is never called from here.
 */
package com.taobao.wireless.tmpcharge.asynchttp;

/**
 * Hands a 2xx body over as bytes; a failure comes with its body as text.
 */
public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(int statusCode, byte[] binaryData) {
	}

	@Override
	void sendResponseMessage(int statusCode, byte[] body, Throwable error) {
		if (error == null) {
			onSuccess(statusCode, body);
		} else {
			onFailure(error, toText(body));
		}
	}
}
