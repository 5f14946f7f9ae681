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
		// Forwards the failure body to the callback as JSON. No body, or one that does not
		// parse, reaches the callback as onFailed(null).
		super.onFailure(error);
		try {
			mResponse.onFailed(content == null ? null : new JSONObject(content));
		} catch (JSONException e) {
			e.printStackTrace();
			mResponse.onFailed(null);
		}
	}
}
