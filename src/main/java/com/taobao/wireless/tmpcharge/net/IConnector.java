package com.taobao.wireless.tmpcharge.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Blocking HTTP access, run on the caller's thread.
 */
public interface IConnector {
	/**
	 * Posts body (a URL-encoded form) to url with the given extra request headers (may be null),
	 * and returns the response body. A null body sends a plain GET instead, as downloads do.
	 * 
	 * @throws IOException when the connection fails or the server answers with an HTTP error
	 */
	InputStream doPost(String url, String body, Map<String, String> headers) throws IOException;
}
