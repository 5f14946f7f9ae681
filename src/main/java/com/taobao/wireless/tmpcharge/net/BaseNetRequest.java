/*
 * Untyped key-value bag for request inputs, backed by a HashMap.
 */
package com.taobao.wireless.tmpcharge.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Named request values, e.g. the "user", "pwd", "checkCode" and "checkCodeId" that
 * UserAccount.login reads.
 */
public class BaseNetRequest {
	private Map<String, Object> mValues = new HashMap<String, Object>();

	public void setValue(String key, Object value) {
		// Setting a key again replaces its value; a stored null reads back the same as a key that
		// was never set.
		mValues.put(key, value);
	}

	/**
	 * Returns null for a key that was never set.
	 */
	public Object getValue(String key) {
		return mValues.get(key);
	}
}
