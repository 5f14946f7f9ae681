/*
 * Parses JSON text and reads typed fields from org.json objects and arrays. Most failures become a
 * caller-supplied default or null instead of an exception. The parsers reject a null input with
 * NullPointerException but return null for malformed text. The two-argument getters delegate to
 * overloads whose defaults are null, 0, false or 0.0. The array helpers chain getJsonObject with a
 * field getter, so a missing element and a field of the wrong type both yield null.
 */
package com.taobao.wireless.tmpcharge.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** json工具类 
 */
public class JSONTools {
	public static final String TAG = "JSONTools";

	/**
	 * Malformed text prints a stack trace and returns null, so callers must check the result for
	 * null rather than catch an exception.
	 */
	public static final JSONObject parserJsonObject(String origin) {
		if (origin == null) {
			throw new NullPointerException();
		}
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(origin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	public static final JSONArray parserJsonArray(String origin) {
		if (origin == null) {
			throw new NullPointerException();
		}
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(origin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	public static final String getStringValue(JSONObject jsonObj, String path) {
		return getStringValue(jsonObj, path, null);
	}

	/**
	 * optString falls back to returnNull only when path is absent; a present non-string value is
	 * converted to its string form.
	 */
	public static final String getStringValue(JSONObject jsonObj, String path,
			String returnNull) {
		return jsonObj.optString(path, returnNull);

	}

	public static final long getLongValue(JSONObject jsonObj, String path) {
		return getLongValue(jsonObj, path, 0);
	}

	/**
	 * optLong also accepts numbers held as strings, e.g. "42" yields 42, and uses returnNull when
	 * the value cannot be coerced.
	 */
	public static final long getLongValue(JSONObject jsonObj, String path,
			long returnNull) {
		return jsonObj.optLong(path, returnNull);
	}

	public static final int getIntValue(JSONObject jsonObj, String path) {
		return getIntValue(jsonObj, path, 0);
	}

	public static final int getIntValue(JSONObject jsonObj, String path,
			int returnNull) {

		return jsonObj.optInt(path, returnNull);
	}

	public static final boolean getBooleanValue(JSONObject jsonObj,
			String path) {
		return getBooleanValue(jsonObj, path, false);
	}

	public static final boolean getBooleanValue(JSONObject jsonObj,
			String path, boolean returnValue) {

		return jsonObj.optBoolean(path, returnValue);
	}

	public static final double getDoubleValue(JSONObject jsonObj, String path) {
		return getDoubleValue(jsonObj, path, 0.0);
	}

	/**
	 * Unlike the other getters this goes through getDouble, so a missing or non-numeric field
	 * prints a stack trace before the default is returned.
	 */
	public static final double getDoubleValue(JSONObject jsonObj, String path,
			double returnNull) {
		double value = returnNull;
		try {
			value = jsonObj.getDouble(path);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static final JSONObject getJsonObjValue(JSONObject jsonObj,
			String path) {
		return jsonObj.optJSONObject(path);
	}

	public static final JSONArray getJsonArrayValue(JSONObject jsonObj,
			String path) {
		return jsonObj.optJSONArray(path);
	}

	/**
	 * Returns null only for a null object; an object with no keys gives an empty array, and a slot
	 * whose name cannot be read stays null.
	 */
	public static final String[] getJsonKeys(JSONObject jsonObj) {
		if (jsonObj == null) {
			return null;
		}

		JSONArray keys = jsonObj.names();
		// names() is null for an object without keys
		int length = keys == null ? 0 : keys.length();
		String[] keyStrs = new String[length];

		for (int i = 0; i < length; i++) {
			try {
				keyStrs[i] = keys.getString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return keyStrs;
	}

	public static final JSONObject getJsonObject(JSONArray jsonArray, int index) {
		return jsonArray.optJSONObject(index);
	}

	public static final void put(JSONObject jobj, String name, String value) {
		if (jobj != null) {
			try {
				jobj.put(name, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the string field tag of the object at idx in array.
	 * 
	 * @param array
	 * @param idx
	 * @param tag
	 * @return the value, or null if not available
	 */
	public static String getStringFieldFromArray(JSONArray array, int idx,
			String tag) {
		String value = null;
		// A negative idx passes this guard; it relies on optJSONObject returning null for
		// out-of-range indexes.
		if ((array != null) && (idx < array.length())
				&& (!TextUtils.isEmpty(tag))) {
			JSONObject o = getJsonObject(array, idx);
			if (o != null) {
				value = getStringValue(o, tag);
			}
		}
		return value;
	}

	/**
	 * Yields the field only when it is a JSON object; other field types give null, as a missing
	 * element or an empty tag does.
	 */
	public static Object getObjectFieldFromArray(JSONArray array, int idx,
			String tag) {
		Object o = null;
		if ((array != null) && (idx < array.length())
				&& (!TextUtils.isEmpty(tag))) {
			JSONObject obj = getJsonObject(array, idx);
			if (obj != null) {
				o = getJsonObjValue(obj, tag);
			}
		}
		return o;
	}

	public static JSONArray getArrayFieldFromArray(JSONArray array, int idx,
			String tag) {
		JSONArray o = null;
		if ((array != null) && (idx < array.length())
				&& (!TextUtils.isEmpty(tag))) {
			JSONObject obj = getJsonObject(array, idx);
			if (obj != null) {
				o = getJsonArrayValue(obj, tag);
			}
		}
		return o;
	}

}
