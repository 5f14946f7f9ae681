/*
 * Wraps a data node for keyed reads, and parses a raw stream into a JSON object.
 */
package com.taobao.wireless.tmpcharge.net;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * The "data" node of a gateway answer.
 */
public class BizResponse {
	private JSONObject mData;

	public BizResponse(JSONObject data) {
		mData = data;
	}

	/**
	 * Returns the value under key, or null when it is absent.
	 */
	public Object getObjectValue(String key) {
		// When no data node was passed in, every key reads as absent.
		return mData == null ? null : mData.opt(key);
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it. Returns null for a null stream, a read error
	 * or text that is not a JSON object.
	 */
	public static JSONObject in2Json(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			// readAll closes the stream in every case, also when reading fails partway.
			return new JSONObject(new String(HttpConnector.readAll(in), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
