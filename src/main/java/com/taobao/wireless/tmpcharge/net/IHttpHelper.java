/*
 * Sends HTTP requests to a url, and each request reports its answer to an INetReponse.
 */
package com.taobao.wireless.tmpcharge.net;

import java.util.Map;

public interface IHttpHelper {
	/**
	 * Posts params as a URL-encoded form to url; the answer goes to response.
	 */
	void sendPostRequest(String url, Map<String, String> params, INetReponse response);

	void sendGetRequest(String url, INetReponse response);
}
