/*
 * Splits a gateway answer into two callbacks; AbstractNetReponse merges them back into one method.
 */
package com.taobao.wireless.tmpcharge.net;

import org.json.JSONObject;

/**
 * Result callback of one gateway request. It is called on the request's worker thread, not on the
 * caller's; onFailed may get null when the failure carried no JSON.
 */
public interface INetReponse {
	void onSuccess(JSONObject obj);

	void onFailed(JSONObject obj);
}
