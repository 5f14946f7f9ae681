/*
 * Builds a URL-encoded form body from a copy of the given map; AsyncHttpClient.post sends what
 * getParamString returns.
 */
package com.taobao.wireless.tmpcharge.asynchttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Form fields of a POST, sent URL-encoded in UTF-8.
 */
public class RequestParams {
	private Map<String, String> mParams = new HashMap<String, String>();

	public RequestParams(Map<String, String> source) {
		if (source != null) {
			mParams.putAll(source);
		}
	}

	String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			// Fields come in HashMap order, not insertion order. For example, {"a b": "x&y"} gives
			// "a+b=x%26y", a null value gives "a=", and an empty map gives "".
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
