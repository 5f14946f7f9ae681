/*
 * Implements the app's HTTP helper interface on one shared AsyncHttpClient held by a lazily
 * created singleton. Each request wraps the caller's INetReponse in a fresh JSON response handler,
 * so the callback receives a parsed JSONObject on success and null on any failure.
 */
package com.taobao.wireless.tmpcharge.asynchttp.impl;

import com.taobao.wireless.tmpcharge.asynchttp.AsyncHttpClient;
import com.taobao.wireless.tmpcharge.asynchttp.AsyncHttpResponseHandler;
import com.taobao.wireless.tmpcharge.asynchttp.RequestParams;
import com.taobao.wireless.tmpcharge.net.IHttpHelper;
import com.taobao.wireless.tmpcharge.net.INetReponse;

import java.util.Map;

public class AsyncHttpHelperImpl implements IHttpHelper {
	private AsyncHttpClient mHttpClient;
	private static AsyncHttpHelperImpl instance;

	private AsyncHttpHelperImpl() {
		mHttpClient = new AsyncHttpClient();
	}

	public synchronized static AsyncHttpHelperImpl getInstance() {
		if (instance == null)
			instance = new AsyncHttpHelperImpl();
		return instance;
	}

	@Override
	public void sendPostRequest(String url, Map<String, String> params,
			INetReponse response) {
		AsyncHttpResponseHandler responseHandler = new AsyncJsonHttpResponseHandlerImpl(
				response);
		// The string map becomes the POST body parameters; a GET request carries only what is
		// already in its URL.
		RequestParams requestParams = new RequestParams(params);
		mHttpClient.post(url, requestParams, responseHandler);
	}

	@Override
	public void sendGetRequest(String url, INetReponse response) {
		AsyncHttpResponseHandler responseHandler = new AsyncJsonHttpResponseHandlerImpl(
				response);
		mHttpClient.get(url, responseHandler);
	}

}
