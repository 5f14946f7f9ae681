/*
 * Adapts JSON HTTP callbacks to an INetReponse. A JSON object body goes to onSuccess, and every
 * failure variant, whether it carries a JSON object, an array or a string, is reported as
 * onFailed(null), so error bodies are dropped.
 */
package com.taobao.wireless.tmpcharge.asynchttp.impl;

import com.taobao.wireless.tmpcharge.asynchttp.JsonHttpResponseHandler;
import com.taobao.wireless.tmpcharge.net.INetReponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncJsonHttpResponseHandlerImpl extends
		JsonHttpResponseHandler {

	private INetReponse mResponse;

	public AsyncJsonHttpResponseHandlerImpl(INetReponse res) {
		mResponse = res;
	}

	@Override
	public void onSuccess(int statusCode, JSONObject response) {
		mResponse.onSuccess(response);
	}

	@Override
	public void onFailure(Throwable e, JSONObject errorResponse) {
		mResponse.onFailed(null);
	}

	@Override
	public void onFailure(Throwable error, JSONArray content) {
		mResponse.onFailed(null);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		mResponse.onFailed(null);
	}
}
