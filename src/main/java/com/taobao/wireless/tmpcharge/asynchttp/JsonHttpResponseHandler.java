/*
 * Decodes the body as UTF-8, trims it and parses one JSON value, then picks a callback by the
 * value's type and by whether an error came in.
 */
package com.taobao.wireless.tmpcharge.asynchttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the body as JSON and calls the callback for what it parses as. A body that is neither an
 * object nor an array goes to onFailure(Throwable, String), also after a 2xx answer.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(int statusCode, JSONObject response) {
	}

	public void onSuccess(int statusCode, JSONArray response) {
	}

	public void onFailure(Throwable e, JSONObject errorResponse) {
		onFailure(e);
	}

	public void onFailure(Throwable e, JSONArray errorResponse) {
		onFailure(e);
	}

	@Override
	void sendResponseMessage(int statusCode, byte[] body, Throwable error) {
		String content = toText(body);
		Object json = null;
		try {
			if (content != null && content.trim().length() > 0) {
				// nextValue reads only the first value, so text after it is not checked. A bare
				// number or string parses without error and ends in the last branch.
				json = new JSONTokener(content.trim()).nextValue();
			}
		} catch (JSONException e) {
			if (error == null) {
				// An HTTP error that is already present is kept; the parse error is used only
				// after a 2xx answer.
				error = e;
			}
		}
		if (json instanceof JSONObject) {
			if (error == null) {
				onSuccess(statusCode, (JSONObject) json);
			} else {
				onFailure(error, (JSONObject) json);
			}
		} else if (json instanceof JSONArray) {
			if (error == null) {
				onSuccess(statusCode, (JSONArray) json);
			} else {
				onFailure(error, (JSONArray) json);
			}
		} else {
			if (error == null) {
				// An empty or blank body also lands here, since json stays null.
				error = new JSONException("Not a JSON object or array: " + content);
			}
			onFailure(error, content);
		}
	}
}
