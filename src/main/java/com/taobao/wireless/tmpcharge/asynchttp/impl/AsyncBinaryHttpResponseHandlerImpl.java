package com.taobao.wireless.tmpcharge.asynchttp.impl;

import com.taobao.wireless.tmpcharge.asynchttp.BinaryHttpResponseHandler;
import com.taobao.wireless.tmpcharge.net.INetReponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncBinaryHttpResponseHandlerImpl extends
		BinaryHttpResponseHandler {

	private INetReponse mResponse;

	public AsyncBinaryHttpResponseHandlerImpl(INetReponse response) {
		mResponse = response;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// Forwards the failure body to the callback as JSON. If the content does not parse,
		// onFailed is not called and only the stack trace is printed.
		super.onFailure(error);
		try {
			mResponse.onFailed(new JSONObject(content));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
