package com.taobao.wireless.tmpcharge.cache;

import java.io.InputStream;

/**
 * A store of byte streams by key.
 */
public interface ICache {
	/**
	 * Returns the stored data for key, or null when there is none. The caller closes the stream.
	 */
	InputStream getInputStream(String key);

	/**
	 * Stores everything that in yields under key, replacing what was there. in is not closed.
	 */
	void setInputStream(String key, InputStream in);
}
