/*
 * Adapts INetReponse to a single abstract callback, so one method handles both outcomes.
 */
package com.taobao.wireless.tmpcharge.net;

import org.json.JSONObject;

/**
 * Funnels both outcomes into one method: isSuccess tells which of them it was.
 */
public abstract class AbstractNetReponse implements INetReponse {

	/**
	 * obj may be null when isSuccess is false, as INetReponse allows.
	 */
	public abstract void onReponse(JSONObject obj, boolean isSuccess);

	@Override
	public void onSuccess(JSONObject obj) {
		onReponse(obj, true);
	}

	@Override
	public void onFailed(JSONObject obj) {
		onReponse(obj, false);
	}
}
